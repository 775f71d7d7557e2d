package cn.meldario.lib.pay.callback;

import cn.meldario.lib.pay.model.PayOrder;
import cn.meldario.lib.pay.model.PayParameter;
import cn.meldario.lib.pay.model.PayRequest;
import cn.meldario.lib.pay.model.PayResult;

/**
 * 描述：支付代理
 *
 */
public interface PayDelegate {
    /**
     * 解析订单信息
     * @param orderInfo 订单信息
     * @return PayOrder 支付订单
     */
    PayOrder parseOrder(String orderInfo);


    /**
     * Builds the channel-specific parameter from the parsed order plus the raw order text.
     */
    PayParameter createPayParameter(PayOrder payOrder, String orderInfo);

    /**
     * Combines the parameter and its result into a request.
     */
    PayRequest buildPayRequest(PayParameter parameter, PayResult payResult);

    /**
     * 获取订单信息
     * @param payOrder 支付订单
     * @return String 订单信息
     */
    String getOrderInfo(PayOrder payOrder);

    /**
     * 编码支付参数
     * @param parameter 支付参数
     * @return String 编码后的支付参数
     */
    String encodeParameter(PayParameter parameter);

    /**
     * 验证支付结果
     * @param parameter 支付参数
     * @param result 支付结果
     * @return boolean 验证结果
     */
    boolean verifyResult(PayParameter parameter, String result);

    /**
     * Turns a parsed order into a PayResult.
     */
    PayResult convertResult(PayOrder payOrder);
}
