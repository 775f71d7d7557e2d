package quatetix.saas.mobileshield.sdk.business.utils;

import a.c.a.ah;
import a.c.a.ba;
import a.c.a.bm;
import a.c.a.bs;
import a.c.a.m;
import a.c.a.t;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.CertBusData;
import quatetix.saas.mobileshield.sdk.business.bean.requestbean.UserInfoForP10Data;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.CUSCertResponseData;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Data;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Form;
import quatetix.saas.mobileshield.sdk.business.define.CryptoHelper;
import quatetix.saas.mobileshield.sdk.business.listener.BaseCertListener;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.BatchSignListener;
import quatetix.saas.mobileshield.sdk.business.listener.BusinessResponseListener;
import quatetix.saas.mobileshield.sdk.network.request.SocketRequestSender;

public class RequestMethodSM2 {
    private ListenerHandler decryptHandler = null;
    private CertHandler certHandler = null;
    private BaseListenerHandler baseListenerHandler = null;
    private BatchSignHandler batchSignHandler = null;
    private BatchEncKeyDecHandler batchEncKeyDecHandler = null;
    Context context;

    public void batchDecryptKeys(String accessToken, String userType, String clientCert, String sessionID, String userID,
                                 List<String> encKeyList, BatchSignListener batchSignListener) {
        try {
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(accessToken) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(sessionID)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userID) || batchSignListener == null || encKeyList==null||encKeyList.size() == 0) {
                throw new Exception("parameterIsEmptyOrNull");
            }
            if (encKeyList.size() > 20) {
                throw new Exception("The size of list can not be greater than 20");
            }

            final boolean[] error = new boolean[1];
            error[0] = false;
            final HashMap<String, String> signMap = new HashMap<>(encKeyList.size());
            byte[] ServerRandomA = BusinessLocalPublicUtils.base64decode(encKeyList.get(0));
            if (ServerRandomA == null || ServerRandomA.length == 0) {
                batchSignListener.onError(0, "0X00400000");
            } else {
                if (ServerRandomA.length != 32) {
                    batchSignListener.onError(0, "0X00430000");
                    return;
                }

                sendRequestWithSignature(0, accessToken, userType, clientCert, sessionID, userID, ServerRandomA,
                        new BatchResultCollector(this, signMap, encKeyList, error, accessToken, userType, clientCert, sessionID, userID));
                setBatchSignListener(batchSignListener);
            }
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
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
            if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(accessToken) || BusinessLocalPublicUtils.parameterIsEmptyOrNull(sessionID)
                    || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userID)
                    || baseCertListener == null ) {
                throw new Exception("parameterIsEmptyOrNull");
            }


            CUSCertResponseData data;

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
            if (keyExchangeData == null || keyExchangeData.getLocalKey() == null || keyExchangeData.getLocalKey().length==0||
                    keyExchangeData.getExchangeKey().getEncoded() == null || keyExchangeData.getExchangeKey().getEncoded().length==0) {
                data = new CUSCertResponseData();
                data.errorCode = "0X00860000";
                baseCertListener.onCertError(data);
                return;
            }
            final String PK_srv_ = BusinessLocalPublicUtils.base64encode(keyExchangeData.getLocalKey());
            final String keyParam = BusinessLocalPublicUtils.base64encode(keyExchangeData.getExchangeKey().getEncoded());
            final String clientID = BusinessLocalPublicUtils.getId(context, sessionID);
            final String keyAliasName = hashConcatenated(userID, sessionID);
            final String encKeyConfigName = deriveKeyName(userID, sessionID);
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
                    String pkReceive = socketResponseSM2Form.Data.responseInfo.p;
                    if (pkReceive != null && !pkReceive.isEmpty()) {
                        boolean configWriteSuccess = saveCredentials(sessionID, encKeyConfigName, PK_srv_, clientID, pkReceive);
                        if (!configWriteSuccess) {

                            CUSCertResponseData

                             errorInfo = new CUSCertResponseData();
                            errorInfo.errorCode = "0X00300000";
                            postToCertHandler(101, errorInfo);
                            return;
                        }
                        CUSCertResponseData certificationResult = new CUSCertResponseData();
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
            setCertListener(baseCertListener);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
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
            requestControllerCUSInterface.requestCertificateByP10(accessToken, userType, clientCert, sessionID, userID, uP10InfoForCA, clientID, businessResponseListener);
            setBaseListener(baseListener);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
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
            requestControllerCUSInterface.queryCertificate(accessToken, userType, clientCert, sessionID, keyAliasName, clientID, businessResponseListener);
            setBaseListener(baseListener);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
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
            String caName = getUsernamePrefix(sessionID);
            if (caName.equals("10001")) {

                ah sequence = (ah) new m(encData).c();
                ah signInfoSet = (ah) (sequence.a(1));
                t encryptedContent = (t) (sequence.a(3));
                byte[] ciphertext = encryptedContent.b();
                if (ciphertext == null || ciphertext.length == 0) {
                    throw new Exception("parse digital envelope error.");
                }

                ba R1x = (ba) signInfoSet.a(0);
                ba R1y = (ba) signInfoSet.a(1);
                bm R2 = (bm) signInfoSet.a(2);
                bm C = (bm) signInfoSet.a(3);
                // 密钥密文: R1x || R1y || R2 || C
                byte[] KEYCIPHER = new byte[96 + C.c().length];

                a.d.a.c.e_2 ecc = null;

                System.arraycopy(ecc.a(R1x.c()), 0, KEYCIPHER, 0, 32);
                System.arraycopy(ecc.a(R1y.c()), 0, KEYCIPHER, 32, 32);
                System.arraycopy(R2.c(), 0, KEYCIPHER, 64, 32);
                System.arraycopy(C.c(), 0, KEYCIPHER, 96, C.c().length);

                final String keyAliasName = hashConcatenated(userID, sessionID);
                final String encKeyConfigName = deriveKeyName(userID, sessionID);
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
                customKey_digit = clientDecrypt(customKey, KEYCIPHER);
                if (customKey_digit == null || customKey_digit.length == 0) {
                    baseListener.onError("0X00820000");
                    return;
                }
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
                        byte[] plainContent = combineDecrypt(KeyCipher, finalLocalRandom);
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
                                } catch (Exception ee) {}
                            }

                            if (AlgorithmMode == 49) {
                                try {
                                    encryptedContentKey = CryptoHelper.decryptCbc(ciphertext, plainContent, user_Iv, 32);
                                } catch (Exception ee) {}
                            }
                        }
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
                            ah sEnvelopedData = (ah) new m(encryptedContentKey).c();
                            bm algorithm_bug = (bm) sEnvelopedData.a(2);
                            ah keyWrap = (ah) new m(algorithm_bug.c()).c();
                            ba sba = (ba) keyWrap.a(1);
                            contentKey = sba.c().toByteArray();
                        } catch (IOException ee) { }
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
                requestControllerCUSInterface.requestKeyDecrypt(accessToken, userType, clientCert, sessionID, keyAliasName, KeyCipher, clientID, businessResponseListener);

            } else if (caName.equals("10002")) {
                if (encData.length <= 4) {
                    throw new Exception("parameter error.");
                }
                // 格式: 4字节小端长度 + 密文 + 密钥密文
                byte[] keyLengthBytes = Arrays.copyOf(encData, 4);
                int keyLength = BusinessLocalPublicUtils.byteArrayToInt_LE(keyLengthBytes);
                if (keyLength <= 0 || keyLength >= encData.length - 4 - 96 || (encData.length - keyLength - 4 - 96) % 16 != 0 || keyLength % 16 != 0) {
                    throw new Exception("parameter error.");
                }
                byte[] ciphertext = new byte[keyLength];
                System.arraycopy(encData, 4, ciphertext, 0, ciphertext.length);
                byte[] encryptedContent = new byte[encData.length - 4 - keyLength];
                System.arraycopy(encData, 4 + keyLength, encryptedContent, 0, encryptedContent.length);


                final String keyAliasName = hashConcatenated(userID, sessionID);
                final String encKeyConfigName = deriveKeyName(userID, sessionID);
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
                        ah sEnvelopedData = null;
                        try {
                            sEnvelopedData = (ah) new m(encryptedContentKey).c();
                            bs sba = (bs) sEnvelopedData.a(3);
                            contentKey = sba.b();
                        } catch (IOException ee) {}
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
            setBaseListener(baseListener);
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

}
