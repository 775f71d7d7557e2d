/*
 * Host navigation hooks: open a URL, optionally with a page type and id, detect a web page
 * Activity and read its URL, and open login.
 */
package cn.talrolor.lib.webview.component;

import android.app.Activity;
import android.content.Context;

/**
 * 页面导航，由宿主在 {@link PageManager#init} 时提供
 */
public interface WebViewNavigator {

    void openPage(Context context, String url);

    void openPageWithExtras(Context context, String url, String type, String id);

    boolean isWebViewActivity(Activity activity);

    String getCurrentUrl(Activity activity);

    void gotoLoginPage(String type, String id);
}
