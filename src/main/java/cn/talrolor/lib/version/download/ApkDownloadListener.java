/*
 * Listener for downloads started by ApkDownloadHelper.startDownload, built on FileDownloader's
 * notification listener. The base class asks create for one DownloadNotification per task and
 * routes status changes to it through the helper. Progress is logged, and on completion the APK is
 * installed if the file exists. On pause the notification is removed.
 */
package cn.talrolor.lib.version.download;

import android.content.Context;
import android.support.annotation.DrawableRes;

import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.system.ApkInstaller;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.notification.BaseNotificationItem;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationListener;

import java.io.File;

/**
 * 下载APK的监听
 */
public class ApkDownloadListener extends FileDownloadNotificationListener {
    @DrawableRes
    private int iconRes;
    private String title;
    private Context context;

    public ApkDownloadListener(Context context, @DrawableRes int iconRes, String title, FileDownloadNotificationHelper uiListener) {
        super(uiListener);
        this.context = context;
        this.iconRes = iconRes;
        this.title = title;
    }

    @Override
    protected BaseNotificationItem create(BaseDownloadTask task) {
        // The description is empty, so DownloadNotification falls back to it only for statuses it
        // has no text for.
        return new DownloadNotification(context, iconRes, task.getId(), task.getUrl(), task.getPath(), title, "");
    }

    @Override
    protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
        super.progress(task, soFarBytes, totalBytes);
        // The percentage is computed in float for the log only, for example 512 of 2048 bytes
        // gives 25.0. A total of 0 would log Infinity or NaN.
        LOG.debug(LogModule.VERSION, "total: [%s], current: [%s], percent: [%s], url: [%s]",totalBytes, soFarBytes, soFarBytes * 1.0f / totalBytes * 100, task.getUrl());
    }

    @Override
    protected void completed(BaseDownloadTask task) {
        super.completed(task);
        // Existence is checked on the target file path, while the warning logs getPath.
        String path = task.getTargetFilePath();
        File apk = new File(path);
        if (apk.exists()) {
            LOG.info(LogModule.VERSION, "下载已完成，安装APK, url: [%s]", task.getUrl());
            ApkInstaller.install(context, apk);
        } else {
            LOG.warning(LogModule.VERSION, "下载文件不存在, url: [%s], path: [%s]", task.getUrl(), task.getPath());
        }
    }

    @Override
    protected void error(BaseDownloadTask task, Throwable e) {
        super.error(task, e);
    }

    @Override
    protected void paused(final BaseDownloadTask task, int soFarBytes, int totalBytes) {
        // This stops when the base class reports that notifications are off for this task.
        if (disableNotification(task)) { return; }

        // The item is first shown as indeterminate with the paused status, then cancelled, so the
        // paused download leaves no notification.
        getHelper().showIndeterminate(task.getId(), task.getStatus());
        getHelper().cancel(task.getId());

        LOG.warning(LogModule.VERSION, "下载已暂停, url: [%s]", task.getUrl());
    }
}
