package quatetix.saas.mobileshield.sdk.business.utils;

import android.content.Context;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SignatureException;
import java.security.cert.CRLException;
import java.security.cert.CertificateEncodingException;
import java.util.HashMap;
import java.util.Map;
import lombok.SneakyThrows;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.sync.util.SyncMobileShieldException;
import quatetix.saas.mobileshield.sdk.network.sync.client.RemoteApiClient;
import quatetix.saas.mobileshield.sdk.postinfo.bean.InfoBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.define.PostModelimpl;
import quatetix.saas.mobileshield.sdk.postinfo.listener.IInfoListener;
import quatetix.saas.mobileshield.sdk.postinfo.sync.define.SyncPostModelimpl;

/**
 * Description: Implementação de métodos comuns com SM2
 */
public class RequestMethodSM2 {

    /**
     * Every method reads this for key storage, device id and network clients, so it must be set
     * before any call.
     */
    Context context;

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

        // The plain Exception thrown here is not declared in the signature. @SneakyThrows lets it
        // escape, so callers get a checked Exception for bad arguments, while later failures go to
        // the listener. appId is not checked.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyKey)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName) || listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        HashMap<String, String> hashMapPubKey = BusinessLocalPublicUtils
                .readPubKey(context, userName, "SM2", 256);


        // Pegue a chave pública local
        String localPublicKey = null;
        if (hashMapPubKey != null) {
            // This map key joins the algorithm and length passed to readPubKey. Changing either
            // one there means changing this key too.
            localPublicKey = hashMapPubKey.get("PUBKEYSM2256");
        }


        // Verifique se a chave pública local é nula
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(localPublicKey)) {
            // When there is no local key, the error goes straight to the listener and no server
            // request is made.
            listener.onError("0X00310000");
        } else {

            // Chame a interface de obtenção de chave pública no servidor
            PostModelimpl postModelimpl = new PostModelimpl(context, companyKey, appId);

            postModelimpl.setHeaders(headers);

            // localPublicKey is assigned twice, so it is not effectively final. This copy is the
            // one the anonymous listener is allowed to capture.
            final String finalLocalPublicKey = localPublicKey;
            // The callback reports through sendResult, not through listener directly. Success
            // sends 100 with the local public key; a key mismatch, a missing local key or a server
            // error sends 101 with an error code.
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
                            RequestMethodSM2.this.sendResult(100, finalLocalPublicKey);
                        } else {
                            sendResult(101, "0X00320000");
                        }
                    } else {
                        sendResult(101, "0X00330000");
                    }
                }

                /**
                 * Description: Obtenha a chave pública de callback com falha
                 * @param errorCode errorCode 故障代码
                 */
                @Override
                public void onError(String errorCode) {

                    RequestMethodSM2.this.sendResult(101, errorCode);
                }
            });
        }

        // This runs on every path that does not throw, including right after an error was already
        // sent to the listener above.
        initListenerHandler(listener);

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

        // signKey is not checked here. It only feeds the move and the derived proxy keys.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName) || listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        // Android 10 Mover teclas para Android 11
        Map<String, String> sKeyDataAndroidId = BusinessLocalPublicUtils
                .moveKeyAndroid10toAndroid11(context, userName, signKey);

        // A null or empty map from the move is reported as 0X00320000. A non-empty map without a
        // "Denrandom" entry leads to no listener call in this method.
        if (sKeyDataAndroidId != null && sKeyDataAndroidId.size() > 0) {
            if (sKeyDataAndroidId.keySet().contains("Denrandom")) {
                // Agente de gerenciamento de chaves em caso de duplicação
                String stringSign = buildSignKey(signKey, userName);
                // Agente de gerenciamento de chaves em caso de exclusão
                String sDeleteProxyForKey = buildDeleteProxyKey(signKey, userName);

                if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(stringSign)
                        || BusinessLocalPublicUtils.parameterIsEmptyOrNull(sDeleteProxyForKey)) {
                    listener.onError("0X00880000");
                } else {

                    // The "Denrandom" value is resolved with the delete proxy key and stored under
                    // "ANDROIDID". The whole map, "Denrandom" included, is then written in the
                    // Android 11 form. Success is reported only after that write.
                    String decryptionResult = resolvePrivateKey(sKeyDataAndroidId.get("Denrandom"),
                            userName, sDeleteProxyForKey);
                    sKeyDataAndroidId.put("ANDROIDID", decryptionResult);
                    BusinessLocalPublicUtils.serializeDataAndroid11(context, userName,
                            sKeyDataAndroidId);
                    listener.onSuccess("0x00000000");
                }
            }
        } else {
            listener.onError("0X00320000");
        }


        initListenerHandler(listener);
    }

    /**
     * Description: Obtenha uma chave pública
     * @param userName userName 用户
     * @param listener listener 结果监听器
     * @throws Exception 异常
     */
    @SneakyThrows
    public void getPubKey(String userName, BaseListener listener) {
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
            byte[] localPublcKeyByte = BusinessLocalPublicUtils.base64decode(localPublicKey);

            if (localPublcKeyByte == null || localPublcKeyByte.length == 0) {
                listener.onError("0X00400000");
            } else {
                PublicKeyParser publicKeyParser;
                try {
                    publicKeyParser = new PublicKeyParser(localPublcKeyByte);
                } catch (Exception e) {
                    // A parser exception is turned into null here, so it is reported as 0X008c0000
                    // instead of escaping.
                    publicKeyParser = null;
                }


                if (publicKeyParser == null || publicKeyParser.getX() == null
                        || publicKeyParser.getX().length == 0 || publicKeyParser.getY() == null
                        || publicKeyParser.getY().length == 0) {
                    listener.onError("0X008c0000");
                } else {
                    // The parsed X and Y are rebuilt into the 256-bit key form that encrypt takes.
                    // An empty build result is reported as 0X008d0000.
                    PublicKeyBuilder publicKeyBuilder = new PublicKeyBuilder();
                    publicKeyBuilder.setKeyLength(256);
                    publicKeyBuilder.setX(publicKeyParser.getX());
                    publicKeyBuilder.setY(publicKeyParser.getY());
                    byte[] publicKeyByte = publicKeyBuilder.build();
                    if (publicKeyByte == null || publicKeyByte.length == 0) {
                        listener.onError("0X008d0000");
                    } else {
                        byte[] encryptByte = encrypt(publicKeyBuilder.build(), data);

                        if (encryptByte == null || encryptByte.length == 0) {
                            listener.onError("0X00810000");
                        } else {
                            // The listener gets the ciphertext as Base64 text, whereas encryptSync
                            // returns the raw bytes.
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
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName) || data == null || data.length == 0
                || signature == null || signature.length == 0 || listener == null) {
            throw new Exception("parameterIsEmptyOrNull");
        }
        // Only a 32-byte input is accepted. The signature must be 64 bytes, the two 32-byte SM2
        // components side by side.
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

        if (pubKeyString == null || pubKeyString.isEmpty() || base64decode == null
                || base64decode.length != 64) {
            listener.onError("0X00320000");
        } else {
            // The stored key must decode to exactly 64 bytes. Bytes 0 to 31 become X and bytes 32
            // to 63 become Y. Any other length, or a failed decode, is reported as 0X00320000, the
            // same code used for a missing key.
            byte[] x = new byte[32];
            byte[] y = new byte[32];
            System.arraycopy(base64decode, 0, x, 0, x.length);
            System.arraycopy(base64decode, 0 + x.length, y, 0, y.length);

            PublicKeyBuilder publicKeyBuilder = new PublicKeyBuilder();
            publicKeyBuilder.setKeyLength(256);
            publicKeyBuilder.setX(x);
            publicKeyBuilder.setY(y);

            if (verifySm2Signature(data, publicKeyBuilder.build(), signature)) {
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

        // Only companyKey, userName and authCode are required; appId and url go to the server
        // unchecked. The result is always true, and every failure is an exception.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyKey)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(authCode)) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        // Agente de gerenciamento de chaves em caso de duplicação
        String stringSign = buildSignKey(authCode, userName);
        // Agente de gerenciamento de chaves em caso de exclusão
        String sDeleteProxyForKey = buildDeleteProxyKey(authCode, userName);

        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(stringSign)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(sDeleteProxyForKey)) {
            throw new SyncMobileShieldException("0X00880000");
        }


        RemoteApiClient remoteApiClient = new RemoteApiClient(context);

        // The signing key is registered on the server before the local key data is loaded. A later
        // 0X00310000 therefore leaves that registration already done.
        remoteApiClient.registerSignKey(companyKey, appId, url, userName,
                stringSign, BusinessLocalPublicUtils.getId(context, userName));

        String sKeysData = loadKeysData(userName, sDeleteProxyForKey);

        // Resultado da chave de descriptografia
        byte[] base64decode = BusinessLocalPublicUtils.base64decode(sKeysData);
        // The key data must be non-empty and must decode to a non-empty byte array.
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

        // The headers map goes in through setParams here, while the listener-based path uses
        // setHeaders.
        SyncPostModelimpl syncPostModelimpl = new SyncPostModelimpl(context, companyKey, serverUrl);

        syncPostModelimpl.setParams(headers);

        InfoBaseDataBean infoEntity = syncPostModelimpl.getInfo(userId,
                256, "SM2");
        // The server key must equal the local key exactly as Base64 text. Any difference is
        // reported as 0X00330000.
        if (!localPublicKey.equals(infoEntity.info.publicKey)) {
            throw new SyncMobileShieldException("0X00330000");
        }

        if (!BusinessLocalPublicUtils.localKeyExist(context, userId,
                "SM2",
                256)) {
            throw new SyncMobileShieldException("0X00320000");
        }

        // Agente de gerenciamento de chaves em caso de duplicação
        String stringSign = buildSignKey(authCode1, userId);

        RemoteApiClient remoteApiClient = new RemoteApiClient(context);
        remoteApiClient.registerSignKey(companyKey, appId, serverUrl, userId,
                stringSign, BusinessLocalPublicUtils.getId(context, userId));

        // Agente de gerenciamento de chaves em caso de exclusão
        String sDeleteProxyForKey = buildDeleteProxyKey(authCode1, userId);

        // A chave une esta parte dos parâmetros
        String keysData = loadKeysData(userId, sDeleteProxyForKey);

        if (keysData.isEmpty() || BusinessLocalPublicUtils.base64decode(keysData) == null) {
            throw new SyncMobileShieldException("0X00400000");
        }
        // Agente de gerenciamento de chaves em caso de duplicação
        String stringSign2 = buildSignKey(authCode2, userId);
        remoteApiClient = new RemoteApiClient(context);
        // Confirmation sends both the authCode1 and authCode2 sign keys. stringSign must still
        // hold the first-phase value at this point.
        remoteApiClient.confirmSignKey(companyKey, appId, serverUrl, userId, stringSign, stringSign2,
                BusinessLocalPublicUtils.getId(context, userId));

        // Agente de gerenciamento de chaves em caso de exclusão
        sDeleteProxyForKey = buildDeleteProxyKey(authCode2, userId);
        // A chave une esta parte dos parâmetros
        boolean returnSignKey = syncSignKey(userId, sDeleteProxyForKey, keysData,
                BusinessLocalPublicUtils.getId(context, userId));

        if (!returnSignKey) {
            throw new SyncMobileShieldException("0X00300000");
        }

        // Only true can reach this line; a false result has already thrown 0X00300000.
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

        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyKey)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName) || signature == null
                || signature.length == 0 || data == null || data.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        // These are the same length rules as signature verification: exactly 32 bytes of data and
        // a 64-byte signature.
        if (data.length != 32) {
            throw new Exception("wrong plaintext length: " + data.length);
        }

        if (signature.length != 64) {
            throw new Exception("wrong signature length: length of SM2 signature ,can't be " + signature.length
                    + " . only can be byte[64], please check length.");
        }

        // No local check of the signature is made. Both values are sent as Base64, together with
        // the device id.
        RemoteApiClient remoteApiClient = new RemoteApiClient(context);
        remoteApiClient.uploadSignature(companyKey, appId, serverUrl, userName,
                BusinessLocalPublicUtils.base64encode(data),
                BusinessLocalPublicUtils.base64encode(signature),
                BusinessLocalPublicUtils.getId(context, userName));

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


        // flag is only ever set to true. A failed verification throws 0X00340000 instead of
        // returning false.
        boolean flag;
        byte[] base64decode = BusinessLocalPublicUtils.base64decode(pubKeyString);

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


        if (verifySm2Signature(data, publicKeyBuilder.build(), signature)) {
            // Verificação de assinatura bem-sucedida
            flag = true;
        } else {
            throw new SyncMobileShieldException("0X00340000");
        }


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

        if (data == null || data.length == 0
                || signature == null || signature.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        // The signature argument is a complete signed structure that SignatureVerifier parses, and
        // data is attached as its content. No stored user key is used.
        crypto.cms.signed.verifier.SignatureVerifier signatureVerifier =
                new crypto.cms.signed.verifier.SignatureVerifier(signature);
        signatureVerifier.setContent(data);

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

        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyKey)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName) || data == null
                || data.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        // The 97-byte minimum matches the SM2 ciphertext overhead: a 65-byte uncompressed point
        // plus a 32-byte hash. A ciphertext of 97 + n bytes therefore carries n plaintext bytes.
        // Shorter input is rejected before any key data is read.
        if (data.length < 97) {
            throw new Exception("data with SM2decrypt can be 97 or longer");
        }

        // Agente de gerenciamento de chaves em caso de duplicação
        String stringSign = buildSignKey(authCode, userName);
        // Agente de gerenciamento de chaves em caso de exclusão
        String sDeleteProxyForKey = buildDeleteProxyKey(authCode, userName);




        // The single | evaluates both checks, and the result is the same as with ||.
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(stringSign)
                | BusinessLocalPublicUtils.parameterIsEmptyOrNull(sDeleteProxyForKey)) {
            throw new SyncMobileShieldException("0X00880000");
        }

        // Dados de chave locais
        String sKeysData = loadKeysData(userName, sDeleteProxyForKey);


        if (sKeysData.isEmpty()) {
            throw new SyncMobileShieldException("0X00310000");
        }

        // Decryption runs in three steps. The local key data partly decrypts the ciphertext, the
        // server finishes its share from that result, and combineDecrypt merges the server answer
        // with the original ciphertext. data must still be the unchanged input when it reaches
        // combineDecrypt.
        byte[] encryptedData = clientDecrypt(BusinessLocalPublicUtils.base64decode(sKeysData), data);
        String firstCipherStr;
        if (encryptedData == null || encryptedData.length == 0) {
            throw new SyncMobileShieldException("0X00820000");
        } else {

            // Enviar para o servidor para preparar a descriptografia (descriptografar dados via gerenciamento de chaves)
            String encryptedDataBase64 = BusinessLocalPublicUtils.base64encode(encryptedData);
            RemoteApiClient remoteApiClient = new RemoteApiClient(context);
            // Only the secondCipher field of the response is kept. A null or empty value is
            // reported as 0X00830000.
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

        byte[] localPublcKeyByte = BusinessLocalPublicUtils.base64decode(localPublicKey);
        if (localPublcKeyByte == null || localPublcKeyByte.length == 0) {
            throw new SyncMobileShieldException("0X00400000");
        }

        PublicKeyParser publicKeyParser = null;
        try {
            // As in encryptWithPubKey, a parser exception leaves the parser null. Here that ends
            // in a thrown 0X008c0000.
            publicKeyParser = new PublicKeyParser(localPublcKeyByte);
        } catch (Exception e) {
        }


        if (publicKeyParser == null || publicKeyParser.getX() == null
                || publicKeyParser.getX().length == 0 || publicKeyParser.getY() == null
                || publicKeyParser.getY().length == 0) {
            throw new SyncMobileShieldException("0X008c0000");
        }

        PublicKeyBuilder publicKeyBuilder = new PublicKeyBuilder();
        publicKeyBuilder.setKeyLength(256);
        publicKeyBuilder.setX(publicKeyParser.getX());
        publicKeyBuilder.setY(publicKeyParser.getY());
        byte[] publicKeyByte = publicKeyBuilder.build();
        if (publicKeyByte == null || publicKeyByte.length == 0) {
            throw new SyncMobileShieldException("0X008d0000");
        }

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

        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(companyKey)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userName)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(authCode)) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        final byte[] bytesData;
        // Obtenha as chaves geradas a partir de uma chamada de método de registro
        bytesData = doRegister();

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
                || keyExchangeDataA.getPublicKey() == null || keyExchangeDataA.getPublicKey().length == 0
                || keyExchangeDataA.getPoint().getEncoded() == null
                || keyExchangeDataA.getPoint().getEncoded().length == 0) {
            throw new SyncMobileShieldException("0X00860000");
        }

        // The encoded point is sent to the server. The public key stays on the device and goes to
        // completeKeyAgreement along with the server reply.
        String firstPublicKeyString = BusinessLocalPublicUtils.base64encode(keyExchangeDataA.getPublicKey());
        String firtPointKey = BusinessLocalPublicUtils.base64encode(keyExchangeDataA.getPoint().getEncoded());
        String deviceId = BusinessLocalPublicUtils.getId(context, userName);

        // Agente de gerenciamento de chaves em caso de duplicação
        String stringSign = buildSignKey(authCode, userName);
        // Agente de gerenciamento de chaves em caso de exclusão
        String deleteProsyKey = buildDeleteProxyKey(authCode, userName);

        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(stringSign)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(deleteProsyKey)) {
            throw new SyncMobileShieldException("0X00880000");
        }

        RemoteApiClient remoteApiClient = new RemoteApiClient(context);
        // providerKey is not checked before this request. Only the p field of the response is
        // used.
        String secondAfterStr = remoteApiClient.requestKeyAgreement(companyKey,
                appId, serverUrl, providerKey, userName, stringSign,
                firtPointKey, deviceId).Data.responseInfo.p;

        if (secondAfterStr == null || secondAfterStr.isEmpty()) {
            throw new SyncMobileShieldException("0X00200000");
        } else {

            boolean isSuccess = completeKeyAgreement(userName, deleteProsyKey,
                    firstPublicKeyString, deviceId, secondAfterStr);
            if (!isSuccess) {
                throw new SyncMobileShieldException("0X00300000");
            }
        }


        // The server's p value is returned only after completeKeyAgreement has succeeded with it.
        return secondAfterStr;

    }

    // Cabeçalhos personalizados das requisições
    private Map<String, String> headers = null;

    /**
     * The listener-based methods hand their listener to initListenerHandler.
     * fetchAndVerifyPublicKey reports its server result through sendResult rather than calling the
     * listener itself.
     */
    private BaseListenerHandler baseListenerHandler = null;
    private BatchSignHandler batchSignHandler = null;
  
}
