// Stand-in for the CA vendor SDK bean gld.bjca.bean.request.RecoverKeyRequest.
package quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

public class RecoverKeyRequest extends BaseRequestData {
    public String userId;
    public String tradeid;
    public String oldenvsn;
    public String paperId;
    public String commonName;
    public String unitName;
    public String certType;
}
