/*
 * Checks that when the session check's request is answered with code 1 and a message,
 * requestIsLogin shows that message as a toast and clears the stored token. The server holds one
 * queued answer for that request.
 */
package com.gardevik.appproduct.login;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.gardevik.appproduct.AppTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.meldario.lib.ToastText;
import cn.talrolor.extension.base.LoginTokenExtension;
import cn.talrolor.lib.network.request.RequestInterceptors;
import cn.talrolor.lib.util.utils.DomainManager;
import cn.talrolor.lib.util.utils.UserSession;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/**
 * The session check (on resume and on a tab switch): a login the server no longer holds ends the
 * session and shows the server's reason.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LoginManagerTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void loginNoLongerHeldEndsSessionAndShowsServerMessage() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":1,\"message\":\"账号已在其他设备登录\"}"));
        server.start();
        Application app = RuntimeEnvironment.getApplication();
        // The static interceptor list is emptied before LoginTokenExtension.onCreate, so leftovers
        // from earlier tests do not apply to this request.
        RequestInterceptors.getInterceptors().clear();
        new LoginTokenExtension().onCreate(app, app.getPackageName(), true);
        // The API domain is pointed at the server root after start, so the check's request reaches
        // the queued answer.
        DomainManager.setApiDomain(server.url("/").toString());
        UserSession.setAuthToken("token");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        LoginManager.getInstance().requestIsLogin("0", activity);
        AppTestSupport.await(new AppTestSupport.Condition() {
            @Override
            public boolean holds() {
                return ToastText.shown("账号已在其他设备登录");
            }
        });
        // An empty token shows the session was ended, beyond the toast.
        assertTrue(TextUtils.isEmpty(UserSession.getAuthToken()));
    }
}
