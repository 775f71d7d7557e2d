/*
 * Runs SM2 signing, decryption, key agreement and certificate requests. The work is split between
 * native routines of the SM2Partition library and a remote server. A typical flow takes fresh
 * KeyExchangeData from native code and sends its client part with SM3-hashed identifiers. It then
 * joins the server's r/s2/s3 or secondCipher with a secret that readEncryptedValue recovers from
 * storage. Those secrets are written by saveCredentials or saveEncryptedRandom under a user and a
 * makeKey name, and can only be read back with the same pair. Synchronous methods return or throw;
 * asynchronous ones post 100 or 101 messages to Handler fields that the calls replace.
 */
package quatetix.saas.mobileshield.sdk.business.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import quatetix.saas.mobileshield.sdk.MobileShieldException;
import quatetix.saas.mobileshield.sdk.network.socket.SocketRequestSender;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.CUSCertResponseData;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Data;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Form;
import quatetix.saas.mobileshield.sdk.business.listener.BXBatchEncKeyDecListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseCertListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener;
import quatetix.saas.mobileshield.sdk.business.listener.BusinessResponseListener;
import quatetix.saas.mobileshield.sdk.business.listener.CodeResultListener;
import thirdparty.asn1.core.names.SubjectName;
import sm2.keys.SM2PublicKey;
import sm2.keys.SM2Signature;
import thirdparty.pki.sm2.request.SM2Signer;
import thirdparty.serial.text.TextSerializer;
import androidx.annotation.NonNull;
import lombok.SneakyThrows;
import quatetix.saas.R;
import quatetix.saas.mobileshield.sdk.network.sync.client.RemoteApiClient;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.BxCipherDecObj;
import quatetix.saas.mobileshield.sdk.business.define.CryptoHelper;
import quatetix.saas.mobileshield.sdk.business.sync.util.SyncMobileShieldException;
import quatetix.saas.mobileshield.sdk.postinfo.define.PostModelimpl;
import quatetix.saas.mobileshield.sdk.postinfo.sync.define.SyncPostModelimpl;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.DEROctetString;
import org.bouncycastle.asn1.ASN1BitString;
import org.bouncycastle.asn1.ASN1InputStream;
import java.util.Arrays;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.CertBusData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.UserInfoForP10Data;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import quatetix.saas.mobileshield.sdk.postinfo.bean.InfoBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.listener.IInfoListener;
import org.bouncycastle.asn1.ASN1OctetString;
import a.d.a.a.a_2;
import sm2.util.ByteUtil;
import org.bouncycastle.crypto.digests.SM3Digest;
import org.bouncycastle.math.ec.ECPoint;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModelSM2impl;
import quatetix.saas.mobileshield.sdk.business.define.SymmetricKeyUtils;
import quatetix.saas.mobileshield.sdk.business.listener.SocketResponseListener;
import quatetix.saas.mobileshield.sdk.network.request.EKeyRequestUtils;
import quatetix.saas.mobileshield.sdk.business.define.EnvelopeKeyCipher;
import quatetix.saas.mobileshield.sdk.network.request.QRequest;

public class RequestMethodSM2 {
    /**
     * Returns the bytes that the registration flows parse as KeyExchangeData. Its only caller,
     * doRegister, passes null, so the native side receives no input from Java here.
     */
    private native byte[] clientRegister(byte[] message);

    /**
     * Same shape of result as clientRegister, but reached through fetchBusinessData. The signing
     * and CSR flows report a null or empty result from it as 0X00870000.
     */
    private native byte[] clientBusiness(byte[] message);

    /**
     * Every caller passes the Base64-decoded secret from readEncryptedValue first. The second
     * argument is either an assembled SM2 ciphertext (32-byte x, 32-byte y, a 32-byte field, then
     * the rest) or the caller's ciphertext unchanged. The output is Base64-encoded and sent to the
     * server, and null or empty output is reported as 0X00820000.
     */
    private native byte[] clientDecrypt(byte[] deData, byte[] authData);

    /**
     * Invoked only through combineSignature. It receives the stored secret, the locally kept key
     * part and a serialized KeyExchangeData carrying the server's r, s2 and s3. The raw signature
     * bytes it returns either feed SM2Signature.fromRawBytes or are Base64-encoded directly.
     */
    private native byte[] combineSign(byte[] message1, byte[] message2, byte[] message3);

    /**
     * Used for storage lookups, ids and resources. It is also passed to every handler, which keeps
     * only a weak reference and ignores messages once that reference is cleared.
     */
    Context context;
    /**
     * Delivers CodeResultListener results from sendRequestWithSignature and sendSignedRequest.
     * Those methods install it only after their request is sent, so it reflects the latest such
     * call that reached the server.
     */
    private ListenerHandler decryptHandler = null;
    /**
     * Receives the final result map, or a failing index with an error code, from batchSign and
     * batchDecryptKeys via postBatchResult and postToBatchSignHandler.
     */
    private BatchSignHandler batchSignHandler = null;
    /**
     * Shared by most public asynchronous methods, and every setBaseListener call replaces it. If
     * two calls on one instance overlap, results posted after the second install reach the second
     * listener, whichever request they belong to.
     */
    private BaseListenerHandler baseListenerHandler = null;
    /**
     * Used by both getCertificate overloads to carry CUSCertResponseData results.
     */
    private CertHandler certHandler = null;
    /**
     * Used only by batchDecrypt, for the decrypted list or an error code.
     */
    private BatchEncKeyDecHandler batchEncKeyDecHandler = null;
    /**
     * Stays null until setHeaders2 is called. It is read whenever a PostModelimpl or
     * SyncPostModelimpl is built, so it affects only calls made after it is set.
     */
    private Map<String, String> headers = null;
    /**
     * Only stores the context; the native library is loaded by the static initializer when the
     * class is first used, not by this constructor.
     */
    public RequestMethodSM2(Context context) {
        this.context = context;
    }

    /**
     * Packs the outcome into what (100 for success, 101 for error, as ListenerHandler expects),
     * the caller's code into arg1 and the text into obj. With no handler set yet, no message is
     * sent at all.
     */
    private void postToListener(int what, int authType, String ObJ) {
        if (decryptHandler != null) {
            Message msg = new Message();
            msg.what = what;
            msg.obj = ObJ;
            msg.arg1 = authType;
            decryptHandler.sendMessage(msg);
        }
    }

    /**
     * obj is a list on success and an error string on failure, matching the two casts in
     * BatchEncKeyDecHandler.
     */
    private void postToEncKeyDecHandler(int what, Object objList) {
        if (batchEncKeyDecHandler != null) {
            Message msg = new Message();
            msg.what = what;
            msg.obj = objList;
            batchEncKeyDecHandler.sendMessage(msg);
        }
    }

    /**
     * Only the what code and one string travel. Success strings are Base64 results, certificates,
     * keys or an empty string; error strings are hex-style codes or a server result field.
     */
    private void postToBaseListener(int what, String ObJ) {
        if (baseListenerHandler != null) {
            Message msg = new Message();
            msg.what = what;
            msg.obj = ObJ;
            baseListenerHandler.sendMessage(msg);
        }
    }

    /**
     * Always uses what 100, so BatchSignHandler hands the whole map to onSuccess.
     */
    private void postBatchResult(HashMap<String, String> ObJ) {
        if (batchSignHandler != null) {
            Message msg = new Message();
            msg.what = 100;
            msg.obj = ObJ;
            batchSignHandler.sendMessage(msg);
        }
    }

    /**
     * Always sends what 101. The incoming int, an entry index or a code, goes into arg1, which
     * BatchSignHandler passes to onError as its first argument.
     */
    private void postToBatchSignHandler(int what, String ObJ) {
        if (batchSignHandler != null) {
            Message msg = new Message();
            msg.what = 101;
            msg.obj = ObJ;
            msg.arg1 = what;
            batchSignHandler.sendMessage(msg);
        }
    }

    /**
     * Success and failure both carry a CUSCertResponseData. On failure only errorCode, and
     * sometimes errorMsg, is filled.
     */
    private void postToCertHandler(int what, CUSCertResponseData ObJ) {
        if (certHandler != null) {
            Message msg = new Message();
            msg.what = what;
            msg.obj = ObJ;
            certHandler.sendMessage(msg);
        }
    }

    /**
     * Like the other handlers, it uses the no-argument Handler constructor. It is therefore bound
     * to the Looper of the thread that calls setListener, and results are delivered on that
     * thread; creating it on a thread without a Looper throws.
     */
    private static class ListenerHandler extends Handler {
        private final WeakReference<Context> contextWeakReference;
        private final CodeResultListener listener;

        ListenerHandler(Context referencedContext, CodeResultListener listener) {
            contextWeakReference = new WeakReference<Context>(referencedContext);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            // A message that arrives after the weakly held context has been cleared is dropped, so
            // the listener never hears about that request.
            Context referencedContext = contextWeakReference.get();
            if (referencedContext != null) {
                switch (msg.what) {
                    case 100:
                        // arg1 is the caller's code, which the batch callbacks use as the index of
                        // the entry just finished.
                        listener.onSuccess(msg.arg1, (String) msg.obj);
                        break;
                    case 101:
                        listener.onError(msg.arg1, (String) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Ends a batch. A what 100 message carries the result map; a what 101 message carries an error
     * code, with the failing index in arg1.
     */
    private static class BatchSignHandler extends Handler {
        private final WeakReference<Context> contextWeakReference;
        private final quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener listener;

        BatchSignHandler(Context referencedContext, quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener listener) {
            contextWeakReference = new WeakReference<Context>(referencedContext);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            Context referencedContext = contextWeakReference.get();
            if (referencedContext != null) {
                switch (msg.what) {
                    case 100:
                        HashMap<String, String> successMap = null;
                        try {
                            // The generic cast is unchecked, so only an obj of another class
                            // throws here. That case and a null obj both end in onError(0,
                            // "0X00440000").
                            successMap = (HashMap<String, String>) msg.obj;
                        } catch (Exception e) {
                        }
                        if (successMap != null) {
                            listener.onSuccess(successMap);
                        } else {
                            listener.onError(0, "0X00440000");
                        }
                        break;
                    case 101:
                        listener.onError(msg.arg1, (String) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Unlike the other handlers, it catches and prints exceptions thrown by the listener's
     * onSuccess. An exception from onError still propagates on the Looper thread.
     */
    private static class BaseListenerHandler extends Handler {
        private final WeakReference<Context> contextWeakReference;
        private final BaseListener listener;

        BaseListenerHandler(Context referencedContext, BaseListener listener) {
            contextWeakReference = new WeakReference<Context>(referencedContext);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            Context referencedContext = contextWeakReference.get();
            if (referencedContext != null) {
                switch (msg.what) {
                    case 100:
                        try {
                            listener.onSuccess((String) msg.obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 101:
                        listener.onError((String) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Passes the CUSCertResponseData unchanged to onCertSuccess or onCertError, according to what.
     */
    private static class CertHandler extends Handler {
        private final WeakReference<Context> contextWeakReference;
        private final BaseCertListener listener;

        CertHandler(Context referencedContext, BaseCertListener listener) {
            contextWeakReference = new WeakReference<Context>(referencedContext);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            Context referencedContext = contextWeakReference.get();
            if (referencedContext != null) {
                switch (msg.what) {
                    case 100:
                        listener.onCertSuccess((CUSCertResponseData) msg.obj);
                        break;
                    case 101:
                        listener.onCertError((CUSCertResponseData) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Declared as an inner, non-static class, so each instance also holds a reference to its
     * RequestMethodSM2, unlike the static handlers above.
     */
    private class BatchEncKeyDecHandler extends Handler {
        private final WeakReference<Context> contextWeakReference;
        private final BXBatchEncKeyDecListener listener;

        BatchEncKeyDecHandler(Context referencedContext, BXBatchEncKeyDecListener listener) {
            contextWeakReference = new WeakReference<Context>(referencedContext);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            Context referencedContext = contextWeakReference.get();
            if (referencedContext != null) {
                switch (msg.what) {
                    case 100:
                        listener.onSuccess((List<String>) msg.obj);
                        break;
                    case 101:
                        listener.onError((String) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }
    }


    /**
     * Wraps the listener in a new handler bound to the calling thread's Looper and stores it
     * through setEncKeyDecHandler.
     */
    private void setEncKeyDecListener(BXBatchEncKeyDecListener listener) {
        setEncKeyDecHandler(new BatchEncKeyDecHandler(context, listener));
    }

    private void setCertListener(BaseCertListener listener) {
        setCertHandler(new CertHandler(context, listener));
    }

    /**
     * Builds a fresh handler each time. A result posted after this point reaches the new listener,
     * even if it belongs to an earlier request on this instance.
     */
    private void setBaseListener(BaseListener listener) {
        baseListenerHandler = new BaseListenerHandler(context, listener);
    }

    /**
     * Called by batchSign before the first request and by batchDecryptKeys after it. Per-entry
     * results travel separately through decryptHandler.
     */
    private void setBatchSignListener(BatchSignListener listener) {
        batchSignHandler = new BatchSignHandler(context, listener);
    }

    /**
     * Called by sendRequestWithSignature and sendSignedRequest after they send. In a batch, the
     * listener it wraps is the batch callback, not the caller's listener.
     */
    private void setListener(CodeResultListener listener) {
        decryptHandler = new ListenerHandler(context, listener);
    }

    private void setEncKeyDecHandler(BatchEncKeyDecHandler handler) {
        batchEncKeyDecHandler = handler;
    }

    private void setCertHandler(CertHandler handler) {
        certHandler = handler;
    }

    /**
     * Passes data, signature and key to the native verify in that order, filling its enc_data, skf
     * and hash_data parameters.
     */
    private boolean verifyData(byte[] signature, byte[] data, byte[] pubKey) {
        boolean verfyResult = verify(data, signature, pubKey);
        return verfyResult;
    }

    /**
     * Checks a raw 64-byte signature (r followed by s, 32 bytes each) over a 32-byte digest
     * against the key taken from an encoded certificate. Bad input raises MobileShieldException
     * with a message naming the bad length; for example, a 31-byte digest gives "wrong plaintext
     * length:31".
     */
    public static boolean verifySm2Signature(byte[] cert, byte[] plainText, byte[] signature) throws MobileShieldException {
        a.d.a.b.c_2 ecdsaSigner = null;
        byte[] pubKey;
        // Null or empty inputs are rejected before the length checks, so an empty signature
        // reports "parameterIsEmptyOrNull" rather than a length message.
        if (cert == null || plainText == null || plainText.length == 0 || cert.length == 0 || signature == null || signature.length == 0) {
            throw new MobileShieldException("parameterIsEmptyOrNull");
        }
        if (plainText.length != 32) {
            throw new MobileShieldException("wrong plaintext length:" + plainText.length);
        }
        if (signature.length != 64) {
            throw new MobileShieldException("wrong signature length: length of SM2 signature ,can't be " + signature.length + ". only can be byte[64], please check length.");
        }
        a.d.a.d.g certificate = null;
        SM2PublicKey pubKeyEnc = null;
        try {
            // An IOException from parsing becomes a MobileShieldException about the certificate
            // format. The parsed object's public key encoding then goes through
            // SM2PublicKey.fromEncoded.
            certificate = a.d.a.d.g.a(cert);
        } catch (IOException e) {
            throw new MobileShieldException("the format of cert is incorrect,please check the format");
        }
        try {
            pubKeyEnc = SM2PublicKey.fromEncoded(certificate.getPublicKey().getEncoded());
        } catch (IOException e) {
            throw new MobileShieldException("key transform NORMAL_ERROR");
        }
        // toRawBytes gives the key bytes later passed to decodePoint. A 64-byte x||y form is
        // widened to 65 bytes just below.
        pubKey = pubKeyEnc.toRawBytes();


        byte[] r = new byte[32];
        byte[] s = new byte[32];
        // r is copied from signature bytes 0..31 and s from bytes 32..63. The earlier 64-byte
        // check guarantees both copies fit.
        System.arraycopy(signature, 0, r, 0, r.length);
        System.arraycopy(signature, r.length, s, 0, s.length);
        BigInteger R = ByteUtil.toBigInteger(r);
        BigInteger S = ByteUtil.toBigInteger(s);
        // a 64-byte raw key gets the uncompressed point prefix 0x04
        if (pubKey.length == 64) {
            byte[] newkey = new byte[65];
            newkey[0] = (byte) 0x04;
            System.arraycopy(pubKey, 0, newkey, 1, pubKey.length);
            pubKey = newkey;
        }
        // A fresh c_2 instance is created for each call, so concurrent verifications share no
        // state here.
        ecdsaSigner = a.d.a.b.c_2.a();
        ECPoint pubKeyPoint = ecdsaSigner.h.decodePoint(pubKey);
        boolean result = false;
        a.d.a.b.d_2 ecSignature = new a.d.a.b.d_2();
        ecSignature.a = R;
        ecSignature.b = S;
        ecdsaSigner.a(plainText, pubKeyPoint, ecSignature.a, ecSignature.b, ecSignature);
        // The result is true only when field a, which held R before the call, equals field c
        // afterwards. Any mismatch returns false instead of throwing.
        result = ecSignature.a.equals(ecSignature.c);
        return result;
    }

    /**
     * Used by getCertificate, signData, the seven-argument encryptWithKey and negotiateSessionKey.
     * Each of these stores the key part of the returned data through saveCredentials once the
     * server replies with p.
     */
    private byte[] doRegister() {
        byte[] data = null;
        byte[] initBytes = null;
        data = clientRegister(initBytes);
        return data;
    }


    /**
     * Used by the flows that combine a signature afterwards. The key part of its result stays in
     * memory for combineSignature, while the client part is Base64-encoded and sent to the server.
     */
    private byte[] fetchBusinessData() {
        byte[] data = null;
        byte[] initBytes = null;
        data = clientBusiness(initBytes);
        return data;
    }

    /**
     * Writes two entries under authAk: the server-supplied pubKey, and plainRandom16 followed by
     * id16, encrypted with the first 16 characters of key. For example, "QUJD" with id "dev42" is
     * stored as the encryption of "QUJDdev42". readEncryptedValue reverses this only if given the
     * same key string later. Both writes run even if the first fails, and the result is true only
     * if both succeed.
     */
    private boolean saveCredentials(String authAk, String key, String plainRandom16, String id16, String pubKey) {
        boolean pubKeySaveResult = BusinessLocalPublicUtils.savePubKey(context, authAk, pubKey, "SM2", 256);
        // key needs at least 16 characters or substring throws. Callers pass makeKey results,
        // which are Base64 of a 32-byte SM3 digest.
        String encPwd = key.substring(0, 16);
        String encId = BusinessLocalPublicUtils.encrypt(plainRandom16 + id16, encPwd);
        boolean randomSaveResult = BusinessLocalPublicUtils.saveDenRandom(context, authAk, encId, "SM2", 256);
        return pubKeySaveResult && randomSaveResult;
    }


    /**
     * Uses the same layout as the second entry of saveCredentials (secret followed by the id,
     * encrypted with key's first 16 characters) and leaves the public key alone. syncKeyPair and
     * requestSignCert use it to store an already recovered secret under a different makeKey name.
     */
    private boolean saveEncryptedRandom(String authAk, String key, String plainRandom16, String encId) {
        String encPwd = key.substring(0, 16);
        String deRandom = plainRandom16 + encId;
        String encryptedRandom = BusinessLocalPublicUtils.encrypt(deRandom, encPwd);
        boolean saveResult = BusinessLocalPublicUtils.saveDenRandom(context, authAk, encryptedRandom, "SM2", 256);
        return saveResult;
    }

    /**
     * Runs one collaborative signature over deRandom and reports to listener tagged with code.
     * batchDecryptKeys passes the session id as key and the user id as authAk. So the digest sent
     * is hashConcatenated(userID, sessionID), and the secret is read under the session id with
     * makeKey(userID, sessionID), which is what getCertificate writes. Failures before sending
     * call listener.onError directly; later ones go through decryptHandler.
     */
    private void sendRequestWithSignature(final int code, final String name, final String id, final String api_uri, final String key, String authAk, final byte[] deRandom, CodeResultListener listener) {
        String fromEncrypted = BusinessLocalPublicUtils.base64encode(deRandom);
        byte[] busiDataResult = fetchBusinessData();
        KeyExchangeData busiDataObject = null;
        // An empty native result, or one whose key or client part is empty, ends the call with
        // 0X00870000 before anything is sent.
        if (busiDataResult == null || busiDataResult.length == 0) {
            listener.onError(code, "0X00870000");
            return;
        } else {
            try {
                busiDataObject = new KeyExchangeData(busiDataResult);
            } catch (Exception e) {
                busiDataObject = null;
            }
            if (busiDataObject == null || busiDataObject.getClientPart().getEncoded() == null || busiDataObject.getClientPart().getEncoded().length == 0 || busiDataObject.getKeyPart() == null || busiDataObject.getKeyPart().length == 0) {
                listener.onError(code, "0X00870000");
                return;
            }
        }
        // key1 stays on the device and is used only in combineSignature. Cka, the Base64 of the
        // client part, is what the server receives.
        byte[] key1 = busiDataObject.getKeyPart();
        String Cka = BusinessLocalPublicUtils.base64encode(busiDataObject.getClientPart().getEncoded());
        // digest is sent to the server. encKey never leaves the device: it only names the key that
        // readEncryptedValue uses in the reply handler.
        String digest = hashConcatenated(authAk, key);
        String encKey = makeKey(authAk, key);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(digest) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(encKey)) {
            listener.onError(code, "0X00880000");
            return;
        }
        // getId's value for key is sent with the request. readEncryptedValue later compares the
        // stored secret's tail against that same id.
        String userId = BusinessLocalPublicUtils.getId(context, key);
        final String finalKey = encKey;
        final byte[] finalKey1 = key1;
        final String finalDigest = digest;
        SocketRequestSender socketRequestSender = new SocketRequestSender(context);
        // The anonymous listener captures key, finalKey and finalKey1, so the reply is combined
        // with the key part from this very fetchBusinessData call.
        socketRequestSender.sendBusinessRequest(name, id, api_uri, key, fromEncrypted, finalDigest, Cka, userId,
                (Object) new BusinessResponseListener() {
                    @Override
                    public void onError(SocketResponseForm.SocketResponseData data) {
                        postToListener(101, code, data.result);
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        // The stored secret is read only when the reply arrives. An empty result,
                        // including an id mismatch, is reported as 0X00310000.
                        String desResult = readEncryptedValue(key, finalKey);
                        byte[] returnDenRandom = BusinessLocalPublicUtils.base64decode(desResult);
                        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(desResult) || returnDenRandom == null || returnDenRandom.length == 0) {
                            postToListener(101, code, "0X00310000");
                            return;
                        }
                        // The success object must be a SocketResponseSM2Form. r, s2 and s3 must
                        // each be non-empty (else 0X00210000) and decode to at least one byte
                        // (else 0X00400000).
                        SocketResponseSM2Data.ResponseInfo responseInfo = ((SocketResponseSM2Form) obj).Data.responseInfo;
                        String r = responseInfo.r;
                        String s2 = responseInfo.s2;
                        String s3 = responseInfo.s3;
                        if (r == null || s2 == null || s3 == null || r.isEmpty() || s2.isEmpty() || s3.isEmpty()) {
                            postToListener(101, code, "0X00210000");
                            return;
                        }
                        byte[] byteR = BusinessLocalPublicUtils.base64decode(r);
                        byte[] byteS2 = BusinessLocalPublicUtils.base64decode(s2);
                        byte[] byteS3 = BusinessLocalPublicUtils.base64decode(s3);
                        if (byteR == null || byteR.length == 0 || byteS2 == null || byteS2.length == 0 || byteS3 == null || byteS3.length == 0) {
                            postToListener(101, code, "0X00400000");
                            return;
                        }
                        // The combined bytes are the final signature and are Base64-encoded
                        // unchanged, unlike sendSignedRequest, which re-encodes them through
                        // SM2Signature and its a_2 object.
                        byte[] signByte = combineSignature(returnDenRandom, finalKey1, byteR, byteS2, byteS3);
                        if (signByte == null || signByte.length == 0) {
                            postToListener(101, code, "0X00850000");
                            return;
                        }
                        postToListener(100, code, BusinessLocalPublicUtils.base64encode(signByte));
                    }
                });
        // Installed after the request is sent. A message posted before this line goes to the
        // previous ListenerHandler, or nowhere if none exists.
        setListener(listener);
    }

    /**
     * Per-entry step of batchSign, which passes its arguments by position: name is the remote URL,
     * id the state code, api_uri the data-centre URL, key the user name, authAk the device id,
     * certSnBase64 the respondId, and base64signature the algorithm. The entry is run through an
     * a_2 object built from the decoded respondId. The request carries the bytes that object's c()
     * returns, and the reply's combined signature goes back through the same object's c(byte[]).
     */
    private void sendSignedRequest(final int code, final String name, final String id, final String api_uri, final String key, String authAk, byte[] deRandom, String certSnBase64, String base64signature, CodeResultListener listener) {
        byte[] signature = null;
        X509Certificate[] certArray = new X509Certificate[1];
        a.d.a.d.g clientCerts = null;
        try {
            // A parse failure is only printed, leaving certArray[0] null. The a_2 step below then
            // decides whether the call ends with 0X008a0000.
            clientCerts = a.d.a.d.g.a(BusinessLocalPublicUtils.base64decode(certSnBase64));
        } catch (Exception e) {
            e.printStackTrace();
        }
        certArray[0] = clientCerts;
        byte[] busiDataResult = fetchBusinessData();
        KeyExchangeData busiDataObject = null;
        if (busiDataResult == null || busiDataResult.length == 0) {
            listener.onError(code, "0X00870000");
            return;
        } else {
            try {
                busiDataObject = new KeyExchangeData(busiDataResult);
            } catch (Exception e) {
                busiDataObject = null;
            }
            if (busiDataObject == null || busiDataObject.getClientPart().getEncoded() == null || busiDataObject.getClientPart().getEncoded().length == 0 || busiDataObject.getKeyPart() == null || busiDataObject.getKeyPart().length == 0) {
                listener.onError(code, "0X00870000");
                return;
            }
        }
        byte[] key1 = busiDataObject.getKeyPart();
        String Cka = BusinessLocalPublicUtils.base64encode(busiDataObject.getClientPart().getEncoded());
        // The raw entry bytes themselves are not sent; they only feed the a_2 object.
        byte[] cipherText = deRandom;
        a.d.a.a.a_2 encryptoUtils = null;
        try {
            // Any exception from construction, b or c is swallowed. The check below turns a
            // missing object or empty output into 0X008a0000.
            encryptoUtils = new a.d.a.a.a_2(null, certArray, base64signature, new Date());
            encryptoUtils.b(cipherText);
            signature = encryptoUtils.c();
        } catch (Exception e) {
        }

        if (encryptoUtils == null || signature == null || signature.length == 0) {
            listener.onError(code, "0X008a0000");
            return;
        }
        // As in sendRequestWithSignature, the digest hashes the device id followed by the user
        // name. The secret is read under the user name with makeKey(deviceId, userName).
        String digest = hashConcatenated(authAk, key);
        String encKey = makeKey(authAk, key);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(digest) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(encKey)) {
            listener.onError(code, "0X00880000");
            return;
        }
        String userId = BusinessLocalPublicUtils.getId(context, key);
        final String finalKey = encKey;
        final byte[] finalKey1 = key1;
        final a.d.a.a.a_2 finalEnctyptoUtils = encryptoUtils;
        final String finalDigest = digest;
        SocketRequestSender socketRequestSender = new SocketRequestSender(context);
        // The server receives the Base64 of the a_2 output in the data slot, not the Base64 of the
        // entry.
        socketRequestSender.sendBusinessRequest(name, id, api_uri, key, BusinessLocalPublicUtils.base64encode(signature), finalDigest, Cka, userId,
                (Object) new BusinessResponseListener() {
                    @Override
                    public void onError(SocketResponseForm.SocketResponseData data) {
                        postToListener(101, code, data.result);
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        // Read after the reply, so the secret is the one stored under the user
                        // name at that moment.
                        String desResult = readEncryptedValue(key, finalKey);
                        byte[] returnDenRandom = BusinessLocalPublicUtils.base64decode(desResult);
                        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(desResult) || returnDenRandom == null || returnDenRandom.length == 0) {
                            postToListener(101, code, "0X00310000");
                            return;
                        }
                        SocketResponseSM2Data.ResponseInfo responseInfo = ((SocketResponseSM2Form) obj).Data.responseInfo;
                        String r = responseInfo.r;
                        String s2 = responseInfo.s2;
                        String s3 = responseInfo.s3;
                        if (r == null || s2 == null || s3 == null || r.isEmpty() || s2.isEmpty() || s3.isEmpty()) {
                            postToListener(101, code, "0X00210000");
                            return;
                        }
                        byte[] byteR = BusinessLocalPublicUtils.base64decode(r);
                        byte[] byteS2 = BusinessLocalPublicUtils.base64decode(s2);
                        byte[] byteS3 = BusinessLocalPublicUtils.base64decode(s3);
                        if (byteR == null || byteR.length == 0 || byteS2 == null || byteS2.length == 0 || byteS3 == null || byteS3.length == 0) {
                            postToListener(101, code, "0X00400000");
                            return;
                        }
                        byte[] signByte = combineSignature(returnDenRandom, finalKey1, byteR, byteS2, byteS3);
                        if (signByte == null || signByte.length == 0) {
                            postToListener(101, code, "0X00850000");
                            return;
                        }
                        // The raw combined signature is DER-encoded by SM2Signature and then
                        // passed through the same a_2 object that produced the request. An
                        // exception or empty output becomes 0X008b0000.
                        byte[] asn1SignByte = new byte[0];
                        try {
                            asn1SignByte = finalEnctyptoUtils.c(SM2Signature.fromRawBytes(signByte).getEncoded());
                        } catch (Exception e) {
                        }
                        if (asn1SignByte == null || asn1SignByte.length == 0) {
                            postToListener(101, code, "0X008b0000");
                            return;
                        }
                        postToListener(100, code, BusinessLocalPublicUtils.base64encode(asn1SignByte));
                    }
                });
        setListener(listener);
    }

    /**
     * Serializes a KeyExchangeData carrying only the key bit length 256 and the three server
     * values. That is handed to the native combineSign with the stored secret first and the key
     * part from the same exchange second; swapping the two arguments changes the result.
     */
    private byte[] combineSignature(byte[] returnDenRandom, byte[] key, byte[] someR, byte[] someS, byte[] someS3) {
        KeyExchangeData data = new KeyExchangeData();
        data.setKeyBits(256);
        data.setR(someR);
        data.setS2(someS);
        data.setS3(someS3);
        // Every flow treats a null or empty return from here as 0X00850000.
        byte[] signByte = combineSign(returnDenRandom, key, data.toBytes());
        return signByte;
    }

    // Returns the five-character prefix of a user name shaped like "xxxxx_...".
    static String getUserPrefix(String userName) throws Exception {
        try {
            // The name must be longer than six characters, so "10001_" alone is rejected. For
            // "10001_bob" the head is "10001_", which ends with '_' and yields "10001". A null
            // name or any other shape falls through to the same exception.
            if (userName != null && userName.length() > 6) {
                String head = userName.substring(0, 6);
                if (head.endsWith("_")) {
                    return head.substring(0, 5);
                }
            }
        } catch (Exception e) {
            throw new Exception("username is illegal.");
        }
        throw new Exception("username is illegal.");
    }

    /**
     * Returns the trailing id part of a value laid out as saveCredentials writes it, without
     * comparing it to anything. It keeps the last getId(user).length() characters of the decrypted
     * text: with id "dev42" and decrypted "QUJDdev42" it returns "dev42". A failed decryption
     * yields "".
     */
    private String decryptIdSuffix(String denrandom64SM2256, String user, String keyOrPwd) {
        String plainId = BusinessLocalPublicUtils.getId(context, user);
        String encKey = keyOrPwd.substring(0, 16);
        String decryptedEncId = BusinessLocalPublicUtils.decrypt(denrandom64SM2256, encKey);
        if (decryptedEncId == null || decryptedEncId.isEmpty()) {
            return "";
        }
        // The decrypted text is expected to be at least as long as the current id, because
        // substring needs that many characters.
        return decryptedEncId.substring(decryptedEncId.length() - plainId.length(), decryptedEncId.length());
    }

    /**
     * Recovers the secret that saveCredentials or saveEncryptedRandom wrote. It decrypts the
     * DenrandomSM2256 entry under user with the first 16 characters of keyOrPwd, and accepts it
     * only if the tail equals the id getId returns now. With id "dev42" and decrypted "QUJDdev42"
     * the result is "QUJD". A different tail, a missing map or a failed decryption gives "", never
     * null, which is why callers test isEmpty() directly.
     */
    private String readEncryptedValue(String user, String keyOrPwd) {
        Map<String, String> storageMap = BusinessLocalPublicUtils.readDenRandom(context, user, "SM2", 256);
        String idFormServer = BusinessLocalPublicUtils.getId(context, user);
        String desEncPwd = "";
        if (storageMap != null) {
            // Only this entry of the map is read; the public key stored alongside it plays no part
            // here.
            String encData = storageMap.get("DenrandomSM2256");
            String encKey = keyOrPwd.substring(0, 16);
            String decryptedEncId = BusinessLocalPublicUtils.decrypt(encData, encKey);
            if (decryptedEncId == null || decryptedEncId.isEmpty()) {
                return "";
            }
            String idFromService = decryptedEncId.substring(decryptedEncId.length() - idFormServer.length(), decryptedEncId.length());
            // The id check ties the secret to the id that was current when it was stored. A
            // changed id makes every stored secret read as empty.
            if (idFormServer.equals(idFromService)) {
                desEncPwd = decryptedEncId.substring(0, decryptedEncId.length() - idFormServer.length());
            } else {
                return "";
            }
        } else {
            return "";
        }
        return desEncPwd;
    }

    /**
     * Joins the two strings with no separator before hashing, so order matters: ("dev", "bob")
     * hashes "devbob", while ("bob", "dev") hashes "bobdev". Callers send this value to the
     * server. The similar makeKey value is used only for local storage in this class.
     */
    final String hashConcatenated(String authAk, String key) {
        return hashUtf8ToBase64(authAk + key);
    }

    // 32-byte digest of the UTF-8 bytes, Base64-encoded
    private String hashUtf8ToBase64(String src) {
        // Explicit UTF-8 keeps the digest stable for non-ASCII input, whatever the platform
        // default charset is.
        byte[] srcBytes = src.getBytes(Charset.forName("utf-8"));
        byte[] hash = new byte[32];
        // SM3 always produces 32 bytes, so doFinal fills the 32-byte buffer exactly.
        SM3Digest digest = new SM3Digest();
        digest.update(srcBytes, 0, srcBytes.length);
        digest.doFinal(hash, 0);
        return BusinessLocalPublicUtils.base64encode(hash);
    }

    static {
        // Runs once when the class is initialized, before any native method can be called. If the
        // library cannot be loaded, initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("SM2Partition");
    }


    /**
     * encryptWithPubKey and encryptSync pass the built public key as the first argument and the
     * data as the second. Null or empty output is reported as 0X00810000.
     */
    private native byte[] encrypt(byte[] plain_data, byte[] skf);

    /**
     * Reached only through verifyData.
     */
    private native boolean verify(byte[] enc_data, byte[] skf, byte[] hash_data);

    /**
     * Derives a 16-byte key from the first half of the SM3 digest of username followed by
     * getId(username). It encrypts plainText with CryptoHelper.encrypt and returns Base64.
     * requestSignCert uses it to send the key name encrypted rather than hashed.
     */
    private String encryptWithKey(String plainText, String username) {
        byte[] encryptedKey = new byte[16];
        byte[] secret = null;
        String userId = username + BusinessLocalPublicUtils.getId(context, username);
        byte[] userByte = null;
        try {
            // The digest is Base64-encoded by hashUtf8ToBase64 and immediately decoded back, which
            // gives the 32 raw digest bytes.
            userByte = BusinessLocalPublicUtils.base64decode(hashUtf8ToBase64(userId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Takes the first 16 of the 32 digest bytes. A null userByte would make this copy throw.
        System.arraycopy(userByte, 0, encryptedKey, 0, 16);

        try {
            // getBytes() uses the default charset, unlike the explicit UTF-8 in hashUtf8ToBase64.
            // A failure here is printed and leaves secret null.
            secret = CryptoHelper.encrypt(plainText.getBytes(), encryptedKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return BusinessLocalPublicUtils.base64encode(secret);
    }

    /**
     * get the locally stored publicKey corresponding to the username.
     *
     * @param username user's ID
     * @return public Key
     * @throws SyncMobileShieldException if no public key is stored for the user
     */
    @SneakyThrows
    public String getPublicKey(String username) throws SyncMobileShieldException {
        String publicKey = null;
        HashMap<String, String> map = null;
        // @SneakyThrows lets the plain Exception for an empty name escape, although only
        // SyncMobileShieldException is declared.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(username)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // The key is stored as a string under PUBKEYSM2256 for SM2 with 256 bits. A missing map or
        // empty entry gives 0X00320000.
        map = BusinessLocalPublicUtils.readPubKey(context, username, "SM2", 256);
        if (map != null) {
            publicKey = map.get("PUBKEYSM2256");
        }
        if (publicKey == null || publicKey.isEmpty()) {
            throw new SyncMobileShieldException("0X00320000");
        }
        return publicKey;
    }

    /**
     * Generate the key name based on the device Id and username.
     *
     * @param deviceId  the unique ID of the device
     * @param username  user's ID
     * @return the hashed key name
     */
    public String makeKey(String deviceId, String username) {
        // Defaults to true, so a missing or unreadable pin_process resource behaves as if it were
        // set to true.
        boolean pin_process = true;
        try {
            pin_process = context.getResources().getBoolean(R.bool.pin_process); //judge whether need pin
        } catch (Exception e) {
        }
        String name;
        // With true, makeKey("dev", "bob") hashes "dev0bob", which differs from hashConcatenated's
        // "devbob". With false, deviceId is ignored and getId(username) + username is hashed.
        // Changing the resource changes every name passed to readEncryptedValue, so secrets stored
        // under the old names can no longer be read.
        if ((pin_process)) {
            name = deviceId + "0" + username;
        } else {
            name = BusinessLocalPublicUtils.getId(context, username) + username;
        }
        // Same hashing as hashConcatenated; only the input string differs.
        return hashUtf8ToBase64(name);
    }

    /**
     * get the locally stored publicKey corresponding to the username and verify the validity of the public key.
     *
     * @param username        user's ID
     * @param dataCenterUrl   the url of remote server
     * @param reserveInfoName the name of the reserved info
     * @return public key
     */
    @SneakyThrows
    public String checkPublicKey(String username, String dataCenterUrl, String reserveInfoName) throws SyncMobileShieldException {
        HashMap<String, String> map = null;
        String publicKey = null;
        // Only the data-centre URL and the user are checked; reserveInfoName is passed on as
        // given.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(dataCenterUrl) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(username)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        map = BusinessLocalPublicUtils.readPubKey(context, username, "SM2", 256);
        if (map != null) {
            publicKey = map.get("PUBKEYSM2256");
        }
        // Three distinct failures: no local key gives 0X00310000, a server key that differs gives
        // 0X00330000, and a missing local key record gives 0X00320000. The server is queried
        // before the last check.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(publicKey)) {
            throw new SyncMobileShieldException("0X00310000");
        }
        // Headers from setHeaders2 are applied before the request, as setParams.
        SyncPostModelimpl syncPostModel = new SyncPostModelimpl(context, dataCenterUrl, reserveInfoName);
        syncPostModel.setParams(headers);
        String publicKeyFromServer = syncPostModel.getInfo(username, 256, "SM2").info.publicKey;
        if (!publicKey.equals(publicKeyFromServer)) {
            throw new SyncMobileShieldException("0X00330000");
        }
        // Passing the string comparison alone is not enough; the key record for SM2/256 must also
        // exist locally.
        if (!BusinessLocalPublicUtils.localKeyExist(context, username, "SM2", 256)) {
            throw new SyncMobileShieldException("0X00320000");
        }
        return publicKey;
    }

    /**
     * Generate CSR(Certificate Signing Request) synchronously.
     *
     * @param remoteURL       the address of the remote server.
     * @param reserveInfoName the name the CSR is made for.
     * @param userName        user's ID
     * @param deviceId        the unique ID of a device
     * @param algorithm       usually "SM3"
     * @return the Base64 encoded CSR
     * @throws SyncMobileShieldException
     */
    @SneakyThrows
    public String generateCsr(String remoteURL, String yourStateCode, String dataCenterUrl, String reserveInfoName, String userName, String deviceId, String algorithm) throws SyncMobileShieldException {
        HashMap<String, String> pubKeyMap = null;
        String publicKey = null;
        RemoteApiClient socketRequestSender = null;
        SocketResponseSM2Form form = null;
        String hashPlainText = null;
        byte[] plaintext = null;
        SM2Signature SM2Sign = null;
        String signature = null;
        // yourStateCode is the only string not checked, and it is forwarded to sendCsrRequest as
        // given.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(remoteURL) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(dataCenterUrl) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(deviceId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(reserveInfoName) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(algorithm)
        ) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // Only "SM3" is accepted. Any other value throws before storage or the network is touched.
        if (!"SM3".equals(algorithm)) {
            throw new Exception("getCSR_SM2:hashAlg " + algorithm + " not supported");
        }

        // The stored public key is expected as Base64 of raw bytes, because
        // SM2PublicKey.fromRawBytes receives the decoded value.
        pubKeyMap = BusinessLocalPublicUtils.readPubKey(context, userName, "SM2", 256);
        if (pubKeyMap != null) {
            publicKey = pubKeyMap.get("PUBKEYSM2256");
        }
        if (publicKey == null || publicKey.isEmpty()) {
            throw new SyncMobileShieldException("0X00310000");
        }

        // A key that fails to decode gives 0X00400000 here. An empty but non-null decode continues
        // to fromRawBytes.
        byte[] publicKeyByte = BusinessLocalPublicUtils.base64decode(publicKey);
        if (publicKeyByte == null) {
            throw new SyncMobileShieldException("0X00400000");
        }
        //sign start
        SM2PublicKey publicKeySM2 = SM2PublicKey.fromRawBytes(publicKeyByte);
        SM2Signer SM2signer = null;
        try {
            // SM2Signer.create binds the subject name, the hash algorithm and the public key. An
            // IOException or IllegalArgumentException is mapped to 0X00710000.
            SM2signer = SM2Signer.create(reserveInfoName, algorithm, publicKeySM2);
        } catch (IOException | IllegalArgumentException e) {
            SM2signer = null;
        }
        if (SM2signer == null) {
            throw new SyncMobileShieldException("0X00710000");
        }
        try {
            // The signer supplies the data to be signed. The server signs it collaboratively, and
            // the signature is attached to this same signer afterwards.
            plaintext = SM2signer.getDataToSign();
        } catch (IOException e) {
            plaintext = null;
        }

        if (plaintext == null) {
            throw new Exception("getCSR_SM2:plaintext is Null");
        }
        // getDataToSign must return exactly 32 bytes. Its Base64 is the value the server signs,
        // and any other length throws a plain Exception.
        if (plaintext.length != 32) {
            throw new Exception("wrong plaintext length: " + plaintext.length);
        }
        hashPlainText = BusinessLocalPublicUtils.base64encode(plaintext);
        //KeyExchange start
        byte[] businessData = fetchBusinessData();
        if (businessData == null || businessData.length == 0) {
            throw new SyncMobileShieldException("0X00870000");
        }
        KeyExchangeData result = null;
        try {
            result = new KeyExchangeData(businessData);
        } catch (Exception e) {
            result = null;
        }
        if (result == null || result.getClientPart().getEncoded() == null || result.getClientPart().getEncoded().length == 0 || result.getKeyPart() == null || result.getKeyPart().length == 0) {
            throw new SyncMobileShieldException("0X00870000");
        }
        // preMasterKey is the key part kept for combineSignature; bxSm2EncBase64 is the client
        // part sent to the server.
        byte[] preMasterKey = result.getKeyPart();
        byte[] bxSm2EncBytes = result.getClientPart().getEncoded();
        String bxSm2EncBase64 = BusinessLocalPublicUtils.base64encode(bxSm2EncBytes);

        // key is sent to the server, while indexKey only names the local secret. Both are built
        // from deviceId and userName in that order.
        String key = hashConcatenated(deviceId, userName);
        String indexKey = makeKey(deviceId, userName);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(key) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(indexKey)) {
            throw new SyncMobileShieldException("0X00880000");
        }

        socketRequestSender = new RemoteApiClient(context);
        // Blocking call; the reply is used only after it returns. The server also receives the id
        // that getId gives for the user.
        form = socketRequestSender.sendCsrRequest(remoteURL, yourStateCode, dataCenterUrl, userName, hashPlainText, key, bxSm2EncBase64, BusinessLocalPublicUtils.getId(context, userName));
        // The secret is read under userName with makeKey(deviceId, userName), so it must have been
        // stored with the same device id and user.
        String encKeyBase64 = readEncryptedValue(userName, indexKey);
        byte[] encKeyBytes = BusinessLocalPublicUtils.base64decode(encKeyBase64);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(encKeyBase64) || encKeyBytes == null || encKeyBytes.length == 0) {
            throw new SyncMobileShieldException("0X00310000");
        }
        String rStr = form.Data.responseInfo.r;
        String s2Str = form.Data.responseInfo.s2;
        String s3Str = form.Data.responseInfo.s3;
        if (rStr == null || s2Str == null || s3Str == null
                || rStr.isEmpty() || s2Str.isEmpty() || s3Str.isEmpty()) {
            throw new SyncMobileShieldException("0X00210000");
        }
        byte[] rByte = BusinessLocalPublicUtils.base64decode(rStr);
        byte[] s2Byte = BusinessLocalPublicUtils.base64decode(s2Str);
        byte[] s3Byte = BusinessLocalPublicUtils.base64decode(s3Str);
        if (rByte == null || rByte.length == 0 || s2Byte == null || s2Byte.length == 0 || s3Byte == null || s3Byte.length == 0) {
            throw new SyncMobileShieldException("0X00400000");
        }
        // The stored secret comes first and preMasterKey second, as combineSignature expects.
        byte[] rawKeyExchangeSignature = combineSignature(encKeyBytes, preMasterKey, rByte, s2Byte, s3Byte);
        if (rawKeyExchangeSignature == null || rawKeyExchangeSignature.length == 0) {
            throw new SyncMobileShieldException("0X00850000");
        }
        // The raw combined bytes become an SM2Signature. It is attached to the signer that
        // produced the digest, and getEncoded then yields the finished CSR.
        SM2Sign = SM2Signature.fromRawBytes(rawKeyExchangeSignature);

        // setSignature must precede getEncoded; an empty encoding after it is reported as
        // 0X00730000.
        SM2signer.setSignature(SM2Sign);
        try {
            signature = BusinessLocalPublicUtils.base64encode(SM2signer.getEncoded());
        } catch (Exception e) {
        }
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(signature)) {
            throw new SyncMobileShieldException("0X00730000");
        }
        return signature;
    }

    /**
     * Returns this for chaining. Only requests built after this call see the new headers.
     */
    public RequestMethodSM2 setHeaders2(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    /**
     * Sends an info request for the user and posts the serialized responseInfo. Only remoteURL,
     * userName and the listener are checked; dataCenterUrl and reserveInfoName are forwarded as
     * given.
     */
    @SneakyThrows
    public void requestCertificate(String remoteURL, int code, String dataCenterUrl, String userName, String reserveInfoName, final BaseListener baseListener) {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(remoteURL) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName) ||
                baseListener == null
        ) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        SocketRequestSender socketRequestSender = new SocketRequestSender(context);
        socketRequestSender.sendInfoRequest(remoteURL, code, dataCenterUrl, userName, reserveInfoName, BusinessLocalPublicUtils.getId(context, userName), new BusinessResponseListener() {
            @Override
            public void onSuccess(Object businessResponse) {
                SocketResponseSM2Data d = ((SocketResponseSM2Form) businessResponse).Data;
                // The whole responseInfo object is serialized by TextSerializer, so the caller
                // receives every field the server filled, not one value.
                String resultSM2PublicKey = TextSerializer.serialize(d.responseInfo);
                postToBaseListener(100, resultSM2PublicKey);
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData errorResponse) {
                postToBaseListener(101, errorResponse.result);
            }
        });
        // Installed after sending; see baseListenerHandler for what happens with overlapping
        // calls.
        setBaseListener(baseListener);
    }

    /**
     * Asynchronous counterpart of generateCsr. Failures before sending go directly to baseListener
     * on the calling thread, and the finished CSR arrives through the handler.
     */
    @SneakyThrows
    public void requestCsrAsync(String remoteURL, String yourStateCode, String dataCenterUrl, String reserveInfoName, String userName, String deviceId, String algorithm, final BaseListener baseListener) {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(remoteURL) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(dataCenterUrl) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(deviceId) ||
                baseListener == null ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(reserveInfoName) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(algorithm)
        ) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // Only "SM3" is accepted, and any other value throws before any other work.
        if (!"SM3".equals(algorithm)) {
            throw new Exception("getCSR_SM2:hashAlg " + algorithm + " not supported");
        }

        HashMap<String, String> map = BusinessLocalPublicUtils.readPubKey(context, userName, "SM2", 256);
        String publicKey = null;
        if (map != null) {
            publicKey = map.get("PUBKEYSM2256");
        }
        // A missing key is reported directly, on the calling thread, without the handler.
        if (publicKey == null || publicKey.isEmpty()) {
            baseListener.onError("0X00310000");
            return;
        }

        byte[] publicKeyByte = BusinessLocalPublicUtils.base64decode(publicKey);
        if (publicKeyByte == null) {
            baseListener.onError("0X00400000");
            return;
        }
        SM2PublicKey publicKeySM2 = SM2PublicKey.fromRawBytes(publicKeyByte);

        SM2Signer SM2signer = null;
        try {
            // Unlike generateCsr, the subject is wrapped in a SubjectName and createForName is
            // used. A construction failure is printed and reported as 0X00710000.
            SM2signer = SM2Signer.createForName(new SubjectName(reserveInfoName), algorithm, publicKeySM2);
        } catch (IOException | IllegalArgumentException e) {
            System.out.println(e);
            SM2signer = null;
        }
        if (SM2signer == null) {
            baseListener.onError("0X00710000");
            return;
        }
        byte[] plaintext = null;
        try {
            plaintext = SM2signer.getDataToSign();
        } catch (IOException e) {
            plaintext = null;
        }

        // These two failures throw a plain Exception through @SneakyThrows instead of calling
        // onError.
        if (plaintext == null) {
            throw new Exception("getCSR_SM2:plaintext is Null");
        }
        if (plaintext.length != 32) {
            throw new Exception("wrong plaintext length: " + plaintext.length);
        }
        // Declared final so the reply handler can use it, although only the request uses it.
        final String hashPlainText = BusinessLocalPublicUtils.base64encode(plaintext);
        byte[] businessData = fetchBusinessData();
        if (businessData == null || businessData.length == 0) {
            baseListener.onError("0X00870000");
            return;
        }
        KeyExchangeData result = null;
        try {
            result = new KeyExchangeData(businessData);
        } catch (Exception e) {
            result = null;
        }
        if (result == null || result.getClientPart().getEncoded() == null || result.getClientPart().getEncoded().length == 0 || result.getKeyPart() == null || result.getKeyPart().length == 0) {
            baseListener.onError("0X00870000");
            return;
        }
        final byte[] preMasterKey = result.getKeyPart();
        final byte[] bxSm2EncBytes = result.getClientPart().getEncoded();
        final String bxSm2EncBase64 = BusinessLocalPublicUtils.base64encode(bxSm2EncBytes);

        final String KEY = hashConcatenated(deviceId, userName);
        final String indexKEY = makeKey(deviceId, userName);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(KEY) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(indexKEY)) {
            baseListener.onError("0X00880000");
            return;
        }
        // Captured so the reply attaches the signature to the same signer that produced the 32
        // bytes sent.
        final SM2Signer finalSM2signer = SM2signer;
        SocketRequestSender socketRequestSender = new SocketRequestSender(context);
        socketRequestSender.sendCsrRequest(remoteURL, yourStateCode, dataCenterUrl, userName, hashPlainText, KEY, bxSm2EncBase64, BusinessLocalPublicUtils.getId(context, userName), (Object) new BusinessResponseListener() {
            @Override
            public void onSuccess(Object businessResponse) {
                // Same secret as in generateCsr: stored under userName with makeKey(deviceId,
                // userName), and read here only when the reply arrives.
                String encKeyBase64 = readEncryptedValue(userName, indexKEY);

                byte[] encKeyBytes = BusinessLocalPublicUtils.base64decode(encKeyBase64);
                if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(encKeyBase64) || encKeyBytes == null || encKeyBytes.length == 0) {
                    postToBaseListener(101, "0X00310000");
                    return;
                }
                String rStr = ((SocketResponseSM2Form) businessResponse).Data.responseInfo.r;
                String s2Str = ((SocketResponseSM2Form) businessResponse).Data.responseInfo.s2;
                String s3Str = ((SocketResponseSM2Form) businessResponse).Data.responseInfo.s3;

                if (rStr == null || s2Str == null || s3Str == null
                        || rStr.isEmpty() || s2Str.isEmpty() || s3Str.isEmpty()) {
                    postToBaseListener(101, "0X00210000");
                    return;
                }
                byte[] rByte = BusinessLocalPublicUtils.base64decode(rStr);
                byte[] s2Byte = BusinessLocalPublicUtils.base64decode(s2Str);
                byte[] s3Byte = BusinessLocalPublicUtils.base64decode(s3Str);
                if (rByte == null || rByte.length == 0 || s2Byte == null || s2Byte.length == 0 || s3Byte == null || s3Byte.length == 0) {
                    postToBaseListener(101, "0X00400000");
                    return;
                }
                byte[] rawKeyExchangeSignature = combineSignature(encKeyBytes, preMasterKey, rByte, s2Byte, s3Byte);
                if (rawKeyExchangeSignature == null || rawKeyExchangeSignature.length == 0) {
                    postToBaseListener(101, "0X00850000");
                    return;
                }
                // Raw combined bytes become an SM2Signature, and the encoded CSR is posted as
                // Base64.
                SM2Signature SM2Sign = SM2Signature.fromRawBytes(rawKeyExchangeSignature);

                finalSM2signer.setSignature(SM2Sign);
                String signature = null;
                try {
                    signature = BusinessLocalPublicUtils.base64encode(finalSM2signer.getEncoded());
                } catch (Exception e) {
                }
                if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(signature)) {
                    postToBaseListener(101, "0X00730000");
                    return;
                }
                postToBaseListener(100, signature);
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData errorResponse) {
                postToBaseListener(101, errorResponse.result);
            }
        });
        // Installed after the request is sent.
        setBaseListener(baseListener);
    }

    /**
     * Requests the user's key info from the server asynchronously and reports the result to the listener.
     *
     * @param remoteURL       the website of the customer
     * @param dataCenterUrl   the website of data center
     * @param userName        user's ID
     * @param deviceId        the unique ID of the device
     * @param algorithm       asymmetric algorithm
     * @param baseListener    a callback of the result
     */
    @SneakyThrows
    public void uploadPublicKey(String remoteURL, String yourStateCode, String dataCenterUrl, @NonNull String userName, @NonNull String deviceId, @NonNull String algorithm, @NonNull final BaseListener baseListener) {
        // The @NonNull annotations do not enforce anything at run time; these explicit checks are
        // what reject empty input.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(remoteURL)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
                || baseListener == null
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(deviceId)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(algorithm)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // Only a local presence check happens here. PostModelCallback performs the comparison with
        // the server's copy once the server answers.
        HashMap<String, String> map = BusinessLocalPublicUtils.readPubKey(context, userName, "SM2", 256);
        String pubKey = null;
        if (map != null) {
            pubKey = map.get("PUBKEYSM2256");
        }
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(pubKey)) {
            baseListener.onError("0X00310000");
            return;
        }
        // remoteURL and dataCenterUrl become PostModelimpl's constructor arguments; headers from
        // setHeaders2 follow.
        PostModelimpl postModel = new PostModelimpl(context, remoteURL, dataCenterUrl);
        postModel.setHeaders(headers);
        // The callback posts the local key on a match and 0X00320000 otherwise, through
        // baseListenerHandler.
        postModel.getInfo(userName, 256, "SM2", new PostModelCallback(this, pubKey, userName, deviceId, remoteURL, yourStateCode, dataCenterUrl, algorithm));
        setBaseListener(baseListener);
    }

    /**
     * Signs up to 20 Base64 entries one after another and delivers a map from each entry to its
     * signature. All entries share remoteURL, userName, deviceId, respondId and algorithm.
     */
    @SneakyThrows
    public void batchSign(String remoteURL, final String yourStateCode, final String dataCenterUrl, String userName, String deviceId, List<String> listBase64Data, String respondId, String algorithm, BatchSignListener batchSignListener) {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(remoteURL)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(deviceId)
                || batchSignListener == null
                || listBase64Data == null || listBase64Data.size() == 0
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(respondId)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(algorithm)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // At most 20 entries; a list of 21 throws before anything is sent.
        if (listBase64Data.size() > 20) {
            throw new Exception("The size of list can not be greater than 20");
        }
        // Only "SM3" is accepted as the algorithm, which sendSignedRequest then passes to the a_2
        // constructor.
        if (!"SM3".equals(algorithm)) {
            throw new Exception("signPKCS7_SM2:hashAlg " + algorithm + " not supported");
        }

        // signNext and hashMap are shared with BatchSignCallback, which moves the batch forward
        // one entry at a time.
        final boolean[] signNext = {false};
        final HashMap hashMap = new HashMap<>(listBase64Data.size());

        // Only the first entry is decoded here. Later entries are decoded in BatchSignCallback
        // just before they are sent, so a bad later entry fails mid-batch after earlier ones have
        // been signed.
        final byte[] originData = BusinessLocalPublicUtils.base64decode(listBase64Data.get(0));
        if (originData == null || originData.length == 0) {
            batchSignListener.onError(0, "0X00400000");
            return;
        }
        // Installed before the first request, because per-entry results travel through
        // decryptHandler to BatchSignCallback, and only the end of the batch reaches this handler.
        setBatchSignListener(batchSignListener);
        // Index 0 starts the chain. Each success reaches BatchSignCallback on the Looper thread,
        // which sends index 1, and so on. Three entries mean three round trips in sequence, never
        // in parallel.
        sendSignedRequest(0, remoteURL, yourStateCode, dataCenterUrl, userName, deviceId, originData, respondId, algorithm,
                new BatchSignCallback(this, hashMap, listBase64Data, signNext, remoteURL, yourStateCode, dataCenterUrl, userName, deviceId, respondId, algorithm));
    }


    /**
     * Sends every object in one request. KEY hashes deviceId followed by userName, and deviceId is
     * not among the checked parameters.
     */
    @SneakyThrows
    public void batchDecrypt(String remoteURL, String yourStateCode, String dataCenterUrl, String userName, String deviceId, List<BxCipherDecObj> bxObjs, BXBatchEncKeyDecListener batchDecryptListener) {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(remoteURL) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName) ||
                batchDecryptListener == null ||
                bxObjs == null || bxObjs.size() == 0
        ) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        // Only the hashed identifier travels; no local secret is read for this call.
        String KEY = hashConcatenated(deviceId, userName);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(KEY)) {
            batchDecryptListener.onError("0X00880000");
            return;
        }
        SocketRequestSender socketRequestSender = new SocketRequestSender(context);
        socketRequestSender.sendBatchDecryptRequest(remoteURL, yourStateCode, dataCenterUrl, userName, KEY, bxObjs, BusinessLocalPublicUtils.getId(context, userName), new BusinessResponseListener() {
            @Override
            public void onSuccess(Object businessResponse) {
                // A success whose list is null or empty is turned into 0X00830000.
                List<BxCipherDecObj> bxCipherDecObjList = ((SocketResponseSM2Form) businessResponse).Data.bxCipherDecObjs;
                if (bxCipherDecObjList == null || bxCipherDecObjList.isEmpty()) {
                    postToEncKeyDecHandler(101, "0X00830000");
                } else {
                    postToEncKeyDecHandler(100, bxCipherDecObjList);
                }
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData errorResponse) {
                postToEncKeyDecHandler(101, errorResponse.result);
            }
        });
        setEncKeyDecListener(batchDecryptListener);
    }


    /**
     * Decrypts up to 20 server randoms one after another through sendRequestWithSignature. The
     * result is a map from each Base64 entry to its result, delivered via batchSignHandler.
     */
    public void batchDecryptKeys(String accessToken, String userType, String clientCert, String sessionID, String userID,
                                 List<String> encKeyList, BatchSignListener batchSignListener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(accessToken) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(sessionID)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userID) || batchSignListener == null || encKeyList==null||encKeyList.size() == 0) {
                throw new Exception("parameterIsEmptyOrNull");
            }
            // Same 20-entry limit as batchSign.
            if (encKeyList.size() > 20) {
                throw new Exception("The size of list can not be greater than 20");
            }

            // error records that a failure happened. The batch stops because BatchResultCollector
            // does not send the next entry after a failure.
            final boolean[] error = new boolean[1];
            error[0] = false;
            final HashMap<String, String> signMap = new HashMap<>(encKeyList.size());
            // Each entry must decode to exactly 32 bytes. A first entry that fails to decode is
            // reported to the listener directly and nothing is sent; a decodable entry of 16 bytes
            // gives 0X00430000.
            byte[] ServerRandomA = BusinessLocalPublicUtils.base64decode(encKeyList.get(0));
            if (ServerRandomA == null || ServerRandomA.length == 0) {
                batchSignListener.onError(0, "0X00400000");
            } else {
                if (ServerRandomA.length != 32) {
                    batchSignListener.onError(0, "0X00430000");
                    return;
                }

                // Arguments go by position: accessToken, userType, clientCert, sessionID and
                // userID fill sendRequestWithSignature's name, id, api_uri, key and authAk.
                sendRequestWithSignature(0, accessToken, userType, clientCert, sessionID, userID, ServerRandomA,
                        new BatchResultCollector(this, signMap, encKeyList, error, accessToken, userType, clientCert, sessionID, userID));
                // Installed after the first request; the final map arrives through this handler.
                setBatchSignListener(batchSignListener);
            }
        } catch (Throwable thrown) {
            // Rethrows anything, including the checked Exception for bad parameters, without a
            // throws clause.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * 获取证书
     * @param baseCertListener 回调方法
     */
    public void getCertificate(final String accessToken, final String userType, final String clientCert,
                               final String sessionID, final String userID,
                               final CertBusData CertBusData, BaseCertListener baseCertListener) {
        try {
            // Requests a certificate and, on success, stores the material the later session-based
            // calls need. Here userType, clientCert and CertBusData are not checked.
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(accessToken) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(sessionID)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userID)
                    || baseCertListener == null ) {
                throw new Exception("parameterIsEmptyOrNull");
            }


            CUSCertResponseData data;

            // The registration output supplies the key part, kept locally as PK_srv_ in Base64,
            // and the client part, sent as keyParam.
            byte[] keyAlias = doRegister();
            if (keyAlias == null || keyAlias.length == 0) {
                data = new CUSCertResponseData();
                data.errorCode = "0X00860000";
                baseCertListener.onCertError(data);
                return;
            }

            KeyExchangeData keyExchangeData = null;
            try {
                keyExchangeData = new KeyExchangeData(keyAlias);
            } catch (Exception ignored) {
            }
            if (keyExchangeData == null || keyExchangeData.getKeyPart() == null || keyExchangeData.getKeyPart().length==0||
                    keyExchangeData.getClientPart().getEncoded() == null || keyExchangeData.getClientPart().getEncoded().length==0) {
                data = new CUSCertResponseData();
                data.errorCode = "0X00860000";
                baseCertListener.onCertError(data);
                return;
            }
            final String PK_srv_ = BusinessLocalPublicUtils.base64encode(keyExchangeData.getKeyPart());
            final String keyParam = BusinessLocalPublicUtils.base64encode(keyExchangeData.getClientPart().getEncoded());
            // clientID is the id that saveCredentials appends to the secret, and it is also sent
            // to the server.
            final String clientID = BusinessLocalPublicUtils.getId(context, sessionID);
            // keyAliasName goes to the server, while encKeyConfigName only encrypts the stored
            // secret. Both are built from userID then sessionID.
            final String keyAliasName = hashConcatenated(userID, sessionID);
            final String encKeyConfigName = makeKey(userID, sessionID);
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyAliasName) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(encKeyConfigName)) {
                data = new CUSCertResponseData();
                data.errorCode = "0X00880000";
                baseCertListener.onCertError(data);
                return;
            }

            BusinessResponseListener businessResponseListener = new BusinessResponseListener() {
                @Override
                public void onError(SocketResponseForm.SocketResponseData responseData) {
                    CUSCertResponseData data = new CUSCertResponseData();
                    data.errorCode = responseData.result;
                    data.errorMsg = responseData.msg;
                    postToCertHandler(101, data);
                }

                @Override
                public void onSuccess(Object object) {
                    SocketResponseSM2Form socketResponseSM2Form = (SocketResponseSM2Form) object;
                    // The key returned as p is required; a reply without it gives 0X00200000 and
                    // nothing is stored.
                    String pkReceive = socketResponseSM2Form.Data.responseInfo.p;
                    if (pkReceive != null && !pkReceive.isEmpty()) {
                        // Stores p as the public key under sessionID, and PK_srv_ followed by
                        // clientID encrypted under encKeyConfigName. This is the secret that
                        // sendRequestWithSignature and the first decryptDigitalEnvelope overload
                        // later read with makeKey(userID, sessionID).
                        boolean configWriteSuccess = saveCredentials(sessionID, encKeyConfigName, PK_srv_, clientID, pkReceive);
                        if (!configWriteSuccess) {

                            CUSCertResponseData

                             errorInfo = new CUSCertResponseData();
                            // If storage fails, the certificate is withheld and the listener gets
                            // 0X00300000.
                            errorInfo.errorCode = "0X00300000";
                            postToCertHandler(101, errorInfo);
                            return;
                        }
                        CUSCertResponseData certificationResult = new CUSCertResponseData();
                        // On success, errorCode carries the server's result field rather than a
                        // fixed code.
                        certificationResult.errorCode = socketResponseSM2Form.Data.result;
                        certificationResult.errorMsg = socketResponseSM2Form.Data.msg;
                        certificationResult.cert = socketResponseSM2Form.Data.responseInfo.cert;
                        certificationResult.publicKey = pkReceive;
                        postToCertHandler(100, certificationResult);
                    } else {
                        CUSCertResponseData errorInfo = new CUSCertResponseData();
                        errorInfo.errorCode = "0X00200000";
                        postToCertHandler(101, errorInfo);
                    }
                }
            };
            SocketRequestSender requestControllerCUSInterface = new SocketRequestSender(context);
            requestControllerCUSInterface.requestCertificate(accessToken, userType, clientCert, sessionID, keyAliasName, keyParam, clientID,
                    CertBusData, businessResponseListener);
            // Installed after the request is sent; results arrive via certHandler.
            setCertListener(baseCertListener);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * p10请求证书
     * @param baseListener 回调方法
     */
    public void requestCertificateByP10(String accessToken, String userType, String clientCert, final String sessionID,
                                        final String userID,
                                        final UserInfoForP10Data uP10InfoForCA, BaseListener baseListener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(accessToken) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(sessionID)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userID)
                    || uP10InfoForCA == null || baseListener == null) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            // A reply without a certificate is reported as 0X00110000; nothing is stored locally.
            BusinessResponseListener businessResponseListener = new BusinessResponseListener() {
                @Override
                public void onError(SocketResponseForm.SocketResponseData responseData) {
                    postToBaseListener(101, responseData.result);
                }

                @Override
                public void onSuccess(Object object) {
                    String cert = ((SocketResponseSM2Form) object).Data.responseInfo.cert;
                    if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(cert)) {
                        postToBaseListener(101, "0X00110000");
                    } else {
                        postToBaseListener(100, cert);
                    }
                }
            };
            SocketRequestSender requestControllerCUSInterface = new SocketRequestSender(context);
            final String clientID = BusinessLocalPublicUtils.getId(context, sessionID);
            // Only the P10 data, the session identifiers and getId's value for the session are
            // sent; no hashing is done here.
            requestControllerCUSInterface.requestCertificateByP10(accessToken, userType, clientCert, sessionID, userID, uP10InfoForCA, clientID, businessResponseListener);
            setBaseListener(baseListener);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * 查询证书
     * @param baseListener 回调方法
     */
    public void queryCertificate(String accessToken, String userType, String clientCert, final String sessionID,
                                 final String userID, BaseListener baseListener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(accessToken) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(sessionID)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userID)
                    || baseListener == null) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            // Only the hashed alias, built from userID then sessionID, goes to the server; nothing
            // local is read or written.
            final String keyAliasName = hashConcatenated(userID, sessionID);
            BusinessResponseListener businessResponseListener = new BusinessResponseListener() {
                @Override
                public void onError(SocketResponseForm.SocketResponseData responseData) {
                    postToBaseListener(101, responseData.result);
                }

                @Override
                public void onSuccess(Object object) {
                    String cert = ((SocketResponseSM2Form) object).Data.responseInfo.cert;
                    if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(cert)) {
                        postToBaseListener(101, "0X00110000");
                    } else {
                        postToBaseListener(100, cert);
                    }
                }
            };
            SocketRequestSender requestControllerCUSInterface = new SocketRequestSender(context);
            final String clientID = BusinessLocalPublicUtils.getId(context, sessionID);
            // Same reply handling as requestCertificateByP10: a missing certificate gives
            // 0X00110000.
            requestControllerCUSInterface.queryCertificate(accessToken, userType, clientCert, sessionID, keyAliasName, clientID, businessResponseListener);
            setBaseListener(baseListener);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * 远程解密
     * @param baseListener 回调方法
     * @throws IOException
     */
    public void decryptDigitalEnvelope(final String accessToken, final String userType, final String clientCert,
                                       @NonNull final String sessionID, @NonNull final String userID,
                                       @NonNull final byte[] encData, final int Algorithm,
                                       final int AlgorithmMode, final byte[] user_Iv,
                                       @NonNull BaseListener baseListener) throws IOException {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(accessToken) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(sessionID)
                    || baseListener == null
                    || encData == null || encData.length == 0) {
                throw new Exception("parameterIsEmptyOrNull");
            }
            // The first five characters of sessionID select the envelope format, so sessionID must
            // look like "10001_...". Any prefix other than the two handled throws "unknown CA
            // error.".
            String caName = getUserPrefix(sessionID);
            if (caName.equals("10001")) {

                // Expected DER layout: a sequence whose element 1 is a sequence of x, y, a 32-byte
                // octet string and a ciphertext octet string, and whose element 3 is a bit string
                // with the content ciphertext. A different structure throws, and the outer catch
                // rethrows it.
                ASN1Sequence sequence = (ASN1Sequence) new ASN1InputStream(encData).readObject();
                ASN1Sequence signInfoSet = (ASN1Sequence) (sequence.getObjectAt(1));
                ASN1BitString encryptedContent = (ASN1BitString) (sequence.getObjectAt(3));
                byte[] ciphertext = encryptedContent.getBytes();
                if (ciphertext == null || ciphertext.length == 0) {
                    throw new Exception("parse digital envelope error.");
                }

                // The four parts are read by position, so their order in the envelope is fixed.
                ASN1Integer R1x = (ASN1Integer) signInfoSet.getObjectAt(0);
                ASN1Integer R1y = (ASN1Integer) signInfoSet.getObjectAt(1);
                DEROctetString R2 = (DEROctetString) signInfoSet.getObjectAt(2);
                DEROctetString C = (DEROctetString) signInfoSet.getObjectAt(3);
                // 密钥密文: R1x || R1y || R2 || C
                byte[] KEYCIPHER = new byte[96 + C.getOctets().length];

                ByteUtil ecc = null;

                // Each coordinate contributes the first 32 bytes of ByteUtil.toByteArray's output,
                // and fewer bytes make arraycopy throw. With a 16-byte C, KEYCIPHER is 96 + 16 =
                // 112 bytes.
                System.arraycopy(ByteUtil.toByteArray(R1x.getValue()), 0, KEYCIPHER, 0, 32);
                System.arraycopy(ByteUtil.toByteArray(R1y.getValue()), 0, KEYCIPHER, 32, 32);
                System.arraycopy(R2.getOctets(), 0, KEYCIPHER, 64, 32);
                System.arraycopy(C.getOctets(), 0, KEYCIPHER, 96, C.getOctets().length);

                // keyAliasName goes to the server; encKeyConfigName names the secret that
                // getCertificate stored under sessionID.
                final String keyAliasName = hashConcatenated(userID, sessionID);
                final String encKeyConfigName = makeKey(userID, sessionID);
                if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyAliasName) | BusinessLocalPublicUtils.parameterIsEmptyOrNull(encKeyConfigName)) {
                    baseListener.onError("0X00880000");
                    return;
                }
                // An empty string means no secret, a different id, or a secret stored with another
                // userID/sessionID pair.
                String customKeyStr = readEncryptedValue(sessionID, encKeyConfigName);
                if (customKeyStr.isEmpty()) {
                    baseListener.onError("0X00310000");
                    return;
                }
                byte[] customKey = BusinessLocalPublicUtils.base64decode(customKeyStr);
                byte[] customKey_digit = null;
                // The local partial result, not the envelope, is what leaves the device. KEYCIPHER
                // stays captured for combineDecrypt in the reply.
                customKey_digit = clientDecrypt(customKey, KEYCIPHER);
                if (customKey_digit == null || customKey_digit.length == 0) {
                    baseListener.onError("0X00820000");
                    return;
                }
                // Sent as Base64 in the key-decrypt request.
                final String KeyCipher = BusinessLocalPublicUtils.base64encode(customKey_digit);


                final byte[] finalLocalRandom = KEYCIPHER;
                BusinessResponseListener businessResponseListener = new BusinessResponseListener() {
                    @Override
                    public void onError(SocketResponseForm.SocketResponseData responseData) {
                        postToBaseListener(101, responseData.result);
                    }

                    @Override
                    public void onSuccess(Object object) {
                        SocketResponseSM2Data value = ((SocketResponseSM2Form) object).Data;
                        // The server's secondCipher must be present (else 0X00830000) and decode
                        // to at least one byte (else 0X00400000).
                        String key_cipher = value.responseInfo.secondCipher;
                        if (key_cipher == null || key_cipher.isEmpty()) {
                            postToBaseListener(101, "0X00830000");
                            return;
                        }
                        byte[] KeyCipher = BusinessLocalPublicUtils.base64decode(key_cipher);
                        if (KeyCipher == null || KeyCipher.length == 0) {
                            postToBaseListener(101, "0X00400000");
                            return;
                        }
                        // Joins the server's partial result with the same KEYCIPHER that went
                        // through clientDecrypt. The output is the key for the content ciphertext.
                        byte[] plainContent = combineDecrypt(KeyCipher, finalLocalRandom);
                        if (plainContent == null || plainContent.length == 0) {
                            postToBaseListener(101, "0X00840000");
                            return;
                        }
                        // Mode and algorithm are checked only after the server answers. Modes 48
                        // and 49 and algorithms 64 and 65 are the accepted values.
                        if ((AlgorithmMode != 48) && (AlgorithmMode != 49)) {
                            postToBaseListener(101, "0X00a30000");
                            return;
                        }
                        if ((Algorithm != 64) && (Algorithm != 65)) {
                            postToBaseListener(101, "0X00a20000");
                            return;
                        }
                        byte[] encryptedContentKey = null;

                        // 模式49使用IV
                        if (Algorithm == 64) {
                            // Algorithm 64 passes an explicit length of 32 to CryptoHelper, and
                            // mode 49 also passes user_Iv. A failure leaves the result null and is
                            // reported as 0X00a10000.
                            if (AlgorithmMode == 48) {
                                try {
                                    encryptedContentKey = CryptoHelper.decryptEcb(ciphertext, plainContent, 32);
                                } catch (Exception ee) {}
                            }

                            if (AlgorithmMode == 49) {
                                try {
                                    encryptedContentKey = CryptoHelper.decryptCbc(ciphertext, plainContent, user_Iv, 32);
                                } catch (Exception ee) {}
                            }
                        }
                        // Algorithm 65 uses the envelope variants, which take no length argument.
                        if (Algorithm == 65) {
                            if (AlgorithmMode == 48) {
                                try {
                                    encryptedContentKey = CryptoHelper.decryptEnvelopeEcb(ciphertext, plainContent);
                                } catch (Exception ee) {}
                            }

                            if (AlgorithmMode == 49) {
                                try {
                                    encryptedContentKey = CryptoHelper.decryptEnvelopeCbc(ciphertext, plainContent, user_Iv);
                                } catch (Exception ee) {}
                            }
                        }

                        byte[] contentKey = null;
                        if ((encryptedContentKey == null) || (encryptedContentKey.length == 0)) {
                            postToBaseListener(101, "0X00a10000");
                            return;
                        }
                        try {
                            // The decrypted blob is DER: element 2 is an octet string wrapping a
                            // sequence whose element 1 is the key as an integer.
                            ASN1Sequence sEnvelopedData = (ASN1Sequence) new ASN1InputStream(encryptedContentKey).readObject();
                            DEROctetString algorithm_bug = (DEROctetString) sEnvelopedData.getObjectAt(2);
                            ASN1Sequence keyWrap = (ASN1Sequence) new ASN1InputStream(algorithm_bug.getOctets()).readObject();
                            ASN1Integer sba = (ASN1Integer) keyWrap.getObjectAt(1);
                            // BigInteger.toByteArray prepends a zero byte when the top bit is set.
                            // That is why a 33-byte value starting with 0 is trimmed to 32 below.
                            contentKey = sba.getValue().toByteArray();
                        } catch (IOException ee) { }
                        // A 32-byte key is posted as Base64. A 33-byte key with a leading zero has
                        // that byte dropped; anything else gives 0X00B10000.
                        if ((contentKey != null) && (contentKey.length == 32)) {
                            final String KeyGet = BusinessLocalPublicUtils.base64encode(contentKey);
                            postToBaseListener(100, KeyGet);
                        } else if ((contentKey != null) && (contentKey.length == 33) && (contentKey[0] == 0)) {
                            //去掉zero
                            byte[] contentKey_2 = new byte[32];
                            System.arraycopy(contentKey, 1, contentKey_2, 0, 32);
                            final String KeyGet = BusinessLocalPublicUtils.base64encode(contentKey_2);
                            postToBaseListener(100, KeyGet);
                        } else {
                            postToBaseListener(101, "0X00B10000");
                        }
                    }
                };
                SocketRequestSender requestControllerCUSInterface = new SocketRequestSender(context);
                final String clientID = BusinessLocalPublicUtils.getId(context, sessionID);
                // Carries keyAliasName and the Base64 local result; the reply handler does the
                // rest.
                requestControllerCUSInterface.requestKeyDecrypt(accessToken, userType, clientCert, sessionID, keyAliasName, KeyCipher, clientID, businessResponseListener);

            } else if (caName.equals("10002")) {
                // Format "10002" starts with a 4-byte little-endian length of the content
                // ciphertext, so at least 5 bytes are needed.
                if (encData.length <= 4) {
                    throw new Exception("parameter error.");
                }
                // 格式: 4字节小端长度 + 密文 + 密钥密文
                byte[] keyLengthBytes = Arrays.copyOf(encData, 4);
                // The length comes from the first four bytes only, read little-endian.
                int keyLength = BusinessLocalPublicUtils.byteArrayToInt_LE(keyLengthBytes);
                // Example: 244 bytes with a length field of 32 pass, since 32 < 244 - 100, 244 -
                // 32 - 100 = 112, and both 32 and 112 are multiples of 16. The ciphertext is bytes
                // 4..35 and the remaining 208 bytes go to clientDecrypt.
                if (keyLength <= 0 || keyLength >= encData.length - 4 - 96 || (encData.length - keyLength - 4 - 96) % 16 != 0 || keyLength % 16 != 0) {
                    throw new Exception("parameter error.");
                }
                // The content ciphertext starts right after the length field.
                byte[] ciphertext = new byte[keyLength];
                System.arraycopy(encData, 4, ciphertext, 0, ciphertext.length);
                // Everything after the ciphertext, at least 96 bytes by the checks above, is used
                // whole as the key ciphertext.
                byte[] encryptedContent = new byte[encData.length - 4 - keyLength];
                System.arraycopy(encData, 4 + keyLength, encryptedContent, 0, encryptedContent.length);


                final String keyAliasName = hashConcatenated(userID, sessionID);
                final String encKeyConfigName = makeKey(userID, sessionID);
                if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyAliasName) | BusinessLocalPublicUtils.parameterIsEmptyOrNull(encKeyConfigName)) {
                    baseListener.onError("0X00880000");
                    return;
                }
                String customKeyStr = readEncryptedValue(sessionID, encKeyConfigName);
                if (customKeyStr.isEmpty()) {
                    baseListener.onError("0X00310000");
                    return;
                }
                byte[] customKey = BusinessLocalPublicUtils.base64decode(customKeyStr);

                byte[] customKey_digit = null;
                // Here the tail is passed to clientDecrypt as it stands, with no rebuilding, and
                // the same array goes to combineDecrypt later.
                customKey_digit = clientDecrypt(customKey, encryptedContent);
                if (customKey_digit == null || customKey_digit.length == 0) {
                    baseListener.onError("0X00820000");
                    return;
                }
                final String KeyCipher = BusinessLocalPublicUtils.base64encode(customKey_digit);

                final byte[] finalLocalRandom1 = encryptedContent;
                BusinessResponseListener businessResponseListener = new BusinessResponseListener() {
                    @Override
                    public void onError(SocketResponseForm.SocketResponseData responseData) {
                        postToBaseListener(101, responseData.result);
                    }

                    @Override
                    public void onSuccess(Object object) {
                        SocketResponseSM2Data value = ((SocketResponseSM2Form) object).Data;
                        String key_cipher = value.responseInfo.secondCipher;
                        if (key_cipher == null || key_cipher.isEmpty()) {
                            postToBaseListener(101, "0X00830000");
                            return;
                        }
                        byte[] KeyCipher = BusinessLocalPublicUtils.base64decode(key_cipher);
                        if (KeyCipher == null || KeyCipher.length == 0) {
                            postToBaseListener(101, "0X00400000");
                            return;
                        }
                        // Same sequence as the "10001" branch: the server's secondCipher joined
                        // with the local tail gives the content key.
                        byte[] plainContent = combineDecrypt(KeyCipher, finalLocalRandom1);
                        if (plainContent == null || plainContent.length == 0) {
                            postToBaseListener(101, "0X00840000");
                            return;
                        }
                        if ((AlgorithmMode != 48) && (AlgorithmMode != 49)) {
                            postToBaseListener(101, "0X00a30000");
                            return;
                        }
                        if ((Algorithm != 64) && (Algorithm != 65)) {
                            postToBaseListener(101, "0X00a20000");
                            return;
                        }
                        byte[] encryptedContentKey = null;

                        // 模式49使用IV
                        if (Algorithm == 64) {
                            if (AlgorithmMode == 48) {
                                try {
                                    encryptedContentKey = CryptoHelper.decryptEcb(ciphertext, plainContent, 32);
                                } catch (Exception ee) {

                                }
                            }

                            if (AlgorithmMode == 49) {
                                try {
                                    encryptedContentKey = CryptoHelper.decryptCbc(ciphertext, plainContent, user_Iv, 32);
                                } catch (Exception ee) {

                                }
                            }
                        }
                        // In this format, algorithm 65 uses the packed variants instead of the
                        // envelope ones.
                        if (Algorithm == 65) {
                            if (AlgorithmMode == 48) {
                                try {
                                    encryptedContentKey = CryptoHelper.decryptPackedEcb(ciphertext, plainContent);
                                } catch (Exception ee) {

                                }
                            }

                            if (AlgorithmMode == 49) {
                                try {
                                    encryptedContentKey = CryptoHelper.decryptPackedCbc(ciphertext, plainContent, user_Iv);
                                } catch (Exception ee) {
                                }
                            }
                        }

                        byte[] contentKey = null;
                        if ((encryptedContentKey == null) || (encryptedContentKey.length == 0)) {
                            postToBaseListener(101, "0X00a10000");
                            return;
                        }
                        ASN1Sequence sEnvelopedData = null;
                        try {
                            // Here the key is read from element 3 as a bit string and must be
                            // exactly 32 bytes. No zero trimming happens.
                            sEnvelopedData = (ASN1Sequence) new ASN1InputStream(encryptedContentKey).readObject();
                            ASN1BitString sba = (ASN1BitString) sEnvelopedData.getObjectAt(3);
                            contentKey = sba.getBytes();
                        } catch (IOException ee) {}
                        // A result of any other length, including a parse failure, gives
                        // 0X00B10000.
                        if ((contentKey != null) && (contentKey.length == 32)) {
                            final String KeyGet = BusinessLocalPublicUtils.base64encode(contentKey);
                            postToBaseListener(100, KeyGet);
                            return;
                        } else {
                            postToBaseListener(101, "0X00B10000");
                            return;
                        }
                    }
                };
                SocketRequestSender requestControllerCUSInterface = new SocketRequestSender(context);
                final String clientID = BusinessLocalPublicUtils.getId(context, sessionID);
                requestControllerCUSInterface.requestKeyDecrypt(accessToken, userType, clientCert, sessionID, keyAliasName, KeyCipher, clientID,
                        businessResponseListener);
            } else {
                throw new Exception("unknown CA error.");
            }
            // Reached only by the two format branches, each of which has already sent its request.
            setBaseListener(baseListener);
        } catch (Throwable thrown) {
            // Rethrows undeclared, including the checked Exceptions for bad parameters or format.
            throw sneakyThrow(thrown);
        }
    }


    /**
     * Builds a PKCS#7-style signature over plainText, with the signing split between device and
     * server. appTicket and domain are forwarded without checks.
     */
    public void signPkcs7(final String appId, final String appTicket, final String domain, final String userId, String tag,
                                 final byte[] plainText, String subjectDn, String pkcs7Way, BaseListener baseListener) throws IOException {
        try {
            if (//
                    BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId) || //
                            BusinessLocalPublicUtils.parameterIsEmptyOrNull(userId) || //
                            BusinessLocalPublicUtils.parameterIsEmptyOrNull(tag) || //
                            baseListener == null || //
                            plainText == null || //
                            plainText.length == 0 || //
                            BusinessLocalPublicUtils.parameterIsEmptyOrNull(subjectDn) || //
                            BusinessLocalPublicUtils.parameterIsEmptyOrNull(pkcs7Way)) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            /** step0: init pkcs7 */
            if (!"SM3".equals(pkcs7Way)) {                              //pkcs7Way 只能传 SM3
                throw new Exception("signPKCS7_SM2:hashAlg " + pkcs7Way + " not supported");
            }

            X509Certificate[] rootArray = {null};
            // Same static parse call as in verifySm2Signature, written through a null cast. Java
            // resolves static calls by type, so the null is never dereferenced.
            rootArray[0] = ((a.d.a.d.g) null).a(BusinessLocalPublicUtils.base64decode(subjectDn));        //subectDn 转成 X509 证书 rootArray
            byte[] response1Bytes;
            // Key exchange starts only after the certificate has parsed; a parse failure has
            // already thrown.
            response1Bytes = fetchBusinessData();

            if (null == response1Bytes || response1Bytes.length == 0) {
                baseListener.onError("0X00870000");        //0X00870000,从无感知安全库里取加密密钥失败
                return;
            }

            KeyExchangeData keyExchangeInfo = null;
            try {
                keyExchangeInfo = new KeyExchangeData(response1Bytes);
            } catch (Exception ignored) {

            }
            if (null == keyExchangeInfo || keyExchangeInfo.getClientPart().getEncoded() == null || keyExchangeInfo.getClientPart().getEncoded().length == 0
                    || keyExchangeInfo.getKeyPart() == null || keyExchangeInfo.getKeyPart().length == 0) {
                //密钥为空
                baseListener.onError("0X00870000");        //0X00870000,从无感知安全库里取加密密钥失败
                return;
            }


            // lastKey is the key part kept for combineSignature; certId is the client part sent to
            // the server.
            final byte[] lastKey = keyExchangeInfo.getKeyPart();
            final String certId = BusinessLocalPublicUtils.base64encode(keyExchangeInfo.getClientPart().getEncoded());
            a.d.a.a.a_2 sdkPKCS7Init = null;

            byte[] sdkPkcs7Bytes = null;

            /** step1 init 客户端 pkcs7 */
            try {
                // If construction throws, sdkPKCS7Init stays null, the b call then throws and is
                // swallowed too, and the check below reports 0X008a0000.
                sdkPKCS7Init = new a.d.a.a.a_2(null, rootArray, "SM3", new Date());
            } catch (Exception e) {
            }
            try {
                // b is given the plaintext and c() returns the bytes the server signs, so the same
                // object is kept for the final step.
                sdkPKCS7Init.b(plainText);
                sdkPkcs7Bytes = sdkPKCS7Init.c();
            } catch (Exception e) {
            }
            if (null == sdkPKCS7Init || null == sdkPkcs7Bytes || sdkPkcs7Bytes.length == 0) {
                baseListener.onError("0X008a0000");        //0X008a0000,客户端 PKCS7 初始化失败
                return;
            }
            final a.d.a.a.a_2 sdkPKCS7InitFinal = sdkPKCS7Init;

            /** 准备请求数据 */
            String keyExchangeRequest = hashConcatenated(tag, userId);
            // keyExchangeRequest hashes tag then userId and goes to the server.
            // clientCipherKeyName names the secret stored under userId.
            final String clientCipherKeyName = makeKey(tag, userId);

            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyExchangeRequest) || //
                    BusinessLocalPublicUtils.parameterIsEmptyOrNull(clientCipherKeyName)) {   //0X00880000,加密算法返回为空
                baseListener.onError("0X00880000");
                return;
            }

            // The server signs the Base64 of the a_2 output, not the caller's plaintext.
            String plainTextH = BusinessLocalPublicUtils.base64encode(sdkPkcs7Bytes);
            new SocketRequestSender(context).requestSignPkcs7(appId, appTicket, domain, userId, plainTextH, keyExchangeRequest, certId, BusinessLocalPublicUtils.getId(context, userId), (Object) new BusinessResponseListener() {
                @Override
                public void onSuccess(Object obj) {
                    SocketResponseSM2Form socketResponseForm = (SocketResponseSM2Form) obj;
                    //客户端获取服务端密钥
                    String encryptedMessage = readEncryptedValue(userId, clientCipherKeyName);
                    // The secret is read inside the reply, under userId with makeKey(tag, userId).
                    byte[] encryptedMessageBytes = BusinessLocalPublicUtils.base64decode(encryptedMessage);
                    if ((BusinessLocalPublicUtils.parameterIsEmptyOrNull(encryptedMessage)) || (encryptedMessageBytes == null || encryptedMessageBytes.length == 0)) {   //0X00310000,从无感知安全库里取密钥失败
                        postToBaseListener(101, "0X00310000");
                        return;
                    }

                    // r, s2 and s3 follow the same presence and decoding rules as in the other
                    // signing flows.
                    String encryptedLastKeyC = socketResponseForm.Data.responseInfo.r;
                    String encryptedLastKeyD = socketResponseForm.Data.responseInfo.s2;
                    String encryptedLastKeyEi = socketResponseForm.Data.responseInfo.s3;
                    if (encryptedLastKeyC == null || encryptedLastKeyD == null || encryptedLastKeyEi == null || encryptedLastKeyC.isEmpty() || encryptedLastKeyD.isEmpty() || encryptedLastKeyEi.isEmpty()) {
                        postToBaseListener(101, "0X00210000");        //0X00210000,服务端返回数据为空
                        return;
                    }
                    byte[] encryptedLastKeyCBytes = BusinessLocalPublicUtils.base64decode(encryptedLastKeyC);
                    byte[] encryptedLastKeyDBytes = BusinessLocalPublicUtils.base64decode(encryptedLastKeyD);
                    byte[] encryptedLastKeyEiBytes = BusinessLocalPublicUtils.base64decode(encryptedLastKeyEi);

                    if ((encryptedLastKeyCBytes == null || encryptedLastKeyCBytes.length == 0) || (encryptedLastKeyDBytes == null || encryptedLastKeyDBytes.length == 0) || (encryptedLastKeyEiBytes == null || encryptedLastKeyEiBytes.length == 0)) {
                        postToBaseListener(101, "0X00400000");        //0X00400000,base64解码错误
                        return;
                    }
                    /** step5: 客户端用会话密钥解密最后的密钥 */
                    byte[] lastKeyPlainBytes = combineSignature(encryptedMessageBytes, lastKey, encryptedLastKeyCBytes, encryptedLastKeyDBytes, encryptedLastKeyEiBytes);
                    if (lastKeyPlainBytes == null || lastKeyPlainBytes.length == 0) {
                        postToBaseListener(101, "0X00850000");        //0X00850000,解密最后的密钥失败
                        return;
                    }
                    byte[] lastMessageBytesFinal = new byte[0];
                    try {
                        // The combined raw signature is DER-encoded by SM2Signature and passed to
                        // the same a_2 object that produced the request bytes. Its output is the
                        // posted result.
                        lastMessageBytesFinal = sdkPKCS7InitFinal.c(SM2Signature.fromRawBytes(lastKeyPlainBytes).getEncoded());
                    } catch (Exception ex) {
                    }
                    if (lastMessageBytesFinal == null || lastMessageBytesFinal.length == 0) {
                        postToBaseListener(101, "0X008b0000");        //0X008B0000,使用PKCS7解签失败
                        return;
                    }
                    postToBaseListener(100, BusinessLocalPublicUtils.base64encode(lastMessageBytesFinal));

                }

                @Override
                public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                    postToBaseListener(101, socketResponseData.result);
                }
            });
            setBaseListener(baseListener);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Decrypts ciphertext in three stages. The SM2 ciphertext in aad is opened jointly with the
     * server, the result unwraps the key in tag, and that key decrypts ciphertext. mobileReadFlag
     * and appTicket are forwarded unchecked.
     */
    public void decryptWithModes(String appId, String appTicket, String mobileReadFlag, @NonNull final String domain, @NonNull final String accountName, @NonNull byte[] ciphertext, @NonNull byte[] aad, @NonNull byte[] tag, int m_Nm, int m_Na, byte[] m_AAD, @NonNull BaseListener baseListener) throws IOException {
        try {
            if (//
                    BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId) || //
                            BusinessLocalPublicUtils.parameterIsEmptyOrNull(domain) || //
                            baseListener == null || //
                            aad == null || //
                            aad.length == 0|| //
                            tag == null|| //
                            tag.length == 0|| //
                            ciphertext == null || //
                            ciphertext.length == 0) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            // aad must be at least 97 bytes before parsing is attempted.
            if (aad.length < 97) {
                throw new Exception("data with SM2decrypt can be 97 or longer");
            }

            // aad is parsed as a DER sequence of x, y, a 32-byte octet string and the ciphertext
            // octet string; another layout throws and is rethrown.
            ASN1InputStream m2 = new ASN1InputStream(aad);
            ASN1Sequence aSn1Sequence = (ASN1Sequence) m2.readObject();

            ASN1Integer X = (ASN1Integer) aSn1Sequence.getObjectAt(0);
            ASN1Integer Y = (ASN1Integer) aSn1Sequence.getObjectAt(1);
            DEROctetString userCString = (DEROctetString) aSn1Sequence.getObjectAt(2);
            DEROctetString userMString = (DEROctetString) aSn1Sequence.getObjectAt(3);

            // data is rebuilt as x || y || C || M, so a 20-byte M gives 116 bytes. Both
            // clientDecrypt and combineDecrypt receive this same array.
            byte[] data = new byte[96 + userMString.getOctets().length];
            System.arraycopy(ByteUtil.toByteArray(X.getValue()), 0, data, 0, 32);
            System.arraycopy(ByteUtil.toByteArray(Y.getValue()), 0, data, 32, 32);
            System.arraycopy(userCString.getOctets(), 0, data, 64, 32);
            System.arraycopy(userMString.getOctets(), 0, data, 96, userMString.getOctets().length);

            // keyExchangeRequest hashes accountName then domain and is sent. clientCipherKeyName
            // names the secret stored under domain.
            String keyExchangeRequest = hashConcatenated(accountName, domain);
            final String clientCipherKeyName = makeKey(accountName, domain);

            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyExchangeRequest) | //
                    BusinessLocalPublicUtils.parameterIsEmptyOrNull(clientCipherKeyName)) {   //0X00880000,加密算法返回为空
                baseListener.onError("0X00880000");
                return;
            }

            String encryptedMessage = readEncryptedValue(domain, clientCipherKeyName);

            if ((encryptedMessage.isEmpty())) {   //0X00310000,加密密钥或密钥标签为空
                baseListener.onError("0X00310000");
                return;
            }

            /**
             *    客户端：解密服务端数据
             */
            byte[] encryptedMessageBytes = BusinessLocalPublicUtils.base64decode(encryptedMessage);
            // Only this partial result, Base64-encoded, is sent with the decrypt request.
            byte[] firstPlainBytes = clientDecrypt(encryptedMessageBytes, data);

            if (null == firstPlainBytes || firstPlainBytes.length == 0) {
                baseListener.onError("0X00820000");        //0X00820000,无感知安全库解SM2加密算法失败
                return;
            }

            // The server receives the hashed identifier, the partial result and getId's value for
            // domain.
            String cipherD = BusinessLocalPublicUtils.base64encode(firstPlainBytes);
            new SocketRequestSender(context).requestDecrypt(appId, appTicket, mobileReadFlag, domain, keyExchangeRequest, cipherD, BusinessLocalPublicUtils.getId(context, domain), new BusinessResponseListener() {
                @Override
                public void onSuccess(Object obj) {
                    SocketResponseSM2Form socketResponseForm = (SocketResponseSM2Form) obj;
                    String secondCipherH = socketResponseForm.Data.responseInfo.secondCipher;

                    if (secondCipherH == null || secondCipherH.isEmpty()) {
                        postToBaseListener(101, "0X00830000");        //0X00830000,服务端返回数据为空
                        return;
                    }

                    byte[] secondCipher = BusinessLocalPublicUtils.base64decode(secondCipherH);
                    if (null == secondCipher || secondCipher.length == 0) {
                        postToBaseListener(101, "0X00400000");        //0X00400000,base64解码错误
                        return;
                    }

                    // finalResult is the key that unwraps tag. m_Nm selects 64 or 65, and m_Na
                    // selects 48 or 49; mode 49 also passes m_AAD.
                    byte[] finalResult = combineDecrypt(secondCipher, data);

                    if (null == finalResult || finalResult.length == 0) {
                        postToBaseListener(101, "0X00840000");        //0X00840000,结合数据解密失败
                        return;
                    }

                    // These checks run only after the server round trip; invalid codes give
                    // 0X00a30000 or 0X00a20000.
                    if(m_Na!=48&&m_Na!=49)
                    {
                        postToBaseListener(101, "0X00a30000");        //0X00a30000,加密模式错误
                        return;
                    }
                    if(m_Nm!=64&&m_Nm!=65)
                    {
                        postToBaseListener(101, "0X00a20000");        //0X00a20000,对称算法错误
                        return;
                    }

                    // Remains null if the chosen CryptoHelper call throws, which is reported as
                    // 0X00a10000.
                    byte[] aes_key = null;
                    //sdk端解密
                    if(m_Nm==64)
                    {
                        if (m_Na==48)
                        {
                            try {
                                aes_key=CryptoHelper.decryptPrimary(tag,finalResult,32);
                            } catch (Exception e) {
                            }
                        }
                        if (m_Na==49)
                        {
                            try {
                                aes_key=CryptoHelper.decryptPrimaryWithAad(tag,finalResult, m_AAD,32);
                            } catch (Exception e) {
                            }
                        }
                    }
                    if(m_Nm==65)
                    {
                        if (m_Na==48)
                        {
                            try {
                                aes_key=CryptoHelper.decryptSecondary(tag,finalResult);
                            } catch (Exception e) {
                            }
                        }
                        if (m_Na==49)
                        {
                            try {
                                aes_key=CryptoHelper.decryptSecondaryWithAad(tag,finalResult, m_AAD);
                            } catch (Exception e) {

                            }
                        }
                    }
                    if (aes_key == null || aes_key.length == 0)
                    {
                        postToBaseListener(101, "0X00a10000");        //0X00a10000,对称算法解密失败
                        return;
                    }

                    // Only the first 32 bytes of the unwrapped key are used, so it must be at
                    // least 32 bytes long or the copy throws inside the reply handler.
                    byte[] head12 = new byte[32];
                    System.arraycopy(aes_key, 0, head12, 0, 32);

                    byte[] resultBytes;
                    try {
                        // A MobileShieldException maps to an empty result, which is reported as
                        // 0X008e0000.
                        resultBytes = CryptoHelper.decryptData(ciphertext,head12);
                    } catch (MobileShieldException e) {
                        resultBytes = new byte[0];
                    }

                    if (resultBytes == null || resultBytes.length == 0)
                    {
                        postToBaseListener(101, "0X008e0000");        //0X008e0000,数据解密失败
                        return;
                    }

                    /** step11:返回解密结果给用户*/
                    String resultBytesH = BusinessLocalPublicUtils.base64encode(resultBytes);
                    postToBaseListener(100, resultBytesH);
                }

                @Override
                public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                    postToBaseListener(101, socketResponseData.result);
                }
            });
            setBaseListener(baseListener);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    /**
     * Decrypts an SM2 ciphertext jointly with the server and posts the plaintext as Base64. There
     * is no symmetric stage, unlike decryptWithModes.
     */
    public void decryptWithSm2(String appId, String appTicket, String mobileReadFlag, @NonNull final String domain, @NonNull final String accountName, @NonNull byte[] cipherText, BaseListener baseListener) {
        try {
            if (//
                    BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId) || //
                            BusinessLocalPublicUtils.parameterIsEmptyOrNull(domain) || //
                            baseListener == null || //
                            cipherText == null || //
                            cipherText.length == 0) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            // The caller's bytes go to clientDecrypt and combineDecrypt unchanged, with no DER
            // parsing. They must already be in the layout the native code expects.
            if (cipherText.length < 97) {
                throw new Exception("data with SM2decrypt can be 97 or longer");
            }

            /**准备请求数据*/
            String keyExchangeRequest = hashConcatenated(accountName, domain);
            // The secret is read under domain with makeKey(accountName, domain), the same naming
            // as decryptWithModes.
            final String clientCipherKeyName = makeKey(accountName, domain);

            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyExchangeRequest) || //
                    BusinessLocalPublicUtils.parameterIsEmptyOrNull(clientCipherKeyName)) {   //0X00880000,加密算法返回为空
                baseListener.onError("0X00880000");
                return;
            }

            String encryptedMessage = readEncryptedValue(domain, clientCipherKeyName);

            if ((encryptedMessage.isEmpty())) {   //0X00310000,加密密钥或密钥标签为空
                baseListener.onError("0X00310000");
                return;
            }

            /**
             *    客户端：解密服务端数据
             */
            byte[] encryptedMessageBytes = BusinessLocalPublicUtils.base64decode(encryptedMessage);
            // A null or empty result gives 0X00820000 before any request is made.
            byte[] firstPlainBytes = clientDecrypt(encryptedMessageBytes, cipherText);

            if (null == firstPlainBytes || firstPlainBytes.length == 0) {
                baseListener.onError("0X00820000");        //0X00820000,无感知安全库解SM2加密算法失败
                return;
            }

            String cipherD = BusinessLocalPublicUtils.base64encode(firstPlainBytes);
            new SocketRequestSender(context).requestDecrypt(appId, appTicket, mobileReadFlag, domain, keyExchangeRequest, cipherD, BusinessLocalPublicUtils.getId(context, domain), new BusinessResponseListener() {
                @Override
                public void onSuccess(Object obj) {
                    SocketResponseSM2Form socketResponseForm = (SocketResponseSM2Form) obj;
                    String secondCipherH = socketResponseForm.Data.responseInfo.secondCipher;

                    if (secondCipherH == null || secondCipherH.isEmpty()) {
                        postToBaseListener(101, "0X00830000");        //0X00830000,服务端返回数据为空
                        return;
                    }

                    byte[] secondCipher = BusinessLocalPublicUtils.base64decode(secondCipherH);
                    if (null == secondCipher || secondCipher.length == 0) {
                        postToBaseListener(101, "0X00400000");        //0X00400000,base64解码错误
                        return;
                    }

                    // Unlike decryptWithModes, the combined output is already the final plaintext.
                    byte[] finalResult = combineDecrypt(secondCipher, cipherText);

                    if (null == finalResult || finalResult.length == 0) {
                        postToBaseListener(101, "0X00840000");        //0X00840000,结合数据解密失败
                        return;
                    }

                    /** step11:返回解密结果给用户*/
                    String finalResultBytesH = BusinessLocalPublicUtils.base64encode(finalResult);
                    postToBaseListener(100, finalResultBytesH);
                }

                @Override
                public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                    postToBaseListener(101, socketResponseData.result);
                }
            });
            setBaseListener(baseListener);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void getCertificate(final String appId, final String appTicket, final String mobileReadFlag, final String domain, CertBusData busData, BaseCertListener baseCertListener) {
        try {
            if (//
                    BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId) || //
                            BusinessLocalPublicUtils.parameterIsEmptyOrNull(domain) || //
                            baseCertListener == null) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            // No local key material is read or written; the server receives getId's value for
            // domain along with busData.
            new SocketRequestSender(context).requestCertificate(appId, appTicket, mobileReadFlag, domain, BusinessLocalPublicUtils.getId(context, domain), busData, new BusinessResponseListener() {
                @Override
                public void onSuccess(Object obj) {
                    SocketResponseSM2Form socketResponseForm = (SocketResponseSM2Form) obj;
                    String cert = socketResponseForm.Data.responseInfo.cert;

                    // On success, errorCode carries the server's result field and cert the
                    // certificate. errorMsg is left unset.
                    if (cert != null && !cert.isEmpty()) {
                        CUSCertResponseData certResponseData = new CUSCertResponseData();
                        certResponseData.errorCode = socketResponseForm.Data.result;
                        certResponseData.cert = socketResponseForm.Data.responseInfo.cert;
                        postToCertHandler(100, certResponseData);
                    } else {
                        CUSCertResponseData certResponseData = new CUSCertResponseData();
                        // A reply without a certificate is reported with the lowercase code
                        // "0x00000061".
                        certResponseData.errorCode = "0x00000061";
                        postToCertHandler(101, certResponseData);
                    }
                    return;
                }

                @Override
                public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                    CUSCertResponseData certResponseData = new CUSCertResponseData();
                    certResponseData.errorCode = socketResponseData.result;
                    certResponseData.errorMsg = socketResponseData.msg;
                    postToCertHandler(101, certResponseData);
                    return;
                }
            });
            setCertListener(baseCertListener);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void confirmOperation(String appId, String appTicket, String domain, String accountName, BaseListener baseListener) {
        try {
            if (//
                    BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId) || //
                            BusinessLocalPublicUtils.parameterIsEmptyOrNull(accountName) || //
                            baseListener == null) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            // The reply content is ignored; success is posted as an empty string.
            new SocketRequestSender(context).requestConfirm(appId, appTicket, domain, accountName, BusinessLocalPublicUtils.getId(context, accountName), new BusinessResponseListener() {
                @Override
                public void onSuccess(Object obj) {
                    // An empty string is the only success payload, so callers check which callback
                    // fired, not the text.
                    postToBaseListener(100, "");
                    return;
                }

                @Override
                public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                    postToBaseListener(101, socketResponseData.result);
                    return;
                }
            });
            setBaseListener(baseListener);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }

    public void verifySignature(String appId, String appTicket, String domain, String accountName, byte[] hash, byte[] signature, BaseListener baseListener)
    {
        try {
            if (//
                    BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId) ||//
                            BusinessLocalPublicUtils.parameterIsEmptyOrNull(accountName) ||//
                            signature == null || signature.length == 0 ||//
                            baseListener == null ||//
                            hash == null|| hash.length == 0) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            // A 32-byte hash and a 64-byte raw signature are required, the same shapes as
            // verifySm2Signature.
            if (hash.length != 32) {
                throw new Exception("wrong plaintext length: " + hash.length);
            }

            if (signature.length != 64) {
                throw new Exception("wrong signature length: length of SM2 signature ,can't be " + signature.length + " . only can be byte[64], please check length.");
            }

            // Both values are sent Base64-encoded and the server does the verification. Success
            // posts an empty string.
            new SocketRequestSender(context).requestVerifySignature(appId,appTicket,domain,accountName,BusinessLocalPublicUtils.base64encode(hash), BusinessLocalPublicUtils.base64encode(signature),
                    BusinessLocalPublicUtils.getId(context,accountName), new BusinessResponseListener() {
                @Override
                public void onSuccess(Object obj) {
                    postToBaseListener(100, "");
                    return;
                }

                @Override
                public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                    postToBaseListener(101, socketResponseData.result);
                    return;
                }
            });
            setBaseListener(baseListener);
        } catch (Throwable thrown) {
            throw sneakyThrow(thrown);
        }
    }





    /**
     * Description: Obtenha a chave pública local e compare-a com a do servidor
     * @param userName userName 用户
     * @param companyKey companyKey 公司标识
     * @param appId appId 应用标识
     * @param listener listener 结果监听器
     * @throws Exception
     */
    @SneakyThrows
    public void fetchAndVerifyPublicKey(final String userName, String companyKey, String appId, BaseListener listener) {

        // appId is not checked. companyKey and appId become PostModelimpl's two constructor
        // arguments.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyKey)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName) || listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        // The stored key is read under userName for SM2/256 and compared as a string with the
        // server's copy.
        HashMap<String, String> hashMapPubKey = BusinessLocalPublicUtils
                .readPubKey(context, userName, "SM2", 256);


        // Pegue a chave pública local
        String localPublicKey = null;
        if (hashMapPubKey != null) {
            localPublicKey = hashMapPubKey.get("PUBKEYSM2256");
        }


        // Verifique se a chave pública local é nula
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(localPublicKey)) {
            listener.onError("0X00310000");
        } else {

            // Chame a interface de obtenção de chave pública no servidor
            PostModelimpl postModelimpl = new PostModelimpl(context, companyKey, appId);

            // Headers from setHeaders2 are applied to this request.
            postModelimpl.setHeaders(headers);

            final String finalLocalPublicKey = localPublicKey;
            // The callback posts the local key only when the server copy matches and a local key
            // record exists; otherwise it posts 0X00320000 or 0X00330000.
            postModelimpl.getInfo(userName, 256,
                    "SM2", new IInfoListener()
            {

                /**
                 * Description:Obtenha o callback bem-sucedido da chave pública
                 * @param soapEntity soapEntity 从服务器获取的实体
                 */
                @Override
                public void onSuccess(final InfoBaseDataBean soapEntity) {

                    // Os valores de chave são consistentes entre o servidor e o cliente local
                    if (finalLocalPublicKey.equals(soapEntity.info.publicKey)) {

                        // Verifique se a chave existe localmente
                        if (BusinessLocalPublicUtils.localKeyExist(context, userName,
                                "SM2",
                                256)) {

                            // 100: sucesso, 101: erro
                            RequestMethodSM2.this.postToBaseListener(100, finalLocalPublicKey);
                        } else {
                            // The server agrees, but no local key record exists for SM2/256.
                            postToBaseListener(101, "0X00320000");
                        }
                    } else {
                        // The server's key string differs from the local one.
                        postToBaseListener(101, "0X00330000");
                    }
                }

                /**
                 * Description: Obtenha a chave pública de callback com falha
                 * @param errorCode errorCode 故障代码
                 */
                @Override
                public void onError(String errorCode) {

                    RequestMethodSM2.this.postToBaseListener(101, errorCode);
                }
            });
        }

        setBaseListener(listener);

    }

    /**
     * Description:Método de migração de chaves Android10 para Android11
     * @param userName userName 用户
     * @param signKey signKey 本地签名标识
     * @param listener listener 结果监听器
     * @throws Exception 异常
     */
    @SneakyThrows
    public void migrateKeyAndroid10To11(String userName, String signKey, BaseListener listener) {

        // Moves key data stored in the older layout into the newer one for userName, and recovers
        // the old id from it.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName) || listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        // Android 10 Mover teclas para Android 11
        Map<String, String> sKeyDataAndroidId = BusinessLocalPublicUtils
                .moveKeyAndroid10toAndroid11(context, userName, signKey);

        // A null or empty map means nothing was moved and gives 0X00320000. A non-empty map
        // without "Denrandom" ends the call with no callback at all.
        if (sKeyDataAndroidId != null && sKeyDataAndroidId.size() > 0) {
            if (sKeyDataAndroidId.keySet().contains("Denrandom")) {
                // Agente de gerenciamento de chaves em caso de duplicação
                String stringSign = hashConcatenated(signKey, userName);
                // Agente de gerenciamento de chaves em caso de exclusão
                String sDeleteProxyForKey = makeKey(signKey, userName);

                if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(stringSign)
                        || BusinessLocalPublicUtils.parameterIsEmptyOrNull(sDeleteProxyForKey)) {
                    listener.onError("0X00880000");
                } else {

                    // The old entry is decrypted with the first 16 characters of makeKey(signKey,
                    // userName), and its trailing id is kept as ANDROIDID.
                    String decryptionResult = decryptIdSuffix(sKeyDataAndroidId.get("Denrandom"),
                            userName, sDeleteProxyForKey);
                    // The map is written back with the recovered id added; the success code does
                    // not depend on that write.
                    sKeyDataAndroidId.put("ANDROIDID", decryptionResult);
                    BusinessLocalPublicUtils.serializeDataAndroid11(context, userName,
                            sKeyDataAndroidId);
                    // Called directly, so the listener hears back on this thread before
                    // setBaseListener installs it as the handler.
                    listener.onSuccess("0x00000000");
                }
            }
        } else {
            listener.onError("0X00320000");
        }


        // Runs on every path, including after a direct callback, so this listener also receives
        // later results posted by other calls on this instance.
        setBaseListener(listener);
    }

    /**
     * Description: Obtenha uma chave pública
     * @param userName userName 用户
     * @param listener listener 结果监听器
     * @throws Exception 异常
     */
    @SneakyThrows
    public void getPubKey(String userName, BaseListener listener) {
        // Purely local and synchronous: the listener is called directly and no handler is
        // installed.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName) || listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        HashMap<String, String> hashMapPubKey = BusinessLocalPublicUtils
                .readPubKey(context, userName, "SM2",
                        256);

        // Pegue a chave pública local
        String localPublicKey = null;
        if (hashMapPubKey != null) {
            localPublicKey = hashMapPubKey.get("PUBKEYSM2256");
        }

        // A missing key gives 0X00320000 here, while other methods use 0X00310000 for the same
        // situation.
        if (localPublicKey == null || localPublicKey.isEmpty()) {
            listener.onError("0X00320000");
        } else {
            listener.onSuccess(localPublicKey);
        }

    }

    /**
     * Description: Dados de criptografia usando chave pública
     * @param userName userName 用户
     * @param data data 原文
     * @param listener listener 结果监听器
     * @throws Exception 异常
     */
    @SneakyThrows
    public void encryptWithPubKey(String userName, byte[] data, BaseListener listener) {
        // Encrypts data with the stored public key entirely on the device and reports directly to
        // the listener.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName) || listener == null || data == null || data.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        HashMap<String, String> hashMapPubKey = BusinessLocalPublicUtils
                .readPubKey(context, userName, "SM2",
                        256);

        // Pegue a chave pública local
        String localPublicKey = null;
        if (hashMapPubKey != null) {
            localPublicKey = hashMapPubKey.get("PUBKEYSM2256");
        }

        // Verifique se a chave pública local é nula
        if (localPublicKey == null || localPublicKey.isEmpty()) {
            listener.onError("0X00320000");
        } else {
            // The stored key must decode to a non-empty array, or 0X00400000 is returned.
            byte[] localPublcKeyByte = BusinessLocalPublicUtils.base64decode(localPublicKey);

            if (localPublcKeyByte == null || localPublcKeyByte.length == 0) {
                listener.onError("0X00400000");
            } else {
                // The stored form is parsed into separate X and Y and then rebuilt as a 256-bit
                // key by PublicKeyBuilder. A parse exception counts as 0X008c0000.
                PublicKeyParser publicKeyParser;
                try {
                    publicKeyParser = new PublicKeyParser(localPublcKeyByte);
                } catch (Exception e) {
                    publicKeyParser = null;
                }


                if (publicKeyParser == null || publicKeyParser.getX() == null
                        || publicKeyParser.getX().length == 0 || publicKeyParser.getY() == null
                        || publicKeyParser.getY().length == 0) {
                    listener.onError("0X008c0000");
                } else {
                    // The builder receives the bit length and both coordinates before build is
                    // called.
                    PublicKeyBuilder publicKeyBuilder = new PublicKeyBuilder();
                    publicKeyBuilder.setKeyLength(256);
                    publicKeyBuilder.setX(publicKeyParser.getX());
                    publicKeyBuilder.setY(publicKeyParser.getY());
                    byte[] publicKeyByte = publicKeyBuilder.build();
                    if (publicKeyByte == null || publicKeyByte.length == 0) {
                        listener.onError("0X008d0000");
                    } else {
                        // build() is called again here for the native call; the earlier result
                        // serves only the emptiness check.
                        byte[] encryptByte = encrypt(publicKeyBuilder.build(), data);

                        if (encryptByte == null || encryptByte.length == 0) {
                            listener.onError("0X00810000");
                        } else {
                            String encryptString2Base4 = BusinessLocalPublicUtils.base64encode(encryptByte);
                            listener.onSuccess(encryptString2Base4);
                        }

                    }

                }
            }
        }

    }

    

    /**
     * Description: Verifique a assinatura usando a chave pública
     * @param userName userName 用户
     * @param data data 原文
     * @param signature signature 签名值
     * @param listener listener 结果监听器
     * @throws Exception 异常
     */
    @SneakyThrows
    public void verifySignatureWithPubKey(String userName, byte[] data, byte[] signature, BaseListener listener) {
        // Verifies locally against the stored public key and reports directly to the listener.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName) || data == null || data.length == 0
                || signature == null || signature.length == 0 || listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // A 32-byte digest and a 64-byte raw signature are required, and other lengths throw.
        if (data.length != 32) {
            throw new Exception("wrong plaintext length: " + data.length);
        }
        if (signature.length != 64) {
            throw new Exception("wrong signature length: length of SM2 signature ,can't be " + signature.length
                    + " . only can be byte[64], please check length.");
        }

        HashMap<String, String> hashMapPubKey = BusinessLocalPublicUtils
                .readPubKey(context, userName, "SM2",
                        256);

        String pubKeyString = null;
        if (hashMapPubKey != null) {
            pubKeyString = hashMapPubKey.get("PUBKEYSM2256");
        }


        byte[] base64decode = BusinessLocalPublicUtils.base64decode(pubKeyString);

        // The stored key must decode to exactly 64 bytes, x then y. Any other form gives
        // 0X00320000, the same code as a missing key.
        if (pubKeyString == null || pubKeyString.isEmpty() || base64decode == null
                || base64decode.length != 64) {
            listener.onError("0X00320000");
        } else {
            // x takes decoded bytes 0..31 and y bytes 32..63.
            byte[] x = new byte[32];
            byte[] y = new byte[32];
            System.arraycopy(base64decode, 0, x, 0, x.length);
            System.arraycopy(base64decode, 0 + x.length, y, 0, y.length);

            // The builder output goes to verifySm2SignatureWithPubKey. That method adds the 0x04
            // prefix only when the key is 64 bytes long.
            PublicKeyBuilder publicKeyBuilder = new PublicKeyBuilder();
            publicKeyBuilder.setKeyLength(256);
            publicKeyBuilder.setX(x);
            publicKeyBuilder.setY(y);

            // A false result gives 0X00340000. An exception from the check escapes through
            // @SneakyThrows.
            if (verifySm2SignatureWithPubKey(data, publicKeyBuilder.build(), signature)) {
                // Verificação de assinatura bem-sucedida
                listener.onSuccess("");
            } else {
                listener.onError("0X00340000");
            }
        }

    }

    /**
     * Description: Gere chaves localmente
     * @param companyKey companyKey 公司标识
     * @param appId appId 应用标识
     * @param url url 服务地址
     * @param userName userName 用户
     * @param authCode authCode 验证码
     * @return boolean
     * @throws SyncMobileShieldException
     */
    @SneakyThrows
    public boolean prepareKeys(String companyKey, String appId, String url, String userName, String authCode)
                                      throws SyncMobileShieldException {

        // appId and url are forwarded without checks.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyKey)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(authCode)) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        // Agente de gerenciamento de chaves em caso de duplicação
        String stringSign = hashConcatenated(authCode, userName);
        // Agente de gerenciamento de chaves em caso de exclusão
        String sDeleteProxyForKey = makeKey(authCode, userName);

        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(stringSign)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(sDeleteProxyForKey)) {
            throw new SyncMobileShieldException("0X00880000");
        }


        // Blocking client; this method must run where a blocking network call is allowed.
        RemoteApiClient remoteApiClient = new RemoteApiClient(context);

        // Registers with the hash of authCode followed by userName, plus getId's value for the
        // user.
        remoteApiClient.registerSignKey(companyKey, appId, url, userName,
                stringSign, BusinessLocalPublicUtils.getId(context, userName));

        // Succeeds only if, after the server call, a secret readable with makeKey(authCode,
        // userName) and carrying the current id is stored under userName. Nothing is written here.
        String sKeysData = readEncryptedValue(userName, sDeleteProxyForKey);

        // Resultado da chave de descriptografia
        byte[] base64decode = BusinessLocalPublicUtils.base64decode(sKeysData);
        // An unreadable or empty secret gives 0X00310000.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(sKeysData)
                || base64decode == null || base64decode.length == 0) {
            throw new SyncMobileShieldException("0X00310000");
        } 

        return true;
    }

    /**
     * Description: A interação da segunda fase das chaves
     * @param companyKey companyKey 公司标识
     * @param appId appId 应用标识
     * @param serverUrl serverUrl 服务地址
     * @param userId userId 用户标识
     * @param authCode1 authCode1 第一次的用验证码
     * @param authCode2 authCode2 第二次的用验证码
     * @return boolean
     * @throws SyncMobileShieldException
     */
    @SneakyThrows
    public boolean syncKeyPair(String companyKey, String appId, String serverUrl,
                                       String userId, String authCode1, String authCode2)
                                        throws SyncMobileShieldException {

        // appId and serverUrl are forwarded without checks.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyKey)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userId)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(authCode1)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(authCode2)) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        HashMap<String, String> hashMapPubKey = BusinessLocalPublicUtils
                .readPubKey(context, userId, "SM2",
                        256);

        // Pegue a chave pública local
        String localPublicKey = null;
        if (hashMapPubKey != null) {
            localPublicKey = hashMapPubKey.get("PUBKEYSM2256");
        }


        // Verifique se a chave pública local é nula
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(localPublicKey)) {
            throw new SyncMobileShieldException("0X00310000");
        }

        // companyKey and serverUrl are the two constructor arguments; headers from setHeaders2
        // follow as params.
        SyncPostModelimpl syncPostModelimpl = new SyncPostModelimpl(context, companyKey, serverUrl);

        syncPostModelimpl.setParams(headers);

        InfoBaseDataBean infoEntity = syncPostModelimpl.getInfo(userId,
                256, "SM2");
        // The server key must match the local one, and the local key record must exist, before
        // either code is used.
        if (!localPublicKey.equals(infoEntity.info.publicKey)) {
            throw new SyncMobileShieldException("0X00330000");
        }

        // Rejected with 0X00320000 when no local key record exists for SM2/256.
        if (!BusinessLocalPublicUtils.localKeyExist(context, userId,
                "SM2",
                256)) {
            throw new SyncMobileShieldException("0X00320000");
        }

        // Agente de gerenciamento de chaves em caso de duplicação
        String stringSign = hashConcatenated(authCode1, userId);

        // Registers with authCode1's hash, then reads the secret under makeKey(authCode1, userId).
        RemoteApiClient remoteApiClient = new RemoteApiClient(context);
        remoteApiClient.registerSignKey(companyKey, appId, serverUrl, userId,
                stringSign, BusinessLocalPublicUtils.getId(context, userId));

        // Agente de gerenciamento de chaves em caso de exclusão
        String sDeleteProxyForKey = makeKey(authCode1, userId);

        // A chave une esta parte dos parâmetros
        String keysData = readEncryptedValue(userId, sDeleteProxyForKey);

        // An empty secret, or one that fails to decode, gives 0X00400000 here, unlike the
        // 0X00310000 used by prepareKeys.
        if (keysData.isEmpty() || BusinessLocalPublicUtils.base64decode(keysData) == null) {
            throw new SyncMobileShieldException("0X00400000");
        }
        // Agente de gerenciamento de chaves em caso de duplicação
        String stringSign2 = hashConcatenated(authCode2, userId);
        remoteApiClient = new RemoteApiClient(context);
        // Confirms with both hashes. Only then is the same secret stored again under
        // makeKey(authCode2, userId), so after success later calls must derive the name from
        // authCode2.
        remoteApiClient.confirmSignKey(companyKey, appId, serverUrl, userId, stringSign, stringSign2,
                BusinessLocalPublicUtils.getId(context, userId));

        // Agente de gerenciamento de chaves em caso de exclusão
        sDeleteProxyForKey = makeKey(authCode2, userId);
        // A chave une esta parte dos parâmetros
        boolean returnSignKey = saveEncryptedRandom(userId, sDeleteProxyForKey, keysData,
                BusinessLocalPublicUtils.getId(context, userId));

        // A storage failure after the server has confirmed gives 0X00300000.
        if (!returnSignKey) {
            throw new SyncMobileShieldException("0X00300000");
        }

        return returnSignKey;
    }

    /**
     * Description: Envie a assinatura ao servidor
     * @param companyKey companyKey 公司标识
     * @param appId appId 应用标识
     * @param serverUrl serverUrl 服务地址
     * @param userName userName 用户
     * @param data data 原文
     * @param signature signature 签名值
     * @return boolean
     * @throws SyncMobileShieldException
     */
    @SneakyThrows
    public boolean submitSignature(String companyKey, String appId, String serverUrl,
                                           String userName, byte[] data, byte[] signature)
                                            throws SyncMobileShieldException {

        // appId and serverUrl are forwarded without checks.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyKey)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName) || signature == null
                || signature.length == 0 || data == null || data.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        // The same 32-byte digest and 64-byte signature shapes as verifySm2Signature are required.
        if (data.length != 32) {
            throw new Exception("wrong plaintext length: " + data.length);
        }

        if (signature.length != 64) {
            throw new Exception("wrong signature length: length of SM2 signature ,can't be " + signature.length
                    + " . only can be byte[64], please check length.");
        }

        RemoteApiClient remoteApiClient = new RemoteApiClient(context);
        // Blocking upload; the method returns true whenever this call does not throw.
        remoteApiClient.uploadSignature(companyKey, appId, serverUrl, userName,
                BusinessLocalPublicUtils.base64encode(data),
                BusinessLocalPublicUtils.base64encode(signature),
                BusinessLocalPublicUtils.getId(context, userName));

        // No reply field is inspected, so true means only that uploadSignature returned.
        return true;

    }

    /**
     * Description: Verificação de assinatura SM2
     * @param userName userName 用户
     * @param data data 原文
     * @param signature signature 签名值
     * @return boolean
     * @throws SyncMobileShieldException
     */
    @SneakyThrows
    public boolean verifySignatureSync(String userName, byte[] data, byte[] signature)
                                           throws SyncMobileShieldException {

        // Synchronous twin of verifySignatureWithPubKey, with the same input rules and the same
        // stored key layout.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName) || data == null || data.length == 0
                || signature == null || signature.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        if (data.length != 32) {
            throw new Exception("wrong plaintext length: " + data.length);
        }
        if (signature.length != 64) {
            throw new Exception("wrong signature length: length of SM2 signature ,can't be " + signature.length
                    + " . only can be byte[64], please check length.");
        }

        HashMap<String, String> hashMapPubKey = BusinessLocalPublicUtils
                .readPubKey(context, userName, "SM2",
                        256);


        String pubKeyString = null;
        if (hashMapPubKey != null) {
            pubKeyString = hashMapPubKey.get("PUBKEYSM2256");
        }


        boolean flag;
        byte[] base64decode = BusinessLocalPublicUtils.base64decode(pubKeyString);

        // The stored key must decode to exactly 64 bytes, x then y.
        if (pubKeyString == null || pubKeyString.isEmpty() || base64decode == null
                || base64decode.length != 64) {
            throw new SyncMobileShieldException("0X00320000");
        }

        byte[] x = new byte[32];
        byte[] y = new byte[32];
        System.arraycopy(base64decode, 0, x, 0, x.length);
        System.arraycopy(base64decode, 0 + x.length, y, 0, y.length);

        PublicKeyBuilder publicKeyBuilder = new PublicKeyBuilder();
        publicKeyBuilder.setKeyLength(256);
        publicKeyBuilder.setX(x);
        publicKeyBuilder.setY(y);


        // A false result throws 0X00340000, so the method only ever returns true.
        if (verifySm2SignatureWithPubKey(data, publicKeyBuilder.build(), signature)) {
            // Verificação de assinatura bem-sucedida
            flag = true;
        } else {
            throw new SyncMobileShieldException("0X00340000");
        }


        // flag can only be true at this point.
        return flag;

    }

    /**
     * Description: Verifique a assinatura sobre os dados
     * @param data data 原文
     * @param signature signature 签名值
     * @return boolean
     * @throws IOException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws SignatureException
     * @throws CRLException
     * @throws CertificateEncodingException
     */
    @SneakyThrows
    public boolean verifyRawSignature(byte[] data, byte[] signature)
                                                throws IOException, InvalidKeyException ,
                                             NoSuchAlgorithmException, SignatureException,
                                             CRLException, CertificateEncodingException {

        // Verifies a signed structure against given content, with no stored key involved.
        if (data == null || data.length == 0
                || signature == null || signature.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        // signature is passed to the verifier's constructor and data is set as its content; the
        // verifier's verdict is returned unchanged.
        crypto.cms.signed.verifier.SignatureVerifier signatureVerifier =
                new crypto.cms.signed.verifier.SignatureVerifier(signature);
        signatureVerifier.setContent(data);

        // Any checked exception the verifier throws escapes; the declared types and @SneakyThrows
        // both allow it.
        return signatureVerifier.verify();

    }

    /**
     * Description: Use o servidor para descriptografar
     * @param companyKey companyKey 公司标识
     * @param appId appId 应用标识
     * @param serverUrl serverUrl 服务地址
     * @param userName userName 用户
     * @param authCode authCode 验证码
     * @param data data 密文
     * @return byte[]
     * @throws SyncMobileShieldException
     */
    @SneakyThrows
    public byte[] decryptWithServer(String companyKey, String appId, String serverUrl,
                                            String userName, String authCode, byte[] data)
                                            throws SyncMobileShieldException{

        // authCode and appId are not among the checked parameters.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyKey)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName) || data == null
                || data.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        // data must be at least 97 bytes, the same minimum the other SM2 decrypt paths use.
        if (data.length < 97) {
            throw new Exception("data with SM2decrypt can be 97 or longer");
        }

        // Agente de gerenciamento de chaves em caso de duplicação
        String stringSign = hashConcatenated(authCode, userName);
        // Agente de gerenciamento de chaves em caso de exclusão
        String sDeleteProxyForKey = makeKey(authCode, userName);




        // Non-short-circuit |, so both checks run; either one empty gives 0X00880000.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(stringSign)
                | BusinessLocalPublicUtils.parameterIsEmptyOrNull(sDeleteProxyForKey)) {
            throw new SyncMobileShieldException("0X00880000");
        }

        // Dados de chave locais
        String sKeysData = readEncryptedValue(userName, sDeleteProxyForKey);


        // The secret is read under userName with makeKey(authCode, userName). An empty value means
        // nothing is stored, the id differs, or another authCode was used.
        if (sKeysData.isEmpty()) {
            throw new SyncMobileShieldException("0X00310000");
        }

        // The raw data goes to clientDecrypt unchanged; only the partial local result is sent.
        byte[] encryptedData = clientDecrypt(BusinessLocalPublicUtils.base64decode(sKeysData), data);
        String firstCipherStr;
        if (encryptedData == null || encryptedData.length == 0) {
            throw new SyncMobileShieldException("0X00820000");
        } else {

            // Enviar para o servidor para preparar a descriptografia (descriptografar dados via gerenciamento de chaves)
            String encryptedDataBase64 = BusinessLocalPublicUtils.base64encode(encryptedData);
            RemoteApiClient remoteApiClient = new RemoteApiClient(context);
            // Blocking request. The reply's secondCipher must be non-empty, else 0X00830000.
            firstCipherStr = remoteApiClient.requestDecrypt(companyKey,
                    appId, serverUrl, userName, stringSign,
                    encryptedDataBase64,
                    BusinessLocalPublicUtils.getId(context, userName)).Data.responseInfo.secondCipher;

            if (firstCipherStr == null || firstCipherStr.isEmpty()) {
                throw new SyncMobileShieldException("0X00830000");
            }
        }


        byte[] base4Decode = BusinessLocalPublicUtils.base64decode(firstCipherStr);
        if (base4Decode == null || base4Decode.length == 0) {
            throw new SyncMobileShieldException("0X00400000");
        }

        // The server's partial result is joined with the same data, and the plaintext is returned.
        byte[] bytesResult = combineDecrypt(base4Decode, data);
        if (bytesResult == null || bytesResult.length == 0) {
            throw new SyncMobileShieldException("0X00840000");
        }
        return bytesResult;

    }

    /**
     * Description: Criptografar local síncrono
     * @param userName userName 用户
     * @param data data 明文
     * @return byte[]
     * @throws SyncMobileShieldException
     */
    @SneakyThrows
    public byte[] encryptSync(String userName, byte[] data)
                                     throws SyncMobileShieldException{

        // Synchronous twin of encryptWithPubKey: it throws instead of calling a listener.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName) || data == null || data.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        HashMap<String, String> hashMapPubKey = BusinessLocalPublicUtils
                .readPubKey(context, userName, "SM2",
                        256);
        // Pegue a chave pública local
        String localPublicKey = null;
        if (hashMapPubKey != null) {
            localPublicKey = hashMapPubKey.get("PUBKEYSM2256");
        }

        // Verifique se a chave pública local é nula
        if (localPublicKey == null || localPublicKey.isEmpty()) {
            throw new SyncMobileShieldException("0X00320000");
        }

        // A key that fails to decode, or decodes empty, gives 0X00400000.
        byte[] localPublcKeyByte = BusinessLocalPublicUtils.base64decode(localPublicKey);
        if (localPublcKeyByte == null || localPublcKeyByte.length == 0) {
            throw new SyncMobileShieldException("0X00400000");
        }

        PublicKeyParser publicKeyParser = null;
        try {
            // A parse exception is swallowed; the null check below reports it as 0X008c0000.
            publicKeyParser = new PublicKeyParser(localPublcKeyByte);
        } catch (Exception e) {
        }


        if (publicKeyParser == null || publicKeyParser.getX() == null
                || publicKeyParser.getX().length == 0 || publicKeyParser.getY() == null
                || publicKeyParser.getY().length == 0) {
            throw new SyncMobileShieldException("0X008c0000");
        }

        // Rebuilt as a 256-bit key from the parsed coordinates, exactly as in encryptWithPubKey.
        PublicKeyBuilder publicKeyBuilder = new PublicKeyBuilder();
        publicKeyBuilder.setKeyLength(256);
        publicKeyBuilder.setX(publicKeyParser.getX());
        publicKeyBuilder.setY(publicKeyParser.getY());
        byte[] publicKeyByte = publicKeyBuilder.build();
        if (publicKeyByte == null || publicKeyByte.length == 0) {
            throw new SyncMobileShieldException("0X008d0000");
        }

        // The key is built a second time for the native call; empty output gives 0X00810000.
        byte[] encryptByte = encrypt(publicKeyBuilder.build(), data);

        if (encryptByte == null || encryptByte.length == 0) {
            throw new SyncMobileShieldException("0X00810000");
        } else {
            return encryptByte;

        }

    }

    /**
     * Description: Negociação de chave
     * @param companyKey companyKey 公司标识
     * @param appId appId 应用标识
     * @param serverUrl serverUrl 服务地址
     * @param providerKey providerKey 供应商标识
     * @param userName userName 用户
     * @param authCode authCode 验证码
     * @return String
     * @throws SyncMobileShieldException
     */
    @SneakyThrows
    public String negotiateSessionKey(String companyKey, String appId, String serverUrl,
                                              String providerKey, String userName, String authCode)
                                        throws SyncMobileShieldException{

        // appId, serverUrl and providerKey are forwarded without checks.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyKey)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(authCode)) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        final byte[] bytesData;
        // Obtenha as chaves geradas a partir de uma chamada de método de registro
        bytesData = doRegister();

        // A missing registration result gives 0X00860000, the same code used when its parts are
        // empty.
        if (bytesData == null || bytesData.length == 0) {
            throw new SyncMobileShieldException("0X00860000");
        }

        // Pegue as teclas
        KeyExchangeData keyExchangeDataA = null;
        try {
            keyExchangeDataA = new KeyExchangeData(bytesData);
        } catch (Exception e) {
        }


        if (keyExchangeDataA == null
                || keyExchangeDataA.getKeyPart() == null || keyExchangeDataA.getKeyPart().length == 0
                || keyExchangeDataA.getClientPart().getEncoded() == null
                || keyExchangeDataA.getClientPart().getEncoded().length == 0) {
            throw new SyncMobileShieldException("0X00860000");
        }

        // The key part is stored locally later; the client part (firtPointKey) is sent with the
        // agreement request.
        String firstPublicKeyString = BusinessLocalPublicUtils.base64encode(keyExchangeDataA.getKeyPart());
        String firtPointKey = BusinessLocalPublicUtils.base64encode(keyExchangeDataA.getClientPart().getEncoded());
        // The id from getId is both sent and appended to the stored secret.
        String deviceId = BusinessLocalPublicUtils.getId(context, userName);

        // Agente de gerenciamento de chaves em caso de duplicação
        String stringSign = hashConcatenated(authCode, userName);
        // Agente de gerenciamento de chaves em caso de exclusão
        String deleteProsyKey = makeKey(authCode, userName);

        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(stringSign)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(deleteProsyKey)) {
            throw new SyncMobileShieldException("0X00880000");
        }

        RemoteApiClient remoteApiClient = new RemoteApiClient(context);
        // Blocking key agreement. The reply's p is saved as the public key under userName and also
        // returned.
        String secondAfterStr = remoteApiClient.requestKeyAgreement(companyKey,
                appId, serverUrl, providerKey, userName, stringSign,
                firtPointKey, deviceId).Data.responseInfo.p;

        if (secondAfterStr == null || secondAfterStr.isEmpty()) {
            throw new SyncMobileShieldException("0X00200000");
        } else {

            // Stores p as the public key, and the key part followed by the id, encrypted under
            // makeKey(authCode, userName). Failure gives 0X00300000.
            boolean isSuccess = saveCredentials(userName, deleteProsyKey,
                    firstPublicKeyString, deviceId, secondAfterStr);
            if (!isSuccess) {
                throw new SyncMobileShieldException("0X00300000");
            }
        }


        return secondAfterStr;

    }


  



    /**
     * Sign 32 bytes of data together with the server.
     *
     * @param appID       Application identifier
     * @param plainText   The plaintext(32 bytes)
     * @return the Base64 encoded signature
     * @throws SyncMobileShieldException
     */
    public String signKeyExchange(String appID, String alias, String username, String userID, String sessionID,
                                  byte[] plainText) throws SyncMobileShieldException {
        try {

            // alias and username are forwarded without checks.
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appID)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userID)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(sessionID)
                    || null == plainText || plainText.length == 0) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            // Only a 32-byte plainText is accepted; it is sent as Base64.
            if (plainText.length != 32) {
                throw new Exception("wrong plaintext length: " + plainText.length);
            }

            // plainText -> plainTextBase64
            String plainTextBase64 = BusinessLocalPublicUtils.base64encode(plainText);

            // A fresh exchange runs for every call, so each signature uses its own key part.
            byte[] keyInfo = fetchBusinessData();
            if (keyInfo == null || keyInfo.length == 0) {
                throw new SyncMobileShieldException("0X00870000");
            }

            // 生成会话密钥和临时公钥 keyInfo -> publicKeyBase64, sessionKey
            KeyExchangeData ke = null;
            try {
                ke = new KeyExchangeData(keyInfo);
            } catch (Exception e) {
                ke = null;
            }
            if (ke == null || ke.getClientPart().getEncoded() == null || ke.getClientPart().getEncoded().length == 0
                    || ke.getKeyPart() == null || ke.getKeyPart().length == 0) {
                throw new SyncMobileShieldException("0X00870000");
            }

            // sessionKey stays local for combineSignature; the client part is sent Base64-encoded.
            byte[] sessionKey = ke.getKeyPart();
            String publicKeyBase64 = BusinessLocalPublicUtils.base64encode(ke.getClientPart().getEncoded());

            // keyIndex, keyIndexEncoded
            String keyIndex = hashConcatenated(sessionID, userID);
            // keyIndex hashes sessionID then userID and is sent. keyIndexEncoded is
            // makeKey(sessionID, userID), which names the secret stored under userID.
            String keyIndexEncoded = makeKey(sessionID, userID);


            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyIndex)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyIndexEncoded)) {
                throw new SyncMobileShieldException("0X00880000");
            }


            // plainTextBase64, SessionKey -> r, s2, s3
            SocketResponseSM2Form SignresponseForm = new RemoteApiClient(context).sign(appID, alias, username, userID,
                    plainTextBase64, keyIndex, publicKeyBase64, BusinessLocalPublicUtils.getId(context, userID));

            // get PH2
            String PH2 = readEncryptedValue(userID, keyIndexEncoded);
            // The secret is read after the blocking sign call has returned.
            byte[] PH2bytes = BusinessLocalPublicUtils.base64decode(PH2);
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(PH2) || null == PH2bytes || PH2bytes.length == 0) {
                throw new SyncMobileShieldException("0X00310000");
            }

            String r = SignresponseForm.Data.responseInfo.r;
            String s2 = SignresponseForm.Data.responseInfo.s2;
            String s3 = SignresponseForm.Data.responseInfo.s3;


            if (null == r || null == s2 || null == s3 ||
                    r.isEmpty() || s2.isEmpty() || s3.isEmpty()) {
                throw new SyncMobileShieldException("0X00210000");
            }


            byte[] drow = BusinessLocalPublicUtils.base64decode(r);
            byte[] ds2 = BusinessLocalPublicUtils.base64decode(s2);
            byte[] ds3 = BusinessLocalPublicUtils.base64decode(s3);

            if (null == drow || drow.length == 0 || null == ds2 || ds2.length == 0 ||
                    null == ds3 || ds3.length == 0) {
                throw new SyncMobileShieldException("0X00400000");
            }


            // The combined signature is returned raw in Base64, with no DER encoding.
            byte[] bss = combineSignature(PH2bytes, sessionKey, drow, ds2, ds3);
            if (null == bss || bss.length == 0) {
                throw new SyncMobileShieldException("0X00850000");
            }
            else {
                String signedData = BusinessLocalPublicUtils.base64encode(bss);
                return signedData;
            }


        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }


    /**
     * 调用此接口将公钥传给业务服务器
     * 并申请公钥证书
     *
     * @param baseListener .onSuccess()会返回公钥证书字符串
     */
    public void requestCertificateAsync(String appID, String alias, String username, String userID, String sessionID,
                                        String PublicKey, BaseListener baseListener) {

        try {


            // alias and username are forwarded without checks.
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appID)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userID)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(sessionID)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(PublicKey)
                    || baseListener == null) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            // keyIndex
            String keyIndex = hashConcatenated(sessionID, userID);

            SocketRequestSender socketRequestSender = new SocketRequestSender(context);
            // The caller's PublicKey goes to the server as given, together with keyIndex. A reply
            // without a certificate gives 0X00110000.
            socketRequestSender.requestCertificate(appID, alias, username, userID,
                    keyIndex, BusinessLocalPublicUtils.getId(context, userID), PublicKey, new BusinessResponseListener() {
                        @Override
                        public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                            postToBaseListener(101, socketResponseData.result);
                        }

                        @Override
                        public void onSuccess(Object responseForm) {
                            SocketResponseSM2Form sform = (SocketResponseSM2Form) responseForm;
                            String cert = sform.Data.responseInfo.cert;
                            // An empty certificate in a successful reply counts as failure.
                            if (cert == null || cert.isEmpty()) {
                                postToBaseListener(101, "0X00110000");
                            }
                            else {
                                postToBaseListener(100, cert);
                            }
                        }
                    });

            setBaseListener(baseListener);

        } catch (Throwable e) {
            throw sneakyThrow(e);
        }

    }


    /**
     * 请求服务器处理密钥对应的证书
     *
     * @param appID        应用ID
     * @param baseListener 通过此接口返回结果或错误信息
     */
    public void fetchCert(String appID, String alias, String username, String userID, String sessionID, BaseListener baseListener) {

        try {
            // Only the hashed keyIndex and getId's value are sent; nothing local is read.
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appID)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userID)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(sessionID)
                    || baseListener == null) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            String keyIndex = hashConcatenated(sessionID, userID);

            // keyIndex hashes sessionID then userID, as in requestCertificateAsync.
            new SocketRequestSender(context).fetchCertificate(appID, alias, username, userID,
                    keyIndex, BusinessLocalPublicUtils.getId(context, userID), new BusinessResponseListener() {
                        @Override
                        public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                            postToBaseListener(101, socketResponseData.result);
                        }

                        @Override
                        public void onSuccess(Object responseForm) {
                            // Success carries no data; the reply object is not inspected.
                            postToBaseListener(100, "");
                        }
                    });

            setBaseListener(baseListener);

        } catch (Throwable e) {
            throw sneakyThrow(e);
        }

    }


    /**
     *
     * 数字信封解密
     *
     * @param baseListener 通过此接口返回结果或错误信息
     */
    public void SM2DigitalEnvelopeDecrypt(final String appID, final String alias, final String
            uniqueUserID, final String loginName, final String serviceSessionID, byte[] envelope, final int
                                               cipherAlgOption, final int addwOption, final byte[] sharedInfo, final BaseListener baseListener) throws IOException {

        try {
            // uniqueUserID and serviceSessionID are not checked, but serviceSessionID still feeds
            // both key names.
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appID)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(loginName)
                    || baseListener == null || null == envelope || envelope.length == 0) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            // envelope -> PH2, C1, C3, C2
            ASN1InputStream aSN1InputStream = new ASN1InputStream(envelope);
            // The envelope must be a DER sequence; a different structure throws and is rethrown.
            ASN1Sequence asn1p = (ASN1Sequence)aSN1InputStream.readObject();
            ASN1Sequence recipientInfo = (ASN1Sequence) asn1p.getObjectAt(1);
            // PH2 is the content ciphertext from element 3, which is decrypted locally once the
            // key is recovered.
            byte[] PH2 = ((ASN1BitString) asn1p.getObjectAt(3)).getBytes();
            if (null == PH2 || PH2.length == 0) {
                throw new Exception("parse digital envelope error.");
            }
            // The four recipient parts are read by position and reassembled as in the existing
            // layout comment.
            ASN1Integer C1X = (ASN1Integer) recipientInfo.getObjectAt(0);
            ASN1Integer C1Y = (ASN1Integer) recipientInfo.getObjectAt(1);
            ASN1OctetString C3 = (DEROctetString) recipientInfo.getObjectAt(2);
            ASN1OctetString C2 = (DEROctetString) recipientInfo.getObjectAt(3);

            // pbRawData = C1||C3||C2
            byte[] pbRawData = new byte[64+32+C2.getOctets().length];
            // Each coordinate contributes the first 32 bytes of ByteUtil.toByteArray's output. C3
            // must give at least 32 bytes.
            System.arraycopy(ByteUtil.toByteArray(C1X.getValue()), 0, pbRawData, 0, 32);
            System.arraycopy(ByteUtil.toByteArray(C1Y.getValue()), 0, pbRawData, 32, 32);
            System.arraycopy(C3.getOctets(), 0, pbRawData, 64, 32);
            System.arraycopy(C2.getOctets(), 0, pbRawData, 96, C2.getOctets().length);


            // keyIndex, keyIndexEncoded
            final String keyIndex = hashConcatenated(serviceSessionID, loginName);
            // keyIndex is sent; keyIndexEncoded names the secret stored under loginName.
            final String keyIndexEncoded = makeKey(serviceSessionID, loginName);

            // Non-short-circuit |, so both checks run; either one empty gives 0X00880000.
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyIndex)
                    | BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyIndexEncoded)) {

                baseListener.onError("0X00880000");

            }
            else {

                // An empty secret is reported directly, and no request is made.
                String PH1 = readEncryptedValue(loginName, keyIndexEncoded);
                if (PH1.isEmpty()) {
                    baseListener.onError("0X00310000");
                }
                else {
                    byte[] PH1Bytes = BusinessLocalPublicUtils.base64decode(PH1);
                    // SK2 is the local partial result; only its Base64 is sent.
                    byte[] SK2 = clientDecrypt(PH1Bytes, pbRawData);
                    if (null == SK2 || SK2.length == 0) {
                        baseListener.onError("0X00820000");
                    }
                    else {
                        String SK2Base64 = BusinessLocalPublicUtils.base64encode(SK2);
                        SocketRequestSender socketRequestSender = new SocketRequestSender(context);
                        // The request carries keyIndex, SK2Base64 and getId's value for loginName.
                        socketRequestSender.decryptEnvelope(appID, alias, uniqueUserID,
                                loginName, keyIndex, SK2Base64,
                                BusinessLocalPublicUtils.getId(context, loginName), new BusinessResponseListener() {

                                    @Override
                                    public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                                        postToBaseListener(101, socketResponseData.result);

                                    }

                                    @Override
                                    public void onSuccess(Object responseForm) {
                                        SocketResponseSM2Form cneResponseForm = (SocketResponseSM2Form) responseForm;
                                        byte[] KfromCNE = null;
                                        String ek2Base64 = cneResponseForm.Data.responseInfo.secondCipher;
                                        if (null == ek2Base64 || ek2Base64.isEmpty()) {
                                            postToBaseListener(101, "0X00830000");
                                        }
                                        else {
                                            byte[] ek2Bytes = BusinessLocalPublicUtils.base64decode(ek2Base64);
                                            if (null == ek2Bytes || ek2Bytes.length == 0) {
                                                postToBaseListener(101, "0X00400000");
                                            }
                                            else {
                                                // Joins the server's secondCipher with the same
                                                // pbRawData to give ek1, the key for PH2.
                                                byte[] ek1 = combineDecrypt(ek2Bytes, pbRawData);
                                                if (null == ek1 || ek1.length == 0) {
                                                    postToBaseListener(101, "0X00840000");
                                                }
                                                else {
                                                    // Option codes are written in hex here: 0x30 and
                                                    // 0x31 equal the 48 and 49 used elsewhere, and 0x40
                                                    // and 0x41 equal 64 and 65.
                                                    if (addwOption == 0x30 || addwOption == 0x31) {
                                                        if (cipherAlgOption == 0x40 || cipherAlgOption == 0x41) {
                                                            if (cipherAlgOption == 0x40) {
                                                                if (addwOption == 0x30) {
                                                                    try {
                                                                        KfromCNE = CryptoHelper.deriveKey(PH2, ek1, 32);
                                                                    } catch (Exception e) {
                                                                        KfromCNE = null;
                                                                    }
                                                                }
                                                                if (addwOption == 0x31) {
                                                                    try {
                                                                        KfromCNE = CryptoHelper.deriveKeyWithSharedInfo(PH2, ek1, sharedInfo, 32);
                                                                    } catch (Exception e) {
                                                                        KfromCNE = null;
                                                                    }
                                                                }
                                                            }
                                                            if (cipherAlgOption == 0x41) {
                                                                if (addwOption == 0x30) {
                                                                    try {
                                                                        KfromCNE = CryptoHelper.unwrapKey(PH2, ek1);
                                                                    } catch (Exception e) {
                                                                        KfromCNE = null;
                                                                    }
                                                                }
                                                                if (addwOption == 0x31) {
                                                                    try {
                                                                        KfromCNE = CryptoHelper.unwrapKeyWithSharedInfo(PH2, ek1, sharedInfo);
                                                                    } catch (Exception e) {
                                                                        KfromCNE = null;
                                                                    }
                                                                }
                                                            }
                                                            if (null == KfromCNE || KfromCNE.length == 0) {
                                                                postToBaseListener(101, "0X00a10000");
                                                            }
                                                            else {
                                                                // A 32-byte key is posted as is. A 33-byte key with
                                                                // a leading zero byte is trimmed; anything else
                                                                // gives 0X00B10000.
                                                                if (KfromCNE.length == 32) {
                                                                    String kfromCNE = BusinessLocalPublicUtils.base64encode(KfromCNE);
                                                                    postToBaseListener(100, kfromCNE);
                                                                } else if (KfromCNE.length == 33 && KfromCNE[0] == 0) {
                                                                    // drop the leading zero byte
                                                                    byte[] KfromCNE32bytes = new byte[32];
                                                                    System.arraycopy(KfromCNE, 1, KfromCNE32bytes, 0, 32);
                                                                    String kfromCNE = BusinessLocalPublicUtils.base64encode(KfromCNE32bytes);
                                                                    postToBaseListener(100, kfromCNE);
                                                                }
                                                                else {
                                                                    postToBaseListener(101, "0X00B10000");
                                                                }
                                                            }
                                                        }
                                                        else {
                                                            postToBaseListener(101, "0X00a20000");
                                                        }
                                                    }
                                                    else {

                                                        postToBaseListener(101, "0X00a30000");
                                                    }


                                                }

                                            }

                                        }
                                    }
                                });

                        // Only the path that sends a request installs the handler. Early errors
                        // call baseListener directly and leave the previous handler in place.
                        setBaseListener(baseListener);
                    }
                }
            }

        } catch (Throwable e) {
            throw sneakyThrow(e);
        }

    }

    /**
     * 请求调用此接口进行PKCS7签名，摘要算法仅支持SM3
     *
     * @param baseListener     通过此接口返回签名结果或错误信息
     */
    public void SM2SignPKCS7_1_Sm3(final String appID, final String alias, final String uniqueUserID, final String loginName, final String serviceSessionID, byte[] dataToBeSM3, final String encodedCert, final String hashAlg, final BaseListener baseListener) throws IOException {

        try {
            // Produces a PKCS#7-style signature in which the server signs an SM3 value computed
            // with the certificate's public key.
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appID)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(loginName)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(serviceSessionID)
                    || baseListener == null
                    || null == dataToBeSM3
                    || dataToBeSM3.length == 0
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(encodedCert)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(hashAlg)) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            if (!"SM3".equals(hashAlg)) {
                throw new Exception("signPKCS7_SM2:hashAlg " + hashAlg + " not supported");
            }

            // A certificate that fails to decode or parse throws here, and the outer catch
            // rethrows it.
            byte[] certbytes = BusinessLocalPublicUtils.base64decode(encodedCert);
            X509Certificate[] certificates = new X509Certificate[1];
            a.d.a.d.g cert = a.d.a.d.g.a(certbytes);
            certificates[0] = cert;

            // Key exchange runs after the certificate parses, so a bad certificate costs no native
            // call.
            byte[] keyInfo = fetchBusinessData();
            if (keyInfo == null || keyInfo.length == 0) {
                baseListener.onError("0X00870000");
            }
            else {

                // 生成会话密钥和临时公钥
                KeyExchangeData ke = null;
                try {
                    ke = new KeyExchangeData(keyInfo);
                } catch (Exception e) {
                    ke = null;
                }

                if (ke == null || ke.getClientPart().getEncoded() == null || ke.getClientPart().getEncoded().length == 0
                        || ke.getKeyPart() == null || ke.getKeyPart().length == 0) {
                    baseListener.onError("0X00870000");
                }
                else {

                    // sessionKey stays local for combineSignature, and the client part is sent
                    // Base64-encoded.
                    final byte[] sessionKey = ke.getKeyPart();
                    String publicKeyBase64 = BusinessLocalPublicUtils.base64encode(ke.getClientPart().getEncoded());

                    a_2 signer = null;
                    byte[] dataSM3 = null;
                    try {
                        // Six-argument a_2 construction with the certificate and hashAlg. A
                        // failure leaves signer null and is reported as 0X008a0000.
                        signer = new a_2(null, certificates, null, hashAlg, new Date(), false);
                    } catch (Exception e) {
                    }

                    //预处理
                    if (null != signer) {
                        try {
                            // b receives the caller's data before the value to sign is computed.
                            signer.b(dataToBeSM3);

                            // The certificate's key must be an SM2PublicKey. Any other type makes
                            // this cast throw, which the catch turns into 0X008a0000.
                            SM2PublicKey pub = (SM2PublicKey) cert.getPublicKey();
                            byte[] pubKeyBytes = pub.toRawBytes();
                            // The value sent is not the a_2 output.
                            // BusinessModelSM2impl.SM3DataWithPublicKey computes it from the raw
                            // public key and the data.
                            dataSM3 = new BusinessModelSM2impl(context, appID, uniqueUserID).SM3DataWithPublicKey(pubKeyBytes, dataToBeSM3);

                        } catch (Exception e) {
                            dataSM3 = null;
                        }
                    }
                    if (null == signer || null == dataSM3 || dataSM3.length == 0) {
                        baseListener.onError("0X008a0000");
                    }
                    else {

                        // keyIndex is sent; keyIndexEncoded names the secret stored under
                        // loginName.
                        final String keyIndex = hashConcatenated(serviceSessionID, loginName);
                        final String keyIndexEncoded = makeKey(serviceSessionID, loginName);
                        final a_2 finalSigner = signer;
                        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyIndex)
                                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyIndexEncoded)) {
                            baseListener.onError("0X00880000");
                        }
                        else {
                            String dataSM3Base64 = BusinessLocalPublicUtils.base64encode(dataSM3);
                            SocketRequestSender socketRequestSender = new SocketRequestSender(context);
                            // The request carries the Base64 SM3 value, keyIndex, the client part
                            // and getId's value.
                            socketRequestSender.requestSignature(appID, alias, uniqueUserID, loginName, dataSM3Base64, keyIndex, publicKeyBase64, BusinessLocalPublicUtils.getId(context, loginName), new BusinessResponseListener() {

                                        @Override
                                        public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                                            postToBaseListener(101, socketResponseData.result);
                                        }

                                        @Override
                                        public void onSuccess(Object responseForm) {

                                            // The secret is read when the reply arrives, under
                                            // loginName with makeKey(serviceSessionID, loginName).
                                            String PH2 = readEncryptedValue(loginName, keyIndexEncoded);
                                            byte[] PH2Bytes = BusinessLocalPublicUtils.base64decode(PH2);
                                            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(PH2) || null == PH2Bytes || PH2Bytes.length == 0) {
                                                postToBaseListener(101, "0X00310000");
                                            }
                                            else {
                                                SocketResponseSM2Data.ResponseInfo responseInfo = (
                                                        (SocketResponseSM2Form) responseForm).Data.responseInfo;
                                                String r = responseInfo.r;
                                                String s2 = responseInfo.s2;
                                                String s3 = responseInfo.s3;
                                                if ((null == r) || (null == s2) || (null == s3) || (r.isEmpty()) || (s2.isEmpty()) || (s3.isEmpty())) {
                                                    postToBaseListener(101, "0X00210000");
                                                }
                                                else {
                                                    byte[] drow = BusinessLocalPublicUtils.base64decode(r);
                                                    byte[] ds2 = BusinessLocalPublicUtils.base64decode(s2);
                                                    byte[] ds3 = BusinessLocalPublicUtils.base64decode(s3);
                                                    if ((null == drow) || (drow.length == 0) || (null == ds2) || (ds2.length == 0) || (null == ds3) || (ds3.length == 0)) {
                                                        postToBaseListener(101, "0X00400000");
                                                    }
                                                    else {
                                                        // The stored secret comes first and sessionKey
                                                        // second, as combineSignature expects.
                                                        byte[] bss = combineSignature(PH2Bytes, sessionKey, drow, ds2, ds3);
                                                        if ((null == bss) || (bss.length == 0)) {
                                                            postToBaseListener(101, "0X00850000");

                                                        }
                                                        else {
                                                            byte[] bssnosubjectPKinfo = new byte[0];
                                                            try {
                                                                // The raw signature is DER-encoded by SM2Signature
                                                                // and passed to the same a_2 signer. An exception or
                                                                // empty output gives 0X008b0000.
                                                                bssnosubjectPKinfo = finalSigner.c(SM2Signature.fromRawBytes(bss).getEncoded());
                                                            } catch (Exception e) {
                                                                bssnosubjectPKinfo = null;
                                                            }
                                                            if (null == bssnosubjectPKinfo || bssnosubjectPKinfo.length == 0) {
                                                                postToBaseListener(101, "0X008b0000");
                                                            }
                                                            else {
                                                                String bssnosubjectPKinfoBase64 = BusinessLocalPublicUtils.base64encode(bssnosubjectPKinfo);
                                                                postToBaseListener(100, bssnosubjectPKinfoBase64);
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    });
                            setBaseListener(baseListener);
                        }
                    }
                }
            }

        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }


    /**
     * 保存签名证书
     */
    public void saveSignCert(String userId, String signCert, BaseListener listener){
        // No input checks. The certificate string is stored under userId for SM2/256, and failure
        // gives 0X00300000.
        boolean result = BusinessLocalPublicUtils.saveSignCert(context, userId, signCert, "SM2", 256);
        if(result){
            listener.onSuccess("");
        }else {
            listener.onError("0X00300000");
        }
    }

    /**
     * 读取签名证书
     */
    public void readSignCert(String userId, BaseListener listener){
        // Reads back what saveSignCert stored under the same userId.
        HashMap<String, String> hashMap = BusinessLocalPublicUtils.readSignCert(context, userId, "SM2", 256);
        if(hashMap != null){
            // A non-null map is expected to contain SignCertSM2256.
            String readCert = hashMap.get("SignCertSM2256");
            if(!readCert.isEmpty()){
                listener.onSuccess(readCert);
            }else {
                listener.onError("0X00310000");
            }
        }else {
            listener.onError("0X00310000");
        }
    }

    /**
     * 申请签名证书，结果通过回调监听返回
     */
    @SneakyThrows
    public void requestSignCert(String url, String requestId, String appid, @NonNull String userId, @NonNull String keyName, @NonNull BaseListener listener) {
        // requestId and appid are not checked. The @NonNull marks add no run-time checks beyond
        // these.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(url)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userId)
                || listener == null
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyName)) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        HashMap<String, String> hashMap;
        String PublicKey = null;
        //读取公钥数据
        hashMap = BusinessLocalPublicUtils.readPubKey(context, userId, "SM2", 256);
        if(hashMap != null){
            PublicKey = hashMap.get("PUBKEYSM2256");
        }

        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(PublicKey)) {
            listener.onError("0X00310000");
        } else {
            //准备参数
            PostModelimpl postModelimpl = new PostModelimpl(context, url, appid);
            postModelimpl.setHeaders(headers);
            // downkey is the secret stored under makeKey("", userId), read before the request.
            // With pin_process true, that name hashes "0" + userId.
            String downkey = readEncryptedValue(userId, makeKey("", userId));

            //本地已有公私钥对
            if(BusinessLocalPublicUtils.localKeyExist(context, userId, "SM2", 256) == true){

                //向服务器提交请求
                hashConcatenated(keyName, userId);
                // The key name travels encrypted by encryptWithKey rather than hashed.
                String encryptedKeyName = encryptWithKey(keyName, userId);
                EKeyRequestUtils eKeyRequestUtils = new EKeyRequestUtils(context);
                // The request carries the encrypted key name and getId's value for userId.
                eKeyRequestUtils.requestSignCertificate(url, requestId, appid, userId, encryptedKeyName, BusinessLocalPublicUtils.getId(context, userId), new SocketResponseListener() {
                    @Override
                    public void onError(SocketResponseForm.SocketResponseData responseData) {
                        postToBaseListener(101, responseData.result);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        // The new storage name comes from keyName and userId, in that order.
                        String uploadKeyName = makeKey(keyName, userId);
                        // On success the same secret is stored again under makeKey(keyName,
                        // userId). The second decryptDigitalEnvelope overload and
                        // decryptSecondCipher read it under that name.
                        boolean saveResult = saveEncryptedRandom(userId, uploadKeyName, downkey, BusinessLocalPublicUtils.getId(context, userId));
                        if(saveResult == true){
                            postToBaseListener(100, "");
                        }else{
                            postToBaseListener(101, "0X00300000");
                        }
                    }
                });
            } else {
                // Without a local key record, nothing is sent and 0X00320000 is reported directly.
                listener.onError("0X00320000");
            }
        }

        // Also runs on the direct-error paths, replacing the handler even when no request was
        // made.
        setBaseListener(listener);
    }

    /**
     * 数字信封解密，结果通过回调监听返回
     */
    @SneakyThrows
    public void decryptDigitalEnvelope(String url, String requestId, String appid, @NonNull String userId, @NonNull String keyName, @NonNull byte[] digitalEnvelope, @NonNull BaseListener listener) throws IOException {
        // keyName is not checked, but it feeds both key names below.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(url)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userId)
                || listener == null
                || digitalEnvelope == null || digitalEnvelope.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        byte[] concatenatedEnvelope;
        byte[] randGKeyEnc;

        // The first five characters of userId select the envelope format; see getUserPrefix for
        // the accepted shape.
        String userNamePrefix = getUserPrefix(userId);
        if(userNamePrefix.equals("10001")){
            // Format "10001": a DER envelope with the same layout as the first
            // decryptDigitalEnvelope overload.
            ASN1InputStream sm2EnvelopeDataInputStream = new ASN1InputStream(digitalEnvelope);
            ASN1Sequence digitalEnvelopeSeq = (ASN1Sequence)sm2EnvelopeDataInputStream.readObject();

            ASN1Sequence recipientInfo = (ASN1Sequence)digitalEnvelopeSeq.getObjectAt(1);
            ASN1BitString sm2NewEncryptData = (ASN1BitString)digitalEnvelopeSeq.getObjectAt(3);
            randGKeyEnc = sm2NewEncryptData.getBytes();
            if (randGKeyEnc == null || randGKeyEnc.length == 0){
                throw new Exception("parse digital envelope error.");
            }

            ASN1Integer baX = (ASN1Integer)recipientInfo.getObjectAt(0);
            ASN1Integer baY = (ASN1Integer)recipientInfo.getObjectAt(1);
            ASN1OctetString sm2Cmk = (DEROctetString)recipientInfo.getObjectAt(2);
            ASN1OctetString sm2Ciphertext = (DEROctetString)recipientInfo.getObjectAt(3);

            //按 X、Y、32字节字段、密文的顺序拼接
            concatenatedEnvelope = new byte[32*3 + sm2Ciphertext.getOctets().length];
            // Each coordinate contributes the first 32 bytes of ByteUtil.toByteArray's output, and
            // sm2Cmk must give at least 32 bytes.
            System.arraycopy(ByteUtil.toByteArray(baX.getValue()), 0, concatenatedEnvelope, 0, 32);
            System.arraycopy(ByteUtil.toByteArray(baY.getValue()), 0, concatenatedEnvelope, 32, 32);
            System.arraycopy(sm2Cmk.getOctets(), 0, concatenatedEnvelope, 32*2, 32);
            System.arraycopy(sm2Ciphertext.getOctets(), 0, concatenatedEnvelope, 32*3, sm2Ciphertext.getOctets().length);
        }else if(userNamePrefix.equals("10002")){
            //数据格式：4字节小端序长度 || a* || b*
            if(digitalEnvelope.length <= 4){
                throw new Exception("parameter error.");
            }

            // encryNum is the room left after the length field and 96 bytes. For a 244-byte
            // envelope it is 244 - 4 - 96 = 144.
            final int encryNum = digitalEnvelope.length - 4 - 96;

            //读取前四个字节，获取a*长度
            byte[] tmp = Arrays.copyOf(digitalEnvelope, 4);
            // The length of a* is read little-endian from the first four bytes.
            int t_a_len = BusinessLocalPublicUtils.byteArrayToInt_LE(tmp);

            //判断长度是否正确
            if(t_a_len <= 0 || t_a_len >= encryNum){
                throw new Exception("parameter error.");
            }

            // With t_a_len 32 and encryNum 144, l2 is 112. Both values are multiples of 16, so the
            // check passes.
            int l2 = encryNum - t_a_len;

            if(l2 % 16 != 0){
                throw new Exception("parameter error.");
            }

            if(t_a_len % 16 != 0){
                throw new Exception("parameter error.");
            }

            //a*
            randGKeyEnc = new byte[t_a_len];
            // a* is bytes 4..35 in the 244-byte example.
            System.arraycopy(digitalEnvelope, 4, randGKeyEnc, 0, randGKeyEnc.length);

            //b*
            concatenatedEnvelope = new byte[digitalEnvelope.length - 4 - t_a_len];
            // b* is everything after a*: 208 bytes in the example, which includes the 96 reserved
            // bytes.
            System.arraycopy(digitalEnvelope, 4+t_a_len, concatenatedEnvelope, 0, concatenatedEnvelope.length);
        }else {
            throw new Exception("unknown CA error.");
        }

        // keyName2 is sent; upUserName names the secret stored under userId.
        String keyName2 = hashConcatenated(keyName, userId);
        String upUserName = makeKey(keyName, userId);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyName2)
                | BusinessLocalPublicUtils.parameterIsEmptyOrNull(upUserName)){
            listener.onError("0X00880000");
            return;
        }

        //读取本地保存的加密密钥
        String keyString = readEncryptedValue(userId, upUserName);
        // An empty secret means requestSignCert has not stored one for this keyName, or the id
        // differs.
        if(keyString.isEmpty()){//为空说明本地没有密钥
            listener.onError("0X00310000");
            return;
        }

        //本地解密
        byte[] decryptContent;
        // Only the local partial result of b* leaves the device, together with b* itself.
        decryptContent = clientDecrypt(BusinessLocalPublicUtils.base64decode(keyString), concatenatedEnvelope);
        if (decryptContent == null || decryptContent.length == 0) {
            listener.onError("0X00820000");
            return;
        }
        //Base64编码
        String envelope = BusinessLocalPublicUtils.base64encode(decryptContent);

        //调用服务器解密 入口
        EKeyRequestUtils requestUtils = new EKeyRequestUtils(context);
        // The local partial result and the envelope part are both sent. The reply is not
        // inspected, and success posts an empty string.
        requestUtils.requestEnvelopeDecrypt(url, requestId, appid, userId, keyName2,
                envelope, BusinessLocalPublicUtils.base64encode(concatenatedEnvelope),
                BusinessLocalPublicUtils.getId(context, userId),
                new SocketResponseListener() {
                    @Override
                    public void onError(SocketResponseForm.SocketResponseData responseData) {
                        postToBaseListener(101, responseData.result);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        postToBaseListener(100, "");
                    }
                });

        setBaseListener(listener);
    }

    /**
     * 签名，结果通过回调监听返回
     */
    @SneakyThrows
    public void signData(String url, String requestId, String appid, String userId, String keyName, String signData, BaseListener listener) {
        // requestId and appid are forwarded without checks.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(url)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userId)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyName)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(signData)
                || listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }


        String uploadKeyName;
        KeyExchangeData keyData = null;

        //读取本地保存的信息
        byte[] oldData = doRegister();
        // A missing registration result gives 0X00860000, the same code as empty parts.
        if(oldData == null ||oldData.length == 0){
            listener.onError("0X00860000");
            return;
        }

        try {
            //解析出公钥和证书
            keyData = new KeyExchangeData(oldData);
        } catch (Exception ex) {
        }

        if (keyData == null || keyData.getKeyPart() == null || keyData.getKeyPart().length == 0
                || keyData.getClientPart().getEncoded() == null || keyData.getClientPart().getEncoded().length == 0) {
            listener.onError("0X00860000");
            return;
        }

        // publicKeyData is the key part, stored later; cert is the client part, sent now.
        String publicKeyData = BusinessLocalPublicUtils.base64encode(keyData.getKeyPart());
        String cert = BusinessLocalPublicUtils.base64encode(keyData.getClientPart().getEncoded());
        // uniqueId is both sent and appended to the stored secret.
        String uniqueId = BusinessLocalPublicUtils.getId(context, userId);
        String keyName2 = hashConcatenated(keyName, userId);
        // uploadKeyName names the secret written on success; keyName2 is sent.
        uploadKeyName = makeKey(keyName, userId);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyName2)
                | BusinessLocalPublicUtils.parameterIsEmptyOrNull(uploadKeyName)){
            listener.onError("0X00880000");
            return;
        }

        //调用服务器签名 入口
        EKeyRequestUtils requestUtils = new EKeyRequestUtils(context);
        // signData, the hashed key name, uniqueId and the client part are sent together.
        requestUtils.requestSign(url, requestId, appid, userId, keyName2, uniqueId, signData, cert, new SocketResponseListener() {
            @Override
            public void onError(SocketResponseForm.SocketResponseData responseData) {
                postToBaseListener(101, responseData.result);
            }

            @Override
            public void onSuccess(Object result) {
                SocketResponseSM2Form sm2Form = (SocketResponseSM2Form) result;
                // The server's p is required; without it the call reports 0X00200000 and stores
                // nothing.
                String signature = sm2Form.Data.responseInfo.p;
                if (signature == null || signature.isEmpty()) {
                    postToBaseListener(101, "0X00200000");
                    return;
                }

                // Stores p as the public key under userId, and the key part plus uniqueId under
                // makeKey(keyName, userId). A storage failure withholds p and reports 0X00300000.
                boolean SaveResult = saveCredentials(userId, uploadKeyName, publicKeyData, uniqueId, signature);
                if(SaveResult == true){
                    postToBaseListener(100, signature);
                }else{
                    postToBaseListener(101, "0X00300000");
                }
            }
        });

        setBaseListener(listener);
    }

    /**
     * 两次解密，结果通过回调监听返回
     */
    @SneakyThrows
    public void decryptSecondCipher(String url, String requestId, String appid, String userId, String keyName, byte[] digitalEnvelope,
                                    int lenICEK, int flag, byte[] IV, BaseListener listener) throws IOException {
        // requestId, appid and keyName are not checked; lenICEK, flag and IV are checked only
        // after the server answers.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(url)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userId)
                || listener == null
                || digitalEnvelope == null || digitalEnvelope.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        // Only the DER envelope format is handled here, whatever prefix userId has.
        ASN1InputStream sm2EnvelopeDataInputStream = new ASN1InputStream(digitalEnvelope);
        ASN1Sequence digitalEnvelopeSeq = (ASN1Sequence)sm2EnvelopeDataInputStream.readObject();

        ASN1Sequence recipientInfo = (ASN1Sequence)digitalEnvelopeSeq.getObjectAt(1);
        ASN1BitString sm2NewEncryptData = (ASN1BitString)digitalEnvelopeSeq.getObjectAt(3);
        byte[] randGKeyEnc = sm2NewEncryptData.getBytes();
        if (randGKeyEnc == null || randGKeyEnc.length == 0){
            throw new Exception("parse digital envelope error.");
        }

        ASN1Integer baX = (ASN1Integer)recipientInfo.getObjectAt(0);
        ASN1Integer baY = (ASN1Integer)recipientInfo.getObjectAt(1);
        ASN1OctetString sm2Cmk = (DEROctetString)recipientInfo.getObjectAt(2);
        ASN1OctetString sm2Ciphertext = (DEROctetString)recipientInfo.getObjectAt(3);

        //按 X、Y、32字节字段、密文的顺序拼接
        byte[] concatenatedEnvelope = new byte[32*3 + sm2Ciphertext.getOctets().length];
        // The same x || y || field || ciphertext layout as the other envelope paths, with each
        // coordinate giving its first 32 bytes.
        System.arraycopy(ByteUtil.toByteArray(baX.getValue()), 0, concatenatedEnvelope, 0, 32);
        System.arraycopy(ByteUtil.toByteArray(baY.getValue()), 0, concatenatedEnvelope, 32, 32);
        System.arraycopy(sm2Cmk.getOctets(), 0, concatenatedEnvelope, 32*2, 32);
        System.arraycopy(sm2Ciphertext.getOctets(), 0, concatenatedEnvelope, 32*3, sm2Ciphertext.getOctets().length);

        String upUserName;
        // keyName2 is sent; upUserName names the secret that requestSignCert stores.
        String keyName2 = hashConcatenated(keyName, userId);
        upUserName = makeKey(keyName, userId);
        if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyName2)
                | BusinessLocalPublicUtils.parameterIsEmptyOrNull(upUserName)){
            listener.onError("0X00880000");
            return;
        }

        //读取保存在本地的加密密钥
        String keyString = readEncryptedValue(userId, upUserName);
        // An empty secret means none is stored for this keyName, or the id differs.
        if(keyString.isEmpty()){//为空说明本地没有密钥
            listener.onError("0X00310000");
            return;
        }

        //本地解密
        byte[] decryptContent;
        // Only the Base64 partial result is sent; concatenatedEnvelope stays captured for the
        // reply.
        decryptContent = clientDecrypt(BusinessLocalPublicUtils.base64decode(keyString), concatenatedEnvelope);
        if (decryptContent == null || decryptContent.length == 0) {
            listener.onError("0X00820000");
            return;
        }
        //Base64编码
        String envelope = BusinessLocalPublicUtils.base64encode(decryptContent);


        //调用服务器 入口
        EKeyRequestUtils requestUtils = new EKeyRequestUtils(context);
        // The request carries keyName2, the partial result and getId's value for userId.
        requestUtils.requestSecondDecrypt(url, requestId, appid, userId, keyName2,
                envelope, BusinessLocalPublicUtils.getId(context, userId),
                new SocketResponseListener() {
                    @Override
                    public void onError(SocketResponseForm.SocketResponseData responseData) {
                        postToBaseListener(101, responseData.result);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        SocketResponseSM2Form sm2Form = (SocketResponseSM2Form) result;
                        // secondCipher must be non-empty (else 0X00830000) and decode to at least
                        // one byte (else 0X00400000).
                        String testEnvelope = sm2Form.Data.responseInfo.secondCipher;
                        if (testEnvelope == null || testEnvelope.isEmpty()) {
                            postToBaseListener(101, "0X00830000");
                            return;
                        }

                        //Base64解码
                        byte[] testEnvelopeByte = BusinessLocalPublicUtils.base64decode(testEnvelope);
                        if (testEnvelopeByte == null || testEnvelopeByte.length == 0) {
                            postToBaseListener(101, "0X00400000");
                            return;
                        }

                        //调用本地JNI解密
                        byte[] testEnvelopePlaintext;
                        // Joins the server's partial result with concatenatedEnvelope; the output
                        // is the key for randGKeyEnc.
                        testEnvelopePlaintext = combineDecrypt(testEnvelopeByte, concatenatedEnvelope);
                        if (testEnvelopePlaintext == null || testEnvelopePlaintext.length == 0) {
                            postToBaseListener(101, "0X00840000");
                            return;
                        }

                        byte[] jcaResult;
                        // flag selects 48 or 49 (49 uses IV), and lenICEK selects 64 or 65.
                        // Invalid values give 0X00a30000 or 0X00a20000.
                        if((flag != 48 && flag != 49)){
                            postToBaseListener(101, "0X00a30000");
                            return ;
                        }
                        if((lenICEK != 64 && lenICEK != 65)){
                            postToBaseListener(101, "0X00a20000");
                            return ;
                        }

                        // lenICEK 64 uses the variants with an explicit 32-byte length; a failure
                        // leaves jcaResult null.
                        if (lenICEK == 64) {
                            jcaResult = null;
                            if(flag == 48){
                                try {
                                    jcaResult = SymmetricKeyUtils.processEcb(randGKeyEnc, testEnvelopePlaintext, 32);
                                } catch (Exception ex) {
                                    //ignore;
                                }
                            }
                            if (flag == 49) {
                                try {
                                    jcaResult = SymmetricKeyUtils.processCbc(randGKeyEnc, testEnvelopePlaintext, IV, 32);
                                } catch (Exception ex) {
                                    //ignore
                                }
                            }
                        } else {
                            // Cleared so that only the 65 branch below can set a result for other
                            // values.
                            jcaResult = null;
                        }

                        // lenICEK 65 uses the raw variants without a length argument.
                        if (lenICEK == 65) {
                            jcaResult = null;
                            if(flag == 48){
                                try {
                                    jcaResult = SymmetricKeyUtils.processEcbRaw(randGKeyEnc, testEnvelopePlaintext);
                                } catch (Exception ex) {
                                    //ignore;
                                }
                            }
                            if (flag == 49) {
                                try {
                                    jcaResult = SymmetricKeyUtils.processCbcRaw(randGKeyEnc, testEnvelopePlaintext, IV);
                                } catch (Exception ex) {
                                  //ignore
                                }
                            }
                        }

                        // A null or empty result gives 0X00a10000.
                        if (jcaResult == null || jcaResult.length == 0) {
                            postToBaseListener(101, "0X00a10000");
                            return;
                        }

                        // A 32-byte result is already the key.
                        if (jcaResult.length == 32){
                            postToBaseListener(100, BusinessLocalPublicUtils.base64encode(jcaResult));
                            return;
                        }

                        // A 33-byte result with a leading zero comes from BigInteger's sign byte
                        // and is trimmed to 32.
                        if(jcaResult.length == 33 && jcaResult[0] == 0){
                            byte[] tmpKey = new byte[32];
                            System.arraycopy(jcaResult, 1, tmpKey, 0, 32);//取出有效的密钥key
                            postToBaseListener(100, BusinessLocalPublicUtils.base64encode(tmpKey));
                            return;
                        }

                        // Results over 140 bytes are parsed as DER. Results of 34 to 140 bytes, or
                        // 33 bytes without a leading zero, match no accepted shape and fall
                        // through to 0X00B10000.
                        if(jcaResult.length > 140){//长数据按ASN.1结构解析出密钥
                            ASN1InputStream sm2DataInputStream;
                            ASN1Sequence sm2Seq2;
                            try {
                                sm2DataInputStream = new ASN1InputStream(jcaResult);
                                // Element 2 must be an octet string wrapping a sequence; any parse
                                // failure leaves sm2Seq2 null.
                                ASN1Sequence sm2Seq1 = (ASN1Sequence)sm2DataInputStream.readObject();
                                DEROctetString bm = (DEROctetString)sm2Seq1.getObjectAt(2);
                                sm2Seq2 = (ASN1Sequence)new ASN1InputStream(bm.getOctets()).readObject();
                            }catch (Exception ex){
                                sm2Seq2 = null;
                            }

                            if(null != sm2Seq2) {
                                try {
                                    // The key is integer element 1 of the inner sequence, read
                                    // through BigInteger.toByteArray.
                                    ASN1Integer baSm2v = (ASN1Integer)sm2Seq2.getObjectAt(1);
                                    jcaResult = baSm2v.getValue().toByteArray();
                                }catch (Exception ex){
                                    //ignore
                                }

                                // The same 32-byte and 33-with-zero rules as above apply to the
                                // parsed integer.
                                if(jcaResult != null && jcaResult.length == 32){
                                    postToBaseListener(100, BusinessLocalPublicUtils.base64encode(jcaResult));
                                    return;
                                }

                                if(jcaResult != null && jcaResult.length == 33 && jcaResult[0] == 0){
                                    byte[] tmpKey = new byte[32];

                                    //取出有效的密钥key
                                    System.arraycopy(jcaResult, 1, tmpKey, 0, 32);
                                    postToBaseListener(100, BusinessLocalPublicUtils.base64encode(tmpKey));
                                    return;
                                }
                            }
                        }

                        //返回错误信息
                        postToBaseListener(101, "0X00B10000");
                    }
                });

        setBaseListener(listener);
    }




    @SneakyThrows
    public void requestWithKey(String sappid, String responseFormat, String version, String name, String serviceCode, BaseListener listener) {
        // responseFormat and version are forwarded without checks.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(sappid) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(name) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(serviceCode) || listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // userId is the hash of serviceCode followed by name, sent to the server.
        String userId = hashConcatenated(serviceCode, name);
        // key names the secret stored under name; only the reply handler uses it.
        final String key = makeKey(serviceCode, name);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(userId) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(key)) {
            listener.onError("0X00880000");
            return;
        }
        // The request carries the hashed identifier and getId's value for name.
        new QRequest(this.context).ReqCheckKey(sappid, responseFormat, version, name, userId, BusinessLocalPublicUtils.getId(this.context, name), new SocketResponseListener() {
            @Override
            public void onError(SocketResponseForm.SocketResponseData socketResponseError) {
                RequestMethodSM2.this.postToBaseListener(101, socketResponseError.result);
            }

            @Override
            public void onSuccess(Object result) {
                // Success is reported only if a secret readable with makeKey(serviceCode, name) is
                // stored under name when the reply arrives. The reply itself is ignored.
                String storedValue = RequestMethodSM2.this.readEncryptedValue(name, key);
                byte[] storedBytes = BusinessLocalPublicUtils.base64decode(storedValue);
                if (!BusinessLocalPublicUtils.parameterIsEmptyOrNull(storedValue) && storedBytes != null && storedBytes.length != 0) {
                    RequestMethodSM2.this.postToBaseListener(100, "");
                } else {
                    RequestMethodSM2.this.postToBaseListener(101, "0X00310000");
                }
            }
        });
        setBaseListener(listener);
    }

    /**
     * Joins a server partial result (first argument) with the locally held ciphertext layout
     * (second argument). Callers treat null or empty output as 0X00840000.
     */
    public native byte[] combineDecrypt(byte[] bArr, byte[] bArr2);

    @SneakyThrows
    public void encryptWithKey(String sappid, String sign, String version, String origin, String name, String passwd, BaseListener listener) {
        // sign, version and origin are forwarded without checks.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(sappid) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(name) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(passwd) || listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // A fresh registration is run for each call, and its parts are split below.
        byte[] applicationId = doRegister();
        if (applicationId == null || applicationId.length == 0) {
            listener.onError("0X00860000");
            return;
        }
        KeyExchangeData keyExchange = null;
        try {
            keyExchange = new KeyExchangeData(applicationId);
        } catch (Exception e) {
        }
        if (keyExchange == null || keyExchange.getKeyPart() == null || keyExchange.getKeyPart().length == 0 || keyExchange.getClientPart().getEncoded() == null || keyExchange.getClientPart().getEncoded().length == 0) {
            listener.onError("0X00860000");
            return;
        }
        // publicKey holds the registration key part and is stored on success. privateKey holds the
        // client part and is what gets sent.
        final String publicKey = BusinessLocalPublicUtils.base64encode(keyExchange.getKeyPart());
        final String privateKey = BusinessLocalPublicUtils.base64encode(keyExchange.getClientPart().getEncoded());
        // id is both sent and appended to the stored secret.
        final String id = BusinessLocalPublicUtils.getId(this.context, name);
        // userId is sent; key names the secret written on success. Both come from passwd then
        // name.
        String userId = hashConcatenated(passwd, name);
        final String key = makeKey(passwd, name);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(userId) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(key)) {
            listener.onError("0X00880000");
        } else {
            // The request carries the hashed identifier, the client part and the id.
            new QRequest(this.context).ReqEncSign(sappid, sign, version, origin, name, userId, privateKey, id, (Object) new SocketResponseListener() {
                @Override
                public void onError(SocketResponseForm.SocketResponseData socketResponseError) {
                    RequestMethodSM2.this.postToBaseListener(101, socketResponseError.result);
                }

                @Override
                public void onSuccess(Object result) {
                    // The server's p is required; without it the call reports 0X00200000.
                    String result2 = ((SocketResponseSM2Form) result).Data.responseInfo.p;
                    if (result2 == null || result2.isEmpty()) {
                        RequestMethodSM2.this.postToBaseListener(101, "0X00200000");
                    } else if (RequestMethodSM2.this.saveCredentials(name, key, publicKey, id, result2)) {
                        RequestMethodSM2.this.postToBaseListener(100, result2);
                    } else {
                        RequestMethodSM2.this.postToBaseListener(101, "0X00300000");
                    }
                }
            });
            setBaseListener(listener);
        }
    }

    @SneakyThrows
    public void sendPlainRequest(String sappid, String responseFormat, String version, String name, String noSignData, BaseListener listener) {
        // noSignData is forwarded as given, even null, and no identifier is hashed.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(sappid) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(name) || listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        String id = BusinessLocalPublicUtils.getId(this.context, name);
        // The reply is ignored, and success posts an empty string.
        new QRequest(this.context).ReqEncryptWithNoSign(sappid, responseFormat, version, name, id, noSignData, new SocketResponseListener() {
            @Override
            public void onError(SocketResponseForm.SocketResponseData socketResponseError) {
                RequestMethodSM2.this.postToBaseListener(101, socketResponseError.result);
            }

            @Override
            public void onSuccess(Object result) {
                RequestMethodSM2.this.postToBaseListener(100, "");
            }
        });
        setBaseListener(listener);
    }

    @SneakyThrows
    public void unwrapDigitalEnvelope(String sappid, String sign, String version, String name, String origin, byte[] digitalEnvelope, int discount, int type, byte[] iv, BaseListener listener) throws IOException {
        // sign, version, origin, discount, type and iv are not checked up front; discount and type
        // are checked inside the reply.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(sappid) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(name) || listener == null || digitalEnvelope == null || digitalEnvelope.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // The envelope must be a DER sequence whose element 1 holds the recipient parts and whose
        // element 3 holds encKey as a bit string.
        ASN1Sequence fromByteArray = (ASN1Sequence) new ASN1InputStream(digitalEnvelope).readObject();
        ASN1Sequence dataSeq = (ASN1Sequence) fromByteArray.getObjectAt(1);
        byte[] encKey = ((ASN1BitString) fromByteArray.getObjectAt(3)).getBytes();
        if (encKey == null || encKey.length == 0) {
            throw new Exception("parse digital envelope error.");
        }
        ASN1Integer ec_point_x = (ASN1Integer) dataSeq.getObjectAt(0);
        ASN1Integer ec_point_y = (ASN1Integer) dataSeq.getObjectAt(1);
        ASN1OctetString mac_value = (DEROctetString) dataSeq.getObjectAt(2);
        ASN1OctetString cipher_value = (DEROctetString) dataSeq.getObjectAt(3);
        // p1 is laid out as x || y || mac_value (32 bytes) || cipher_value, 96 bytes plus the
        // ciphertext.
        byte[] p1 = new byte[cipher_value.getOctets().length + 96];
        System.arraycopy(ByteUtil.toByteArray(ec_point_x.getValue()), 0, p1, 0, 32);
        System.arraycopy(ByteUtil.toByteArray(ec_point_y.getValue()), 0, p1, 32, 32);
        System.arraycopy(mac_value.getOctets(), 0, p1, 64, 32);
        System.arraycopy(cipher_value.getOctets(), 0, p1, 96, cipher_value.getOctets().length);
        // Only the first 64 bytes of p1, the two coordinates, are sent; the full p1 stays captured
        // for combineDecrypt.
        byte[] p12 = Arrays.copyOf(p1, 64);
        // userId is the hash of origin followed by name; the local storage name is derived only
        // inside the reply.
        String userId = hashConcatenated(origin, name);
        String p23 = BusinessLocalPublicUtils.base64encode(p12);
        String operId = BusinessLocalPublicUtils.getId(this.context, name);
        new QRequest(this.context).ReqSign(sappid, sign, version, name, userId, p23, operId, new SocketResponseListener() {
            @Override
            public void onError(SocketResponseForm.SocketResponseData socketResponseError) {
                RequestMethodSM2.this.postToBaseListener(101, socketResponseError.result);
            }

            @Override
            public void onSuccess(Object result2) {
                byte[] passwd_data;
                byte[] de_data;
                String result3;
                // The reply's firstCipher, not secondCipher, is used in this flow.
                String eks = ((SocketResponseSM2Form) result2).Data.responseInfo.firstCipher;
                String errmsg = null;
                if (eks == null || eks.isEmpty()) {
                    errmsg = "0X00830000";
                } else {
                    byte[] eks_bytes = BusinessLocalPublicUtils.base64decode(eks);
                    if (eks_bytes != null && eks_bytes.length != 0) {
                        // The secret is read under name with makeKey(origin, name), after the
                        // reply.
                        String eksStr = RequestMethodSM2.this.makeKey(origin, name);
                        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(eksStr)) {
                            errmsg = "0X00880000";
                        } else {
                            String storedValue = RequestMethodSM2.this.readEncryptedValue(name, eksStr);
                            if (storedValue.isEmpty()) {
                                errmsg = "0X00310000";
                            } else {
                                byte[] ek0_p = BusinessLocalPublicUtils.base64decode(storedValue);
                                // stepDecrypt combines the stored secret with the server's
                                // firstCipher. Its output is then combined with p1 to give the key
                                // that decrypts encKey.
                                byte[] passwd = RequestMethodSM2.this.stepDecrypt(ek0_p, eks_bytes);
                                if (passwd != null && passwd.length != 0) {
                                    // A null or empty result gives 0X00840000.
                                    byte[] result_data = RequestMethodSM2.this.combineDecrypt(passwd, p1);
                                    if (result_data != null && result_data.length != 0) {
                                        // type selects 48 or 49 (49 uses iv) and discount selects
                                        // 64 or 65, the same codes as the other envelope flows.
                                        if (type == 48 || type == 49) {
                                            if (discount == 64 || discount == 65) {
                                                byte[] passwd_data_SM4 = null;
                                                if (discount == 64) {
                                                    if (type == 48) {
                                                        try {
                                                            passwd_data_SM4 = EnvelopeKeyCipher.ecbDecryptWithLength(encKey, result_data, 32);
                                                        } catch (Exception e) {
                                                        }
                                                    }
                                                    if (type == 49) {
                                                        try {
                                                            passwd_data_SM4 = EnvelopeKeyCipher.cbcDecryptWithLength(encKey, result_data, iv, 32);
                                                        } catch (Exception e2) {
                                                        }
                                                    }
                                                }
                                                // For discount 64 the length-32 variants above are
                                                // kept; for 65 the plain ecb/cbc variants replace
                                                // them.
                                                if (discount != 65) {
                                                    passwd_data = passwd_data_SM4;
                                                } else {
                                                    if (type == 48) {
                                                        try {
                                                            passwd_data_SM4 = EnvelopeKeyCipher.ecbDecrypt(encKey, result_data);
                                                        } catch (Exception e3) {
                                                        }
                                                    }
                                                    if (type == 49) {
                                                        try {
                                                            passwd_data_SM4 = EnvelopeKeyCipher.cbcDecrypt(encKey, result_data, iv);
                                                        } catch (Exception e4) {
                                                        }
                                                    }
                                                    passwd_data = passwd_data_SM4;
                                                }
                                                if (passwd_data == null || passwd_data.length == 0) {
                                                    errmsg = "0X00a10000";
                                                } else {
                                                    // A 32-byte result is posted as is, 33 bytes with a
                                                    // leading zero are trimmed, and over 140 bytes are
                                                    // read as DER, with the key as integer element 1 of
                                                    // the sequence inside element 2.
                                                    if (passwd_data.length != 32) {
                                                        // The leading zero is the sign byte that
                                                        // BigInteger-style encodings add when the top bit is
                                                        // set.
                                                        if (passwd_data.length == 33 && passwd_data[0] == 0) {
                                                            de_data = new byte[32];
                                                            System.arraycopy(passwd_data, 1, de_data, 0, 32);
                                                        } else if (passwd_data.length > 140) {
                                                            // Longer output is an ASN.1 structure wrapping the key as an integer
                                                            byte[] vdata = null;
                                                            ASN1Sequence innerSeq = null;
                                                            try {
                                                                ASN1InputStream outerStream = new ASN1InputStream(passwd_data);
                                                                ASN1Sequence outerSeq = (ASN1Sequence) outerStream.readObject();
                                                                ASN1OctetString vval = (DEROctetString) outerSeq.getObjectAt(2);
                                                                byte[] vout = vval.getOctets();
                                                                ASN1InputStream innerStream = new ASN1InputStream(vout);
                                                                innerSeq = (ASN1Sequence) innerStream.readObject();
                                                            } catch (Exception e5) {
                                                            }
                                                            // Only an inner sequence that parsed can yield a
                                                            // key; otherwise de_data stays null and 0X00B10000
                                                            // follows.
                                                            if (innerSeq != null) {
                                                                try {
                                                                    ASN1Integer b0 = (ASN1Integer) innerSeq.getObjectAt(1);
                                                                    BigInteger b1 = b0.getValue();
                                                                    vdata = b1.toByteArray();
                                                                } catch (Exception e6) {
                                                                }
                                                                if (vdata != null && vdata.length == 32) {
                                                                    result3 = BusinessLocalPublicUtils.base64encode(vdata);
                                                                    RequestMethodSM2.this.postToBaseListener(100, result3);
                                                                    return;
                                                                }
                                                                if (vdata != null && vdata.length == 33 && vdata[0] == 0) {
                                                                    byte[] passwd_data2 = new byte[32];
                                                                    System.arraycopy(vdata, 1, passwd_data2, 0, 32);
                                                                    result3 = BusinessLocalPublicUtils.base64encode(passwd_data2);
                                                                    RequestMethodSM2.this.postToBaseListener(100, result3);
                                                                    return;
                                                                }
                                                            }
                                                            // Reached when the DER path yields no acceptable
                                                            // key, leading to 0X00B10000.
                                                            de_data = null;
                                                        } else {
                                                            de_data = null;
                                                        }
                                                        if (de_data == null || de_data.length == 0) {
                                                            errmsg = "0X00B10000";
                                                        } else {
                                                            result3 = BusinessLocalPublicUtils.base64encode(de_data);
                                                            RequestMethodSM2.this.postToBaseListener(100, result3);
                                                            return;
                                                        }
                                                    } else {
                                                        result3 = BusinessLocalPublicUtils.base64encode(passwd_data);
                                                        RequestMethodSM2.this.postToBaseListener(100, result3);
                                                        return;
                                                    }
                                                }
                                            } else {
                                                errmsg = "0X00a20000";
                                            }
                                        } else {
                                            errmsg = "0X00a30000";
                                        }
                                    } else {
                                        errmsg = "0X00840000";
                                    }
                                } else {
                                    errmsg = "0X00400000";
                                }
                            }
                        }
                    } else {
                        errmsg = "0X00400000";
                    }
                }
                // Every path that does not return above has set errmsg, so the error always
                // carries a code.
                RequestMethodSM2.this.postToBaseListener(101, errmsg);
            }
        });
        setBaseListener(listener);
    }

    @SneakyThrows
    public void clientDecryptEnvelope(String sappid, String responseFormat, String version, String name, String origin, byte[] digitalEnvelope, BaseListener listener) throws IOException {
        // responseFormat, version and origin are forwarded without checks.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(sappid) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(name) || listener == null || digitalEnvelope == null || digitalEnvelope.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        ASN1Sequence fromByteArray = (ASN1Sequence) new ASN1InputStream(digitalEnvelope).readObject();
        ASN1Sequence dataSeq = (ASN1Sequence) fromByteArray.getObjectAt(1);
        byte[] encKey = ((ASN1BitString) fromByteArray.getObjectAt(3)).getBytes();
        if (encKey == null || encKey.length == 0) {
            throw new Exception("parse digital envelope error.");
        }
        ASN1Integer ec_point_x = (ASN1Integer) dataSeq.getObjectAt(0);
        ASN1Integer ec_point_y = (ASN1Integer) dataSeq.getObjectAt(1);
        ASN1OctetString mac_value = (DEROctetString) dataSeq.getObjectAt(2);
        ASN1OctetString cipher_value = (DEROctetString) dataSeq.getObjectAt(3);
        byte[] p1 = new byte[cipher_value.getOctets().length + 96];
        System.arraycopy(ByteUtil.toByteArray(ec_point_x.getValue()), 0, p1, 0, 32);
        System.arraycopy(ByteUtil.toByteArray(ec_point_y.getValue()), 0, p1, 32, 32);
        System.arraycopy(mac_value.getOctets(), 0, p1, 64, 32);
        System.arraycopy(cipher_value.getOctets(), 0, p1, 96, cipher_value.getOctets().length);
        String userId = hashConcatenated(origin, name);
        // userId is sent; key names the secret stored under name, built from origin then name.
        String key = makeKey(origin, name);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(userId) | BusinessLocalPublicUtils.parameterIsEmptyOrNull(key)) {
            listener.onError("0X00880000");
            return;
        }
        String p23 = readEncryptedValue(name, key);
        if (p23.isEmpty()) {
            listener.onError("0X00310000");
            return;
        }
        byte[] ed_data = BusinessLocalPublicUtils.base64decode(p23);
        // The local partial result is computed here, before any request.
        byte[] passwd = clientDecrypt(ed_data, p1);
        if (passwd == null || passwd.length == 0) {
            listener.onError("0X00820000");
            return;
        }
        String p24 = BusinessLocalPublicUtils.base64encode(passwd);
        String p2 = BusinessLocalPublicUtils.base64encode(p1);
        String operId = BusinessLocalPublicUtils.getId(this.context, name);
        // Both the full p1 and the local partial result are sent. The reply is ignored, and
        // success posts an empty string.
        new QRequest(this.context).ReqDecryptWithNoSign(sappid, responseFormat, version, name, userId, p2, p24, operId, new SocketResponseListener() {
            @Override
            public void onError(SocketResponseForm.SocketResponseData socketResponseError) {
                RequestMethodSM2.this.postToBaseListener(101, socketResponseError.result);
            }

            @Override
            public void onSuccess(Object result) {
                RequestMethodSM2.this.postToBaseListener(100, "");
            }
        });
        setBaseListener(listener);
    }

    @SneakyThrows
    public void sendSignedRequest(String sappid, String responseFormat, String version, String name, String origin, String noSignData, BaseListener listener) {
        // Separate from the private ten-argument sendSignedRequest. It only forwards noSignData
        // with the hash of origin followed by name.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(sappid) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(name) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(noSignData) || listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // No local secret is read, and success carries no data.
        String userId = hashConcatenated(origin, name);
        String id = BusinessLocalPublicUtils.getId(this.context, name);
        new QRequest(this.context).ReqSignWithNoSign(sappid, responseFormat, version, name, userId, noSignData, id, new SocketResponseListener() {
            @Override
            public void onError(SocketResponseForm.SocketResponseData socketResponseError) {
                RequestMethodSM2.this.postToBaseListener(101, socketResponseError.result);
            }

            @Override
            public void onSuccess(Object result) {
                RequestMethodSM2.this.postToBaseListener(100, "");
            }
        });
        setBaseListener(listener);
    }

    @SneakyThrows
    public void sm2Decrypt(String sappid, String responseFormat, String version, String name, String origin, byte[] data, BaseListener listener) {
        // responseFormat, version and origin are forwarded without checks.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(sappid) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(name) || listener == null || data == null || data.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // data must be at least 97 bytes, the minimum used by the other SM2 decrypt paths.
        if (data.length < 97) {
            throw new Exception("data with SM2decrypt can be 97 or longer");
        }
        String userId = hashConcatenated(origin, name);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(userId)) {
            listener.onError("0X00880000");
            return;
        }
        // Only the first 64 bytes, the point coordinates, are sent. combineDecrypt later receives
        // the whole data.
        byte[] p1 = Arrays.copyOf(data, 64);
        String p = BusinessLocalPublicUtils.base64encode(p1);
        String operId = BusinessLocalPublicUtils.getId(this.context, name);
        // The request carries the hash of origin followed by name, the Base64 point and getId's
        // value.
        new QRequest(this.context).ReqSign(sappid, responseFormat, version, name, userId, p, operId, new SocketResponseListener() {
            @Override
            public void onError(SocketResponseForm.SocketResponseData socketResponseError) {
                RequestMethodSM2.this.postToBaseListener(101, socketResponseError.result);
            }

            @Override
            public void onSuccess(Object result) {
                // Uses the reply's firstCipher, as unwrapDigitalEnvelope does.
                String eks = ((SocketResponseSM2Form) result).Data.responseInfo.firstCipher;
                String errmsg = null;
                if (eks == null || eks.isEmpty()) {
                    errmsg = "0X00830000";
                } else {
                    byte[] eks_bytes = BusinessLocalPublicUtils.base64decode(eks);
                    if (eks_bytes != null && eks_bytes.length != 0) {
                        String eksStr = RequestMethodSM2.this.makeKey(origin, name);
                        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(eksStr)) {
                            errmsg = "0X00880000";
                        } else {
                            String storedValue = RequestMethodSM2.this.readEncryptedValue(name, eksStr);
                            if (storedValue.isEmpty()) {
                                errmsg = "0X00310000";
                            } else {
                                byte[] ek0_p = BusinessLocalPublicUtils.base64decode(storedValue);
                                // The secret is read under name with makeKey(origin, name), after
                                // the reply.
                                byte[] passwd = RequestMethodSM2.this.stepDecrypt(ek0_p, eks_bytes);
                                // stepDecrypt must return exactly 64 bytes; any other size gives
                                // 0X00820000.
                                if (passwd == null || passwd.length != 64) {
                                    errmsg = "0X00820000";
                                } else {
                                    // The combined output is the plaintext, posted as Base64.
                                    byte[] result_data = RequestMethodSM2.this.combineDecrypt(passwd, data);
                                    if (result_data != null && result_data.length != 0) {
                                        String result3 = BusinessLocalPublicUtils.base64encode(result_data);
                                        RequestMethodSM2.this.postToBaseListener(100, result3);
                                        return;
                                    }
                                    errmsg = "0X00840000";
                                }
                            }
                        }
                    } else {
                        errmsg = "0X00400000";
                    }
                }
                RequestMethodSM2.this.postToBaseListener(101, errmsg);
            }
        });
        setBaseListener(listener);
    }





    /**
     * Takes the stored secret first and the server's firstCipher second. Used by
     * unwrapDigitalEnvelope and sm2Decrypt.
     */
    public native byte[] stepDecrypt(byte[] a, byte[] b);

    // 不声明受检异常地原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is unchecked and T is inferred as an unchecked type at the call site, so the
        // compiler demands no throws clause. The method never returns, but its RuntimeException
        // return type lets callers write throw sneakyThrow(x) to end a branch.
        throw (T) thrown;
    }







    public void importDigitalEnvelope(String userKey, String appToken, String appTokenSign, String account, String certId, byte[] data, final BaseListener listener)
            throws IOException {
        try {
            // appToken, appTokenSign and certId are not checked, but certId feeds both key names.
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(userKey) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(account) || listener == null) {
                throw new Exception("parameterIsEmptyOrNull");
            }
            if (data == null || data.length == 0) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            ASN1Sequence tmpSeq = null;
            ASN1Sequence iv_enc_r_sestions = null;
            byte[] encKey = null;
            // The envelope must be a DER sequence whose element 1 holds x, y, C3 and C2, and whose
            // element 3 holds encKey.
            ASN1InputStream asnStream = new ASN1InputStream(data);
            tmpSeq = (ASN1Sequence) asnStream.readObject();

            iv_enc_r_sestions = (ASN1Sequence) tmpSeq.getObjectAt(1);
            encKey = ((ASN1BitString) tmpSeq.getObjectAt(3)).getBytes();

            if (encKey == null || encKey.length == 0) {
                throw new Exception("parse digital envelope error.");
            }

            ASN1Integer xcoord = (ASN1Integer) iv_enc_r_sestions.getObjectAt(0);
            ASN1Integer ycoord = (ASN1Integer) iv_enc_r_sestions.getObjectAt(1);
            DEROctetString C3 = (DEROctetString) iv_enc_r_sestions.getObjectAt(2);
            DEROctetString C2 = (DEROctetString) iv_enc_r_sestions.getObjectAt(3);

            // 按 x(32) || y(32) || C3(32) || C2 拼接
            byte[] c1c2c3md5 = new byte[C2.getOctets().length + 96];

            // Each coordinate contributes the first 32 bytes of ByteUtil.toByteArray's output, and
            // C3 must give at least 32 bytes.
            System.arraycopy(ByteUtil.toByteArray(xcoord.getValue()), 0, c1c2c3md5, 0, 32);
            System.arraycopy(ByteUtil.toByteArray(ycoord.getValue()), 0, c1c2c3md5, 32, 32);

            System.arraycopy(C3.getOctets(), 0, c1c2c3md5, 64, 32);
            System.arraycopy(C2.getOctets(), 0, c1c2c3md5, 96, C2.getOctets().length);

            // channelID hashes certId then account and is sent to the server.
            String channelID = hashConcatenated(certId, account);

            // keyName names the secret stored under account, built from certId then account.
            String keyName = makeKey(certId, account);

            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(channelID) | BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyName)) {
                listener.onError("0X00880000");
                return;
            }
            // An empty secret is reported directly as 0X00310000.
            String encRandoms2 = readEncryptedValue(account, keyName);
            if (encRandoms2.isEmpty()) {
                listener.onError("0X00310000");
                return;
            }
            // Only the local partial result and the assembled ciphertext leave the device.
            byte[] decryptedRandomS2 = clientDecrypt(BusinessLocalPublicUtils.base64decode(encRandoms2), c1c2c3md5);
            if (decryptedRandomS2 == null || decryptedRandomS2.length == 0) {
                listener.onError("0X00820000");
                return;
            }
            String randoms2 = BusinessLocalPublicUtils.base64encode(decryptedRandomS2);
            SocketRequestSender request = new SocketRequestSender(context);
            // Success posts an empty string, and encKey is not used further here.
            request.importEnvelope(userKey, appToken, appTokenSign, account, channelID,
                    BusinessLocalPublicUtils.base64encode(c1c2c3md5),
                    randoms2, BusinessLocalPublicUtils.getId(context, account),
                    new BusinessResponseListener() {
                        @Override
                        public void onSuccess(Object object) {
                            postToBaseListener(100, "");
                        }

                        @Override
                        public void onError(SocketResponseForm.SocketResponseData error) {
                            postToBaseListener(101, error.result);
                        }
                    });
            setBaseListener(listener);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }

    }

    public void requestCertificate(String userKey, String appToken, String appTokenSign, String account, String certId, String base64PublicKey, final BaseListener listener) {

        try {
            // appToken, appTokenSign and base64PublicKey are forwarded without checks.
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(userKey) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(account)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(certId) || listener == null) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            // Only this hash, getId's value and the given public key are sent; nothing local is
            // stored.
            String channelID = hashConcatenated(certId, account);

            SocketRequestSender request = new SocketRequestSender(context);
            // A reply without a certificate gives 0X00110000.
            request.requestCert(userKey, appToken, appTokenSign, account,
                    channelID, BusinessLocalPublicUtils.getId(context, account), base64PublicKey,
                    new BusinessResponseListener() {
                        @Override
                        public void onSuccess(Object object) {
                            SocketResponseSM2Form responseSM2Form = (SocketResponseSM2Form) object;
                            String certificate = responseSM2Form.Data.responseInfo.cert;
                            if (certificate == null || certificate.isEmpty()) {
                                postToBaseListener(101, "0X00110000");
                            } else {
                                postToBaseListener(100, certificate);
                            }

                        }

                        @Override
                        public void onError(SocketResponseForm.SocketResponseData error) {
                            postToBaseListener(101, error.result);
                        }
                    });
            setBaseListener(listener);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }

    }

    public void collaborativeDecrypt(String userKey, String appToken, String appTokenSign, String account, String channelID, byte[] data, final BaseListener listener) {
        try {
            // appToken, appTokenSign and channelID are not checked, but channelID feeds both key
            // names.
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(userKey) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(account) || listener == null) {
                throw new Exception("parameterIsEmptyOrNull");
            }
            if (data == null || data.length == 0) {
                throw new Exception("parameterIsEmptyOrNull");
            }
            // Only a 97-byte minimum is checked, although the fixed offsets below reach further.
            if (data.length < 97) {
                throw new Exception("data with SM2decrypt can be 97 or longer");
            }
            // enc_k1 and the 112-byte buffer are cut from fixed positions in data.
            byte[] enc_k1 = new byte[32];
            byte[] c1c2c3md5 = new byte[112];
            // 拷贝数组
            System.arraycopy(data, 44, enc_k1, 0, 32);
            // The buffer takes bytes 240..271, 304..335, 336..367 and 372..387, so data needs at
            // least 388 bytes or arraycopy throws and the outer catch rethrows it.
            System.arraycopy(data, 240, c1c2c3md5, 0, 32);
            System.arraycopy(data, 304, c1c2c3md5, 32, 32);
            System.arraycopy(data, 336, c1c2c3md5, 64, 32);
            System.arraycopy(data, 372, c1c2c3md5, 96, 16);
            // MD5 copies the same 16 bytes at offset 372 that end the buffer.
            byte[] MD5 = new byte[16];
            System.arraycopy(data, 372, MD5, 0, 16);// 取md5
            // channelID2 hashes channelID then account and is sent; keyName names the secret
            // stored under account.
            String channelID2 = hashConcatenated(channelID, account);
            String keyName = makeKey(channelID, account);

            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(channelID2) | BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyName)) {
                listener.onError("0X00880000");
                return;
            }
            // An empty secret is reported directly as 0X00310000.
            String encRandoms2 = readEncryptedValue(account, keyName);
            if (encRandoms2.isEmpty()) {
                listener.onError("0X00310000");
                return;
            }
            // The 112-byte buffer, not the whole data, goes to clientDecrypt and later to
            // combineDecrypt.
            byte[] decryptedRandomS2 = clientDecrypt(BusinessLocalPublicUtils.base64decode(encRandoms2), c1c2c3md5);
            if (decryptedRandomS2 == null || decryptedRandomS2.length == 0) {
                listener.onError("0X00820000");
                return;
            }
            String randoms2 = BusinessLocalPublicUtils.base64encode(decryptedRandomS2);
            // Only channelID2, the local partial result and getId's value are sent.
            SocketRequestSender request = new SocketRequestSender(context);
            request.decrypt(userKey, appToken, appTokenSign, account,
                    channelID2, randoms2, BusinessLocalPublicUtils.getId(context, account),
                    new BusinessResponseListener() {
                        @Override
                        public void onSuccess(Object object) {
                            SocketResponseSM2Form responseSM2Form = (SocketResponseSM2Form) object;
                            String second = responseSM2Form.Data.responseInfo.secondCipher;
                            if (second == null || second.isEmpty()) {
                                postToBaseListener(101, "0X00830000");
                            } else {
                                byte[] s1c1c2c3md5 = BusinessLocalPublicUtils.base64decode(second);
                                if (s1c1c2c3md5 == null || s1c1c2c3md5.length == 0) {
                                    postToBaseListener(101, "0X00400000");
                                } else {
                                    // Joins the server's secondCipher with the same 112-byte
                                    // buffer; the result feeds the final CryptoHelper step.
                                    byte[] randomS2EncData = combineDecrypt(s1c1c2c3md5, c1c2c3md5);
                                    if (randomS2EncData == null || randomS2EncData.length == 0) {
                                        postToBaseListener(101, "0X00840000");
                                    } else {
                                        try {
                                            // enc_k1 and the combined result go to
                                            // CryptoHelper.decrypt. An exception is printed and
                                            // reported as 0X008e0000.
                                            byte[] data = CryptoHelper.decrypt(enc_k1, randomS2EncData);
                                            postToBaseListener(100, BusinessLocalPublicUtils.base64encode(data));
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            postToBaseListener(101, "0X008e0000");
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(SocketResponseForm.SocketResponseData error) {
                            postToBaseListener(101, error.result);
                        }
                    });
            setBaseListener(listener);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }


    public void signDigest(String userKey, String appToken, String appTokenSign, String account, String certId, byte[] token, final BaseListener listener) {

        try {
            // appToken and appTokenSign are forwarded without checks.
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(userKey) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(account)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(certId) || listener == null) {
                throw new Exception("parameterIsEmptyOrNull");
            }
            if (token == null || token.length == 0) {
                throw new Exception("parameterIsEmptyOrNull");
            }
            // Only a 32-byte token is accepted; it is sent as Base64.
            if (token.length != 32) {
                throw new Exception("wrong plaintext length: " + token.length);
            }
            final String message32 = BusinessLocalPublicUtils.base64encode(token);

            // A fresh exchange is run per call, so each signature has its own key part.
            byte[] enc_ephemeral_receive = fetchBusinessData();
            if (enc_ephemeral_receive == null || enc_ephemeral_receive.length == 0) {
                listener.onError("0X00870000");
                return;
            }
            KeyExchangeData ec_ke_receive = null;

            try {
                ec_ke_receive = new KeyExchangeData(enc_ephemeral_receive);
            } catch (Exception ignored) {
            }
            if (ec_ke_receive == null || ec_ke_receive.getClientPart().getEncoded() == null || ec_ke_receive.getClientPart().getEncoded().length == 0 || ec_ke_receive.getKeyPart() == null || ec_ke_receive.getKeyPart().length == 0) {
                listener.onError("0X00870000");
                return;
            }
            // txps is the key part kept for combineSignature; ke1v is the client part sent with
            // the request.
            final byte[] txps = ec_ke_receive.getKeyPart();
            final String ke1v = BusinessLocalPublicUtils.base64encode(ec_ke_receive.getClientPart().getEncoded());

            // channelID is sent; keyName names the secret stored under account. Both come from
            // certId then account.
            final String channelID = hashConcatenated(certId, account);
            final String keyName = makeKey(certId, account);

            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(channelID) | BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyName)) {
                listener.onError("0X00880000");
                return;
            }


            SocketRequestSender request = new SocketRequestSender(context);
            // The request carries the digest, channelID, the client part and getId's value.
            request.sign(userKey, appToken, appTokenSign, account, message32, channelID, ke1v, BusinessLocalPublicUtils.getId(context, account),
                    (Object) new BusinessResponseListener() {
                        @Override
                        public void onSuccess(Object object) {
                            System.out.println("---------------------服务端正常返回success---------------");
                            // The secret is read when the reply arrives.
                            String encRandomS2 = readEncryptedValue(account, keyName);
                            byte[] randomS2 = BusinessLocalPublicUtils.base64decode(encRandomS2);
                            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(encRandomS2) || randomS2 == null || randomS2.length == 0) {
                                postToBaseListener(101, "0X00310000");
                            } else {
                                SocketResponseSM2Form responseSM2Form = (SocketResponseSM2Form) object;
                                String r = responseSM2Form.Data.responseInfo.r;
                                String s2_s3 = responseSM2Form.Data.responseInfo.s2;
                                String s_ec = responseSM2Form.Data.responseInfo.s3;
                                if (r == null || s2_s3 == null || s_ec == null || r.isEmpty() || s2_s3.isEmpty() || s_ec.isEmpty()) {
                                    postToBaseListener(101, "0X00210000");
                                } else {
                                    System.out.println("---------------------处理前success---------------");
                                    byte[] r_byte = BusinessLocalPublicUtils.base64decode(r);
                                    byte[] s2_s3_byte = BusinessLocalPublicUtils.base64decode(s2_s3);
                                    byte[] s_ec_byte = BusinessLocalPublicUtils.base64decode(s_ec);
                                    if (r_byte == null || r_byte.length == 0 || s2_s3_byte == null || s2_s3_byte.length == 0 || s_ec_byte == null || s_ec_byte.length == 0) {
                                        System.out.println("---------------------BASE64_PARSE_ERROR---------------");
                                        postToBaseListener(101, "0X00400000");
                                    } else {
                                        // The raw combined signature is posted as Base64, with no
                                        // DER encoding.
                                        byte[] resultSig = combineSignature(randomS2, txps, r_byte, s2_s3_byte, s_ec_byte);
                                        if (resultSig == null || resultSig.length == 0) {
                                            System.out.println("---------------------合成签名---------------");
                                            postToBaseListener(101, "0X00850000");
                                        } else {
                                            System.out.println("---------------------签名返回success---------------");
                                            postToBaseListener(100, BusinessLocalPublicUtils.base64encode(resultSig));
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(SocketResponseForm.SocketResponseData error) {
                            postToBaseListener(101, error.result);
                        }
                    });
            setBaseListener(listener);
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }



    /**
     * Signs the entries of a batch one after another: each result is stored under its Base64
     * entry, the next entry is sent when one finishes, and the map is posted after the last one.
     */
    private static class BatchSignCallback implements CodeResultListener {
        /**
         * Carries the batch between round trips. Every entry is signed through the same owner, so
         * all of them share its decryptHandler.
         */
        private final RequestMethodSM2 owner;
        private final HashMap<String, String> results;
        private final List<String> entries;
        /**
         * One-element array so it can be shared and updated; it becomes false when the batch ends
         * or fails.
         */
        private final boolean[] signNext;
        private final String remoteURL, yourStateCode, dataCenterUrl, userName, deviceId, respondId, algorithm;

        BatchSignCallback(RequestMethodSM2 owner, HashMap<String, String> results, List<String> entries, boolean[] signNext,
                          String remoteURL, String yourStateCode, String dataCenterUrl, String userName, String deviceId,
                          String respondId, String algorithm) {
            this.owner = owner;
            this.results = results;
            this.entries = entries;
            this.signNext = signNext;
            this.remoteURL = remoteURL;
            this.yourStateCode = yourStateCode;
            this.dataCenterUrl = dataCenterUrl;
            this.userName = userName;
            this.deviceId = deviceId;
            this.respondId = respondId;
            this.algorithm = algorithm;
        }

        @Override
        public void onSuccess(int code, String data) {
            // code is the index of the entry just signed, because sendSignedRequest hands its
            // first argument back as onSuccess's code. Results are keyed by the entry text, so
            // duplicate entries collapse into one map key.
            results.put(entries.get(code), data);
            int next = code + 1;
            // For 3 entries, finishing index 2 gives next 3, which is not below 3, so the map is
            // posted instead of sending more.
            signNext[0] = next < entries.size();
            if (!signNext[0]) {
                owner.postBatchResult(results);
                return;
            }
            // The next entry is decoded only now, so a bad entry stops the batch after earlier
            // ones have been signed.
            byte[] originData = BusinessLocalPublicUtils.base64decode(entries.get(next));
            if (originData == null || originData.length == 0) {
                // Reports the index that failed to decode, with 0X00400000.
                owner.postToBatchSignHandler(next, "0X00400000");
                return;
            }
            // Passes this same callback again, so the chain continues through decryptHandler until
            // the last entry.
            owner.sendSignedRequest(next, remoteURL, yourStateCode, dataCenterUrl, userName, deviceId, originData, respondId, algorithm, this);
        }

        @Override
        public void onError(int code, String error) {
            // Any failure ends the batch; the failing code goes to batchSignHandler as its index.
            signNext[0] = false;
            owner.postToBatchSignHandler(code, error);
        }
    }

    /**
     * Decrypts the keys of a batch one after another through sendRequestWithSignature; the first
     * failure ends the batch, otherwise the map is posted after the last key.
     */
    private static class BatchResultCollector implements CodeResultListener {
        /**
         * Carries the batch between round trips of sendRequestWithSignature, all of which share
         * the owner's decryptHandler.
         */
        private final RequestMethodSM2 owner;
        private final HashMap<String, String> results;
        private final List<String> entries;
        /**
         * Shared with batchDecryptKeys; set on the first failure.
         */
        private final boolean[] error;
        private final String accessToken, userType, clientCert, sessionID, userID;

        BatchResultCollector(RequestMethodSM2 owner, HashMap<String, String> results, List<String> entries, boolean[] error,
                             String accessToken, String userType, String clientCert, String sessionID, String userID) {
            this.owner = owner;
            this.results = results;
            this.entries = entries;
            this.error = error;
            this.accessToken = accessToken;
            this.userType = userType;
            this.clientCert = clientCert;
            this.sessionID = sessionID;
            this.userID = userID;
        }

        @Override
        public void onSuccess(int code, String data) {
            // code is the index just finished; results are keyed by the entry text, so duplicate
            // entries collapse.
            results.put(entries.get(code), data);
            int next = code + 1;
            // For 3 entries, finishing index 2 gives next 3, so the map is posted.
            if (next >= entries.size()) {
                owner.postBatchResult(results);
                return;
            }
            byte[] random = BusinessLocalPublicUtils.base64decode(entries.get(next));
            // Each later entry must decode to exactly 32 bytes before it is sent.
            if (random == null || random.length != 32) {
                error[0] = true;
                // An entry that fails to decode, or decodes empty, gives 0X00400000. One that
                // decodes to another length, for example 16 bytes, gives 0X00430000.
                owner.postToBatchSignHandler(next, random == null || random.length == 0 ? "0X00400000" : "0X00430000");
                return;
            }
            // Reuses this collector, so the chain continues until the last entry or the first
            // error.
            owner.sendRequestWithSignature(next, accessToken, userType, clientCert, sessionID, userID, random, this);
        }

        @Override
        public void onError(int code, String message) {
            // Marks the batch as failed and forwards the failing index and message.
            error[0] = true;
            owner.postToBatchSignHandler(code, message);
        }
    }

    /**
     * Compares the public key the info server holds for the user with the local one: the same key
     * is reported as success with the key, another or none as 0X00320000.
     */
    private static class PostModelCallback implements IInfoListener {
        /**
         * Only the owner and pubKey are kept from the constructor's arguments.
         */
        private final RequestMethodSM2 owner;
        private final String pubKey;

        PostModelCallback(RequestMethodSM2 owner, String pubKey, String userName, String deviceId, String remoteURL,
                          String yourStateCode, String dataCenterUrl, String algorithm) {
            this.owner = owner;
            this.pubKey = pubKey;
        }

        @Override
        public void onSuccess(InfoBaseDataBean data) {
            // A null bean or null info counts as a mismatch, so an empty server answer gives
            // 0X00320000.
            if (data != null && data.info != null && pubKey.equals(data.info.publicKey)) {
                owner.postToBaseListener(100, pubKey);
            } else {
                owner.postToBaseListener(101, "0X00320000");
            }
        }

        @Override
        public void onError(String errorCode) {
            owner.postToBaseListener(101, errorCode);
        }
    }

    /** Same check as verifySm2Signature, with the public key (x||y or 04||x||y) instead of a certificate. */
    public static boolean verifySm2SignatureWithPubKey(byte[] plainText, byte[] pubKey, byte[] signature) throws MobileShieldException {
        // A wrong plaintext or signature length reports the same "parameterIsEmptyOrNull" message
        // as null input, unlike verifySm2Signature's length-specific messages.
        if (pubKey == null || plainText == null || plainText.length != 32 || pubKey.length == 0 || signature == null || signature.length != 64) {
            throw new MobileShieldException("parameterIsEmptyOrNull");
        }
        byte[] r = new byte[32];
        byte[] s = new byte[32];
        System.arraycopy(signature, 0, r, 0, 32);
        System.arraycopy(signature, 32, s, 0, 32);
        // A 64-byte x||y key gets the 0x04 prefix. A key of any other length, for example already
        // 65 bytes, is passed to decodePoint as it is.
        if (pubKey.length == 64) {
            byte[] newkey = new byte[65];
            newkey[0] = (byte) 0x04;
            System.arraycopy(pubKey, 0, newkey, 1, 64);
            pubKey = newkey;
        }
        a.d.a.b.c_2 ecdsaSigner = a.d.a.b.c_2.a();
        a.d.a.b.d_2 ecSignature = new a.d.a.b.d_2();
        ecSignature.a = ByteUtil.toBigInteger(r);
        ecSignature.b = ByteUtil.toBigInteger(s);
        // Same call pattern as verifySm2Signature, with a fresh c_2 instance per call.
        ecdsaSigner.a(plainText, ecdsaSigner.h.decodePoint(pubKey), ecSignature.a, ecSignature.b, ecSignature);
        // True only when field a, which held r, equals field c after the call.
        return ecSignature.a.equals(ecSignature.c);
    }

    // ---- key management used by SyncBusinessModelSM2impl: the on-device SM2 key model under key
    // file appId and the user, answered synchronously ----

    /** The on-device key model takes no extra parameters; SyncBusinessModelSM2impl's are not used. */
    public RequestMethodSM2 withExtraParams(Map<String, String> extraParams) {
        // Returns this unchanged, so calls can be chained as with setHeaders2.
        return this;
    }

    /**
     * A new BusinessModelSM2impl is built for every call; nothing is cached between calls.
     */
    private BusinessModelSM2impl keyModel(String appId, String userId) {
        return new BusinessModelSM2impl(context, appId, userId);
    }

    /**
     * The model fills result for a 256-bit key under keyLabel, and get() returns its value.
     */
    public String keyExist(String keyLabel, String userId, String appId) throws SyncMobileShieldException {
        BusinessModelSM2impl.Result result = new BusinessModelSM2impl.Result();
        keyModel(appId, userId).keyExist(256, keyLabel, result);
        return result.get();
    }

    /**
     * Generates the key through the model and returns the public key string from the result.
     */
    public String generateKey(String userId, String packageName, String appId, String userInfo, String keyLabel, String pin) throws SyncMobileShieldException {
        BusinessModelSM2impl.Result result = new BusinessModelSM2impl.Result();
        keyModel(appId, userId).generateKey(256, keyLabel, pin, userInfo, result);
        String pubKey = result.get();
        // The public key is saved under keyLabel, not userId. localVerify and encData read it back
        // with getPublicKey(keyLabel).
        BusinessLocalPublicUtils.savePubKey(context, keyLabel, pubKey, "SM2", 256);
        return pubKey;
    }

    /**
     * Changes the PIN of the 256-bit key under keyLabel through the model.
     */
    public boolean changePin(String userId, String packageName, String appId, String keyLabel, String oldPin, String newPin) throws SyncMobileShieldException {
        BusinessModelSM2impl.Result result = new BusinessModelSM2impl.Result();
        keyModel(appId, userId).changePin(256, keyLabel, oldPin, newPin, result);
        // The value of get() is discarded; the method returns true once get() returns.
        result.get();
        return true;
    }

    /**
     * Unlike the other wrappers, it reports through ok() as a boolean rather than through get().
     */
    public boolean checkPin(String userId, String packageName, String appId, String keyLabel, String pin) {
        BusinessModelSM2impl.Result result = new BusinessModelSM2impl.Result();
        keyModel(appId, userId).checkPin(256, keyLabel, pin, result);
        return result.ok();
    }

    /**
     * Builds a CSR through the model. The subject is assembled from the caller's values.
     */
    public String generateCSR(String userId, String packageName, String appId, String domain, String keyLabel, String pin, String subjectUser) throws SyncMobileShieldException {
        BusinessModelSM2impl.Result result = new BusinessModelSM2impl.Result();
        // The subject is "CN=" + subjectUser + ",O=" + domain, so subjectUser "alice" and domain
        // "example" give "CN=alice,O=example". The first argument here is 0, not 256.
        keyModel(appId, userId).generateCSR(0, keyLabel, pin, "CN=" + subjectUser + ",O=" + domain, "SM3", result);
        return result.get();
    }

    /**
     * Verifies locally against the key stored under keyLabel. getPublicKey throws 0X00320000 when
     * there is none.
     */
    public boolean localVerify(String keyLabel, byte[] data, byte[] signature) throws SyncMobileShieldException {
        byte[] pubKey = BusinessLocalPublicUtils.base64decode(getPublicKey(keyLabel));
        try {
            // A 32-byte input is taken as the digest directly. Any other length is first hashed
            // with the public key by CryptoHelper.sm3HashWithPublicKey, so a 32-byte message is
            // never hashed.
            byte[] digest = data.length == 32 ? data : CryptoHelper.sm3HashWithPublicKey(data, pubKey);
            return verifySm2SignatureWithPubKey(digest, pubKey, signature);
        } catch (MobileShieldException e) {
            return false;
        }
    }

    /**
     * The server verifies. The signature is sent Base64-encoded and the answer comes from ok().
     */
    public boolean serverVerify(String userId, String packageName, String appId, String keyLabel, byte[] data, byte[] signature) throws SyncMobileShieldException {
        BusinessModelSM2impl.Result result = new BusinessModelSM2impl.Result();
        // data goes to the model as raw bytes; only the signature is encoded here.
        keyModel(appId, userId).serverVerify(256, keyLabel, data, BusinessLocalPublicUtils.base64encode(signature), result);
        return result.ok();
    }

    /**
     * Signs through the model with the PIN and returns the result string from get().
     */
    public String sign(String userId, String packageName, String appId, String keyLabel, String pin, byte[] data) throws SyncMobileShieldException {
        BusinessModelSM2impl.Result result = new BusinessModelSM2impl.Result();
        keyModel(appId, userId).sign(256, keyLabel, pin, data, result);
        return result.get();
    }

    /**
     * Encrypts on the device with the key stored under keyLabel via CryptoHelper.sm2Encrypt.
     */
    public byte[] encData(String keyLabel, byte[] data) throws SyncMobileShieldException {
        try {
            return CryptoHelper.sm2Encrypt(data, BusinessLocalPublicUtils.base64decode(getPublicKey(keyLabel)));
        } catch (MobileShieldException e) {
            // A MobileShieldException is rewrapped as SyncMobileShieldException with the same
            // message.
            throw new SyncMobileShieldException(e.getMessage());
        }
    }

    /**
     * Decrypts through the model with the PIN for the 256-bit key under keyLabel.
     */
    public byte[] decData(String userId, String packageName, String appId, String keyLabel, String pin, byte[] data) throws SyncMobileShieldException {
        BusinessModelSM2impl.Result result = new BusinessModelSM2impl.Result();
        keyModel(appId, userId).decData(256, keyLabel, pin, data, result);
        // The model returns Base64, which is decoded to raw bytes for the caller.
        return BusinessLocalPublicUtils.base64decode(result.get());
    }
}
