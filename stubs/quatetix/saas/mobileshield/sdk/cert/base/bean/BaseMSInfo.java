// Stand-in for the CA vendor SDK bean BaseMSInfo: the user, PIN, key type and company of a CA request.
package quatetix.saas.mobileshield.sdk.cert.base.bean;

public class BaseMSInfo {
    public String username;
    public String pin;
    public int algLength;
    public String keyType;
    public String companyId;
    public String secretKey;
}
