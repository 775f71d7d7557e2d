// Stand-in for the CA vendor SDK listener ILoginReturnYSListener.
package quatetix.saas.mobileshield.sdk.postinfo.listener;

import quatetix.saas.mobileshield.sdk.postinfo.bean.LoginReturnDataBean;

public interface ILoginReturnYSListener {
    void onSuccess(LoginReturnDataBean data);

    void onError(String errorCode);
}
