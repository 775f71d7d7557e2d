/*
 * Static getters and setters for string and boolean values in one private preferences file, which
 * is looked up from the context on every call.
 */
package cn.talrolor.lib.util.prefs;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用偏好设置（单个 SharedPreferences 文件）
 */
public final class PrefsUtil {

    private static final String PREFS_NAME = "app_prefs";

    private PrefsUtil() {
    }

    private static SharedPreferences prefs(Context context) {
        // The context must be non-null; the application context is used to open the file.
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply saves asynchronously; a null value makes SharedPreferences remove the key.
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }
}
