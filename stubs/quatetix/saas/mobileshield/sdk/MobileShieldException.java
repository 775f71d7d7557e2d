// Stand-in for the CA vendor SDK's checked exception (quatetix.saas.mobileshield.sdk.MobileShieldException).
package quatetix.saas.mobileshield.sdk;

public class MobileShieldException extends Exception {
    public MobileShieldException(String message) {
        super(message);
    }
}
