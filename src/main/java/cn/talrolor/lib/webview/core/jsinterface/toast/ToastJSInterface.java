/*
 * Lets page JavaScript show success or error toast messages. Each method logs the message, then
 * passes execute a Runnable that shows it with the application context. The two differ only in the
 * boolean handed to ToastUtils.showToastText: true for success, false for error.
 */
package cn.talrolor.lib.webview.core.jsinterface.toast;

import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.toast.ToastUtils;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;

/**
 * <pre>
 *     desc   : 自定义h5中Toast提示的native实现
 * </pre>
 */

@Keep
public class ToastJSInterface extends SimpleJSInterface {

    @JavascriptInterface
    public void showSuccessMsg(final String msg) {
        LOG.info(LogModule.WEBVIEW, "msg: [%s]", msg);
        execute(new Runnable() {
            @Override
            public void run() {
                // Null or empty messages are still logged above, but no toast is shown.
                if (StringUtils.isNotEmpty(msg)) {
                    ToastUtils.showToastText(AppContext.getContext(), msg, true);
                }
            }
        });
    }

    @JavascriptInterface
    public void showErrorMsg(final String msg) {
        LOG.info(LogModule.WEBVIEW, "msg: [%s]", msg);
        execute(new Runnable() {
            @Override
            public void run() {
                // Same path as showSuccessMsg, except the false flag marks the toast as an error.
                if (StringUtils.isNotEmpty(msg)) {
                    ToastUtils.showToastText(AppContext.getContext(), msg, false);
                }
            }
        });
    }

}
