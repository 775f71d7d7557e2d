/*
 * Abstract base for a synchronous key-management API. Subclasses implement the abstract
 * operations: key lookup, public-key export, key generation, PIN change and check, CSR creation,
 * signing, verification and key-based encrypt/decrypt. The concrete helpers pass their arguments
 * to CryptoHelper for SM2, RSA, SM4, AES, SM3 and digest work, so these keep no state. Each
 * en/decrypt helper branches on EncryptMode or DecryptMode and returns null for any other option
 * value. The SM4 and AES helpers also branch on ECBModel or CBCModel and throw for any other block
 * mode.
 */
package quatetix.saas.mobileshield.sdk.business.sync.define;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.Size;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.util.List;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

import quatetix.saas.mobileshield.sdk.MobileShieldException;
import quatetix.saas.mobileshield.sdk.business.define.CryptoHelper;
import quatetix.saas.mobileshield.sdk.business.sync.util.SyncMobileShieldException;
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;

public abstract class SyncBusinessModel {

    /**
     * The *EnDecrypt helpers act only on these two option values; any other value falls through to
     * a null return rather than an exception.
     */
    public static final int EncryptMode = 0;
    public static final int DecryptMode = 1;

    /**
     * The constants are grouped by high nibble (0x1_ RSA padding, 0x2_ AES padding, 0x3_ block
     * mode, 0x4_ symmetric key type), so no value is shared between groups.
     */
    public static final int RSANoPadding = 0x10;
    public static final int RSAPKCS1Padding = 0x11;
    public static final int RSAOAEPPadding = 0x12;

    public static final int AESNoPadding = 0x20;
    public static final int AESPKCS5Padding = 0x21;

    /**
     * These are the only modelOption values SM4SymEnDecrypt and AESSymEnDecrypt accept; with
     * ECBModel the iv argument is never passed on.
     */
    public static final int ECBModel = 0x30;
    public static final int CBCModel = 0x31;

    public static final int AES_SYM_KEY_TYPE = 0x40;
    public static final int SM4_SYM_KEY_TYPE = 0x41;

    public static final int BATCH_SIGN_MAX_SIGN = 20;

    //============================================ base ========================================
    //public API Must Override
        /* must implement this 6 interface */
    public abstract String keyExist(int keyType, @NonNull String keyLabel) throws SyncMobileShieldException;
    /**
     * The abstract operations below take a keyType and a key label. How they map onto a concrete
     * key store is up to each subclass.
     */
    public abstract String getPublicKey(int keyType, @NonNull String keyLabel) throws SyncMobileShieldException;
    public abstract String generateKey(int keyType, @NonNull String keyLabel, @NonNull String password, @Nullable String userInfo) throws SyncMobileShieldException;
    public abstract boolean changePin(int keyType, @NonNull String keyLabel, @NonNull String oldPw, @NonNull String newPw) throws SyncMobileShieldException;
    public abstract boolean checkPin(int keyType, @NonNull String keyLabel, @NonNull String password)throws SyncMobileShieldException;
    public abstract String generateCSR(int keyType, @NonNull String keyLabel, @NonNull String password, @NonNull String domain, @NonNull String userId) throws SyncMobileShieldException;
    /**
     * Concrete, so subclasses need not override it; the list comes from BusinessLocalPublicUtils
     * for the given Context.
     */
    public List<String> getUserList(Context context){
        return  BusinessLocalPublicUtils.getUserList(context);
    }
        //recommend to implement below APIs
    public abstract boolean localVerify(int keyType, @NonNull String keyLabel, @NonNull byte[] oldData, @NonNull String signedData) throws SyncMobileShieldException;

        //extra choice support interface
    public abstract boolean serverVerify(int keyType, @NonNull String keyLabel, @NonNull byte[] oldData, @NonNull String signedData) throws SyncMobileShieldException;
    public abstract String sign(int keyType, @NonNull String keyLabel, @NonNull String password, @NonNull byte[] oldData) throws SyncMobileShieldException;
    public abstract byte[] encData(int keyType, @NonNull String keyLabel, byte[] data) throws SyncMobileShieldException;
    public abstract byte[] decData(int keyType, @NonNull String keyLabel, @NonNull String password, @NonNull byte[] data) throws SyncMobileShieldException;

    // what's more
    public abstract boolean certVerifySignature(byte[] oldData, byte[] signedData, byte[] certificate, int keyType) throws InvalidKeyException, NoSuchAlgorithmException, CertificateException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException, MobileShieldException;

    /**
     * Static and returns a fixed string, so it can be called without constructing a subclass.
     */
    public static String getVersion(){
        return "SM2&RSA SEGMENT : 1.0.17 ";
    }
    public static String getDeviceID(Context context){
        // Passes null as the second argument, leaving its handling to
        // BusinessLocalPublicUtils.getId.
        return BusinessLocalPublicUtils.getId(context,null);
    }

    /**
     * Accepts a raw encoded key as bytes; parse failures surface as the declared IOException or
     * InvalidKeySpecException.
     */
    public RSAPublicKey parseEncodedKeyToRSAPublicKey(byte[] publicKey) throws IOException, NoSuchAlgorithmException, InvalidKeySpecException {
        return CryptoHelper.parseRsaPublicKey(publicKey);
    }

    //======================================= SM2 ==========================================

    public byte[] SM2ASymEnDecrypt(int EnDeOption, byte[] data, @Size(min = 32,max = 64,multiple = 32)byte[] key) throws MobileShieldException {
        // The @Size hint on key allows 32 or 64 bytes; it is a lint annotation and is not checked
        // when the method runs.
        if (EnDeOption == EncryptMode)
            return CryptoHelper.sm2Encrypt(data, key);
        if (EnDeOption == DecryptMode)
            return CryptoHelper.sm2Decrypt(data, key);
        // Reached for any option other than 0 or 1, e.g. EnDeOption 2 gives null with no crypto
        // call.
        return null;
    }
    public byte[] SM2CertEncrypt(byte[] data,byte[] cert) throws MobileShieldException {
        return CryptoHelper.sm2CertEncrypt(data,cert);
    }
    /**
     * DEREncodeSM2Signature and DERDecodeSM2Signature are a pair that convert an SM2 signature to
     * and from DER form through CryptoHelper.
     */
    public byte[] DEREncodeSM2Signature(byte[] data){
        return CryptoHelper.derEncodeSm2Signature(data);
    }

    public byte[] DERDecodeSM2Signature(byte[] data){
        return CryptoHelper.derDecodeSm2Signature(data);
    }

    //======================================= RSA ==========================================

    public byte[] RSAASymEnDecrypt(int en_deOption, @Size(max = 256) byte[] data, byte[] key, int type) throws Exception {
        // type is forwarded unchanged to CryptoHelper; the @Size hint caps data at 256 bytes,
        // which is not enforced here.
        if (en_deOption == EncryptMode)
            return CryptoHelper.rsaEncrypt(data,key,type);
        if (en_deOption == DecryptMode)
            return CryptoHelper.rsaDecrypt(data,key,type);
        return null;
    }
    public byte[] RSACertEncrypt(@Size(max = 256) byte[] data,byte[] cert,int padding) throws Exception {
        return CryptoHelper.rsaCertEncrypt(data,cert,padding);
    }

    //======================================= SM4 ==========================================
    public byte[] SM4SymEnDecrypt(int en_deOption, int modelOption,@Size(multiple = 16) byte[] data, @Size(value = 16) byte[] key, byte[] iv) throws Exception {
        // Data should be a multiple of 16 bytes and the key exactly 16 bytes, per the @Size hints.
        // iv is used only by the CBC branches.
        if (en_deOption == EncryptMode) {
            switch (modelOption){
                case ECBModel:
                    return CryptoHelper.sm4EcbEncrypt(data,key);
                case CBCModel:
                    return CryptoHelper.sm4CbcEncrypt(data,key,iv);
                default:
                    // The message carries the decimal value, e.g. an AES padding constant 0x21
                    // passed by mistake yields "unsupported enc model 33".
                    throw new Exception("unsupported enc model "+ modelOption);
            }
        }
        if (en_deOption == DecryptMode) {
            switch (modelOption){
                case ECBModel:
                    return CryptoHelper.sm4EcbDecrypt(data,key);
                case CBCModel:
                    return CryptoHelper.sm4CbcDecrypt(data,key,iv);
                default:
                    throw new Exception("unsupported dec model "+ modelOption);
            }
        }
        // Checked after both mode branches, so an unknown en_deOption returns null without ever
        // looking at modelOption.
        return null;
    }
    //======================================= AES ========================================
    public byte[] AESSymEnDecrypt(int en_deOption, int modelOption, byte[] data, @Size(min = 16,max = 32,multiple = 16)byte[] key, int padding,byte[] iv) throws Exception {
        // The key hint allows 16 or 32 bytes. padding is forwarded unchanged to both ECB and CBC
        // calls, and iv goes only to CBC.
        if (en_deOption == EncryptMode) {

            switch (modelOption){
                case ECBModel:
                    return CryptoHelper.aesEcbEncrypt(data,key,padding);
                case CBCModel:
                    return CryptoHelper.aesCbcEncrypt(data,key,iv,padding);
                default:
                    throw new Exception("unsupported enc model "+ modelOption);
            }

        }
        if (en_deOption == DecryptMode){

            switch (modelOption){
                case ECBModel:
                    return CryptoHelper.aesEcbDecrypt(data,key,padding);
                case CBCModel:
                    return CryptoHelper.aesCbcDecrypt(data,key,iv,padding);
                default:
                    throw new Exception("unsupported dec model "+ modelOption);
            }
        }
        return null;
    }
    //======================================= SM3 ========================================
    public byte[] SM3DataWithPublicKey(byte[] data,byte[] publickey) {
        // The hash also takes in the public key, so the same data hashed under different keys
        // gives different results; the next method adds a user id as well.
        return CryptoHelper.sm3HashWithPublicKey(data,publickey);
    }
    public byte[] SM3DataWithPublicKeyAndId(byte[] data,byte[] publickey,byte[] user_id) {
        return CryptoHelper.sm3HashWithPublicKeyAndId(data,publickey,user_id);
    }
    public byte[] SM3Data(byte[] data) {
        return CryptoHelper.sm3Hash(data);
    }

    public byte[] digestMessage(byte[] oldData, String alg){
        return CryptoHelper.digest(oldData,alg);
    }
    public byte[] hashDataAndEncodeHashAlg(byte[] oldData, String alg){
        // Hashes first and then encodes with the same alg string, so alg must be a name both
        // CryptoHelper.digest and encodeDigestValue understand.
        return this.encodeDigestValue(this.digestMessage(oldData, alg), alg);
    }
    public byte[] encodeDigestValue(byte[] digestValue, String alg) {
        return CryptoHelper.encodeDigestValue(digestValue,alg);
    }
}
