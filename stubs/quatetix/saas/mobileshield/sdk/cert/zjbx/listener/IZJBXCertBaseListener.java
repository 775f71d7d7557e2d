// Stand-in for the CA vendor SDK listener IZJBXCertBaseListener.
package quatetix.saas.mobileshield.sdk.cert.zjbx.listener;

import quatetix.saas.mobileshield.sdk.cert.base.bean.CertResponse;
import quatetix.saas.mobileshield.sdk.cert.base.listener.ICertBaseListener;
import quatetix.saas.mobileshield.sdk.cert.zjbx.bean.response.ZJBXCertResponseData;

public interface IZJBXCertBaseListener extends ICertBaseListener {
    void onReqSuccess(ZJBXCertResponseData data);

    void onReqError(CertResponse response);
}
