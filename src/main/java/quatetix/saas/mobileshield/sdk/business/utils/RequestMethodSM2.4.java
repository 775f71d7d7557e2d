package quatetix.saas.mobileshield.sdk.business.utils;

import a.c.a.ah;
import a.c.a.ba;
import a.c.a.bm;
import a.c.a.m;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.security.cert.X509Certificate;
import java.util.Date;
import quatetix.saas.mobileshield.sdk.MobileShieldException;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.CertBusData;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.CUSCertResponseData;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Form;
import quatetix.saas.mobileshield.sdk.business.define.CryptoHelper;
import quatetix.saas.mobileshield.sdk.business.listener.BaseCertListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.BusinessResponseListener;
import quatetix.saas.mobileshield.sdk.socket.request.SocketRequestSender;

/**
 * Client side of the SM2 business calls. Each public method checks its arguments, sends one
 * request through SocketRequestSender and reports the outcome asynchronously. Code 100 is posted
 * on success and 101 on failure, together with a result string or an error code.
 */
public class RequestMethodSM2{
    Context context;
    private BaseListenerHandler baseListenerHandler = null;
    private BatchSignHandler batchSignHandler = null;
    private ListenerHandler decryptHandler = null;
    private CertHandler certHandler = null;
    private BatchEncKeyDecHandler batchEncKeyDecHandler = null;
    /**
     * Builds a PKCS#7 signature over plainText. The client prepares the PKCS#7 structure, the
     * server takes part through requestSignPkcs7, and the client finishes the signature with a key
     * recovered from the server's reply. Argument errors are thrown. Later failures go to
     * baseListener.onError before the request is sent and to postToListener after it.
     */
    public void signPkcs7(final String appId, final String appTicket, final String domain, final String userId, String tag,
                                 final byte[] plainText, String subjectDn, String pkcs7Way, BaseListener baseListener) throws IOException {
        try {
            // domain and appTicket are not part of this check; every other argument must be
            // non-null and non-empty.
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
            // subjectDn is expected to be base64 certificate data rather than a distinguished-name
            // string. It becomes the single entry of the chain passed to the PKCS#7
            // initialisation.
            rootArray[0] = ((a.d.a.d.g) null).a(BusinessLocalPublicUtils.base64decode(subjectDn));        //subectDn 转成 X509 证书 rootArray
            byte[] response1Bytes;
            response1Bytes = fetchBusinessData();

            if (null == response1Bytes || response1Bytes.length == 0) {
                baseListener.onError("0X00870000");        //0X00870000,从无感知安全库里取加密密钥失败
                return;
            }

            KeyExchangeData keyExchangeInfo = null;
            // A parse failure is swallowed on purpose. It leaves keyExchangeInfo null, and the
            // check below reports that as 0X00870000.
            try {
                keyExchangeInfo = new KeyExchangeData(response1Bytes);
            } catch (Exception ignored) {

            }
            // A certificate id and a last key are both required. The id goes into the request and
            // the key is needed later inside the callback.
            if (null == keyExchangeInfo || keyExchangeInfo.getCertInfo().getCertId() == null || keyExchangeInfo.getCertInfo().getCertId().length == 0
                    || keyExchangeInfo.getLastKey() == null || keyExchangeInfo.getLastKey().length == 0) {
                //密钥为空
                baseListener.onError("0X00870000");        //0X00870000,从无感知安全库里取加密密钥失败
                return;
            }


            final byte[] lastKey = keyExchangeInfo.getLastKey();
            final String certId = BusinessLocalPublicUtils.base64encode(keyExchangeInfo.getCertInfo().getCertId());
            a.d.a.a.a_2 sdkPKCS7Init = null;

            byte[] sdkPkcs7Bytes = null;

            /** step1 init 客户端 pkcs7 */
            try {
                sdkPKCS7Init = new a.d.a.a.a_2(null, rootArray, "SM3", new Date());
            } catch (Exception e) {
            }
            // If the constructor above failed, sdkPKCS7Init is null and the call throws here. That
            // exception is also swallowed, and the null check below turns either failure into
            // 0X008a0000.
            try {
                sdkPKCS7Init.b(plainText);
                sdkPkcs7Bytes = sdkPKCS7Init.c();
            } catch (Exception e) {
            }
            if (null == sdkPKCS7Init || null == sdkPkcs7Bytes || sdkPkcs7Bytes.length == 0) {
                baseListener.onError("0X008a0000");        //0X008a0000,客户端 PKCS7 初始化失败
                return;
            }
            // Final copy so the anonymous callback can finish the same PKCS#7 object once the
            // server answers.
            final a.d.a.a.a_2 sdkPKCS7InitFinal = sdkPKCS7Init;

            /** 准备请求数据 */
            String keyExchangeRequest = hashConcatenated(tag, userId);
            // The key name must be derived from the same (tag, userId) pair as the request. The
            // callback reads the stored value under this name with userId as the scope.
            final String clientCipherKeyName = makeKey(tag, userId);

            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyExchangeRequest) || //
                    BusinessLocalPublicUtils.parameterIsEmptyOrNull(clientCipherKeyName)) {   //0X00880000,加密算法返回为空
                baseListener.onError("0X00880000");
                return;
            }

            // The server receives the encoded PKCS#7 bytes built above, not the raw plainText.
            String plainTextH = BusinessLocalPublicUtils.base64encode(sdkPkcs7Bytes);
            new SocketRequestSender(context).requestSignPkcs7(appId, appTicket, domain, userId, plainTextH, keyExchangeRequest, certId, BusinessLocalPublicUtils.getId(context, userId), (Object) new BusinessResponseListener() {
                @Override
                public void onSuccess(Object obj) {
                    SocketResponseSM2Form socketResponseForm = (SocketResponseSM2Form) obj;
                    //客户端获取服务端密钥
                    String encryptedMessage = readEncryptedValue(userId, clientCipherKeyName);
                    byte[] encryptedMessageBytes = BusinessLocalPublicUtils.base64decode(encryptedMessage);
                    if ((BusinessLocalPublicUtils.parameterIsEmptyOrNull(encryptedMessage)) || (encryptedMessageBytes == null || encryptedMessageBytes.length == 0)) {   //0X00310000,从无感知安全库里取密钥失败
                        postToListener(101, "0X00310000");
                        return;
                    }

                    String encryptedLastKeyC = socketResponseForm.Data.responseInfo.r;
                    String encryptedLastKeyD = socketResponseForm.Data.responseInfo.s2;
                    String encryptedLastKeyEi = socketResponseForm.Data.responseInfo.s3;
                    // The three reply fields r, s2 and s3 are all needed to recover the last key.
                    // A missing field is reported as 0X00210000, and an undecodable one as
                    // 0X00400000 below.
                    if (encryptedLastKeyC == null || encryptedLastKeyD == null || encryptedLastKeyEi == null || encryptedLastKeyC.isEmpty() || encryptedLastKeyD.isEmpty() || encryptedLastKeyEi.isEmpty()) {
                        postToListener(101, "0X00210000");        //0X00210000,服务端返回数据为空
                        return;
                    }
                    byte[] encryptedLastKeyCBytes = BusinessLocalPublicUtils.base64decode(encryptedLastKeyC);
                    byte[] encryptedLastKeyDBytes = BusinessLocalPublicUtils.base64decode(encryptedLastKeyD);
                    byte[] encryptedLastKeyEiBytes = BusinessLocalPublicUtils.base64decode(encryptedLastKeyEi);

                    if ((encryptedLastKeyCBytes == null || encryptedLastKeyCBytes.length == 0) || (encryptedLastKeyDBytes == null || encryptedLastKeyDBytes.length == 0) || (encryptedLastKeyEiBytes == null || encryptedLastKeyEiBytes.length == 0)) {
                        postToListener(101, "0X00400000");        //0X00400000,base64解码错误
                        return;
                    }
                    /** step5: 客户端用会话密钥解密最后的密钥 */
                    byte[] lastKeyPlainBytes = decryptLastKey(encryptedMessageBytes, lastKey, encryptedLastKeyCBytes, encryptedLastKeyDBytes, encryptedLastKeyEiBytes);
                    if (lastKeyPlainBytes == null || lastKeyPlainBytes.length == 0) {
                        postToListener(101, "0X00850000");        //0X00850000,解密最后的密钥失败
                        return;
                    }
                    byte[] lastMessageBytesFinal = new byte[0];
                    try {
                        // The recovered last key is fed into the PKCS#7 object prepared before the
                        // request. This completes the signature that is returned base64 encoded.
                        lastMessageBytesFinal = sdkPKCS7InitFinal.c(((a.d.a.d.f_2) null).b(lastKeyPlainBytes).n());
                    } catch (Exception ex) {
                    }
                    if (lastMessageBytesFinal == null || lastMessageBytesFinal.length == 0) {
                        postToListener(101, "0X008b0000");        //0X008B0000,使用PKCS7解签失败
                        return;
                    }
                    postToListener(100, BusinessLocalPublicUtils.base64encode(lastMessageBytesFinal));

                }

                @Override
                public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                    postToListener(101, socketResponseData.result);
                }
            });
            // Each call replaces the listener used by postToListener. Results from a call that is
            // still pending may therefore reach the listener of a later call.
            setBaseListener(baseListener);
        } catch (Throwable thrown) {
            throw sneakyRethrow(thrown);
        }
    }

    /**
     * Two-stage decryption. aad carries an SM2-encrypted wrapped key that is decrypted jointly
     * with the server. The result is unwrapped under the algorithm pair (m_Nm, m_Na) with tag, and
     * the key obtained is used to decrypt ciphertext.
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

            // 97 bytes is the smallest size accepted for the encoded key envelope.
            if (aad.length < 97) {
                throw new Exception("data with SM2decrypt can be 97 or longer");
            }

            // aad is read as a four-element sequence. The first two elements are integers, and the
            // third and fourth are byte strings.
            m m2 = new m(aad);
            ah aSn1Sequence = (ah) m2.c();

            ba X = (ba) aSn1Sequence.a(0);
            ba Y = (ba) aSn1Sequence.a(1);
            bm userCString = (bm) aSn1Sequence.a(2);
            bm userMString = (bm) aSn1Sequence.a(3);

            // Layout: 32 bytes from X, 32 from Y, 32 from the third element, then the whole fourth
            // element. With a 16-byte fourth element, data is 96 + 16 = 112 bytes. The third
            // element must be at least 32 bytes or the copy throws.
            byte[] data = new byte[96 + userMString.c().length];
            System.arraycopy(((a.d.a.c.e_2) null).a(X.c()), 0, data, 0, 32);
            System.arraycopy(((a.d.a.c.e_2) null).a(Y.c()), 0, data, 32, 32);
            System.arraycopy(userCString.c(), 0, data, 64, 32);
            System.arraycopy(userMString.c(), 0, data, 96, userMString.c().length);

            // In this method and decryptWithSm2 the pair is (accountName, domain), and domain is
            // the storage scope. signPkcs7 uses (tag, userId) with userId as the scope.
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
            // First half of the joint decryption: the locally stored value is applied to data.
            // Only the partial result is sent to the server, as cipherD.
            byte[] firstPlainBytes = clientDecrypt(encryptedMessageBytes, data);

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
                        postToListener(101, "0X00830000");        //0X00830000,服务端返回数据为空
                        return;
                    }

                    byte[] secondCipher = BusinessLocalPublicUtils.base64decode(secondCipherH);
                    if (null == secondCipher || secondCipher.length == 0) {
                        postToListener(101, "0X00400000");        //0X00400000,base64解码错误
                        return;
                    }

                    // Second half: the server's part is combined with the same data to recover the
                    // wrapped key.
                    byte[] finalResult = combineDecrypt(secondCipher, data);

                    if (null == finalResult || finalResult.length == 0) {
                        postToListener(101, "0X00840000");        //0X00840000,结合数据解密失败
                        return;
                    }

                    // These two values are checked only here, after the server round trip has
                    // already completed. m_Na must be 48 or 49, and m_Nm must be 64 or 65.
                    if(m_Na!=48&&m_Na!=49)
                    {
                        postToListener(101, "0X00a30000");        //0X00a30000,加密模式错误
                        return;
                    }
                    if(m_Nm!=64&&m_Nm!=65)
                    {
                        postToListener(101, "0X00a20000");        //0X00a20000,对称算法错误
                        return;
                    }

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
                        postToListener(101, "0X00a10000");        //0X00a10000,对称算法解密失败
                        return;
                    }

                    // Only the first 32 bytes of the unwrapped key serve as the data key, whatever
                    // its full length.
                    byte[] head12 = new byte[32];
                    System.arraycopy(aes_key, 0, head12, 0, 32);

                    byte[] resultBytes;
                    // A decryption failure and an empty result both end as 0X008e0000.
                    try {
                        resultBytes = CryptoHelper.decryptData(ciphertext,head12);
                    } catch (MobileShieldException e) {
                        resultBytes = new byte[0];
                    }

                    if (resultBytes == null || resultBytes.length == 0)
                    {
                        postToListener(101, "0X008e0000");        //0X008e0000,数据解密失败
                        return;
                    }

                    /** step11:返回解密结果给用户*/
                    String resultBytesH = BusinessLocalPublicUtils.base64encode(resultBytes);
                    postToListener(100, resultBytesH);
                }

                @Override
                public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                    postToListener(101, socketResponseData.result);
                }
            });
            setBaseListener(baseListener);
        } catch (Throwable thrown) {
            throw sneakyRethrow(thrown);
        }
    }

    /**
     * Joint SM2 decryption of cipherText with the server. This is the first half of
     * decryptWithModes without the symmetric stage, and the recovered plaintext is returned base64
     * encoded.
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

            // 97 bytes is the fixed overhead of an SM2 ciphertext: a 65-byte uncompressed point
            // plus a 32-byte SM3 digest. Anything shorter cannot hold one.
            if (cipherText.length < 97) {
                throw new Exception("data with SM2decrypt can be 97 or longer");
            }

            /**准备请求数据*/
            String keyExchangeRequest = hashConcatenated(accountName, domain);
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
            // Unlike decryptWithModes, the caller's ciphertext is used as given, without
            // reassembly.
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
                        postToListener(101, "0X00830000");        //0X00830000,服务端返回数据为空
                        return;
                    }

                    byte[] secondCipher = BusinessLocalPublicUtils.base64decode(secondCipherH);
                    if (null == secondCipher || secondCipher.length == 0) {
                        postToListener(101, "0X00400000");        //0X00400000,base64解码错误
                        return;
                    }

                    byte[] finalResult = combineDecrypt(secondCipher, cipherText);

                    if (null == finalResult || finalResult.length == 0) {
                        postToListener(101, "0X00840000");        //0X00840000,结合数据解密失败
                        return;
                    }

                    /** step11:返回解密结果给用户*/
                    String finalResultBytesH = BusinessLocalPublicUtils.base64encode(finalResult);
                    postToListener(100, finalResultBytesH);
                }

                @Override
                public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                    postToListener(101, socketResponseData.result);
                }
            });
            setBaseListener(baseListener);
        } catch (Throwable thrown) {
            throw sneakyRethrow(thrown);
        }
    }

    /**
     * Requests a certificate and reports it through postToCertHandler in a CUSCertResponseData,
     * not through postToListener.
     */
    public void getCertificate(final String appId, final String appTicket, final String mobileReadFlag, final String domain, CertBusData busData, BaseCertListener baseCertListener) {
        try {
            if (//
                    BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId) || //
                            BusinessLocalPublicUtils.parameterIsEmptyOrNull(domain) || //
                            baseCertListener == null) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            new SocketRequestSender(context).requestCertificate(appId, appTicket, mobileReadFlag, domain, BusinessLocalPublicUtils.getId(context, domain), busData, new BusinessResponseListener() {
                @Override
                public void onSuccess(Object obj) {
                    SocketResponseSM2Form socketResponseForm = (SocketResponseSM2Form) obj;
                    String cert = socketResponseForm.Data.responseInfo.cert;

                    // A reply without a certificate is treated as failure with code 0x00000061 and
                    // no message, even though the request itself succeeded.
                    if (cert != null && !cert.isEmpty()) {
                        CUSCertResponseData certResponseData = new CUSCertResponseData();
                        // On success errorCode carries the server's result field, not a fixed
                        // success code.
                        certResponseData.errorCode = socketResponseForm.Data.result;
                        certResponseData.cert = socketResponseForm.Data.responseInfo.cert;
                        postToCertHandler(100, certResponseData);
                    } else {
                        CUSCertResponseData certResponseData = new CUSCertResponseData();
                        certResponseData.errorCode = "0x00000061";
                        postToCertHandler(101, certResponseData);
                    }
                    return;
                }

                @Override
                public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                    CUSCertResponseData certResponseData = new CUSCertResponseData();
                    certResponseData.errorCode = socketResponseData.result;
                    // Server errors pass both the result code and the message on to the caller.
                    certResponseData.errorMsg = socketResponseData.msg;
                    postToCertHandler(101, certResponseData);
                    return;
                }
            });
            setBaseListener(baseCertListener);
        } catch (Throwable thrown) {
            throw sneakyRethrow(thrown);
        }
    }

    /**
     * Sends a confirmation for accountName. Success carries no data, so an empty string is posted.
     */
    public void confirmOperation(String appId, String appTicket, String domain, String accountName, BaseListener baseListener) {
        try {
            if (//
                    BusinessLocalPublicUtils.parameterIsEmptyOrNull(appId) || //
                            BusinessLocalPublicUtils.parameterIsEmptyOrNull(accountName) || //
                            baseListener == null) {
                throw new Exception("parameterIsEmptyOrNull");
            }

            // The device id is derived from accountName here, while the decrypt and certificate
            // calls derive it from domain.
            new SocketRequestSender(context).requestConfirm(appId, appTicket, domain, accountName, BusinessLocalPublicUtils.getId(context, accountName), new BusinessResponseListener() {
                @Override
                public void onSuccess(Object obj) {
                    postToListener(100, "");
                    return;
                }

                @Override
                public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                    postToListener(101, socketResponseData.result);
                    return;
                }
            });
            setBaseListener(baseListener);
        } catch (Throwable thrown) {
            throw sneakyRethrow(thrown);
        }
    }

    /**
     * Asks the server to verify an SM2 signature over a precomputed digest. Only the outcome is
     * reported: an empty string on success, the server's result code on failure.
     */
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

            // hash must already be the 32-byte SM3 digest; the message itself is not hashed here.
            if (hash.length != 32) {
                throw new Exception("wrong plaintext length: " + hash.length);
            }

            // The signature must be the raw 64-byte form, r followed by s with 32 bytes each.
            // DER-encoded signatures are rejected.
            if (signature.length != 64) {
                throw new Exception("wrong signature length: length of SM2 signature ,can't be " + signature.length + " . only can be byte[64], please check length.");
            }

            new SocketRequestSender(context).requestVerifySignature(appId,appTicket,domain,accountName,BusinessLocalPublicUtils.base64encode(hash), BusinessLocalPublicUtils.base64encode(signature),
                    BusinessLocalPublicUtils.getId(context,accountName), new BusinessResponseListener() {
                @Override
                public void onSuccess(Object obj) {
                    postToListener(100, "");
                    return;
                }

                @Override
                public void onError(SocketResponseForm.SocketResponseData socketResponseData) {
                    postToListener(101, socketResponseData.result);
                    return;
                }
            });
            setBaseListener(baseListener);
        } catch (Throwable thrown) {
            throw sneakyRethrow(thrown);
        }
    }


}
