/*
 * Shows a bottom-anchored six-digit PIN dialog and reports the outcome to an
 * ISecurityResultHandler as a code plus PIN. A completed entry triggers a GET for the user's
 * stored PIN, and the typed value is compared with it in verifyPin. When pageSource is the
 * fingerprint-authorization marker, a match instead posts an enable-fingerprint setting through
 * enableFingerprintLogin. Otherwise the fingerprint hint starts a chain: queryFingerprintSetting
 * checks the server setting, authenticateFingerprint runs the device sensor, and verifyPin then
 * fetches the PIN without comparing it. The resultSent and dismissed flags, shared with onDismiss,
 * keep the handler to a single report, where "-1" means the dialog closed without success.
 */
package cn.meldario.lib.security.pin;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.talrolor.lib.network.request.core.HttpCallback;
import cn.talrolor.lib.network.request.base.HttpRequest;
import cn.talrolor.lib.network.request.model.BodyFormat;
import cn.talrolor.lib.network.request.model.HttpMethod;
import cn.talrolor.lib.network.request.model.HttpResponse;
import cn.talrolor.lib.network.request.model.RequestBody;
import cn.talrolor.lib.umeng.UMengManager;
import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.util.compatible.SimpleDialogFragment;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.prefs.PrefsUtil;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.system.KeyboardUtils;
import cn.talrolor.lib.util.toast.ToastUtils;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.util.utils.UserSession;
import cn.meldario.lib.security.R;
import cn.meldario.lib.security.SecurityFactory;
import cn.meldario.lib.security.core.ISecurityResultHandler;
import cn.meldario.lib.security.model.AbstractConfiguration;
import cn.meldario.lib.security.model.EnumSecurityPlatform;

import com.codersun.fingerprintcompat.AonFingerChangeCallback;
import com.codersun.fingerprintcompat.FingerManager;
import com.codersun.fingerprintcompat.SimpleFingerCheckCallback;
import com.tuo.customview.VerificationCodeView;

import java.util.HashMap;
import java.util.Map;

/**
 * Pin码输入页面
 */
@SuppressWarnings("ConstantConditions")
public class InputPinDialogFragment extends SimpleDialogFragment implements VerificationCodeView.InputCompleteListener {
    /**
     * Created in setupDialog; the network callbacks read it later to hide the keyboard, so it must
     * be set before any request is started.
     */
    private PinView pinView;
    /**
     * Holds only the latest PIN lookup; each verifyPin call replaces it.
     */
    private HttpRequest request;
    /**
     * Set once in onDismiss; PIN lookup responses that arrive after that are logged but otherwise
     * ignored.
     */
    private boolean dismissed = false;
    //标记页面
    private String pageSource;
    //标记是否已发送过结果，以免重复发送
    private boolean resultSent = false;
    /**
     * May be null; every call site checks it before reporting.
     */
    private ISecurityResultHandler resultHandler;
    //指纹锁
    private TextView fingerprintHint;

    /**
     * Sets the handler and page marker directly on the new instance, so callers must use this
     * factory rather than the constructor to get a working dialog.
     */
    public static InputPinDialogFragment newInstance(ISecurityResultHandler resultHandler, String pageSource) {
        InputPinDialogFragment fragment = new InputPinDialogFragment();
        fragment.resultHandler = resultHandler;
        fragment.pageSource = pageSource;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar);
    }

    /**
     * Builds its own Dialog from the host activity and widens its window to full width at the
     * bottom of the screen, so it appears like a keypad sheet.
     */
    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final FragmentActivity hostContext = getHostActivity();
        Dialog dialog = new Dialog(hostContext, R.style.AlertDialogStyle_Translucent);
        dialog.setContentView(R.layout.lib_security_dialog_input_pin);
        TextView back = (TextView) dialog.findViewById(R.id.lib_security_dialog_back);
        TextView zw = (TextView) dialog.findViewById(R.id.lib_security_dialog_zw);
        dialog.setCanceledOnTouchOutside(false);

        //get our params and set them to the necessary views
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.BOTTOM;    // 可设置dialog的位置
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(params);

        // Views are looked up on the dialog itself, so setup runs after setContentView.
        setupDialog(dialog);
        return dialog;
    }

    private void setupDialog(Dialog dialog) {
        // The same view id is looked up as zw in onCreateDialog and as fingerprintHint here; only
        // fingerprintHint is used.
        pinView = (PinView) dialog.findViewById(R.id.lib_security_dialog_input_pin_code);
        fingerprintHint = (TextView) dialog.findViewById(R.id.lib_security_dialog_zw);
        pinView.setInputCompleteListener(this);

        //自动弹出软键盘
        pinView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 50 ms after setup so the edit text is attached before focus and the soft
                // keyboard are requested.
                pinView.getEditText().requestFocus();
                KeyboardUtils.showSoftInput2(pinView.getEditText());
            }
        }, 50);

        //判断是否是需要显示指纹锁，当指纹支持
        if(pageSource!=null && pageSource.equals("授权指纹")){
            fingerprintHint.setVisibility(View.GONE);
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only DEVICE_UNSUPPORTED hides the hint; with sensor support but no enrolled
            // fingerprints it stays visible, and authenticateFingerprint reports that case when
            // tapped.
            switch (FingerManager.checkSupport(getHostContext())) {
                case DEVICE_UNSUPPORTED:
                    fingerprintHint.setVisibility(View.GONE);
                    break;
                case SUPPORT:
                    break;
                case SUPPORT_WITHOUT_DATA:
                    break;
                default:
                    break;
            }
        }else{
            fingerprintHint.setVisibility(View.GONE);
        }

        // Closing through back also goes through onDismiss, which sends the "-1" result if nothing
        // was reported yet.
        dialog.findViewById(R.id.lib_security_dialog_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(pinView.getEditText());
                dismiss();//隐藏输入CA框
            }
        });

        // The fingerprint path starts with a server check of whether fingerprint use is enabled
        // for this user and device, not with the sensor.
        dialog.findViewById(R.id.lib_security_dialog_zw).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryFingerprintSetting();
            }
        });
    }

    @Override
    public void inputComplete() {
        String inputContent = pinView.getInputContent();
        // The listener may fire with a partial entry; only exactly six characters start a lookup,
        // so "12345" does nothing.
        if(StringUtils.isNotEmpty(inputContent) && inputContent.length() == 6) {
            LOG.info(LogModule.PIN, "inputContent length: [%s]", inputContent.length());
            verifyPin(inputContent, "pin");
        }
    }


    /**
     * Type "pin" compares the server PIN with inputContent; any other Type, as used after a
     * fingerprint match, accepts any non-empty server PIN and ignores inputContent.
     */
    private void verifyPin(final String inputContent, final String Type) {
        String userId = UserSession.getUserId();
        // The lookup endpoint comes from the SANWEI platform configuration, cast to
        // AbstractConfiguration.
        final String reqBaseUrl = ((AbstractConfiguration) SecurityFactory.createSecurity(EnumSecurityPlatform.SANWEI).getConfiguration()).getGetUserCAPinUrl();
        final String url = reqBaseUrl + "?userId=" + userId;

        // Cacheable and tagged so the request library can identify it; the callback decides
        // legality and whether to report or show an error.
        request = new HttpRequest.HttpRequestBuilder().setUrl(url).setMethod(HttpMethod.HttpGet).setTag("getUserCAPinApi").setCacheable(true).setCallback(new HttpCallback() {
            @Override
            public void onResponse(@NonNull HttpRequest request, @NonNull HttpResponse response) {
                super.onResponse(request, response);

                // Success needs both transport success and error code 0; anything else takes the
                // error-message branch below.
                boolean isResponseSuccess = response.isSuccess() && (response.getErrorCode() == 0);
                String pin = null;
                if (isResponseSuccess) {
                    try {
                        // The stored PIN is the string "data" field of the JSON body; a parse
                        // failure leaves pin null, which is then reported as no PIN set rather
                        // than as a network error.
                        com.alibaba.fastjson.JSONObject analysis = com.alibaba.fastjson.JSON.parseObject(response.getBody());
                        if (analysis != null) {
                            pin = analysis.getString("data");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                //定义一个状态，来判断密码是否正确
                boolean isPinLegal = false;
                // Exactly one of isPinLegal or errorMsg ends up set: a mismatch, a missing PIN, or
                // a failed response wrapped with the server message, which falls back to a generic
                // text when empty.
                String errorMsg = null;
                if (isResponseSuccess) {
                    if(StringUtils.isNotEmpty(pin)) {
                        if (Type.equals("pin")) {
                            if (pin.equals(inputContent)) {
                                isPinLegal = true;
                            } else {
                                errorMsg = "密码错误";
                            }
                        } else {
                            isPinLegal = true;
                        }
                    } else {
                        errorMsg = "未设置CA证书密码";
                    }
                } else {
                    String rawErrorMsg = response.getErrorMessage();
                    if (StringUtils.isEmpty(rawErrorMsg)) {
                        rawErrorMsg = "未知错误";
                    }
                    errorMsg = String.format("比对CA证书密码出错 [%s]", rawErrorMsg);
                }

                LOG.info(LogModule.PIN, "isPinLegal: [%s], errorMsg: [%s], dismissed: [%s]", isPinLegal, errorMsg, dismissed);

                // Skips reporting and toasts once the user has closed the dialog, so a late
                // response cannot reopen the flow or double-report.
                if (!dismissed) {

                    if (isPinLegal) {
                        KeyboardUtils.hideSoftInput(pinView.getEditText());
                        // On the authorization page a correct PIN is only the first step; the
                        // result is sent after the enable-fingerprint call succeeds.
                        if(pageSource!=null && pageSource.equals("授权指纹")){
                            enableFingerprintLogin(pin);
                        }else {
                            // Marked before dismiss() because dismiss leads to onDismiss, which
                            // would otherwise send "-1" ahead of this success.
                            resultSent = true;
                            dismiss();//隐藏输入CA框
                            if (resultHandler != null) {
                                // Code "0" with the server-side PIN; on the fingerprint path this
                                // is how the PIN reaches the caller without being typed.
                                resultHandler.onPinInputComplete("0", "", pin);
                            }
                        }
                    } else {
                        // On failure the dialog stays open with its current entry, and each failed
                        // attempt is counted by an analytics event tagged with the source page.
                        ToastUtils.showTextToast(AppContext.getContext(), errorMsg);
                        LOG.info(LogModule.SECURITY, "密码错误", "页面：" + pageSource + "::");
                        Map<String, String> params = new HashMap();
                        params.put("SourcePage", pageSource);
                        UMengManager.getInstance().addClickTypeSuccessNumber("page_CA_wrong_password", params);
                    }
                }
            }
        }).build();
        request.execute();
    }

    /**
     * Fires for every close path (back button, success dismiss, system dismissal) and guarantees
     * the handler hears exactly one result.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        dismissed = true;
        if(!resultSent) {//未发送过结果，就发送一次“-1”
            resultSent = true;
            if(resultHandler!=null) {
                resultHandler.onPinInputComplete("-1", "", "");
            }
        }
        // The base implementation runs after the flags are updated, so callbacks already see
        // dismissed as true.
        super.onDismiss(dialog);
    }
    /**
     * The deletion callback from the code view is not needed here.
     */
    @Override
    public void deleteContent() {

    }
    @Override
    protected boolean isTitleVisible() {
        return false;
    }

    /**
     * 调用指纹验证
     * @param pinCode        pin
     * @param flag           1：授权指纹  其他：验证指纹
     */
    private void authenticateFingerprint(final String pinCode, final String flag) {
        // Any exception while setting up the sensor ends in the same "not supported" toast as the
        // API-level check.
        try {
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                ToastUtils.showToastText(getHostContext(), "您的设备不支持指纹", false);
                return;
            }
            // Only SUPPORT continues; the other states toast or return silently, so the sensor is
            // never started without enrolled fingerprints.
            switch (FingerManager.checkSupport(getHostContext())) {
                case DEVICE_UNSUPPORTED:
                    ToastUtils.showToastText(getHostContext(), "您的设备不支持指纹", false);
                    return;
                case SUPPORT:
                    break;
                case SUPPORT_WITHOUT_DATA:
                    ToastUtils.showToastText(getHostContext(), "请在系统录入指纹后再验证", false);
                    return;
                default:
                    return;
            }
            // Stores the current enrollment state so the change callback can detect fingerprints
            // added or removed later.
            FingerManager.updateFingerData(getHostContext());
            FingerManager.build().setApplication(AppContext.getContext()).setTitle("指纹验证").setDes("请按下指纹").setNegativeText("取消").setFingerCheckCallback(new SimpleFingerCheckCallback() {
                @Override
                public void onSucceed(Object result) {
                    // flag "1" finishes authorization by posting the setting with pinCode; any
                    // other flag fetches the stored PIN and reports it.
                    if(flag.equals("1")){
                        enableFingerprintLogin(pinCode);
                    }else {
                        // An empty input with type "Finger" skips the comparison in verifyPin, so
                        // a sensor match plus a stored server PIN counts as success.
                        verifyPin("", "Finger");
                    }
                }
                @Override
                public void onError(String error) {
                    ToastUtils.showToastText(getHostContext(), "验证失败:" + error, false);
                }
                @Override
                public void onCancel() {
                    ToastUtils.showToastText(getHostContext(), "您取消了识别", false);
                }
            }).setFingerChangeCallback(new AonFingerChangeCallback() {
                @Override
                protected void onFingerDataChange() {
                    // Refreshes the stored enrollment data before asking the user to retry, so the
                    // next attempt is not flagged as a change again.
                    FingerManager.updateFingerData(getHostContext());
                    ToastUtils.showToastText(getHostContext(), "指纹数据发生了变化,请重新尝试", false);
                }
            }).create().startListener(getHostContext());
        }catch (Exception e){
            ToastUtils.showToastText(getHostContext(), "您的设备不支持指纹", false);
        }
    }

    /**
     * 授权指纹
     * @param pinCode        pin
     */
    private void enableFingerprintLogin(final String pinCode) {
        //封装参数
        Map<String, Object> params = new HashMap<>();
        // settingType "1" with usable true enables fingerprint use for this user and device id;
        // queryFingerprintSetting reads the same key.
        params.put("settingType", "1");
        params.put("usable", true);
        //设备序列号
        params.put("regId", UserSession.getDeviceId() + "");
        params.put("userId", UserSession.getUserId() + "");

        final String enableFingerprintLoginUrl = DomainManager.getApiUrl("/setup/setUserOtherTypeSetting");
        final String requestData = JsonUtils.toJson(params);
        LOG.info(LogModule.SECURITY, "授权指纹接口参数", enableFingerprintLoginUrl + "::" + requestData);

        // The loading indicator is shown while this runs; the callback does not check dismissed,
        // so it reports even if the dialog was closed meanwhile.
        HttpRequest request = new HttpRequest.HttpRequestBuilder()
                .setUrl(enableFingerprintLoginUrl)
                .setMethod(HttpMethod.HttpPost)
                .setBody(RequestBody.create(BodyFormat.JSON, requestData))
                .setShowLoading(true)
                .setTag("setUserOtherTypeSetting")
                .setCacheable(true)
                .setCallback(new HttpCallback() {
                    @Override
                    public void onResponse(@NonNull HttpRequest request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        LOG.info(LogModule.SECURITY, "授权指纹接口返回", ":"+response.statusCode);
                        boolean ok = false;
                        try {
                            // Parse errors and a missing or false "success" all reach the generic
                            // error toast at the end.
                            if (response.isSuccess() && response != null) {
                                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(response.getBody());
                                ok = jsonObject.getBooleanValue("success");
                                if (ok) {
                                    Activity activity = ActivityStack.getInstance().getTopActivity();
                                    // Saves a per-user flag, keyed "Finger_" plus the user id, in
                                    // the top activity's preferences.
                                    PrefsUtil.putBoolean(activity, "Finger_" + UserSession.getUserId(), true);
                                    ToastUtils.showToastText(activity, "授权成功，您可在输入CA密码的时候使用指纹。", false);
                                    // Reading resultSent before setting it lets this path report
                                    // "0" only when onDismiss has not already reported, keeping
                                    // the single-report rule.
                                    boolean sentBefore = resultSent;
                                    resultSent = true;
                                    dismiss();//隐藏输入CA框
                                    if(resultHandler != null && !sentBefore) {
                                        resultHandler.onPinInputComplete("0", "", pinCode);
                                    }
                                    return;
                                }
                            }
                        }catch (Exception e){

                        }
                        // Reached on any failure, since the success branch returns early.
                        ToastUtils.showToastText(ActivityStack.getInstance().getTopActivity(),"设置指纹密码接口报错", false);
                    }
                }).build();
        request.execute();
    }


    /**
     * 查询指纹授权接口
     */
    private void queryFingerprintSetting() {
        //封装参数
        Map<String, Object> params = new HashMap<>();
        params.put("settingType", "1");
        //设备序列号
        params.put("regId", UserSession.getDeviceId() + "");
        params.put("userId", UserSession.getUserId() + "");

        // The same parameters appear both as query string and as a JSON body; the URL carries them
        // for this GET.
        String enableQueryFingerprintLoginUrl = DomainManager.getApiUrl("/setup/getUserOtherTypeSetting?regId="+UserSession.getDeviceId()+"&settingType=1&userId="+UserSession.getUserId());
        final String requestData = JsonUtils.toJson(params);
        LOG.info(LogModule.SECURITY, "获取授权指纹接口参数", enableQueryFingerprintLoginUrl + "::" + requestData);

        HttpRequest request = new HttpRequest.HttpRequestBuilder()
                .setUrl(enableQueryFingerprintLoginUrl)
                .setMethod(HttpMethod.HttpGet)
                .setBody(RequestBody.create(BodyFormat.JSON, requestData))
                .setShowLoading(true)
                .setTag("getUserOtherTypeSetting")
                .setCacheable(true)
                .setCallback(new HttpCallback() {
                    @Override
                    public void onResponse(@NonNull HttpRequest request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        Activity activity = ActivityStack.getInstance().getTopActivity();
                        try {
                            LOG.info(LogModule.SECURITY, "获取授权指纹接口返回", ":" + response.statusCode);
                            if (response.isSuccess() && response != null) {
                                com.alibaba.fastjson.JSONObject jsonObject = com.alibaba.fastjson.JSONObject.parseObject(response.getBody());
                                // Only a successful response whose "data" object has usable true
                                // starts the sensor; a missing "data" is treated as not enabled.
                                if (jsonObject.getBooleanValue("success")) {
                                    com.alibaba.fastjson.JSONObject jsonObject1 = jsonObject.getJSONObject("data");
                                    if (jsonObject1 != null && jsonObject1.getBooleanValue("usable")) {
                                        // flag "0" selects the verify path, so a sensor match
                                        // leads to verifyPin rather than a new authorization.
                                        authenticateFingerprint("", "0");
                                        return;
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }
                        // Any other outcome, including exceptions, tells the user to enable
                        // fingerprint use in account settings first.
                        ToastUtils.showToastText(activity, "请在“我的-账户管理”页面中授权指纹后使用。", false);
                    }
                }).build();
        request.execute();
    }
}
