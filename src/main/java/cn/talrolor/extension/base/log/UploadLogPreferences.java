/*
 * Stores one long value, the upload-log tag, in shared preferences under a fixed key through the
 * application context; reading returns 0 when nothing was saved.
 */
package cn.talrolor.extension.base.log;

import cn.talrolor.lib.util.app.AppContext;
import cn.talrolor.lib.util.storage.SharedPrefUtils;

/**
 * 上传日志配置存储
 */
class UploadLogPreferences {
    private static final String UPLOAD_LOG_TAG_KEY = "key_upload_log_tag";

    // 获取日志上传标识
    static long getUploadLogTag() {
        return SharedPrefUtils.getInstance(AppContext.get()).getLong(UPLOAD_LOG_TAG_KEY, 0L);
    }

    // 设置日志上传标识
    static void setUploadLogTag(long uploadLogTag) {
        SharedPrefUtils.getInstance(AppContext.get()).put(UPLOAD_LOG_TAG_KEY, uploadLogTag);
    }
}
