/*
 * Supplies the PayDelegate that parses orders and verifies results.
 */
package cn.meldario.lib.pay.callback;

public interface PayDelegateProvider {
    /**
     * 获取支付代理
     */
    PayDelegate getDelegate();
}
