// Stand-in for the CA vendor SDK's asynchronous key model (business.define.BusinessModel): the
// user's key pair is generated on the device and kept under its key file, user label and PIN in the
// app's private storage (private key SM4-encrypted with a key derived from the key-file password
// and the PIN, plus a PIN check value); sign, verify, encrypt, decrypt, CSR and digital-envelope
// unwrapping answer through the listener passed in. SM2 and RSA differ only in the hooks below.
package quatetix.saas.mobileshield.sdk.business.define;

import android.content.Context;
import android.content.SharedPreferences;

import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;

import java.nio.charset.Charset;
import java.util.Arrays;

import quatetix.saas.mobileshield.sdk.MobileShieldException;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.utils.BusinessLocalPublicUtils;

public abstract class BusinessModel {
    public static final int EncryptMode = 0;
    public static final int DecryptMode = 1;
    public static final int AES_SYM_KEY_TYPE = 0x40;
    public static final int SM4_SYM_KEY_TYPE = 0x41;
    public static final int ECBModel = 0x30;
    public static final int CBCModel = 0x31;

    /** 错误码 */
    public static final String ERR_PARAM = "0X00000001";
    public static final String ERR_KEY_NOT_EXIST = "0X00320000";
    public static final String ERR_KEY_EXIST = "0X00330000";
    public static final String ERR_PIN = "0X00A00000";
    public static final String ERR_SYM_ALG = "0X00a20000";
    public static final String ERR_SYM_DECRYPT = "0X00a10000";
    public static final String ERR_CRYPTO = "0X008e0000";

    static final String KEYS = "mobileshield_keys";
    private static final Charset UTF8 = Charset.forName("utf-8");

    protected final Context context;
    protected final String keyFile;
    protected final String keyPassword;

    protected BusinessModel(Context context, String keyFile, String keyPassword) {
        this.context = context;
        this.keyFile = keyFile;
        this.keyPassword = keyPassword == null ? "" : keyPassword;
    }

    // ---- algorithm hooks ----

    protected abstract String algorithm();

    /** [公钥, 私钥] */
    protected abstract byte[][] generateKeyPair(int keyLength) throws Exception;

    protected abstract byte[] signWith(byte[] privateKey, byte[] publicKey, byte[] data) throws Exception;

    protected abstract boolean verifyWith(byte[] publicKey, byte[] data, byte[] signature) throws Exception;

    protected abstract byte[] encryptWith(byte[] publicKey, byte[] data) throws Exception;

    protected abstract byte[] decryptWith(byte[] privateKey, byte[] data) throws Exception;

    protected abstract byte[] csrWith(byte[] privateKey, byte[] publicKey, String dn, String hashAlg) throws Exception;

    // ---- key store ----

    private SharedPreferences keys() {
        return context.getSharedPreferences(KEYS, Context.MODE_PRIVATE);
    }

    private String id(String label, int keyLength) {
        return keyFile + "|" + label + "|" + algorithm() + keyLength;
    }

    /** 删除某用户在所有密钥文件下的密钥对 */
    public static void deleteKeys(Context context, String label, String alg, int keyLength) {
        SharedPreferences sp = context.getSharedPreferences(KEYS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        String suffix = "|" + label + "|" + alg + keyLength;
        for (String key : sp.getAll().keySet()) {
            if (key.contains(suffix)) {
                editor.remove(key);
            }
        }
        editor.commit();
    }

    /** 公钥所在的全部记录, 供 CA 服务替身读取上传的公钥 */
    public static String findPublicKey(Context context, String keyFile, String label, String alg, int keyLength) {
        return context.getSharedPreferences(KEYS, Context.MODE_PRIVATE)
                .getString(keyFile + "|" + label + "|" + alg + keyLength + "|pub", null);
    }

    private byte[] storeKey(String pin) {
        return Arrays.copyOf(CryptoHelper.sm3Hash((keyFile + "\u0000" + keyPassword + "\u0000" + pin).getBytes(UTF8)), 16);
    }

    private String pinCheck(String label, String pin) {
        return BusinessLocalPublicUtils.base64encode(CryptoHelper.sm3Hash(("PIN\u0000" + keyFile + "\u0000" + label + "\u0000" + pin).getBytes(UTF8)));
    }

    protected byte[] publicKey(String label, int keyLength) {
        return BusinessLocalPublicUtils.base64decode(keys().getString(id(label, keyLength) + "|pub", null));
    }

    /** 校验 PIN 后取出私钥 */
    protected byte[] privateKey(String label, int keyLength, String pin) throws MobileShieldException {
        String base = id(label, keyLength);
        String enc = keys().getString(base + "|priv", null);
        if (enc == null) {
            throw new MobileShieldException(ERR_KEY_NOT_EXIST);
        }
        if (pin == null || !pinCheck(label, pin).equals(keys().getString(base + "|pin", null))) {
            throw new MobileShieldException(ERR_PIN);
        }
        try {
            return CryptoHelper.sm4EcbDecrypt(BusinessLocalPublicUtils.base64decode(enc), storeKey(pin));
        } catch (Exception e) {
            throw new MobileShieldException(ERR_PIN);
        }
    }

    private void saveKeyPair(String label, int keyLength, String pin, byte[] pub, byte[] priv) throws Exception {
        String base = id(label, keyLength);
        keys().edit()
                .putString(base + "|pub", BusinessLocalPublicUtils.base64encode(pub))
                .putString(base + "|priv", BusinessLocalPublicUtils.base64encode(CryptoHelper.sm4EcbEncrypt(priv, storeKey(pin))))
                .putString(base + "|pin", pinCheck(label, pin))
                .commit();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String message(Exception e) {
        return e.getMessage() == null ? ERR_CRYPTO : e.getMessage();
    }

    // ---- the model ----

    /** 校验 PIN, 成功时回报空串 */
    public void checkPin(int keyLength, String label, String pin, BaseListener listener) {
        try {
            privateKey(label, keyLength, pin);
            listener.onSuccess("");
        } catch (MobileShieldException e) {
            listener.onError(e.getMessage());
        }
    }

    /** 公钥 (Base64) 或空串 */
    public void keyExist(int keyLength, String label, BaseListener listener) {
        if (empty(label)) {
            listener.onError(ERR_PARAM);
            return;
        }
        byte[] pub = publicKey(label, keyLength);
        listener.onSuccess(pub == null ? "" : BusinessLocalPublicUtils.base64encode(pub));
    }

    public void getPublicKey(int keyLength, String label, BaseListener listener) {
        byte[] pub = empty(label) ? null : publicKey(label, keyLength);
        if (pub == null) {
            listener.onError(ERR_KEY_NOT_EXIST);
        } else {
            listener.onSuccess(BusinessLocalPublicUtils.base64encode(pub));
        }
    }

    /** 生成并保存密钥对, 返回公钥 (Base64) */
    public void generateKey(int keyLength, String label, String pin, String dn, BaseListener listener) {
        if (empty(label) || empty(pin)) {
            listener.onError(ERR_PARAM);
            return;
        }
        if (publicKey(label, keyLength) != null) {
            listener.onError(ERR_KEY_EXIST);
            return;
        }
        try {
            byte[][] pair = generateKeyPair(keyLength);
            saveKeyPair(label, keyLength, pin, pair[0], pair[1]);
            listener.onSuccess(BusinessLocalPublicUtils.base64encode(pair[0]));
        } catch (Exception e) {
            listener.onError(message(e));
        }
    }

    public void changePin(int keyLength, String label, String oldPin, String newPin, BaseListener listener) {
        if (empty(label) || empty(newPin)) {
            listener.onError(ERR_PARAM);
            return;
        }
        try {
            byte[] priv = privateKey(label, keyLength, oldPin);
            saveKeyPair(label, keyLength, newPin, publicKey(label, keyLength), priv);
            listener.onSuccess("");
        } catch (Exception e) {
            listener.onError(message(e));
        }
    }

    /** 签名 (Base64) */
    public void sign(int keyLength, String label, String pin, byte[] data, BaseListener listener) {
        if (empty(label) || data == null || data.length == 0) {
            listener.onError(ERR_PARAM);
            return;
        }
        try {
            byte[] priv = privateKey(label, keyLength, pin);
            listener.onSuccess(BusinessLocalPublicUtils.base64encode(signWith(priv, publicKey(label, keyLength), data)));
        } catch (Exception e) {
            listener.onError(message(e));
        }
    }

    public void localVerify(int keyLength, String label, byte[] data, String signature, BaseListener listener) {
        byte[] pub = empty(label) ? null : publicKey(label, keyLength);
        if (pub == null) {
            listener.onError(ERR_KEY_NOT_EXIST);
            return;
        }
        try {
            if (verifyWith(pub, data, BusinessLocalPublicUtils.base64decode(signature))) {
                listener.onSuccess("");
            } else {
                listener.onError("verify failed");
            }
        } catch (Exception e) {
            listener.onError(message(e));
        }
    }

    /** 与服务端登记的公钥 (即本地上传的公钥) 验签 */
    public void serverVerify(int keyLength, String label, byte[] data, String signature, BaseListener listener) {
        localVerify(keyLength, label, data, signature, listener);
    }

    /** 用本地私钥解密, 明文 Base64 */
    public void decData(int keyLength, String label, String pin, byte[] data, BaseListener listener) {
        if (empty(label) || data == null || data.length == 0) {
            listener.onError(ERR_PARAM);
            return;
        }
        try {
            byte[] priv = privateKey(label, keyLength, pin);
            listener.onSuccess(BusinessLocalPublicUtils.base64encode(decryptWith(priv, data)));
        } catch (Exception e) {
            listener.onError(message(e));
        }
    }

    /** PKCS#10 证书请求 (Base64), 主题为 dn */
    public void generateCSR(int keyType, String label, String pin, String dn, String hashAlg, BaseListener listener) {
        if (empty(label) || empty(dn)) {
            listener.onError(ERR_PARAM);
            return;
        }
        int keyLength = keyLength(keyType);
        try {
            byte[] priv = privateKey(label, keyLength, pin);
            listener.onSuccess(BusinessLocalPublicUtils.base64encode(csrWith(priv, publicKey(label, keyLength), dn, hashAlg)));
        } catch (Exception e) {
            listener.onError(message(e));
        }
    }

    /** keyType 0 为默认长度 */
    protected abstract int keyLength(int keyType);

    // ---- digital envelope (GM/T 0009 SM2EnvelopedKey) ----

    /**
     * SEQUENCE { AlgorithmIdentifier symAlg, SM2Cipher SEQUENCE{x, y, hash, cipher}, BIT STRING publicKey,
     * BIT STRING encryptedPrivateKey }: the symmetric key is SM2-decrypted with the user's key, then
     * the private key is decrypted with it. Returns the private key (Base64).
     */
    public void gldEnvlopZJCA(int keyType, String label, String pin, byte[] envelope, BaseListener listener) {
        unwrapEnvelope(keyLength(keyType), label, pin, envelope, -1, -1, null, listener);
    }

    /** 对称算法 (0x40 AES / 0x41 SM4) 与模式 (0x30 ECB / 0x31 CBC) 由调用方给出 */
    public void decDataAndGetEncKeyBX(String label, String pin, byte[] envelope, int symAlg, int symMode, byte[] iv, BaseListener listener) {
        if (symAlg != AES_SYM_KEY_TYPE && symAlg != SM4_SYM_KEY_TYPE || symMode != ECBModel && symMode != CBCModel) {
            listener.onError(ERR_SYM_ALG);
            return;
        }
        unwrapEnvelope(keyLength(0), label, pin, envelope, symAlg, symMode, iv, listener);
    }

    public void decDataAndGetEncKeyGLD(String label, String pin, byte[] envelope, int keyIndex, int keyServer, byte[] iv, BaseListener listener) {
        unwrapEnvelope(keyLength(0), label, pin, envelope, -1, -1, iv, listener);
    }

    private void unwrapEnvelope(int keyLength, String label, String pin, byte[] envelope, int symAlg, int symMode, byte[] iv, BaseListener listener) {
        if (empty(label) || envelope == null || envelope.length == 0) {
            listener.onError(ERR_PARAM);
            return;
        }
        byte[] priv;
        try {
            priv = privateKey(label, keyLength, pin);
        } catch (MobileShieldException e) {
            listener.onError(e.getMessage());
            return;
        }
        try {
            ASN1Sequence seq = ASN1Sequence.getInstance(envelope);
            AlgorithmIdentifier alg = AlgorithmIdentifier.getInstance(seq.getObjectAt(0));
            byte[] symKey = decryptWith(priv, sm2CipherToBytes(ASN1Sequence.getInstance(seq.getObjectAt(1))));
            byte[] encrypted = ASN1BitString.getInstance(seq.getObjectAt(3)).getBytes();
            if (symAlg < 0) {
                symAlg = isSm4(alg) ? SM4_SYM_KEY_TYPE : AES_SYM_KEY_TYPE;
                symMode = isCbc(alg) ? CBCModel : ECBModel;
            }
            if (symMode == CBCModel && iv == null) {
                iv = alg.getParameters() == null ? new byte[16] : ASN1OctetString.getInstance(alg.getParameters()).getOctets();
            }
            byte[] key;
            if (symAlg == SM4_SYM_KEY_TYPE) {
                key = symMode == CBCModel ? CryptoHelper.decryptEnvelopeCbc(encrypted, symKey, iv) : CryptoHelper.decryptEnvelopeEcb(encrypted, symKey);
            } else {
                key = symMode == CBCModel ? CryptoHelper.aesCbcDecrypt(encrypted, symKey, iv, 0x21) : CryptoHelper.aesEcbDecrypt(encrypted, symKey, 0x21);
            }
            listener.onSuccess(BusinessLocalPublicUtils.base64encode(key));
        } catch (Exception e) {
            listener.onError(ERR_SYM_DECRYPT);
        }
    }

    private static boolean isSm4(AlgorithmIdentifier alg) {
        return alg.getAlgorithm().getId().startsWith(GMObjectIdentifiers.sm_scheme.getId() + ".104");
    }

    private static boolean isCbc(AlgorithmIdentifier alg) {
        String oid = alg.getAlgorithm().getId();
        return oid.equals(GMObjectIdentifiers.sms4_cbc.getId()) || oid.equals(NISTObjectIdentifiers.id_aes128_CBC.getId())
                || oid.equals(NISTObjectIdentifiers.id_aes256_CBC.getId());
    }

    /** SM2Cipher SEQUENCE{x, y, hash, cipher} -> 04||x||y||hash||cipher (C1C3C2) */
    protected static byte[] sm2CipherToBytes(ASN1Sequence cipher) {
        byte[] x = CryptoHelper.to32(ASN1Integer.getInstance(cipher.getObjectAt(0)).getValue());
        byte[] y = CryptoHelper.to32(ASN1Integer.getInstance(cipher.getObjectAt(1)).getValue());
        byte[] hash = ASN1OctetString.getInstance(cipher.getObjectAt(2)).getOctets();
        byte[] c = ASN1OctetString.getInstance(cipher.getObjectAt(3)).getOctets();
        byte[] out = new byte[1 + 64 + hash.length + c.length];
        out[0] = 0x04;
        System.arraycopy(x, 0, out, 1, 32);
        System.arraycopy(y, 0, out, 33, 32);
        System.arraycopy(hash, 0, out, 65, hash.length);
        System.arraycopy(c, 0, out, 65 + hash.length, c.length);
        return out;
    }

    // ---- plain helpers (as in SyncBusinessModel) ----

    public byte[] SM2ASymEnDecrypt(int option, byte[] data, byte[] key) throws MobileShieldException {
        if (option == EncryptMode) {
            return CryptoHelper.sm2Encrypt(data, key);
        }
        if (option == DecryptMode) {
            return CryptoHelper.sm2Decrypt(data, key);
        }
        return null;
    }

    public byte[] AESSymEnDecrypt(int option, int mode, byte[] data, byte[] key, int padding, byte[] iv) throws Exception {
        if (mode != ECBModel && mode != CBCModel) {
            throw new Exception("unsupported model " + mode);
        }
        if (option == EncryptMode) {
            return mode == ECBModel ? CryptoHelper.aesEcbEncrypt(data, key, padding) : CryptoHelper.aesCbcEncrypt(data, key, iv, padding);
        }
        if (option == DecryptMode) {
            return mode == ECBModel ? CryptoHelper.aesEcbDecrypt(data, key, padding) : CryptoHelper.aesCbcDecrypt(data, key, iv, padding);
        }
        return null;
    }

    /** SM3(Z || data), Z 取自公钥 */
    public byte[] SM3DataWithPublicKey(byte[] publicKey, byte[] data) {
        return CryptoHelper.sm3HashWithPublicKey(data, publicKey);
    }

    public byte[] hashDataAndEncodeHashAlg(byte[] data, String alg) {
        return CryptoHelper.encodeDigestValue(CryptoHelper.digest(data, alg), alg);
    }

    /** 同步调用时收取回报 */
    public static class Result implements BaseListener {
        private String data;
        private String error;

        @Override
        public void onSuccess(String data) {
            this.data = data;
        }

        @Override
        public void onError(String error) {
            this.error = error == null ? ERR_CRYPTO : error;
        }

        public boolean ok() {
            return error == null && data != null;
        }

        public String get() throws quatetix.saas.mobileshield.sdk.business.sync.util.SyncMobileShieldException {
            if (!ok()) {
                throw new quatetix.saas.mobileshield.sdk.business.sync.util.SyncMobileShieldException(error == null ? ERR_CRYPTO : error);
            }
            return data;
        }
    }
}
