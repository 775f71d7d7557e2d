// Stand-in for the CA vendor SDK listener ISecretKeyListener.
package quatetix.saas.mobileshield.sdk.postinfo.listener;

public interface ISecretKeyListener {
    void onSuccess(String secretKey);

    void onError(String errorCode);
}
