// Stand-in for the CA vendor SDK bean BaseRequestData (super type of the CA request beans).
package quatetix.saas.mobileshield.sdk.cert.base.bean;

public class BaseRequestData {
}
