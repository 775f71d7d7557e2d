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

/**
 * Calls into the SM2Partition native library. Asynchronous results go to listeners through
 * Handlers using message code 100 for success and 101 for error.
 */
public class RequestMethodSM2 {
    private native byte[] clientRegister(byte[] message);

    private native byte[] clientBusiness(byte[] message);

    private native byte[] clientDecrypt(byte[] deData, byte[] authData);

    private native byte[] combineSign(byte[] message1, byte[] message2, byte[] message3);

    Context context;
    private ListenerHandler decryptHandler = null;
    private BatchSignHandler batchSignHandler = null;
    private BaseListenerHandler baseListenerHandler = null;
    private CertHandler certHandler = null;
    private BatchEncKeyDecHandler batchEncKeyDecHandler = null;
    private Map<String, String> headers = null;
    public RequestMethodSM2(Context context) {
        this.context = context;
    }

    /**
     * Does nothing when no listener has been set, so the result is lost.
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

    private void postToEncKeyDecHandler(int what, Object objList) {
        if (batchEncKeyDecHandler != null) {
            Message msg = new Message();
            msg.what = what;
            msg.obj = objList;
            batchEncKeyDecHandler.sendMessage(msg);
        }
    }

    private void postToBaseListener(int what, String ObJ) {
        if (baseListenerHandler != null) {
            Message msg = new Message();
            msg.what = what;
            msg.obj = ObJ;
            baseListenerHandler.sendMessage(msg);
        }
    }

    /**
     * Always posts as code 100. A null map still reaches the handler and becomes an error there.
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
     * The message kind is always 101 (error). The caller's what goes into arg1, and the listener
     * receives it as the error code.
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

    private void postToCertHandler(int what, CUSCertResponseData ObJ) {
        if (certHandler != null) {
            Message msg = new Message();
            msg.what = what;
            msg.obj = ObJ;
            certHandler.sendMessage(msg);
        }
    }

    /**
     * Holds the context weakly and the listener strongly. Once the context is collected, messages
     * are dropped and the listener is never called. Code 100 means success and 101 means error,
     * with arg1 carrying the request code.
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
            Context referencedContext = contextWeakReference.get();
            if (referencedContext != null) {
                switch (msg.what) {
                    case 100:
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
                        // A non-HashMap or null payload leaves successMap null and is reported to
                        // onError with code 0. The ClassCastException is swallowed.
                        HashMap<String, String> successMap = null;
                        try {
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
                        // Exceptions thrown by onSuccess are logged and swallowed. onError is not
                        // guarded the same way.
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
     * Unlike the other handlers this is an inner class, so queued messages also keep the enclosing
     * RequestMethodSM2 reachable.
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
     * Each setter replaces the previous handler, so an earlier listener gets no further messages.
     */
    private void setEncKeyDecListener(BXBatchEncKeyDecListener listener) {
        setEncKeyDecHandler(new BatchEncKeyDecHandler(context, listener));
    }

    private void setCertListener(BaseCertListener listener) {
        setCertHandler(new CertHandler(context, listener));
    }

    private void setBaseListener(BaseListener listener) {
        baseListenerHandler = new BaseListenerHandler(context, listener);
    }

    private void setBatchSignListener(BatchSignListener listener) {
        batchSignHandler = new BatchSignHandler(context, listener);
    }

    private void setListener(CodeResultListener listener) {
        decryptHandler = new ListenerHandler(context, listener);
    }

    private void setEncKeyDecHandler(BatchEncKeyDecHandler handler) {
        batchEncKeyDecHandler = handler;
    }

    private void setCertHandler(CertHandler handler) {
        certHandler = handler;
    }

    private boolean verifyData(byte[] signature, byte[] data, byte[] pubKey) {
        // verify takes data before signature, the reverse of this method's parameter order.
        boolean verfyResult = verify(data, signature, pubKey);
        return verfyResult;
    }

    public static boolean verifySm2Signature(byte[] cert, byte[] plainText, byte[] signature) throws MobileShieldException {
        a.d.a.b.c_2 ecdsaSigner = null;
        byte[] pubKey;
        // Empty arrays are rejected the same way as null, before any length or format check.
        if (cert == null || plainText == null || plainText.length == 0 || cert.length == 0 || signature == null || signature.length == 0) {
            throw new MobileShieldException("parameterIsEmptyOrNull");
        }
        // plainText must be exactly 32 bytes and goes to the verifier unchanged, so longer
        // messages have to be reduced to 32 bytes by the caller.
        if (plainText.length != 32) {
            throw new MobileShieldException("wrong plaintext length:" + plainText.length);
        }
        // The signature is r followed by s, each exactly 32 bytes.
        if (signature.length != 64) {
            throw new MobileShieldException("wrong signature length: length of SM2 signature ,can't be " + signature.length + ". only can be byte[64], please check length.");
        }
        a.d.a.d.g certificate = null;
        a.d.a.d.d_2 pubKeyEnc = null;
        try {
            certificate = a.d.a.d.g.a(cert);
        } catch (IOException e) {
            throw new MobileShieldException("the format of cert is incorrect,please check the format");
        }
        try {
            pubKeyEnc = a.d.a.d.d_2.a(certificate.getPublicKey().getEncoded());
        } catch (IOException e) {
            throw new MobileShieldException("key transform NORMAL_ERROR");
        }
        pubKey = pubKeyEnc.a();


        byte[] r = new byte[32];
        byte[] s = new byte[32];
        System.arraycopy(signature, 0, r, 0, r.length);
        System.arraycopy(signature, r.length, s, 0, s.length);
        BigInteger R = a.d.a.c.e_2.b(r);
        BigInteger S = a.d.a.c.e_2.b(s);
        // a 64-byte raw key gets the uncompressed point prefix 0x04
        if (pubKey.length == 64) {
            byte[] newkey = new byte[65];
            newkey[0] = (byte) 0x04;
            System.arraycopy(pubKey, 0, newkey, 1, pubKey.length);
            pubKey = newkey;
        }
        ecdsaSigner = a.d.a.b.c_2.a();
        a.c.d.a.e_2 pubKeyPoint = ecdsaSigner.h.a(pubKey);
        boolean result = false;
        a.d.a.b.d_2 ecSignature = new a.d.a.b.d_2();
        ecSignature.a = R;
        ecSignature.b = S;
        ecdsaSigner.a(plainText, pubKeyPoint, ecSignature.a, ecSignature.b, ecSignature);
        // Valid only when the value the verifier stores in field c equals the r taken from the
        // signature.
        result = ecSignature.a.equals(ecSignature.c);
        return result;
    }

    private byte[] doRegister() {
        byte[] data = null;
        byte[] initBytes = null;
        // The native call receives null as its input.
        data = clientRegister(initBytes);
        return data;
    }


    private byte[] fetchBusinessData() {
        byte[] data = null;
        byte[] initBytes = null;
        data = clientBusiness(initBytes);
        return data;
    }

    private boolean saveCredentials(String authAk, String key, String plainRandom16, String id16, String pubKey) {
        boolean pubKeySaveResult = BusinessLocalPublicUtils.savePubKey(context, authAk, pubKey, "SM2", 256);
        // Only the first 16 characters of key act as the password. A key shorter than 16 throws
        // StringIndexOutOfBoundsException. The stored layout is random followed by id, which
        // readEncryptedValue relies on when stripping the id.
        String encPwd = key.substring(0, 16);
        String encId = BusinessLocalPublicUtils.encrypt(plainRandom16 + id16, encPwd);
        boolean randomSaveResult = BusinessLocalPublicUtils.saveDenRandom(context, authAk, encId, "SM2", 256);
        // True only if both writes succeed. The public key stays saved even when the random write
        // fails.
        return pubKeySaveResult && randomSaveResult;
    }


    private boolean saveEncryptedRandom(String authAk, String key, String plainRandom16, String encId) {
        String encPwd = key.substring(0, 16);
        // Stored as random followed by encId, matching the layout that readEncryptedValue splits.
        String deRandom = plainRandom16 + encId;
        String encryptedRandom = BusinessLocalPublicUtils.encrypt(deRandom, encPwd);
        boolean saveResult = BusinessLocalPublicUtils.saveDenRandom(context, authAk, encryptedRandom, "SM2", 256);
        return saveResult;
    }

    /**
     * Sends the stored random, Base64-encoded, together with fresh client exchange data. On
     * success it merges the server parts r, s2 and s3 with the kept key part through the native
     * combiner. Failures before the request reach the listener directly on the calling thread. The
     * asynchronous result arrives through decryptHandler as code 100 or 101.
     */
    private void sendRequestWithSignature(final int code, final String name, final String id, final String api_uri, final String key, String authAk, final byte[] deRandom, CodeResultListener listener) {
        String fromEncrypted = BusinessLocalPublicUtils.base64encode(deRandom);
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
            // The client part and the key part must both be present and non-empty. Otherwise the
            // exchange data is reported as 0X00870000.
            if (busiDataObject == null || busiDataObject.getClientPart().getEncoded() == null || busiDataObject.getClientPart().getEncoded().length == 0 || busiDataObject.getKeyPart() == null || busiDataObject.getKeyPart().length == 0) {
                listener.onError(code, "0X00870000");
                return;
            }
        }
        // The key part stays on the device for combining, and only the encoded client part is sent
        // to the server.
        byte[] key1 = busiDataObject.getKeyPart();
        String Cka = BusinessLocalPublicUtils.base64encode(busiDataObject.getClientPart().getEncoded());
        String digest = hashConcatenated(authAk, key);
        String encKey = makeKey(authAk, key);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(digest) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(encKey)) {
            listener.onError(code, "0X00880000");
            return;
        }
        String userId = BusinessLocalPublicUtils.getId(context, key);
        final String finalKey = encKey;
        final byte[] finalKey1 = key1;
        final String finalDigest = digest;
        SocketRequestSender socketRequestSender = new SocketRequestSender(context);
        socketRequestSender.sendBusinessRequest(name, id, api_uri, key, fromEncrypted, finalDigest, Cka, userId,
                (Object) new BusinessResponseListener() {
                    @Override
                    public void onError(SocketResponseForm.SocketResponseData data) {
                        postToListener(101, code, data.result);
                    }

                    @Override
                    public void onSuccess(Object obj) {
                        // The stored random is read back with the caller key as the user and
                        // encKey (not the raw key) as the password. makeKey must therefore return
                        // at least 16 characters. An empty result is reported as 0X00310000.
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
                        // The server must return all three parts, each non-empty and valid Base64,
                        // before combining.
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
                        postToListener(100, code, BusinessLocalPublicUtils.base64encode(signByte));
                    }
                });
        // The handler is installed only after the request is dispatched. A response is delivered
        // to whichever handler is current when it arrives, and a later call replaces it for
        // earlier pending requests. The handler uses the looper of the calling thread, so this
        // thread must have one.
        setListener(listener);
    }

    /**
     * Like sendRequestWithSignature, but the random is first processed together with the client
     * certificate. The Base64 of that result is sent in place of the raw random.
     */
    private void sendSignedRequest(final int code, final String name, final String id, final String api_uri, final String key, String authAk, byte[] deRandom, String certSnBase64, String base64signature, CodeResultListener listener) {
        byte[] signature = null;
        X509Certificate[] certArray = new X509Certificate[1];
        a.d.a.d.g clientCerts = null;
        try {
            clientCerts = a.d.a.d.g.a(BusinessLocalPublicUtils.base64decode(certSnBase64));
        } catch (Exception e) {
            // A certificate that fails to parse is only logged, leaving certArray[0] null. Any
            // later failure to build or run the signer is reported as 0X008a0000.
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
        byte[] cipherText = deRandom;
        a.d.a.a.a_2 encryptoUtils = null;
        try {
            encryptoUtils = new a.d.a.a.a_2(null, certArray, base64signature, new Date());
            encryptoUtils.b(cipherText);
            signature = encryptoUtils.c();
        } catch (Exception e) {
        }

        if (encryptoUtils == null || signature == null || signature.length == 0) {
            listener.onError(code, "0X008a0000");
            return;
        }
        String digest = hashConcatenated(authAk, key);
        String encKey = makeKey(authAk, key);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(digest) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(encKey)) {
            listener.onError(code, "0X00880000");
            return;
        }
        String userId = BusinessLocalPublicUtils.getId(context, key);
        final String finalKey = encKey;
        final byte[] finalKey1 = key1;
        // The same object that processed the random also wraps the combined signature in
        // onSuccess, so it is kept until the response arrives.
        final a.d.a.a.a_2 finalEnctyptoUtils = encryptoUtils;
        final String finalDigest = digest;
        SocketRequestSender socketRequestSender = new SocketRequestSender(context);
        socketRequestSender.sendBusinessRequest(name, id, api_uri, key, BusinessLocalPublicUtils.base64encode(signature), finalDigest, Cka, userId,
                (Object) new BusinessResponseListener() {
                    @Override
                    public void onError(SocketResponseForm.SocketResponseData data) {
                        postToListener(101, code, data.result);
                    }

                    @Override
                    public void onSuccess(Object obj) {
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
                        byte[] asn1SignByte = new byte[0];
                        try {
                            asn1SignByte = finalEnctyptoUtils.c(a.d.a.d.f_2.b(signByte).n());
                        } catch (Exception e) {
                        }
                        // A wrapping failure is swallowed and leaves asn1SignByte empty or null,
                        // which is reported as 0X008b0000.
                        if (asn1SignByte == null || asn1SignByte.length == 0) {
                            postToListener(101, code, "0X008b0000");
                            return;
                        }
                        postToListener(100, code, BusinessLocalPublicUtils.base64encode(asn1SignByte));
                    }
                });
        setListener(listener);
    }

    private byte[] combineSignature(byte[] returnDenRandom, byte[] key, byte[] someR, byte[] someS, byte[] someS3) {
        KeyExchangeData data = new KeyExchangeData();
        data.setKeyBits(256);
        data.setR(someR);
        data.setS2(someS);
        data.setS3(someS3);
        // r, s2 and s3 are packed with a key size of 256 bits and passed as one byte array
        // alongside the random and the kept key part.
        byte[] signByte = combineSign(returnDenRandom, key, data.toBytes());
        return signByte;
    }

    // Returns the five-character prefix of a user name shaped like "xxxxx_...".
    static String getUserPrefix(String userName) throws Exception {
        try {
            // Needs at least 7 characters with '_' at index 5. "abcde_1" yields "abcde", while
            // "abcde_" alone or a null name is rejected.
            if (userName != null && userName.length() > 6) {
                String head = userName.substring(0, 6);
                if (head.endsWith("_")) {
                    return head.substring(0, 5);
                }
            }
        } catch (Exception e) {
            // Any exception inside is replaced by the same message used for a non-matching name.
            throw new Exception("username is illegal.");
        }
        throw new Exception("username is illegal.");
    }

    private String decryptIdSuffix(String denrandom64SM2256, String user, String keyOrPwd) {
        String plainId = BusinessLocalPublicUtils.getId(context, user);
        String encKey = keyOrPwd.substring(0, 16);
        String decryptedEncId = BusinessLocalPublicUtils.decrypt(denrandom64SM2256, encKey);
        if (decryptedEncId == null || decryptedEncId.isEmpty()) {
            return "";
        }
        // Returns only the id-length tail of the decrypted value, without comparing it to the id.
        return decryptedEncId.substring(decryptedEncId.length() - plainId.length(), decryptedEncId.length());
    }

    /**
     * Returns the decrypted random without its id suffix. It returns "" when nothing is stored,
     * decryption yields nothing, or the suffix does not match the current id.
     */
    private String readEncryptedValue(String user, String keyOrPwd) {
        Map<String, String> storageMap = BusinessLocalPublicUtils.readDenRandom(context, user, "SM2", 256);
        String idFormServer = BusinessLocalPublicUtils.getId(context, user);
        String desEncPwd = "";
        if (storageMap != null) {
            String encData = storageMap.get("DenrandomSM2256");
            String encKey = keyOrPwd.substring(0, 16);
            String decryptedEncId = BusinessLocalPublicUtils.decrypt(encData, encKey);
            if (decryptedEncId == null || decryptedEncId.isEmpty()) {
                return "";
            }
            // The stored value is the random followed by the id, so the last id-length characters
            // must match the current id. For example, "ABCDEFGH1234" with id "1234" yields
            // "ABCDEFGH". A decrypted value shorter than the id makes substring throw
            // StringIndexOutOfBoundsException.
            String idFromService = decryptedEncId.substring(decryptedEncId.length() - idFormServer.length(), decryptedEncId.length());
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
     * The two strings are joined with no separator, so ("ab", "c") and ("a", "bc") produce the
     * same digest.
     */
    final String hashConcatenated(String authAk, String key) {
        return hashUtf8ToBase64(authAk + key);
    }

    // 32-byte digest of the UTF-8 bytes, Base64-encoded
    private String hashUtf8ToBase64(String src) {
        // UTF-8 is named explicitly so the digest does not depend on the platform default charset.
        byte[] srcBytes = src.getBytes(Charset.forName("utf-8"));
        byte[] hash = new byte[32];
        a.d.a.b.g digest = new a.d.a.b.g();
        digest.a(srcBytes, 0, srcBytes.length);
        digest.a(hash, 0);
        // 32 digest bytes encode to a 44-character Base64 string.
        return BusinessLocalPublicUtils.base64encode(hash);
    }

    static {
        // The native methods resolve only after this library loads. If it is missing, class
        // initialization fails with UnsatisfiedLinkError.
        System.loadLibrary("SM2Partition");
    }
}
