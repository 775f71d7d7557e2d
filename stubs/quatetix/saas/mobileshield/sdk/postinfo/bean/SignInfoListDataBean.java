// Stand-in for the CA vendor SDK bean SignInfoListDataBean (the user's saved signature records).
package quatetix.saas.mobileshield.sdk.postinfo.bean;

import java.util.List;

public class SignInfoListDataBean {
    public List<SignInfo> info;

    public static class SignInfo {
        public String signName;
        public String signData;
        public int version;
    }
}
