/*
 * Holds fixed build constants for this module: application id, build type, flavor, version code
 * and name, and a debug flag.
 */
package cn.talrolor.lib.webview.tbs;

/**
 * 项目默认配置类
 */
public final class TbsBuildConfig {
    public static final String applicationId = "cn.talrolor.lib.webview.tbs";
    public static final String buildType = "release";
    public static final String flavor = "";
    public static final int versionCode = 10;
    public static final String versionName = "1.1.0";
    public static final boolean debug = false;
}
