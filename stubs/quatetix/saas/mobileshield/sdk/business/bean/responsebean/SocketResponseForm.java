// Stand-in for the CA vendor SDK bean SocketResponseForm.
package quatetix.saas.mobileshield.sdk.business.bean.responsebean;

public class SocketResponseForm {
    public SocketResponseData Data;

    public static class SocketResponseData {
        public String result;
        public String msg;

        public SocketResponseData() {
        }

        public SocketResponseData(String result, String msg) {
            this.result = result;
            this.msg = msg;
        }
    }
}
