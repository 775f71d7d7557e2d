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

    public void confirmSignKey(String a0, String a1, String a2, String a3, String a4, String a5, String a6) throws SyncMobileShieldException {
        throw new SyncMobileShieldException(NO_SERVER);
    }

    public void registerSignKey(String a0, String a1, String a2, String a3, String a4, String a5) throws SyncMobileShieldException {
        throw new SyncMobileShieldException(NO_SERVER);
    }

    public SocketResponseSM2Form requestDecrypt(String a0, String a1, String a2, String a3, String a4, String a5, String a6) throws SyncMobileShieldException {
        throw new SyncMobileShieldException(NO_SERVER);
    }

    public SocketResponseSM2Form requestKeyAgreement(String a0, String a1, String a2, String a3, String a4, String a5, String a6, String a7) throws SyncMobileShieldException {
        throw new SyncMobileShieldException(NO_SERVER);
    }

    public SocketResponseSM2Form sendCsrRequest(String a0, String a1, String a2, String a3, String a4, String a5, String a6, String a7) throws SyncMobileShieldException {
        throw new SyncMobileShieldException(NO_SERVER);
    }

    public void uploadSignature(String a0, String a1, String a2, String a3, String a4, String a5, String a6) throws SyncMobileShieldException {
        throw new SyncMobileShieldException(NO_SERVER);
    }

    public SocketResponseSM2Form sign(String a0, String a1, String a2, String a3, String a4, String a5, String a6, String a7) throws SyncMobileShieldException {
        throw new SyncMobileShieldException(NO_SERVER);
    }
}
