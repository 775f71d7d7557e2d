/*
 * Shows the layout's error view when a load fails and hides it again on the next finish without an
 * error. Tapping the view hides it and calls reload on the WebViewApi.
 */
package cn.talrolor.lib.webview.core.component;

import android.net.Uri;
import android.view.View;

import cn.talrolor.lib.webview.component.controller.WebViewApi;
import cn.talrolor.lib.webview.core.R;

/**
 * 页面加载失败时显示错误页，点击重新加载
 */
public class ErrorComponent extends BaseComponent {
    /**
     * Set by an error and cleared at each page start, so a finish that arrives after an error for
     * the same load leaves the error view shown.
     */
    private boolean error;

    @Override
    public void onPageStarted(WebViewApi api, Uri uri) {
        error = false;
    }

    @Override
    public void onPageError(final WebViewApi api, Uri uri) {
        error = true;
        View errorView = findPageView(R.id.lib_webview_core_error);
        if (errorView != null) {
            errorView.setVisibility(View.VISIBLE);
            errorView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    v.setVisibility(View.GONE);
                    api.reload();
                }
            });
        }
    }

    @Override
    public void onPageFinished(WebViewApi api, Uri uri) {
        View errorView = findPageView(R.id.lib_webview_core_error);
        if (errorView != null && !error) {
            errorView.setVisibility(View.GONE);
        }
    }
}
