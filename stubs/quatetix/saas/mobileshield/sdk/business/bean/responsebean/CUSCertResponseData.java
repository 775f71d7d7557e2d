// Stand-in for the CA vendor SDK bean CUSCertResponseData.
package quatetix.saas.mobileshield.sdk.business.bean.responsebean;

public class CUSCertResponseData {
    public String errorCode;
    public String errorMsg;
    public String cert;
    public String publicKey;
}
