// Stand-in for the CA vendor SDK's co-signing server client (QRequest). The co-signing server and its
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
 * Each request method passes only its listener to unreachable, which posts one onError with code
 * NO_SERVER to the main looper. ReqEncSign casts its Object listener to BusinessResponseListener,
 * so an argument of another type throws ClassCastException at the call.
 */
public class QRequest {
    public static final String NO_SERVER = "0X00990000";
    private final Context context;

    public QRequest(Context context) {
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

    public void ReqCheckKey(String sappid, String responseFormat, String version, String name, String userId, String operId, SocketResponseListener listener) {
        unreachable(listener);
    }

    public void ReqDecryptWithNoSign(String sappid, String responseFormat, String version, String name, String userId, String cipherBase64, String passwordBase64, String operId, SocketResponseListener listener) {
        unreachable(listener);
    }

    public void ReqEncSign(String sappid, String sign, String version, String origin, String name, String userId, String privateKey, String id, Object listener) {
        unreachable((BusinessResponseListener) listener);
    }

    public void ReqEncryptWithNoSign(String sappid, String responseFormat, String version, String name, String id, String noSignData, SocketResponseListener listener) {
        unreachable(listener);
    }

    public void ReqSign(String sappid, String responseFormat, String version, String name, String userId, String pointBase64, String operId, SocketResponseListener listener) {
        unreachable(listener);
    }

    public void ReqSignWithNoSign(String sappid, String responseFormat, String version, String name, String userId, String noSignData, String id, SocketResponseListener listener) {
        unreachable(listener);
    }
}
