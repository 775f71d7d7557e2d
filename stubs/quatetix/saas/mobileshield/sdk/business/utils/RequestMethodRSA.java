// Stand-in for the CA vendor SDK's synchronous RSA key methods (business.utils.RequestMethodRSA):
// the on-device RSA key model (BusinessModelRSAimpl) under key file appId and the user, answered
// synchronously; failures are thrown as SyncMobileShieldException with the error code.
package quatetix.saas.mobileshield.sdk.business.utils;

import android.content.Context;

import java.util.Map;

import quatetix.saas.mobileshield.sdk.business.define.BusinessModel;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModelRSAimpl;
import quatetix.saas.mobileshield.sdk.business.define.CryptoHelper;
import quatetix.saas.mobileshield.sdk.business.sync.util.SyncMobileShieldException;

public class RequestMethodRSA {
    private final Context context;
    private Map<String, String> extraParams;

    public RequestMethodRSA(Context context) {
        this.context = context;
    }

    public RequestMethodRSA withExtraParams(Map<String, String> extraParams) {
        this.extraParams = extraParams;
        return this;
    }

    private BusinessModel model(String appId, String userId) {
        return new BusinessModelRSAimpl(context, appId, userId);
    }

    public String keyExist(String label, String userId, String appId, int keyType) throws SyncMobileShieldException {
        BusinessModel.Result r = new BusinessModel.Result();
        model(appId, userId).keyExist(keyType, label, r);
        return r.get();
    }

    /** 本地记录的任一密钥文件下的公钥 */
    public String getPublicKey(int keyType, String label) throws SyncMobileShieldException {
        java.util.HashMap<String, String> map = BusinessLocalPublicUtils.readPubKey(context, label, "RSA", keyType);
        if (map == null) {
            throw new SyncMobileShieldException(BusinessModel.ERR_KEY_NOT_EXIST);
        }
        return map.get("PUBKEYRSA" + keyType);
    }

    public String generateKey(String userId, String packageName, String appId, int keyType, String userInfo, String label, String pin) throws SyncMobileShieldException {
        BusinessModel.Result r = new BusinessModel.Result();
        model(appId, userId).generateKey(keyType, label, pin, userInfo, r);
        String pub = r.get();
        BusinessLocalPublicUtils.savePubKey(context, label, pub, "RSA", keyType);
        return pub;
    }

    public boolean changePin(int keyType, String userId, String packageName, String appId, String label, String oldPin, String newPin) throws SyncMobileShieldException {
        BusinessModel.Result r = new BusinessModel.Result();
        model(appId, userId).changePin(keyType, label, oldPin, newPin, r);
        r.get();
        return true;
    }

    public boolean checkPin(String userId, String packageName, String appId, int keyType, String label, String pin) throws SyncMobileShieldException {
        BusinessModel.Result r = new BusinessModel.Result();
        model(appId, userId).checkPin(keyType, label, pin, r);
        return r.ok();
    }

    public String generateCSR(String userId, String packageName, String appId, int keyType, String domain, String label, String pin, String subjectUser) throws SyncMobileShieldException {
        BusinessModel.Result r = new BusinessModel.Result();
        model(appId, userId).generateCSR(keyType, label, pin, "CN=" + subjectUser + ",O=" + domain, "SHA256", r);
        return r.get();
    }

    public boolean localVerify(int keyType, String label, byte[] data, byte[] signature) throws SyncMobileShieldException {
        String pub = getPublicKey(keyType, label);
        try {
            java.security.Signature s = java.security.Signature.getInstance("NONEwithRSA");
            s.initVerify(CryptoHelper.parseRsaPublicKey(BusinessLocalPublicUtils.base64decode(pub)));
            s.update(data);
            return s.verify(signature);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean serverVerify(String userId, String packageName, String appId, int keyType, String label, byte[] data, byte[] signature) throws SyncMobileShieldException {
        BusinessModel.Result r = new BusinessModel.Result();
        model(appId, userId).serverVerify(keyType, label, data, BusinessLocalPublicUtils.base64encode(signature), r);
        return r.ok();
    }

    public String sign(String userId, String packageName, String appId, int keyType, String label, String pin, byte[] data) throws SyncMobileShieldException {
        BusinessModel.Result r = new BusinessModel.Result();
        model(appId, userId).sign(keyType, label, pin, data, r);
        return r.get();
    }

    public boolean verifyCertSignature(byte[] data, byte[] signature, byte[] certificate, int keyType) {
        try {
            java.security.Signature s = java.security.Signature.getInstance("NONEwithRSA");
            s.initVerify(CryptoHelper.parseCertificate(certificate).getPublicKey());
            s.update(data);
            return s.verify(signature);
        } catch (Exception e) {
            return false;
        }
    }

    public byte[] encData(int keyType, String label, byte[] data) throws SyncMobileShieldException {
        try {
            return CryptoHelper.rsaEncrypt(data, BusinessLocalPublicUtils.base64decode(getPublicKey(keyType, label)), CryptoHelper.RSA_PKCS1_PADDING);
        } catch (SyncMobileShieldException e) {
            throw e;
        } catch (Exception e) {
            throw new SyncMobileShieldException(BusinessModel.ERR_CRYPTO);
        }
    }

    public byte[] decData(int keyType, String userId, String packageName, String appId, String label, String pin, byte[] data) throws SyncMobileShieldException {
        BusinessModel.Result r = new BusinessModel.Result();
        model(appId, userId).decData(keyType, label, pin, data, r);
        return BusinessLocalPublicUtils.base64decode(r.get());
    }
}
