/*
 * Starts a WeChat payment from backend parameters and reports failures to send immediately. pay
 * builds a PayReq from a WeChatPayParameter, stores the callback and parameter in
 * WXPayEntryActivity's static setters, then sends through a freshly created WeChat API. When
 * sending succeeds nothing is reported here; the outcome arrives later through the stored
 * callback. isAvailable builds its own API instance to check whether WeChat is installed.
 */
package cn.meldario.lib.pay.wechatpay;

import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.meldario.android.wxapi.WXPayEntryActivity;
import cn.meldario.lib.pay.callback.PayCallback;
import cn.meldario.lib.pay.callback.PayHandler;
import cn.meldario.lib.pay.model.PayChannel;
import cn.meldario.lib.pay.model.PayParameter;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付渠道: 调起微信支付, 结果由 WXPayEntryActivity 交给这里设置的回调
 */
public class WeChatPayChannel implements PayHandler {

    /**
     * Each call builds and registers a new API instance using the WECHAT appId from the global pay
     * data; if none was configured the id passed in is null.
     */
    private IWXAPI createApi() {
        String appId = cn.meldario.lib.pay.PayHandler.getInstance().getPayData().getAppId(PayChannel.WECHAT);
        IWXAPI api = WXAPIFactory.createWXAPI(AppContext.getContext(), appId, false);
        api.registerApp(appId);
        return api;
    }

    @Override
    public void pay(PayParameter parameter, PayCallback callback) {
        LOG.info(LogModule.WECHAT_PAY, "WeChatPay start pay, parameter: [%s]", parameter);
        // Only WeChat parameters are accepted here; any other PayParameter implementation makes
        // this cast throw ClassCastException.
        WeChatPayParameter wxParameter = (WeChatPayParameter) parameter;
        PayReq req = new PayReq();
        // The appId from the backend wins when present; when it is null the configured WECHAT id
        // is used, e.g. a null backend id with a configured id "wx1" sends "wx1".
        req.appId = wxParameter.getAppId() != null ? wxParameter.getAppId()
                : cn.meldario.lib.pay.PayHandler.getInstance().getPayData().getAppId(PayChannel.WECHAT);
        req.partnerId = wxParameter.getPartnerId();
        req.prepayId = wxParameter.getPrepayId();
        req.nonceStr = wxParameter.getNonceStr();
        req.timeStamp = wxParameter.getTimeStamp();
        req.packageValue = wxParameter.getPackageStr();
        req.sign = wxParameter.getSign();

        // 支付结果回到 WXPayEntryActivity 后交给 callback
        WXPayEntryActivity.setWeChatPayCallback(callback);
        // Both statics are set before sendReq, so they are already in place when WeChat returns to
        // the entry activity.
        WXPayEntryActivity.setParameter(parameter);

        boolean sendResult = createApi().sendReq(req);
        // A false send means WeChat was never opened, so a failed result is built right here and
        // delivered synchronously instead of waiting for the entry activity.
        if (!sendResult) {
            LOG.warning(LogModule.WECHAT_PAY, "WeChatPay send request failed, parameter: [%s]", parameter);
            WeChatPayResult result = new WeChatPayResult(parameter.getOrderId(), parameter.getGoodsType());
            result.setSuccess(false);
            result.setMessage("支付失败 [调起微信失败]");
            // The third argument is an empty string on this failure path.
            callback.onPayResult(parameter, result, "");
        }
    }

    @Override
    public boolean isAvailable() {
        // True only when the WeChat app is installed, as reported by a newly registered API
        // instance.
        return createApi().isWXAppInstalled();
    }
}
