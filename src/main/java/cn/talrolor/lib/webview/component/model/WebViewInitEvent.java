package cn.talrolor.lib.webview.component.model;

/**
 * X5 内核初始化完成事件
 */
public class WebViewInitEvent {
}
