package cn.talrolor.lib.webview.component.jsinterface;

/**
 * 执行JS后的返回值回调
 */
public interface JsCallback {

    /**
     * @param value JS 的返回值（字符串形式，无返回值时为 "null"）
     */
    void onResult(String value);
}
