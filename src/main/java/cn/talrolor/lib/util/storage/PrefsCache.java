/*
 * Stores string values in a private preferences file of its own, looked up from the context on
 * every call; save and putString perform the same write.
 */
package cn.talrolor.lib.util.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 数据缓存（与 PrefsUtil 分开的 SharedPreferences 文件），例如首页城市列表 cityList
 */
public final class PrefsCache {

    private static final String CACHE_NAME = "app_cache";

    private PrefsCache() {
    }

    private static SharedPreferences cache(Context context) {
        // The context must be non-null; its application context opens the file.
        return context.getApplicationContext().getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return cache(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        // apply saves asynchronously; a null value removes the key.
        cache(context).edit().putString(key, value).apply();
    }

    /**
     * Same effect as putString.
     */
    public static void save(Context context, String key, String value) {
        putString(context, key, value);
    }
}
