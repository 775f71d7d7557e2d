/*
 * Layout algorithm choices for page text; WebViewConfig defaults to NORMAL.
 */
package cn.talrolor.lib.webview.component.model;

/**
 * 页面排版方式
 */
public enum LayoutMode {
    NORMAL, SINGLE_COLUMN, NARROW_COLUMNS
}
