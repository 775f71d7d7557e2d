// Stand-in for the CA vendor SDK bean bxca.bean.request.GenerateCertRequest.
package quatetix.saas.mobileshield.sdk.cert.bxca.bean.request;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

public class GenerateCertRequest extends BaseRequestData {
    public String certNo;
    public String certType;
    public String dn;
    public String realName;
    public String identityNo;
    public String keyAlg;
    public String keyLength;
    public String userName;
    public String subjectType;
    public String deviceId;
    public String identityType;
    public String legalName;
    public String licenseNumber;
    public String signPubkey;
    public String csr;
    public String tradeId;
}
