// Stand-in for the CA vendor SDK listener BaseListener.
package quatetix.saas.mobileshield.sdk.business.listener;

public interface BaseListener {
    void onSuccess(String data);

    void onError(String error);
}
