/*
 * Immutable pairing of one payment's parameters with its result, both fixed at construction; the
 * constructor accepts either as null without checking.
 */
package cn.meldario.lib.pay.model;

/**
 * 支付参数与其结果的组合, 用于查询支付结果
 */
public class PayRequest {
    private final PayParameter parameter;
    private final PayResult result;

    public PayRequest(PayParameter parameter, PayResult result) {
        this.parameter = parameter;
        this.result = result;
    }

    public PayParameter getParameter() {
        return parameter;
    }

    public PayResult getResult() {
        return result;
    }
}
