/*
 * Forwards log lines to Logan, the file logger that LOG.initSDK configures, at any level but only
 * for the WEBVIEW, WEBVIEW_TBS, SECURITY and TRANSACTION categories. Each message is stored with
 * its category's value as the Logan type.
 */
package cn.talrolor.lib.util.log.receiver;

import com.dianping.logan.Logan;

import cn.talrolor.lib.util.log.LogReceiver;
import cn.talrolor.lib.util.model.LogModule;

import java.util.ArrayList;
import java.util.List;

/**
 * 混淆日志
 */
public class LoganReceiver implements LogReceiver {

    private boolean enabled = false;

    @Override
    public List<Integer> getLevels() {
        // 空表示所有
        return new ArrayList<>();
    }

    @Override
    public List<LogModule> getCategories() {
        // A new list is built on each call, and LOG asks for it on every log call.
        List<LogModule> c = new ArrayList<>();
        c.add(LogModule.WEBVIEW);
        c.add(LogModule.WEBVIEW_TBS);
        c.add(LogModule.SECURITY);
        c.add(LogModule.TRANSACTION);
        return c;
    }


    /**
     * "" + message turns a null message into "null"; level and tag are not stored.
     */
    @Override
    public void print(int level, LogModule category, String tag, String message) {
        // 混淆日志打印
        Logan.w("" + message, category.getValue());
    }
}
