// Stand-in for the CA vendor SDK's PublicKeyParser: SM2 public key (x||y, 04||x||y or
// SubjectPublicKeyInfo DER) split into its 32-byte coordinates.
package quatetix.saas.mobileshield.sdk.business.utils;

import org.bouncycastle.math.ec.ECPoint;

import quatetix.saas.mobileshield.sdk.business.define.CryptoHelper;

public class PublicKeyParser {
    private final byte[] x;
    private final byte[] y;

    public PublicKeyParser(byte[] publicKey) {
        ECPoint p = CryptoHelper.sm2Point(publicKey).normalize();
        x = CryptoHelper.to32(p.getAffineXCoord().toBigInteger());
        y = CryptoHelper.to32(p.getAffineYCoord().toBigInteger());
    }

    public byte[] getX() {
        return x;
    }

    public byte[] getY() {
        return y;
    }
}
