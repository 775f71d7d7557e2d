/*
 * Fixed constants for a release build. DevToolsNodeExtension reads DEBUG to decide whether to
 * start Stetho.
 */
package cn.talrolor.extension.base;

public final class BuildInfo {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.talrolor.extension.base";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "1.1.0";
}
