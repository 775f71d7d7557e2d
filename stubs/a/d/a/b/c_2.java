// Stand-in for the vendor SM2 library's SM2 engine (a.d.a.b.c_2): curve in field h, verification
// a(e, P, r, s, result) stores R = (e + x1) mod n in result.c, (x1, y1) = [s]G + [(r + s) mod n]P.
package a.d.a.b;

import org.bouncycastle.math.ec.ECCurve;
import org.bouncycastle.math.ec.ECPoint;

import java.math.BigInteger;

import quatetix.saas.mobileshield.sdk.business.define.CryptoHelper;

public class c_2 {
    private static c_2 instance;
    public final ECCurve h = CryptoHelper.SM2_DOMAIN.getCurve();

    public static synchronized c_2 a() {
        if (instance == null) {
            instance = new c_2();
        }
        return instance;
    }

    public void a(byte[] md, ECPoint userKey, BigInteger r, BigInteger s, d_2 result) {
        BigInteger n = CryptoHelper.SM2_DOMAIN.getN();
        result.c = null;
        if (r.signum() <= 0 || r.compareTo(n) >= 0 || s.signum() <= 0 || s.compareTo(n) >= 0) {
            return;
        }
        BigInteger t = r.add(s).mod(n);
        if (t.signum() == 0) {
            return;
        }
        ECPoint x1y1 = CryptoHelper.SM2_DOMAIN.getG().multiply(s).add(userKey.multiply(t)).normalize();
        BigInteger e = new BigInteger(1, md);
        result.c = e.add(x1y1.getAffineXCoord().toBigInteger()).mod(n);
    }
}
