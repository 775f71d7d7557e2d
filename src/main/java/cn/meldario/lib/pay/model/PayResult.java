/*
 * Contract for one payment outcome: success flag, message, and the order it belongs to.
 */
package cn.meldario.lib.pay.model;

/**
 * 三方支付返回的结果
 */
public interface PayResult {

    boolean isSuccess();

    String getMessage();

    String getOrderId();

    int getGoodsType();
}
