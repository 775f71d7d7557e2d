/*
 * Compile-time build constants for the permission library: package, build type, flavor, version
 * name and a retry limit.
 */
package cn.talrolor.lib.permission;

public final class PermissionBuildConfig {
  public static final String LIBRARY_PACKAGE = "cn.talrolor.lib.permission";
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final String VERSION_NAME = "1.1.0";
  public static final int RETRY_LIMIT = 10;
}
