/*
 * Bridges a WebView page to the certificate and crypto features of CertManager. Each method
 * exposed to JavaScript takes a JSON string, parses and checks it into a parameter object, builds
 * a SecurityUser from its fields and hands the work to the CertManager singleton with this object
 * as the ISecurityResultHandler. The matching on...Complete callbacks then forward the outcome to
 * the page's SecurityJsCallback, found through findSecurityJSMethod. That lookup returns null once
 * the WebView is detached, so late results are quietly discarded. PIN creation comes back
 * differently: it arrives as a CreatePinEvent on EventBus, which this object subscribes to only
 * between onControllerCreate and onControllerDestroy.
 */
package cn.meldario.lib.security.jsinterface;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.prefs.PrefsUtil;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.toast.ToastUtils;
import cn.talrolor.lib.util.text.CharSequenceUtils;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.util.utils.UserSession;
import cn.talrolor.lib.webview.component.PageController;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;
import cn.talrolor.lib.webview.core.activity.AbstractWebViewActivity;
import cn.meldario.lib.security.CertManager;
import cn.meldario.lib.security.core.ISecurityResultHandler;
import cn.meldario.lib.security.jscallback.SecurityJsCallback;
import cn.meldario.lib.security.model.Cert;
import cn.meldario.lib.security.model.CreatePinEvent;
import cn.meldario.lib.security.model.DecryptResult;
import cn.meldario.lib.security.model.EnumAESModel;
import cn.meldario.lib.security.model.EnumAlgorithm;
import cn.meldario.lib.security.model.EnumExistStatus;
import cn.meldario.lib.security.model.CertOrder;
import cn.meldario.lib.security.model.SecurityUser;
import cn.meldario.lib.security.model.js.ApplyCertJSParameter;
import cn.meldario.lib.security.model.js.BatchDecryptDatasJSParameter;
import cn.meldario.lib.security.model.js.CreateApplyCertOrderJSParameter;
import cn.meldario.lib.security.model.js.CreateUpdateCertDateOrderJSParameter;
import cn.meldario.lib.security.model.js.DecDataJSParameter;
import cn.meldario.lib.security.model.js.DecryptDigitalEnvelopeAndDataJSParameter;
import cn.meldario.lib.security.model.js.EncDataJSParameter;
import cn.meldario.lib.security.model.js.GetCertStatusResult;
import cn.meldario.lib.security.model.js.QueryCertStatusJSParameter;
import cn.meldario.lib.security.model.js.SignatureJSParameter;
import cn.meldario.lib.security.model.js.UpdateCertDateJSParameter;
import cn.meldario.lib.security.model.js.VerifySignatureJSParameter;
import cn.meldario.lib.security.pin.CreatePinActivity;
import cn.meldario.lib.security.pin.InputPinDialogFragment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 安全控件 jsonbridge
 */
@Keep
public class SecurityJSInterface extends SimpleJSInterface implements ISecurityResultHandler {

    /**
     * Registers on EventBus after the base setup, so this instance only receives CreatePinEvent
     * while its page controller is alive; onControllerDestroy must undo it.
     */
    @Override
    public void onControllerCreate(PageController pageController, Uri url, long eventId) {
        super.onControllerCreate(pageController, url, eventId);
        // Without this registration onReceiveCreatePinEvent is never called, and the page never
        // learns the outcome of showCreatePinPage.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onControllerDestroy() {
        super.onControllerDestroy();
        // Unregisters so the bus stops holding this interface and stops delivering events to it
        // after its page controller is gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 是否授权指纹
     */
    @JavascriptInterface
    public boolean getIsAuthFingerprint() {
        LOG.info(LogModule.SECURITY, "是否授权指纹");
        // The key is built per user, so with user id 42 the flag is read from "Finger_42"; a user
        // with nothing stored counts as not authorised (false).
        boolean ifAuth = PrefsUtil.getBoolean(getActivity(), "Finger_" + UserSession.getUserId(), false);//是否授权指纹
        LOG.info(LogModule.SECURITY, "是否授权指纹" + ifAuth);
        return ifAuth;
    }

    /**
     * Opens CreatePinActivity and passes this controller's eventId as an extra; the result is not
     * returned here but arrives later through onReceiveCreatePinEvent.
     */
    @JavascriptInterface
    public void showCreatePinPage() {
        LOG.info(LogModule.SECURITY, "showCreatePinPage");

        // The work is wrapped in a Runnable and passed to execute rather than done directly on the
        // calling thread.
        execute(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(getActivity(), CreatePinActivity.class);
                intent.putExtra("eventId", getEventId());
                getActivity().startActivity(intent);
            }
        });
    }

    @Subscribe
    public void onReceiveCreatePinEvent(CreatePinEvent event) {
        // Every registered instance of this interface receives each CreatePinEvent, so only the
        // one whose eventId matches the id sent with CreatePinActivity forwards it; the others
        // ignore it.
        if (event.getEventId() == getEventId()) {
            LOG.info(LogModule.SECURITY, "Receive CreatePinEvent, event: [%s]", event);

            SecurityJsCallback jsMethod = findSecurityJSMethod();
            if (jsMethod != null) {
                // Error code, message and the new PIN are passed to the page unchanged.
                jsMethod.onCreatePinComplete(event.getErrorCode(), event.getErrorMsg(), event.getPin());
            }
        }
    }

    /**
     * Chooses the dialog title from the current page URL: "开标大厅" when the URL contains "bidding",
     * otherwise "扫码服务". For example, a URL with "/bidding/room" in its path gets "开标大厅", and an
     * empty URL keeps the default.
     */
    @JavascriptInterface
    public void showInputPinDialog() {
        LOG.info(LogModule.SECURITY, "showInputPin");
        execute(new Runnable() {
            @Override
            public void run() {

                try {
                    // If the activity is not an AbstractWebViewActivity, this cast throws; the
                    // catch below logs it and control falls through to the default-title path.
                    AbstractWebViewActivity ac = (AbstractWebViewActivity) getActivity();
                    if (ac != null) {
                        final String url = ac.getCurrentUrl();
                        String title = "扫码服务";
                        // The isEmpty check comes first so contains is never called on a null URL.
                        if (!CharSequenceUtils.isEmpty(url) && url.contains("bidding")) {
                            title = "开标大厅";
                        }
                        // This object is handed to the dialog as its handler, which ties the
                        // dialog to this interface's ISecurityResultHandler callbacks.
                        InputPinDialogFragment pinDialogFragment = InputPinDialogFragment.newInstance(SecurityJSInterface.this, title);
                        // The dialog is shown only while the activity exists and is not finishing;
                        // otherwise the fragment is created but never shown.
                        if (getActivity() != null && !getActivity().isFinishing()) {
                            pinDialogFragment.showDialog(getActivity().getSupportFragmentManager(), "InputPinDialogFragment");
                        }
                        // Returning here keeps the fallback below from showing a second dialog
                        // once the first path has succeeded.
                        return;
                    }
                } catch (Exception e) {
                    LOG.info(LogModule.SECURITY, "报错showInputPin");
                }

                // No usable activity: show the dialog with the default title
                InputPinDialogFragment pinDialogFragment = InputPinDialogFragment.newInstance(SecurityJSInterface.this, "扫码服务");
                // Reached when getActivity() returned null or the cast threw. Showing the dialog
                // still needs a live, non-finishing activity, so when getActivity() is null
                // nothing is shown.
                if (getActivity() != null && !getActivity().isFinishing()) {
                    pinDialogFragment.showDialog(getActivity().getSupportFragmentManager(), "InputPinDialogFragment");
                }
            }
        });
    }

    /**
     * Overload that uses the title supplied by the page instead of deriving one from the URL.
     */
    @JavascriptInterface
    public void showInputPinDialog(final String title) {
        LOG.info(LogModule.SECURITY, "showInputPin" + title);
        execute(new Runnable() {
            @Override
            public void run() {
                // The top activity in ActivityStack is finished before the dialog is created.
                // getActivity() is read only after that step.
                ActivityStack.getInstance().finishTopActivity();
                InputPinDialogFragment pinDialogFragment = InputPinDialogFragment.newInstance(SecurityJSInterface.this, title);
                if (getActivity() != null && !getActivity().isFinishing()) {
                    pinDialogFragment.showDialog(getActivity().getSupportFragmentManager(), "InputPinDialogFragment");
                }
            }
        });
    }


    /**
     * Forwards the three PIN-input values to the page as they are; if no callback is found, the
     * values are discarded.
     */
    @Override
    public void onPinInputComplete(final String decryTime, final String residueTime, final String isResubmit) {
        SecurityJsCallback jsMethod = findSecurityJSMethod();
        if (jsMethod != null) {
            jsMethod.onPinInputComplete(decryTime, residueTime, isResubmit);
        }
    }

    /**
     * Flow: a repeat-click guard, then parsing and validation, then CertManager.applyCert. Every
     * early exit still reports to the page through onApplyCertComplete, with success false and an
     * empty cert list.
     */
    @JavascriptInterface
    public void applyCert(final String parameterJson) {
        LOG.info(LogModule.SECURITY, "applyCert, json: [%s]", parameterJson);
        execute(new Runnable() {
            @Override
            public void run() {

                // The guard key names this action, so each bridge method has its own guard. A
                // rejected repeat still produces a failure callback instead of returning silently.
                if (!canPerformClickAction("SecurityJSInterface.applyCert")) {
                    onApplyCertComplete(false, "申请证书失败: [重复点击]", new ArrayList<Cert>());
                    return;
                }

                ApplyCertJSParameter parameter = JsonUtils.parseObject(parameterJson, ApplyCertJSParameter.class);
                // A null parameter covers JSON that could not be parsed; isValid covers parsed
                // JSON whose fields fail the parameter's own checks.
                if (parameter == null || !parameter.isValid()) {
                    onApplyCertComplete(false, "申请证书失败: [参数不合法]", new ArrayList<Cert>());
                    return;
                }

                CertManager.getInstance().applyCert(parameter.getCaId(), parameter.getOrderId(), SecurityJSInterface.this);
            }
        });
    }

    /**
     * Only success and errorMsg reach the page; the certs list is used by neither this method nor
     * the page callback.
     */
    @Override
    public void onApplyCertComplete(boolean success, String errorMsg, List<Cert> certs) {
        LOG.info(LogModule.SECURITY, "通知前端申请结果: [%s]，[%s]", success, errorMsg);
        SecurityJsCallback jsMethod = findSecurityJSMethod();
        if (jsMethod != null) {
            jsMethod.onApplyCertComplete(success, errorMsg);
        }
    }

    @JavascriptInterface
    public void updateCertDate(final String parameterJson) {
        LOG.info(LogModule.SECURITY, "updateCertDate, json: [%s]", parameterJson);
        // Same guard, validate and delegate sequence as applyCert. Here the failure paths pass
        // null certs, which onUpdateCertDateComplete ignores anyway.
        execute(new Runnable() {
            @Override
            public void run() {

                if (!canPerformClickAction("SecurityJSInterface.updateCertDate")) {
                    onUpdateCertDateComplete(false, "更新证书日期失败: [重复点击]", null);
                    return;
                }

                UpdateCertDateJSParameter parameter = JsonUtils.parseObject(parameterJson, UpdateCertDateJSParameter.class);
                if (parameter == null || !parameter.isValid()) {
                    onUpdateCertDateComplete(false, "更新证书日期失败: [参数不合法]", null);
                    return;
                }

                // Besides caId and orderId, the envelope serial values from the page are passed
                // through to CertManager unchanged.
                CertManager.getInstance().updateCertDate(parameter.getCaId(), parameter.getOrderId(), parameter.getEnvsn(), parameter.getEnvSnCode(), SecurityJSInterface.this);
            }
        });
    }

    @Override
    public void onUpdateCertDateComplete(boolean success, String errorMsg, List<Cert> certs) {
        SecurityJsCallback jsMethod = findSecurityJSMethod();
        if (jsMethod != null) {
            jsMethod.onUpdateCertDateComplete(success, errorMsg);
        }
    }

    @JavascriptInterface
    public void queryCertStatus(final String parameterJson) {
        LOG.info(LogModule.SECURITY, "查询证书状态, json: [%s]", parameterJson);

        // Unlike the order and apply actions, status queries have no repeat-click guard, so each
        // call starts a new query.
        execute(new Runnable() {
            @Override
            public void run() {
                QueryCertStatusJSParameter parameter = JsonUtils.parseObject(parameterJson, QueryCertStatusJSParameter.class);
                if (parameter == null || !parameter.isValid()) {
                    // Invalid input is reported as an empty result list, not as an error, so the
                    // page cannot tell it apart from a query that matched nothing.
                    onQueryCertStatusComplete(new ArrayList<GetCertStatusResult>());
                    return;
                }

                List<SecurityUser> users = new ArrayList<>();
                // Each Data entry becomes one SecurityUser, in the same order, so two entries
                // produce a two-element list. The caId is left null, and only the listed fields
                // are copied.
                for (QueryCertStatusJSParameter.Data data : parameter.getDatas()) {
                    SecurityUser user = new SecurityUser(null);
                    user.setCertType(data.getCertType());
                    user.setCaUserId(data.getCaUserId());
                    user.setPublicKey(data.getPublicKey());

                    user.setStatus(data.getStatus());
                    user.setToTime(data.getToTime());
                    user.setNowDate(data.getNowDate());
                    users.add(user);
                }

                CertManager.getInstance().queryCertStatus(users, SecurityJSInterface.this);
            }
        });
    }

    @Override
    public void onQueryCertStatusComplete(List<GetCertStatusResult> results) {
        SecurityJsCallback jsMethod = findSecurityJSMethod();
        if (jsMethod != null) {
            jsMethod.onQueryCertStatusComplete(results);
        }
    }

    @JavascriptInterface
    public void signature(final String parameterJson) {
        LOG.info(LogModule.SECURITY, "signature");
        execute(new Runnable() {
            @Override
            public void run() {
                SignatureJSParameter parameter = JsonUtils.parseObject(parameterJson, SignatureJSParameter.class);

                if (parameter == null || !parameter.isValid()) {
                    onSignatureComplete(false, "签名失败 [参数不合法]", null);
                    return;
                }

                // Only the value 1 selects RSA_2048; every other value, including 0 and 2, selects
                // SM2.
                EnumAlgorithm algorithm = parameter.getAlgorithm() == 1 ? EnumAlgorithm.RSA_2048 : EnumAlgorithm.SM2;
                SecurityUser user = new SecurityUser(null);
                user.setCaUserId(parameter.getCaUserId());
                // The PIN travels inside the SecurityUser, so the signing step in CertManager gets
                // both the user id and the PIN from one object.
                user.setPin(parameter.getPin());

                CertManager.getInstance().signature(algorithm, user, parameter.getPlaintext(), parameter.isPretreatmentPlaintext(), SecurityJSInterface.this);
            }
        });
    }

    @Override
    public void onSignatureComplete(boolean success, String errorMsg, String signature) {
        SecurityJsCallback jsMethod = findSecurityJSMethod();
        if (jsMethod != null) {
            jsMethod.onSignatureComplete(success, errorMsg, signature);
        }

    }

    @JavascriptInterface
    public void verifySignature(final String parameterJson) {
        LOG.info(LogModule.SECURITY, "signature, json: [%s]", parameterJson);
        execute(new Runnable() {
            @Override
            public void run() {
                VerifySignatureJSParameter parameter = JsonUtils.parseObject(parameterJson, VerifySignatureJSParameter.class);

                if (parameter == null || !parameter.isValid()) {
                    onVerifySignatureComplete(false, "验签失败 [参数不合法]");
                    return;
                }

                // Uses the same 1-means-RSA_2048, else-SM2 mapping as signature. No PIN is set,
                // because verification gets only the user id, plaintext and signature.
                EnumAlgorithm algorithm = parameter.getAlgorithm() == 1 ? EnumAlgorithm.RSA_2048 : EnumAlgorithm.SM2;
                SecurityUser user = new SecurityUser(null);
                user.setCaUserId(parameter.getCaUserId());

                CertManager.getInstance()
                        .verifySignature(algorithm, user, parameter.getPlaintext(), parameter.getSignature(), parameter.isPretreatmentPlaintext(), SecurityJSInterface.this);
            }
        });
    }

    /**
     * The verification result is only logged; nothing is forwarded to the page.
     */
    @Override
    public void onVerifySignatureComplete(boolean success, String errorMsg) {
        LOG.info(LogModule.SECURITY, "Verify signature completed, success: [%s], errorMsg: [%s]", success, errorMsg);
    }

    @JavascriptInterface
    public void encData(final String parameterJson) {
        LOG.info(LogModule.SECURITY, "decData");
        execute(new Runnable() {
            @Override
            public void run() {

                // Only a null parse is rejected here; there is no isValid check, so empty fields
                // go on to CertManager.
                EncDataJSParameter parameter = JsonUtils.parseObject(parameterJson, EncDataJSParameter.class);
                if (parameter == null) {
                    onEncDataComplete(false, "加密失败 [参数不合法]", null);
                    return;
                }

                SecurityUser user = new SecurityUser(null);
                user.setPin(parameter.getPin());
                user.setCaUserId(parameter.getCaUserId());

                // The algorithm is fixed to SM2 whatever the page sends.
                CertManager.getInstance().encData(EnumAlgorithm.SM2, user, parameter.getText(), SecurityJSInterface.this);
            }
        });
    }

    /**
     * The result is handled natively rather than sent to the page: on success a toast is shown and
     * the ciphertext is copied to the clipboard, and on failure errorMsg is shown as a toast.
     */
    @Override
    public void onEncDataComplete(boolean success, String errorMsg, String ciphertext) {
        LOG.info(LogModule.SECURITY, "onEncDataComplete, success: [%s], errorMsg: [%s], ciphertext: [%s]", success, errorMsg, ciphertext);
        if (success) {
            ToastUtils.showTextToast(AppContext.get(), "加密成功，已经拷贝到粘贴板");
            DevicesUtils.copyToClipboard(AppContext.get(), ciphertext);
        } else {
            ToastUtils.showTextToast(AppContext.get(), errorMsg);
        }
    }

    @JavascriptInterface
    public void privateKeyDecryptData(final String parameterJson) {
        LOG.info(LogModule.SECURITY, "decryptData");
        execute(new Runnable() {
            @Override
            public void run() {
                DecDataJSParameter parameter = JsonUtils.parseObject(parameterJson, DecDataJSParameter.class);

                if (parameter == null || !parameter.isValid()) {
                    onDecryptDataComplete(false, "解密失败 [参数不合法]", null);
                    return;
                }

                // Here the SecurityUser is built with the caId, unlike the signing paths, which
                // pass null. The caId is also passed to decryptData on its own.
                SecurityUser user = new SecurityUser(parameter.getCaId());
                user.setCaUserId(parameter.getCaUserId());
                user.setPin(parameter.getPin());

                CertManager.getInstance().decryptData(parameter.getCaId(), parameter.getCertAlgorithm(), user, parameter.getCiphertext(), SecurityJSInterface.this);
            }
        });
    }

    @Override
    public void onDecryptDataComplete(boolean success, String errorMsg, String plaintext) {
        SecurityJsCallback jsMethod = findSecurityJSMethod();
        if (jsMethod != null) {
            jsMethod.onDecryptDataComplete(success, errorMsg, plaintext);
        }

    }

    /**
     * Reuses the page's plain decrypt callback, so the page cannot tell which path produced the
     * result, and anKey is not forwarded.
     */
    @Override
    public void onASYDecryptDataComplete(boolean success, String errorMsg, String plaintext, String anKey) {
        SecurityJsCallback jsMethod = findSecurityJSMethod();
        if (jsMethod != null) {
            jsMethod.onDecryptDataComplete(success, errorMsg, plaintext);
        }
    }

    /**
     * Required by ISecurityResultHandler; byte-array AES results are not acted on here.
     */
    @Override
    public void onDecryptDataWithAESComplete(boolean success, String errorMsg, byte[] plaintext) {

    }

    /**
     * Required by ISecurityResultHandler; file AES results are not acted on here.
     */
    @Override
    public void onDecryptFileWithAESComplete(boolean success, String errorMsg, File plaintextFile) {

    }

    @JavascriptInterface
    public void batchDecryptDatas(final String parameterJson) {
        LOG.info(LogModule.SECURITY, "batchDecryptDatas");
        execute(new Runnable() {
            @Override
            public void run() {
                BatchDecryptDatasJSParameter parameter = JsonUtils.parseObject(parameterJson, BatchDecryptDatasJSParameter.class);

                // Invalid input only logs a warning; no callback of any kind reaches the page on
                // this path.
                if (parameter == null || !parameter.isValid()) {
                    LOG.warning(LogModule.SECURITY, "参数不合法");
                    return;
                }

                SecurityUser user = new SecurityUser(parameter.getCaId());
                user.setCaUserId(parameter.getCaUserId());
                user.setPin(parameter.getPin());

                // All ciphertexts are passed as one list, so a single CertManager call handles the
                // whole batch.
                CertManager.getInstance().batchDecryptDatas(parameter.getCaId(), parameter.getCertAlgorithm(), user, parameter.getCiphertexts(), SecurityJSInterface.this);
            }
        });
    }

    @Override
    public void onBatchDecryptDatasComplete(boolean success, String errorMsg, List<DecryptResult> results) {
        // The outcome is only logged, never forwarded. Calling size() means results must be
        // non-null when CertManager calls this.
        LOG.info(LogModule.SECURITY, "batchDecryptDatas, success: [%s], errorMsg: [%s], resultCount: [%s]", success, errorMsg, results.size());
    }

    /**
     * The remaining empty overrides exist to satisfy ISecurityResultHandler; none of these results
     * reach the page.
     */
    @Override
    public void onModifyCertComplete(boolean success, String errorMsg, List<Cert> certs) {

    }

    @Override
    public void onUpdatePinComplete(boolean success, String errorMsg) {

    }

    @Override
    public void onQueryCertsComplete(EnumExistStatus existStatus, String errorMsg, List<Cert> certs) {

    }

    @Override
    public void onQueryCertComplete(EnumExistStatus existStatus, String errorMsg, Cert cert) {

    }

    @Override
    public void onQueryEncPrivateKey(boolean success, String errorMsg, String encPrivateKey) {

    }

    @JavascriptInterface
    public void decryptDigitalEnvelopeAndData(final String parameterJson) {
        LOG.info(LogModule.SECURITY, "decryptDigitalEnvelopeAndData");

        execute(new Runnable() {
            @Override
            public void run() {
                DecryptDigitalEnvelopeAndDataJSParameter parameter = JsonUtils.parseObject(parameterJson, DecryptDigitalEnvelopeAndDataJSParameter.class);

                if (parameter == null || !parameter.isValid()) {
                    // Failure passes empty strings rather than null for cert and data, so the page
                    // always receives string values.
                    onDecryptDigitalEnvelopeAndDataComplete(false, "解密失败 [参数不合法]", "", "");
                    return;
                }

                EnumAESModel aesModel = null;
                // Maps the page's symmetric algorithm onto EnumAESModel: AES_ECB becomes ECB and
                // AES_CBC becomes CBC. Any other constant leaves aesModel null, and that null is
                // what CertManager receives.
                switch (parameter.getSymmetricEncryptAlgorithm()) {
                    case AES_ECB:
                        aesModel = EnumAESModel.ECB;
                        break;
                    case AES_CBC:
                        aesModel = EnumAESModel.CBC;
                        break;
                }
                SecurityUser user = new SecurityUser(parameter.getCaId());
                user.setCaUserId(parameter.getCaUserId());
                user.setPin(parameter.getPin());

                // Gives CertManager both the digital envelope and the ciphertext, together with
                // the AES mode chosen above.
                CertManager.getInstance().decryptDigitalEnvelopeAndData(parameter.getCaId(), parameter.getCertAlgorithm(), user, aesModel, parameter.getDigitalEnvelope(), parameter.getCiphertext(), SecurityJSInterface.this);
            }
        });
    }

    @Override
    public void onDecryptDigitalEnvelopeAndDataComplete(boolean success, String errorMsg, String cert, String data) {
        SecurityJsCallback jsMethod = findSecurityJSMethod();
        if (jsMethod != null) {
            // Both the cert string and the data string from the envelope decryption are forwarded
            // to the page.
            jsMethod.onDecryptDigitalEnvelopeAndDataComplete(success, errorMsg, cert, data);
        }
    }

    @JavascriptInterface
    public void createApplyCertOrder(final String parameterJson) {
        LOG.info(LogModule.SECURITY, "创建ca订单json: [%s]", parameterJson);

        execute(new Runnable() {
            @Override
            public void run() {

                // Result codes on this path are strings: "3" for a rejected repeat click and "2"
                // for invalid parameters.
                if (!canPerformClickAction("SecurityJSInterface.createApplyCertOrder")) {
                    onCreateApplyCertOrderComplete("3", "创建申请证书订单失败 [重复点击]", null);
                    return;
                }

                CreateApplyCertOrderJSParameter parameter = JsonUtils.parseObject(parameterJson, CreateApplyCertOrderJSParameter.class);

                if (parameter == null || !parameter.isValid()) {
                    onCreateApplyCertOrderComplete("2", "创建申请证书订单失败 [参数不合法]", null);
                    return;
                }

                // The algorithm is fixed to SM2; isUnit, caId, orderId and invoiceTitle come from
                // the page.
                CertManager.getInstance().createApplyCertOrder(parameter.isUnit(), parameter.getCaId(), EnumAlgorithm.SM2,
                        parameter.getOrderId(), parameter.getInvoiceTitle(), SecurityJSInterface.this);
            }
        });
    }

    @Override
    public void onCreateApplyCertOrderComplete(String code, String message, CertOrder order) {
        SecurityJsCallback jsMethod = findSecurityJSMethod();
        if (jsMethod != null) {
            // Only the code and message reach the page; the CertOrder is not forwarded.
            jsMethod.onCreateApplyCertOrderComplete(code, message);
        }
    }

    @JavascriptInterface
    public void modifyCert(final String parameterJson) {
        LOG.info(LogModule.SECURITY, "创建变更证书订单json: [%s]", parameterJson);

        execute(new Runnable() {
            @Override
            public void run() {

                if (!canPerformClickAction("SecurityJSInterface.modifyCert")) {
                    onCreateModifyCertOrderComplete("3", "变更证书失败 [重复点击]", null);
                    return;
                }

                // Reuses CreateApplyCertOrderJSParameter, which also carries the envsn, certId,
                // endTime and oldCaUserId fields needed for a modification.
                CreateApplyCertOrderJSParameter parameter = JsonUtils.parseObject(parameterJson, CreateApplyCertOrderJSParameter.class);

                if (parameter == null || !parameter.isValid()) {
                    // Here invalid parameters are reported with code "1", while the create-order
                    // paths use "2"; "3" still means a repeat click.
                    onCreateModifyCertOrderComplete("1", "变更证书失败 [参数不合法]", null);
                    return;
                }

                // Same SM2-fixed order call as createApplyCertOrder, extended with the existing
                // cert's serial, id, end time and previous CA user id.
                CertManager.getInstance().createModifyCertOrder(parameter.isUnit(), parameter.getCaId(),
                        parameter.getEnvsn(), EnumAlgorithm.SM2,
                        parameter.getOrderId(), parameter.getInvoiceTitle(),
                        parameter.getCertId(), parameter.getEndTime(), parameter.getOldCaUserId(), SecurityJSInterface.this);


            }
        });
    }

    /**
     * Logs the message before checking for the callback, so the message is logged even when the
     * page cannot be reached.
     */
    @Override
    public void onCreateModifyCertOrderComplete(String code, String message, CertOrder order) {
        SecurityJsCallback jsMethod = findSecurityJSMethod();
        LOG.info(LogModule.SECURITY, "变更证书返回前端json: [%s]", message);
        if (jsMethod != null) {
            jsMethod.onCreateModifyCertOrderComplete(code, message);
        }
    }

    @JavascriptInterface
    public void recoverCert(final String parameterJson) {
        LOG.info(LogModule.SECURITY, "创建恢复证书订单json: [%s]", parameterJson);

        execute(new Runnable() {
            @Override
            public void run() {

                if (!canPerformClickAction("SecurityJSInterface.recoverCert")) {
                    onCreateRecoverCertOrderComplete("3", "恢复证书失败 [重复点击]", null);
                    return;
                }

                // Recovery parses the same parameter class and uses the same codes as modifyCert
                // ("3" for a repeat click, "1" for invalid input).
                CreateApplyCertOrderJSParameter parameter = JsonUtils.parseObject(parameterJson, CreateApplyCertOrderJSParameter.class);

                if (parameter == null || !parameter.isValid()) {
                    onCreateRecoverCertOrderComplete("1", "恢复证书失败 [参数不合法]", null);
                    return;
                }

                // The argument list matches createModifyCertOrder exactly; only the CertManager
                // method differs.
                CertManager.getInstance().createRecoverCertOrder(parameter.isUnit(), parameter.getCaId(),
                        parameter.getEnvsn(), EnumAlgorithm.SM2,
                        parameter.getOrderId(), parameter.getInvoiceTitle(),
                        parameter.getCertId(), parameter.getEndTime(), parameter.getOldCaUserId(), SecurityJSInterface.this);
            }
        });
    }

    @Override
    public void onCreateRecoverCertOrderComplete(String code, String message, CertOrder order) {
        SecurityJsCallback jsMethod = findSecurityJSMethod();
        LOG.info(LogModule.SECURITY, "恢复证书返回前端json: [%s]", message);
        if (jsMethod != null) {
            jsMethod.onCreateRecoverCertOrderComplete(code, message);
        }
    }

    @JavascriptInterface
    public void createUpdateCertDateOrder(final String parameterJson) {
        LOG.info(LogModule.SECURITY, "续费证书json: [%s]", parameterJson);

        execute(new Runnable() {
            @Override
            public void run() {

                // Renewal uses code "3" for a repeat click and "2" for invalid parameters, the
                // same as createApplyCertOrder.
                if (!canPerformClickAction("SecurityJSInterface.createUpdateCertDateOrder")) {
                    onCreateUpdateCertDateOrderComplete("3", "续费证书订单失败 [重复点击]", null);
                    return;
                }

                CreateUpdateCertDateOrderJSParameter parameter = JsonUtils.parseObject(parameterJson, CreateUpdateCertDateOrderJSParameter.class);

                if (parameter == null || !parameter.isValid()) {
                    onCreateUpdateCertDateOrderComplete("2", "续费证书订单失败 [参数不合法]", null);
                    return;
                }

                // No isUnit or invoiceTitle here; the renewal order is identified by caId,
                // orderId, envsn, certId, endTime and oldCaUserId, with SM2 fixed.
                CertManager.getInstance().createUpdateCertDateOrder(parameter.getCaId(), EnumAlgorithm.SM2, parameter.getOrderId(), parameter.getEnvsn()
                        , parameter.getCertId(), parameter.getEndTime(), parameter.getOldCaUserId(), SecurityJSInterface.this);

            }
        });

    }

    @Override
    public void onCreateUpdateCertDateOrderComplete(String code, String message, CertOrder order) {
        SecurityJsCallback jsMethod = findSecurityJSMethod();
        if (jsMethod != null) {
            jsMethod.onCreateUpdateCertDateOrderComplete(code, message);
        }
    }


    /**
     * Central lookup used by every forwarding callback. A missing callback is only logged, and a
     * detached WebView forces null even when a callback was found, so callers must always
     * null-check the result.
     */
    private SecurityJsCallback findSecurityJSMethod() {
        SecurityJsCallback method = findJSMethod(SecurityJsCallback.class);
        if (method == null) {
            LOG.warning(LogModule.VERIFY_PERSONAL, "Can not find [SecurityJSMethod]");
        }

        // The detach check runs after the lookup and takes precedence over it: a found callback is
        // dropped once the WebView is detached.
        if (isWebViewDetached()) {
            LOG.warning(LogModule.VERIFY_COMPANY, "WebView detached");
            return null;
        }

        return method;
    }


    /**
     * Answers the handler's cancellation query with the WebView's detach state, so once the page's
     * WebView is detached this handler reports itself as canceled.
     */
    @Override
    public boolean isCanceled() {
        return isWebViewDetached();
    }


}
