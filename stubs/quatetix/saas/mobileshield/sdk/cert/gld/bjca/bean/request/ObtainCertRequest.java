// Stand-in for the CA vendor SDK bean gld.bjca.bean.request.ObtainCertRequest.
package quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

public class ObtainCertRequest extends BaseRequestData {
    public String envSn;

    public void setEnvSn(String envSn) {
        this.envSn = envSn;
    }
}
