/*
 * JavaScript bridge that lets a web page start WeChat login and open WeChat customer-service chat.
 * Each exposed call is wrapped in execute and checked with canPerformClickAction before it reaches
 * WeChatManager. The object itself serves as the OAuth listener. Login results therefore come back
 * through onResult and are forwarded to the page's WeChatJSMethod while the WebView is still
 * attached.
 */
package cn.meldario.lib.wechat.jsinterface;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.toast.ToastUtils;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;
import cn.meldario.lib.wechat.WeChatManager;
import cn.meldario.lib.wechat.callback.OAuthListener;
import cn.meldario.lib.wechat.jsmethod.WeChatJSMethod;

public class WeChatJSInterface extends SimpleJSInterface implements OAuthListener {

    @JavascriptInterface
    public void oAuth() {
        LOG.info(LogModule.WECHAT, "oAuth");
        execute(new Runnable() {
            @Override
            public void run() {
                if (!canPerformClickAction("WeChatJSInterface.oAuth")) {
                    return;
                }

                // Passing this object routes the login result back to the page that started it.
                WeChatManager.oAuth(AppContext.getContext(), WeChatJSInterface.this);
            }
        });
    }

    @JavascriptInterface
    public void goWXKF() {
        LOG.info(LogModule.WECHAT, "微信客服");
        execute(new Runnable() {
            @Override
            public void run() {
                if (!canPerformClickAction("WeChatJSInterface.goWXKF")) {
                    return;
                }

                // WeChatManager.goWXKF gives no feedback of its own, so the user is told here when
                // the WeChat package is absent.
                boolean haveWX = isPackageInstalled(AppContext.getContext(), "com.tencent.mm");
                if (!haveWX) {
                    ToastUtils.showToastText(AppContext.getContext(), "未检测到微信，请先下载安装微信。", false);
                    return;
                }

                WeChatManager.goWXKF();
            }
        });
    }


    @Override
    public void onResult(boolean isSuccess, String message, String code) {
        // Results that arrive after the WebView has detached, or when no WeChatJSMethod is found,
        // are logged by getJSMethod and dropped.
        WeChatJSMethod jsMethod = getJSMethod();
        if (jsMethod != null) {
            jsMethod.onResult(isSuccess, message, code);
        }
    }

    private WeChatJSMethod getJSMethod() {
        if (isWebViewDetached()) {
            LOG.warning(LogModule.WECHAT, "WebView detached");
            return null;
        }

        WeChatJSMethod jsMethod = findJSMethod(WeChatJSMethod.class);
        if (jsMethod == null) {
            LOG.warning(LogModule.WECHAT, "Can not find [WeChatJSMethod]");
        }
        return jsMethod;
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package; the exception is printed
     * and the method returns false.
     */
    public static boolean isPackageInstalled(Context context, String packageName) {
        PackageInfo packageInfo;
        PackageManager packageManager = context.getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return false;
    }
}
