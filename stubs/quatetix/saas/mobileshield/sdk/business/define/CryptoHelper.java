// Stand-in for the CA vendor SDK's crypto helper (quatetix...business.define.CryptoHelper):
// SM2, SM3, SM4, AES, RSA and digital-envelope key unwrapping done with BouncyCastle.
package quatetix.saas.mobileshield.sdk.business.define;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.nist.NISTObjectIdentifiers;
import org.bouncycastle.asn1.x509.X509ObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.RSAPublicKey;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.DigestInfo;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.BufferedBlockCipher;
import org.bouncycastle.crypto.Digest;
import org.bouncycastle.crypto.digests.MD5Digest;
import org.bouncycastle.crypto.digests.SHA1Digest;
import org.bouncycastle.crypto.digests.SHA256Digest;
import org.bouncycastle.crypto.digests.SHA384Digest;
import org.bouncycastle.crypto.digests.SHA512Digest;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.crypto.engines.AESEngine;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.math.ec.ECPoint;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;

import javax.crypto.Cipher;

import quatetix.saas.mobileshield.sdk.MobileShieldException;

public class CryptoHelper {
    public static final int RSA_NO_PADDING = 0x10;
    public static final int RSA_PKCS1_PADDING = 0x11;
    public static final int RSA_OAEP_PADDING = 0x12;
    public static final int AES_NO_PADDING = 0x20;
    /** SM2 默认用户标识 */
    public static final byte[] DEFAULT_USER_ID = "1234567812345678".getBytes();

    private static final X9ECParameters SM2_CURVE = GMNamedCurves.getByName("sm2p256v1");
    public static final ECDomainParameters SM2_DOMAIN = new ECDomainParameters(SM2_CURVE.getCurve(),
            SM2_CURVE.getG(), SM2_CURVE.getN(), SM2_CURVE.getH());
    private static final SecureRandom RANDOM = new SecureRandom();
    private static BouncyCastleProvider provider;

    public static synchronized BouncyCastleProvider provider() {
        if (provider == null) {
            provider = new BouncyCastleProvider();
        }
        return provider;
    }

    // ---------------- SM2 ----------------

    /** 公钥: 64 字节 x||y 或 65 字节 04||x||y, 也接受 SubjectPublicKeyInfo DER */
    public static ECPoint sm2Point(byte[] key) {
        byte[] k = key;
        if (k.length == 64) {
            k = new byte[65];
            k[0] = 0x04;
            System.arraycopy(key, 0, k, 1, 64);
        } else if (k.length > 65) {
            k = SubjectPublicKeyInfo.getInstance(key).getPublicKeyData().getBytes();
        }
        return SM2_CURVE.getCurve().decodePoint(k);
    }

    /** 密文 C1C3C2, C1 以 04 开头 */
    public static byte[] sm2Encrypt(byte[] data, byte[] key) throws MobileShieldException {
        try {
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(true, new ParametersWithRandom(new ECPublicKeyParameters(sm2Point(key), SM2_DOMAIN), RANDOM));
            return engine.processBlock(data, 0, data.length);
        } catch (Exception e) {
            throw new MobileShieldException("SM2 encrypt failed: " + e.getMessage());
        }
    }

    public static byte[] sm2Decrypt(byte[] data, byte[] key) throws MobileShieldException {
        try {
            byte[] c = data;
            if (c[0] != 0x04) {
                c = new byte[data.length + 1];
                c[0] = 0x04;
                System.arraycopy(data, 0, c, 1, data.length);
            }
            SM2Engine engine = new SM2Engine(SM2Engine.Mode.C1C3C2);
            engine.init(false, new ECPrivateKeyParameters(new BigInteger(1, key), SM2_DOMAIN));
            return engine.processBlock(c, 0, c.length);
        } catch (Exception e) {
            throw new MobileShieldException("SM2 decrypt failed: " + e.getMessage());
        }
    }

    public static byte[] sm2CertEncrypt(byte[] data, byte[] cert) throws MobileShieldException {
        X509Certificate certificate;
        try {
            certificate = parseCertificate(cert);
        } catch (Exception e) {
            throw new MobileShieldException("the format of cert is incorrect");
        }
        byte[] point = SubjectPublicKeyInfo.getInstance(certificate.getPublicKey().getEncoded()).getPublicKeyData().getBytes();
        return sm2Encrypt(data, point);
    }

    public static X509Certificate parseCertificate(byte[] cert) throws Exception {
        CertificateFactory factory = CertificateFactory.getInstance("X.509", provider());
        return (X509Certificate) factory.generateCertificate(new ByteArrayInputStream(cert));
    }

    /** 64 字节 r||s 转 DER SEQUENCE{r,s} */
    public static byte[] derEncodeSm2Signature(byte[] data) {
        if (data == null || data.length != 64) {
            return null;
        }
        try {
            ASN1EncodableVector v = new ASN1EncodableVector();
            v.add(new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(data, 0, 32))));
            v.add(new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(data, 32, 64))));
            return new DERSequence(v).getEncoded(ASN1Encoding.DER);
        } catch (Exception e) {
            return null;
        }
    }

    /** DER SEQUENCE{r,s} 转 64 字节 r||s */
    public static byte[] derDecodeSm2Signature(byte[] data) {
        try {
            ASN1Sequence seq = ASN1Sequence.getInstance(data);
            byte[] out = new byte[64];
            System.arraycopy(to32(ASN1Integer.getInstance(seq.getObjectAt(0)).getValue()), 0, out, 0, 32);
            System.arraycopy(to32(ASN1Integer.getInstance(seq.getObjectAt(1)).getValue()), 0, out, 32, 32);
            return out;
        } catch (Exception e) {
            return null;
        }
    }

    public static byte[] to32(BigInteger v) {
        byte[] b = v.toByteArray();
        byte[] out = new byte[32];
        if (b.length >= 32) {
            System.arraycopy(b, b.length - 32, out, 0, 32);
        } else {
            System.arraycopy(b, 0, out, 32 - b.length, b.length);
        }
        return out;
    }

    // ---------------- SM3 ----------------

    public static byte[] sm3Hash(byte[] data) {
        return digestWith(new SM3Digest(), data);
    }

    public static byte[] sm3HashWithPublicKey(byte[] data, byte[] publicKey) {
        return sm3HashWithPublicKeyAndId(data, publicKey, DEFAULT_USER_ID);
    }

    /** SM3(Z || data), Z = SM3(ENTL || ID || a || b || xG || yG || xA || yA) */
    public static byte[] sm3HashWithPublicKeyAndId(byte[] data, byte[] publicKey, byte[] userId) {
        ECPoint p = sm2Point(publicKey).normalize();
        SM3Digest d = new SM3Digest();
        int entl = userId.length * 8;
        d.update((byte) (entl >> 8));
        d.update((byte) entl);
        d.update(userId, 0, userId.length);
        update(d, to32(SM2_CURVE.getCurve().getA().toBigInteger()));
        update(d, to32(SM2_CURVE.getCurve().getB().toBigInteger()));
        update(d, to32(SM2_CURVE.getG().getAffineXCoord().toBigInteger()));
        update(d, to32(SM2_CURVE.getG().getAffineYCoord().toBigInteger()));
        update(d, to32(p.getAffineXCoord().toBigInteger()));
        update(d, to32(p.getAffineYCoord().toBigInteger()));
        byte[] z = new byte[32];
        d.doFinal(z, 0);
        d.update(z, 0, z.length);
        d.update(data, 0, data.length);
        byte[] out = new byte[32];
        d.doFinal(out, 0);
        return out;
    }

    private static void update(Digest d, byte[] b) {
        d.update(b, 0, b.length);
    }

    private static byte[] digestWith(Digest d, byte[] data) {
        d.update(data, 0, data.length);
        byte[] out = new byte[d.getDigestSize()];
        d.doFinal(out, 0);
        return out;
    }

    private static Digest digestFor(String alg) {
        String a = alg == null ? "" : alg.toUpperCase().replace("-", "");
        if (a.equals("SHA1")) return new SHA1Digest();
        if (a.equals("SHA256")) return new SHA256Digest();
        if (a.equals("SHA384")) return new SHA384Digest();
        if (a.equals("SHA512")) return new SHA512Digest();
        if (a.equals("MD5")) return new MD5Digest();
        if (a.equals("SM3")) return new SM3Digest();
        return null;
    }

    private static ASN1ObjectIdentifier digestOid(String alg) {
        String a = alg == null ? "" : alg.toUpperCase().replace("-", "");
        if (a.equals("SHA1")) return X509ObjectIdentifiers.id_SHA1;
        if (a.equals("SHA256")) return NISTObjectIdentifiers.id_sha256;
        if (a.equals("SHA384")) return NISTObjectIdentifiers.id_sha384;
        if (a.equals("SHA512")) return NISTObjectIdentifiers.id_sha512;
        if (a.equals("MD5")) return PKCSObjectIdentifiers.md5;
        if (a.equals("SM3")) return GMObjectIdentifiers.sm3;
        return null;
    }

    public static byte[] digest(byte[] data, String alg) {
        Digest d = digestFor(alg);
        return d == null || data == null ? null : digestWith(d, data);
    }

    /** DigestInfo ::= SEQUENCE { AlgorithmIdentifier, OCTET STRING digest } */
    public static byte[] encodeDigestValue(byte[] digestValue, String alg) {
        ASN1ObjectIdentifier oid = digestOid(alg);
        if (oid == null || digestValue == null) {
            return null;
        }
        try {
            return new DigestInfo(new AlgorithmIdentifier(oid, DERNull.INSTANCE), digestValue).getEncoded(ASN1Encoding.DER);
        } catch (Exception e) {
            return null;
        }
    }

    // ---------------- SM4 / AES ----------------

    static byte[] cipher(BlockCipher engine, boolean encrypt, boolean cbc, boolean pad, byte[] data, byte[] key, byte[] iv) throws Exception {
        BlockCipher e = cbc ? CBCBlockCipher.newInstance(engine) : engine;
        BufferedBlockCipher c = pad ? new PaddedBufferedBlockCipher(e, new PKCS7Padding()) : new BufferedBlockCipher(e);
        // 空 IV (如 SanWeiSecurity 的 AES-CBC) 按一个分组的全零 IV 处理
        c.init(encrypt, cbc ? new ParametersWithIV(new KeyParameter(key), iv.length == 0 ? new byte[engine.getBlockSize()] : iv) : new KeyParameter(key));
        byte[] out = new byte[c.getOutputSize(data.length)];
        int n = c.processBytes(data, 0, data.length, out, 0);
        n += c.doFinal(out, n);
        return n == out.length ? out : Arrays.copyOf(out, n);
    }

    public static byte[] sm4EcbEncrypt(byte[] data, byte[] key) throws Exception {
        return cipher(new SM4Engine(), true, false, true, data, key, null);
    }

    public static byte[] sm4EcbDecrypt(byte[] data, byte[] key) throws Exception {
        return cipher(new SM4Engine(), false, false, true, data, key, null);
    }

    public static byte[] sm4CbcEncrypt(byte[] data, byte[] key, byte[] iv) throws Exception {
        return cipher(new SM4Engine(), true, true, true, data, key, iv);
    }

    public static byte[] sm4CbcDecrypt(byte[] data, byte[] key, byte[] iv) throws Exception {
        return cipher(new SM4Engine(), false, true, true, data, key, iv);
    }

    public static byte[] aesEcbEncrypt(byte[] data, byte[] key, int padding) throws Exception {
        return cipher(AESEngine.newInstance(), true, false, padding != AES_NO_PADDING, data, key, null);
    }

    public static byte[] aesEcbDecrypt(byte[] data, byte[] key, int padding) throws Exception {
        return cipher(AESEngine.newInstance(), false, false, padding != AES_NO_PADDING, data, key, null);
    }

    public static byte[] aesCbcEncrypt(byte[] data, byte[] key, byte[] iv, int padding) throws Exception {
        return cipher(AESEngine.newInstance(), true, true, padding != AES_NO_PADDING, data, key, iv);
    }

    public static byte[] aesCbcDecrypt(byte[] data, byte[] key, byte[] iv, int padding) throws Exception {
        return cipher(AESEngine.newInstance(), false, true, padding != AES_NO_PADDING, data, key, iv);
    }

    /** SM4 ECB 加密 (16 字节密钥) */
    public static byte[] encrypt(byte[] data, byte[] key) throws Exception {
        return sm4EcbEncrypt(data, key);
    }

    /** SM4 ECB 解密 (16 字节密钥) */
    public static byte[] decrypt(byte[] data, byte[] key) throws Exception {
        return sm4EcbDecrypt(data, key);
    }

    /** AES ECB 解密数据 (32 字节数据密钥) */
    public static byte[] decryptData(byte[] data, byte[] key) throws MobileShieldException {
        try {
            return aesEcbDecrypt(data, key, 0x21);
        } catch (Exception e) {
            throw new MobileShieldException("decrypt data failed: " + e.getMessage());
        }
    }

    // ------- 数字信封内容密钥解包: 算法 64 (AES) / 65 (SM4), 模式 48 (ECB) / 49 (CBC) -------

    /** AES ECB 解包, 取前 length 字节 */
    public static byte[] decryptEcb(byte[] cipher, byte[] key, int length) throws Exception {
        return head(cipher(AESEngine.newInstance(), false, false, false, cipher, key, null), length);
    }

    /** AES CBC 解包, 取前 length 字节 */
    public static byte[] decryptCbc(byte[] cipher, byte[] key, byte[] iv, int length) throws Exception {
        return head(cipher(AESEngine.newInstance(), false, true, false, cipher, key, iv), length);
    }

    /** SM4 ECB 解包 (PKCS7 填充) */
    public static byte[] decryptEnvelopeEcb(byte[] cipher, byte[] key) throws Exception {
        return sm4EcbDecrypt(cipher, key);
    }

    /** SM4 CBC 解包 (PKCS7 填充) */
    public static byte[] decryptEnvelopeCbc(byte[] cipher, byte[] key, byte[] iv) throws Exception {
        return sm4CbcDecrypt(cipher, key, iv);
    }

    public static byte[] decryptPackedEcb(byte[] cipher, byte[] key) throws Exception {
        return decryptEnvelopeEcb(cipher, key);
    }

    public static byte[] decryptPackedCbc(byte[] cipher, byte[] key, byte[] iv) throws Exception {
        return decryptEnvelopeCbc(cipher, key, iv);
    }

    public static byte[] decryptPrimary(byte[] cipher, byte[] key, int length) throws Exception {
        return decryptEcb(cipher, key, length);
    }

    public static byte[] decryptPrimaryWithAad(byte[] cipher, byte[] key, byte[] iv, int length) throws Exception {
        return decryptCbc(cipher, key, iv, length);
    }

    public static byte[] decryptSecondary(byte[] cipher, byte[] key) throws Exception {
        return decryptEnvelopeEcb(cipher, key);
    }

    public static byte[] decryptSecondaryWithAad(byte[] cipher, byte[] key, byte[] iv) throws Exception {
        return decryptEnvelopeCbc(cipher, key, iv);
    }

    public static byte[] deriveKey(byte[] cipher, byte[] key, int length) throws Exception {
        return decryptEcb(cipher, key, length);
    }

    public static byte[] deriveKeyWithSharedInfo(byte[] cipher, byte[] key, byte[] iv, int length) throws Exception {
        return decryptCbc(cipher, key, iv, length);
    }

    public static byte[] unwrapKey(byte[] cipher, byte[] key) throws Exception {
        return decryptEnvelopeEcb(cipher, key);
    }

    public static byte[] unwrapKeyWithSharedInfo(byte[] cipher, byte[] key, byte[] iv) throws Exception {
        return decryptEnvelopeCbc(cipher, key, iv);
    }

    private static byte[] head(byte[] data, int length) {
        return data.length <= length ? data : Arrays.copyOf(data, length);
    }

    // ---------------- RSA ----------------

    /** SubjectPublicKeyInfo 或 PKCS#1 RSAPublicKey */
    public static java.security.interfaces.RSAPublicKey parseRsaPublicKey(byte[] publicKey) throws java.io.IOException, java.security.NoSuchAlgorithmException, java.security.spec.InvalidKeySpecException {
        KeyFactory factory = KeyFactory.getInstance("RSA");
        try {
            return (java.security.interfaces.RSAPublicKey) factory.generatePublic(new X509EncodedKeySpec(publicKey));
        } catch (java.security.spec.InvalidKeySpecException e) {
            RSAPublicKey pk = RSAPublicKey.getInstance(publicKey);
            return (java.security.interfaces.RSAPublicKey) factory.generatePublic(new RSAPublicKeySpec(pk.getModulus(), pk.getPublicExponent()));
        }
    }

    private static String rsaTransformation(int type) {
        if (type == RSA_NO_PADDING) return "RSA/ECB/NoPadding";
        if (type == RSA_OAEP_PADDING) return "RSA/ECB/OAEPWithSHA-1AndMGF1Padding";
        return "RSA/ECB/PKCS1Padding";
    }

    public static byte[] rsaEncrypt(byte[] data, byte[] key, int type) throws Exception {
        Cipher c = Cipher.getInstance(rsaTransformation(type));
        c.init(Cipher.ENCRYPT_MODE, parseRsaPublicKey(key));
        return c.doFinal(data);
    }

    /** key 为 PKCS#8 私钥 */
    public static byte[] rsaDecrypt(byte[] data, byte[] key, int type) throws Exception {
        PrivateKey privateKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key));
        Cipher c = Cipher.getInstance(rsaTransformation(type));
        c.init(Cipher.DECRYPT_MODE, privateKey);
        return c.doFinal(data);
    }

    public static byte[] rsaCertEncrypt(byte[] data, byte[] cert, int type) throws Exception {
        PublicKey publicKey = parseCertificate(cert).getPublicKey();
        Cipher c = Cipher.getInstance(rsaTransformation(type));
        c.init(Cipher.ENCRYPT_MODE, publicKey);
        return c.doFinal(data);
    }
}
