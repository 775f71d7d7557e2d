// Stand-in for the CA vendor SDK listener IInfoListener.
package quatetix.saas.mobileshield.sdk.postinfo.listener;

import quatetix.saas.mobileshield.sdk.postinfo.bean.InfoBaseDataBean;

public interface IInfoListener {
    void onSuccess(InfoBaseDataBean data);

    void onError(String errorCode);
}
