/*
 * Receives a chooser result; onReceiveValue only forwards to onResult, so implementers write just
 * onResult.
 */
package cn.talrolor.lib.webview.component.filechooser;

/**
 * 文件选择结果回调
 */
public interface FileChooserCallback<T> {

    void onResult(T value);

    /**
     * 同 {@link #onResult(Object)}
     */
    default void onReceiveValue(T value) {
        onResult(value);
    }
}
