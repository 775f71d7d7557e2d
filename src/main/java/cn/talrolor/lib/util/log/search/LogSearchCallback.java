/*
 * Called by a LogSearcher for each log file it finds.
 */
package cn.talrolor.lib.util.log.search;

import java.io.File;

/**
 * 日志查找回调
 */
public interface LogSearchCallback {
    void onFileFound(File logFile);
}
