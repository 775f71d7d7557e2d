/*
 * WebView hook that intercepts navigations to the alipays, alipay and weixin schemes and hands
 * them to the system as an ACTION_VIEW intent instead of loading them. Returning false for every
 * other URI leaves normal loading alone, while every pay URI is consumed whether or not an app
 * could open it.
 */
package cn.meldario.lib.pay.web;

import android.content.Intent;
import android.net.Uri;

import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.webview.component.controller.WebViewApi;
import cn.talrolor.lib.webview.core.component.BaseComponent;

/**
 * 页面组件: H5 收银台跳转的支付宝/微信地址 (alipays://, alipay://, weixin://) 交给对应 App 打开,
 * 不在 WebView 中加载; 对应 App 未安装时也不加载.
 */
public class PayWebComponent extends BaseComponent {

    @Override
    public boolean shouldOverrideUrlLoading(WebViewApi api, Uri uri) {
        if (!isPayUri(uri)) {
            return false;
        }
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK lets the pay app start in its own task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getController().getActivity().startActivity(intent);
        } catch (Exception e) {
            LOG.warning(LogModule.PAY, "Open pay app failed, uri: [%s]", uri);
        }
        return true;
    }

    /**
     * 支付宝或微信支付的跳转地址
     */
    public static boolean isPayUri(Uri uri) {
        // Lower-casing lets mixed-case schemes match, e.g. "Weixin" becomes "weixin" and is
        // treated as a pay URI.
        String scheme = uri.getScheme().toLowerCase();
        return "alipays".equals(scheme) || "alipay".equals(scheme) || "weixin".equals(scheme);
    }
}
