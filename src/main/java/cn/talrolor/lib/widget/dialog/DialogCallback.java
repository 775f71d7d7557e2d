/*
 * Single-method callback reporting a dialog's outcome as one boolean.
 */
package cn.talrolor.lib.widget.dialog;

/**
 * 对话框结果回调
 */
public interface DialogCallback {

    void onResult(boolean result);
}
