/*
 * Turns a PayChannel value into a new channel handler on every call: WECHAT, ALIPAY and BROWSER
 * each get their own class, and any other constant yields null. Callers must check for null, and
 * passing a null platform throws NullPointerException at the switch.
 */
package cn.meldario.lib.pay;

import cn.meldario.lib.pay.alipay.AliPayHandler;
import cn.meldario.lib.pay.browser.BrowserPayChannel;
import cn.meldario.lib.pay.callback.PayHandler;
import cn.meldario.lib.pay.model.PayChannel;
import cn.meldario.lib.pay.wechatpay.WeChatPayChannel;

/**
 * 支付处理器生成工厂类
 */
public class PayChannelFactory {

    public static PayHandler createChannel(PayChannel platform) {
        PayHandler payChannel;

        switch (platform) {
            case WECHAT:
                payChannel = new WeChatPayChannel();
                break;
            case ALIPAY:
                payChannel = new AliPayHandler();
                break;
            case BROWSER:
                payChannel = new BrowserPayChannel();
                break;
            default:
                payChannel = null;
        }

        return payChannel;
    }
}
