package quatetix.saas.mobileshield.sdk.business.utils;

import a.c.a.ah;
import a.c.a.ba;
import a.c.a.bm;
import a.c.a.m;
import a.c.a.t;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import quatetix.saas.mobileshield.sdk.network.request.SocketRequestSender;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.CUSCertResponseData;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Form;
import quatetix.saas.mobileshield.sdk.business.define.CryptoHelper;
import quatetix.saas.mobileshield.sdk.business.listener.BXBatchEncKeyDecListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseCertListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener;
import quatetix.saas.mobileshield.sdk.business.listener.BusinessResponseListener;
import quatetix.saas.mobileshield.sdk.business.listener.CodeResultListener;

public class RequestMethodSM2 {

    private BaseListenerHandler baseListenerHandler = null;
    private BatchSignHandler batchSignHandler = null;
    private ListenerHandler decryptHandler = null;
    private CertHandler certHandler = null;
    private BatchEncKeyDecHandler batchEncKeyDecHandler = null;

    Context context;


    /**
     * Implemented in native code. The library must be loaded before this is called, or the call
     * throws UnsatisfiedLinkError.
     */
    public native byte[] stepDecrypt(byte[] a, byte[] b);

    // 不声明受检异常地原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }


    /**
     * what 100 delivers success and what 101 delivers an error. Any other code is ignored, as it
     * is in the other handlers.
     */
    private static class CertHandler extends Handler {
        private final WeakReference<Context> mContext;
        private final BaseCertListener listener;

        CertHandler(Context context, BaseCertListener listener) {
            mContext = new WeakReference<>(context);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            // The Context is held weakly so the Handler does not keep it alive. Once it has been
            // collected, messages are dropped and the listener is never called.
            Context context = mContext.get();
            if (context != null) {
                switch (msg.what) {
                    case 100:
                        listener.onCertSuccess((CUSCertResponseData) (msg.obj));
                        break;
                    case 101:
                        listener.onCertError((CUSCertResponseData) (msg.obj));
                        break;
                }
            }
        }
    }

    private static class BaseListenerHandler extends Handler {
        private final WeakReference<Context> mContext;
        private final BaseListener listener;

        BaseListenerHandler(Context context, BaseListener listener) {
            mContext = new WeakReference<>(context);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = mContext.get();
            if (context != null) {
                switch (msg.what) {
                    case 100:
                        // Exceptions thrown by onSuccess are caught and printed. Exceptions thrown
                        // by onError are not caught.
                        try {
                            listener.onSuccess((String) msg.obj);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 101:
                        listener.onError((String) msg.obj);
                        break;
                }
            }
        }
    }

    private static class ListenerHandler extends Handler {
        private final WeakReference<Context> mContext;
        private final CodeResultListener listener;

        ListenerHandler(Context context, CodeResultListener listener) {
            mContext = new WeakReference<>(context);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = mContext.get();
            if (context != null) {
                switch (msg.what) {
                    case 100:
                        listener.onResult(msg.arg1, (String) msg.obj);
                        break;
                    case 101:
                        listener.onError(msg.arg1, (String) msg.obj);
                        break;
                }
            }
        }
    }

    private static class BatchSignHandler extends Handler {

        private final WeakReference<Context> mContext;
        private final BatchSignListener listener;

        BatchSignHandler(Context context, BatchSignListener listener) {
            mContext = new WeakReference<>(context);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = mContext.get();
            if (context != null) {
                switch (msg.what) {
                    case 100:
                        HashMap<String, String> dataMap = null;
                        // The generic cast is unchecked. A null obj, or an obj that is not a
                        // HashMap, becomes onError with arg 0 and a fixed code, never onSuccess.
                        try {
                            dataMap = (HashMap<String, String>) msg.obj;
                        } catch (Exception ignored) {
                        }
                        if (dataMap != null) {
                            listener.onSuccess(dataMap);
                        } else {
                            listener.onError(0, "0X00440000");
                        }
                        break;
                    case 101:
                        listener.onError(msg.arg1, (String) msg.obj);
                        break;
                }
            }
        }
    }

    /**
     * This is a non-static inner class, so each instance also refers to the enclosing
     * RequestMethodSM2.
     */
    private class BatchEncKeyDecHandler extends Handler {


        private final WeakReference<Context> mContext;
        private final BXBatchEncKeyDecListener listener;


        BatchEncKeyDecHandler(Context context, BXBatchEncKeyDecListener listener) {
            mContext = new WeakReference<>(context);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            Context context = mContext.get();
            if (context != null) {
                switch (msg.what) {
                    case 100:
                        listener.onSuccess((List<String>) msg.obj);
                        break;
                    case 101:
                        listener.onError((String) msg.obj);
                        break;
                }
            }
        }
    }

    /**
     * Throws for an empty userKey or account, a null listener, or empty data. certId is not
     * checked here.
     */
    public void importDigitalEnvelope(String userKey, String appToken, String appTokenSign, String account, String certId, byte[] data, final BaseListener listener)
            throws IOException {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(userKey) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(account) || listener == null) {
                throw new Exception("parameterIsEmptyOrNull");
            }
            if (data == null || data.length == 0) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            ah tmpSeq = null;
            ah iv_enc_r_sestions = null;
            byte[] encKey = null;
            m asnStream = new m(data);
            // The top-level element is cast to ah. Element 1 must be an ah holding x, y, C3 and C2
            // in that order, and element 3 must be a t whose bytes are encKey. Any other shape
            // throws, and sneakyThrow rethrows it.
            tmpSeq = (ah) asnStream.c();

            iv_enc_r_sestions = (ah) tmpSeq.a(1);
            encKey = ((t) tmpSeq.a(3)).b();

            // A null or empty encKey is rejected.
            if (encKey == null || encKey.length == 0) {
                throw new Exception("parse digital envelope error.");
            }

            ba xcoord = (ba) iv_enc_r_sestions.a(0);
            ba ycoord = (ba) iv_enc_r_sestions.a(1);
            bm C3 = (bm) iv_enc_r_sestions.a(2);
            bm C2 = (bm) iv_enc_r_sestions.a(3);

            // 按 x(32) || y(32) || C3(32) || C2 拼接
            byte[] c1c2c3md5 = new byte[C2.c().length + 96];

            // arraycopy takes only the first 32 bytes returned by a.d.a.c.e_2.a, so the coordinate
            // bytes are passed through it before copying.
            System.arraycopy(a.d.a.c.e_2.a(xcoord.c()), 0, c1c2c3md5, 0, 32);
            System.arraycopy(a.d.a.c.e_2.a(ycoord.c()), 0, c1c2c3md5, 32, 32);

            System.arraycopy(C3.c(), 0, c1c2c3md5, 64, 32);
            System.arraycopy(C2.c(), 0, c1c2c3md5, 96, C2.c().length);

            String channelID = hashConcatenated(certId, account);

            String keyName = makeKey(certId, account);

            // The non-short-circuit | evaluates both checks. Either empty value ends the call with
            // the same code.
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(channelID) | BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyName)) {
                listener.onError("0X00880000");
                return;
            }
            String encRandoms2 = readEncryptedValue(account, keyName);
            if (encRandoms2.isEmpty()) {
                listener.onError("0X00310000");
                return;
            }
            byte[] decryptedRandomS2 = clientDecrypt(BusinessLocalPublicUtils.base64decode(encRandoms2), c1c2c3md5);
            if (decryptedRandomS2 == null || decryptedRandomS2.length == 0) {
                listener.onError("0X00820000");
                return;
            }
            String randoms2 = BusinessLocalPublicUtils.base64encode(decryptedRandomS2);
            SocketRequestSender request = new SocketRequestSender(context);
            // The server receives the rebuilt ciphertext as Base64 together with the locally
            // decrypted value.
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
            // base64PublicKey is not validated and is passed through as given.
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(userKey) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(account)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(certId) || listener == null) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            String channelID = hashConcatenated(certId, account);

            SocketRequestSender request = new SocketRequestSender(context);
            request.requestCert(userKey, appToken, appTokenSign, account,
                    channelID, BusinessLocalPublicUtils.getId(context, account), base64PublicKey,
                    new BusinessResponseListener() {
                        @Override
                        public void onSuccess(Object object) {
                            SocketResponseSM2Form responseSM2Form = (SocketResponseSM2Form) object;
                            String certificate = responseSM2Form.Data.responseInfo.cert;
                            // A successful reply without a certificate is turned into an error
                            // message.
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
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(userKey) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(account) || listener == null) {
                throw new Exception("parameterIsEmptyOrNull");
            }
            if (data == null || data.length == 0) {
                throw new Exception("parameterIsEmptyOrNull");
            }
            // From here the fixed offsets read up to byte 387 of data: 44..75 for enc_k1, then
            // 240..271, 304..335, 336..367 and 372..387 for c1c2c3md5.
            if (data.length < 97) {
                throw new Exception("data with SM2decrypt can be 97 or longer");
            }
            byte[] enc_k1 = new byte[32];
            // The size is 32 + 32 + 32 + 16 = 112, the four slices copied below. Its last 16 bytes
            // are the same bytes that are copied into MD5.
            byte[] c1c2c3md5 = new byte[112];
            // 拷贝数组
            System.arraycopy(data, 44, enc_k1, 0, 32);
            System.arraycopy(data, 240, c1c2c3md5, 0, 32);
            System.arraycopy(data, 304, c1c2c3md5, 32, 32);
            System.arraycopy(data, 336, c1c2c3md5, 64, 32);
            System.arraycopy(data, 372, c1c2c3md5, 96, 16);
            byte[] MD5 = new byte[16];
            System.arraycopy(data, 372, MD5, 0, 16);// 取md5
            // The channel ID sent to the server is the hash of channelID with account, but the
            // local key name is built from the raw channelID, the same way certId is used in the
            // other methods.
            String channelID2 = hashConcatenated(channelID, account);
            String keyName = makeKey(channelID, account);

            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(channelID2) | BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyName)) {
                listener.onError("0X00880000");
                return;
            }
            String encRandoms2 = readEncryptedValue(account, keyName);
            if (encRandoms2.isEmpty()) {
                listener.onError("0X00310000");
                return;
            }
            // The server is asked to decrypt only after the stored value has been decrypted
            // locally against this ciphertext. An empty local result stops the flow before any
            // request is made.
            byte[] decryptedRandomS2 = clientDecrypt(BusinessLocalPublicUtils.base64decode(encRandoms2), c1c2c3md5);
            if (decryptedRandomS2 == null || decryptedRandomS2.length == 0) {
                listener.onError("0X00820000");
                return;
            }
            String randoms2 = BusinessLocalPublicUtils.base64encode(decryptedRandomS2);
            SocketRequestSender request = new SocketRequestSender(context);
            request.decrypt(userKey, appToken, appTokenSign, account,
                    channelID2, randoms2, BusinessLocalPublicUtils.getId(context, account),
                    new BusinessResponseListener() {
                        @Override
                        public void onSuccess(Object object) {
                            SocketResponseSM2Form responseSM2Form = (SocketResponseSM2Form) object;
                            String second = responseSM2Form.Data.responseInfo.secondCipher;
                            // Each stage of the reply (missing field, bad Base64, failed combine,
                            // failed decrypt) reports its own error code.
                            if (second == null || second.isEmpty()) {
                                postToBaseListener(101, "0X00830000");
                            } else {
                                byte[] s1c1c2c3md5 = BusinessLocalPublicUtils.base64decode(second);
                                if (s1c1c2c3md5 == null || s1c1c2c3md5.length == 0) {
                                    postToBaseListener(101, "0X00400000");
                                } else {
                                    // enc_k1 and c1c2c3md5 are taken from the request's data and
                                    // captured here, so the combine and final decrypt use the same
                                    // bytes that were sent.
                                    byte[] randomS2EncData = combineDecrypt(s1c1c2c3md5, c1c2c3md5);
                                    if (randomS2EncData == null || randomS2EncData.length == 0) {
                                        postToBaseListener(101, "0X00840000");
                                    } else {
                                        try {
                                            // This data shadows the method parameter. It holds the
                                            // plaintext, which is returned Base64-encoded.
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
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(userKey) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(account)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(certId) || listener == null) {
                throw new Exception("parameterIsEmptyOrNull");
            }
            if (token == null || token.length == 0) {
                throw new Exception("parameterIsEmptyOrNull");
            }
            // The digest must be exactly 32 bytes. It is sent to the server Base64-encoded.
            if (token.length != 32) {
                throw new Exception("wrong plaintext length: " + token.length);
            }
            final String message32 = BusinessLocalPublicUtils.base64encode(token);

            // Null or empty stored data ends the call with an error before any request is made.
            byte[] enc_ephemeral_receive = fetchBusinessData();
            if (enc_ephemeral_receive == null || enc_ephemeral_receive.length == 0) {
                listener.onError("0X00870000");
                return;
            }
            KeyExchangeData ec_ke_receive = null;

            // A constructor failure is treated like empty stored data, so both report the same
            // code.
            try {
                ec_ke_receive = new KeyExchangeData(enc_ephemeral_receive);
            } catch (Exception ignored) {
            }
            if (ec_ke_receive == null || ec_ke_receive.getPublicPart().c() == null || ec_ke_receive.getPublicPart().c().length == 0 || ec_ke_receive.getPrivatePart() == null || ec_ke_receive.getPrivatePart().length == 0) {
                listener.onError("0X00870000");
                return;
            }
            // Only the public part goes into the request. The private part stays local and is used
            // only when the signature is combined.
            final byte[] txps = ec_ke_receive.getPrivatePart();
            final String ke1v = BusinessLocalPublicUtils.base64encode(ec_ke_receive.getPublicPart().c());

            final String channelID = hashConcatenated(certId, account);
            final String keyName = makeKey(certId, account);

            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(channelID) | BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyName)) {
                listener.onError("0X00880000");
                return;
            }


            SocketRequestSender request = new SocketRequestSender(context);
            request.sign(userKey, appToken, appTokenSign, account, message32, channelID, ke1v, BusinessLocalPublicUtils.getId(context, account),
                    (Object) new BusinessResponseListener() {
                        @Override
                        public void onSuccess(Object object) {
                            System.out.println("---------------------服务端正常返回success---------------");
                            // The stored value is read after the server replies, not before the
                            // request, so a missing entry is reported only once the server round
                            // trip has succeeded.
                            String encRandomS2 = readEncryptedValue(account, keyName);
                            byte[] randomS2 = BusinessLocalPublicUtils.base64decode(encRandomS2);
                            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(encRandomS2) || randomS2 == null || randomS2.length == 0) {
                                postToBaseListener(101, "0X00310000");
                            } else {
                                SocketResponseSM2Form responseSM2Form = (SocketResponseSM2Form) object;
                                String r = responseSM2Form.Data.responseInfo.r;
                                // The response field s2 goes into s2_s3 and s3 goes into s_ec.
                                // combineSignature receives them in that order, after randomS2,
                                // txps and r.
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
                                        // A null or empty combined signature is reported as an
                                        // error, never passed to onSuccess.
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


}
