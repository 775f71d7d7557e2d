/*
 * Mutable WeChat payment outcome whose order id and goods type are fixed at construction, while
 * the success flag, message and prepayId are filled in through setters. WeChatPayChannel creates
 * one to report a failed send, setting success false and a message.
 */
package cn.meldario.lib.pay.wechatpay;

import cn.meldario.lib.pay.model.PayResult;

/**
 * 微信支付返回结果 (WXPayEntryActivity 生成)
 */
public class WeChatPayResult implements PayResult {
    private final String orderId;
    private final int goodsType;
    private boolean success;
    private String message;
    private String prepayId;

    /**
     * success starts false and message and prepayId start null until their setters run, so an
     * untouched result reads as a failure.
     */
    public WeChatPayResult(String orderId, int goodsType) {
        this.orderId = orderId;
        this.goodsType = goodsType;
    }

    @Override
    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    @Override
    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String getOrderId() {
        return orderId;
    }

    @Override
    public int getGoodsType() {
        return goodsType;
    }

    public String getPrepayId() {
        return prepayId;
    }

    public void setPrepayId(String prepayId) {
        this.prepayId = prepayId;
    }

    @Override
    public String toString() {
        return "WeChatPayResult{orderId='" + orderId + "', success=" + success + ", message='" + message
                + "', prepayId='" + prepayId + "'}";
    }
}
