// Stand-in for the CA vendor SDK listener CodeResultListener.
package quatetix.saas.mobileshield.sdk.business.listener;

public interface CodeResultListener {
    void onSuccess(int code, String data);

    void onError(int code, String error);
}
