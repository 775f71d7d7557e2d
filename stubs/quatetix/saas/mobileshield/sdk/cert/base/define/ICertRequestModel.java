// Stand-in for the CA vendor SDK's CA model interface (cert.base.define.ICertRequestModel).
package quatetix.saas.mobileshield.sdk.cert.base.define;

import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseMSInfo;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseRequestData;
import quatetix.saas.mobileshield.sdk.cert.base.listener.ICertBaseListener;

public interface ICertRequestModel {
    void generateCert(BaseMSInfo info, BaseRequestData data, ICertBaseListener listener);

    void changeCertUserInfo(BaseMSInfo info, BaseRequestData data, ICertBaseListener listener);

    void recoverCertThird(BaseMSInfo info, BaseRequestData data, ICertBaseListener listener);

    void delayCert(BaseMSInfo info, BaseRequestData data, ICertBaseListener listener);
}
