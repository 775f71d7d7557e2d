// Stand-in for the CA vendor SDK listener IBJCACertBaseListener.
package quatetix.saas.mobileshield.sdk.cert.gld.bjca.listener;

import quatetix.saas.mobileshield.sdk.cert.base.bean.CertResponse;
import quatetix.saas.mobileshield.sdk.cert.base.listener.ICertBaseListener;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.response.BJCACertResponseData;

public interface IBJCACertBaseListener extends ICertBaseListener {
    void onReqSuccess(BJCACertResponseData data);

    void onReqError(CertResponse response);
}
