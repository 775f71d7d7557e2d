// Stand-in for the CA vendor SDK bean gld.bjca.bean.request.apply.LostReplaceRequest.
package quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.apply;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

public class LostReplaceRequest extends BaseRequestData {
    public String userId;
    public String tradeid;
    public String oldenvsn;
    public String paperId;
    public String commonName;
    public String unitName;
    public String certType;
}
