/*
 * Declares the blocking form of the account and certificate operations: each method either returns
 * its result directly or throws SyncMobileShieldException, instead of reporting to a listener. The
 * constants give the operation-type codes, the RSA key lengths and the algorithm names, so callers
 * can choose arguments for recordCert, deleteKey, getCertInfo and getCert from this interface
 * alone.
 */
package quatetix.saas.mobileshield.sdk.postinfo.sync.define;

import androidx.annotation.NonNull;

import quatetix.saas.mobileshield.sdk.business.sync.util.SyncMobileShieldException;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.CertInfoDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.bean.SignInfoListDataBean;

public interface SyncPostModel {
    int OPERATE_TYPE_C33 = 0;
    int OPERATE_TYPE_C31_SIGN_CERT = 1;
    int OPERATE_TYPE_C31_ENC_CERT = 2;
    int OPERATE_TYPE_C31_ENC_PRIVATE = 3;
    int OPERATE_TYPE_C32_SIGN_CERT__ENC_CERT = 4;
    int OPERATE_TYPE_C32_SIGN_CERT__ENC_PRIVATE = 5;
    int OPERATE_TYPE_C32_ENC_CERT__ENC_PRIVATE = 6;
    int RSA_1024 = 1024;
    int RSA_2048 = 2048;
    String ALGORITHM_TYPE_RSA = "RSA";
    String ALGORITHM_TYPE_SM2 = "SM2";

    void canRegisterUser(@NonNull String loginid) throws SyncMobileShieldException;

    void register(@NonNull String loginid, @NonNull String passwd, @NonNull String comname, @NonNull String phone, @NonNull String email) throws SyncMobileShieldException;

    SignInfoListDataBean getSignInfoList(@NonNull String loginid) throws SyncMobileShieldException;

    /**
     * operType takes one of the OPERATE_TYPE codes, 0 to 6. Any of encCert, signCert and
     * encPrivate may be null, and the implementation leaves a null one out of the request.
     */
    void recordCert(@NonNull String loginid, int keyLength, @NonNull String alg, int operType, String encCert, String signCert, String encPrivate) throws SyncMobileShieldException;

    void deleteKey(@NonNull String loginid, int keyLength, @NonNull String alg) throws SyncMobileShieldException;

    CertBaseDataBean getCertInfo(@NonNull String loginid, int keyLength, @NonNull String alg) throws SyncMobileShieldException;

    CertInfoDataBean getCert(@NonNull String loginid, int keyLength, @NonNull String alg) throws SyncMobileShieldException;
}
