package quatetix.saas.mobileshield.sdk.business.sync.define;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Application;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jcajce.provider.asymmetric.ec.BCECPrivateKey;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.StandardDSAEncoding;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.Arrays;

/** The sync model's rules: SM2 signature DER encoding, SM2 encryption, SM4/AES per mode. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SyncBusinessModelTest {
    private final SyncBusinessModel model = new SyncBusinessModelRSAimpl(RuntimeEnvironment.getApplication(), "u1", "app");

    @Test
    public void sm2SignatureDerAndEncryption() throws Exception {
        BouncyCastleProvider bc = new BouncyCastleProvider();
        KeyPairGenerator g = KeyPairGenerator.getInstance("EC", bc);
        g.initialize(new ECGenParameterSpec("sm2p256v1"));
        KeyPair pair = g.generateKeyPair();
        Signature signer = Signature.getInstance("SM3withSM2", bc);
        signer.initSign(pair.getPrivate());
        signer.update(new byte[]{1, 2, 3});
        byte[] der = signer.sign();
        BigInteger n = ((BCECPrivateKey) pair.getPrivate()).getParameters().getN();
        BigInteger[] rs = StandardDSAEncoding.INSTANCE.decode(n, der);
        byte[] raw = PlainDSAEncoding.INSTANCE.encode(n, rs[0], rs[1]);
        assertArrayEquals(raw, model.DERDecodeSM2Signature(der));
        assertArrayEquals(der, model.DEREncodeSM2Signature(raw));
        assertNull(model.DEREncodeSM2Signature(Arrays.copyOf(raw, 63)));

        byte[] d = org.bouncycastle.util.BigIntegers.asUnsignedByteArray(32, ((BCECPrivateKey) pair.getPrivate()).getD());
        byte[] pub = org.bouncycastle.asn1.x509.SubjectPublicKeyInfo.getInstance(pair.getPublic().getEncoded()).getPublicKeyData().getBytes();
        byte[] cipher = model.SM2ASymEnDecrypt(SyncBusinessModel.EncryptMode, "secret".getBytes("UTF-8"), pub);
        assertArrayEquals("secret".getBytes("UTF-8"), model.SM2ASymEnDecrypt(SyncBusinessModel.DecryptMode, cipher, d));
        assertNull(model.SM2ASymEnDecrypt(7, cipher, d));
    }

    @Test
    public void symmetricModes() throws Exception {
        byte[] data = "0123456789abcdef0123".getBytes("UTF-8");
        byte[] key16 = "k0k1k2k3k4k5k6k7".getBytes("UTF-8");
        byte[] iv = "i0i1i2i3i4i5i6i7".getBytes("UTF-8");
        byte[] otherIv = "j0j1j2j3j4j5j6j7".getBytes("UTF-8");
        for (int mode : new int[]{SyncBusinessModel.ECBModel, SyncBusinessModel.CBCModel}) {
            byte[] sm4 = model.SM4SymEnDecrypt(SyncBusinessModel.EncryptMode, mode, data, key16, iv);
            assertArrayEquals(data, model.SM4SymEnDecrypt(SyncBusinessModel.DecryptMode, mode, sm4, key16, iv));
            byte[] aes = model.AESSymEnDecrypt(SyncBusinessModel.EncryptMode, mode, data, key16, SyncBusinessModel.AESPKCS5Padding, iv);
            assertArrayEquals(data, model.AESSymEnDecrypt(SyncBusinessModel.DecryptMode, mode, aes, key16, SyncBusinessModel.AESPKCS5Padding, iv));
        }
        // the IV matters only in CBC
        assertArrayEquals(model.SM4SymEnDecrypt(0, SyncBusinessModel.ECBModel, data, key16, iv),
                model.SM4SymEnDecrypt(0, SyncBusinessModel.ECBModel, data, key16, otherIv));
        assertFalse(Arrays.equals(model.SM4SymEnDecrypt(0, SyncBusinessModel.CBCModel, data, key16, iv),
                model.SM4SymEnDecrypt(0, SyncBusinessModel.CBCModel, data, key16, otherIv)));
        try {
            model.SM4SymEnDecrypt(SyncBusinessModel.DecryptMode, 0x32, data, key16, iv);
            fail("mode 0x32 accepted");
        } catch (Exception expected) {
        }
    }
}
