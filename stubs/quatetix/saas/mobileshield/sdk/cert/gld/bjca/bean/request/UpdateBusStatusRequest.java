// Stand-in for the CA vendor SDK bean gld.bjca.bean.request.UpdateBusStatusRequest.
package quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;

public class UpdateBusStatusRequest extends BaseRequestData {
    public String envSn;
    public String ext1;
    public String ext2;
    public String ext3;

    public void setEnvSn(String envSn) {
        this.envSn = envSn;
    }

    public void setExt1(String ext1) {
        this.ext1 = ext1;
    }

    public void setExt2(String ext2) {
        this.ext2 = ext2;
    }

    public void setExt3(String ext3) {
        this.ext3 = ext3;
    }
}
