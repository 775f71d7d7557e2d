/*
 * Runs an SM2 key through the whole certificate flow under Robolectric. BusinessModelSM2impl
 * creates a key pair stored under a user name and PIN. IBJCACertRequestModelImpl then places an
 * order, uploads the key and fetches the certificates. The test checks that the signing
 * certificate carries the same public point, verifies a model signature with BouncyCastle,
 * decrypts data encrypted to the certificate, and unwraps the enveloped encryption key. Each test
 * creates the key before applying under the same user name. Results come back through Answer
 * callbacks. CA answers are read only after the main looper is idled, while model answers are read
 * right after the call.
 */
package quatetix.saas.mobileshield.sdk.cert.gld.bjca.define;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.util.Base64;

import org.bouncycastle.asn1.x509.Certificate;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.signers.PlainDSAEncoding;
import org.bouncycastle.crypto.signers.SM2Signer;
import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.util.encoders.Hex;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

import quatetix.saas.mobileshield.sdk.business.define.BusinessModelSM2impl;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.sync.define.SyncBusinessModelRSAimpl;
import quatetix.saas.mobileshield.sdk.cert.base.bean.BaseMSInfo;
import quatetix.saas.mobileshield.sdk.cert.base.bean.CertResponse;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.ObtainCertRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.UploadKeyRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.request.apply.NewCertRequest;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.bean.response.BJCACertResponseData;
import quatetix.saas.mobileshield.sdk.cert.gld.bjca.listener.IBJCACertBaseListener;

/** Key pair under a PIN, BJCA order, key upload, certificate, sign, encrypt/decrypt, envelope. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class IBJCACertRequestModelImplTest {

    /**
     * One object implements both listener interfaces, so the same class serves the model and the
     * CA. Each callback only stores its argument, so a field that stays null shows which path did
     * not run.
     */
    static class Answer implements BaseListener, IBJCACertBaseListener {
        String data;
        String error;
        BJCACertResponseData response;
        CertResponse failure;

        @Override public void onSuccess(String data) { this.data = data; }
        @Override public void onError(String error) { this.error = error; }
        @Override public void onReqSuccess(BJCACertResponseData data) { response = data; }
        @Override public void onReqError(CertResponse response) { failure = response; }
    }

    /**
     * Runs every task queued on the main looper, so callbacks posted there have filled the Answer
     * before its fields are read. It returns the same Answer so the call can be chained.
     */
    private static Answer idle(Answer a) {
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /**
     * The company id "C1" and secret "S1" match those given to BusinessModelSM2impl in the tests,
     * and the PIN "111111" matches the one the keys are created with.
     */
    private static BaseMSInfo info(String user) {
        BaseMSInfo info = new BaseMSInfo();
        info.username = user;
        info.pin = "111111";
        info.algLength = 256;
        info.companyId = "C1";
        info.secretKey = "S1";
        return info;
    }

    /** order, key upload (a wrong envelope code is refused), certificates */
    private static BJCACertResponseData applyCertificate(Application app, String user) throws Exception {
        BaseMSInfo info = info(user);
        IBJCACertRequestModelImpl ca = new IBJCACertRequestModelImpl(app);
        // The common name and unit name given here show up as CN and O in the issued certificate's
        // subject, checked in the first test.
        NewCertRequest order = new NewCertRequest();
        order.setUserId("u1");
        order.setCommonName("alice");
        order.setUnitName("acme");
        Answer created = new Answer();
        ca.newCert(info, order, created);
        BJCACertResponseData orderData = idle(created).response;
        assertTrue(orderData.isSuccess());

        UploadKeyRequest upload = new UploadKeyRequest();
        upload.setEnvSn(orderData.getEnvSn());
        // Picks a code that surely differs from the real one: if the real code is "000000" it
        // sends "000001", otherwise "000000".
        upload.setEnvSnCode("000000".equals(orderData.getEnvSnCode()) ? "000001" : "000000");
        Answer refused = new Answer();
        ca.uploadKey(info, upload, refused);
        // The wrong code must be answered with the error code EC301 in a response, not through the
        // failure callback.
        assertEquals("EC301", idle(refused).response.getErrorCode());
        // The same request object is reused with only the code corrected.
        upload.setEnvSnCode(orderData.getEnvSnCode());
        Answer uploaded = new Answer();
        ca.uploadKey(info, upload, uploaded);
        assertTrue(idle(uploaded).response.isSuccess());

        ObtainCertRequest obtain = new ObtainCertRequest();
        obtain.setEnvSn(orderData.getEnvSn());
        Answer obtained = new Answer();
        ca.obtainCert(info, obtain, obtained);
        // This response holds the signing and encryption certificates and, under getPrivateKey,
        // the hex-encoded envelope of the encryption key.
        return idle(obtained).response;
    }

    @Test
    public void applyCertificateThenSignEncryptAndUnwrapEnvelope() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BusinessModelSM2impl model = new BusinessModelSM2impl(app, "C1", "S1");
        Answer key = new Answer();
        model.generateKey(256, "alice_01", "111111", "CN=alice", key);
        // Model callbacks are read without idling, so this test expects generateKey to deliver its
        // answer before it returns.
        byte[] publicKey = Base64.decode(key.data, Base64.NO_WRAP);
        assertEquals(64, publicKey.length);

        BJCACertResponseData certs = applyCertificate(app, "alice_01");
        byte[] signCert = Base64.decode(certs.getSignCert(), Base64.NO_WRAP);
        Certificate cert = Certificate.getInstance(signCert);
        // The bit string holds the 65-byte uncompressed point, 0x04 followed by X and Y.
        byte[] certPoint = cert.getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
        // Dropping the leading 0x04 byte leaves the same 64 bytes that generateKey returned.
        assertArrayEquals(publicKey, Arrays.copyOfRange(certPoint, 1, 65));
        // BouncyCastle prints the subject in its encoded order, so this also fixes the order of
        // the RDNs.
        assertEquals("CN=alice,O=acme,C=CN", cert.getSubject().toString());

        // sign, then verify with the certificate's key (BouncyCastle, plain r||s)
        byte[] data = "transaction 42".getBytes("UTF-8");
        Answer signed = new Answer();
        model.sign(256, "alice_01", "111111", data, signed);
        X9ECParameters sm2 = GMNamedCurves.getByName("sm2p256v1");
        ECDomainParameters domain = new ECDomainParameters(sm2.getCurve(), sm2.getG(), sm2.getN());
        // Plain encoding expects r followed by s, 32 bytes each. init gets no ID parameter, so
        // BouncyCastle's default user ID goes into the digest, and the model's signature passes
        // only if it was made with the same ID.
        SM2Signer verifier = new SM2Signer(PlainDSAEncoding.INSTANCE);
        verifier.init(false, new ECPublicKeyParameters(sm2.getCurve().decodePoint(certPoint), domain));
        verifier.update(data, 0, data.length);
        assertTrue(verifier.verifySignature(Base64.decode(signed.data, Base64.NO_WRAP)));

        // encrypt to the certificate, decrypt with the key and PIN; a wrong PIN is refused
        SyncBusinessModelRSAimpl helpers = new SyncBusinessModelRSAimpl(app, "u1", "app");
        // The RSA sync model is used here only for its SM2 certificate helpers.
        byte[] cipher = helpers.SM2CertEncrypt(data, signCert);
        Answer wrongPin = new Answer();
        // PIN "222222" is not the one the key was created with.
        model.decData(256, "alice_01", "222222", cipher, wrongPin);
        assertNull(wrongPin.data);
        // A wrong PIN leaves data null and reports the model's ERR_PIN constant.
        assertEquals(BusinessModelSM2impl.ERR_PIN, wrongPin.error);
        Answer plain = new Answer();
        model.decData(256, "alice_01", "111111", cipher, plain);
        // The decrypted bytes come back as NO_WRAP Base64.
        assertArrayEquals(data, Base64.decode(plain.data, Base64.NO_WRAP));

        // the encryption key comes enveloped to the signing key
        Answer envelope = new Answer();
        // Flag 0 makes the model read how to unwrap from the envelope itself; the second test
        // checks this against the explicit flags.
        model.gldEnvlopZJCA(0, "alice_01", "111111", Hex.decode(certs.getPrivateKey()), envelope);
        byte[] encPrivate = Base64.decode(envelope.data, Base64.NO_WRAP);
        byte[] toEncCert = helpers.SM2CertEncrypt(data, Base64.decode(certs.getEncCert(), Base64.NO_WRAP));
        // Data encrypted to the encryption certificate decrypts with the unwrapped bytes, which
        // proves they are that certificate's private key.
        assertArrayEquals(data, helpers.SM2ASymEnDecrypt(1, toEncCert, encPrivate));
        Answer envelopeWrongPin = new Answer();
        model.gldEnvlopZJCA(0, "alice_01", "000000", Hex.decode(certs.getPrivateKey()), envelopeWrongPin);
        // Only that some error was set is checked, not which one.
        assertNotNull(envelopeWrongPin.error);
    }

    /** envelope key unwrapping per algorithm/mode flag, and the PIN rules (check, change) */
    @Test
    public void envelopeModesAndPin() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BusinessModelSM2impl model = new BusinessModelSM2impl(app, "C1", "S1");
        model.generateKey(256, "bob_01", "111111", "CN=bob", new Answer());
        byte[] envelope = Hex.decode(applyCertificate(app, "bob_01").getPrivateKey());

        Answer byHeader = new Answer();
        model.gldEnvlopZJCA(0, "bob_01", "111111", envelope, byHeader);
        Answer sm4Ecb = new Answer();
        // The explicit flag pair, which the test names sm4Ecb, must give the same key as flag 0.
        model.decDataAndGetEncKeyBX("bob_01", "111111", envelope, 0x41, 0x30, null, sm4Ecb);
        assertEquals(byHeader.data, sm4Ecb.data);
        // The unwrapped key is 32 bytes after Base64 decoding.
        assertEquals(32, Base64.decode(sm4Ecb.data, Base64.NO_WRAP).length);
        for (int[] wrongMode : new int[][]{{0x41, 0x31}, {0x40, 0x30}}) {
            Answer a = new Answer();
            model.decDataAndGetEncKeyBX("bob_01", "111111", envelope, wrongMode[0], wrongMode[1], null, a);
            // Changing either flag alone must either report an error or give a key other than the
            // right one; either outcome is accepted.
            assertTrue(a.error != null || !byHeader.data.equals(a.data));
        }
        Answer unknown = new Answer();
        model.decDataAndGetEncKeyBX("bob_01", "111111", envelope, 0x42, 0x30, null, unknown);
        // An unknown first flag is refused with ERR_SYM_ALG, not with a wrong key.
        assertEquals(BusinessModelSM2impl.ERR_SYM_ALG, unknown.error);

        Answer badOld = new Answer();
        model.changePin(256, "bob_01", "999999", "222222", badOld);
        // A wrong old PIN is refused with ERR_PIN. The next change with "111111" succeeds, which
        // shows the refused call left the PIN as it was.
        assertEquals(BusinessModelSM2impl.ERR_PIN, badOld.error);
        Answer changed = new Answer();
        model.changePin(256, "bob_01", "111111", "222222", changed);
        assertNull(changed.error);
        Answer oldPin = new Answer();
        model.sign(256, "bob_01", "111111", new byte[32], oldPin);
        // After the change the old PIN no longer opens the key.
        assertEquals(BusinessModelSM2impl.ERR_PIN, oldPin.error);
        Answer newPin = new Answer();
        model.sign(256, "bob_01", "222222", new byte[32], newPin);
        // A 64-byte result is the plain r followed by s form, 32 bytes each.
        assertEquals(64, Base64.decode(newPin.data, Base64.NO_WRAP).length);
    }
}
