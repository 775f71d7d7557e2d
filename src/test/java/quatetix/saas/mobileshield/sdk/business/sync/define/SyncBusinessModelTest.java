/*
 * Robolectric tests for the synchronous business models, each run on Robolectric's application
 * context. One test has the SM2 model create a key under a user name and PIN, sign with it and
 * check the signature locally. One round-trips SM4 and AES data in each block mode through the RSA
 * model, and shows where the IV does and does not matter. One has the post model reject an empty
 * login.
 */
package quatetix.saas.mobileshield.sdk.business.sync.define;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import quatetix.saas.mobileshield.sdk.business.sync.util.SyncMobileShieldException;
import quatetix.saas.mobileshield.sdk.postinfo.sync.define.SyncPostModelimpl;

/** The sync models: the SM2 model's key, signature and local check; SM4/AES per mode. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SyncBusinessModelTest {
    /**
     * JUnit makes a new test instance for each test method, so this model is not shared between
     * tests; only the symmetric test uses it.
     */
    private final SyncBusinessModel model = new SyncBusinessModelRSAimpl(RuntimeEnvironment.getApplication(), "u1", "app");

    /** RequestMethodSM2 loads under Robolectric's instrumentation: a key under a PIN, a signature, its local check. */
    @Test
    public void sm2ModelSignsAndVerifiesLocally() throws Exception {
        SyncBusinessModel sm2 = new SyncBusinessModelSM2impl(RuntimeEnvironment.getApplication(), "u1", "app");
        byte[] data = "transaction 42".getBytes("UTF-8");
        // The key comes back as NO_WRAP Base64; 64 bytes is the size of X followed by Y for a
        // 256-bit curve point.
        assertEquals(64, Base64.decode(sm2.generateKey(256, "carol_01", "111111", "CN=carol"), Base64.NO_WRAP).length);
        String signature = sm2.sign(256, "carol_01", "111111", data);
        // The check uses the same key name and bit length as sign, but no PIN.
        assertTrue(sm2.localVerify(256, "carol_01", data, signature));
        // Changing one character of the data ("42" to "43") must fail the check, so the signature
        // is bound to the data.
        assertFalse(sm2.localVerify(256, "carol_01", "transaction 43".getBytes("UTF-8"), signature));
    }

    @Test
    public void symmetricModes() throws Exception {
        // This is 20 bytes, not a multiple of the 16-byte block, so every round trip below also
        // goes through padding.
        byte[] data = "0123456789abcdef0123".getBytes("UTF-8");
        // 16 bytes, so it serves as a 128-bit key for both SM4 and AES.
        byte[] key16 = "k0k1k2k3k4k5k6k7".getBytes("UTF-8");
        // 16 bytes, one block, as CBC needs.
        byte[] iv = "i0i1i2i3i4i5i6i7".getBytes("UTF-8");
        byte[] otherIv = "j0j1j2j3j4j5j6j7".getBytes("UTF-8");
        for (int mode : new int[]{SyncBusinessModel.ECBModel, SyncBusinessModel.CBCModel}) {
            byte[] sm4 = model.SM4SymEnDecrypt(SyncBusinessModel.EncryptMode, mode, data, key16, iv);
            // Decrypting with the same mode, key and IV must give back the exact 20 input bytes.
            assertArrayEquals(data, model.SM4SymEnDecrypt(SyncBusinessModel.DecryptMode, mode, sm4, key16, iv));
            // Unlike the SM4 call, AES takes its padding scheme as an explicit argument.
            byte[] aes = model.AESSymEnDecrypt(SyncBusinessModel.EncryptMode, mode, data, key16, SyncBusinessModel.AESPKCS5Padding, iv);
            assertArrayEquals(data, model.AESSymEnDecrypt(SyncBusinessModel.DecryptMode, mode, aes, key16, SyncBusinessModel.AESPKCS5Padding, iv));
        }
        // the IV matters only in CBC
        assertArrayEquals(model.SM4SymEnDecrypt(0, SyncBusinessModel.ECBModel, data, key16, iv),
                model.SM4SymEnDecrypt(0, SyncBusinessModel.ECBModel, data, key16, otherIv));
        // In CBC the IV feeds into the first block, so two different IVs must give different
        // ciphertexts.
        assertFalse(Arrays.equals(model.SM4SymEnDecrypt(0, SyncBusinessModel.CBCModel, data, key16, iv),
                model.SM4SymEnDecrypt(0, SyncBusinessModel.CBCModel, data, key16, otherIv)));
        try {
            model.SM4SymEnDecrypt(SyncBusinessModel.DecryptMode, 0x32, data, key16, iv);
            // fail throws an AssertionError, which is not an Exception, so the catch below cannot
            // swallow it.
            fail("mode 0x32 accepted");
        } catch (Exception expected) {
        }
    }

    /** The sync post model refuses bad parameters with the exception it declares. */
    @Test
    public void postModelRefusesEmptyLoginWithItsDeclaredException() throws Exception {
        try {
            new SyncPostModelimpl(RuntimeEnvironment.getApplication(), "co", "key").getCert("", 256, "SM2");
            fail();
        } catch (SyncMobileShieldException e) {
            // The message is a fixed key string, so the test compares it exactly.
            assertEquals("parameterIsEmptyOrNull", e.getMessage());
        }
    }
}
