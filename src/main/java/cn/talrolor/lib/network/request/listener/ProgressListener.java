/*
 * Abstract listener for uploads and downloads that adds two required callbacks: one receives the
 * response header map and returns a boolean, and one reports bytes transferred against the total.
 */
package cn.talrolor.lib.network.request.listener;

import android.support.annotation.NonNull;

import cn.talrolor.lib.network.request.base.HttpRequest;
import cn.talrolor.lib.network.request.base.RequestListener;

import java.util.Map;

/**
 * 带进度的请求监听(上传、下载)
 */
public abstract class ProgressListener implements RequestListener {

    public abstract boolean onHeaders(@NonNull HttpRequest request, @NonNull Map<String, Object> responseHeaders);

    /**
     * @param loaded 已传输字节
     * @param total  总字节
     */
    public abstract void onProgress(long loaded, long total);
}
