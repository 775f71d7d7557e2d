// Stand-in for the CA vendor SDK bean RequestInfo: a JSON command to the info server.
package quatetix.saas.mobileshield.sdk.postinfo.bean.jsonbody;

public class RequestInfo {
    public String command;
    public Data data;

    public class Data {
        public String appId;
        public String secretKey;
        public String loginid;
        public String companyId;
        public String udid;
        public String type;
        public String comname;
        public String phone;
        public String email;
        public String passwd;
        public String encCert;
        public String encPrivate;
        public String signCert;
        public String operType;
    }
}
