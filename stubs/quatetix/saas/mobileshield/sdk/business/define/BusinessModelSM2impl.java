// Stand-in for the CA vendor SDK's asynchronous SM2 key model (business.define.BusinessModelSM2impl):
// SM2 keys (x||y public key, 32-byte private key), signatures r||s over a 32-byte digest e (other
// data is first hashed as SM3(Z || data)), SM2 encryption (C1C3C2), PKCS#10 with SM3withSM2.
package quatetix.saas.mobileshield.sdk.business.define;

import android.content.Context;

import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.math.ec.ECPoint;

import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;

import sm2.keys.SM2PublicKey;
import sm2.keys.SM2Signature;
import thirdparty.pki.sm2.request.SM2Signer;

public class BusinessModelSM2impl extends BusinessModel {
    private static final SecureRandom RANDOM = new SecureRandom();

    public BusinessModelSM2impl(Context context, String keyFile, String keyPassword) {
        super(context, keyFile, keyPassword);
    }

    @Override
    protected String algorithm() {
        return "SM2";
    }

    @Override
    protected int keyLength(int keyType) {
        return 256;
    }

    @Override
    protected byte[][] generateKeyPair(int keyLength) {
        ECKeyPairGenerator generator = new ECKeyPairGenerator();
        generator.init(new ECKeyGenerationParameters(CryptoHelper.SM2_DOMAIN, RANDOM));
        AsymmetricCipherKeyPair pair = generator.generateKeyPair();
        ECPoint q = ((ECPublicKeyParameters) pair.getPublic()).getQ().normalize();
        byte[] pub = new byte[64];
        System.arraycopy(CryptoHelper.to32(q.getAffineXCoord().toBigInteger()), 0, pub, 0, 32);
        System.arraycopy(CryptoHelper.to32(q.getAffineYCoord().toBigInteger()), 0, pub, 32, 32);
        return new byte[][]{pub, CryptoHelper.to32(((ECPrivateKeyParameters) pair.getPrivate()).getD())};
    }

    private static byte[] digestOf(byte[] publicKey, byte[] data) {
        return data.length == 32 ? data : CryptoHelper.sm3HashWithPublicKey(data, publicKey);
    }

    /** r = (e + x1) mod n, s = (1 + d)^-1 (k - r d) mod n */
    @Override
    protected byte[] signWith(byte[] privateKey, byte[] publicKey, byte[] data) {
        BigInteger n = CryptoHelper.SM2_DOMAIN.getN();
        BigInteger d = new BigInteger(1, privateKey);
        BigInteger e = new BigInteger(1, digestOf(publicKey, data));
        BigInteger r;
        BigInteger s;
        do {
            BigInteger k;
            do {
                k = new BigInteger(n.bitLength(), RANDOM);
            } while (k.signum() == 0 || k.compareTo(n) >= 0);
            BigInteger x1 = CryptoHelper.SM2_DOMAIN.getG().multiply(k).normalize().getAffineXCoord().toBigInteger();
            r = e.add(x1).mod(n);
            if (r.signum() == 0 || r.add(k).equals(n)) {
                s = BigInteger.ZERO;
                continue;
            }
            s = d.add(BigInteger.ONE).modInverse(n).multiply(k.subtract(r.multiply(d))).mod(n);
        } while (s.signum() == 0);
        byte[] out = new byte[64];
        System.arraycopy(CryptoHelper.to32(r), 0, out, 0, 32);
        System.arraycopy(CryptoHelper.to32(s), 0, out, 32, 32);
        return out;
    }

    /** 签名为 64 字节 r||s 或 DER */
    @Override
    protected boolean verifyWith(byte[] publicKey, byte[] data, byte[] signature) {
        if (signature == null) {
            return false;
        }
        byte[] raw = signature.length == 64 ? signature : CryptoHelper.derDecodeSm2Signature(signature);
        if (raw == null) {
            return false;
        }
        BigInteger n = CryptoHelper.SM2_DOMAIN.getN();
        BigInteger r = new BigInteger(1, Arrays.copyOfRange(raw, 0, 32));
        BigInteger s = new BigInteger(1, Arrays.copyOfRange(raw, 32, 64));
        if (r.signum() == 0 || r.compareTo(n) >= 0 || s.signum() == 0 || s.compareTo(n) >= 0) {
            return false;
        }
        BigInteger t = r.add(s).mod(n);
        if (t.signum() == 0) {
            return false;
        }
        ECPoint p = CryptoHelper.SM2_DOMAIN.getG().multiply(s).add(CryptoHelper.sm2Point(publicKey).multiply(t)).normalize();
        BigInteger e = new BigInteger(1, digestOf(publicKey, data));
        return e.add(p.getAffineXCoord().toBigInteger()).mod(n).equals(r);
    }

    @Override
    protected byte[] encryptWith(byte[] publicKey, byte[] data) throws Exception {
        return CryptoHelper.sm2Encrypt(data, publicKey);
    }

    @Override
    protected byte[] decryptWith(byte[] privateKey, byte[] data) throws Exception {
        return CryptoHelper.sm2Decrypt(data, privateKey);
    }

    @Override
    protected byte[] csrWith(byte[] privateKey, byte[] publicKey, String dn, String hashAlg) throws Exception {
        SM2Signer signer = SM2Signer.create(dn, hashAlg, SM2PublicKey.fromRawBytes(publicKey));
        signer.setSignature(SM2Signature.fromRawBytes(signWith(privateKey, publicKey, signer.getDataToSign())));
        return signer.getEncoded();
    }
}
