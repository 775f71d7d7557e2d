package quatetix.saas.mobileshield.sdk.business.utils;

import a.c.a.ah;
import a.c.a.ba;
import a.c.a.bm;
import a.c.a.m;
import a.c.a.t;
import a.c.a.v;
import a.d.a.c.e_2;

import android.content.Context;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import lombok.SneakyThrows;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.SocketResponseForm;
import quatetix.saas.mobileshield.sdk.business.bean.responsebean.sm2.SocketResponseSM2Form;
import quatetix.saas.mobileshield.sdk.business.define.SymmetricKeyUtils;
import quatetix.saas.mobileshield.sdk.business.listener.BaseListener;
import quatetix.saas.mobileshield.sdk.business.listener.SocketResponseListener;
import quatetix.saas.mobileshield.sdk.network.request.EKeyRequestUtils;
import quatetix.saas.mobileshield.sdk.postinfo.define.PostModelimpl;

public class RequestMethodSM2 {
    private BaseListenerHandler baseListenerHandler = null;
    private BatchSignHandler batchSignHandler = null;
    private ListenerHandler decryptHandler = null;
    private CertHandler certHandler = null;
    private Map<String, String> headers = null;
    Context context;

    /**
     * 保存签名证书
     */
    public void saveSignCert(String userId, String signCert, BaseListener listener){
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
        HashMap<String, String> hashMap = BusinessLocalPublicUtils.readSignCert(context, userId, "SM2", 256);
        if(hashMap != null){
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
            String downkey = readEncryptedValue(userId, getUploadKeyName("", userId));

            //本地已有公私钥对
            if(BusinessLocalPublicUtils.localKeyExist(context, userId, "SM2", 256) == true){

                //向服务器提交请求
                hashConcatenated(keyName, userId);
                String encryptedKeyName = encryptWithKey(keyName, userId);
                EKeyRequestUtils eKeyRequestUtils = new EKeyRequestUtils(context);
                eKeyRequestUtils.requestSignCertificate(url, requestId, appid, userId, encryptedKeyName, BusinessLocalPublicUtils.getId(context, userId), new SocketResponseListener() {
                    @Override
                    public void onError(SocketResponseForm.SocketResponseData responseData) {
                        postToBaseListener(101, responseData.result);
                    }

                    @Override
                    public void onSuccess(Object result) {
                        String uploadKeyName = getUploadKeyName(keyName, userId);
                        boolean saveResult = saveKeyCredentials(userId, uploadKeyName, downkey, BusinessLocalPublicUtils.getId(context, userId));
                        if(saveResult == true){
                            postToBaseListener(100, "");
                        }else{
                            postToBaseListener(101, "0X00300000");
                        }
                    }
                });
            } else {
                postToBaseListener(101, "0X00320000");
            }
        }

        setBaseListener(listener);
    }

    /**
     * 数字信封解密，结果通过回调监听返回
     */
    @SneakyThrows
    public void decryptDigitalEnvelope(String url, String requestId, String appid, @NonNull String userId, @NonNull String keyName, @NonNull byte[] digitalEnvelope, @NonNull BaseListener listener) throws IOException {
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(url)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userId)
                || listener == null
                || digitalEnvelope == null || digitalEnvelope.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        byte[] concatenatedEnvelope;
        byte[] randGKeyEnc;

        String userNamePrefix = getUsernamePrefix(userId);
        if(userNamePrefix.equals("10001")){
            m sm2EnvelopeDataInputStream = new m(digitalEnvelope);
            ah digitalEnvelopeSeq = (ah)sm2EnvelopeDataInputStream.c();

            ah recipientInfo = (ah)digitalEnvelopeSeq.a(1);
            t sm2NewEncryptData = (t)digitalEnvelopeSeq.a(3);
            randGKeyEnc = sm2NewEncryptData.b();
            if (randGKeyEnc == null || randGKeyEnc.length == 0){
                throw new Exception("parse digital envelope error.");
            }

            ba baX = (ba)recipientInfo.a(0);
            ba baY = (ba)recipientInfo.a(1);
            v sm2Cmk = (bm)recipientInfo.a(2);
            v sm2Ciphertext = (bm)recipientInfo.a(3);

            //按 X、Y、32字节字段、密文的顺序拼接
            concatenatedEnvelope = new byte[32*3 + sm2Ciphertext.c().length];
            System.arraycopy(e_2.a(baX.c()), 0, concatenatedEnvelope, 0, 32);
            System.arraycopy(e_2.a(baY.c()), 0, concatenatedEnvelope, 32, 32);
            System.arraycopy(sm2Cmk.c(), 0, concatenatedEnvelope, 32*2, 32);
            System.arraycopy(sm2Ciphertext.c(), 0, concatenatedEnvelope, 32*3, sm2Ciphertext.c().length);
        }else if(userNamePrefix.equals("10002")){
            //数据格式：4字节小端序长度 || a* || b*
            if(digitalEnvelope.length <= 4){
                throw new Exception("parameter error.");
            }

            final int encryNum = digitalEnvelope.length - 4 - 96;

            //读取前四个字节，获取a*长度
            byte[] tmp = Arrays.copyOf(digitalEnvelope, 4);
            int t_a_len = BusinessLocalPublicUtils.byteArrayToInt_LE(tmp);

            //判断长度是否正确
            if(t_a_len <= 0 || t_a_len >= encryNum){
                throw new Exception("parameter error.");
            }

            int l2 = encryNum - t_a_len;

            if(l2 % 16 != 0){
                throw new Exception("parameter error.");
            }

            if(t_a_len % 16 != 0){
                throw new Exception("parameter error.");
            }

            //a*
            randGKeyEnc = new byte[t_a_len];
            System.arraycopy(digitalEnvelope, 4, randGKeyEnc, 0, randGKeyEnc.length);

            //b*
            concatenatedEnvelope = new byte[digitalEnvelope.length - 4 - t_a_len];
            System.arraycopy(digitalEnvelope, 4+t_a_len, concatenatedEnvelope, 0, concatenatedEnvelope.length);
        }else {
            throw new Exception("unknown CA error.");
        }

        String keyName2 = hashConcatenated(keyName, userId);
        String upUserName = getUploadKeyName(keyName, userId);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyName2)
                | BusinessLocalPublicUtils.parameterIsEmptyOrNull(upUserName)){
            listener.onError("0X00880000");
            return;
        }

        //读取本地保存的加密密钥
        String keyString = readEncryptedValue(userId, upUserName);
        if(keyString.isEmpty()){//为空说明本地没有密钥
            listener.onError("0X00310000");
            return;
        }

        //本地解密
        byte[] decryptContent;
        decryptContent = clientDecrypt(BusinessLocalPublicUtils.base64decode(keyString), concatenatedEnvelope);
        if (decryptContent == null || decryptContent.length == 0) {
            listener.onError("0X00820000");
            return;
        }
        //Base64编码
        String envelope = BusinessLocalPublicUtils.base64encode(decryptContent);

        //调用服务器解密 入口
        EKeyRequestUtils requestUtils = new EKeyRequestUtils(context);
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
        byte[] oldData = readLocalData();
        if(oldData == null ||oldData.length == 0){
            listener.onError("0X00860000");
            return;
        }

        try {
            //解析出公钥和证书
            keyData = new KeyExchangeData(oldData);
        } catch (Exception ex) {
        }

        if (keyData == null || keyData.getPublicKey() == null || keyData.getPublicKey().length == 0
                || keyData.getCertificate().c() == null || keyData.getCertificate().c().length == 0) {
            listener.onError("0X00860000");
            return;
        }

        String publicKeyData = BusinessLocalPublicUtils.base64encode(keyData.getPublicKey());
        String cert = BusinessLocalPublicUtils.base64encode(keyData.getCertificate().c());
        String uniqueId = BusinessLocalPublicUtils.getId(context, userId);
        String keyName2 = hashConcatenated(keyName, userId);
        uploadKeyName = getUploadKeyName(keyName, userId);
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyName2)
                | BusinessLocalPublicUtils.parameterIsEmptyOrNull(uploadKeyName)){
            listener.onError("0X00880000");
            return;
        }

        //调用服务器签名 入口
        EKeyRequestUtils requestUtils = new EKeyRequestUtils(context);
        requestUtils.requestSign(url, requestId, appid, userId, keyName2, uniqueId, signData, cert, new SocketResponseListener() {
            @Override
            public void onError(SocketResponseForm.SocketResponseData responseData) {
                postToBaseListener(101, responseData.result);
            }

            @Override
            public void onSuccess(Object result) {
                SocketResponseSM2Form sm2Form = (SocketResponseSM2Form) result;
                String signature = sm2Form.Data.responseInfo.p;
                if (signature == null || signature.isEmpty()) {
                    postToBaseListener(101, "0X00200000");
                    return;
                }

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
        if (BusinessLocalPublicUtils.parameterIsEmptyOrNull(url)
                || BusinessLocalPublicUtils.parameterIsEmptyOrNull(userId)
                || listener == null
                || digitalEnvelope == null || digitalEnvelope.length == 0) {
            throw new Exception("parameterIsEmptyOrNull");
        }

        m sm2EnvelopeDataInputStream = new m(digitalEnvelope);
        ah digitalEnvelopeSeq = (ah)sm2EnvelopeDataInputStream.c();

        ah recipientInfo = (ah)digitalEnvelopeSeq.a(1);
        t sm2NewEncryptData = (t)digitalEnvelopeSeq.a(3);
        byte[] randGKeyEnc = sm2NewEncryptData.b();
        if (randGKeyEnc == null || randGKeyEnc.length == 0){
            throw new Exception("parse digital envelope error.");
        }

        ba baX = (ba)recipientInfo.a(0);
        ba baY = (ba)recipientInfo.a(1);
        v sm2Cmk = (bm)recipientInfo.a(2);
        v sm2Ciphertext = (bm)recipientInfo.a(3);

        //按 X、Y、32字节字段、密文的顺序拼接
        byte[] concatenatedEnvelope = new byte[32*3 + sm2Ciphertext.c().length];
        System.arraycopy(e_2.a(baX.c()), 0, concatenatedEnvelope, 0, 32);
        System.arraycopy(e_2.a(baY.c()), 0, concatenatedEnvelope, 32, 32);
        System.arraycopy(sm2Cmk.c(), 0, concatenatedEnvelope, 32*2, 32);
        System.arraycopy(sm2Ciphertext.c(), 0, concatenatedEnvelope, 32*3, sm2Ciphertext.c().length);

        String upUserName;
        String keyName2 = hashConcatenated(keyName, userId);
        upUserName = getUploadKeyName(keyName, userId);
        if(BusinessLocalPublicUtils.parameterIsEmptyOrNull(keyName2)
                | BusinessLocalPublicUtils.parameterIsEmptyOrNull(upUserName)){
            listener.onError("0X00880000");
            return;
        }

        //读取保存在本地的加密密钥
        String keyString = readEncryptedValue(userId, upUserName);
        if(keyString.isEmpty()){//为空说明本地没有密钥
            listener.onError("0X00310000");
            return;
        }

        //本地解密
        byte[] decryptContent;
        decryptContent = clientDecrypt(BusinessLocalPublicUtils.base64decode(keyString), concatenatedEnvelope);
        if (decryptContent == null || decryptContent.length == 0) {
            listener.onError("0X00820000");
            return;
        }
        //Base64编码
        String envelope = BusinessLocalPublicUtils.base64encode(decryptContent);


        //调用服务器 入口
        EKeyRequestUtils requestUtils = new EKeyRequestUtils(context);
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
                        testEnvelopePlaintext = combineDecrypt(testEnvelopeByte, concatenatedEnvelope);
                        if (testEnvelopePlaintext == null || testEnvelopePlaintext.length == 0) {
                            postToBaseListener(101, "0X00840000");
                            return;
                        }

                        byte[] jcaResult;
                        if((flag != 48 && flag != 49)){
                            postToBaseListener(101, "0X00a30000");
                            return ;
                        }
                        if((lenICEK != 64 && lenICEK != 65)){
                            postToBaseListener(101, "0X00a20000");
                            return ;
                        }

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
                            jcaResult = null;
                        }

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

                        if (jcaResult == null || jcaResult.length == 0) {
                            postToBaseListener(101, "0X00a10000");
                            return;
                        }

                        if (jcaResult.length == 32){
                            postToBaseListener(100, BusinessLocalPublicUtils.base64encode(jcaResult));
                            return;
                        }

                        if(jcaResult.length == 33 && jcaResult[0] == 0){
                            byte[] tmpKey = new byte[32];
                            System.arraycopy(jcaResult, 1, tmpKey, 0, 32);//取出有效的密钥key
                            postToBaseListener(100, BusinessLocalPublicUtils.base64encode(tmpKey));
                            return;
                        }

                        if(jcaResult.length > 140){//长数据按ASN.1结构解析出密钥
                            m sm2DataInputStream;
                            ah sm2Seq2;
                            try {
                                sm2DataInputStream = new m(jcaResult);
                                ah sm2Seq1 = (ah)sm2DataInputStream.c();
                                bm bm = (bm)sm2Seq1.a(2);
                                sm2Seq2 = (ah)new m(bm.c()).c();
                            }catch (Exception ex){
                                sm2Seq2 = null;
                            }

                            if(null != sm2Seq2) {
                                try {
                                    ba baSm2v = (ba)sm2Seq2.a(1);
                                    jcaResult = baSm2v.c().toByteArray();
                                }catch (Exception ex){
                                    //ignore
                                }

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

}
