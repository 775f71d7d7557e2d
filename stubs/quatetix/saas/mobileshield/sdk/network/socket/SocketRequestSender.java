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

/**
 * Every request method, including all three requestCertificate overloads, passes only its listener
 * to unreachable. unreachable creates a Handler on the main looper and posts one onError with code
 * NO_SERVER, so the answer arrives asynchronously on the main thread and never inside the call.
 * sendBusinessRequest, sendCsrRequest, sign and requestSignPkcs7 take an Object listener and cast
 * it to BusinessResponseListener. For these four, an argument of another type throws
 * ClassCastException in the caller before anything is posted.
 */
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

    public void decrypt(String userKey, String appToken, String appTokenSign, String account, String channelId, String randoms, String deviceId, BusinessResponseListener listener) {
        unreachable(listener);
    }

    public void decryptEnvelope(String appId, String alias, String uniqueUserId, String loginName, String keyIndex, String sk2Base64, String deviceId, BusinessResponseListener listener) {
        unreachable(listener);
    }

    public void importEnvelope(String userKey, String appToken, String appTokenSign, String account, String channelId, String c1c2c3Md5Base64, String randoms, String deviceId, BusinessResponseListener listener) {
        unreachable(listener);
    }

    public void queryCertificate(String accessToken, String userType, String clientCert, String sessionId, String keyAliasName, String clientId, BusinessResponseListener listener) {
        unreachable(listener);
    }

    public void requestCert(String userKey, String appToken, String appTokenSign, String account, String channelId, String deviceId, String publicKeyBase64, BusinessResponseListener listener) {
        unreachable(listener);
    }

    public void requestCertificate(String appId, String alias, String username, String userId, String keyIndex, String deviceId, String publicKey, BusinessResponseListener listener) {
        unreachable(listener);
    }

    public void requestCertificate(String accessToken, String userType, String clientCert, String sessionId, String keyAliasName, String keyParam, String clientId, CertBusData certBusData, BusinessResponseListener listener) {
        unreachable(listener);
    }

    public void requestCertificate(String appId, String appTicket, String mobileReadFlag, String domain, String deviceId, CertBusData busData, BusinessResponseListener listener) {
        unreachable(listener);
    }

    public void requestCertificateByP10(String accessToken, String userType, String clientCert, String sessionId, String userId, UserInfoForP10Data p10InfoForCA, String clientId, BusinessResponseListener listener) {
        unreachable(listener);
    }

    public void requestKeyDecrypt(String accessToken, String userType, String clientCert, String sessionId, String keyAliasName, String keyCipher, String clientId, BusinessResponseListener listener) {
        unreachable(listener);
    }

    public void requestSignature(String appId, String alias, String uniqueUserId, String loginName, String dataSm3Base64, String keyIndex, String publicKeyBase64, String deviceId, BusinessResponseListener listener) {
        unreachable(listener);
    }

    public void sendBatchDecryptRequest(String remoteUrl, String stateCode, String dataCenterUrl, String userName, String key, List<BxCipherDecObj> cipherObjs, String deviceId, BusinessResponseListener listener) {
        unreachable(listener);
    }

    public void sendBusinessRequest(String name, String id, String apiUri, String key, String data, String digest, String cka, String deviceId, Object listener) {
        unreachable((BusinessResponseListener) listener);
    }

    public void sendCsrRequest(String remoteUrl, String stateCode, String dataCenterUrl, String userName, String hashPlainText, String key, String sm2EncBase64, String deviceId, Object listener) {
        unreachable((BusinessResponseListener) listener);
    }

    public void sendInfoRequest(String remoteUrl, int code, String dataCenterUrl, String userName, String reserveInfoName, String deviceId, BusinessResponseListener listener) {
        unreachable(listener);
    }

    public void sign(String userKey, String appToken, String appTokenSign, String account, String message32, String channelId, String ke1v, String deviceId, Object listener) {
        unreachable((BusinessResponseListener) listener);
    }

    public void fetchCertificate(String appId, String alias, String username, String userId, String keyIndex, String deviceId, BusinessResponseListener listener) {
        unreachable(listener);
    }

    public void requestConfirm(String appId, String appTicket, String domain, String accountName, String deviceId, BusinessResponseListener listener) {
        unreachable(listener);
    }

    public void requestDecrypt(String appId, String appTicket, String mobileReadFlag, String domain, String keyExchangeRequest, String cipherD, String deviceId, BusinessResponseListener listener) {
        unreachable(listener);
    }

    public void requestSignPkcs7(String appId, String appTicket, String domain, String userId, String plainTextHash, String keyExchangeRequest, String certId, String deviceId, Object listener) {
        unreachable((BusinessResponseListener) listener);
    }

    public void requestVerifySignature(String appId, String appTicket, String domain, String accountName, String hashBase64, String signatureBase64, String deviceId, BusinessResponseListener listener) {
        unreachable(listener);
    }
}
