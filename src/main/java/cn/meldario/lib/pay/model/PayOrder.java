/*
 * Mutable holder for the order id, payment channel and goods type that a page passes in to start a
 * payment. Getters and setters only store and return values and check nothing, so orderId and
 * payPlatform may be null and goodsType defaults to 0.
 */
package cn.meldario.lib.pay.model;

import android.support.annotation.Keep;

/**
 * 支付下单参数 (页面传入): 订单号和支付渠道
 */
@Keep
public class PayOrder {
    private String orderId;
    private PayChannel payPlatform;
    /**
     * 商品类型, 0: 证书订单
     */
    private int goodsType;

    /**
     * No-argument form leaves orderId and payPlatform null and goodsType 0 until the setters run.
     */
    public PayOrder() {
    }

    public PayOrder(String orderId, PayChannel payPlatform, int goodsType) {
        this.orderId = orderId;
        this.payPlatform = payPlatform;
        this.goodsType = goodsType;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public PayChannel getPayPlatform() {
        return payPlatform;
    }

    public void setPayPlatform(PayChannel payPlatform) {
        this.payPlatform = payPlatform;
    }

    public int getGoodsType() {
        return goodsType;
    }

    public void setGoodsType(int goodsType) {
        this.goodsType = goodsType;
    }

    @Override
    public String toString() {
        // Prints the channel by its enum name, or "null" when unset, e.g. PayOrder{orderId='A1',
        // payPlatform=WECHAT, goodsType=0}.
        return "PayOrder{orderId='" + orderId + "', payPlatform=" + payPlatform + ", goodsType=" + goodsType + '}';
    }
}
