/*
 * Receives a WebView download request with its URL, user agent, content disposition, MIME type and
 * content length.
 */
package cn.talrolor.lib.webview.component.download;

/**
 * WebView 下载监听
 */
public interface DownloadListener2 {

    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
