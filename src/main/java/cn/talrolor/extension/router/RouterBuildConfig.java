/*
 * Build constants for the router module; RouterNode reads DEBUG, which is false in this release
 * build, to turn router logging and debug mode off.
 */
package cn.talrolor.extension.router;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class RouterBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "cn.talrolor.extension.router";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "1.1.0";
}
