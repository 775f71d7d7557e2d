/*
 * Writes every log line to Logcat, accepting all levels and categories through empty filter lists;
 * the tag is the caller's simple class name supplied by LOG.
 */
package cn.talrolor.lib.util.log.receiver;

import android.util.Log;

import cn.talrolor.lib.util.log.LogReceiver;
import cn.talrolor.lib.util.model.LogModule;

import java.util.ArrayList;
import java.util.List;

/**
 * 控制台日志输出
 */
public class LogcatReceiver implements LogReceiver {
    @Override
    public List<Integer> getLevels() {
        // 空表示所有
        return new ArrayList<>();
    }

    @Override
    public List<LogModule> getCategories() {
        // 空表示所有
        return new ArrayList<>();
    }

    @Override
    public void print(int level, LogModule category, String tag, String message) {
        // Only DEBUG, INFO, WARN and ERROR are printed; VERBOSE, ASSERT or any other int falls to
        // default and is dropped without output.
        switch (level) {
            case Log.INFO:
                Log.i(tag, message);
                break;

            case Log.DEBUG:
                Log.d(tag, message);
                break;

            case Log.WARN:
                Log.w(tag, message);
                break;

            case Log.ERROR:
                Log.e(tag, message);
                break;

            default:
                break;
        }
    }
}
