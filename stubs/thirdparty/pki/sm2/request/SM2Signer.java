// Stand-in for the vendor's PKCS#10 request builder for SM2 keys (thirdparty.pki.sm2.request.SM2Signer):
// getDataToSign() gives SM3(Z || CertificationRequestInfo), setSignature() takes the SM2 signature,
// getEncoded() the DER CertificationRequest. Built with BouncyCastle's ASN.1 classes.
package thirdparty.pki.sm2.request;

import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.CertificationRequest;
import org.bouncycastle.asn1.pkcs.CertificationRequestInfo;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

import java.io.IOException;

import quatetix.saas.mobileshield.sdk.business.define.CryptoHelper;
import sm2.keys.SM2PublicKey;
import sm2.keys.SM2Signature;
import thirdparty.asn1.core.names.SubjectName;

public class SM2Signer {
    private final CertificationRequestInfo info;
    private final SM2PublicKey publicKey;
    private SM2Signature signature;

    private SM2Signer(SubjectName subject, SM2PublicKey publicKey) {
        this.publicKey = publicKey;
        this.info = new CertificationRequestInfo(subject.toX500Name(),
                SubjectPublicKeyInfo.getInstance(publicKey.getEncoded()), null);
    }

    public static SM2Signer create(String subject, String algorithm, SM2PublicKey publicKey) throws IOException {
        return createForName(new SubjectName(subject), algorithm, publicKey);
    }

    public static SM2Signer createForName(SubjectName subject, String algorithm, SM2PublicKey publicKey) throws IOException {
        if (algorithm != null && !algorithm.toUpperCase().contains("SM3") && !algorithm.toUpperCase().contains("SM2")) {
            throw new IllegalArgumentException("unsupported algorithm " + algorithm);
        }
        return new SM2Signer(subject, publicKey);
    }

    public byte[] getDataToSign() throws IOException {
        return CryptoHelper.sm3HashWithPublicKey(info.getEncoded(ASN1Encoding.DER), publicKey.toRawBytes());
    }

    public void setSignature(SM2Signature signature) {
        this.signature = signature;
    }

    public byte[] getEncoded() throws IOException {
        return new CertificationRequest(info, new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3),
                new DERBitString(signature.getEncoded(ASN1Encoding.DER))).getEncoded(ASN1Encoding.DER);
    }
}
