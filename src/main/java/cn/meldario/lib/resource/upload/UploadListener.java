/*
 * Callback for upload results with two pairs of names: callers invoke onComplete and onProgress,
 * whose defaults forward to onUploadComplete and onUploadProgress; those do nothing by default, so
 * an implementer overrides whichever pair it prefers.
 */
package cn.meldario.lib.resource.upload;

import android.support.annotation.NonNull;

import cn.meldario.lib.resource.model.FileInfo;

/**
 * 上传监听器. ResourceUploader 调用 onComplete/onProgress; 以 onUploadComplete/onUploadProgress
 * 实现的监听器经默认方法收到同样的回调.
 */
public interface UploadListener {

    /**
     * 上传完成
     */
    default void onComplete(boolean isSuccess, @NonNull FileInfo fileInfo) {
        // OssUploader calls this on the main thread once the PUT has finished.
        onUploadComplete(isSuccess, fileInfo);
    }

    /**
     * 上传进度
     */
    default void onProgress(@NonNull FileInfo fileInfo, float progress) {
        onUploadProgress(fileInfo, progress);
    }

    /**
     * Reached only through the default onComplete; an implementation that overrides onComplete
     * without delegating never gets here.
     */
    default void onUploadComplete(boolean isSuccess, @NonNull FileInfo fileInfo) {
    }

    default void onUploadProgress(@NonNull FileInfo fileInfo, float progress) {
    }
}
