// Stand-in for the CA vendor SDK's SymmetricKeyUtils: digital-envelope content-key unwrapping
// (AES with a length cut, or SM4 with PKCS7 padding; ECB or CBC), done by CryptoHelper.
package quatetix.saas.mobileshield.sdk.business.define;

public class SymmetricKeyUtils {
    /** AES ECB, 取前 length 字节 */
    public static byte[] processEcb(byte[] cipher, byte[] key, int length) throws Exception {
        return CryptoHelper.decryptEcb(cipher, key, length);
    }

    /** AES CBC, 取前 length 字节 */
    public static byte[] processCbc(byte[] cipher, byte[] key, byte[] iv, int length) throws Exception {
        return CryptoHelper.decryptCbc(cipher, key, iv, length);
    }

    /** SM4 ECB */
    public static byte[] processEcbRaw(byte[] cipher, byte[] key) throws Exception {
        return CryptoHelper.decryptEnvelopeEcb(cipher, key);
    }

    /** SM4 CBC */
    public static byte[] processCbcRaw(byte[] cipher, byte[] key, byte[] iv) throws Exception {
        return CryptoHelper.decryptEnvelopeCbc(cipher, key, iv);
    }
}
