package cn.talrolor.lib.webview.tbs;

import android.content.Context;

import com.tencent.smtt.sdk.WebView;

/**
 * X5 WebView，X5 内核不可用时由 SDK 自动使用系统 WebView
 */
public class BaseWebView extends WebView {

    public BaseWebView(Context context) {
        super(context);
    }
}
