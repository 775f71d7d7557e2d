/*
 * Opens a checkout URL in an external browser and reports only a failure to open it.
 * BrowserPayParameter carries the URL and order data, and BrowserPayResult is an immutable result.
 * When the browser opens, pay returns without calling the callback.
 */
package cn.meldario.lib.pay.browser;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.Keep;

import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.text.StringUtils;
import cn.meldario.lib.pay.callback.PayCallback;
import cn.meldario.lib.pay.callback.PayHandler;
import cn.meldario.lib.pay.model.PayChannel;
import cn.meldario.lib.pay.model.PayParameter;
import cn.meldario.lib.pay.model.PayResult;

import java.util.HashMap;
import java.util.Map;

/**
 * 浏览器支付渠道: 用系统浏览器打开收银台地址. 支付结果不由浏览器返回, 回到 App 时由 PayHandler 重新查询.
 * 打不开浏览器时立即回调失败.
 */
public class BrowserPayChannel implements PayHandler {

    @Override
    public void pay(PayParameter parameter, PayCallback callback) {
        // Only a BrowserPayParameter supplies a URL; any other parameter type leaves payUrl null
        // and takes the failure path below.
        String payUrl = parameter instanceof BrowserPayParameter ? ((BrowserPayParameter) parameter).getPayUrl() : null;
        Activity activity = callback.getActivity();
        boolean opened = false;
        if (activity != null && StringUtils.isNotEmpty(payUrl)) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(payUrl));
                // BROWSABLE limits the match to activities that accept links opened from a
                // browser.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                activity.startActivity(intent);
                opened = true;
            } catch (Exception e) {
                LOG.warning(LogModule.PAY, "Open browser failed, payUrl: [%s]", payUrl);
            }
        }
        // Runs for a null activity, an empty URL or a failed start, so the callback fires at most
        // once here and never on success.
        if (!opened) {
            callback.onPayResult(parameter, new BrowserPayResult(parameter.getOrderId(), parameter.getGoodsType(),
                    false, "支付失败 [打开浏览器失败]"), "");
        }
    }

    @Override
    public boolean isAvailable() {
        // Always true; there is no check for an installed browser before pay.
        return true;
    }

    /**
     * 浏览器支付参数: 收银台地址
     */
    @Keep
    public static class BrowserPayParameter implements PayParameter {
        private String orderId;
        private int goodsType;
        private String payUrl;
        private String tradeNo;
        private String payId;
        /**
         * Created once per parameter and merged into by addExtraParameters; it starts empty.
         */
        private final Map<String, Object> extraParameters = new HashMap<>();

        public BrowserPayParameter(String orderId, int goodsType, String payUrl, String tradeNo, String payId) {
            this.orderId = orderId;
            this.goodsType = goodsType;
            this.payUrl = payUrl;
            this.tradeNo = tradeNo;
            this.payId = payId;
        }

        public String getPayUrl() {
            return payUrl;
        }

        @Override
        public String getPayId() {
            return payId;
        }

        @Override
        public String getTradeNo() {
            return tradeNo;
        }

        @Override
        public String getOrderId() {
            return orderId;
        }

        @Override
        public int getGoodsType() {
            return goodsType;
        }

        @Override
        public void addExtraParameters(Map<String, Object> extras) {
            // putAll overwrites existing keys, so a later call wins for the same key; a null map
            // throws NullPointerException.
            extraParameters.putAll(extras);
        }

        @Override
        public Object getExtraParameter(String key) {
            return extraParameters.get(key);
        }

        @Override
        public PayChannel getPayPlatform() {
            return PayChannel.BROWSER;
        }

        @Override
        public String toString() {
            // Leaves out tradeNo and payId.
            return "BrowserPayParameter{orderId='" + orderId + "', payUrl='" + payUrl + "', goodsType=" + goodsType + '}';
        }
    }

    /**
     * 浏览器支付的结果 (未知, 需查询) 或打开失败
     */
    public static class BrowserPayResult implements PayResult {
        private final String orderId;
        private final int goodsType;
        private final boolean success;
        private final String message;

        public BrowserPayResult(String orderId, int goodsType, boolean success, String message) {
            this.orderId = orderId;
            this.goodsType = goodsType;
            this.success = success;
            this.message = message;
        }

        @Override
        public boolean isSuccess() {
            return success;
        }

        @Override
        public String getMessage() {
            return message;
        }

        @Override
        public String getOrderId() {
            return orderId;
        }

        @Override
        public int getGoodsType() {
            return goodsType;
        }
    }
}
