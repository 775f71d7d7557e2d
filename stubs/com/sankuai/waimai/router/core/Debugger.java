/*
 * Stand-in for WMRouter's Debugger (com.sankuai.waimai.router), which no registry serves. It takes
 * the logger and the flags the app sets; the router stand-in reports no errors through a logger
 * and has no debug checks, so none of them is kept.
 */
package com.sankuai.waimai.router.core;

public class Debugger {

    public interface Logger {
        void e(Throwable t);
    }

    public static void setLogger(Logger l) {
    }

    public static void setEnableLog(boolean enable) {
    }

    public static void setEnableDebug(boolean enable) {
    }
}
