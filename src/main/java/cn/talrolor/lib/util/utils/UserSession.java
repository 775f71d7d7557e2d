/*
 * Stores login session strings in one private SharedPreferences file, each field under its own
 * key. Every accessor goes through prefs(), which looks up the Application from AppContext on each
 * call. When none is available, getters return their defaults and setters do nothing. Writes use
 * apply, so they take effect in memory at once and reach disk asynchronously.
 */
package cn.talrolor.lib.util.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import cn.talrolor.lib.util.app.AppContext;

/**
 * 登录用户会话：token、用户 id、用户信息、推送 regId、手机号、姓名、角色、token 日期等，
 * 保存在 SharedPreferences 中，重启后仍在。
 */
public final class UserSession {

    /**
     * The file name and key strings are what data already saved is read by, so changing one leaves
     * existing values unreachable.
     */
    private static final String PREFS_NAME = "user_session";

    private static final String KEY_AUTH_TOKEN = "auth_token";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_INFO = "user_info";
    private static final String KEY_REG_ID = "reg_id";
    private static final String KEY_USER_PHONE = "user_phone";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_USER_ROLE = "user_role";
    private static final String KEY_USER_COMPANY = "user_company";
    private static final String KEY_DATE = "date";
    private static final String KEY_EXTRA_DATA = "extra_data";
    private static final String KEY_LOGIN_STATE = "login_state";

    private UserSession() {
    }

    private static SharedPreferences prefs() {
        Application application = AppContext.get();
        // Returning null here instead of throwing lets calls made before the Application exists
        // fall back to defaults.
        return application == null ? null : application.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static String get(String key, String defValue) {
        SharedPreferences prefs = prefs();
        return prefs == null ? defValue : prefs.getString(key, defValue);
    }

    private static void put(String key, String value) {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            // Passing null to putString removes the key, so a later get falls back to its default.
            prefs.edit().putString(key, value).apply();
        }
    }

    /**
     * 登录 token；从未保存过时为 null
     */
    public static String getAuthToken() {
        // Unlike the other getters, the default is null. A token never saved, or cleared with
        // null, reads as null rather than empty.
        return get(KEY_AUTH_TOKEN, null);
    }

    public static void setAuthToken(String token) {
        put(KEY_AUTH_TOKEN, token);
    }

    public static String getUserId() {
        return get(KEY_USER_ID, "");
    }

    public static void setUserId(String userId) {
        put(KEY_USER_ID, userId);
    }

    /**
     * 用户信息 JSON
     */
    public static String getUserInfo() {
        return get(KEY_USER_INFO, "");
    }

    /**
     * Alias of getUserInfo that reads the same key.
     */
    public static String getUserInfoJson() {
        return getUserInfo();
    }

    public static void setUserInfo(String userInfoJson) {
        put(KEY_USER_INFO, userInfoJson);
    }

    /**
     * 推送注册 id
     */
    public static String getRegId() {
        return get(KEY_REG_ID, "");
    }

    public static void setRegId(String regId) {
        put(KEY_REG_ID, regId);
    }

    /**
     * 设备 id：即推送注册 id，接口以 regId 参数上送
     */
    public static String getDeviceId() {
        // Returns the same stored value as getRegId; there is no separate device-id key.
        return getRegId();
    }

    public static String getUserPhone() {
        return get(KEY_USER_PHONE, "");
    }

    public static void setUserPhone(String phone) {
        put(KEY_USER_PHONE, phone);
    }

    public static void setUserName(String name) {
        put(KEY_USER_NAME, name);
    }

    public static void setUserRole(String role) {
        put(KEY_USER_ROLE, role);
    }

    public static void setUserCompany(String company) {
        put(KEY_USER_COMPANY, company);
    }

    /**
     * 保存 token 的日期（DeviceInfo.formatTime）
     */
    public static String getDate() {
        return get(KEY_DATE, "");
    }

    public static void setDate(String date) {
        put(KEY_DATE, date);
    }

    public static void setExtraData(String extraData) {
        put(KEY_EXTRA_DATA, extraData);
    }

    public static void setLoginState(String loginState) {
        put(KEY_LOGIN_STATE, loginState);
    }
}
