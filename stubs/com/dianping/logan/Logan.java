/*
 * Stand-in for Logan (com.dianping.logan, Meituan-Dianping's Logan log SDK, native code, not
 * served by any registry). Written from the app's calls only: init(LoganConfig), w(String, int)
 * and f(). Each entry is appended at once, as one JSON line
 * {"c":content,"f":type,"l":timeMillis,"n":threadName,"i":threadId,"m":isMainThread},
 * to the file of its day in the configured folder; the file's name is the local midnight of that
 * day in milliseconds. The entries are stored unencrypted (the configured key is kept, not
 * used). cn.talrolor.lib.util.log.utils.LoganProtocol reads this format back.
 */
package com.dianping.logan;

import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Calendar;

public final class Logan {

    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private static volatile LoganConfig config;

    private Logan() {
    }

    public static void init(LoganConfig loganConfig) {
        if (loganConfig == null || loganConfig.path == null) {
            throw new IllegalArgumentException("LoganConfig needs a log path");
        }
        File dir = new File(loganConfig.path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        config = loganConfig;
    }

    /**
     * Writes one entry of the given type. Before init nothing is written.
     */
    public static void w(String log, int type) {
        LoganConfig current = config;
        if (current == null || log == null) {
            return;
        }
        long now = System.currentTimeMillis();
        Thread thread = Thread.currentThread();
        JSONObject entry = new JSONObject();
        try {
            entry.put("c", log);
            entry.put("f", type);
            entry.put("l", now);
            entry.put("n", thread.getName());
            entry.put("i", thread.getId());
            entry.put("m", Looper.getMainLooper() != null && Looper.getMainLooper().getThread() == thread);
        } catch (JSONException e) {
            return;
        }
        byte[] line = (entry.toString() + "\n").getBytes(UTF_8);
        synchronized (Logan.class) {
            File dir = new File(current.path);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            FileOutputStream out = null;
            try {
                out = new FileOutputStream(new File(dir, String.valueOf(dayStart(now))), true);
                out.write(line);
            } catch (IOException e) {
                // a log entry that cannot be written is dropped, as the SDK does
            } finally {
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException ignored) {
                    }
                }
            }
        }
    }

    /**
     * Flush: every entry is already on disk when w returns, so there is nothing left to write.
     */
    public static void f() {
    }

    private static long dayStart(long time) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
