/*
 * Request methods, each pairing GET or POST with plain HTTP or HTTPS.
 */
package cn.talrolor.lib.network.request.model;

/**
 * 请求方式
 */
public enum HttpMethod {
    HttpGet, HttpsGet, HttpPost, HttpsPost
}
