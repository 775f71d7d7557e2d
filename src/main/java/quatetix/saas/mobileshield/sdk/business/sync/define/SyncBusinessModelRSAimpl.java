/*
 * RSA implementation of SyncBusinessModel that forwards every abstract operation to one
 * RequestMethodRSA built from the constructor's Context. Identity values fixed at construction
 * (userId, appId and the package name read from the Context) are added to the calls that need
 * them. Every call passes keyType through. keyExist and changePin first apply extraParams through
 * withExtraParams; the other calls do not. Base64 signature strings are decoded before
 * verification is forwarded.
 */
package quatetix.saas.mobileshield.sdk.business.sync.define;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.util.Map;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import quatetix.saas.mobileshield.sdk.MobileShieldException;
import quatetix.saas.mobileshield.sdk.business.sync.util.SyncMobileShieldException;
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;
import quatetix.saas.mobileshield.sdk.business.utils.RequestMethodRSA;

public class SyncBusinessModelRSAimpl extends SyncBusinessModel {

    /**
     * Created once per instance and shared by every call, so any state RequestMethodRSA keeps
     * persists across operations.
     */
    private final RequestMethodRSA requestMethod;
    private final String userId;
    private final String packageName;
    private final String appId;

    /**
     * Stays null when the three-argument constructor is used; it is only read by keyExist and
     * changePin.
     */
    private Map<String ,String> extraParams = null;

    public SyncBusinessModelRSAimpl(@NonNull Context mainContext, @NonNull String userId, @NonNull String appId) {
        this(mainContext,userId,appId,null);
    }
    public SyncBusinessModelRSAimpl(@NonNull Context mainContext, @NonNull String userId, @NonNull String appId,Map<String ,String> extraParams) {
        requestMethod=new RequestMethodRSA(mainContext);
        this.userId=userId;
        this.appId = appId;
        // Resolved once here, so later calls reuse the same package name rather than querying the
        // Context again.
        packageName = BusinessLocalPublicUtils.getPackageName(mainContext);
        this.extraParams=extraParams;
    }

    @Override
    public String keyExist(int keyType, @NonNull String password) throws SyncMobileShieldException {
        // The extra parameters are applied before the lookup, which also receives userId and
        // appId.
        return requestMethod.withExtraParams(extraParams).keyExist(password,userId,appId,keyType);
    }
    @Override
    public String getPublicKey(int keyType, @NonNull String password) throws SyncMobileShieldException {
        // Uses only keyType and password, with no user or app identity.
        return requestMethod.getPublicKey(keyType,password);
    }
    @Override
    public String generateKey(int keyType, @NonNull String password, @NonNull String template, @Nullable String userInfo) throws SyncMobileShieldException {
        return requestMethod.generateKey(userId,packageName,appId,keyType,userInfo,password,template);
    }
    @Override
    public boolean changePin(int keyType, @NonNull String password, @NonNull String oldPw, @NonNull String newPw) throws SyncMobileShieldException {
        return requestMethod.withExtraParams(extraParams).changePin(keyType,userId,packageName,appId,password,oldPw,newPw);
    }
    @Override
    public boolean checkPin(int keyType, @NonNull String password, @NonNull String template) throws SyncMobileShieldException {
        return requestMethod.checkPin(userId,packageName,appId,keyType,password,template);
    }
    @Override
    public String generateCSR(int keyType, @NonNull String password, @NonNull String template, @NonNull String domain, @NonNull String userId) throws SyncMobileShieldException {
        // The userId parameter shadows the field. this.userId (from the constructor) goes first
        // and the caller's userId is passed last as a separate value.
        return requestMethod.generateCSR(this.userId,packageName,appId,keyType,domain,password,template,userId);
    }


    @Override
    public boolean localVerify(int keyType, @NonNull String password, @NonNull byte[] oldData, @NonNull String signedData) throws SyncMobileShieldException {
        // signedData arrives as Base64 text and is decoded to bytes before local verification.
        return requestMethod.localVerify(keyType,password,oldData,BusinessLocalPublicUtils.base64decode(signedData));
    }
    @Override
    public boolean serverVerify(int keyType, @NonNull String password, @NonNull byte[] oldData, @NonNull String signedData) throws SyncMobileShieldException {
        // Same decoding as localVerify, but the request also carries userId, packageName and
        // appId.
        return requestMethod.serverVerify(userId,packageName,appId,keyType,password,oldData, BusinessLocalPublicUtils.base64decode(signedData));
    }

    @Override
    public String sign(int keyType, @NonNull String password, @NonNull String template, @NonNull byte[] oldData) throws SyncMobileShieldException {
        return requestMethod.sign(userId,packageName,appId,keyType,password,template,oldData);
    }

    @Override
    public boolean certVerifySignature(byte[] oldData, byte[] signedData, byte[] certificate, int keyType) throws InvalidKeyException, NoSuchAlgorithmException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, MobileShieldException {
        // keyType is forwarded so the request method can decide how to check the signature against
        // the certificate.
        return requestMethod.verifyCertSignature(oldData,signedData,certificate,keyType);
    }


    @Override
    public byte[] encData(int keyType, @NonNull String password, byte[] data) throws SyncMobileShieldException {
        // Encryption needs only keyType and password. The matching decData also needs the template
        // and identity values.
        return requestMethod.encData(keyType,password,data);
    }
    @Override
    public byte[] decData(int keyType, @NonNull String password, @NonNull String template, @NonNull byte[] data) throws SyncMobileShieldException {
        return requestMethod.decData(keyType,userId,packageName,appId,password,template,data);
    }


}
