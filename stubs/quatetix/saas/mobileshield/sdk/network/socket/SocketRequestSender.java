// Stand-in for the CA vendor SDK's co-signing server client (SocketRequestSender). The co-signing server and its
// two-party protocol are not available: every request reports that no co-signing server is
// reachable (to the listener, on the main thread).
package quatetix.saas.mobileshield.sdk.network.socket;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import java.util.List;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.BxCipherDecObj;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.CertBusData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.UserInfoForP10Data;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.listener.BusinessResponseListener;

public class SocketRequestSender {
    public static final String NO_SERVER = "0X00990000";
    private final Context context;

    public SocketRequestSender(Context context) {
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

    public void decrypt(String a0, String a1, String a2, String a3, String a4, String a5, String a6, BusinessResponseListener listener) {
        unreachable(listener);
    }

    public void decryptEnvelope(String a0, String a1, String a2, String a3, String a4, String a5, String a6, BusinessResponseListener listener) {
        unreachable(listener);
    }

    public void importEnvelope(String a0, String a1, String a2, String a3, String a4, String a5, String a6, String a7, BusinessResponseListener listener) {
        unreachable(listener);
    }

    public void queryCertificate(String a0, String a1, String a2, String a3, String a4, String a5, BusinessResponseListener listener) {
        unreachable(listener);
    }

    public void requestCert(String a0, String a1, String a2, String a3, String a4, String a5, String a6, BusinessResponseListener listener) {
        unreachable(listener);
    }

    public void requestCertificate(String a0, String a1, String a2, String a3, String a4, String a5, String a6, BusinessResponseListener listener) {
        unreachable(listener);
    }

    public void requestCertificate(String a0, String a1, String a2, String a3, String a4, String a5, String a6, CertBusData a7, BusinessResponseListener listener) {
        unreachable(listener);
    }

    public void requestCertificate(String a0, String a1, String a2, String a3, String a4, CertBusData a5, BusinessResponseListener listener) {
        unreachable(listener);
    }

    public void requestCertificateByP10(String a0, String a1, String a2, String a3, String a4, UserInfoForP10Data a5, String a6, BusinessResponseListener listener) {
        unreachable(listener);
    }

    public void requestKeyDecrypt(String a0, String a1, String a2, String a3, String a4, String a5, String a6, BusinessResponseListener listener) {
        unreachable(listener);
    }

    public void requestSignature(String a0, String a1, String a2, String a3, String a4, String a5, String a6, String a7, BusinessResponseListener listener) {
        unreachable(listener);
    }

    public void sendBatchDecryptRequest(String a0, String a1, String a2, String a3, String a4, List<BxCipherDecObj> a5, String a6, BusinessResponseListener listener) {
        unreachable(listener);
    }

    public void sendBusinessRequest(String a0, String a1, String a2, String a3, String a4, String a5, String a6, String a7, Object listener) {
        unreachable((BusinessResponseListener) listener);
    }

    public void sendCsrRequest(String a0, String a1, String a2, String a3, String a4, String a5, String a6, String a7, Object listener) {
        unreachable((BusinessResponseListener) listener);
    }

    public void sendInfoRequest(String a0, int a1, String a2, String a3, String a4, String a5, BusinessResponseListener listener) {
        unreachable(listener);
    }

    public void sign(String a0, String a1, String a2, String a3, String a4, String a5, String a6, String a7, Object listener) {
        unreachable((BusinessResponseListener) listener);
    }

    public void fetchCertificate(String a0, String a1, String a2, String a3, String a4, String a5, BusinessResponseListener listener) {
        unreachable(listener);
    }

    public void requestConfirm(String a0, String a1, String a2, String a3, String a4, BusinessResponseListener listener) {
        unreachable(listener);
    }

    public void requestDecrypt(String a0, String a1, String a2, String a3, String a4, String a5, String a6, BusinessResponseListener listener) {
        unreachable(listener);
    }

    public void requestSignPkcs7(String a0, String a1, String a2, String a3, String a4, String a5, String a6, String a7, Object listener) {
        unreachable((BusinessResponseListener) listener);
    }

    public void requestVerifySignature(String a0, String a1, String a2, String a3, String a4, String a5, String a6, BusinessResponseListener listener) {
        unreachable(listener);
    }
}
