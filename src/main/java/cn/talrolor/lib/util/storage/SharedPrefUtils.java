/*
 * Stores long values in a private preferences file of its own, saving asynchronously; each
 * getInstance call builds a new wrapper over the same file.
 */
package cn.talrolor.lib.util.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具（独立文件），保存 long 值
 */
public final class SharedPrefUtils {

    private static final String NAME = "shared_pref_utils";

    private final SharedPreferences prefs;

    private SharedPrefUtils(Context context) {
        // Requires a non-null context; only its application context is used.
        prefs = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static SharedPrefUtils getInstance(Context context) {
        return new SharedPrefUtils(context);
    }

    public long getLong(String key, long defValue) {
        return prefs.getLong(key, defValue);
    }

    public void put(String key, long value) {
        // apply returns before the disk write finishes, though in-process reads see the value at
        // once.
        prefs.edit().putLong(key, value).apply();
    }
}
