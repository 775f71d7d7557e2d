/*
 * Exposes the navigation bar itself to page script: visibility, height, padding and background
 * color. Each call logs its argument, finds the NavbarView on the calling thread and defers the
 * setter through execute; when no view is found the call is dropped. setBackgroundColor is the
 * only one that validates its input, and it also tints the status bar of the hosting activity to
 * match.
 */
package cn.talrolor.lib.webview.core.jsinterface.navbar;

import android.graphics.Color;
import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.system.DevicesUtils;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;
import cn.talrolor.lib.widget.navigationbar.view.NavbarView;

@Keep
public class NavbarJSInterface extends SimpleJSInterface {

    @JavascriptInterface
    public void setVisiable(final boolean visiable) {
        LOG.info(LogModule.WEBVIEW, "visiable: [%s]", visiable);
        // Captured as final so the deferred task acts on the view found now; null means nothing is
        // queued.
        final NavbarView navbarView = findView(NavbarView.class);
        if (navbarView != null) {
            execute(new Runnable() {
                @Override
                public void run() {
                    navbarView.setVisiable(visiable);
                }
            });
        }
    }

    /**
     * Height is forwarded as a raw int; this class does no conversion or bounds check.
     */
    @JavascriptInterface
    public void setHeight(final int height) {
        LOG.info(LogModule.WEBVIEW, "height: [%s]", height);
        final NavbarView navbarView = findView(NavbarView.class);
        if (navbarView != null) {
            execute(new Runnable() {
                @Override
                public void run() {
                    navbarView.setHeight(height);
                }
            });
        }
    }

    /**
     * Each padding call carries one side, so the four sides arrive as separate calls.
     */
    @JavascriptInterface
    public void setLeftPadding(final int value) {
        LOG.info(LogModule.WEBVIEW, "value: [%s]", value);
        final NavbarView navbarView = findView(NavbarView.class);
        if (navbarView != null) {
            execute(new Runnable() {
                @Override
                public void run() {
                    navbarView.setLeftPadding(value);
                }
            });
        }
    }

    @JavascriptInterface
    public void setRightPadding(final int value) {
        LOG.info(LogModule.WEBVIEW, "value: [%s]", value);
        final NavbarView navbarView = findView(NavbarView.class);
        if (navbarView != null) {
            execute(new Runnable() {
                @Override
                public void run() {
                    navbarView.setRightPadding(value);
                }
            });
        }
    }

    @JavascriptInterface
    public void setTopPadding(final int value) {
        LOG.info(LogModule.WEBVIEW, "value: [%s]", value);
        final NavbarView navbarView = findView(NavbarView.class);
        if (navbarView != null) {
            execute(new Runnable() {
                @Override
                public void run() {
                    navbarView.setTopPadding(value);
                }
            });
        }
    }

    @JavascriptInterface
    public void setBottomPadding(final int value) {
        LOG.info(LogModule.WEBVIEW, "value: [%s]", value);
        final NavbarView navbarView = findView(NavbarView.class);
        if (navbarView != null) {
            execute(new Runnable() {
                @Override
                public void run() {
                    navbarView.setBottomPadding(value);
                }
            });
        }
    }

    @JavascriptInterface
    public void setBackgroundColor(final String argb) {
        LOG.info(LogModule.WEBVIEW, "argb: [%s]", argb);
        final NavbarView navbarView = findView(NavbarView.class);
        if (navbarView != null) {
            execute(new Runnable() {
                @Override
                public void run() {
                    // Declared final and assigned inside the try, so the catch must return for
                    // color to be definitely assigned below.
                    final int color;
                    try {
                        // Color.parseColor accepts forms such as #RRGGBB and #AARRGGBB, so
                        // #FF336699 parses, while a string it rejects throws and is only logged.
                        color = Color.parseColor(argb);
                    } catch (RuntimeException e) {
                        LOG.info(LogModule.WEBVIEW, "invalid argb: [%s]", argb);
                        // Returning here leaves both the navbar and the status bar unchanged, so
                        // the two never disagree.
                        return;
                    }
                    // The navbar receives the original string while the status bar gets the parsed
                    // int, both taken from the same argument.
                    navbarView.setBackgroundColor(argb);
                    DevicesUtils.setStatusBarColor(getActivity(), color);
                }
            });
        }
    }
}
