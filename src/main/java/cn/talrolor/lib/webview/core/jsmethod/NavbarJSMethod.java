/*
 * Connects the native navigation bar and the hardware back key to page JavaScript. When the
 * WebView is attached, it finds the NavbarView and sets click listeners that pass the back or
 * right button's text to JS. A back button tap and the back key both call executeCanGoBackFromJS.
 * That method asks lib.page.canGoBack() and closes the page unless JS answers "false" on a URL
 * without "login". A 200 ms timer closes the page if no answer arrives first.
 */
package cn.talrolor.lib.webview.core.jsmethod;

import android.support.annotation.Keep;
import android.view.KeyEvent;
import android.view.View;

import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.webview.component.PageController;
import cn.talrolor.lib.webview.component.controller.WebViewApi;
import cn.talrolor.lib.webview.component.jsinterface.JsCallback;
import cn.talrolor.lib.webview.component.jsmethod.BaseJSMethod;
import cn.talrolor.lib.widget.navigationbar.view.NavbarView;

/**
 * <pre>
 *     desc   : 导航栏JS方法
 * </pre>
 */

@Keep
public class NavbarJSMethod extends BaseJSMethod {

    @Override
    public void onWebViewAttached(WebViewApi webViewApi) {
        super.onWebViewAttached(webViewApi);

        // With no NavbarView, no listeners are set. The back key is still handled in onKeyDown.
        NavbarView navbarView = findView(NavbarView.class);

        if (navbarView != null) {
            setBackButtonClick(navbarView);
            setRightButtonClick(navbarView);
        }

    }

    /**
     * 点击返回按钮时，首先通过JS方法来询问页面是否可以关闭
     *
     * @param navbar 导航栏
     */
    private void setBackButtonClick(final NavbarView navbar) {
        if (navbar.getBackButton() != null) {
            navbar.getBackButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = navbar.getBackButton().getTextString();
                    // A null text becomes an empty string, so the script receives '' instead of
                    // 'null'.
                    executeScript("lib.navbar.onNavbarBackButtonClick('%s');", text == null ? "" : text);
                    // The click is reported to JS first, and then JS is asked whether the page may
                    // close.
                    executeCanGoBackFromJS();
                }
            });
        }
    }

    private void setRightButtonClick(final NavbarView navbar) {
        if (navbar.getRightButton() != null) {
            navbar.getRightButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = navbar.getRightButton().getTextString();
                    executeScript("lib.navbar.onNavbarRightButtonClick('%s');", text == null ? "" : text);
                }
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed (true is returned). Whether the page closes is decided
        // only by the JS answer or the timeout.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            LOG.warning("拦截返回键，交给JS处理");
            executeCanGoBackFromJS();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    private void executeCanGoBackFromJS() {
        // A one-element array shared by the script result and the 200 ms timer, so the answer is
        // handled only once.
        final boolean[] responded = new boolean[]{false};

        executeScript(new JsCallback() {
            @Override
            public void onResult(String value) {
                if (responded[0]) {
                    return;
                }
                responded[0] = true;
                LOG.info(LogModule.WEBVIEW, "canGoBack return value: [%s]", value);
                // Any value other than the exact string "false", including null, closes the page.
                if (!"false".equals(value)) {
                    PageController c = getController();
                    if (c != null) {
                        c.closePage(true);
                    }
                }
                // Even a "false" answer closes the page when the current URL contains "login".
                // Example: canGoBack returns "false" on ".../login?from=x", and the page still
                // closes. Because the two conditions exclude each other, closePage is called at
                // most once here.
                if("false".equals(value) && getWebView().getWebUrl().contains("login")){
                    PageController c = getController();
                    if (c != null) {
                        c.closePage(true);
                    }
                }
            }
        }, "lib.page.canGoBack();");

        // JS 未在 200ms 内回应时直接关闭页面
        AppContext.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!responded[0]) {
                    responded[0] = true;
                    PageController c = getController();
                    if (c != null) {
                        c.closePage(true);
                    }
                }
            }
        }, 200);

    }

}
