// Stand-in for the CA vendor SDK listener BaseCertListener.
package quatetix.saas.mobileshield.sdk.business.listener;

import quatetix.saas.mobileshield.sdk.business.bean.responsebean.CUSCertResponseData;

public interface BaseCertListener {
    void onCertSuccess(CUSCertResponseData data);

    void onCertError(CUSCertResponseData data);
}
