/*
 * Fixed build metadata for the transaction module (package name, version, release build type,
 * debug flag off) and a count cap of 10.
 */
package cn.meldario.biz.transaction;

public final class TransactionConstants {
    public static final boolean DEBUG_MODE = false;
    public static final String EMPTY_SUFFIX = "";
    public static final String PACKAGE_NAME = "cn.meldario.biz.transaction";
    public static final String VERSION_NAME = "1.1.0";
    public static final String BUILD_TYPE = "release";
    public static final int MAX_COUNT = 10;
}
