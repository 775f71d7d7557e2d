/*
 * Callback that reports whether a requested permission was granted.
 */
package cn.meldario.lib.contacts.callback;

/**
 * 申请权限回调
 */
public interface PermissionCallback {

    void onPermissionResult(boolean hasPermission);
}
