/*
 * Drives the WeChat JS bridge on a FakePage hosted by a plain FragmentActivity, after starting
 * WeChatNode the way the app starts it. WeChat is not installed under Robolectric, so oAuth fails
 * at once and the customer-service call shows a toast. WeChat's OAuth replies are built by hand as
 * SendAuth.Resp objects and passed straight to a fresh WXEntryActivity's onResp. The bridge is
 * registered as that activity's static callback, so each reply ends up as the page's
 * lib.appWeChat.onResult script, which the test reads back by prefix.
 */
package cn.meldario.lib.wechat;

import android.app.Application;
import android.support.v4.app.FragmentActivity;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import cn.meldario.android.wxapi.WXEntryActivity;
import cn.meldario.lib.FakePage;
import cn.meldario.lib.ToastText;
import cn.meldario.lib.wechat.jsinterface.WeChatJSInterface;
import cn.meldario.lib.wechat.jsmethod.WeChatJSMethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * appWeChat.oAuth() and appWeChat.goWXKF() from a page, with WeChat absent, and
 * WeChat's OAuth answer delivered to WXEntryActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class WeChatJobTest {

    @Test
    public void oAuthAnswersThePageAndCustomerServiceNeedsWeChat() {
        Application app = RuntimeEnvironment.getApplication();
        new WeChatNode().onCreate(app, app.getPackageName(), true);
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        FakePage page = new FakePage(activity);
        page.addJSMethod(new WeChatJSMethod());
        WeChatJSInterface bridge = page.attach(new WeChatJSInterface());

        bridge.oAuth();
        // Runs the posted script so lastScript sees it.
        ShadowLooper.idleMainLooper();
        assertEquals("lib.appWeChat.onResult(false, '授权失败 [微信未安装]', '');", page.lastScript("lib.appWeChat.onResult"));

        // WeChat answers the authorisation request through the entry activity
        WXEntryActivity.setWeChatOAuthCallback(bridge);
        // The callback is static and must be set before the entry activity gets a reply; otherwise
        // the result would not reach this page.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "auth-code-1";
        // ERR_OK with a code yields true and passes the code through unchanged as the script's
        // third argument.
        entry.onResp(resp);
        ShadowLooper.idleMainLooper();
        assertEquals("lib.appWeChat.onResult(true, '同意授权', 'auth-code-1');", page.lastScript("lib.appWeChat.onResult"));
        // The entry activity finishes itself once it has handled the reply.
        assertTrue(entry.isFinishing());

        SendAuth.Resp denied = new SendAuth.Resp();
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        // Each reply goes to a new entry activity; ERR_AUTH_DENIED maps to the "用户拒绝" reason with
        // an empty code.
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(denied);
        ShadowLooper.idleMainLooper();
        assertEquals("lib.appWeChat.onResult(false, '授权失败 [用户拒绝]', '');", page.lastScript("lib.appWeChat.onResult"));

        bridge.goWXKF();
        ShadowLooper.idleMainLooper();
        // With WeChat missing, goWXKF shows a toast; this is checked through ToastText rather than
        // a page script.
        assertTrue(ToastText.shown("未检测到微信，请先下载安装微信。"));
    }
}
