// Stand-in for the CA vendor SDK's sync-model exception (error code as message).
package quatetix.saas.mobileshield.sdk.business.sync.util;

public class SyncMobileShieldException extends Exception {
    public SyncMobileShieldException(String message) {
        super(message);
    }
}
