// Stand-in for the CA vendor SDK listener ICertInfoReturnListener.
package quatetix.saas.mobileshield.sdk.postinfo.listener;

import quatetix.saas.mobileshield.sdk.postinfo.bean.CertInfoDataBean;

public interface ICertInfoReturnListener {
    void onSuccess(CertInfoDataBean data);

    void onError(String errorCode);
}
