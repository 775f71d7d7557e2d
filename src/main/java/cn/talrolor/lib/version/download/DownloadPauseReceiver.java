/*
 * Handles the broadcast sent by tapping a download notification and toggles the task. A paused
 * task is restarted through UpdateManager, a completed or failed task is left alone, and any other
 * status is paused. Broadcasts with a missing id, URL or path are ignored.
 */
package cn.talrolor.lib.version.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;
import cn.talrolor.lib.version.update.UpdateManager;

import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;

/**
 * 下载暂停的广播接收者
 */
public class DownloadPauseReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(ApkDownloadHelper.ACTION_PAUSE)) {
            // -1 is the default that marks a missing id.
            int id = intent.getIntExtra(ApkDownloadHelper.EXTRA_ID, -1);
            String url = intent.getStringExtra(ApkDownloadHelper.EXTRA_URL);
            String path = intent.getStringExtra(ApkDownloadHelper.EXTRA_SAVE_PATH);
            if (id == -1 || TextUtils.isEmpty(url) || TextUtils.isEmpty(path)) {
                return;
            }

            // The status is looked up by URL and path, so it refers to the same file the
            // notification's task writes to.
            switch (FileDownloader.getImpl().getStatus(url, path)) {
                case FileDownloadStatus.completed:
                case FileDownloadStatus.error:
                    // 下载完成或出错, 不处理
                    break;

                case FileDownloadStatus.paused:
                    LOG.warning(LogModule.VERSION, "收到下载重启广播, id: [%s]", id);
                    // 表示下载暂停了， 则重启
                    UpdateManager.getInstance().downloadUrl(url, false);
                    break;

                default:
                    // 表示正在下载， 先暂停
                    LOG.warning(LogModule.VERSION, "收到下载暂停广播, id: [%s]", id);
                    // Pausing goes by task id, and the next tap then takes the paused branch.
                    FileDownloader.getImpl().pause(id);
                    break;
            }
        }
    }
}
