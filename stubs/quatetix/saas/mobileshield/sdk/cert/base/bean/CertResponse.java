// Stand-in for the CA vendor SDK bean CertResponse (a CA request's error answer).
package quatetix.saas.mobileshield.sdk.cert.base.bean;

public class CertResponse {
    private String result;
    private String msg;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
