// Stand-in for the CA vendor SDK listener ILoginReturnListener.
package quatetix.saas.mobileshield.sdk.postinfo.listener;

public interface ILoginReturnListener {
    void onSuccess();

    void onError(String errorCode);
}
