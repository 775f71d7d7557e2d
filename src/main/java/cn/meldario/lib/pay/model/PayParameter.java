/*
 * Contract for the backend-supplied data that starts a third-party payment: identifiers, goods
 * type, a fixed channel tag and a bag of extra key-value parameters.
 */
package cn.meldario.lib.pay.model;

import java.util.Map;

/**
 * 调起三方支付的参数 (由后台返回)
 */
public interface PayParameter {

    String getPayId();

    String getTradeNo();

    String getOrderId();

    /**
     * 商品类型, 0: 证书订单
     */
    int getGoodsType();

    void addExtraParameters(Map<String, Object> extras);

    Object getExtraParameter(String key);

    PayChannel getPayPlatform();
}
