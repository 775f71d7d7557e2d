/*
 * Holds the custom permission names used by the push integration. Each name is prefixed with the
 * application ID.
 */
package com.gardevik.appproduct.android;

public final class PermissionConstants {
  /**
   * Four constants: one for handling push messages, two for the push content provider (general and
   * write access), and one for receiving MiPush messages.
   */
  public final static class PushPermissions {
    public final static String PROCESS_PUSH_MSG_PERMISSION = "com.gardevik.hyzmvp.permission.PROCESS_PUSH_MSG";
    public final static String PUSH_PROVIDER_PERMISSION = "com.gardevik.hyzmvp.permission.PUSH_PROVIDER";
    public final static String PUSH_WRITE_PROVIDER_PERMISSION = "com.gardevik.hyzmvp.permission.PUSH_WRITE_PROVIDER";
    public final static String MIPUSH_RECEIVE_PERMISSION = "com.gardevik.hyzmvp.permission.MIPUSH_RECEIVE";
  }
}
