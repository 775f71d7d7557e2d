// Stand-in for the CA vendor SDK listener ICertBaseListener (marker of the CA listeners).
package quatetix.saas.mobileshield.sdk.cert.base.listener;

public interface ICertBaseListener {
}
