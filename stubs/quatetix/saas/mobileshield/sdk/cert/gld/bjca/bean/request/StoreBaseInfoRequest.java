// Stand-in for the CA vendor SDK bean gld.bjca.bean.request.StoreBaseInfoRequest.
package quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

public class StoreBaseInfoRequest extends BaseRequestData {
    public String envSn;
}
