// Stand-in for the CA vendor SDK bean bxca.bean.response.BXCACertResponseData.
package quatetix.saas.mobileshield.sdk.cert.bxca.bean.response;

public class BXCACertResponseData {
    public String certId;
    public String signCert;
    public String encCert;
    public String encPrivate;
}
