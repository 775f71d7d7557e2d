/*
 * Gives page JavaScript a few app-level system actions: opening the permission settings screen,
 * copying text to the clipboard, and reading a platform type number. The two actions are logged
 * and run through execute. getPlatformType answers immediately with a constant.
 */
package cn.talrolor.lib.webview.core.jsinterface.system;

import android.support.annotation.Keep;
import android.support.v4.app.FragmentActivity;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.util.system.PermissionUtils;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;

/**
 * <pre>
 *     desc   : 应用系统
 * </pre>
 */

@Keep
public class AppSystemJSInterface extends SimpleJSInterface {

    @JavascriptInterface
    public void gotoPermissionSetting() {
        LOG.info(LogModule.WEBVIEW, "");
        execute(new Runnable() {
            @Override
            public void run() {
                // The activity is fetched when the Runnable runs. Without one the settings screen
                // is not opened and only a warning is logged.
                FragmentActivity activity = getActivity();
                if (activity != null) {
                    PermissionUtils.openPermissionSettings(activity);
                } else {
                    LOG.warning(LogModule.WEBVIEW, "activity is null");
                }
            }
        });
    }

    @JavascriptInterface
    public void copyToClipboard(final String text) {
        LOG.info(LogModule.WEBVIEW, "text: [%s]", text);
        execute(new Runnable() {
            @Override
            public void run() {
                // Uses the application context from AppContext, so copying does not depend on a
                // page activity still existing.
                DevicesUtils.copyToClipboard(AppContext.getContext(), text);
            }
        });
    }

    @JavascriptInterface
    public int getPlatformType() {
        LOG.info(LogModule.WEBVIEW, "");
        // Fixed value: every call returns 1, whatever the device.
        return 1;
    }

}
