// Stand-in for the CA vendor SDK bean CertBaseDataBean (the fields of the user's signing certificate).
package quatetix.saas.mobileshield.sdk.postinfo.bean;

public class CertBaseDataBean {
    public Cert cert;

    public static class Cert {
        public String country;
        public String from;
        public String hashAlg;
        public String issuer;
        public String pubKey;
        public String seriealNum;
        public String signAlg;
        public String to;
        public String version;
        public String user;
    }
}
