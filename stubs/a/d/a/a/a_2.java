// Stand-in for the vendor SM2 library's PKCS#7 SignedData builder (a.d.a.a.a_2): b(content) feeds
// the content, c() gives the SM3 digest (with the signer certificate's Z value) to be signed, and
// c(derSignature) gives the DER ContentInfo of a SignedData holding content, certificates and the
// SM2 signature. Built with BouncyCastle's ASN.1 classes.
package a.d.a.a;

import org.bouncycastle.asn1.ASN1EncodableVector;
import org.bouncycastle.asn1.ASN1Encoding;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1Set;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.DERSet;
import org.bouncycastle.asn1.gm.GMObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.ContentInfo;
import org.bouncycastle.asn1.pkcs.IssuerAndSerialNumber;
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.bouncycastle.asn1.pkcs.SignedData;
import org.bouncycastle.asn1.pkcs.SignerInfo;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;

import java.io.ByteArrayOutputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Date;

import quatetix.saas.mobileshield.sdk.business.define.CryptoHelper;

public class a_2 {
    private final X509Certificate[] certificates;
    private final String hashAlg;
    private final Date signingTime;
    private final ByteArrayOutputStream content = new ByteArrayOutputStream();

    public a_2(PrivateKey privateKey, X509Certificate[] certificates, String hashAlg, Date signingTime) {
        this.certificates = certificates;
        this.hashAlg = hashAlg;
        this.signingTime = signingTime;
    }

    public a_2(PrivateKey privateKey, X509Certificate[] certificates, String provider, String hashAlg, Date signingTime, boolean detached) {
        this(privateKey, certificates, hashAlg, signingTime);
    }

    public void b(byte[] data) {
        content.write(data, 0, data.length);
    }

    /** 待签名摘要: SM3(Z || content) */
    public byte[] c() throws Exception {
        byte[] pub = SubjectPublicKeyInfo.getInstance(certificates[0].getPublicKey().getEncoded()).getPublicKeyData().getBytes();
        return CryptoHelper.sm3HashWithPublicKey(content.toByteArray(), pub);
    }

    /** PKCS#7 SignedData (DER) */
    public byte[] c(byte[] signature) throws Exception {
        AlgorithmIdentifier sm3 = new AlgorithmIdentifier(GMObjectIdentifiers.sm3);
        ASN1EncodableVector certs = new ASN1EncodableVector();
        for (X509Certificate cert : certificates) {
            certs.add(Certificate.getInstance(cert.getEncoded()));
        }
        Certificate signer = Certificate.getInstance(certificates[0].getEncoded());
        SignerInfo signerInfo = new SignerInfo(new ASN1Integer(1),
                new IssuerAndSerialNumber(X500Name.getInstance(signer.getIssuer()), signer.getSerialNumber().getValue()),
                sm3, null, new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign), new DEROctetString(signature), null);
        SignedData signedData = new SignedData(new ASN1Integer(1), new DERSet(sm3),
                new ContentInfo(PKCSObjectIdentifiers.data, new DEROctetString(content.toByteArray())),
                new DERSet(certs), null, new DERSet(signerInfo));
        return new ContentInfo(PKCSObjectIdentifiers.signedData, signedData).getEncoded(ASN1Encoding.DER);
    }
}
