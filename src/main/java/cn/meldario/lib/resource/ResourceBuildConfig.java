/*
 * Compile-time constants that describe this library's build: its package name, a release build
 * type with debugging off, and its version.
 */
package cn.meldario.lib.resource;

public final class ResourceBuildConfig {
  public static final String LIBRARY_PACKAGE_NAME = "cn.meldario.lib.resource";
  public static final boolean DEBUG = false;
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "1.1.0";
}
