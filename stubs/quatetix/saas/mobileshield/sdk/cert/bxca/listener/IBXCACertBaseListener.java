// Stand-in for the CA vendor SDK listener IBXCACertBaseListener.
package quatetix.saas.mobileshield.sdk.cert.bxca.listener;

import quatetix.saas.mobileshield.sdk.cert.base.bean.CertResponse;
import quatetix.saas.mobileshield.sdk.cert.base.listener.ICertBaseListener;
import quatetix.saas.mobileshield.sdk.cert.bxca.bean.response.BXCACertResponseData;

public interface IBXCACertBaseListener extends ICertBaseListener {
    void onReqSuccess(BXCACertResponseData data);

    void onReqError(CertResponse response);
}
