/*
 * Plain JUnit tests, with no Robolectric, checking that SM2PublicKey, SM2Signature and
 * SM2PrivateKey in sm2.keys read and write the same bytes BouncyCastle produces. Keys come from
 * BouncyCastle's EC generator on the sm2p256v1 curve, and signatures from its SM3withSM2 signer.
 * Each test converts a value between its forms and compares every result with BouncyCastle's own
 * encoding, or with the value it started from.
 */
package sm2.keys;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.bouncycastle.asn1.DERBitString;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.StandardDSAEncoding;
import org.junit.Test;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;

/** The SM2 key and signature encodings on keys and signatures made by BouncyCastle. */
public class SM2KeysTest {
    /**
     * The provider is passed straight to each getInstance call rather than registered with
     * Security, so the tests change no global provider list.
     */
    private static final BouncyCastleProvider BC = new BouncyCastleProvider();

    private static KeyPair bcKeyPair() throws Exception {
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC", BC);
        g.initialize(new ECGenParameterSpec("sm2p256v1"));
        return g.generateKeyPair();
    }

    @Test
    public void publicKeyEncodingsRoundTrip() throws Exception {
        KeyPair pair = bcKeyPair();
        // The SPKI bit string holds the 65-byte uncompressed point, 0x04 followed by X and Y.
        byte[] point = SubjectPublicKeyInfo.getInstance(pair.getPublic().getEncoded()).getPublicKeyData().getBytes();
        SM2PublicKey key = SM2PublicKey.fromEncoded(pair.getPublic().getEncoded());
        assertArrayEquals(point, key.toUncompressedBytes());
        // The raw form is the same point without the leading 0x04, so 64 bytes.
        assertArrayEquals(Arrays.copyOfRange(point, 1, 65), key.toRawBytes());
        assertArrayEquals(point, SM2PublicKey.fromRawBytes(key.toRawBytes()).toUncompressedBytes());
        assertArrayEquals(key.toRawBytes(), SM2PublicKey.fromUncompressedBytes(point).toRawBytes());
        // Writing the key out and parsing it again must keep both coordinates.
        SM2PublicKey again = SM2PublicKey.fromEncoded(key.getEncoded());
        assertEquals(key.xCoord, again.xCoord);
        assertEquals(key.yCoord, again.yCoord);
        // the SPKI the class writes is read by BouncyCastle as the same key
        assertArrayEquals(point, SubjectPublicKeyInfo.getInstance(key.getEncoded()).getPublicKeyData().getBytes());
        // fromRawBytes takes exactly 64 bytes and rejects 63 or 65. A 65-byte uncompressed point
        // is therefore not accepted as a raw key.
        for (byte[] wrong : new byte[][]{new byte[63], new byte[65]}) {
            try {
                SM2PublicKey.fromRawBytes(wrong);
                // The AssertionError from fail is not an IllegalArgumentException, so the catch
                // below does not hide a key that was wrongly accepted.
                fail("raw key of " + wrong.length + " bytes accepted");
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void signatureEncodingsRoundTrip() throws Exception {
        KeyPair pair = bcKeyPair();
        Signature signer = Signature.getInstance("SM3withSM2", BC);
        signer.initSign(pair.getPrivate());
        signer.update("data".getBytes("UTF-8"));
        // The JCA signer returns DER, a SEQUENCE of the INTEGERs r and s.
        byte[] der = signer.sign();
        SM2Signature signature = SM2Signature.fromEncoded(der);
        // Re-encoding must give the same DER bytes, not just equal r and s.
        assertArrayEquals(der, signature.getEncoded());
        BigInteger n = ((BCECPrivateKey) pair.getPrivate()).getParameters().getN();
        // The curve order n is needed to decode r and s and to size the plain form.
        BigInteger[] rs = StandardDSAEncoding.INSTANCE.decode(n, der);
        // Plain encoding pads r and s on the left to n's length, 32 bytes each for this curve, 64
        // bytes in all.
        byte[] raw = PlainDSAEncoding.INSTANCE.encode(n, rs[0], rs[1]);
        // Reading the 64 raw bytes must give the same DER the signer produced.
        assertArrayEquals(der, SM2Signature.fromRawBytes(raw).getEncoded());
        assertEquals(rs[0], signature.rValue);
        assertEquals(rs[1], signature.sValue);
    }

    @Test
    public void privateKeyEncodingRoundTrip() throws Exception {
        KeyPair pair = bcKeyPair();
        BigInteger d = ((BCECPrivateKey) pair.getPrivate()).getD();
        byte[] point = SubjectPublicKeyInfo.getInstance(pair.getPublic().getEncoded()).getPublicKeyData().getBytes();
        // The structure is built from the private value d, the public point as a bit string, and
        // null for its third argument.
        SM2PrivateKey key = new SM2PrivateKey(new SM2PrivateKeyStructure(d, new DERBitString(point), null));
        SM2PrivateKey decoded = SM2PrivateKey.decode(key.getEncoded());
        assertEquals(d, decoded.privateExponent);
        assertArrayEquals(point, decoded.publicKey.toUncompressedBytes());
        // the public point is optional
        SM2PrivateKey bare = SM2PrivateKey.decode(new SM2PrivateKey(new SM2PrivateKeyStructure(d, null, null)).getEncoded());
        assertEquals(d, bare.privateExponent);
    }
}
