// Stand-in for the CA vendor SDK's co-signing server client (EKeyRequestUtils). The co-signing server and its
// two-party protocol are not available: every request reports that no co-signing server is
// reachable (to the listener, on the main thread).
package quatetix.saas.mobileshield.sdk.network.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.listener.BusinessResponseListener;
import quatetix.saas.mobileshield.sdk.business.listener.SocketResponseListener;

/**
 * Each request method passes only its listener to unreachable, which posts one onError call with
 * code NO_SERVER to the main looper. The callback therefore never runs inside the request call on
 * the caller's stack.
 */
public class EKeyRequestUtils {
    public static final String NO_SERVER = "0X00990000";
    private final Context context;

    public EKeyRequestUtils(Context context) {
        this.context = context;
    }

    /** 在主线程上回报: 无可用的协同服务器 */
    private void unreachable(final BusinessResponseListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new SocketResponseForm.SocketResponseData(NO_SERVER, "no co-signing server is reachable"));
            }
        });
    }

    public void requestEnvelopeDecrypt(String url, String requestId, String appId, String userId, String keyName, String envelope, String concatenatedEnvelopeBase64, String deviceId, SocketResponseListener listener) {
        unreachable(listener);
    }

    public void requestSecondDecrypt(String url, String requestId, String appId, String userId, String keyName, String envelope, String deviceId, SocketResponseListener listener) {
        unreachable(listener);
    }

    public void requestSign(String url, String requestId, String appId, String userId, String keyName, String uniqueId, String signData, String cert, SocketResponseListener listener) {
        unreachable(listener);
    }

    public void requestSignCertificate(String url, String requestId, String appId, String userId, String encryptedKeyName, String deviceId, SocketResponseListener listener) {
        unreachable(listener);
    }
}
