package cn.meldario.android.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;

import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.text.StringUtils;
import cn.meldario.lib.wechat.WeChatManager;
import cn.meldario.lib.wechat.callback.OAuthListener;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

import java.lang.ref.WeakReference;

/**
 * Wechat authentication callback.
 */
@Keep
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

  /** WeChat authentication callback function object. */
  private static WeakReference<OAuthListener> weChatOAuthCallback = new WeakReference<OAuthListener>(null);

  /**
   * Set wechat authentication callback function
   * @param cb Callback function object. When authentication takes place, WeChat will return the authorization result.
   */
  public static void setWeChatOAuthCallback(OAuthListener cb) {
    // Held weakly, so the caller must keep its own reference until the result arrives or the
    // result is only logged.
    weChatOAuthCallback = new WeakReference<OAuthListener>(cb);
  }

  private IWXAPI api;// Interface object provided by WeChat

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    api = WeChatManager.getWXAPI(this);
    try {
      Intent intent = getIntent();
      // Dispatches the WeChat callback to onReq or onResp on this instance.
      api.handleIntent(intent, this);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Keeps getIntent returning the newest callback when this activity is reused.
    setIntent(intent);
    if (api != null) api.handleIntent(intent, this);
  }

  /**
   * Logs the request sent by WeChat and closes the activity.
   */
  @Override
  public void onReq(BaseReq req) {
    LOG.info(LogModule.WECHAT, "微信req: [%s]", req);
    // The activity has no layout of its own and closes after every request.
    finish();
  }

  /**
   * Handles WeChat responses by type: OAuth results and mini program launch results.
   */
  @Override
  public void onResp(BaseResp resp) {
    LOG.info(LogModule.WECHAT, "微信resp: [%s]", resp);
    // Types other than these two are only logged, and the activity still finishes.
    switch (resp.getType()) {
      case ConstantsAPI.COMMAND_SENDAUTH:// Requested from the APP, be handled by wechat, then returned to the APP results
        handleOAuthResponse(resp);
        break;
      case ConstantsAPI.COMMAND_LAUNCH_WX_MINIPROGRAM:
        // The cast holds because the type was checked as a mini program launch.
        WXLaunchMiniProgram.Resp launchMiniProResp = (WXLaunchMiniProgram.Resp) resp;
        String extraData = launchMiniProResp.extMsg; // Data returned by the mini program
        LOG.info(LogModule.WECHAT, "launchMiniProResp: [%s]", extraData);
        break;
    }
    finish();
  }

  /**
   * Handle OAuth response
   */
  private void handleOAuthResponse(BaseResp resp) {
    SendAuth.Resp oAuthResp = ((SendAuth.Resp) resp);
    int errCode = oAuthResp.errCode;
    String code = oAuthResp.code;
    String errMsg = getOAuthErrorMsg(errCode);
    LOG.info(LogModule.WECHAT, "Auth completed, errCode: [%s], code: [%s], errorMsg: [%s]", errCode, code, errMsg);
    // With no listener set, or one already collected, the result is only logged.
    OAuthListener cb = weChatOAuthCallback.get();
    if (cb != null) {
      // Success needs both ERR_OK and a non-empty code; the code and message are passed even on
      // failure.
      cb.onResult((errCode == BaseResp.ErrCode.ERR_OK && StringUtils.isNotEmpty(code)), errMsg, code);
    }
  }

  /**
   * Get oauth error message in Chinese by errCode
   */
  private String getOAuthErrorMsg(int errCode) {
    // Any code not listed below, including other errors, gets the unknown-error message.
    String errMsg = "授权失败 [未知错误]";
    switch (errCode) {
      case BaseResp.ErrCode.ERR_USER_CANCEL:
        errMsg = "授权失败 [用户取消]";
        break;
      case BaseResp.ErrCode.ERR_OK:
        errMsg = "同意授权";
        break;
      case BaseResp.ErrCode.ERR_AUTH_DENIED:
        errMsg = "授权失败 [用户拒绝]";
        break;
      default:
        break;
    }
    return errMsg;
  }
}
