/*
 * Drives the controller's loading overlay from page lifecycle callbacks and from page script. Page
 * start always shows it. Page finish hides it unless script called show, which sets
 * feActionLoading and leaves hiding to close. A page error clears the flag and hides the overlay
 * regardless.
 */
package cn.talrolor.lib.webview.core.jsinterface.loading;

import android.net.Uri;
import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.webview.component.controller.WebViewApi;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;
import cn.talrolor.lib.webview.core.jsmethod.AppLoadingJSMethod;

@Keep
public class LoadingJSInterface extends SimpleJSInterface {

    /**
     * 是否有fe主动加载方法
     */
    private boolean feActionLoading = false;

    @JavascriptInterface
    public void show() {
        LOG.info(LogModule.WEBVIEW, "show");
        execute(new Runnable() {
            @Override
            public void run() {
                // Set before showing, so an onPageFinished arriving afterwards does not hide the
                // overlay that script asked for.
                feActionLoading = true;
                showLoading();
            }
        });
    }

    @JavascriptInterface
    public void close() {
        LOG.info(LogModule.WEBVIEW, "close");
        execute(new Runnable() {
            @Override
            public void run() {
                feActionLoading = false;
                dismissLoading();
            }
        });
    }

    private void showLoading() {
        // With no controller both show and hide do nothing, though the flag still changes.
        if (getController() == null) {
            return;
        }
        getController().showLoading();
    }

    private void dismissLoading() {
        if (getController() == null) {
            return;
        }
        getController().dismissLoading();
    }

    @Override
    public void onPageStarted(WebViewApi webView, Uri url) {
        super.onPageStarted(webView, url);
        showLoading();
    }

    @Override
    public void onPageFinished(WebViewApi webView, Uri url) {
        super.onPageFinished(webView, url);
        // With the flag clear, both branches dismiss, whether or not AppLoadingJSMethod is found.
        if (!feActionLoading) {
            if (findJSMethod(AppLoadingJSMethod.class) != null) {
                if (!feActionLoading) {
                    dismissLoading();
                }
            } else {
                dismissLoading();
            }
        }
    }

    @Override
    public void onPageError(WebViewApi webView, Uri url) {
        super.onPageError(webView, url);
        feActionLoading = false;
        dismissLoading();
    }
}
