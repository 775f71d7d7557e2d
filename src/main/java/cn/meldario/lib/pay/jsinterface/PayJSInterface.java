/*
 * Exposes three payment entry points to a WebView page and reports back by running page scripts.
 * Each entry logs the raw JSON and passes a Runnable to execute. That Runnable checks
 * canPerformClickAction, validates the JSON and hands off to the PayHandler singleton with itself
 * as listener. Bad input is reported at once through onPayComplete; later results arrive through
 * the PayListener methods. Every script is escaped, run on the main thread, and dropped if the
 * WebView is gone.
 */
package cn.meldario.lib.pay.jsinterface;

import android.support.annotation.Keep;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.global.ThreadUtils;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.webview.component.controller.WebViewApi;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;
import cn.meldario.lib.pay.PayHandler;
import cn.meldario.lib.pay.callback.PayListener;
import cn.meldario.lib.pay.model.PayChannel;
import cn.meldario.lib.pay.model.PayOrder;
import cn.meldario.lib.pay.model.PayResult;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 支付 JS 接口 (页面中为 pay), 结果以 lib.pay.onPayComplete / lib.pay.onPageWillAppear 回调页面
 */
@Keep
public class PayJSInterface extends SimpleJSInterface implements PayListener {

    /**
     * 下单后支付: {orderId, payType: "ALIPAY" | "WECHAT" | "BROWSER", goodsType}
     */
    @JavascriptInterface
    public void startPay(final String json) {
        LOG.info(LogModule.PAY, "startPay json: [%s]", json);
        execute(new Runnable() {
            @Override
            public void run() {
                // When the guard refuses, the call ends with no page callback at all.
                if (!canPerformClickAction("PayJSInterface.startPay")) {
                    return;
                }
                JSONObject param = parse(json);
                // An unknown payType gives null and so the same failure as bad JSON; "wechat" and
                // "WECHAT" both pass.
                PayChannel platform = param != null ? parseChannel(param.getString("payType")) : null;
                String orderId = param != null ? param.getString("orderId") : null;
                if (platform == null || StringUtils.isEmpty(orderId)) {
                    onPayComplete(false, "支付失败 [参数不合法]");
                    return;
                }
                // A missing goodsType becomes 0 through getIntValue.
                PayOrder order = new PayOrder(orderId, platform, param.getIntValue("goodsType"));
                PayHandler.getInstance().startPay(getActivity(), platform, order, PayJSInterface.this);
            }
        });
    }

    /**
     * 支付宝支付: {channel, orderId, payUrl?, out_trade_no, user_id}
     */
    @JavascriptInterface
    public void startPayWithOrder(final String json) {
        LOG.info(LogModule.PAY, "startPayWithOrder json: [%s]", json);
        execute(new Runnable() {
            @Override
            public void run() {
                if (!canPerformClickAction("PayJSInterface.startPayWithOrder")) {
                    return;
                }
                JSONObject param = parse(json);
                if (param == null || StringUtils.isEmpty(param.getString("orderId"))) {
                    onPayComplete(false, "支付失败 [参数不合法]");
                    return;
                }
                // The raw json string is passed on, not the parsed object; the channel is fixed to
                // ALIPAY whatever the JSON says, and a missing channel becomes "".
                PayHandler.getInstance().startPayWithOrder(getActivity(), channelOf(param), PayChannel.ALIPAY, json, PayJSInterface.this);
            }
        });
    }

    /**
     * 微信支付: {channel, orderId, out_trade_no, user_id, payUrl: "{\"appPay\":{...}}"}
     */
    @JavascriptInterface
    public void startPayWithParams(final String json) {
        LOG.info(LogModule.PAY, "startPayWithParams json: [%s]", json);
        execute(new Runnable() {
            @Override
            public void run() {
                if (!canPerformClickAction("PayJSInterface.startPayWithParams")) {
                    return;
                }
                JSONObject param = parse(json);
                // Only payUrl is required here, not orderId, unlike startPayWithOrder.
                if (param == null || StringUtils.isEmpty(param.getString("payUrl"))) {
                    onPayComplete(false, "支付失败 [参数不合法]");
                    return;
                }
                PayHandler.getInstance().startPayWithParams(getActivity(), channelOf(param), PayChannel.WECHAT, json, PayJSInterface.this);
            }
        });
    }

    private static JSONObject parse(String json) {
        // Malformed JSON yields null instead of throwing, so every caller treats null as invalid
        // parameters.
        try {
            return JSON.parseObject(json);
        } catch (Exception e) {
            return null;
        }
    }

    private static String channelOf(JSONObject param) {
        String channel = param.getString("channel");
        return channel != null ? channel : "";
    }

    /**
     * 渠道名不区分大小写; 未知渠道为 null
     */
    static PayChannel parseChannel(String payType) {
        if (StringUtils.isEmpty(payType)) {
            return null;
        }
        for (PayChannel channel : PayChannel.values()) {
            if (channel.name().equalsIgnoreCase(payType)) {
                return channel;
            }
        }
        return null;
    }

    /**
     * 页面回调: lib.pay.onPageWillAppear(success, message, orderId)
     */
    @Override
    public void onPageWillAppear(PayResult result) {
        // A null result still notifies the page, as (false, '', '').
        boolean success = result != null && result.isSuccess();
        String message = result != null ? result.getMessage() : "";
        String orderId = result != null ? result.getOrderId() : "";
        // success is formatted as a bare true or false literal; the strings are escaped to fit
        // inside single quotes.
        executeScript(String.format("lib.pay.onPageWillAppear(%s, '%s', '%s');", success, escapeJs(message), escapeJs(orderId)));
    }

    /**
     * 页面回调: lib.pay.onPayComplete(success, message)
     */
    @Override
    public void onPayComplete(boolean success, String result) {
        LOG.info(LogModule.PAY, "Pay complete, success: [%s], result: [%s]", success, result);
        executeScript(String.format("lib.pay.onPayComplete(%s, '%s');", success, escapeJs(result)));
    }

    private void executeScript(final String script) {
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                WebViewApi api = getWebView();
                // Checked when the Runnable runs on the main thread, not when it was posted, so a
                // WebView detached in between only gets a warning.
                if (isWebViewDetached() || api == null) {
                    LOG.warning(LogModule.PAY, "WebView detached, script: [%s]", script);
                    return;
                }
                api.executeScript(script, null);
            }
        });
    }

    /**
     * 单引号 JS 字符串转义; null 按空串处理
     */
    private static String escapeJs(String value) {
        if (value == null) {
            return "";
        }
        // Backslashes are doubled first; done after the quote step, they would also double the
        // backslash added there, so it's would become it\\'s and the quote would close the string
        // early.
        return value.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
    }
}
