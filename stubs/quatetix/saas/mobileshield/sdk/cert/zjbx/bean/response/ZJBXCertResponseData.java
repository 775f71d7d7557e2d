// Stand-in for the CA vendor SDK bean zjbx.bean.response.ZJBXCertResponseData.
package quatetix.saas.mobileshield.sdk.cert.zjbx.bean.response;

public class ZJBXCertResponseData {
    public String certId;
    public String signCert;
    public String encCert;
    public String encPrivate;
}
