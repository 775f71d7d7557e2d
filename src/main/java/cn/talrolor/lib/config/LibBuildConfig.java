/*
 * Build constants of the config library: a non-debug release build with an empty flavor, version
 * code 10 and version name 1.1.0.
 */
package cn.talrolor.lib.config;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class LibBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.talrolor.lib.config";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "1.1.0";
}
