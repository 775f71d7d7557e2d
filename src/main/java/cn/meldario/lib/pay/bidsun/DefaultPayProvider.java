/*
 * Turns the server's order and query answers into payment objects. The single stateless
 * DefaultPayDelegate parses a created order into a channel-specific PayParameter. It also gives
 * the fixed order and query URLs and checks a query answer for the paid status. convertResult
 * reports an order as unconfirmed.
 */
package cn.meldario.lib.pay.bidsun;

import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.meldario.lib.pay.alipay.AliPayParameter;
import cn.meldario.lib.pay.browser.BrowserPayChannel;
import cn.meldario.lib.pay.callback.PayDelegate;
import cn.meldario.lib.pay.callback.PayDelegateProvider;
import cn.meldario.lib.pay.model.PayChannel;
import cn.meldario.lib.pay.model.PayOrder;
import cn.meldario.lib.pay.model.PayParameter;
import cn.meldario.lib.pay.model.PayRequest;
import cn.meldario.lib.pay.model.PayResult;
import cn.meldario.lib.pay.wechatpay.WeChatPayParameter;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * 默认支付代理: 订单与查询接口在 API 域名下.
 * <pre>
 * 下单 POST /pay/createOrder {orderId, payType} 返回
 *   {"success":true,"data":{"payUrl":"支付宝订单串或收银台地址","appPay":{微信支付参数},"tradeNo":"","payId":""}}
 * 查询 POST /pay/queryPayResult?orderId= 返回 {"success":true,"data":{"payStatus":1}}, payStatus 为 1 表示已支付
 * </pre>
 */
public class DefaultPayProvider implements PayDelegateProvider {

    public static final String ORDER_PATH = "/pay/createOrder";
    public static final String QUERY_PATH = "/pay/queryPayResult";

    /**
     * 已支付
     */
    public static final int PAY_STATUS_PAID = 1;

    /**
     * One delegate per provider; it holds no state, so every call works only from its arguments.
     */
    private final PayDelegate delegate = new DefaultPayDelegate();

    @Override
    public PayDelegate getDelegate() {
        return delegate;
    }

    private static class DefaultPayDelegate implements PayDelegate {

        @Override
        public PayOrder parseOrder(String orderInfo) {
            // Any parse exception becomes null, so callers must treat null as a bad order string.
            try {
                return JSON.parseObject(orderInfo, PayOrder.class);
            } catch (Exception e) {
                return null;
            }
        }

        /**
         * 由下单返回生成对应渠道的支付参数; 返回不成功或缺少参数时为 null
         */
        @Override
        public PayParameter createPayParameter(PayOrder payOrder, String orderInfo) {
            JSONObject data;
            try {
                JSONObject json = JSON.parseObject(orderInfo);
                // A missing or false success key counts as failure, since getBooleanValue yields
                // false for an absent value.
                if (json == null || !json.getBooleanValue("success")) {
                    return null;
                }
                data = json.getJSONObject("data");
            } catch (Exception e) {
                LOG.warning(LogModule.PAY, "Parse pay parameter failed: [%s]", orderInfo);
                return null;
            }
            if (data == null) {
                return null;
            }
            // tradeNo and payId may be absent; they are passed on as null rather than failing.
            String tradeNo = data.getString("tradeNo");
            String payId = data.getString("payId");
            // The channel comes from the parsed order, not from the answer; WECHAT is checked
            // first because it needs appPay and no payUrl.
            PayChannel platform = payOrder.getPayPlatform();
            if (platform == PayChannel.WECHAT) {
                JSONObject appPay = data.getJSONObject("appPay");
                if (appPay == null) {
                    return null;
                }
                WeChatPayParameter parameter = JSON.parseObject(appPay.toJSONString(), WeChatPayParameter.class);
                // The package key is set explicitly instead of being left to the name-based
                // mapping above.
                parameter.setPackageStr(appPay.getString("package"));
                parameter.setOrderId(payOrder.getOrderId());
                parameter.setGoodsType(payOrder.getGoodsType());
                parameter.setTradeNo(tradeNo);
                parameter.setPayId(payId);
                return parameter;
            }
            // Only the ALIPAY and BROWSER branches need payUrl: an answer with appPay but no
            // payUrl gives a parameter for WECHAT and null for ALIPAY.
            String payUrl = data.getString("payUrl");
            if (StringUtils.isEmpty(payUrl)) {
                return null;
            }
            if (platform == PayChannel.ALIPAY) {
                return new AliPayParameter(payOrder.getOrderId(), payOrder.getGoodsType(), payUrl, tradeNo, payId);
            }
            if (platform == PayChannel.BROWSER) {
                return new BrowserPayChannel.BrowserPayParameter(payOrder.getOrderId(), payOrder.getGoodsType(), payUrl, tradeNo, payId);
            }
            // Any other channel has no parameter type here.
            return null;
        }

        @Override
        public PayRequest buildPayRequest(PayParameter parameter, PayResult payResult) {
            return new PayRequest(parameter, payResult);
        }

        /**
         * 下单地址
         */
        @Override
        public String getOrderInfo(PayOrder payOrder) {
            // Ignores the order and returns the same URL for every order.
            return DomainManager.getApiUrl(ORDER_PATH);
        }

        /**
         * 查询地址 (调用方再拼上 ?orderId=)
         */
        @Override
        public String encodeParameter(PayParameter parameter) {
            // Likewise ignores the parameter and returns one fixed URL.
            return DomainManager.getApiUrl(QUERY_PATH);
        }

        /**
         * 查询返回是否为已支付
         */
        @Override
        public boolean verifyResult(PayParameter parameter, String result) {
            try {
                JSONObject json = JSON.parseObject(result);
                if (json == null || !json.getBooleanValue("success")) {
                    return false;
                }
                JSONObject data = json.getJSONObject("data");
                // getIntValue gives 0 for a missing payStatus, so {"success":true,"data":{}}
                // counts as unpaid; only exactly 1 passes.
                return data != null && data.getIntValue("payStatus") == PAY_STATUS_PAID;
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * 回到 App 时尚未得到三方结果的支付: 结果未知, 需要查询
         */
        @Override
        public PayResult convertResult(final PayOrder payOrder) {
            final String orderId = payOrder != null ? payOrder.getOrderId() : "";
            final int goodsType = payOrder != null ? payOrder.getGoodsType() : 0;
            // A null order still yields a result, with orderId "" and goodsType 0; success is
            // false whatever the order.
            return new BrowserPayChannel.BrowserPayResult(orderId, goodsType, false, "支付结果确认中");
        }
    }
}
