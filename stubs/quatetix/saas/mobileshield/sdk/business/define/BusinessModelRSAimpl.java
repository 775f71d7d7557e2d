// Stand-in for the CA vendor SDK's asynchronous RSA key model (business.define.BusinessModelRSAimpl):
// RSA keys (SubjectPublicKeyInfo / PKCS#8), PKCS#1 v1.5 signatures over the given (DigestInfo) data,
// PKCS#1 encryption, PKCS#10 with SHA256withRSA.
package quatetix.saas.mobileshield.sdk.business.define;

import android.content.Context;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.DERNull;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

public class BusinessModelRSAimpl extends BusinessModel {

    public BusinessModelRSAimpl(Context context, String keyFile, String keyPassword) {
        super(context, keyFile, keyPassword);
    }

    @Override
    protected String algorithm() {
        return "RSA";
    }

    @Override
    protected int keyLength(int keyType) {
        return keyType == 1024 ? 1024 : 2048;
    }

    @Override
    protected byte[][] generateKeyPair(int keyLength) throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(keyLength);
        KeyPair pair = generator.generateKeyPair();
        return new byte[][]{pair.getPublic().getEncoded(), pair.getPrivate().getEncoded()};
    }

    private static PrivateKey privateKeyOf(byte[] privateKey) throws Exception {
        return KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(privateKey));
    }

    @Override
    protected byte[] signWith(byte[] privateKey, byte[] publicKey, byte[] data) throws Exception {
        Signature signature = Signature.getInstance("NONEwithRSA");
        signature.initSign(privateKeyOf(privateKey));
        signature.update(data);
        return signature.sign();
    }

    @Override
    protected boolean verifyWith(byte[] publicKey, byte[] data, byte[] sig) throws Exception {
        Signature signature = Signature.getInstance("NONEwithRSA");
        signature.initVerify(CryptoHelper.parseRsaPublicKey(publicKey));
        signature.update(data);
        return sig != null && signature.verify(sig);
    }

    @Override
    protected byte[] encryptWith(byte[] publicKey, byte[] data) throws Exception {
        return CryptoHelper.rsaEncrypt(data, publicKey, CryptoHelper.RSA_PKCS1_PADDING);
    }

    @Override
    protected byte[] decryptWith(byte[] privateKey, byte[] data) throws Exception {
        return CryptoHelper.rsaDecrypt(data, privateKey, CryptoHelper.RSA_PKCS1_PADDING);
    }

    @Override
    protected byte[] csrWith(byte[] privateKey, byte[] publicKey, String dn, String hashAlg) throws Exception {
        CertificationRequestInfo info = new CertificationRequestInfo(new X500Name(dn), SubjectPublicKeyInfo.getInstance(publicKey), null);
        Signature signature = Signature.getInstance("SHA256withRSA");
        signature.initSign(privateKeyOf(privateKey));
        signature.update(info.getEncoded(ASN1Encoding.DER));
        return new CertificationRequest(info, new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE),
                new DERBitString(signature.sign())).getEncoded(ASN1Encoding.DER);
    }
}
