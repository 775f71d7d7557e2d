// Stand-in for the vendor SM2 library's X.509 certificate class (a.d.a.d.g): a certificate parsed
// by BouncyCastle whose public key is given as sm2.keys.SM2PublicKey.
package a.d.a.d;

import java.io.IOException;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.Set;

import quatetix.saas.mobileshield.sdk.business.define.CryptoHelper;
import sm2.keys.SM2PublicKey;

public class g extends X509Certificate {
    private final X509Certificate cert;

    private g(X509Certificate cert) {
        this.cert = cert;
    }

    public static g a(byte[] encoded) throws IOException {
        try {
            return new g(CryptoHelper.parseCertificate(encoded));
        } catch (Exception e) {
            throw new IOException("certificate parse failed", e);
        }
    }

    @Override
    public PublicKey getPublicKey() {
        PublicKey key = cert.getPublicKey();
        if ("EC".equals(key.getAlgorithm()) || "SM2".equals(key.getAlgorithm())) {
            try {
                return SM2PublicKey.fromEncoded(key.getEncoded());
            } catch (Exception e) {
                return key;
            }
        }
        return key;
    }

    @Override public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException { cert.checkValidity(); }
    @Override public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException { cert.checkValidity(date); }
    @Override public int getVersion() { return cert.getVersion(); }
    @Override public BigInteger getSerialNumber() { return cert.getSerialNumber(); }
    @Override public Principal getIssuerDN() { return cert.getIssuerDN(); }
    @Override public Principal getSubjectDN() { return cert.getSubjectDN(); }
    @Override public Date getNotBefore() { return cert.getNotBefore(); }
    @Override public Date getNotAfter() { return cert.getNotAfter(); }
    @Override public byte[] getTBSCertificate() throws java.security.cert.CertificateEncodingException { return cert.getTBSCertificate(); }
    @Override public byte[] getSignature() { return cert.getSignature(); }
    @Override public String getSigAlgName() { return cert.getSigAlgName(); }
    @Override public String getSigAlgOID() { return cert.getSigAlgOID(); }
    @Override public byte[] getSigAlgParams() { return cert.getSigAlgParams(); }
    @Override public boolean[] getIssuerUniqueID() { return cert.getIssuerUniqueID(); }
    @Override public boolean[] getSubjectUniqueID() { return cert.getSubjectUniqueID(); }
    @Override public boolean[] getKeyUsage() { return cert.getKeyUsage(); }
    @Override public int getBasicConstraints() { return cert.getBasicConstraints(); }
    @Override public byte[] getEncoded() throws CertificateEncodingException { return cert.getEncoded(); }
    @Override public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException { cert.verify(key); }
    @Override public void verify(PublicKey key, String sigProvider) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException { cert.verify(key, sigProvider); }
    @Override public String toString() { return cert.toString(); }
    @Override public boolean hasUnsupportedCriticalExtension() { return cert.hasUnsupportedCriticalExtension(); }
    @Override public Set<String> getCriticalExtensionOIDs() { return cert.getCriticalExtensionOIDs(); }
    @Override public Set<String> getNonCriticalExtensionOIDs() { return cert.getNonCriticalExtensionOIDs(); }
    @Override public byte[] getExtensionValue(String oid) { return cert.getExtensionValue(oid); }
}
