/*
 * Receives WeChat Pay results through the WeChat SDK and turns them into a WeChatPayResult for the
 * registered PayCallback. Callers set the order parameter and the callback through the static
 * setters before a payment starts. WeChat then opens this activity, and onCreate or onNewIntent
 * hands the intent to the SDK, which calls onResp. Only pay-type responses are converted, and
 * onResp finishes the activity after each response.
 */
package cn.meldario.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.util.Log;

import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.text.StringUtils;
import cn.meldario.lib.pay.PayHandler;
import cn.meldario.lib.pay.callback.PayCallback;
import cn.meldario.lib.pay.model.PayChannel;
import cn.meldario.lib.pay.model.PayParameter;
import cn.meldario.lib.pay.wechatpay.WeChatPayResult;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

/**
 * WeChat Pay Callback
 */
@Keep
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

  /**
   * Held weakly, so the caller must keep its own strong reference to the callback; once it is
   * collected, get() returns null and the result is logged but not delivered.
   */
  private static WeakReference<PayCallback> weChatPayCallback = new WeakReference<PayCallback>(null); // Your Payment Callback.

  public static void setWeChatPayCallback(PayCallback cb) {
    weChatPayCallback = new WeakReference<PayCallback>(cb);
  }

  private IWXAPI api;

  /**
   * Static and shared by all instances: the last value set is used for whichever payment result
   * arrives next, and it stays null if never set.
   */
  private static PayParameter parameter;

  public static void setParameter(PayParameter para) {
    parameter = para;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Log.d("微信支付", "进入");
    // The SDK instance is bound to the WeChat app id held in PayHandler's pay data.
    api = WXAPIFactory.createWXAPI(this, PayHandler.getInstance().getPayData().getAppId(PayChannel.WECHAT));
    try {
      Intent intent = getIntent();
      api.handleIntent(intent, this);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    Log.d("微信支付", "进入");
    setIntent(intent);
    if (api != null) {
      api.handleIntent(intent, this);
    }
  }

  @Override
  public void onReq(BaseReq req) {
    Log.d("微信请求", req.openId + ":");
  }

  @Override
  public void onResp(BaseResp resp) {
    Log.d("微信请求", "onPayFinish, errCode = " + resp.errCode);
    if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
      handlePayResult(resp);
    }
    finish();
  }

  private void handlePayResult(BaseResp resp) {
    WeChatPayResult rst;
    if (resp instanceof PayResp) {
      PayResp response = (PayResp) resp;
      if (parameter != null) {
        rst = new WeChatPayResult(parameter.getOrderId(), parameter.getGoodsType());
      } else {
        // Without a parameter the result carries an empty order id and goods type 0.
        rst = new WeChatPayResult("", 0);
      }
      // Only errCode 0 counts as success; for example, -2 gives a failure with the cancel message
      // below.
      boolean success = (resp.errCode == 0);
      rst.setSuccess(success);
      rst.setMessage("成功");
      if (!rst.isSuccess()&&StringUtils.isEmpty(rst.getPrepayId())) {// set err msg if it's failed
        switch (resp.errCode) {
          case -5:
            rst.setMessage("支付失败 [不支持的操作]");
            break;
          case -4:
            rst.setMessage("支付失败 [授权失败]");
            break;
          case -3:
            rst.setMessage("支付失败 [发送失败]");
            break;
          case -2:
            rst.setMessage("支付失败 [用户取消]");
            break;
          default:
            // Codes not listed fall back to the raw number, e.g. -1 yields a message containing
            // -1.
            rst.setMessage(String.format("支付失败 [%s]", resp.errCode));
            break;
        }
      }
      rst.setPrepayId(response.prepayId);
      LOG.info(LogModule.WECHAT_PAY, "WeChatPay complete, result: [%s]", rst);
      // callback for payment completed.
      PayCallback cb = weChatPayCallback.get();
      if (cb != null) {
        // The parameter is passed as stored, so it may be null here.
        cb.onPayResult(parameter, rst, "");
      }
    }
  }
}
