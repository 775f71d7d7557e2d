// Stand-in for the CA vendor SDK listener BusinessResponseListener (answer of the vendor servers).
package quatetix.saas.mobileshield.sdk.business.listener;

import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;

public interface BusinessResponseListener {
    void onSuccess(Object response);

    void onError(SocketResponseForm.SocketResponseData error);
}
