/*
 * Lets page JavaScript restyle the right-hand button of the native navigation bar. Each exposed
 * method logs its argument, looks the button up through getRightButton (the NavbarView that
 * findView locates, then its right button), and, when one exists, wraps the matching setter call
 * in a Runnable handed to execute from SimpleJSInterface rather than touching the view on the
 * WebView bridge thread that invokes JavascriptInterface methods. When no navbar is found, or it
 * yields no button, the call only logs and returns. Every method is void, so the page gets no sign
 * of whether anything changed.
 */
package cn.talrolor.lib.webview.core.jsinterface.navbar;

import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;
import cn.talrolor.lib.widget.navigationbar.model.NavbarGravity;
import cn.talrolor.lib.widget.navigationbar.view.NavbarBackButton;
import cn.talrolor.lib.widget.navigationbar.view.NavbarView;

/**
 * 导航栏右键按钮JavaScript接口
 */
@Keep
public class NavbarRightButtonJSInterface extends SimpleJSInterface {

    /**
     * 设置是否可见
     */
    @JavascriptInterface
    public void setVisiable(final boolean visiable) {
        // Logging comes before the lookup, so a call is recorded even when no button is found and
        // nothing changes.
        LOG.info(LogModule.WEBVIEW, "visiable: [%s]", visiable);
        // The button is resolved on the calling thread and captured as final, so the Runnable
        // later acts on the instance found at call time, not on whatever the navbar holds when
        // execute runs it.
        final NavbarBackButton button = getRightButton();
        if (button != null) {
            execute(new Runnable() {

                @Override
                public void run() {
                    button.setVisiable(visiable);
                }
            });
        }
    }

    /**
     * 设置宽度
     */
    @JavascriptInterface
    public void setWidth(final int width) {
        // Width is forwarded as a raw int with no range check or unit conversion here, so zero or
        // negative values reach the button unchanged.
        LOG.info(LogModule.WEBVIEW, "width: [%s]", width);
        final NavbarBackButton button = getRightButton();
        if (button != null) {
            execute(new Runnable() {

                @Override
                public void run() {
                    button.setWidth(width);
                }
            });
        }
    }


    /**
     * 设置左填充值
     */
    @JavascriptInterface
    public void setLeftPadding(final int value) {
        // Each of the four padding methods forwards to the button setter for its own side only, so
        // a page that wants to set every side makes four separate calls.
        LOG.info(LogModule.WEBVIEW, "value: [%s]", value);
        final NavbarBackButton button = getRightButton();
        if (button != null) {
            execute(new Runnable() {

                @Override
                public void run() {
                    button.setLeftPadding(value);
                }
            });
        }
    }

    /**
     * 设置右填充值
     */
    @JavascriptInterface
    public void setRightPadding(final int value) {
        LOG.info(LogModule.WEBVIEW, "value: [%s]", value);
        final NavbarBackButton button = getRightButton();
        if (button != null) {
            execute(new Runnable() {

                @Override
                public void run() {
                    button.setRightPadding(value);
                }
            });
        }
    }

    /**
     * 设置顶部填充值
     */
    @JavascriptInterface
    public void setTopPadding(final int value) {
        LOG.info(LogModule.WEBVIEW, "value: [%s]", value);
        final NavbarBackButton button = getRightButton();
        if (button != null) {
            execute(new Runnable() {

                @Override
                public void run() {
                    button.setTopPadding(value);
                }
            });
        }
    }

    /**
     * 设置底部填充值
     */
    @JavascriptInterface
    public void setBottomPadding(final int value) {
        LOG.info(LogModule.WEBVIEW, "value: [%s]", value);
        final NavbarBackButton button = getRightButton();
        if (button != null) {
            execute(new Runnable() {

                @Override
                public void run() {
                    button.setBottomPadding(value);
                }
            });
        }
    }

    /**
     * 设置背景颜色
     */
    @JavascriptInterface
    public void setBackgroundColor(final String argb) {
        // The colour arrives as a string and is passed through untouched; parsing it, and the
        // handling of a malformed or null string, is left to the button's setBackgroundColor.
        LOG.info(LogModule.WEBVIEW, "argb: [%s]", argb);
        final NavbarBackButton button = getRightButton();
        if (button != null) {
            execute(new Runnable() {

                @Override
                public void run() {
                    button.setBackgroundColor(argb);
                }
            });
        }
    }

    /**
     * 设置按钮上的文字
     */
    @JavascriptInterface
    public void setText(final String text) {
        LOG.info(LogModule.WEBVIEW, "text: [%s]", text);
        final NavbarBackButton button = getRightButton();
        if (button != null) {
            execute(new Runnable() {

                @Override
                public void run() {
                    button.setText(text);
                }
            });
        }
    }

    /**
     * 设置字体颜色
     */
    @JavascriptInterface
    public void setFontColor(final String argb) {
        // Same pass-through rule as setBackgroundColor: the string goes to the button unparsed.
        LOG.info(LogModule.WEBVIEW, "argb: [%s]", argb);
        final NavbarBackButton button = getRightButton();
        if (button != null) {
            execute(new Runnable() {

                @Override
                public void run() {
                    button.setFontColor(argb);
                }
            });
        }
    }

    /**
     * 设置字体大小
     */
    @JavascriptInterface
    public void setFontSize(final int size) {
        // Size is forwarded as an int; no unit is applied here.
        LOG.info(LogModule.WEBVIEW, "size: [%s]", size);
        final NavbarBackButton button = getRightButton();
        if (button != null) {
            execute(new Runnable() {

                @Override
                public void run() {
                    button.setFontSize(size);
                }
            });
        }
    }

    /**
     * 设置背景图片
     */
    @JavascriptInterface
    public void setImage(final String base64) {
        // Decoding of the base64 string is left to the button; the whole string is written to the
        // log, so a large image produces a log line of the same size.
        LOG.info(LogModule.WEBVIEW, "base64: [%s]", base64);
        final NavbarBackButton button = getRightButton();
        if (button != null) {
            execute(new Runnable() {

                @Override
                public void run() {
                    button.setImage(base64);
                }
            });
        }
    }

    /**
     * 设置是否粗体
     */
    @JavascriptInterface
    public void setBold(final boolean bold) {
        LOG.info(LogModule.WEBVIEW, "bold: [%s]", bold);
        final NavbarBackButton button = getRightButton();
        if (button != null) {
            execute(new Runnable() {

                @Override
                public void run() {
                    button.setBold(bold);
                }
            });
        }
    }

    /**
     * 设置控件在容器中的对齐方式
     */
    @JavascriptInterface
    public void setGravity(final int value) {
        // The page sends a plain int, which is turned into a NavbarGravity by
        // NavbarGravity.fromValue inside the Runnable, so the conversion happens when execute runs
        // it, not on the bridge thread.
        LOG.info(LogModule.WEBVIEW, "gravity: [%s]", value);
        final NavbarBackButton button = getRightButton();
        if (button != null) {
            execute(new Runnable() {

                @Override
                public void run() {
                    button.setGravity(NavbarGravity.fromValue(value));
                }
            });
        }
    }

    /**
     * Returns the right button of the NavbarView found by findView, or null when no NavbarView is
     * found; every public method treats null as nothing to do.
     */
    private NavbarBackButton getRightButton() {
        NavbarView titleView = findView(NavbarView.class);
        if (titleView != null) {
            return titleView.getRightButton();
        }
        return null;
    }
}
