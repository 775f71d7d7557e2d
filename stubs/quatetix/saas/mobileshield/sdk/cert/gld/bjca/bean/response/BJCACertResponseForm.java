// Stand-in for the CA vendor SDK bean BJCACertResponseForm.
package quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.response;

public class BJCACertResponseForm {
    public FormData Data;

    public static class FormData {
        public BJCACertResponseData responseCert;

        public BJCACertResponseData getResponseCert() {
            return responseCert;
        }
    }
}
