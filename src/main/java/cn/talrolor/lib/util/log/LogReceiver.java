/*
 * Contract for a log sink in LOG: an empty list from getLevels or getCategories accepts
 * everything, and print receives the finished tag and line.
 */
package cn.talrolor.lib.util.log;

import cn.talrolor.lib.util.model.LogModule;

import java.util.List;

/**
 * Log接收者
 */
public interface LogReceiver {

    /**
     * 获取感兴趣的日志级别
     * @return
     */
    List<Integer> getLevels();

    /**
     * 获取感兴趣的日志种类
     * @return
     */
    List<LogModule> getCategories();

    void print(int level, LogModule category, String tag, String message);
}
