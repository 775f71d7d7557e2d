// Stand-in for the CA vendor SDK request bean BxCipherDecObj (passed through to the co-signing server only).
package quatetix.saas.mobileshield.sdk.business.bean.requestbean;

public class BxCipherDecObj {
}
