// Stand-in for the CA vendor SDK's co-signing server client (RemoteApiClient). The co-signing server and its
// two-party protocol are not available: every request reports that no co-signing server is
// reachable (thrown as SyncMobileShieldException).
package quatetix.saas.mobileshield.sdk.network.sync.client;

import android.content.Context;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Form;
import quatetix.saas.mobileshield.sdk.business.sync.util.SyncMobileShieldException;

public class RemoteApiClient {
    public static final String NO_SERVER = "0X00990000";
    private final Context context;

    public RemoteApiClient(Context context) {
        this.context = context;
    }

    public void confirmSignKey(String companyKey, String appId, String serverUrl, String userId, String stringSign, String stringSign2, String deviceId) throws SyncMobileShieldException {
        throw new SyncMobileShieldException(NO_SERVER);
    }

    public void registerSignKey(String companyKey, String appId, String serverUrl, String userName, String stringSign, String deviceId) throws SyncMobileShieldException {
        throw new SyncMobileShieldException(NO_SERVER);
    }

    public SocketResponseSM2Form requestDecrypt(String companyKey, String appId, String serverUrl, String userName, String stringSign, String encryptedDataBase64, String deviceId) throws SyncMobileShieldException {
        throw new SyncMobileShieldException(NO_SERVER);
    }

    public SocketResponseSM2Form requestKeyAgreement(String companyKey, String appId, String serverUrl, String providerKey, String userName, String stringSign, String firstPointKey, String deviceId) throws SyncMobileShieldException {
        throw new SyncMobileShieldException(NO_SERVER);
    }

    public SocketResponseSM2Form sendCsrRequest(String remoteUrl, String stateCode, String dataCenterUrl, String userName, String hashPlainText, String key, String sm2EncBase64, String deviceId) throws SyncMobileShieldException {
        throw new SyncMobileShieldException(NO_SERVER);
    }

    public void uploadSignature(String companyKey, String appId, String serverUrl, String userName, String dataBase64, String signatureBase64, String deviceId) throws SyncMobileShieldException {
        throw new SyncMobileShieldException(NO_SERVER);
    }

    public SocketResponseSM2Form sign(String appId, String alias, String username, String userId, String plainTextBase64, String keyIndex, String publicKeyBase64, String deviceId) throws SyncMobileShieldException {
        throw new SyncMobileShieldException(NO_SERVER);
    }
}
