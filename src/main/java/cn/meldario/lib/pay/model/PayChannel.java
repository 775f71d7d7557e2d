package cn.meldario.lib.pay.model;

/**
 * 支付渠道
 */
public enum PayChannel {
    /**
     * 微信支付
     */
    WECHAT,
    /**
     * 支付宝
     */
    ALIPAY,
    /**
     * 浏览器 (H5 收银台)
     */
    BROWSER
}
