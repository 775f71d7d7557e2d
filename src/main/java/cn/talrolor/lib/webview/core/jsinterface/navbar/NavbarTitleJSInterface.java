/*
 * Lets page JavaScript change the centre title of the native navigation bar: visibility, padding
 * on each side, background and font colour, text, font size, boldness and alignment. Each method
 * logs its argument, fetches the title view through getTitleView (the NavbarTitleView held by the
 * NavbarView that findView locates), and, when one exists, hands a Runnable calling the matching
 * setter to execute from SimpleJSInterface instead of changing the view on the WebView bridge
 * thread that invokes JavascriptInterface methods. A missing navbar makes a call log and return
 * without any effect or error reported to the page.
 */
package cn.talrolor.lib.webview.core.jsinterface.navbar;

import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;
import android.widget.Button;

import cn.talrolor.lib.util.activity.ActivityStack;
import cn.talrolor.lib.util.global.ThreadUtils;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;
import cn.talrolor.lib.webview.core.R;
import cn.talrolor.lib.widget.navigationbar.model.NavbarGravity;
import cn.talrolor.lib.widget.navigationbar.view.NavbarTitleView;
import cn.talrolor.lib.widget.navigationbar.view.NavbarView;

/**
 * 导航栏中间标题JavaScript接口
 */
@Keep
public class NavbarTitleJSInterface extends SimpleJSInterface {

    /**
     * 设置是否可见
     */
    @JavascriptInterface
    public void setVisiable(final boolean visiable) {
        // Logging comes first, so the call is recorded even when no title view exists and nothing
        // changes.
        LOG.info(LogModule.WEBVIEW, "visiable: [%s]", visiable);
        // 获取到Activity中的Button控件
        final Button button = (Button) ActivityStack.getInstance().getCurrentActivity().findViewById(R.id.bt_button);
        // 在主线程更新UI
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (button != null) {
                    button.setText("改变不了");
                }
            }
        });
        // The title view is resolved on the bridge thread and captured as final, so the Runnable
        // acts on the view found at call time.
        final NavbarTitleView titleView = getTitleView();
        if (titleView != null) {
            execute(new Runnable() {
                @Override
                public void run() {
                    titleView.setVisiable(visiable);
                }
            });
        }
    }

    /**
     * 设置左填充值
     */
    @JavascriptInterface
    public void setLeftPadding(final int value) {
        // Padding values are forwarded as raw ints, one side per method, with no range check or
        // unit conversion, so a page setting all four sides makes four calls.
        LOG.info(LogModule.WEBVIEW, "value: [%s]", value);
        final NavbarTitleView titleView = getTitleView();
        if (titleView != null) {
            execute(new Runnable() {

                @Override
                public void run() {
                    titleView.setLeftPadding(value);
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
        final NavbarTitleView titleView = getTitleView();
        if (titleView != null) {
            execute(new Runnable() {

                @Override
                public void run() {
                    titleView.setRightPadding(value);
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
        final NavbarTitleView titleView = getTitleView();
        if (titleView != null) {
            execute(new Runnable() {

                @Override
                public void run() {
                    titleView.setTopPadding(value);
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
        final NavbarTitleView titleView = getTitleView();
        if (titleView != null) {
            execute(new Runnable() {

                @Override
                public void run() {
                    titleView.setBottomPadding(value);
                }
            });
        }
    }

    /**
     * 设置背景颜色
     */
    @JavascriptInterface
    public void setBackgroundColor(final String argb) {
        // The colour string is passed through unchanged; parsing it, and the handling of a null or
        // malformed value, belongs to NavbarTitleView.setBackgroundColor.
        LOG.info(LogModule.WEBVIEW, "argb: [%s]", argb);
        final NavbarTitleView titleView = getTitleView();
        if (titleView != null) {
            execute(new Runnable() {

                @Override
                public void run() {
                    titleView.setBackgroundColor(argb);
                }
            });
        }
    }

    /**
     * 设置文本内容
     */
    @JavascriptInterface
    public void setText(final String text) {
        // The text is logged in full and forwarded as is.
        LOG.info(LogModule.WEBVIEW, "text: [%s]", text);
        final NavbarTitleView titleView = getTitleView();
        if (titleView != null) {
            execute(new Runnable() {

                @Override
                public void run() {
                    titleView.setText(text);
                }
            });
        }
    }

    /**
     * 设置字体颜色
     */
    @JavascriptInterface
    public void setFontColor(final String argb) {
        // Same pass-through rule as setBackgroundColor: the string reaches the title view
        // unparsed.
        LOG.info(LogModule.WEBVIEW, "argb: [%s]", argb);
        final NavbarTitleView titleView = getTitleView();
        if (titleView != null) {
            execute(new Runnable() {

                @Override
                public void run() {
                    titleView.setFontColor(argb);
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
        final NavbarTitleView titleView = getTitleView();
        if (titleView != null) {
            execute(new Runnable() {

                @Override
                public void run() {
                    titleView.setFontSize(size);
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
        final NavbarTitleView titleView = getTitleView();
        if (titleView != null) {
            execute(new Runnable() {

                @Override
                public void run() {
                    titleView.setBold(bold);
                }
            });
        }
    }

    /**
     * 设置控件在容器中的对齐方式
     */
    @JavascriptInterface
    public void setGravity(final int value) {
        // The int from the page becomes a NavbarGravity via NavbarGravity.fromValue inside the
        // Runnable, so the conversion runs when execute runs it rather than on the bridge thread.
        LOG.info(LogModule.WEBVIEW, "gravity: [%s]", value);
        final NavbarTitleView titleView = getTitleView();
        if (titleView != null) {
            execute(new Runnable() {

                @Override
                public void run() {
                    titleView.setGravity(NavbarGravity.fromValue(value));
                }
            });
        }
    }

    /**
     * Returns the title view held by the NavbarView that findView locates, or null when none is
     * found; the local named titleView is the whole navbar here, not the title.
     */
    private NavbarTitleView getTitleView() {
        NavbarView titleView = findView(NavbarView.class);
        if (titleView != null) {
            return titleView.getTitleView();
        }
        return null;
    }
}
