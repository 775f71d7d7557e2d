// Stand-in for the CA vendor SDK's SdkHelper: app id, empty check, deleting a local key record.
package quatetix.saas.mobileshield.sdk.core.support;

import android.content.Context;

import quatetix.saas.mobileshield.sdk.business.define.BusinessModel;
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;

public class SdkHelper {
    public static String getAppId(Context context) {
        return context.getPackageName();
    }

    public static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /** 删除本地公钥记录及该用户的密钥对 */
    public static void deleteLocalKey(Context context, String user, String alg, int length) {
        BusinessLocalPublicUtils.store(context).edit().remove("PUBKEY|" + user + "|" + alg + length).commit();
        BusinessModel.deleteKeys(context, user, alg, length);
    }
}
