// Stand-in for the CA vendor's CA and info servers (behind BusinessRequestModel, the bxca/zjbx CA
// models, PostModelimpl and HttpRequestBuilder): one in-process server that keeps registered users,
// certificate orders and the users' certificate records, and issues real X.509 certificates
// (SM3withSM2, BouncyCastle) for uploaded public keys with the asked validity, re-issuing them with a
// later expiry for an extension.
package quatetix.saas.mobileshield.sdk.common.business.model;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSequence;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.asn1.x509.TBSCertificate;
import org.bouncycastle.asn1.x509.Time;
import org.bouncycastle.asn1.x509.V3TBSCertificateGenerator;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.crypto.signers.SM2Signer;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import quatetix.saas.mobileshield.sdk.business.define.CryptoHelper;
import sm2.keys.SM2PublicKey;

/**
 * Keeps one lazily created, process-wide instance whose three public maps hold users by login id,
 * orders by envSn and certificate records under key(loginid, type); dispatch reads and writes them
 * while holding the instance's lock. The CA private key is a random scalar in [1, n-2], drawn once
 * in the constructor and never stored, so each process signs with a different key under the same
 * issuer name. issue builds the to-be-signed part, signs its DER bytes with SM2 and wraps both
 * into a Certificate. Serial numbers come from a counter that starts at the construction time in
 * milliseconds and goes up by one per certificate. The day-count overload and extend both end in
 * issue. encryptionKeyEnvelope draws a second key the same way and seals its 32-byte private
 * scalar under a random 16-byte SM4 key, which is itself SM2-encrypted to the given signing public
 * key.
 */
public class CaServer {
    public static final long DAY = 24L * 60 * 60 * 1000;
    /** 未指定有效期时签发一年 */
    public static final int DEFAULT_VALIDITY_DAYS = 365;

    private static CaServer instance;
    private final SecureRandom random = new SecureRandom();
    private final BigInteger caKey;
    private final X500Name caName = new X500Name("CN=MobileShield Test CA,O=quatetix,C=CN");
    private long serial = System.currentTimeMillis();

    /** 注册用户: loginid -> 用户 */
    public final Map<String, User> users = new HashMap<>();
    /** 证书订单: envSn -> 订单 */
    public final Map<String, Order> orders = new HashMap<>();
    /** 用户证书记录: loginid|类型 -> 记录 */
    public final Map<String, Record> records = new HashMap<>();

    public static class User {
        public String loginid;
        public String passwd;
        public String comname;
        public String phone;
        public String email;
        public String secretKey;
    }

    public static class Order {
        public String tradeSn;
        public String envSn;
        public String envSnCode;
        public String type;
        public String userName;
        public String commonName;
        public String unitName;
        public String status = "N";
        public byte[] publicKey;
        public boolean sm2;
        public Record record;
        /** 已领的证书已延期 (每个订单一次) */
        public boolean extended;
    }

    public static class Record {
        public String signCert;
        public String encCert;
        public String encPrivate;
        public String publicKey;
        public String dn;
        public boolean revoked;
    }

    public static synchronized CaServer get() {
        if (instance == null) {
            instance = new CaServer();
        }
        return instance;
    }

    private CaServer() {
        BigInteger n = CryptoHelper.SM2_DOMAIN.getN();
        BigInteger d;
        do {
            d = new BigInteger(n.bitLength(), random);
        } while (d.signum() == 0 || d.compareTo(n.subtract(BigInteger.ONE)) >= 0);
        caKey = d;
    }

    public synchronized String newId(String prefix, int digits) {
        StringBuilder sb = new StringBuilder(prefix);
        for (int i = 0; i < digits; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    /** SM2 公钥 (x||y, 04||x||y) 或 RSA SubjectPublicKeyInfo -> SubjectPublicKeyInfo */
    public static SubjectPublicKeyInfo publicKeyInfo(byte[] publicKey) {
        if (publicKey.length == 64) {
            return SubjectPublicKeyInfo.getInstance(SM2PublicKey.fromRawBytes(publicKey).getEncoded());
        }
        if (publicKey.length == 65) {
            return SubjectPublicKeyInfo.getInstance(SM2PublicKey.fromUncompressedBytes(publicKey).getEncoded());
        }
        return SubjectPublicKeyInfo.getInstance(publicKey);
    }

    /** 签发 X.509 v3 证书 (DER) */
    public synchronized byte[] issue(byte[] publicKey, String dn, Date notBefore, Date notAfter) throws Exception {
        AlgorithmIdentifier sigAlg = new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3);
        V3TBSCertificateGenerator gen = new V3TBSCertificateGenerator();
        gen.setSerialNumber(new ASN1Integer(++serial));
        gen.setIssuer(caName);
        gen.setSubject(new X500Name(dn));
        gen.setStartDate(new Time(notBefore));
        gen.setEndDate(new Time(notAfter));
        gen.setSubjectPublicKeyInfo(publicKeyInfo(publicKey));
        gen.setSignature(sigAlg);
        TBSCertificate tbs = gen.generateTBSCertificate();
        byte[] tbsBytes = tbs.getEncoded(ASN1Encoding.DER);
        SM2Signer signer = new SM2Signer();
        signer.init(true, new ParametersWithRandom(new ECPrivateKeyParameters(caKey, CryptoHelper.SM2_DOMAIN), random));
        signer.update(tbsBytes, 0, tbsBytes.length);
        byte[] signature = signer.generateSignature();
        ASN1EncodableVector v = new ASN1EncodableVector();
        v.add(tbs);
        v.add(sigAlg);
        v.add(new DERBitString(signature));
        return Certificate.getInstance(new DERSequence(v)).getEncoded(ASN1Encoding.DER);
    }

    public byte[] issue(byte[] publicKey, String dn, int validityDays) throws Exception {
        Date now = new Date();
        return issue(publicKey, dn, now, new Date(now.getTime() + validityDays * DAY));
    }

    /** 延期: 以原证书 (DER) 的公钥和主题签发新证书, 到期日为原到期日后 DEFAULT_VALIDITY_DAYS 天 */
    public byte[] extend(byte[] cert) throws Exception {
        Certificate old = Certificate.getInstance(cert);
        return issue(old.getSubjectPublicKeyInfo().getEncoded(), old.getSubject().toString(), new Date(),
                new Date(old.getEndDate().getDate().getTime() + DEFAULT_VALIDITY_DAYS * DAY));
    }

    /**
     * SM2 加密密钥对, 私钥以数字信封 (GM/T 0009 SM2EnvelopedKey, SM4 ECB) 发给签名公钥的持有者.
     * 返回 [加密公钥 x||y, 信封 DER].
     */
    public byte[][] encryptionKeyEnvelope(byte[] signPublicKey) throws Exception {
        BigInteger n = CryptoHelper.SM2_DOMAIN.getN();
        BigInteger d;
        do {
            d = new BigInteger(n.bitLength(), random);
        } while (d.signum() == 0 || d.compareTo(n.subtract(BigInteger.ONE)) >= 0);
        org.bouncycastle.math.ec.ECPoint q = CryptoHelper.SM2_DOMAIN.getG().multiply(d).normalize();
        byte[] encPub = new byte[64];
        System.arraycopy(CryptoHelper.to32(q.getAffineXCoord().toBigInteger()), 0, encPub, 0, 32);
        System.arraycopy(CryptoHelper.to32(q.getAffineYCoord().toBigInteger()), 0, encPub, 32, 32);
        byte[] symKey = new byte[16];
        random.nextBytes(symKey);
        byte[] c = CryptoHelper.sm2Encrypt(symKey, signPublicKey);
        ASN1EncodableVector cipher = new ASN1EncodableVector();
        cipher.add(new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(c, 1, 33))));
        cipher.add(new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(c, 33, 65))));
        cipher.add(new DEROctetString(Arrays.copyOfRange(c, 65, 97)));
        cipher.add(new DEROctetString(Arrays.copyOfRange(c, 97, c.length)));
        byte[] point = new byte[65];
        point[0] = 0x04;
        System.arraycopy(encPub, 0, point, 1, 64);
        ASN1EncodableVector env = new ASN1EncodableVector();
        env.add(new AlgorithmIdentifier(GMObjectIdentifiers.sms4_ecb));
        env.add(new DERSequence(cipher));
        env.add(new DERBitString(point));
        env.add(new DERBitString(CryptoHelper.sm4EcbEncrypt(CryptoHelper.to32(d), symKey)));
        return new byte[][]{encPub, new DERSequence(env).getEncoded(ASN1Encoding.DER)};
    }

    public static String key(String loginid, String type) {
        return loginid + "|" + type;
    }

    public static String formatDate(Date date) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT+8"));
        return f.format(date);
    }
}
