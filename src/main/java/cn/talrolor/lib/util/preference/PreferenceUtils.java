/*
 * Reads and writes boolean values in a private preferences file of its own; each getInstance call
 * builds a new wrapper over that same file.
 */
package cn.talrolor.lib.util.preference;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 偏好设置（独立文件），保存 boolean 值，例如版本提示是否已读
 */
public final class PreferenceUtils {

    private static final String NAME = "preference_utils";

    private final SharedPreferences prefs;

    private PreferenceUtils(Context context) {
        // Requires a non-null context; only its application context is used to open the file.
        prefs = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static PreferenceUtils getInstance(Context context) {
        return new PreferenceUtils(context);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return prefs.getBoolean(key, defValue);
    }

    public void put(String key, boolean value) {
        // apply writes to disk asynchronously, but reads in the same process see the new value
        // immediately.
        prefs.edit().putBoolean(key, value).apply();
    }
}
