/*
 * SM2 implementation of SyncBusinessModel that forwards each abstract operation to one
 * RequestMethodSM2 built from the constructor's Context. It adds userId, appId and the package
 * name captured at construction where a call needs them. No method here passes keyType on, so it
 * has no effect in this class. keyExist and changePin first apply extraParams through
 * withExtraParams. Base64 signature strings are decoded before verification is forwarded.
 */
package quatetix.saas.mobileshield.sdk.business.sync.define;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

import quatetix.saas.mobileshield.sdk.MobileShieldException;
import quatetix.saas.mobileshield.sdk.business.sync.util.SyncMobileShieldException;
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;
import quatetix.saas.mobileshield.sdk.business.utils.RequestMethodSM2;

public class SyncBusinessModelSM2impl extends SyncBusinessModel {

    /**
     * One instance per model, reused by every operation below.
     */
    private final RequestMethodSM2 requestMethod;
    private final String userId;
    private final String packageName;
    private final String appId;

    /**
     * Null when the three-argument constructor is used; only keyExist and changePin pass it on.
     */
    private Map<String ,String> extraParams = null;

    public SyncBusinessModelSM2impl(@NonNull Context mainContext, @NonNull String userId, @NonNull String appId) {
        this(mainContext,userId,appId,null);
    }
    public SyncBusinessModelSM2impl(@NonNull Context mainContext, @NonNull String userId, @NonNull String appId, Map<String ,String> extraParams) {
        requestMethod=new RequestMethodSM2(mainContext);
        this.userId=userId;
        this.appId = appId;
        // Looked up once so every later request sends the same package name.
        packageName = BusinessLocalPublicUtils.getPackageName(mainContext);
        this.extraParams=extraParams;
    }

    @Override
    public String keyExist(int keyType, @NonNull String password) throws SyncMobileShieldException {
        // Unlike the RSA version, keyType is not sent; the lookup keys on password, userId and
        // appId alone.
        return requestMethod.withExtraParams(extraParams).keyExist(password,userId,appId);
    }
    @Override
    public String getPublicKey(int keyType, @NonNull String password) throws SyncMobileShieldException {
        return requestMethod.getPublicKey(password);
    }
    @Override
    public String generateKey(int keyType, @NonNull String password, @NonNull String template, @Nullable String userInfo) throws SyncMobileShieldException {
        return requestMethod.generateKey(userId,packageName,appId,userInfo,password,template);
    }
    @Override
    public boolean changePin(int keyType, @NonNull String password, @NonNull String oldPw, @NonNull String newPw) throws SyncMobileShieldException {
        return requestMethod.withExtraParams(extraParams).changePin(userId,packageName,appId,password,oldPw,newPw);
    }
    @Override
    public boolean checkPin(int keyType, @NonNull String password, @NonNull String template) throws SyncMobileShieldException {
        return requestMethod.checkPin(userId,packageName,appId,password,template);
    }
    @Override
    public String generateCSR(int keyType, @NonNull String password, @NonNull String template, @NonNull String domain, @NonNull String userId) throws SyncMobileShieldException {
        // The parameter userId shadows the field: this.userId is sent first and the caller's
        // userId is sent last.
        return requestMethod.generateCSR(this.userId,packageName,appId,domain,password,template,userId);
    }


    @Override
    public boolean localVerify(int keyType, @NonNull String password, @NonNull byte[] oldData, @NonNull String signedData) throws SyncMobileShieldException {
        // Decodes the Base64 signedData before handing bytes to the local check.
        return requestMethod.localVerify(password,oldData,BusinessLocalPublicUtils.base64decode(signedData));
    }
    @Override
    public boolean serverVerify(int keyType, @NonNull String password, @NonNull byte[] oldData, @NonNull String signedData) throws SyncMobileShieldException {
        // Same decoding as localVerify, with userId, packageName and appId added for the remote
        // request.
        return requestMethod.serverVerify(userId,packageName,appId,password,oldData, BusinessLocalPublicUtils.base64decode(signedData));
    }

    @Override
    public String sign(int keyType, @NonNull String password, @NonNull String template, @NonNull byte[] oldData) throws SyncMobileShieldException {
        return requestMethod.sign(userId,packageName,appId,password,template,oldData);
    }

    @Override
    public byte[] encData(int keyType, @NonNull String password, byte[] data) throws SyncMobileShieldException {
        // Encryption is keyed by password alone. Decryption below also needs the template and
        // identity values.
        return requestMethod.encData(password,data);
    }
    @Override
    public byte[] decData(int keyType, @NonNull String password, @NonNull String template, @NonNull byte[] data) throws SyncMobileShieldException {
        return requestMethod.decData(userId,packageName,appId,password,template,data);
    }

    @Override
    public boolean certVerifySignature(byte[] oldData, byte[] signedData, byte[] certificate, int keyType) throws MobileShieldException {
        // Calls a static method, so this check does not use the instance's requestMethod or
        // identity fields and ignores keyType. Note the argument order: certificate first, then
        // oldData, then signedData.
        return RequestMethodSM2.verifySm2Signature(certificate,oldData,signedData);
    }
}
