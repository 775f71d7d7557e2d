// Stand-in for the CA vendor SDK bean SocketResponseSM2Form.
package quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2;

public class SocketResponseSM2Form {
    public SocketResponseSM2Data Data;
}
