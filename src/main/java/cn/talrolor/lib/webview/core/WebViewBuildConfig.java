/*
 * Fixed build metadata for this library: release build, no flavor, version code 10, version name
 * 1.1.0, debug off.
 */
package cn.talrolor.lib.webview.core;

public final class WebViewBuildConfig {
    public static final String APPLICATION_ID = "cn.talrolor.lib.webview.core";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 10;
    public static final String VERSION_NAME = "1.1.0";
    public static final boolean DEBUG = false;
}
