// Stand-in for the CA vendor SDK listener BXBatchEncKeyDecListener.
package quatetix.saas.mobileshield.sdk.business.listener;

import java.util.List;

public interface BXBatchEncKeyDecListener {
    void onSuccess(List<String> results);

    void onError(String error);
}
