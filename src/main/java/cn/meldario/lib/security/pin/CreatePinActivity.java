/*
 * Collects a six-digit CA certificate PIN twice, submits it to the configured set-PIN endpoint,
 * then offers to enable fingerprint login before reporting the result. PinView's completion
 * callback drives a FIRST/CONFIRM step machine, and a matching pair goes to submitPin. On server
 * success a dialog asks about fingerprint use, and both answers end in onSetupSucceeded, which
 * posts a success CreatePinEvent and finishes. finish posts a cancel event only while eventPosted
 * is false, and the success path sets that flag before the dialog is shown.
 */
package cn.meldario.lib.security.pin;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.talrolor.lib.network.request.core.HttpCallback;
import cn.talrolor.lib.network.request.base.HttpRequest;
import cn.talrolor.lib.network.request.model.BodyFormat;
import cn.talrolor.lib.network.request.model.HttpMethod;
import cn.talrolor.lib.network.request.model.HttpResponse;
import cn.talrolor.lib.network.request.model.RequestBody;
import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.dialog.RestoreCenterDialog;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.system.KeyboardUtils;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.toast.ToastUtils;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.util.utils.UserSession;
import cn.talrolor.lib.widget.navigationbar.NavbarFactory;
import cn.talrolor.lib.widget.navigationbar.NavbarUtils;
import cn.talrolor.lib.widget.navigationbar.view.NavigationBar;
import cn.meldario.lib.security.R;
import cn.meldario.lib.security.SecurityFactory;
import cn.meldario.lib.security.model.AbstractConfiguration;
import cn.meldario.lib.security.model.CreatePinEvent;
import cn.meldario.lib.security.model.EnumSecurityPlatform;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.codersun.fingerprintcompat.AonFingerChangeCallback;
import com.codersun.fingerprintcompat.FingerManager;
import com.codersun.fingerprintcompat.SimpleFingerCheckCallback;
import com.tuo.customview.VerificationCodeView;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import static cn.talrolor.lib.util.model.LogModule.SECURITY;

public class CreatePinActivity extends FragmentActivity implements VerificationCodeView.InputCompleteListener
{
    private PinView pinView;
    private TextView promptView;
    /**
     * FIRST takes the new PIN and CONFIRM takes the repeat; resetToFirst is the only way back from
     * CONFIRM to FIRST.
     */
    private enum Step {
        FIRST, CONFIRM
    }
    private Step step = Step.FIRST;
    /**
     * Holds the entry typed at each step; it is cleared whenever a mismatch restarts entry.
     */
    private final Map<Step, String> pinsByStep = new HashMap<Step, String>();

    private long eventId;
    /**
     * Guards finish so a success path is not followed by a cancel event, and repeated finish calls
     * post only one cancel.
     */
    private boolean eventPosted = false;

    private HttpRequest request;
    /**
     * Set by finish and read by the HTTP callback, so no dialog opens after the screen has closed,
     * for example when back is pressed during the request.
     */
    private boolean activityFinished = false;
    /**
     * Holds the PIN while fingerprint callbacks run, because onFingerprintResult receives only a
     * flag and a message.
     */
    String pin;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        DevicesUtils.setupWindow(this);
        setContentView(R.layout.lib_security_activity_create_pin);
        // Defaults to 0 when the extra is missing. It is copied into every CreatePinEvent so the
        // listener can match the event to its request.
        eventId = getIntent().getLongExtra("eventId", 0);

        initNavBar();
        bindViews();
        bindKeyboardDismiss();
    }

    private void initNavBar()
    {
        // The navbar is added with MATCH_PARENT (-1) width inside the dedicated frame; tapping its
        // back button goes through the overridden finish, so it counts as a cancel.
        NavigationBar navbar = NavbarFactory.getInstance().create(this);
        ((ViewGroup) findViewById(R.id.lib_security_activity_create_pin_navbar_fl)).addView(navbar.getView(), new FrameLayout.LayoutParams(-1, 0));
        NavbarUtils.apply(this, navbar, NavbarFactory.getInstance().getStyle());
        navbar.getTitleView().setText("设置CA证书密码");
        navbar.getTitleView().setVisiable(true);
        navbar.getBackButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void bindViews()
    {
        promptView = (TextView) findViewById(R.id.lib_security_activity_create_pin_prompt_tv);
        pinView = (PinView) findViewById(R.id.lib_security_activity_create_pin_code);

        pinView.setInputCompleteListener(this);
        // Focus and the soft keyboard are requested 100 ms later on the view's queue, not
        // synchronously in onCreate.
        pinView.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                pinView.getEditText().requestFocus();
                KeyboardUtils.showSoftInput((View) pinView.getEditText());
            }
        }, 100);
    }

    /**
     * Taps on the root layout hide the keyboard; typed digits are kept.
     */
    private void bindKeyboardDismiss()
    {
        ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeyboardUtils.hideSoftInput(v);
            }
        });
    }

    /**
     * Shared exit for back, cancel and success. It hides the keyboard, posts code "-1" with a
     * cancel message if no event went out yet, and plays a slide-right transition.
     */
    @Override
    public void finish()
    {
        super.finish();
        activityFinished = true;

        KeyboardUtils.hideSoftInput((View) pinView.getEditText());

        if (!eventPosted){
            eventPosted = true;
            EventBus.getDefault().post(new CreatePinEvent(eventId, "-1", "设置CA证书密码失败 [用户取消]", ""));
        }

        overridePendingTransition(R.anim.lib_widget_push_right_in,
            R.anim.lib_widget_push_right_out);
    }

    @Override
    public void deleteContent() {
    }

    @Override
    public void inputComplete()
    {
        String inputContent = pinView.getInputContent();
        // Only exactly six characters are acted on; empty or shorter input is ignored and the step
        // does not change.
        if(StringUtils.isNotEmpty(inputContent) && inputContent.length() == 6){
            LOG.info(SECURITY, "step: [%s]", step);
            // Example: FIRST stores 123456 and moves to CONFIRM. Entering 123465 there fails the
            // equals check, shows a toast and clears both entries. Entering 123456 submits it.
            pinsByStep.put(step, inputContent);
            if (step == Step.FIRST){
                advanceToConfirm();
            }else if (step == Step.CONFIRM){
                String step2Pin = pinsByStep.get(Step.FIRST);
                if (step2Pin != null && step2Pin.equals(inputContent)){
                    LOG.info(SECURITY, "Two-step input consistent");
                    submitPin(inputContent);
                }else{
                    LOG.warning(SECURITY, "Inconsistent two-step input");
                    ToastUtils.showTextToast(CreatePinActivity.this, "两次输入的密码不一致，请重新设置");
                    resetToFirst();
                }
            }
        }
    }

    private void advanceToConfirm(){
        step = Step.CONFIRM;
        promptView.setText(R.string.lib_security_activity_create_pin_prompt_confirm);
        pinView.clearInput();
    }

    private void resetToFirst(){
        step = Step.FIRST;
        pinsByStep.clear();
        promptView.setText(R.string.lib_security_activity_create_pin_prompt_setting);
        pinView.clearInput();
    }

    /**
     * Sends the confirmed PIN once. The callback handles the HTTP status, the JSON "success" flag
     * and the "message" text as separate cases.
     */
    private void submitPin(final String pinCode){

        // The URL comes from the SANWEI platform's configuration, and the cast needs that
        // configuration to be an AbstractConfiguration or it throws ClassCastException.
        AbstractConfiguration configuration = (AbstractConfiguration) SecurityFactory.createSecurity(EnumSecurityPlatform.SANWEI).getConfiguration();
        String url = configuration.getSetUserCAPinUrl();

        /**设置用户CA证书密码参数对象*/
        String userId = UserSession.getUserId();
        String token = UserSession.getAuthToken();

        // JSON body with userPin and userId; the session token goes unchanged into the
        // Authorization header.
        Map<String,String> param = new HashMap<>();
        param.put("userPin",pinCode);
        param.put("userId",userId);
        String paramTag = JsonUtils.toJson(param);
        request = new HttpRequest.HttpRequestBuilder()
                .url(url)
                .method(HttpMethod.HttpPost)
                .body(RequestBody.create(BodyFormat.JSON,paramTag))
                .tag("setUserCAPinApi")
                .logEnabled(true)
                .header("Authorization",token)
                .callback(new HttpCallback(){
                    @Override
                    public void onStart(@NonNull HttpRequest request) {
                        super.onStart(request);
                        // Shows the loading overlay; onResponse hides it before examining the
                        // result.
                        showLoading();
                    }

                    @Override
                    public void onResponse(@NonNull HttpRequest request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        hideLoading();
                        try {
                            LOG.info(LogModule.VERIFY_PERSONAL, "提交结果, response: [%s]", response.code);
                            if (response.isSuccessful()){

                                // getBooleanValue gives false when "success" is absent. If the
                                // body parses to null, success stays false and the default message
                                // is kept. A malformed body throws and lands in the catch below
                                // with the unknown-error toast.
                                JSONObject responseBodyJson = JSON.parseObject(response.getBody());
                                boolean success = false;
                                String message = "设置证书密码失败";

                                if (responseBodyJson != null){
                                    success = responseBodyJson.getBooleanValue("success");
                                    message = responseBodyJson.getString("message");
                                }

                                // A response with HTTP success but "success" false falls to the
                                // message checks, which only show a toast. The screen stays open
                                // and no event is posted.
                                if (success){
                                    if (!activityFinished){
                                        // Marked before the dialog so the finish in
                                        // onSetupSucceeded does not also post a cancel.
                                        eventPosted = true;
                                        new RestoreCenterDialog(CreatePinActivity.this, "1", "是否使用指纹？", new RestoreCenterDialog.RestoreResultListener() {
                                            @Override
                                            public void onResult(Dialog dialog, boolean success) {
                                                dialog.dismiss();
                                                if (success){
                                                    startFingerprint(pinCode,true);
                                                }else {
                                                    onSetupSucceeded(pinCode);
                                                }
                                            }
                                        }).show();
                                    }
                                } else if (message != null && message.contains("已经设置")){
                                    // A message containing the already-set marker text gets its
                                    // own toast; any other failure, including a null message, gets
                                    // the generic one.
                                    ToastUtils.showToastText(AppContext.getContext(), "已经设置过证书密码", false);
                                } else {
                                    ToastUtils.showToastText(AppContext.getContext(), "设置证书密码失败", false);
                                }
                            }else {
                                // Non-successful HTTP status; the toast suggests checking the
                                // network.
                                ToastUtils.showToastText(AppContext.getContext(), String.format("设置证书密码失败 [%s]", "请检查网络情况"), false);
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                            // Exceptions from parsing or dialog setup are caught here, so the
                            // callback never rethrows.
                            ToastUtils.showToastText(AppContext.getContext(), String.format("设置证书密码失败 [%s]", "未知错误"), false);
                        }
                    }
                }).build();

        request.execute();
    }

    /**
     * Posts code "0" with the PIN as the last argument, then exits through finish.
     */
    private void onSetupSucceeded(String pinCode){
        ToastUtils.showToastText(AppContext.getContext(), "设置证书密码成功", false);
        EventBus.getDefault().post(new CreatePinEvent(eventId, "0", "", pinCode));
        finish();
    }

    private void showLoading() {
        findViewById(R.id.lib_security_activity_create_pin_loading).setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        findViewById(R.id.lib_security_activity_create_pin_loading).setVisibility(View.GONE);
    }

    /**
     * Every branch, including exceptions, ends in onFingerprintResult, which in turn always
     * completes the setup.
     */
    private void startFingerprint(String pinCode, boolean enable){
        this.pin = pinCode;
        try {
            // Below API 23 (M) fingerprint is reported unsupported without calling FingerManager.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                switch (FingerManager.checkSupport(this)) {
                    case DEVICE_UNSUPPORTED:
                        //设备不支持
                        onFingerprintResult(false, "您的设备不支持指纹");
                        break;
                    case SUPPORT_WITHOUT_DATA:
                        //支持但未录入指纹
                        onFingerprintResult(false, "请在系统录入指纹后再验证");
                        break;
                    // Refreshes stored fingerprint data before listening. The callbacks map
                    // success, error, cancel and data change onto onFingerprintResult.
                    case SUPPORT:
                        //支持并且已有指纹信息

                        //==== 更新指纹信息 ====
                        FingerManager.updateFingerData(this);
                        //==== 调起识别 ====
                        FingerManager.build().setApplication(AppContext.getContext())
                                .setTitle("指纹验证")
                                .setDes("请按下指纹")
                                .setNegativeText("取消")
                                .setFingerCheckCallback(new SimpleFingerCheckCallback() {
                                    @Override
                                    public void onSucceed(Object object) {
                                        //认证成功
                                        onFingerprintResult(true, "授权成功");

                                    }

                                    @Override
                                    public void onError(String msg) {
                                        //认证失败
                                        onFingerprintResult(false, "验证失败:" + msg);
                                    }

                                    @Override
                                    public void onCancel() {
                                        //认证失败:用户取消识别
                                        onFingerprintResult(false, "您取消了识别");
                                    }
                                }).setFingerChangeCallback(new AonFingerChangeCallback() {
                                    @Override
                                    protected void onFingerDataChange() {//指纹数据发生了变化,需重新获取
                                        // A changed fingerprint set refreshes the stored data and
                                        // counts as a failed attempt; there is no retry here.
                                        FingerManager.updateFingerData(CreatePinActivity.this);
                                        onFingerprintResult(false, "指纹数据发生了变化,请重新尝试");
                                    }
                                })
                                .create()
                                .startListener(this); // 启动识别
                        break;
                }
            } else {
                onFingerprintResult(false, "您的设备不支持指纹");
            }
        }catch (Exception e){
            // Any exception while checking or starting recognition is reported as an unsupported
            // device.
            onFingerprintResult(false, "您的设备不支持指纹");
        }
    }

    /**
     * The PIN is already set on the server, so a fingerprint failure still finishes with success.
     * Only a successful scan also registers the fingerprint setting.
     */
    private void onFingerprintResult(boolean success, String msg){
        if (success){
            enableFingerprintSetting();
        }
        ToastUtils.showToastText(this, msg, false);
        onSetupSucceeded(pin);
    }

    /**
     * The request is sent without waiting; its response is only logged and does not change what
     * the user sees or which event is posted.
     */
    private void enableFingerprintSetting(){
       Map<String,Object> param = new HashMap<>();
        param.put("settingType", "1");
        param.put("usable", true);
        // Concatenation with "" makes both ids strings, and a null id is sent as the text "null".
        param.put("regId", "" + UserSession.getDeviceId());
        param.put("userId", "" + UserSession.getUserId());

        // The URL is built from a path through DomainManager, and withAuthToken(true) handles auth
        // here, not an explicit Authorization header.
        String url = DomainManager.getApiUrl("/setup/setUserOtherTypeSetting");
        String paramTag = JsonUtils.toJson(param);

        LOG.info(SECURITY, "授权指纹接口参数" ,url + "::" + paramTag);

        new HttpRequest.HttpRequestBuilder()
                .url(url)
                .method(HttpMethod.HttpPost)
                .body(RequestBody.create(BodyFormat.JSON,paramTag))
                .withAuthToken(true)
                .tag("setUserOtherTypeSetting")
                .logEnabled(true)
                .callback(new HttpCallback(){
                    @Override
                    public void onResponse(@NonNull HttpRequest request, @NonNull HttpResponse response) {
                        super.onResponse(request, response);
                        LOG.info(SECURITY, "授权指纹接口返回" ,":" + response.code);
                        try {
                            response.isSuccessful();
                        }catch (Exception e){
                        }
                    }
                })
                .build().execute();
    }
}
