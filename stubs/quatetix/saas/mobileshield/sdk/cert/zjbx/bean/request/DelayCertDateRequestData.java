// Stand-in for the CA vendor SDK bean zjbx.bean.request.DelayCertDateRequestData.
package quatetix.saas.mobileshield.sdk.cert.zjbx.bean.request;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

public class DelayCertDateRequestData extends BaseRequestData {
    public String token;
    public String delayCertType;
    public String deadline;
}
