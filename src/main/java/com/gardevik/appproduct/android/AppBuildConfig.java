/*
 * Fixed build values for the release build of the application ID, with debugging off and version
 * code 10.
 */
package com.gardevik.appproduct.android;

public final class AppBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.gardevik.hyzmvp";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "1.1.0";
}
