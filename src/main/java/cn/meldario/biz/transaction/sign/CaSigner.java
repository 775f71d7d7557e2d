/*
 * Signs a file digest with a certificate held by CertManager and then reports the signature to the
 * /trade/uploadSignResult endpoint. sign builds a SecurityUser from the response's BSSignInfo and
 * picks the algorithm. In the signing callback it either hands the raw result to the session (mode
 * "1") or uploads it. The upload's answer decides what the SignSession does next: fetch the next
 * item, finish successfully, or finish with an error. Each network step first asks
 * sessionCallback.canContinue, so a cancelled or already finished session stops the chain.
 */
package cn.meldario.biz.transaction.sign;

import android.support.annotation.NonNull;
import android.util.Log;

import cn.talrolor.lib.network.request.core.HttpCallback;
import cn.talrolor.lib.network.request.base.HttpRequest;
import cn.talrolor.lib.network.request.model.BodyFormat;
import cn.talrolor.lib.network.request.model.HttpMethod;
import cn.talrolor.lib.network.request.model.HttpResponse;
import cn.talrolor.lib.network.request.model.RequestBody;
import cn.talrolor.lib.network.request.model.RetryCondition;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.text.CharSequenceUtils;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.util.utils.UserSession;
import cn.meldario.biz.transaction.model.BSSignInfo;
import cn.meldario.biz.transaction.model.SignInfoResponse;
import cn.meldario.biz.transaction.model.SignResultParameter;
import cn.meldario.lib.security.CertManager;
import cn.meldario.lib.security.core.SecurityResultHandlerAdapter;
import cn.meldario.lib.security.model.EnumAlgorithm;
import cn.meldario.lib.security.model.EnumCertType;
import cn.meldario.lib.security.model.SecurityUser;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

public class CaSigner implements SignStrategy {
    /**
     * Owning session; it receives the outcome and is asked for the next sign info after an
     * accepted upload.
     */
    private final SignSession sessionCallback;
    /**
     * Holds the latest upload request; each uploadSignResult call replaces it.
     */
    private HttpRequest uploadRequest;
    /**
     * Forwarded to CertManager.sign for each signature.
     */
    private final boolean showDialog;

    public CaSigner(SignSession sessionCallback, boolean showDialog) {
        this.sessionCallback = sessionCallback;
        this.showDialog = showDialog;
    }

    /**
     * 签名文件摘要
     */
    @Override
    public void sign(final String pin, final String uuid, final SignInfoResponse signInfoResponse, final String signMode) {
        // The CA user id and public key come from the server's BSSignInfo, while the PIN comes
        // from the caller.
        BSSignInfo bsSignInfo = signInfoResponse.getBsSignInfo();
        SecurityUser caUser = new SecurityUser(bsSignInfo.getCaId());
        caUser.setCaUserId(bsSignInfo.getCaUserId());
        caUser.setPin(pin);
        caUser.setPublicKey(bsSignInfo.getPubKey());
        EnumAlgorithm algorithm;
        // RSA_1024 and RSA_2048 map to RSA signature certificates; every other value falls through
        // to SM2 with an SM2 signature certificate.
        switch (bsSignInfo.getAlgorithm()) {
            case RSA_1024:
                algorithm = EnumAlgorithm.RSA_1024;
                caUser.setCertType(EnumCertType.RSA_SIGNATURE);
                break;
            case RSA_2048:
                algorithm = EnumAlgorithm.RSA_2048;
                caUser.setCertType(EnumCertType.RSA_SIGNATURE);
                break;
            default:
                algorithm = EnumAlgorithm.SM2;
                caUser.setCertType(EnumCertType.SM2_SIGNATURE);
                break;
        }

        // Signs the file digest asynchronously; the result arrives in onSignatureComplete.
        CertManager.getInstance().sign(algorithm, caUser, signInfoResponse.getFileDigest(), showDialog, new SecurityResultHandlerAdapter() {
            @Override
            public void onSignatureComplete(boolean success, String errorMsg, String signatureValue) {
                super.onSignatureComplete(success, errorMsg, signatureValue);
                Log.d("签名返回", "" + success + "::" + errorMsg);
                // Mode "1" returns the signature to the session without uploading it;
                // SignFlow.startSign always passes "0", so that flow takes the upload branch.
                if (signMode.equals("1")) {
                    sessionCallback.onSignContent(success, signInfoResponse, signatureValue, errorMsg);
                } else {
                    if (success) {
                        // On success the upload's response drives the next step, so no finish call
                        // is made here.
                        uploadSignResult(uuid, signInfoResponse.getFileDigest(), signatureValue, errorMsg, false);
                    } else {
                        // On failure the server is notified with a null signature in notify-only
                        // mode. The session is told of the failure at once, without waiting for
                        // the upload, and this happens even when uploadSignResult returns early.
                        uploadSignResult(uuid, signInfoResponse.getFileDigest(), null, errorMsg, true);
                        sessionCallback.onSignFinished(false, errorMsg);
                    }
                }
            }
        });
    }

    @Override
    public void resume() {

    }

    /**
     * 上传签名结果
     */
    private void uploadSignResult(final String uuid, String fileDigest, String signData, String errorMsg, final boolean onlyNotifyServer) {
        // Returns without sending anything and without notifying the session when the session can
        // no longer continue or the user id is blank, so the success path then gets no further
        // callback.
        String uid = UserSession.getUserId();
        if (!sessionCallback.canContinue() || CharSequenceUtils.isBlank(uid)) {
            return;
        }

        // The signature is the fourth constructor argument; the later logs read it back through
        // getEncryptedFileDigest.
        final SignResultParameter param = new SignResultParameter(uid, uuid, fileDigest, signData, errorMsg);
        String json = JsonUtils.toJson(param);

        LOG.info(LogModule.TRANSACTION, "Start upload sign result, uuid: [%s], fileDigest: [%s], signData: [%s], allJson: [%s]", uuid, fileDigest, signData, json);
        // 构建http请求
        uploadRequest = new HttpRequest.HttpRequestBuilder()
                .url(DomainManager.getApiUrl("/trade/uploadSignResult"))
                .method(HttpMethod.HttpPost)
                //add http body
                .body(RequestBody.create(BodyFormat.JSON, json))
                .apiName("uploadSignResultApi")
                //配置最大重试次数
                .retryCount(3)
                //设置重试策略
                .retryPolicy(new RetryCondition() {
                    @Override
                    public boolean shouldRetry(HttpResponse response) {
                        // Retried, up to three times, when the HTTP call fails or the body code is
                        // non-zero.
                        return !response.isSuccess() || response.getCode() != 0;
                    }
                })
                //是否需要安全请求头部信息
                .safeHeader(true)
                //设置请求回调
                .callback(new HttpCallback() {
                    @Override
                    public void onResponse(@NonNull HttpRequest request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        // In notify-only mode the response is ignored, because sign has already
                        // reported the failure.
                        if (!onlyNotifyServer) {
                            handleUploadResult(response, param);
                        } else {
                            LOG.info(LogModule.TRANSACTION, "通知模式，不管上报结果，只告知服务器, uuid: [%s]", uuid);
                        }
                    }
                })
                .build();

        uploadRequest.start();
    }

    /**
     * The status comes from data.status. 0 fetches the next sign info for the same uuid, 1 ends
     * the session successfully, and anything else is reported as a failure, including a missing
     * status (parsed as -1).
     */
    private void handleUploadResult(HttpResponse response, SignResultParameter param) {
        if (response.isSuccess()) {
            // http请求成功，status：0-继续签名，1-签名结束，-1-签名失败
            int status = parseUploadStatus(response);
            if (status == 0) {
                LOG.info(LogModule.TRANSACTION, "Upload sign result success, start the next signature" + ", uuid: [%s], fileDigest: [%s], signData: [%s]", param.getUuid(), param.getFileDigest(), param.getEncryptedFileDigest());
                // 上报单个文件签名结果成功
                sessionCallback.requestSignInfo(param.getUuid());
            } else if (status == 1) {
                LOG.info(LogModule.TRANSACTION, "Upload sign result success, stop polling, uuid: [%s], fileDigest: [%s], signData: [%s]", param.getUuid(), param.getFileDigest(), param.getEncryptedFileDigest());
                // 已无待签名文件，终止长轮询
                sessionCallback.onSignFinished(true, null);
            } else {
                reportUploadFailure(response, param);
            }
        } else {
            reportUploadFailure(response, param);
        }
    }

    /**
     * Wraps the HTTP error message, or 未知错误 when it is empty, as 上传签名结果失败 [...] and ends the
     * session with failure.
     */
    private void reportUploadFailure(HttpResponse response, SignResultParameter param) {
        // 上报签名结果失败，终止长轮询
        String error = response.getErrorMsg();
        if (StringUtils.isEmpty(error)) {
            error = "未知错误";
        }
        String errorMsg = String.format("上传签名结果失败 [%s]", error);
        LOG.warning(LogModule.TRANSACTION, "Start upload sign result, uuid: [%s], fileDigest: [%s], signData: [%s], errorMsg: [%s]", param.getUuid(), param.getFileDigest(), param.getEncryptedFileDigest(), errorMsg);
        sessionCallback.onSignFinished(false, errorMsg);
    }

    /**
     * Reads rawData as JSON and returns data.status; a parse error, a missing data object or a
     * missing status all give -1. Example: {"data":{"status":1}} yields 1, and {"data":{}} yields
     * -1.
     */
    private int parseUploadStatus(HttpResponse response) {
        Integer status = null;
        try {
            JSONObject responseObject = JSON.parseObject(response.rawData);
            if (responseObject != null) {
                JSONObject dataObject = responseObject.getJSONObject("data");
                if (dataObject != null) {
                    status = dataObject.getInteger("status");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return status == null ? -1 : status;
    }
}
