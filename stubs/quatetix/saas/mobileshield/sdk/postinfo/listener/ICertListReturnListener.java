// Stand-in for the CA vendor SDK listener ICertListReturnListener.
package quatetix.saas.mobileshield.sdk.postinfo.listener;

import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean;

public interface ICertListReturnListener {
    void onSuccess(CertBaseDataBean data);

    void onError(String errorCode);
}
