package cn.talrolor.lib.util.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cn.talrolor.lib.util.app.AppContext;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserSessionTest {

    @Test
    public void sessionIsStoredInPreferencesAndReadBackFromThem() {
        // no caller set the Application: AppContext finds it on its own
        assertEquals(RuntimeEnvironment.getApplication(), AppContext.get());

        UserSession.setAuthToken("tok-1");
        UserSession.setUserId("u-7");
        UserSession.setUserInfo("{\"realName\":\"张三\"}");
        UserSession.setRegId("reg-42");
        UserSession.setUserPhone("13800000000");
        UserSession.setDate("2024-03-05");

        // the values go to the session's preferences file, which outlives the process
        SharedPreferences stored = AppContext.get().getSharedPreferences("user_session", Context.MODE_PRIVATE);
        assertEquals("tok-1", stored.getString("auth_token", null));

        // and values a former run left in the file are what the getters answer
        stored.edit().putString("user_id", "u-old").commit();
        assertEquals("u-old", UserSession.getUserId());
        assertEquals("tok-1", UserSession.getAuthToken());
        assertEquals("{\"realName\":\"张三\"}", UserSession.getUserInfoJson());
        assertEquals("13800000000", UserSession.getUserPhone());
        assertEquals("2024-03-05", UserSession.getDate());
        // the device id sent as "regId" is the push registration id
        assertEquals("reg-42", UserSession.getDeviceId());

        // a cleared token reads back as null (sent as the text "null" by the auth header)
        UserSession.setAuthToken(null);
        assertNull(UserSession.getAuthToken());
    }
}
