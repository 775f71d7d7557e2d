/*
 * Compile-time constants for the network library: package name, build type, version label, retry
 * ceiling, debug switch and channel, all fixed literals.
 */
package cn.talrolor.lib.network;

/**
 * 网络库常量
 */
public final class NetworkConstants {
    public static final String PACKAGE_NAME = "cn.talrolor.lib.network";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.1.0";
    public static final int MAX_RETRY_COUNT = 10;
    public static final boolean DEBUG = false;
    public static final String CHANNEL = "";
}
