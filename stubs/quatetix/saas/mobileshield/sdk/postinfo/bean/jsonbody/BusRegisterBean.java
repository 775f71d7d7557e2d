// Stand-in for the CA vendor SDK bean BusRegisterBean (registration of a business user).
package quatetix.saas.mobileshield.sdk.postinfo.bean.jsonbody;

public class BusRegisterBean {
    public String loginid;
    public String passwd;
    public String comname;
    public String phone;
    public String email;
}
