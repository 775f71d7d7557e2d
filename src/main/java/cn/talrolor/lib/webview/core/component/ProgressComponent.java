/*
 * Drives the layout's progress bar: it is reset to 0 and shown when a page starts, updated as
 * progress changes, and hidden at 100 or when the page finishes.
 */
package cn.talrolor.lib.webview.core.component;

import android.net.Uri;
import android.view.View;
import android.widget.ProgressBar;

import cn.talrolor.lib.webview.component.controller.WebViewApi;
import cn.talrolor.lib.webview.core.R;

/**
 * 页面顶部的加载进度条
 */
public class ProgressComponent extends BaseComponent {

    @Override
    public void onPageStarted(WebViewApi api, Uri uri) {
        ProgressBar bar = getProgressBar();
        bar.setProgress(0);
        bar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onProgressChanged(WebViewApi api, int newProgress) {
        ProgressBar bar = getProgressBar();
        bar.setProgress(newProgress);
        // A value of 40 keeps the bar visible; 100 or more hides it.
        bar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPageFinished(WebViewApi api, Uri uri) {
        getProgressBar().setVisibility(View.GONE);
    }

    private ProgressBar getProgressBar() {
        return (ProgressBar) findPageView(R.id.lib_webview_core_progress);
    }
}
