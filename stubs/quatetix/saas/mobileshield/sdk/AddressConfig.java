// Stand-in for the CA vendor SDK's address setting: the info server address (null = R.string.post_url).
package quatetix.saas.mobileshield.sdk;

public class AddressConfig {
    public static String post_url = null;
}
