/*
 * Request kinds: a plain string exchange, a file upload and a file download.
 */
package cn.talrolor.lib.network.request.model;

/**
 * 请求类型: 普通字符串请求、上传文件、下载文件
 */
public enum RequestType {
    String, UploadFile, DownloadFile
}
