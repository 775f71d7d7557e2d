/*
 * One payment channel: starts a payment reporting to a callback, and reports its availability.
 */
package cn.meldario.lib.pay.callback;

import cn.meldario.lib.pay.model.PayParameter;

public interface PayHandler {
    void pay(PayParameter parameter, PayCallback callback);

    /**
     * 描述：本支付渠道是否可用
     *
     */
    boolean isAvailable();
}
