// Stand-in for the CA vendor SDK listener BatchSignListener.
package quatetix.saas.mobileshield.sdk.business.listener;

import java.util.HashMap;

public interface BatchSignListener {
    void onSuccess(HashMap<String, String> results);

    void onError(int code, String error);
}
