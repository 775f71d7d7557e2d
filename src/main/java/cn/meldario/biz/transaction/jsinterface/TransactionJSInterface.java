/*
 * Bridges a web page to the transaction flows: business scan, signature, decryption and project
 * lookup. Each JavaScript entry point parses its JSON into a parameter object and, inside a
 * Runnable passed to execute, builds a fresh manager that calls back into this object. The
 * callback methods then forward results to the page through the bridge returned by
 * findTransactionJSMethod. Shared state is actionType, which decides what closeChannel stops, and
 * three maps keyed by qrCode that the content-fetch callbacks fill. Because of these maps,
 * signature or decryptData with non-empty content only succeeds after the matching
 * getSignatureContent or getDecryptContent has succeeded for the same qrCode.
 */
package cn.meldario.biz.transaction.jsinterface;

import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.network.request.core.HttpCallback;
import cn.talrolor.lib.network.request.base.HttpRequest;
import cn.talrolor.lib.network.request.model.BodyFormat;
import cn.talrolor.lib.network.request.model.HttpMethod;
import cn.talrolor.lib.network.request.model.HttpResponse;
import cn.talrolor.lib.network.request.model.RequestBody;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.toast.ToastUtils;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.util.utils.UserSession;
import cn.talrolor.lib.webview.component.PageController;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;
import cn.meldario.biz.transaction.decrypt.DecryptCallback;
import cn.meldario.biz.transaction.decrypt.DecryptManager;
import cn.meldario.biz.transaction.model.AppGetSignatureInfoJSParameter;
import cn.meldario.biz.transaction.model.BusinessInfoParameter;
import cn.meldario.biz.transaction.model.DecryptDataJSParameter;
import cn.meldario.biz.transaction.model.DecryptInfo;
import cn.meldario.biz.transaction.model.EncryptInfo;
import cn.meldario.biz.transaction.model.EnumTransactionActionType;
import cn.meldario.biz.transaction.model.GetDecryptContentJSParameter;
import cn.meldario.biz.transaction.model.GetSignatureContentJSParameter;
import cn.meldario.biz.transaction.model.ProjectResult;
import cn.meldario.biz.transaction.model.QueryProjectWithHashJSParameter;
import cn.meldario.biz.transaction.model.SignInfoResponse;
import cn.meldario.biz.transaction.model.SignatureJSParameter;
import cn.meldario.biz.transaction.query.ProjectQuerier;
import cn.meldario.biz.transaction.query.QueryProjectListener;
import cn.meldario.biz.transaction.scan.BusinessCallback;
import cn.meldario.biz.transaction.scan.ScanTransaction;
import cn.meldario.biz.transaction.sign.SignCallback;
import cn.meldario.biz.transaction.sign.SignFlow;
import cn.meldario.biz.transaction.bridge.TransactionWebBridge;
import cn.meldario.lib.security.CertManager;
import cn.meldario.lib.security.core.SecurityResultHandlerAdapter;
import cn.meldario.lib.security.model.EnumAlgorithm;
import cn.meldario.lib.security.model.SecurityUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 交易相关 JSInterface
 *
 */
@Keep
public class TransactionJSInterface extends SimpleJSInterface
        implements BusinessCallback, DecryptCallback, QueryProjectListener, SignCallback {

    /**
     * Kind of flow most recently started by getBusinessInfo, getSignatureContent, signature,
     * getDecryptContent or decryptData; closeChannel switches on it, and while it is still UNKNOWN
     * closeChannel does nothing. queryProjectByHash never changes it.
     */
    private EnumTransactionActionType actionType = EnumTransactionActionType.UNKNOWN;
    //业务管理
    ScanTransaction businessManager;

    //解密管理
    private DecryptManager decryptManager;

    //签名管理
    private SignFlow signatureManager;

    /**
     * Replaced by a new instance on every valid queryProjectByHash call; no other method in this
     * class reads it.
     */
    private ProjectQuerier projectManager;

    //按 qrCode 存放 signInfoResponse
    private Map<String, SignInfoResponse> qrCode2SignInfoResponse = new HashMap<>();
    //按 qrCode 存放 uuid
    private Map<String, String> qrCode2uuid = new HashMap<>();
    //按 qrCode 存放 encryptInfo
    private Map<String, List<EncryptInfo>> qrCode2EncryptInfos = new HashMap<>();

    /**
     * Only the signature flow is resumed when the controller starts; business and decrypt managers
     * are left as they are, and nothing happens if no signature has been started.
     */
    @Override
    public void onControllerStart(PageController controller) {
        super.onControllerStart(controller);
        if (signatureManager != null) {
            signatureManager.resume();
        }
    }

    /**
     * Adds nothing beyond the superclass behaviour.
     */
    @Override
    public void onControllerResume(PageController controller) {
        super.onControllerResume(controller);
    }

    /**
     * If no bridge is found or the WebView is detached, the result is only logged by
     * findTransactionJSMethod and never reaches the page.
     */
    @Override
    public void onBusinessCompleted(boolean success, String message) {
        LOG.info("获取业务状态返回前端",success+"");
        TransactionWebBridge jsMethod = findTransactionJSMethod();
        if (jsMethod != null) {
            jsMethod.callBusinessCallback(success, message);
        }
    }

    /**
     * Needs a parsed parameter with a non-empty qrCode; unparsable JSON, a null object or an empty
     * qrCode all end in onBusinessCompleted(false, ...). A valid call replaces any earlier
     * ScanTransaction and marks the flow as BUSINESS.
     */
    @JavascriptInterface
    public void getBusinessInfo(final String json){
        LOG.info(LogModule.SECURITY,"扫码流程获取业务状态json: [%s]","******");
        execute(new Runnable() {
            @Override
            public void run() {
                //业务
                BusinessInfoParameter businessInfoParameter = JsonUtils.parseObject(json,BusinessInfoParameter.class);
                if(businessInfoParameter != null && !StringUtils.isEmpty(businessInfoParameter.getQrCode())){
                    actionType = EnumTransactionActionType.BUSINESS;
                    businessManager = new ScanTransaction(businessInfoParameter.getQrCode(),businessInfoParameter,TransactionJSInterface.this);
                    // The subject id comes from the current session user, not from the page, and
                    // is set before either starting call below receives the parameter.
                    businessInfoParameter.setSubjectId(UserSession.getUserId());
                    // Choice of entry point depends only on a substring match on the qrCode: a
                    // match goes to queryCerts, and every other qrCode goes to restart.
                    if(businessInfoParameter.getQrCode().contains("kaibiao")){
                        businessManager.queryCerts(businessInfoParameter);
                    }else{
                        businessManager.restart(businessInfoParameter);
                    }
                }else{
                    onBusinessCompleted(false,"参数错误");
                }
            }
        });
    }

    /**
     * 关闭通道
     */
    @JavascriptInterface
    public void closeChannel() {
        // actionType is logged at call time but read again later inside the Runnable, so a flow
        // started in between is the one that gets closed.
        LOG.info(LogModule.SECURITY, "Close channel, actionType: [%s]", actionType);

        execute(new Runnable() {
            @Override
            public void run() {
                // Each case stops only the manager for that flow, and a null manager is skipped. A
                // signature is cancelled, while decrypt and business flows have their channel
                // closed.
                switch (actionType) {
                    case SIGNATURE:
                        if (signatureManager != null) {
                            signatureManager.cancel();
                        }
                        break;
                    case DECRYPT:
                        if (decryptManager != null) {
                            decryptManager.closeChannel();
                        }
                        break;
                    case BUSINESS:
                        if(businessManager != null){
                            businessManager.closeChannel();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * 获取待签名文件内容
     */
    @JavascriptInterface
    public void getSignatureContent(final String json) {
        LOG.info(LogModule.TRANSACTION, "json: [%s]", json);

        execute(new Runnable() {
            @Override
            public void run() {
                GetSignatureContentJSParameter parameter = JsonUtils.parseObject(json, GetSignatureContentJSParameter.class);
                // A valid request starts a new SignFlow through retry(); its result arrives in
                // onGetSignatureContentCompleted, which fills the qrCode caches.
                if (parameter != null && parameter.isValid()) {
                    actionType = EnumTransactionActionType.SIGNATURE;
                    signatureManager = new SignFlow(parameter.getCompanyId(), parameter.getQrCode(),
                            parameter.isNeedUploadCert(), parameter.getCaUserId(), TransactionJSInterface.this);
                    signatureManager.retry();
                } else {
                    LOG.warning(LogModule.TRANSACTION, "签名失败 [参数不合法]");
                    // A missing qrCode becomes "" so the page callback never receives null; uuid
                    // and response are null and success is false, so nothing is cached.
                    String qrCode = (parameter != null) ? parameter.getQrCode() : null;
                    if (qrCode == null) {
                        qrCode = "";
                    }
                    onGetSignatureContentCompleted(false, "签名失败 [参数不合法]", qrCode, null, null);
                }
            }
        });
    }

    /**
     * Caching happens only inside the bridge check, so if the page cannot be reached, a successful
     * fetch is not stored and a later signature call for this qrCode fails with "not found".
     */
    @Override
    public void onGetSignatureContentCompleted(boolean success, String message,
                                               String qrCode, String uuid,
                                               SignInfoResponse response) {
        TransactionWebBridge jsMethod = findTransactionJSMethod();
        if (jsMethod != null) {
            String fileDigest = "";
            // Stores only successful responses; a second success for the same qrCode overwrites
            // both the response and the uuid. On failure the page receives an empty fileDigest.
            if (success && response != null) {
                qrCode2SignInfoResponse.put(qrCode, response);
                qrCode2uuid.put(qrCode, uuid);
                fileDigest = response.getFileDigest(); // uses fileDigest from response
            }

            jsMethod.callSignatureContentCallback(success, message, qrCode, fileDigest);
        }
    }

    /**
     * 签名
     */
    @JavascriptInterface
    public void signature(final String json) {
        // the json carries the pin, so its content is not logged
        LOG.info(LogModule.TRANSACTION, "签名json: [%s]", "******");
        execute(new Runnable() {
            @Override
            public void run() {
                SignatureJSParameter parameter = JsonUtils.parseObject(json, SignatureJSParameter.class);
                // Each valid call builds a new SignFlow that replaces the one created by
                // getSignatureContent, and marks the flow as SIGNATURE.
                if (parameter != null && parameter.isValid()) {
                    actionType = EnumTransactionActionType.SIGNATURE;
                    signatureManager = new SignFlow(parameter.getCompanyId(), parameter.getQrCode(),
                            parameter.isNeedUploadCert(), parameter.getCaUserId(), TransactionJSInterface.this);
                    // The signatureContent value is only tested for emptiness and is not passed
                    // on. When it is present, the signature resumes from the response and uuid
                    // cached for this qrCode, and both must exist with a non-empty uuid.
                    if (StringUtils.isNotEmpty(parameter.getSignatureContent())) {
                        SignInfoResponse signInfoResponse = qrCode2SignInfoResponse.get(parameter.getQrCode());
                        String uuid = qrCode2uuid.get(parameter.getQrCode());
                        if (signInfoResponse != null && StringUtils.isNotEmpty(uuid)) {
                            signatureManager.resumeWith(uuid, parameter.getPin(), parameter.isPretreatmentPlaintext(), signInfoResponse);
                        } else {
                            LOG.warning(LogModule.TRANSACTION, "签名失败 [未找到签名信息]");
                            onSignatureCompleted(false, "签名失败 [未找到签名信息]");
                        }
                    } else {
                        // With no signatureContent, the full flow starts from the signType and
                        // pin, and nothing cached is used.
                        signatureManager.start(parameter.getSignType(), parameter.getPin(), parameter.isPretreatmentPlaintext());
                    }
                } else {
                    LOG.warning(LogModule.TRANSACTION, "签名失败 [参数不合法]");
                    onSignatureCompleted(false, "签名失败 [参数不合法]");
                }
            }
        });

    }

    /**
     * The success toast is shown only when the bridge is reachable, so a detached page gets
     * neither the toast nor the callback.
     */
    @Override
    public void onSignatureCompleted(boolean success, String message) {
        TransactionWebBridge jsMethod = findTransactionJSMethod();
        if (jsMethod != null) {
            if (success) {
                ToastUtils.showTextToast(AppContext.getContext(), "操作完成");
            }
            jsMethod.callSignatureCallback(success, message);
        }
    }

    /**
     * 获取待解密文件内容
     */
    @JavascriptInterface
    public void getDecryptContent(final String json) {
        LOG.info(LogModule.TRANSACTION, "json: [%s]", json);

        execute(new Runnable() {
            @Override
            public void run() {
                GetDecryptContentJSParameter parameter = JsonUtils.parseObject(json, GetDecryptContentJSParameter.class);
                // A valid request replaces any earlier DecryptManager and fetches content by uuid;
                // the result returns through onGetDecryptContentCompleted.
                if (parameter != null && parameter.isValid()) {
                    actionType = EnumTransactionActionType.DECRYPT;
                    decryptManager = new DecryptManager(parameter.getQrCode(),
                            parameter.getCompanyId(), TransactionJSInterface.this);
                    decryptManager.getDecryptContent(parameter.getUuid());
                } else {
                    // As with signatures, a null qrCode becomes ""; the uuid may still be null,
                    // and an empty list with empty content is reported.
                    String qrCode = (parameter != null) ? parameter.getQrCode() : null;
                    if (qrCode == null) {
                        qrCode = "";
                    }
                    onGetDecryptContentCompleted(false, "获取解密内容失败 [参数不合法]", qrCode,
                            (parameter != null) ? parameter.getUuid() : null, new ArrayList<EncryptInfo>(), "");
                }
            }
        });
    }

    /**
     * Caching needs success, a non-empty list and a reachable bridge. The uuid goes into the same
     * qrCode2uuid map that signatures use, so a decrypt fetch for a qrCode overwrites a signature
     * uuid stored under that qrCode, and the reverse is also true.
     */
    @Override
    public void onGetDecryptContentCompleted(boolean success, String message, String qrCode,
                                             String uuid, List<EncryptInfo> encryptInfos, String content) {
        TransactionWebBridge jsMethod = findTransactionJSMethod();
        if (jsMethod != null) {
            if (success && encryptInfos != null && encryptInfos.size() > 0) {
                qrCode2uuid.put(qrCode, uuid);
                qrCode2EncryptInfos.put(qrCode, encryptInfos);
            }
            // The content string is sent even on failure; callers above pass "" in that case.
            jsMethod.callDecryptContentCallback(success, message, content);
        }
    }

    /**
     * 解密数据
     */
    @JavascriptInterface
    public void decryptData(final String json) {
        // the json carries the pin, so its content is not logged
        LOG.info(LogModule.TRANSACTION, "解密json: [%s]", "******");
        execute(new Runnable() {
            @Override
            public void run() {
                DecryptDataJSParameter parameter = JsonUtils.parseObject(json, DecryptDataJSParameter.class);
                // Every valid call builds a new DecryptManager and marks the flow as DECRYPT, so
                // closeChannel targets this instance.
                if (parameter != null && parameter.isValid()) {
                    actionType = EnumTransactionActionType.DECRYPT;
                    decryptManager = new DecryptManager(parameter.getQrCode(),
                            parameter.getCompanyId(), TransactionJSInterface.this);
                    // A non-empty decryptContent is only checked, never forwarded. The cached list
                    // and uuid for this qrCode must both be present, otherwise the call fails with
                    // current and total both 0.
                    if (StringUtils.isNotEmpty(parameter.getDecryptContent())) {
                        List<EncryptInfo> encryptInfos = qrCode2EncryptInfos.get(parameter.getQrCode());
                        String uuid = qrCode2uuid.get(parameter.getQrCode());
                        if (encryptInfos != null && encryptInfos.size() > 0 && StringUtils.isNotEmpty(uuid)) {
                            decryptManager.decryptData("0", uuid, parameter.getPin(), encryptInfos);
                        } else {
                            LOG.warning(LogModule.TRANSACTION, "解密失败 [未找到解密信息]");
                            onDecryptDataCompleted(false, "解密失败 [未找到解密信息]", 0, 0);
                        }
                    } else {
                        // Without decryptContent, decryption is driven by the uuid and pin from
                        // this request alone.
                        decryptManager.decryptData(parameter.getUuid(), parameter.getPin());
                    }
                } else {
                    LOG.warning(LogModule.TRANSACTION, "解密失败 [参数不合法]");
                    onDecryptDataCompleted(false, "解密失败 [参数不合法]", 0, 0);
                }
            }
        });
    }

    @Override
    public void onDecryptBusinssCompleted(boolean success, List<DecryptInfo> decryptInfos, boolean needPin) {
    }

    /**
     * current and total are passed through unchanged; the failure paths in decryptData send 0 and
     * 0.
     */
    @Override
    public void onDecryptDataCompleted(boolean success, String message, int current, int total) {
        TransactionWebBridge jsMethod = findTransactionJSMethod();
        if (jsMethod != null) {
            jsMethod.callDecryptDataCallback(success, message, current, total);
        }
    }

    /**
     * 通过 hash 查询项目信息
     */
    @JavascriptInterface
    public void queryProjectByHash(final String json) {
        // The JSON is not logged here, and actionType is left untouched, so closeChannel never
        // stops a project query.
        execute(new Runnable() {
            @Override
            public void run() {
                QueryProjectWithHashJSParameter parameter = JsonUtils.parseObject(json, QueryProjectWithHashJSParameter.class);
                if (parameter != null && parameter.isValid()) {
                    projectManager = new ProjectQuerier(TransactionJSInterface.this);
                    projectManager.queryProject(parameter.getHash(), parameter.getPin());
                } else {
                    // Even on invalid input the page gets a list, holding one failed ProjectResult
                    // with a null first argument and the error message.
                    List<ProjectResult> projectResults = new ArrayList<>();
                    projectResults.add(new ProjectResult(null, false, "查询项目信息失败 [参数不合法]"));
                    onQueryProjectByHashCompleted(projectResults);
                }
            }
        });
    }

    @Override
    public void onQueryProjectByHashCompleted(List<ProjectResult> projectResults) {
        TransactionWebBridge jsMethod = findTransactionJSMethod();
        if (jsMethod != null) {
            jsMethod.callQueryProjectByHashCallback(projectResults);
        }
    }

    /**
     * Cancellation comes only from WebView detachment; closeChannel does not change this result.
     */
    @Override
    public boolean isCanceled() {
        return isWebViewDetached();
    }

    /**
     * Returns null in two cases: the bridge cannot be found, or it exists but the WebView is
     * detached. Every callback treats null as "drop the result".
     */
    private TransactionWebBridge findTransactionJSMethod() {
        TransactionWebBridge jsMethod = findJSMethod(TransactionWebBridge.class);
        if (jsMethod != null) {
            if (isWebViewDetached()) {
                LOG.warning(LogModule.TRANSACTION, "WebView detached");
                return null;
            }
        } else {
            LOG.warning(LogModule.TRANSACTION, "Can not find [TransactionJSMethod]");
        }

        return jsMethod;
    }

    /**
     * Runs on the calling thread without execute. It issues one SM2 encData call with fixed pin,
     * CA user id and data, and sends the result to a plain SecurityResultHandlerAdapter.
     */
    @JavascriptInterface
    public void testEncData() {
        SecurityUser user =  new SecurityUser(null);

        user.setPin("YOUR_PIN");
        user.setCaUserId("YOUR_CA_USER_ID");

        CertManager.getInstance().encData(EnumAlgorithm.SM2, user, "23333", new SecurityResultHandlerAdapter());
    }

    /**
     * Posts the page's JSON unchanged as the request body to the appGetSignatureInfo API path,
     * tagged and with caching enabled. The outcome is only logged and never sent back to the page.
     */
    @JavascriptInterface
    public void testAppGetSignatureInfo(final String json) {
        LOG.info(LogModule.TRANSACTION, "json: [%s]", json);
        execute(new Runnable() {
            @Override
            public void run() {
                AppGetSignatureInfoJSParameter parameter = JsonUtils.parseObject(json, AppGetSignatureInfoJSParameter.class);
                if (parameter != null && parameter.isValid()) {
                    HttpRequest.HttpRequestBuilder httpRequestBuilder = new HttpRequest.HttpRequestBuilder();
                    HttpRequest httpRequest = httpRequestBuilder.url(DomainManager.getApiUrl("/trade/appGetSignatureInfo"))
                            .method(HttpMethod.HttpPost)
                            .body(RequestBody.create(BodyFormat.JSON, json))
                            .tag("appGetSignatureInfoApi")
                            .cache(true)
                            .callback(new HttpCallback() {

                                @Override
                                public void onResponse(@NonNull HttpRequest request, @NonNull HttpResponse response) {
                                    super.onResponse(request, response);
                                    // Success needs both a successful transport result and a
                                    // response code of 0; if either fails, the body is logged as a
                                    // warning.
                                    if (response.isSuccess() && response.getCode() == 0) {
                                        LOG.info(LogModule.TRANSACTION, "success, json: [%s]", response.getBody());
                                    } else {
                                        LOG.warning(LogModule.TRANSACTION, "fail, json: [%s]", response.getBody());
                                    }
                                }
                            })
                            .build();
                    httpRequest.execute();
                } else {
                    // Invalid input is only logged; the page gets no callback.
                    LOG.warning(LogModule.TRANSACTION, "参数非法");
                }
            }
        });
    }
}
