package quatetix.saas.mobileshield.sdk.business.utils;

import a.c.a.ah;
import a.c.a.ba;
import a.c.a.bm;
import a.c.a.m;
import a.c.a.t;
import a.c.a.v;
import a.d.a.a.a_2;
import a.d.a.c.e_2;
import sm2.keys.d_2;
import sm2.keys.f_2;
import sm2.keys.g;

import android.content.Context;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.Date;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Data;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Form;
import quatetix.saas.mobileshield.sdk.business.define.BusinessModelSM2impl;
import quatetix.saas.mobileshield.sdk.business.define.CryptoHelper;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.BusinessResponseListener;
import quatetix.saas.mobileshield.sdk.business.sync.util.SyncMobileShieldException;
import quatetix.saas.mobileshield.sdk.network.async.SocketRequestSender;
import quatetix.saas.mobileshield.sdk.network.sync.client.RemoteApiClient;

/**
 * SM2 API Proxy
 */
public class RequestMethodSM2 {

    Context context;
    private DecryptHandler decryptHandler = null;
    private CertHandler certHandler = null;
    private SignHandler signPKCS7_SM2_Handler = null;
    private CallbackHandler callbackHandler = null;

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
        // Checks run in a fixed order, each with its own code: empty arguments, then length, then
        // 0X00870000 for key exchange data, 0X00880000 for the key index, then the server call,
        // then 0X00310000 for PH2, 0X00210000 and 0X00400000 for the r, s2, s3 reply, and
        // 0X00850000 for combining. The alias and username are passed on unchecked.
        try {

            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appID)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userID)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(sessionID)
                    || null == plainText || plainText.length == 0) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            // Only exactly 32 bytes pass. A 31- or 33-byte input fails here with its length in the
            // message. Zero length was already rejected above.
            if (plainText.length != 32) {
                throw new Exception("wrong plaintext length: " + plainText.length);
            }

            // plainText -> plainTextBase64
            String plainTextBase64 = BusinessLocalPublicUtils.base64encode(plainText);

            byte[] keyInfo = fetchBusinessData();
            if (keyInfo == null || keyInfo.length == 0) {
                throw new SyncMobileShieldException("0X00870000");
            }

            // 生成会话密钥和临时公钥 keyInfo -> publicKeyBase64, sessionKey
            KeyExchangeData ke = null;
            // Any exception while building the key exchange data is folded into the same
            // 0X00870000 as missing key info.
            try {
                ke = new KeyExchangeData(keyInfo);
            } catch (Exception e) {
                ke = null;
            }
            if (ke == null || ke.getPublicKey().c() == null || ke.getPublicKey().c().length == 0
                    || ke.getSessionKey() == null || ke.getSessionKey().length == 0) {
                throw new SyncMobileShieldException("0X00870000");
            }

            byte[] sessionKey = ke.getSessionKey();
            String publicKeyBase64 = BusinessLocalPublicUtils.base64encode(ke.getPublicKey().c());

            // keyIndex, keyIndexEncoded
            String keyIndex = hashConcatenated(sessionID, userID);
            // keyIndex goes to the server, while keyIndexEncoded is only used for the local
            // lookup. Both come from the same session ID and user ID, in that order.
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
            // PH2 is read only after the server has answered. A missing local value therefore
            // still costs a round trip before failing with 0X00310000.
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


            // sessionKey comes from the same KeyExchangeData whose public key was sent with the
            // request.
            byte[] bss = combineSignature(PH2bytes, sessionKey, drow, ds2, ds3);
            if (null == bss || bss.length == 0) {
                throw new SyncMobileShieldException("0X00850000");
            }
            else {
                String signedData = BusinessLocalPublicUtils.base64encode(bss);
                return signedData;
            }


        } catch (Throwable e) {
            // Every failure leaves through rethrow, including plain exceptions and the
            // SyncMobileShieldException codes above.
            throw rethrow(e);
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

        // Argument errors throw synchronously. Server outcomes arrive later on baseListener: 100
        // carries the certificate and 101 carries an error code. The alias and username may be
        // empty.
        try {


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
                            // A success reply without a certificate is reported as error
                            // 0X00110000, not as success with an empty string.
                            if (cert == null || cert.isEmpty()) {
                                postToBaseListener(101, "0X00110000");
                            }
                            else {
                                postToBaseListener(100, cert);
                            }
                        }
                    });

            // The listener is stored after the request has been handed to the sender.
            setBaseListener(baseListener);

        } catch (Throwable e) {
            throw rethrow(e);
        }

    }


    /**
     * 请求服务器处理密钥对应的证书
     *
     * @param appID        应用ID
     * @param baseListener 通过此接口返回结果或错误信息
     */
    public void fetchCert(String appID, String alias, String username, String userID, String sessionID, BaseListener baseListener) {

        // Unlike requestCertificateAsync, no public key is sent here, and keyIndex alone names the
        // key.
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appID)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userID)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(sessionID)
                    || baseListener == null) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            String keyIndex = hashConcatenated(sessionID, userID);

            new SocketRequestSender(context).fetchCertificate(appID, alias, username, userID,
                    keyIndex, BusinessLocalPublicUtils.getId(context, userID), new BusinessResponseListener() {
                        @Override
                        public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                            postToBaseListener(101, socketResponseData.result);
                        }

                        @Override
                        public void onSuccess(Object responseForm) {
                            // Success carries an empty string, so callers learn only that it
                            // succeeded.
                            postToBaseListener(100, "");
                        }
                    });

            setBaseListener(baseListener);

        } catch (Throwable e) {
            throw rethrow(e);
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

        // serviceSessionID and uniqueUserID are not checked here. serviceSessionID only matters
        // through the keyIndex checks below. Argument errors throw, while later local failures go
        // straight to baseListener.onError.
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(appID)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(loginName)
                    || baseListener == null || null == envelope || envelope.length == 0) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            // envelope -> PH2, C1, C3, C2
            m aSN1InputStream = new m(envelope);
            // The envelope is read as an ASN.1 sequence. Element 1 holds C1X, C1Y, C3 and C2 in
            // that order, and element 3 holds PH2 as an octet string. Any other layout fails on a
            // cast and is rethrown.
            ah asn1p = (ah)aSN1InputStream.c();
            ah recipientInfo = (ah) asn1p.a(1);
            byte[] PH2 = ((t) asn1p.a(3)).b();
            if (null == PH2 || PH2.length == 0) {
                throw new Exception("parse digital envelope error.");
            }
            ba C1X = (ba) recipientInfo.a(0);
            ba C1Y = (ba) recipientInfo.a(1);
            v C3 = (bm) recipientInfo.a(2);
            v C2 = (bm) recipientInfo.a(3);

            // pbRawData = C1||C3||C2
            byte[] pbRawData = new byte[64+32+C2.c().length];
            // Only the first 32 bytes of each converted coordinate and of C3 are copied, so each
            // must supply at least 32.
            System.arraycopy(e_2.a(C1X.c()), 0, pbRawData, 0, 32);
            System.arraycopy(e_2.a(C1Y.c()), 0, pbRawData, 32, 32);
            System.arraycopy(C3.c(), 0, pbRawData, 64, 32);
            System.arraycopy(C2.c(), 0, pbRawData, 96, C2.c().length);


            // keyIndex, keyIndexEncoded
            final String keyIndex = hashConcatenated(serviceSessionID, loginName);
            final String keyIndexEncoded = makeKey(serviceSessionID, loginName);

            // The single | evaluates both checks, and the outcome is the same as with ||.
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyIndex)
                    | BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyIndexEncoded)) {

                baseListener.onError("0X00880000");

            }
            else {

                String PH1 = readEncryptedValue(loginName, keyIndexEncoded);
                if (PH1.isEmpty()) {
                    baseListener.onError("0X00310000");
                }
                else {
                    byte[] PH1Bytes = BusinessLocalPublicUtils.base64decode(PH1);
                    // pbRawData is used twice: here with the locally stored PH1, and again in the
                    // callback with the server's second cipher.
                    byte[] SK2 = clientDecrypt(PH1Bytes, pbRawData);
                    if (null == SK2 || SK2.length == 0) {
                        baseListener.onError("0X00820000");
                    }
                    else {
                        String SK2Base64 = BusinessLocalPublicUtils.base64encode(SK2);
                        SocketRequestSender socketRequestSender = new SocketRequestSender(context);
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
                                                byte[] ek1 = combineDecrypt(ek2Bytes, pbRawData);
                                                if (null == ek1 || ek1.length == 0) {
                                                    postToBaseListener(101, "0X00840000");
                                                }
                                                else {
                                                    // addwOption is tested before cipherAlgOption, so
                                                    // when both are unsupported the error is 0X00a30000.
                                                    // Both tests run only after the server has answered.
                                                    // 0x30 works without shared info and 0x31 passes
                                                    // sharedInfo. 0x40 derives a 32-byte key and 0x41
                                                    // unwraps.
                                                    if (addwOption == 0x30 || addwOption == 0x31) {
                                                        if (cipherAlgOption == 0x40 || cipherAlgOption == 0x41) {
                                                            if (cipherAlgOption == 0x40) {
                                                                if (addwOption == 0x30) {
                                                                    try {
                                                                        // PH2 here is the value parsed from the envelope,
                                                                        // not the locally stored value the signing methods
                                                                        // read.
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
                                                            // An exception from derive or unwrap leaves KfromCNE
                                                            // null and is reported as 0X00a10000.
                                                            if (null == KfromCNE || KfromCNE.length == 0) {
                                                                postToBaseListener(101, "0X00a10000");
                                                            }
                                                            else {
                                                                // Only a 32-byte result, or a 33-byte one whose
                                                                // first byte is zero, is accepted. Any other length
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

                        // The listener is stored after the request has been handed to the sender.
                        setBaseListener(baseListener);
                    }
                }
            }

        } catch (Throwable e) {
            throw rethrow(e);
        }

    }

    /**
     * 请求调用此接口进行PKCS7签名，摘要算法仅支持SM3
     *
     * @param baseListener     通过此接口返回签名结果或错误信息
     */
    public void SM2SignPKCS7_1_Sm3(final String appID, final String alias, final String uniqueUserID, final String loginName, final String serviceSessionID, byte[] dataToBeSM3, final String encodedCert, final String hashAlg, final BaseListener baseListener) throws IOException {

        // Argument errors throw, as does an unsupported hashAlg or a certificate that fails to
        // decode or cast. After key info is fetched, failures are reported through
        // baseListener.onError instead.
        try {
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

            // The match is exact and case-sensitive, so "sm3" is rejected.
            if (!"SM3".equals(hashAlg)) {
                throw new Exception("signPKCS7_SM2:hashAlg " + hashAlg + " not supported");
            }

            byte[] certbytes = BusinessLocalPublicUtils.base64decode(encodedCert);
            X509Certificate[] certificates = new X509Certificate[1];
            // The result is stored as an X509Certificate. Its public key is later cast to d_2, and
            // a key of another type ends as 0X008a0000.
            g cert = g.a(certbytes);
            certificates[0] = cert;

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

                if (ke == null || ke.getPublicKey().c() == null || ke.getPublicKey().c().length == 0
                        || ke.getSessionKey() == null || ke.getSessionKey().length == 0) {
                    baseListener.onError("0X00870000");
                }
                else {

                    final byte[] sessionKey = ke.getSessionKey();
                    String publicKeyBase64 = BusinessLocalPublicUtils.base64encode(ke.getPublicKey().c());

                    // signer and dataSM3 are prepared before the server is contacted. Any failure
                    // among constructing the signer, feeding it, casting the key or hashing is
                    // reported as the one code 0X008a0000.
                    a_2 signer = null;
                    byte[] dataSM3 = null;
                    try {
                        signer = new a_2(null, certificates, null, hashAlg, new Date(), false);
                    } catch (Exception e) {
                    }

                    //预处理
                    if (null != signer) {
                        try {
                            // The signer receives the raw data before the digest is computed.
                            signer.b(dataToBeSM3);

                            d_2 pub = (d_2) cert.getPublicKey();
                            byte[] pubKeyBytes = pub.b();
                            // The digest sent to the server is computed over the certificate's
                            // public key bytes together with the data.
                            dataSM3 = new BusinessModelSM2impl(context, appID, uniqueUserID).SM3DataWithPublicKey(pubKeyBytes, dataToBeSM3);

                        } catch (Exception e) {
                            dataSM3 = null;
                        }
                    }
                    if (null == signer || null == dataSM3 || dataSM3.length == 0) {
                        baseListener.onError("0X008a0000");
                    }
                    else {

                        final String keyIndex = hashConcatenated(serviceSessionID, loginName);
                        final String keyIndexEncoded = makeKey(serviceSessionID, loginName);
                        // These are copied into final locals so the anonymous listener can capture
                        // them, as with sessionKey above.
                        final a_2 finalSigner = signer;
                        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyIndex)
                                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyIndexEncoded)) {
                            baseListener.onError("0X00880000");
                        }
                        else {
                            String dataSM3Base64 = BusinessLocalPublicUtils.base64encode(dataSM3);
                            SocketRequestSender socketRequestSender = new SocketRequestSender(context);
                            socketRequestSender.requestSignature(appID, alias, uniqueUserID, loginName, dataSM3Base64, keyIndex, publicKeyBase64, BusinessLocalPublicUtils.getId(context, loginName), new BusinessResponseListener() {

                                        @Override
                                        public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                                            postToBaseListener(101, socketResponseData.result);
                                        }

                                        @Override
                                        public void onSuccess(Object responseForm) {

                                            // PH2 is read inside the callback, after the server
                                            // has signed. A missing value is therefore reported as
                                            // 0X00310000 only after the round trip.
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
                                                        // Combining uses the session key from this call's
                                                        // key exchange, captured before the request was
                                                        // sent.
                                                        byte[] bss = combineSignature(PH2Bytes, sessionKey, drow, ds2, ds3);
                                                        if ((null == bss) || (bss.length == 0)) {
                                                            postToBaseListener(101, "0X00850000");

                                                        }
                                                        else {
                                                            byte[] bssnosubjectPKinfo = new byte[0];
                                                            try {
                                                                // Any exception here, including one from parsing
                                                                // bss, becomes 0X008b0000. The initial empty array
                                                                // is always overwritten, either by the result or by
                                                                // null.
                                                                bssnosubjectPKinfo = finalSigner.c(f_2.b(bss).n());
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
            throw rethrow(e);
        }
    }
}
