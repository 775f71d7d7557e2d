/*
 * Exposes the navigation bar's back button to page script: visibility, width, padding, colors,
 * text, font, image and gravity. Each bridge call logs its argument, looks up the button through
 * getBackButton on the calling thread, and only then hands the setter to execute. When
 * getBackButton returns null the call is dropped with nothing deferred, so settings sent while no
 * NavbarView is found are lost, not queued.
 */
package cn.talrolor.lib.webview.core.jsinterface.navbar;

import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;
import cn.talrolor.lib.webview.core.R;
import cn.talrolor.lib.widget.navigationbar.model.NavbarGravity;
import cn.talrolor.lib.widget.navigationbar.view.NavbarBackButton;
import cn.talrolor.lib.widget.navigationbar.view.NavbarView;

@Keep
public class NavbarBackButtonJSInterface extends SimpleJSInterface {

    @JavascriptInterface
    public void setVisiable(final boolean visiable) {
        LOG.info(LogModule.WEBVIEW, "visiable: [%s]", visiable);
        // Captured as a final local so the deferred task uses the instance found at call time, not
        // one looked up when the task runs.
        final NavbarBackButton backButton = getBackButton();
        if (backButton != null) {
            execute(new Runnable() {
                @Override
                public void run() {
                    backButton.setVisiable(visiable);
                }
            });
        }
    }

    /**
     * The int reaches NavbarBackButton.setWidth unchanged; this class applies no unit conversion
     * or range check.
     */
    @JavascriptInterface
    public void setWidth(final int width) {
        LOG.info(LogModule.WEBVIEW, "width: [%s]", width);
        final NavbarBackButton backButton = getBackButton();
        if (backButton != null) {
            execute(new Runnable() {
                @Override
                public void run() {
                    backButton.setWidth(width);
                }
            });
        }
    }

    /**
     * Each padding setter forwards one side's value, so script sets the four sides with separate
     * calls.
     */
    @JavascriptInterface
    public void setLeftPadding(final int value) {
        LOG.info(LogModule.WEBVIEW, "value: [%s]", value);
        final NavbarBackButton backButton = getBackButton();
        if (backButton != null) {
            execute(new Runnable() {
                @Override
                public void run() {
                    backButton.setLeftPadding(value);
                }
            });
        }
    }

    @JavascriptInterface
    public void setRightPadding(final int value) {
        LOG.info(LogModule.WEBVIEW, "value: [%s]", value);
        final NavbarBackButton backButton = getBackButton();
        if (backButton != null) {
            execute(new Runnable() {
                @Override
                public void run() {
                    backButton.setRightPadding(value);
                }
            });
        }
    }

    @JavascriptInterface
    public void setTopPadding(final int value) {
        LOG.info(LogModule.WEBVIEW, "value: [%s]", value);
        final NavbarBackButton backButton = getBackButton();
        if (backButton != null) {
            execute(new Runnable() {
                @Override
                public void run() {
                    backButton.setTopPadding(value);
                }
            });
        }
    }

    @JavascriptInterface
    public void setBottomPadding(final int value) {
        LOG.info(LogModule.WEBVIEW, "value: [%s]", value);
        final NavbarBackButton backButton = getBackButton();
        if (backButton != null) {
            execute(new Runnable() {
                @Override
                public void run() {
                    backButton.setBottomPadding(value);
                }
            });
        }
    }

    /**
     * The color string is forwarded unparsed, unlike the navbar's own setBackgroundColor, which
     * runs it through Color.parseColor first.
     */
    @JavascriptInterface
    public void setBackgroundColor(final String argb) {
        LOG.info(LogModule.WEBVIEW, "argb: [%s]", argb);
        final NavbarBackButton backButton = getBackButton();
        if (backButton != null) {
            execute(new Runnable() {
                @Override
                public void run() {
                    backButton.setBackgroundColor(argb);
                }
            });
        }
    }

    /**
     * Null text is forwarded as is.
     */
    @JavascriptInterface
    public void setText(final String text) {
        LOG.info(LogModule.WEBVIEW, "text: [%s]", text);
        final NavbarBackButton backButton = getBackButton();
        if (backButton != null) {
            execute(new Runnable() {
                @Override
                public void run() {
                    backButton.setText(text);
                }
            });
        }
    }

    @JavascriptInterface
    public void setFontColor(final String argb) {
        LOG.info(LogModule.WEBVIEW, "argb: [%s]", argb);
        final NavbarBackButton backButton = getBackButton();
        if (backButton != null) {
            execute(new Runnable() {
                @Override
                public void run() {
                    backButton.setFontColor(argb);
                }
            });
        }
    }

    @JavascriptInterface
    public void setFontSize(final int size) {
        LOG.info(LogModule.WEBVIEW, "size: [%s]", size);
        final NavbarBackButton backButton = getBackButton();
        if (backButton != null) {
            execute(new Runnable() {
                @Override
                public void run() {
                    backButton.setFontSize(size);
                }
            });
        }
    }

    /**
     * The base64 string goes to setImage as received; this class does not decode it.
     */
    @JavascriptInterface
    public void setImage(final String base64) {
        LOG.info(LogModule.WEBVIEW, "base64: [%s]", base64);
        final NavbarBackButton backButton = getBackButton();
        if (backButton != null) {
            execute(new Runnable() {
                @Override
                public void run() {
                    backButton.setImage(base64);
                }
            });
        }
    }

    /**
     * Takes no argument and applies the drawable lib_webview_core_btn_back_white by resource id.
     */
    @JavascriptInterface
    public void setWhiteImage() {
        LOG.info(LogModule.WEBVIEW, "setWhiteImage");
        final NavbarBackButton backButton = getBackButton();
        if (backButton != null) {
            execute(new Runnable() {
                @Override
                public void run() {
                    backButton.setImageResource(R.drawable.lib_webview_core_btn_back_white);
                }
            });
        }
    }

    @JavascriptInterface
    public void setBold(final boolean bold) {
        LOG.info(LogModule.WEBVIEW, "bold: [%s]", bold);
        final NavbarBackButton backButton = getBackButton();
        if (backButton != null) {
            execute(new Runnable() {
                @Override
                public void run() {
                    backButton.setBold(bold);
                }
            });
        }
    }

    /**
     * The raw int is mapped through NavbarGravity.fromValue inside the deferred task, not on the
     * bridge thread.
     */
    @JavascriptInterface
    public void setGravity(final int gravity) {
        LOG.info(LogModule.WEBVIEW, "gravity: [%s]", gravity);
        final NavbarBackButton backButton = getBackButton();
        if (backButton != null) {
            execute(new Runnable() {
                @Override
                public void run() {
                    backButton.setGravity(NavbarGravity.fromValue(gravity));
                }
            });
        }
    }

    /**
     * Returns null when findView finds no NavbarView, which turns every setter above into a no-op;
     * otherwise returns whatever the navbar reports as its back button, which callers also check
     * for null.
     */
    private NavbarBackButton getBackButton() {
        NavbarView navbarView = findView(NavbarView.class);
        if (navbarView != null) {
            return navbarView.getBackButton();
        }
        return null;
    }
}
