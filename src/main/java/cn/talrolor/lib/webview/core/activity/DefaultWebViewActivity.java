package cn.talrolor.lib.webview.core.activity;

/**
 * 竖屏 web 页面
 */
public class DefaultWebViewActivity extends AbstractWebViewActivity {
}
