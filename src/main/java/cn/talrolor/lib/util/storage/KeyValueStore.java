/*
 * Stores int values in a private preferences file of its own, writing synchronously; each
 * getInstance call builds a new wrapper over the same file.
 */
package cn.talrolor.lib.util.storage;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 键值存储（独立的 SharedPreferences 文件）
 */
public final class KeyValueStore {

    private static final String NAME = "key_value_store";

    private final SharedPreferences prefs;

    private KeyValueStore(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static KeyValueStore getInstance(Context context) {
        return new KeyValueStore(context);
    }

    /**
     * 同步写入：崩溃计数写完后进程随即被杀死
     */
    public void putInt(String key, int value) {
        // commit blocks until the write reaches disk; its boolean success result is ignored here.
        prefs.edit().putInt(key, value).commit();
    }

    public int getInt(String key, int defValue) {
        // Returns defValue when the key has never been written.
        return prefs.getInt(key, defValue);
    }
}
