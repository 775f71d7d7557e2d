/* Stand-in for WMRouter's Debugger (com.sankuai.waimai.router), which no registry serves. */
package com.sankuai.waimai.router.core;

public class Debugger {

    public interface Logger {
        void e(Throwable t);
    }

    private static Logger logger;
    private static boolean enableLog;
    private static boolean enableDebug;

    public static void setLogger(Logger l) {
        logger = l;
    }

    public static void setEnableLog(boolean enable) {
        enableLog = enable;
    }

    public static void setEnableDebug(boolean enable) {
        enableDebug = enable;
    }

    public static boolean isEnableLog() {
        return enableLog;
    }

    public static boolean isEnableDebug() {
        return enableDebug;
    }

    public static void fatal(Throwable t) {
        if (logger != null) {
            logger.e(t);
        }
    }
}
