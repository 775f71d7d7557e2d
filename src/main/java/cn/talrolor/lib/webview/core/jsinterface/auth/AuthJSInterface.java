/*
 * Bridges login state between page script and UserSession. Setters log the call and pass the write
 * to execute, while getters read UserSession directly and return on the calling thread.
 * updateToken and getDateRefresh share a stored date: a non-empty token stamps the current
 * formatted time, and getDateRefresh later compares against it. loginComplete posts
 * LoginCompleteEvent now and UpdateTokenEvent after a delay.
 */
package cn.talrolor.lib.webview.core.jsinterface.auth;

import android.support.annotation.Keep;
import android.util.Log;
import android.webkit.JavascriptInterface;

import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.device.DeviceInfo;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.text.CharSequenceUtils;
import cn.talrolor.lib.util.text.StringUtils;
import cn.talrolor.lib.util.utils.JsonUtils;
import cn.talrolor.lib.util.utils.UserSession;
import cn.talrolor.lib.webview.component.jsinterface.SimpleJSInterface;
import cn.talrolor.lib.webview.core.model.LoginCompleteEvent;
import cn.talrolor.lib.webview.core.model.LoginCompleteParameter;
import cn.talrolor.lib.webview.core.model.LogoutEvent;
import cn.talrolor.lib.webview.core.model.UpdateTokenEvent;

import org.greenrobot.eventbus.EventBus;

@Keep
public class AuthJSInterface extends SimpleJSInterface {

    @JavascriptInterface
    public void updateToken(final String token) {
        // Only whether a token was passed is logged; the value itself is masked.
        LOG.info(LogModule.AUTH, "token: [%s]", token == null ? null : "***");
        execute(new Runnable() {
            @Override
            public void run() {
                String newToken = token;
                // Null is folded into the empty string, so both mean logout.
                if (newToken == null) {
                    newToken = "";
                }
                if (StringUtils.isEmpty(newToken)) {
                    // User info is cleared before LogoutEvent is posted, and the old token is read
                    // before being overwritten, so the event carries the token being dropped.
                    UserSession.setUserInfo("");
                    String oldToken = UserSession.getAuthToken();
                    EventBus.getDefault().post(new LogoutEvent(oldToken));
                    UserSession.setAuthToken(newToken);
                } else {
                    UserSession.setAuthToken(newToken);
                    // Both this stamp and getDateRefresh use DeviceInfo.formatTime, so they
                    // compare equal only while formatting the current time gives the same text.
                    String time = DeviceInfo.formatTime(DeviceInfo.getCurrentTime());
                    Log.d("获取时间戳", time + "::");
                    UserSession.setDate("" + time);
                }
            }
        });
    }

    @JavascriptInterface
    public void userInfoData(final String userInfojson) {
        LOG.info(LogModule.AUTH, "userInfojson: [%s]", userInfojson);
        execute(new Runnable() {
            @Override
            public void run() {
                // Null leaves the stored user info untouched; an empty string is stored.
                if (userInfojson != null) {
                    UserSession.setUserInfo(userInfojson);
                }
            }
        });
    }

    @JavascriptInterface
    public String getUserInfoData() {
        String userInfo = UserSession.getUserInfo();
        LOG.info(LogModule.AUTH, "getUserInfoData: [%s]", userInfo);
        return userInfo;
    }

    @JavascriptInterface
    public String getToken() {
        String token = UserSession.getAuthToken();
        LOG.info(LogModule.AUTH, "getUserToken: [%s]", token == null ? null : "***");
        return token;
    }

    @JavascriptInterface
    public String getUserInfoRegId() {
        String userid = UserSession.getDeviceId();
        LOG.info(LogModule.AUTH, "getUserRegidInfoData: [%s]", userid);
        return userid;
    }

    @JavascriptInterface
    public void loginComplete(final String json){
        LOG.info(LogModule.AUTH, "登录用户json: [%s]", json);
        execute(new Runnable() {
            @Override
            public void run() {
                // LoginCompleteEvent is posted even when parsing yields null, carrying the raw
                // json; only the user id depends on a successful parse.
                LoginCompleteParameter parameter = JsonUtils.parseObject(json, LoginCompleteParameter.class);
                if (parameter != null) {
                    UserSession.setUserId(parameter.getUserId());
                }
                EventBus.getDefault().post(new LoginCompleteEvent(json));
                AppContext.getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The token is read when the delayed task runs, 200 ms later, so a token
                        // stored within that window is the one posted.
                        String token = UserSession.getAuthToken();
                        EventBus.getDefault().post(new UpdateTokenEvent(token));
                    }
                }, 200);
            }
        });
    }

    @JavascriptInterface
    public void setExtraData(final String json) {
        LOG.info(LogModule.AUTH, "json: [%s]", json);
        execute(new Runnable() {
            @Override
            public void run() {
                // Stored as given, null included.
                UserSession.setExtraData(json);
            }
        });
    }

    @JavascriptInterface
    public boolean getDateRefresh() {
        LOG.info(LogModule.WEBVIEW, "getDateRefresh");
        boolean refresh = false;
        try {
            String time = DeviceInfo.formatTime(DeviceInfo.getCurrentTime());
            String cache = UserSession.getDate();
            // No stored stamp, as before any non-empty updateToken, means refresh; any exception
            // falls through to false.
            if (cache == null || CharSequenceUtils.isEmpty(cache)) {
                refresh = true;
            } else {
                Log.d("获取时间戳", time + "::" + cache);
                // Example: stamp saved as A and current formatted time B gives true; equal strings
                // give false.
                if (!time.equals(cache)){
                    refresh = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return refresh;
    }
}
