/*
 * Looks up project records by file hash on a remote service and decrypts each one for the caller.
 * queryProject stores the hash and PIN, then posts the hash. The response handler takes the first
 * chain entry and splits its bid records into those that carry an encryption certificate and
 * immediate failures. Each usable record is decrypted in two stages: a certificate-based
 * decryption of its symmetric key, then AES decryption of the payload. The listener gets one list
 * holding every failure and every decryption result, sent once all records have answered. The
 * stored PIN is read during decryption, so queryProject must run first.
 */
package cn.meldario.biz.transaction.query;

import android.support.annotation.NonNull;

import cn.talrolor.lib.network.request.core.HttpCallback;
import cn.talrolor.lib.network.request.base.HttpRequest;
import cn.talrolor.lib.network.request.model.BodyFormat;
import cn.talrolor.lib.network.request.model.HttpMethod;
import cn.talrolor.lib.network.request.model.HttpResponse;
import cn.talrolor.lib.network.request.model.RequestBody;
import cn.talrolor.lib.util.hash.HashUtils;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.meldario.biz.transaction.model.BSBidInfo;
import cn.meldario.biz.transaction.model.CAInfo;
import cn.meldario.biz.transaction.model.ChainEntry;
import cn.meldario.biz.transaction.model.CiphertextBody;
import cn.meldario.biz.transaction.model.EnumAppChainStatus;
import cn.meldario.biz.transaction.model.ProjectData;
import cn.meldario.biz.transaction.model.ProjectResult;
import cn.meldario.lib.security.CertManager;
import cn.meldario.lib.security.core.SecurityResultHandlerAdapter;
import cn.meldario.lib.security.model.EnumAESModel;
import cn.meldario.lib.security.model.EnumAlgorithm;
import cn.meldario.lib.security.model.EnumSymmetryEncryptionType;
import cn.meldario.lib.security.model.SecurityUser;
import cn.meldario.lib.security.model.net.EnumCertAlgorithm;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 项目解密器
 *
 */
public class ProjectQuerier {
    /**
     * Receives the single combined result list for a query; set once in the constructor and used
     * by every notification path.
     */
    private QueryProjectListener callback;
    /**
     * Set by queryProject. pin is read later by decryptProject when it builds the certificate
     * user, and hash appears in the log lines.
     */
    private String hash;
    private String pin;
    /**
     * Holds the in-flight lookup request; the response callback clears it after the response is
     * handled.
     */
    private HttpRequest request;

    public ProjectQuerier(QueryProjectListener callback) {
        this.callback = callback;
    }

    /**
     * Each call overwrites hash and pin. A second call made before the first query's decryptions
     * start changes the PIN those decryptions use.
     */
    public void queryProject(String hash, String userPin) {
        this.hash = hash;
        this.pin = userPin;
        startQuery(hash);
    }

    /**
     * 通知解密结果
     */
    private void notifyResults(List<ProjectResult> results) {
        // Hands the whole list to the listener in one call. Each path through a query ends in
        // exactly one such call, provided every decryption callback fires.
        callback.onQueryProjectByHashCompleted(results);
    }

    /**
     * 开始查询流程
     */
    private void startQuery(final String hash) {
        LOG.info(LogModule.TRANSACTION, "Start query project, hash: [%s]", hash);

        Map<String, Object> params = new HashMap<>();
        // The service field takes an array of hashes; here it holds only this one hash.
        params.put("filehashes", new String[]{hash});

        // Builds a silent request tagged queryProjectApi. Its onResponse passes the response to
        // onQueryResponse and then drops the stored reference.
        request = new HttpRequest.HttpRequestBuilder()
                .url(DomainManager.getApiUrl("/appchain/getBidInfoByHash"))
                .method(HttpMethod.HttpPost)
                .body(RequestBody.create(BodyFormat.JSON, JsonUtils.toJson(params)))
                .tag("queryProjectApi")
                .setSilent(true)
                .callback(new HttpCallback() {
                    @Override
                    public void onResponse(@NonNull HttpRequest request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        onQueryResponse(response);
                        ProjectQuerier.this.request = null;
                    }
                })
                .build();
        request.execute();
    }

    /**
     * Succeeds only when the transport succeeded, the code is 0 and the body holds a non-empty
     * bidInfoEntrys array; only the first ChainEntry of that array is processed. Every other case
     * ends in a one-element failure list.
     */
    private void onQueryResponse(HttpResponse response) {
        String errMsg = response.getMessage();
        ChainEntry chainEntry = null;
        // 根据hash查询项目信息，如果返回code=0并且body中包含bidInfo，说明查询到一条bidInfo
        if (response.isSuccess() && response.getCode() == 0 && StringUtils.isNotEmpty(response.getBody())) {
            try {
                JSONObject body = JSON.parseObject(response.getBody());
                if (body != null) {
                    // bidInfoEntrys is read as a raw string and then parsed a second time as a
                    // ChainEntry array.
                    String chainEntryStr = body.getString("bidInfoEntrys");
                    if (StringUtils.isNotEmpty(chainEntryStr)) {
                        List<ChainEntry> chainEntries = JSON.parseArray(chainEntryStr, ChainEntry.class);
                        if (chainEntries != null && chainEntries.size() > 0) {
                            chainEntry = chainEntries.get(0);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                // A body that fails to parse yields a failure with an empty message instead of the
                // transport message.
                errMsg = "";
            }
        }
        if (chainEntry != null) {
            LOG.info(LogModule.TRANSACTION, "Query project success, hash: [%s], chainEntry: [%s]", hash, chainEntry);
            processChainEntry(chainEntry);
        } else {
            // Turns a null message into an empty string: null gives "", while "timeout" stays
            // "timeout".
            String msg = String.format("%s", StringUtils.isEmpty(errMsg) ? "" : errMsg);
            LOG.warning(LogModule.TRANSACTION, "Query project failed, hash: [%s], errorMsg: [%s]", hash, msg);

            List<ProjectResult> errResults = new ArrayList<>();
            errResults.add(new ProjectResult(null, false, msg));
            // 通知失败
            notifyResults(errResults);
        }
    }

    /**
     * 解析并解密ChainEntry参数中对应的项目信息
     *
     * @param chainEntry 服务返回的项目信息
     */
    private void processChainEntry(ChainEntry chainEntry) {
        // Records without public info or an encryption certificate become failure results right
        // away. They stay in errResults, which later also collects every decryption result.
        List<BSBidInfo> bidInfoList = new ArrayList<>();
        final List<ProjectResult> errResults = new ArrayList<>();
        if (chainEntry.getBidInfos() != null && chainEntry.getBidInfos().size() > 0) {
            for (BSBidInfo info : chainEntry.getBidInfos()) {
                if (info.getPublicInfo() != null && info.getPublicInfo().getEnctyptCAInfo() != null) {
                    bidInfoList.add(info);
                } else {
                    // 加密证书不存在
                    errResults.add(new ProjectResult(null, false, "" +
                            "查询项目信息失败 [证书不存在]"));
                }
            }
        } else {
            // 根据hash查询不到项目信息
            errResults.add(new ProjectResult(null, false, "" +
                    "查询项目信息失败 [Hash不存在]"));
        }

        if (bidInfoList.size() > 0) {
            final int count = bidInfoList.size();
            // Uses a one-element array so the anonymous listener can count answers. Example: with
            // three records, one of them lacking a certificate, errResults starts with one failure
            // and count is 2. After the second answer the listener gets three results.
            final int[] counter = {0};
            for (BSBidInfo bidInfo : bidInfoList) {
                // 解密项目
                decryptProject(hash, bidInfo, new ProjectResultListener() {
                    @Override
                    public void onProjectResult(ProjectResult result) {
                        counter[0]++;
                        errResults.add(result);
                        // Fires only once, when the last record answers. Results are appended in
                        // callback order, not record order.
                        if (counter[0] >= count) {
                            // 通知解密结果
                            notifyResults(errResults);
                        }
                    }
                });
            }
        } else {
            // 查询不到数据
            if (errResults.size() == 0) {
                errResults.add(new ProjectResult(null, false, "" +
                        "查询项目信息失败 [Hash数据不存在]"));
            }
            // 通知失败
            notifyResults(errResults);
        }
    }

    /**
     * 解密项目信息
     */
    private void decryptProject(final String hash, final BSBidInfo bidInfo, final ProjectResultListener listener) {
        LOG.info(LogModule.TRANSACTION, "Start decrypt project data, hash: [%s]", hash);
        // caInfo is non-null here because processChainEntry only passes records that carry one.
        CAInfo caInfo = bidInfo.getPublicInfo().getEnctyptCAInfo();
        // Decrypting encryptedSecret with the certificate yields the key that the AES step below
        // uses on the encrypted payload.
        final String encryptedSecret = bidInfo.getPublicInfo().getEncryptedScret();
        final EnumSymmetryEncryptionType encryptionType = bidInfo.getPublicInfo().getEncryptionType();

        // 证书用户
        final SecurityUser securityUser = new SecurityUser(caInfo.getCaId());
        // The certificate user combines the record's CA ids with the PIN stored by queryProject.
        securityUser.setCaUserId(caInfo.getCaUserId());
        securityUser.setPin(pin);
        // 证书算法
        EnumAlgorithm algorithm = toEnumAlgorithm(caInfo.getAlgorithm());
        // 项目信息model
        final ProjectData projectData = new ProjectData();
        // These public fields are filled before decryption, so failure results still carry the
        // platform name, timestamp and status.
        projectData.setTradingCenterName(bidInfo.getPublicInfo().getPlatformName());
        projectData.setRecordTimestamp(bidInfo.getTimestamp());
        projectData.setFileStatus(bidInfo.getStatus());
        // 解密加密密钥，由ca解密得到
        CertManager.getInstance().decryptData(caInfo.getCaId(), algorithm, securityUser, encryptedSecret,
                new SecurityResultHandlerAdapter() {
                    @Override
                    public void onDecryptDataComplete(boolean isSuccess, String errMsg, String secretKey) {
                        super.onDecryptDataComplete(isSuccess, errMsg, secretKey);
                        // Each path calls the listener exactly once: success sets this flag, which
                        // skips the failure block below.
                        boolean success = false;
                        // 解密ca得到对称加密的密钥
                        if (isSuccess) {
                            // The record's encryption type picks CBC or ECB; the recovered key
                            // then decrypts the record's encrypted info.
                            EnumAESModel aesModel = toAesModel(encryptionType);
                            // 解密密文数据
                            byte[] data = CertManager.getInstance().decryptDataWithAES(aesModel, secretKey, bidInfo.getEncryptedInfo());
                            // Null or empty plaintext, or a payload that does not parse, counts as
                            // a failure with an empty message. That empty message replaces the
                            // certificate layer's message.
                            if (data != null && data.length > 0) {
                                // 解析密文内容
                                CiphertextBody ciphertextBody = parseCiphertextBody(data, bidInfo);
                                if (ciphertextBody != null) {
                                    fillProjectData(projectData, ciphertextBody);
                                    success = true;
                                    ProjectResult result = new ProjectResult(projectData, true, "");
                                    LOG.info(LogModule.TRANSACTION, "Decrypt project data success, hash: [%s]," +
                                            " projectResult: [%s]", hash, result);
                                    // 解密 数据结果回调
                                    listener.onProjectResult(result);
                                } else {
                                    errMsg = "";
                                }
                            } else {
                                errMsg = "";
                            }
                        }

                        if (!success) {
                            LOG.warning(LogModule.TRANSACTION, "Decrypt project data failed, hash: [%s], errorMsg: [%s]",
                                    hash, errMsg);
                            // The failure result still holds projectData with its public fields
                            // set before decryption.
                            ProjectResult result = new ProjectResult(projectData, false, errMsg);
                            // 解密 数据结果回调
                            listener.onProjectResult(result);
                        }
                    }
                });
    }

    /**
     * 将解析后的数据填充到ProjectData中
     *
     * @param projectData   项目信息
     * @param ciphertextBody 已解析好的密文结构
     */
    private void fillProjectData(ProjectData projectData, CiphertextBody ciphertextBody) {
        // Copies the parsed payload fields. fileHash, userName, the signature timestamp and reason
        // may already have been replaced from the decoded signature string by parseCiphertextBody.
        projectData.setUserSignatureString(ciphertextBody.getUserSignatureString());
        projectData.setUserSignatureValue(ciphertextBody.getUserSignatureValue());
        projectData.setUserSignatureCert(ciphertextBody.getUserSignatureCert());
        projectData.setChainTimestamp(ciphertextBody.getChainTimestamp());
        projectData.setProjectName(ciphertextBody.getProjectName());
        projectData.setFileHash(ciphertextBody.getFileHash());
        projectData.setReason(ciphertextBody.getReason());
        projectData.setUserSignatureTimestamp(ciphertextBody.getUserSignatureTimestamp());
        projectData.setUserName(ciphertextBody.getUserName());
    }

    /**
     * 解析解密后的密文数据，解析成已支持类型的密文结构
     *
     * @param data    解密后的密文数据字节数组
     * @param bidInfo 项目解密数据
     * @return 密文结构
     */
    private CiphertextBody parseCiphertextBody(byte[] data, BSBidInfo bidInfo) {
        // Returns null only when the bytes give an empty string or the JSON does not parse to an
        // object. In every other case the parsed body is returned, enriched where possible.
        String str = null;
        try {
            str = new String(data, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (StringUtils.isEmpty(str)) {
            return null;
        }

        CiphertextBody ciphertextBody = JsonUtils.parseObject(str, CiphertextBody.class);
        if (ciphertextBody != null) {// 解密得到的业务密文结构不为空
            // 链信息数据类型
            EnumAppChainStatus chainStatus = EnumAppChainStatus.fromValue(bidInfo.getStatus());
            if (chainStatus != null) {
                // 签名字符串解码
                String userSignatureString = ciphertextBody.getUserSignatureString();
                if (StringUtils.isNotEmpty(userSignatureString)) {
                    // The signature string is itself encoded JSON: HashUtils.decode turns it back
                    // into bytes, which are read as UTF-8.
                    byte[] usBytes = HashUtils.decode(userSignatureString);
                    if (usBytes != null && usBytes.length > 0) {
                        String json = null;
                        try {
                            json = new String(usBytes, "UTF-8");
                            // 根据不同的业务类型解析不同的usJsonString
                            switch (chainStatus) {
                                // For UPLOADED, the hash, user name and signature timestamp from
                                // the signed JSON replace the payload's own values.
                                case UPLOADED:// 上链
                                    // 解析上链UserSignatureString的结构
                                    CiphertextBody.AddChainRecordUserSignatureString aru = JsonUtils.parseObject
                                            (json, CiphertextBody.AddChainRecordUserSignatureString.class);
                                    if (aru != null) {
                                        ciphertextBody.setFileHash(aru.getHash());
                                        ciphertextBody.setUserName(aru.getUserName());
                                        ciphertextBody.setUserSignatureTimestamp(aru.getUserSignitureTimestamp());
                                    }
                                    break;
                                // REVOKE replaces the same three fields and also takes the reason.
                                case REVOKE:// 撤销
                                    // 解析撤回UserSignatureString的结构
                                    CiphertextBody.CancelChainRecordUserSignatureString cru = JsonUtils.parseObject
                                            (json, CiphertextBody.CancelChainRecordUserSignatureString.class);
                                    if (cru != null) {
                                        ciphertextBody.setFileHash(cru.getHash());
                                        ciphertextBody.setUserName(cru.getUserName());
                                        ciphertextBody.setUserSignatureTimestamp(cru.getUserSignitureTimestamp());
                                        ciphertextBody.setReason(cru.getReason());
                                    }
                                    break;
                                // Any other status leaves the body unchanged.
                                default:
                                    break;
                            }

                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return ciphertextBody;

    }

    /**
     * @return 对称加密模式
     */
    private EnumAESModel toAesModel(EnumSymmetryEncryptionType type) {
        // AES_CCB maps to CBC and AES_ECB maps to ECB; any other value returns null.
        EnumAESModel aesModel = null;
        switch (type) {
            case AES_CCB:
                // CBC模式
                aesModel = EnumAESModel.CBC;
                break;
            case AES_ECB:
                // ECB模式
                aesModel = EnumAESModel.ECB;
                break;
        }
        return aesModel;
    }

    /**
     * @return ca加密算法
     */
    private EnumAlgorithm toEnumAlgorithm(EnumCertAlgorithm algorithm) {
        // Maps SM2_256, RSA_1024 and RSA_2048 to the matching algorithm; any other value returns
        // null.
        EnumAlgorithm result = null;
        switch (algorithm) {
            case SM2_256:
                result = EnumAlgorithm.SM2;
                break;
            case RSA_1024:
                result = EnumAlgorithm.RSA_1024;
                break;
            case RSA_2048:
                result = EnumAlgorithm.RSA_2048;
                break;
        }
        return result;
    }

    /**
     * Builds a SecurityUser with no CA id and caId as its CA user id, then asks the certificate
     * manager for SM2 encryption with pin. On success, projectData is serialized to JSON and
     * encoded by HashUtils. It is then AES-ECB encrypted, with pin passed where decryption takes
     * the secret key, and encoded again. Both outputs are only logged; nothing is returned or sent
     * to a listener.
     */
    public void encryptProjectData(String caId, String pin, final ProjectData projectData) {
        SecurityUser securityUser = new SecurityUser(null);
        securityUser.setCaUserId(caId);
        EnumAlgorithm algorithm = EnumAlgorithm.SM2;
        CertManager.getInstance().encData(algorithm, securityUser, pin, new SecurityResultHandlerAdapter() {
            @Override
            public void onEncDataComplete(boolean isSuccess, String err, String ciphertextKey) {
                super.onEncDataComplete(isSuccess, err, ciphertextKey);
                if (isSuccess) {
                    String plaintext = HashUtils.encode(JsonUtils.toJson(projectData).getBytes());
                    byte[] ciphertext = CertManager.getInstance().encDataWithAES(EnumAESModel.ECB, pin, plaintext);
                    String ciphertextBody = HashUtils.encode(ciphertext);
                    LOG.info(LogModule.TRANSACTION, "Enc data success, ciphertextKey: [%s], ciphertextBody: [%s]"
                            , ciphertextKey, ciphertextBody);
                } else {
                    LOG.warning(LogModule.TRANSACTION, "Enc data failed");
                }
            }
        });
    }

}
