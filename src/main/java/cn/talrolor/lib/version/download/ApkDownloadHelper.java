/*
 * Starts APK downloads with FileDownloader, or hands the URL to the system browser instead. Both
 * entry points first run shouldDownloadInApp, then build a cache path from an MD5 of the URL, then
 * enqueue a task. startDownload uses a notification-backed listener from createTask, which also
 * attaches to an already running task for the same URL and path. The string constants are the
 * intent action and extras shared by DownloadNotification and DownloadPauseReceiver.
 */
package cn.talrolor.lib.version.download;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import cn.talrolor.lib.util.file.CacheDirs;
import cn.talrolor.lib.util.hash.HashUtils;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.util.system.ApkInstaller;
import cn.talrolor.lib.util.toast.ToastUtils;
import cn.talrolor.lib.version.R;

import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationHelper;
import com.liulishuo.filedownloader.notification.FileDownloadNotificationListener;

import java.io.File;

/**
 * APP下载的工具类
 */
public class ApkDownloadHelper {

    /**
     * DownloadNotification puts this action on its content PendingIntent, and
     * DownloadPauseReceiver acts only on it. The EXTRA_ keys below carry the task id, URL, save
     * path and icon.
     */
    public static final String ACTION_PAUSE = "key.version.notification.pause";
    public static final String EXTRA_ID = "key.version.notification.id";
    public static final String EXTRA_URL = "key.version.notification.url";
    public static final String EXTRA_SAVE_PATH = "key.version.notification.save.path";
    public static final String EXTRA_ICON = "key.version.notification.icon";

    public static void startDownload(@NonNull Context context, @DrawableRes int smallIcon, @NonNull String title,
                                     @NonNull String downloadUrl, boolean browserDownload) {
        // 检测是否交给系统浏览器下载
        if (!shouldDownloadInApp(context, downloadUrl, browserDownload)) {
            return;
        }

        // Toast提示
        ToastUtils.showResourceToast(context, R.string.lib_version_download_progressing);

        // The path depends only on the URL, so the same URL always maps to the same file. That
        // lets createTask find a running task for it.
        String path = getApkPath(context, downloadUrl);
        enqueue(downloadUrl, path, createTask(context, downloadUrl, smallIcon, title, path));
    }

    public static void startDownloadWithListener(@NonNull Context context, @NonNull String downloadUrl,
                                                 String tag,
                                                 boolean browserDownload, @Nullable FileDownloadListener taskListener) {
        // 检测是否交给系统浏览器下载
        if (!shouldDownloadInApp(context, downloadUrl, browserDownload)) {
            return;
        }

        // The tag is appended before hashing, so one URL with different tags gets different files.
        // A null tag adds the text "null".
        String path = getApkPath(context, downloadUrl + tag);
        enqueue(downloadUrl, path, taskListener);
    }

    private static void enqueue(@NonNull String url, @NonNull String path, @Nullable FileDownloadListener
            taskListener) {
        // The listener may be null, in which case the task runs with no callbacks. The two 400
        // values set how many progress callbacks to request and the minimum interval between speed
        // updates.
        FileDownloader.getImpl()
                .create(url)
                .setPath(path)
                .setCallbackProgressTimes(400)
                .setMinIntervalUpdateSpeed(400)
                .setListener(taskListener)
                .start();
    }

    private static boolean shouldDownloadInApp(@NonNull Context context,  @Nullable String downloadUrl, boolean browserDownload) {
        // A null or empty URL is logged and reported as false, so callers return without
        // downloading.
        if (downloadUrl == null || TextUtils.isEmpty(downloadUrl)) {
            LOG.warning(LogModule.VERSION, "downloadUrl is null");
            return false;
        }

        // In browser mode the URL is opened outside the app and false stops the caller from also
        // enqueuing a download.
        if (browserDownload) {
            ApkInstaller.openUrl(context, downloadUrl, true);
            LOG.info(LogModule.VERSION, "使用系统浏览器下载, url: [%s]", downloadUrl);
            return false;
        }

        return true;
    }

    private static String getApkPath(@NonNull Context context, @NonNull String downloadUrl) {
        File dir= CacheDirs.get(context, "file_download");
        // The file name is the MD5 of the input plus ".apk", placed in the "file_download" cache
        // directory.
        String name = String.format("%s.%s", HashUtils.md5(downloadUrl), "apk");
        return new File(dir, name).getAbsolutePath();
    }

    private static FileDownloadNotificationListener createTask(@NonNull Context context, @NonNull String downloadUrl, @DrawableRes int smallIcon, @NonNull String title, @NonNull String path)  {
        FileDownloadNotificationHelper uiListener = new FileDownloadNotificationHelper();
        FileDownloadNotificationListener taskListener = new ApkDownloadListener(context, smallIcon, title, uiListener);

        // 已有任务时替换其监听, 并加入通知栏
        int id = FileDownloader.getImpl().replaceListener(downloadUrl, path, taskListener);
        if (id != 0) {
            taskListener.addNotificationItem(id);
        }
        return taskListener;
    }


}
