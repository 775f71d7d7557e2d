// Stand-in for the CA vendor SDK listener ISignInfoListReturnListener.
package quatetix.saas.mobileshield.sdk.postinfo.listener;

import quatetix.saas.mobileshield.sdk.postinfo.bean.SignInfoListDataBean;

public interface ISignInfoListReturnListener {
    void onSuccess(SignInfoListDataBean data);

    void onError(String errorCode);
}
