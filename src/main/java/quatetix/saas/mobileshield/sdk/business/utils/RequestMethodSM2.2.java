package quatetix.saas.mobileshield.sdk.business.utils;
import thirdparty.asn1.core.names.SubjectName;
import sm2.keys.SM2PublicKey;
import sm2.keys.SM2Signature;
import thirdparty.pki.sm2.request.SM2Signer;
import thirdparty.serial.text.TextSerializer;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;
import quatetix.saas.R;
import quatetix.saas.mobileshield.sdk.network.async.SocketRequestSender;
import quatetix.saas.mobileshield.sdk.network.sync.client.RemoteApiClient;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.BxCipherDecObj;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.CUSCertResponseData;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Data;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Form;
import quatetix.saas.mobileshield.sdk.business.define.CryptoHelper;
import quatetix.saas.mobileshield.sdk.business.listener.BXBatchEncKeyDecListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseCertListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener;
import quatetix.saas.mobileshield.sdk.business.listener.BusinessResponseListener;
import quatetix.saas.mobileshield.sdk.business.sync.util.SyncMobileShieldException;
import quatetix.saas.mobileshield.sdk.postinfo.define.PostModelimpl;
import quatetix.saas.mobileshield.sdk.postinfo.sync.define.SyncPostModelimpl;

public class RequestMethodSM2 {
    Context context;
    private ListenerHandler decryptHandler = null;
    private BaseListenerHandler baseListenerHandler = null;
    private BatchSignHandler batchSignHandler = null;
    /**
     * This stays null until setHeaders2 is called.
     */
    private Map<String, String> headers = null;

    /**
     * This is native, so its library must be loaded before the first call or the call throws
     * UnsatisfiedLinkError.
     */
    private native byte[] encrypt(byte[] plain_data, byte[] skf);

    private native boolean verify(byte[] enc_data, byte[] skf, byte[] hash_data);

    /**
     * The cipher key is the first 16 bytes of the decoded hash of username plus the stored id. The
     * decoded hash must hold at least 16 bytes or the array copy throws. The result is the Base64
     * of the encrypted bytes.
     */
    private String encryptWithKey(String plainText, String username) {
        byte[] encryptedKey = new byte[16];
        byte[] secret = null;
        String userId = username + BusinessLocalPublicUtils.getId(context, username);
        byte[] userByte = null;
        try {
            userByte = BusinessLocalPublicUtils.base64decode(hashUtf8ToBase64(userId));
        } catch (Exception e) {
            e.printStackTrace();
        }
        System.arraycopy(userByte, 0, encryptedKey, 0, 16);

        try {
            // String.getBytes() uses the platform default charset, which is UTF-8 on Android.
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
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(username)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        map = BusinessLocalPublicUtils.readPubKey(context, username, "SM2", 256);
        if (map != null) {
            publicKey = map.get("PUBKEYSM2256");
        }
        // A missing map, a missing entry and an empty entry all give 0X00320000. checkPublicKey
        // and the CSR paths report the same condition as 0X00310000.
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
        // This defaults to true when the resource is missing or unreadable, so the deviceId-based
        // name is used unless pin_process is explicitly false.
        boolean pin_process = true;
        try {
            pin_process = context.getResources().getBoolean(R.bool.pin_process); //judge whether need pin
        } catch (Exception e) {
        }
        String name;
        if ((pin_process)) {
            name = deviceId + "0" + username;
        } else {
            // Without the pin process the device ID is ignored and the stored id comes first.
            // Changing pin_process therefore changes every index key, and values stored under the
            // old name are no longer found.
            name = BusinessLocalPublicUtils.getId(context, username) + username;
        }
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
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(dataCenterUrl) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(username)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        map = BusinessLocalPublicUtils.readPubKey(context, username, "SM2", 256);
        if (map != null) {
            publicKey = map.get("PUBKEYSM2256");
        }
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(publicKey)) {
            throw new SyncMobileShieldException("0X00310000");
        }
        SyncPostModelimpl syncPostModel = new SyncPostModelimpl(context, dataCenterUrl, reserveInfoName);
        // These headers come from setHeaders2 and are null if it was never called.
        syncPostModel.setParams(headers);
        String publicKeyFromServer = syncPostModel.getInfo(username, 256, "SM2").info.publicKey;
        // This is an exact string comparison, so any difference in the server's text, even in
        // encoding, counts as a mismatch.
        if (!publicKey.equals(publicKeyFromServer)) {
            throw new SyncMobileShieldException("0X00330000");
        }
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
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(remoteURL) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(dataCenterUrl) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(deviceId) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(reserveInfoName) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(algorithm)
        ) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // The check is exact and case-sensitive, so only "SM3" is accepted.
        if (!"SM3".equals(algorithm)) {
            throw new Exception("getCSR_SM2:hashAlg " + algorithm + " not supported");
        }

        pubKeyMap = BusinessLocalPublicUtils.readPubKey(context, userName, "SM2", 256);
        if (pubKeyMap != null) {
            publicKey = pubKeyMap.get("PUBKEYSM2256");
        }
        if (publicKey == null || publicKey.isEmpty()) {
            throw new SyncMobileShieldException("0X00310000");
        }

        byte[] publicKeyByte = BusinessLocalPublicUtils.base64decode(publicKey);
        if (publicKeyByte == null) {
            throw new SyncMobileShieldException("0X00400000");
        }
        //sign start
        SM2PublicKey publicKeySM2 = SM2PublicKey.fromRawBytes(publicKeyByte);
        SM2Signer SM2signer = null;
        try {
            // An IOException or IllegalArgumentException from the signer becomes 0X00710000, and
            // the cause is not kept.
            SM2signer = SM2Signer.create(reserveInfoName, algorithm, publicKeySM2);
        } catch (IOException | IllegalArgumentException e) {
            SM2signer = null;
        }
        if (SM2signer == null) {
            throw new SyncMobileShieldException("0X00710000");
        }
        try {
            plaintext = SM2signer.getDataToSign();
        } catch (IOException e) {
            plaintext = null;
        }

        if (plaintext == null) {
            throw new Exception("getCSR_SM2:plaintext is Null");
        }
        // 32 bytes is the SM3 digest length. Any other size is rejected before anything is sent to
        // the server.
        if (plaintext.length != 32) {
            throw new Exception("wrong plaintext length: " + plaintext.length);
        }
        // Only this Base64 text of the digest goes to the server. For example, 32 bytes encode to
        // 44 Base64 characters with one padding sign.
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
        // A failed parse, an empty cipher and an empty preMasterKey all give the same code,
        // 0X00870000.
        if (result == null || result.getSm2Cipher().toByteArray() == null || result.getSm2Cipher().toByteArray().length == 0 || result.getPreMasterKey() == null || result.getPreMasterKey().length == 0) {
            throw new SyncMobileShieldException("0X00870000");
        }
        byte[] preMasterKey = result.getPreMasterKey();
        byte[] bxSm2EncBytes = result.getSm2Cipher().toByteArray();
        String bxSm2EncBase64 = BusinessLocalPublicUtils.base64encode(bxSm2EncBytes);

        // Two different names are derived here. key (hashConcatenated) is sent to the server,
        // while indexKey (makeKey) only locates the local encrypted value read after the reply.
        // Both must be non-empty, or the call fails with 0X00880000.
        String key = hashConcatenated(deviceId, userName);
        String indexKey = makeKey(deviceId, userName);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(key) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(indexKey)) {
            throw new SyncMobileShieldException("0X00880000");
        }

        socketRequestSender = new RemoteApiClient(context);
        form = socketRequestSender.sendCsrRequest(remoteURL, yourStateCode, dataCenterUrl, userName, hashPlainText, key, bxSm2EncBase64, BusinessLocalPublicUtils.getId(context, userName));
        // The stored encrypted value is read only after the server has answered, using indexKey
        // rather than key.
        String encKeyBase64 = readEncryptedValue(userName, indexKey);
        byte[] encKeyBytes = BusinessLocalPublicUtils.base64decode(encKeyBase64);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(encKeyBase64) || encKeyBytes == null || encKeyBytes.length == 0) {
            throw new SyncMobileShieldException("0X00310000");
        }
        // All three parts are required. A null or empty string gives 0X00210000, and text that
        // decodes to nothing gives 0X00400000.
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
        // preMasterKey must come from the same KeyExchangeData whose cipher was sent in this
        // request, because the server's r, s2 and s3 answer that exchange.
        byte[] rawKeyExchangeSignature = combineSignature(encKeyBytes, preMasterKey, rByte, s2Byte, s3Byte);
        if (rawKeyExchangeSignature == null || rawKeyExchangeSignature.length == 0) {
            throw new SyncMobileShieldException("0X00850000");
        }
        SM2Sign = SM2Signature.fromRawBytes(rawKeyExchangeSignature);

        // The signature must be set before getEncoded. Any encoding failure is swallowed and turns
        // into 0X00730000.
        SM2signer.setSignature(SM2Sign.getValue());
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
     * The map is stored by reference and returned this for chaining. checkPublicKey and
     * uploadPublicKey pass it on; the other requests here do not use it.
     */
    public RequestMethodSM2 setHeaders2(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    @SneakyThrows
    public void requestCertificate(String remoteURL, int code, String dataCenterUrl, String userName, String reserveInfoName, final BaseListener baseListener) {
        // dataCenterUrl and reserveInfoName are not checked here and are passed on as given.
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
                // The success payload is the whole serialized responseInfo, not just the public
                // key.
                String resultSM2PublicKey = TextSerializer.serialize(d.responseInfo);
                postToBaseListener(100, resultSM2PublicKey);
            }

            @Override
            public void onError(SocketResponseForm.SocketResponseData errorResponse) {
                postToBaseListener(101, errorResponse.result);
            }
        });
        setBaseListener(baseListener);
    }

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
        if (!"SM3".equals(algorithm)) {
            throw new Exception("getCSR_SM2:hashAlg " + algorithm + " not supported");
        }

        HashMap<String, String> map = BusinessLocalPublicUtils.readPubKey(context, userName, "SM2", 256);
        String publicKey = null;
        if (map != null) {
            publicKey = map.get("PUBKEYSM2256");
        }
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
            // Here the name is wrapped in SubjectName, while generateCsr passes the plain string
            // to SM2Signer.create.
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

        // Unlike the checks around them, these two failures are thrown to the caller instead of
        // being reported through baseListener.
        if (plaintext == null) {
            throw new Exception("getCSR_SM2:plaintext is Null");
        }
        if (plaintext.length != 32) {
            throw new Exception("wrong plaintext length: " + plaintext.length);
        }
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
        if (result == null || result.getSm2Cipher().toByteArray() == null || result.getSm2Cipher().toByteArray().length == 0 || result.getPreMasterKey() == null || result.getPreMasterKey().length == 0) {
            baseListener.onError("0X00870000");
            return;
        }
        final byte[] preMasterKey = result.getPreMasterKey();
        final byte[] bxSm2EncBytes = result.getSm2Cipher().toByteArray();
        final String bxSm2EncBase64 = BusinessLocalPublicUtils.base64encode(bxSm2EncBytes);

        final String KEY = hashConcatenated(deviceId, userName);
        final String indexKEY = makeKey(deviceId, userName);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(KEY) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(indexKEY)) {
            baseListener.onError("0X00880000");
            return;
        }
        // The signer variable is reassigned above, so it cannot be captured by the anonymous
        // listener. This copy is effectively final so the callback can use it.
        final SM2Signer finalSM2signer = SM2signer;
        SocketRequestSender socketRequestSender = new SocketRequestSender(context);
        socketRequestSender.sendCsrRequest(remoteURL, yourStateCode, dataCenterUrl, userName, hashPlainText, KEY, bxSm2EncBase64, BusinessLocalPublicUtils.getId(context, userName), (Object) new BusinessResponseListener() {
            @Override
            public void onSuccess(Object businessResponse) {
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
                SM2Signature SM2Sign = SM2Signature.fromRawBytes(rawKeyExchangeSignature);

                finalSM2signer.setSignature(SM2Sign.getValue());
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
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(remoteURL)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
                || baseListener == null
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(deviceId)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(algorithm)) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        HashMap<String, String> map = BusinessLocalPublicUtils.readPubKey(context, userName, "SM2", 256);
        String pubKey = null;
        if (map != null) {
            pubKey = map.get("PUBKEYSM2256");
        }
        // A missing local key is reported through the listener instead of being thrown.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(pubKey)) {
            baseListener.onError("0X00310000");
            return;
        }
        PostModelimpl postModel = new PostModelimpl(context, remoteURL, dataCenterUrl);
        postModel.setHeaders(headers);
        postModel.getInfo(userName, 256, "SM2", new PostModelCallback(this, pubKey, userName, deviceId, remoteURL, yourStateCode, dataCenterUrl, algorithm));
        setBaseListener(baseListener);
    }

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
        // At most 20 entries are allowed, so 20 passes and 21 is rejected.
        if (listBase64Data.size() > 20) {
            throw new Exception("The size of list can not be greater than 20");
        }
        if (!"SM3".equals(algorithm)) {
            throw new Exception("signPKCS7_SM2:hashAlg " + algorithm + " not supported");
        }

        // This is a one-element array so the callback object and this method share one mutable
        // flag.
        final boolean[] signNext = {false};
        // The initial capacity equals the number of entries to sign.
        final HashMap hashMap = new HashMap<>(listBase64Data.size());

        final byte[] originData = BusinessLocalPublicUtils.base64decode(listBase64Data.get(0));
        if (originData == null || originData.length == 0) {
            // Index 0 identifies the first entry as the one whose Base64 could not be decoded.
            batchSignListener.onError(0, "0X00400000");
            return;
        }
        sendSignedRequest(0, remoteURL, yourStateCode, dataCenterUrl, userName, deviceId, originData, respondId, algorithm,
                new BatchSignCallback(this, hashMap, listBase64Data, signNext, remoteURL, yourStateCode, dataCenterUrl, userName, deviceId, respondId, algorithm));
        setBatchSignListener(batchSignListener);
    }

    /**
     * The Context is held weakly so queued messages do not keep it alive. Once it has been
     * collected, messages are dropped without calling the listener.
     */
    private static class CertHandler extends Handler {
        private final WeakReference<Context> context;
        private final BaseCertListener baseCertListener;

        CertHandler(Context context, BaseCertListener baseCertListener) {
            this.context = new WeakReference<>(context);
            this.baseCertListener = baseCertListener;
        }

        @Override
        public void handleMessage(final Message msg) {
            Context theContext = context.get();
            if (theContext != null) {
                // 100 means success and 101 means error, and other codes are ignored. msg.obj must
                // be a CUSCertResponseData, or the cast throws.
                switch (msg.what) {
                    case 100:
                        baseCertListener.onCertSuccess((CUSCertResponseData) msg.obj);
                        break;
                    case 101:
                        baseCertListener.onCertError((CUSCertResponseData) msg.obj);
                        break;
                    default:
                        break;
                }
            }
        }

    }

    @SneakyThrows
    public void batchDecrypt(String remoteURL, String yourStateCode, String dataCenterUrl, String userName, String deviceId, List<BxCipherDecObj> bxObjs, BXBatchEncKeyDecListener batchDecryptListener) {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(remoteURL) ||
                BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName) ||
                batchDecryptListener == null ||
                bxObjs == null || bxObjs.size() == 0
        ) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        String KEY = hashConcatenated(deviceId, userName);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(KEY)) {
            batchDecryptListener.onError("0X00880000");
            return;
        }
        SocketRequestSender socketRequestSender = new SocketRequestSender(context);
        socketRequestSender.sendBatchDecryptRequest(remoteURL, yourStateCode, dataCenterUrl, userName, KEY, bxObjs, BusinessLocalPublicUtils.getId(context, userName), new BusinessResponseListener() {
            @Override
            public void onSuccess(Object businessResponse) {
                List<BxCipherDecObj> bxCipherDecObjList = ((SocketResponseSM2Form) businessResponse).Data.bxCipherDecObjs;
                // An empty or missing list from the server is reported as error 0X00830000, not as
                // an empty success.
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
}
