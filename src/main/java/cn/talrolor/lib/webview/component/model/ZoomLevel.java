/*
 * Default page zoom choices; WebViewConfig defaults to MEDIUM.
 */
package cn.talrolor.lib.webview.component.model;

/**
 * 页面默认缩放
 */
public enum ZoomLevel {
    FAR, MEDIUM, CLOSE
}
