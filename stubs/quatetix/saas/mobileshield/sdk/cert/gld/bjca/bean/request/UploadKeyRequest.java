// Stand-in for the CA vendor SDK bean gld.bjca.bean.request.UploadKeyRequest.
package quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

public class UploadKeyRequest extends BaseRequestData {
    public String envSn;
    public String envSnCode;

    public void setEnvSn(String envSn) {
        this.envSn = envSn;
    }

    public void setEnvSnCode(String envSnCode) {
        this.envSnCode = envSnCode;
    }
}
