package cn.talrolor.lib.webview.core.activity;

/**
 * 横屏 web 页面（url 含 horizontal），横屏在 AndroidManifest 中设置
 */
public class LandScapeActivity extends AbstractWebViewActivity {
}
