/*
 * Asks the page, through the JS call lib.appLoading.canClose(), whether the loading screen may
 * close. The answer is reported through CloseCallback. The script result and a 200 ms timeout both
 * report to the same callback. A shared flag makes sure at most one of them calls onCloseAllowed.
 */
package cn.talrolor.lib.webview.core.jsmethod;

import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.webview.component.jsinterface.JsCallback;
import cn.talrolor.lib.webview.component.jsmethod.BaseJSMethod;

/**
 * <pre>
 *     desc   : 启动页
 * </pre>
 */

public class AppLoadingJSMethod extends BaseJSMethod {

    public interface CloseCallback {
        void onCloseAllowed();
    }

    public void requestClose(final CloseCallback callback) {
        // A one-element array, so both anonymous classes can set the same flag. Whichever runs
        // first sets it, and the other then does nothing.
        final boolean[] responded = new boolean[]{false};
        executeScript(new JsCallback() {
            @Override
            public void onResult(String value) {
                if (responded[0]) {
                    return;
                }
                responded[0] = true;
                LOG.info(LogModule.WEBVIEW, "canClose return value: [%s]", value);
                // Only the exact string "false" blocks closing. Any other result, including null,
                // allows it.
                if (!"false".equals(value)) {
                    callback.onCloseAllowed();
                }
            }
        }, "lib.appLoading.canClose();");

        // JS 未在 200ms 内回应时视为允许关闭
        AppContext.getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!responded[0]) {
                    responded[0] = true;
                    callback.onCloseAllowed();
                }
            }
        }, 200);
    }

}
