package quatetix.saas.mobileshield.sdk.business.utils;

import a.c.a.ah;
import a.c.a.ba;
import a.c.a.bm;
import a.c.a.m;
import a.c.a.t;
import a.c.a.v;
import a.d.a.c.e_2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.math.BigInteger;
import java.util.Arrays;
import lombok.SneakyThrows;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.CUSCertResponseData;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Form;
import quatetix.saas.mobileshield.sdk.business.define.EnvelopeKeyCipher;
import quatetix.saas.mobileshield.sdk.business.listener.BaseCertListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.SocketResponseListener;
import quatetix.saas.mobileshield.sdk.network.request.QRequest;

/**
 * Each public request method checks its arguments, sends one request through QRequest, and reports
 * the outcome as what code 100 (success) or 101 (error, with a code string) through
 * postToBaseListener. Argument errors found before sending are thrown; errors found while
 * preparing the request go straight to listener.onError.
 */
public class RequestMethodSM2 {
    Context context;
    private BaseListenerHandler baseListenerHandler = null;
    private BatchSignHandler batchSignHandler = null;
    private ListenerHandler decryptHandler = null;
    private CertHandler certHandler = null;
    private BatchEncKeyDecHandler batchEncKeyDecHandler = null;

    /**
     * Sends code 100 to onCertSuccess and code 101 to onCertError, matching the 100/101 convention
     * used by the request methods below.
     */
    private static class CertHandler extends Handler {
        private final WeakReference<Context> contextRef;
        private final BaseCertListener listener;

        CertHandler(Context context, BaseCertListener listener) {
            // A weak reference lets this handler outlive the Context without keeping it alive;
            // messages that arrive after it is collected are dropped.
            this.contextRef = new WeakReference<>(context);
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            Context activity = this.contextRef.get();
            // With no live Context the message is ignored and neither listener callback runs.
            if (activity != null) {
                switch (msg.what) {
                    case 100:
                        this.listener.onCertSuccess((CUSCertResponseData) msg.obj);
                        return;
                    case 101:
                        this.listener.onCertError((CUSCertResponseData) msg.obj);
                        return;
                    default:
                        return;
                }
            }
        }
    }

    @SneakyThrows
    public void requestWithKey(String sappid, String responseFormat, String version, String name, String serviceCode, BaseListener listener) {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(sappid) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(name) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(serviceCode) || listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // userId and key are both derived from the same (serviceCode, name) pair. If either comes
        // back empty, the request is never sent.
        String userId = hashConcatenated(serviceCode, name);
        final String key = makeKey(serviceCode, name);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(userId) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(key)) {
            listener.onError("0X00880000");
            return;
        }
        new QRequest(this.context).ReqCheckKey(sappid, responseFormat, version, name, userId, BusinessLocalPublicUtils.getId(this.context, name), new SocketResponseListener() {
            @Override
            public void onError(SocketResponseForm.SocketResponseData socketResponseError) {
                RequestMethodSM2.this.postToBaseListener(101, socketResponseError.result);
            }

            @Override
            public void onSuccess(Object result) {
                // On server success, success is reported only if a non-empty, Base64-decodable
                // value is stored locally under name and key. A server success with nothing stored
                // locally is still reported as an error.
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
     * Implemented natively. Callers treat a null or empty result as failure.
     */
    public native byte[] combineDecrypt(byte[] bArr, byte[] bArr2);

    @SneakyThrows
    public void encryptWithKey(String sappid, String sign, String version, String origin, String name, String passwd, BaseListener listener) {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(sappid) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(name) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(passwd) || listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // doRegister's result seeds KeyExchangeData. A null or empty result stops here, before any
        // key material exists.
        byte[] applicationId = doRegister();
        if (applicationId == null || applicationId.length == 0) {
            listener.onError("0X00860000");
            return;
        }
        // A failure in the KeyExchangeData constructor is swallowed. The null check on the next
        // condition turns it into the same 0X00860000 error as a bad registration.
        KeyExchangeData keyExchange = null;
        try {
            keyExchange = new KeyExchangeData(applicationId);
        } catch (Exception e) {
        }
        if (keyExchange == null || keyExchange.getPublicKey() == null || keyExchange.getPublicKey().length == 0 || keyExchange.getPrivateKey().getEncoded() == null || keyExchange.getPrivateKey().getEncoded().length == 0) {
            listener.onError("0X00860000");
            return;
        }
        // The encoded private key goes out with ReqEncSign. The public key and id stay local and
        // are saved only after the server answers.
        final String publicKey = BusinessLocalPublicUtils.base64encode(keyExchange.getPublicKey());
        final String privateKey = BusinessLocalPublicUtils.base64encode(keyExchange.getPrivateKey().getEncoded());
        final String id = BusinessLocalPublicUtils.getId(this.context, name);
        String userId = hashConcatenated(passwd, name);
        final String key = makeKey(passwd, name);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(userId) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(key)) {
            listener.onError("0X00880000");
        } else {
            new QRequest(this.context).ReqEncSign(sappid, sign, version, origin, name, userId, privateKey, id, (Object) new SocketResponseListener() {
                @Override
                public void onError(SocketResponseForm.SocketResponseData socketResponseError) {
                    RequestMethodSM2.this.postToBaseListener(101, socketResponseError.result);
                }

                @Override
                public void onSuccess(Object result) {
                    // The server's value p is required. It is saved together with the local public
                    // key and id, and success carries p only if saveCredentials returns true.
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
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(sappid) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(name) || listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        String id = BusinessLocalPublicUtils.getId(this.context, name);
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

    /**
     * type selects the cipher mode (48 ECB, 49 CBC, which uses iv). discount selects the
     * length-limited call with 32 (64) or the plain call (65). Any other value is reported as an
     * error after the server round trip, not before.
     */
    @SneakyThrows
    public void unwrapDigitalEnvelope(String sappid, String sign, String version, String name, String origin, byte[] digitalEnvelope, int discount, int type, byte[] iv, BaseListener listener) throws IOException {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(sappid) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(name) || listener == null || digitalEnvelope == null || digitalEnvelope.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // Element 1 of the parsed envelope holds the four parts copied below, and element 3 holds
        // encKey. A different layout makes these casts throw before any request is sent.
        ah fromByteArray = (ah) new m(digitalEnvelope).c();
        ah dataSeq = (ah) fromByteArray.a(1);
        byte[] encKey = ((t) fromByteArray.a(3)).b();
        if (encKey == null || encKey.length == 0) {
            throw new Exception("parse digital envelope error.");
        }
        ba ec_point_x = (ba) dataSeq.a(0);
        ba ec_point_y = (ba) dataSeq.a(1);
        v mac_value = (bm) dataSeq.a(2);
        v cipher_value = (bm) dataSeq.a(3);
        // Layout of p1: x at 0..31, y at 32..63, the 32-byte value at 64..95, then the ciphertext
        // from 96. For example, a 16-byte ciphertext gives a 112-byte p1.
        byte[] p1 = new byte[cipher_value.c().length + 96];
        // arraycopy needs at least 32 bytes from each source. A shorter array throws
        // IndexOutOfBoundsException.
        System.arraycopy(e_2.a(ec_point_x.c()), 0, p1, 0, 32);
        System.arraycopy(e_2.a(ec_point_y.c()), 0, p1, 32, 32);
        System.arraycopy(mac_value.c(), 0, p1, 64, 32);
        System.arraycopy(cipher_value.c(), 0, p1, 96, cipher_value.c().length);
        // Only the first 64 bytes (x and y) go to the server. The full p1 stays local for
        // combineDecrypt.
        byte[] p12 = Arrays.copyOf(p1, 64);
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
                // Every failure branch below only sets errmsg and falls through to the single
                // error post at the end. Every success branch posts 100 and returns, so exactly
                // one message is posted per response.
                String eks = ((SocketResponseSM2Form) result2).Data.responseInfo.firstCipher;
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
                                // The stored value and the server's firstCipher must both be
                                // present. stepDecrypt combines them, and any non-empty result is
                                // accepted here.
                                byte[] passwd = RequestMethodSM2.this.stepDecrypt(ek0_p, eks_bytes);
                                if (passwd != null && passwd.length != 0) {
                                    byte[] result_data = RequestMethodSM2.this.combineDecrypt(passwd, p1);
                                    if (result_data != null && result_data.length != 0) {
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
                                                // With discount 64, the length-limited result is
                                                // used as is. With discount 65, it is replaced by
                                                // the plain-call result.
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
                                                // Exceptions from EnvelopeKeyCipher are swallowed,
                                                // so a failed decryption shows up only as null
                                                // output here.
                                                if (passwd_data == null || passwd_data.length == 0) {
                                                    errmsg = "0X00a10000";
                                                } else {
                                                    // Exactly 32 bytes are returned unchanged. A 33-byte
                                                    // result with a leading zero is trimmed to its last
                                                    // 32 bytes. Results over 140 bytes are parsed below,
                                                    // and any other length fails with 0X00B10000.
                                                    if (passwd_data.length != 32) {
                                                        if (passwd_data.length == 33 && passwd_data[0] == 0) {
                                                            de_data = new byte[32];
                                                            System.arraycopy(passwd_data, 1, de_data, 0, 32);
                                                        } else if (passwd_data.length > 140) {
                                                            // Longer output is an ASN.1 structure wrapping the key as an integer
                                                            byte[] vdata = null;
                                                            ah innerSeq = null;
                                                            try {
                                                                m outerStream = new m(passwd_data);
                                                                ah outerSeq = (ah) outerStream.c();
                                                                v vval = (bm) outerSeq.a(2);
                                                                byte[] vout = vval.c();
                                                                m innerStream = new m(vout);
                                                                innerSeq = (ah) innerStream.c();
                                                            } catch (Exception e5) {
                                                            }
                                                            if (innerSeq != null) {
                                                                try {
                                                                    ba b0 = (ba) innerSeq.a(1);
                                                                    BigInteger b1 = b0.c();
                                                                    // BigInteger.toByteArray adds a leading zero sign
                                                                    // byte when the top bit is set. A 32-byte value can
                                                                    // therefore come back as 33 bytes, and that case is
                                                                    // handled below.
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
                                                            // Parse failures and integers of any other size fall
                                                            // through to the 0X00B10000 error.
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
                // errmsg is never null here, because every branch that reaches this line assigns
                // it.
                RequestMethodSM2.this.postToBaseListener(101, errmsg);
            }
        });
        setBaseListener(listener);
    }

    /**
     * This variant derives the key locally with clientDecrypt before any request. The server then
     * receives the full p1 and the derived key, and success carries no data.
     */
    @SneakyThrows
    public void clientDecryptEnvelope(String sappid, String responseFormat, String version, String name, String origin, byte[] digitalEnvelope, BaseListener listener) throws IOException {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(sappid) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(name) || listener == null || digitalEnvelope == null || digitalEnvelope.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        ah fromByteArray = (ah) new m(digitalEnvelope).c();
        ah dataSeq = (ah) fromByteArray.a(1);
        byte[] encKey = ((t) fromByteArray.a(3)).b();
        if (encKey == null || encKey.length == 0) {
            throw new Exception("parse digital envelope error.");
        }
        ba ec_point_x = (ba) dataSeq.a(0);
        ba ec_point_y = (ba) dataSeq.a(1);
        v mac_value = (bm) dataSeq.a(2);
        v cipher_value = (bm) dataSeq.a(3);
        byte[] p1 = new byte[cipher_value.c().length + 96];
        System.arraycopy(e_2.a(ec_point_x.c()), 0, p1, 0, 32);
        System.arraycopy(e_2.a(ec_point_y.c()), 0, p1, 32, 32);
        System.arraycopy(mac_value.c(), 0, p1, 64, 32);
        System.arraycopy(cipher_value.c(), 0, p1, 96, cipher_value.c().length);
        String userId = hashConcatenated(origin, name);
        String key = makeKey(origin, name);
        // With non-short-circuit | both checks run, but the result is the same as with ||.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(userId) | BusinessLocalPublicUtils.parameterIsEmptyOrNull(key)) {
            listener.onError("0X00880000");
            return;
        }
        // The stored value must exist before anything is sent. An empty value fails locally with
        // 0X00310000.
        String p23 = readEncryptedValue(name, key);
        if (p23.isEmpty()) {
            listener.onError("0X00310000");
            return;
        }
        byte[] ed_data = BusinessLocalPublicUtils.base64decode(p23);
        // clientDecrypt takes the whole p1, not just the 64-byte point prefix.
        byte[] passwd = clientDecrypt(ed_data, p1);
        if (passwd == null || passwd.length == 0) {
            listener.onError("0X00820000");
            return;
        }
        String p24 = BusinessLocalPublicUtils.base64encode(passwd);
        String p2 = BusinessLocalPublicUtils.base64encode(p1);
        String operId = BusinessLocalPublicUtils.getId(this.context, name);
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

    /**
     * Unlike sendPlainRequest, noSignData must be non-empty here, and userId is derived from
     * origin and name.
     */
    @SneakyThrows
    public void sendSignedRequest(String sappid, String responseFormat, String version, String name, String origin, String noSignData, BaseListener listener) {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(sappid) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(name) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(noSignData) || listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }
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

    /**
     * data uses the same layout as p1 in unwrapDigitalEnvelope. The first 64 bytes are the point
     * sent to the server, and the whole array is passed to combineDecrypt.
     */
    @SneakyThrows
    public void sm2Decrypt(String sappid, String responseFormat, String version, String name, String origin, byte[] data, BaseListener listener) {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(sappid) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(name) || listener == null || data == null || data.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // 97 is the 96-byte prefix plus at least one ciphertext byte. Copying 64 bytes from a
        // shorter array would pad it with zeros rather than fail.
        if (data.length < 97) {
            throw new Exception("data with SM2decrypt can be 97 or longer");
        }
        String userId = hashConcatenated(origin, name);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(userId)) {
            listener.onError("0X00880000");
            return;
        }
        byte[] p1 = Arrays.copyOf(data, 64);
        String p = BusinessLocalPublicUtils.base64encode(p1);
        String operId = BusinessLocalPublicUtils.getId(this.context, name);
        new QRequest(this.context).ReqSign(sappid, responseFormat, version, name, userId, p, operId, new SocketResponseListener() {
            @Override
            public void onError(SocketResponseForm.SocketResponseData socketResponseError) {
                RequestMethodSM2.this.postToBaseListener(101, socketResponseError.result);
            }

            @Override
            public void onSuccess(Object result) {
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
                                byte[] passwd = RequestMethodSM2.this.stepDecrypt(ek0_p, eks_bytes);
                                // This path requires exactly 64 bytes from stepDecrypt.
                                // unwrapDigitalEnvelope accepts any non-empty length.
                                if (passwd == null || passwd.length != 64) {
                                    errmsg = "0X00820000";
                                } else {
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
                // Reached only on failure, and errmsg has always been set by then.
                RequestMethodSM2.this.postToBaseListener(101, errmsg);
            }
        });
        setBaseListener(listener);
    }
}
