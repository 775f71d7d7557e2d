// Stand-in for the CA vendor SDK bean bxca.bean.request.UpdateCertsRequest.
package quatetix.saas.mobileshield.sdk.cert.bxca.bean.request;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

public class UpdateCertsRequest extends BaseRequestData {
    public String certId;
    public String certNo;
    public String certType;
    public String csr;
    public String deviceId;
    public String dn;
    public String endTime;
    public String identityNo;
    public String identityType;
    public String keyAlg;
    public String keyLength;
    public String legalName;
    public String licenseNumber;
    public String realName;
    public String signPubkey;
    public String subjectType;
    public String tradeId;
    public String userName;
}
