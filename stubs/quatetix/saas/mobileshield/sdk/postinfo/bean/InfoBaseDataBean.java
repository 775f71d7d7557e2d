// Stand-in for the CA vendor SDK bean InfoBaseDataBean (answer of the info server's getInfo).
package quatetix.saas.mobileshield.sdk.postinfo.bean;

public class InfoBaseDataBean {
    public Info info;

    public static class Info {
        public String publicKey;
    }
}
