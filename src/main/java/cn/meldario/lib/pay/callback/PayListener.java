package cn.meldario.lib.pay.callback;

import cn.meldario.lib.pay.model.PayResult;

/**
 * onPayComplete carries only a success flag and a text.
 */
public interface PayListener {
    /**
     * 页面即将显示时回调
     *
     * @param result 支付结果
     */
    void onPageWillAppear(PayResult result);

    /**
     * 透传支付结果
     *
     * @param success 是否支付完成
     * @param result  告知原因或其他
     */
    void onPayComplete(boolean success, String result);
}
