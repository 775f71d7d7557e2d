// Stand-in for the vendor SM2 library's byte helper (sm2.util.ByteUtil): unsigned BigInteger <-> 32 bytes.
package sm2.util;

import java.math.BigInteger;

public class ByteUtil {
    public static BigInteger toBigInteger(byte[] bytes) {
        return new BigInteger(1, bytes);
    }

    /** 恰好 32 字节, 去掉符号字节或左侧补零 */
    public static byte[] toByteArray(BigInteger value) {
        if (value == null) {
            return null;
        }
        byte[] b = value.toByteArray();
        byte[] out = new byte[32];
        if (b.length >= 32) {
            System.arraycopy(b, b.length - 32, out, 0, 32);
        } else {
            System.arraycopy(b, 0, out, 32 - b.length, b.length);
        }
        return out;
    }
}
