/*
 * Receives log files to upload; LOG.uploadLogs calls upload per found file.
 */
package cn.talrolor.lib.util.log.upload;

import java.io.File;

/**
 * 日志上传回调
 */
public interface LogUploadCallback {

    boolean isEnabled();

    void upload(File file);
}
