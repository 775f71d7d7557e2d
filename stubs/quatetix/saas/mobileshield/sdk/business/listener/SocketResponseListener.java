// Stand-in for the CA vendor SDK listener SocketResponseListener (same shape as BusinessResponseListener).
package quatetix.saas.mobileshield.sdk.business.listener;

public interface SocketResponseListener extends BusinessResponseListener {
}
