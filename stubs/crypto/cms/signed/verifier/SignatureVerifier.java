// Stand-in for the vendor CMS verifier (crypto.cms.signed.verifier.SignatureVerifier): checks the
// SM2 signature of a PKCS#7 SignedData (as built by a.d.a.a.a_2) over the given content with the
// first certificate it carries.
package crypto.cms.signed.verifier;

import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithID;
import org.bouncycastle.crypto.signers.SM2Signer;

import quatetix.saas.mobileshield.sdk.business.define.CryptoHelper;

public class SignatureVerifier {
    private final byte[] signed;
    private byte[] content;

    public SignatureVerifier(byte[] signed) {
        this.signed = signed;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public boolean verify() {
        try {
            SignedData sd = SignedData.getInstance(ContentInfo.getInstance(ASN1Sequence.getInstance(signed)).getContent());
            Certificate cert = Certificate.getInstance(sd.getCertificates().getObjectAt(0));
            SignerInfo si = SignerInfo.getInstance(sd.getSignerInfos().getObjectAt(0));
            byte[] point = cert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
            SM2Signer signer = new SM2Signer();
            signer.init(false, new ParametersWithID(new ECPublicKeyParameters(CryptoHelper.sm2Point(point), CryptoHelper.SM2_DOMAIN), CryptoHelper.DEFAULT_USER_ID));
            signer.update(content, 0, content.length);
            return signer.verifySignature(si.getEncryptedDigest().getOctets());
        } catch (Exception e) {
            return false;
        }
    }
}
