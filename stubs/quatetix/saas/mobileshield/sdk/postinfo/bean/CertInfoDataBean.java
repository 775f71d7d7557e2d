// Stand-in for the CA vendor SDK bean CertInfoDataBean (the user's certificates and enveloped key).
package quatetix.saas.mobileshield.sdk.postinfo.bean;

public class CertInfoDataBean {
    public Info info;

    public static class Info {
        public String signCert;
        public String encCert;
        public String encPrivate;
    }
}
