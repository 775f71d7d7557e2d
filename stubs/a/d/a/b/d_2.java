// Stand-in for the vendor SM2 library's SM2Result (a.d.a.b.d_2): r (a), s (b), computed R (c).
package a.d.a.b;

import java.math.BigInteger;

public class d_2 {
    public BigInteger a;
    public BigInteger b;
    public BigInteger c;
}
