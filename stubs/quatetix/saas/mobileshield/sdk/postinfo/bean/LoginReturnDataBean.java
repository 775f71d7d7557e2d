// Stand-in for the CA vendor SDK bean LoginReturnDataBean.
package quatetix.saas.mobileshield.sdk.postinfo.bean;

public class LoginReturnDataBean {
    public String result;
    public String msg;
    public String secretKey;
}
