/*
 * Face-verification module for the web container: at start-up in the main process it registers a
 * JS interface and a JS method class with PageManager. A page call runs startFaceVerify, which
 * turns the JSON into Intent extras, stores the interface object as the static callback of both
 * face activities and opens FaceSureActivity. The activities report back through
 * PersonalVerifyCallback, and the interface forwards the success flag and message to the page
 * through the registered JS method.
 */
package cn.meldario.lib.verify.personal;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import cn.talrolor.container.node.AppModule;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.webview.component.PageManager;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;
import cn.talrolor.lib.webview.component.jsmethod.BaseJSMethod;
import cn.meldario.lib.verify.personal.callback.PersonalVerifyCallback;
import cn.meldario.lib.verify.personal.upload.FaceResultActivity;
import cn.meldario.lib.verify.personal.upload.FaceSureActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

/**
 * 个人实名 (刷脸) 模块: 注册 JS 接口 "verifyPersonal".
 * 页面调用 verifyPersonal.startFaceVerify(json), json 的各字段作为同名 extra 传给 FaceSureActivity
 * (sign, userId, nonce, cName, lNumber, projectId, bidId, type, user_name, user_card, user_organs, user_time,
 * positiveUploadFile, negativeUploadFile); 结果回调 lib.verifyPersonal.onPersonalVerifyComplete(success, message).
 */
public class PersonalVerifyExtension extends AppModule {

    @Override
    public void onCreate(Application application, String processName, boolean isMainProcess) {
        super.onCreate(application, processName, isMainProcess);
        // Other processes skip registration, so the JS interface and method exist only in the main
        // process.
        if (!isMainProcess) {
            return;
        }
        LOG.info(LogModule.VERIFY_PERSONAL, "PersonalVerifyExtension begin initialization");
        PageManager.registerJSInterface("verifyPersonal", PersonalVerifyJSInterface.class);
        PageManager.registerJSMethod(PersonalVerifyJSMethod.class);
    }

    /**
     * 打开刷脸认证页面, 附带参数中的各字段
     */
    public static void startFaceVerify(Context context, String json, PersonalVerifyCallback callback) {
        Intent intent = new Intent(context, FaceSureActivity.class);
        // Malformed JSON makes parseObject throw, and the JS interface catches that and reports
        // failure. Each non-null value becomes a string extra, so a number 5 arrives as "5", and
        // null values are left out entirely.
        JSONObject param = JSON.parseObject(json);
        if (param != null) {
            for (Map.Entry<String, Object> entry : param.entrySet()) {
                if (entry.getValue() != null) {
                    intent.putExtra(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from a non-Activity
        // context, so the flag is added only in that case.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Both callbacks are static slots set before the start, so they are in place when the
        // activities run. A new verification replaces the callback of any earlier one.
        FaceSureActivity.setCallback(callback);
        FaceResultActivity.setCallback(callback);
        context.startActivity(intent);
    }

    /**
     * 刷脸认证 JS 接口
     */
    @Keep
    public static class PersonalVerifyJSInterface extends SimpleJSInterface implements PersonalVerifyCallback {

        @JavascriptInterface
        public void startFaceVerify(final String json) {
            LOG.info(LogModule.VERIFY_PERSONAL, "startFaceVerify json: [%s]", json);
            execute(new Runnable() {
                @Override
                public void run() {
                    // When canPerformClickAction refuses, the call ends with no callback at all.
                    if (!canPerformClickAction("PersonalVerifyJSInterface.startFaceVerify")) {
                        return;
                    }
                    try {
                        PersonalVerifyExtension.startFaceVerify(getActivity(), json, PersonalVerifyJSInterface.this);
                    } catch (Exception e) {
                        // Any exception from parsing or starting the activity, such as malformed
                        // JSON, is reported to the page as a failure with this message.
                        onPersonalVerifyComplete(false, false, "认证失败 [参数不合法]");
                    }
                }
            });
        }

        @Override
        public void onPersonalVerifyComplete(boolean isCancel, boolean isSuccess, String message) {
            // Results arriving after the WebView detached are logged and dropped. isCancel is not
            // passed on; the page receives only isSuccess and message.
            if (isWebViewDetached()) {
                LOG.warning(LogModule.VERIFY_PERSONAL, "WebView detached");
                return;
            }
            PersonalVerifyJSMethod jsMethod = findJSMethod(PersonalVerifyJSMethod.class);
            if (jsMethod != null) {
                jsMethod.onPersonalVerifyComplete(isSuccess, message);
            }
        }
    }

    /**
     * 刷脸认证结果回调页面
     */
    public static class PersonalVerifyJSMethod extends BaseJSMethod {

        public void onPersonalVerifyComplete(boolean isSuccess, String message) {
            // Backslashes are doubled first, so the backslashes added by later replacements are
            // not doubled again. Quotes and line terminators, including U+2028 and U+2029, which
            // end a line in JavaScript source, are escaped so the text stays inside one
            // single-quoted literal. For example, it's becomes it\'s, and null becomes empty.
            String text = message == null ? "" : message.replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\r", "\\r").replace("\n", "\\n").replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
            executeScript("lib.verifyPersonal.onPersonalVerifyComplete(%s, '%s');", isSuccess, text);
        }
    }
}
