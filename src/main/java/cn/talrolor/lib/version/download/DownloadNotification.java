/*
 * Builds and refreshes the status-bar notification for one download task. The constructor prepares
 * a reusable NotificationCompat builder on a channel named after the task id. It attaches a
 * broadcast PendingIntent that sends the task id, URL, path and icon to DownloadPauseReceiver, so
 * tapping the notification toggles pause and resume. On Android O and later it also registers that
 * channel. show, called by the notification helper, maps the FileDownloader status to a cached
 * text and posts the notification with progress.
 */
package cn.talrolor.lib.version.download;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.annotation.DrawableRes;
import android.support.v4.app.NotificationCompat;

import cn.talrolor.lib.version.R;

import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.liulishuo.filedownloader.notification.BaseNotificationItem;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

/**
 * 下载APP的通知栏UI
 */
public class DownloadNotification extends BaseNotificationItem {
    /**
     * The status texts are resolved once in the constructor, so show does no resource lookups.
     */
    private final String pendingText;
    private final String startedText;
    private final String progressText;
    private final String retryText;
    private final String pausedText;
    private final String completedText;

    /**
     * A single builder is reused across show calls, so settings from earlier calls persist unless
     * overwritten.
     */
    private NotificationCompat.Builder builder;

    public DownloadNotification(Context context, @DrawableRes int smallIcon, int id, String url,
                                String path, String title, String desc) {
        super(id, title, desc);

        // Each task gets its own channel id, for example id 7 gives "apk_download_7".
        String channelId = String.format("apk_download_%d",id);
        builder = new NotificationCompat.Builder(FileDownloadHelper.getAppContext(),channelId);
        //设置pendingIntent
        Intent intent = new Intent(ApkDownloadHelper.ACTION_PAUSE).setClass(context, DownloadPauseReceiver.class);
        intent.putExtra(ApkDownloadHelper.EXTRA_ID, getId());
        intent.putExtra(ApkDownloadHelper.EXTRA_URL, url);
        intent.putExtra(ApkDownloadHelper.EXTRA_SAVE_PATH, path);
        intent.putExtra(ApkDownloadHelper.EXTRA_ICON, smallIcon);
        // With request code 0 and FLAG_UPDATE_CURRENT, intents that differ only in extras resolve
        // to one PendingIntent, and its extras are replaced by the latest ones.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        // The notification is ongoing, so the user cannot swipe it away, and it alerts only once,
        // so progress updates stay silent. The action button has no intent attached.
        builder
                .setDefaults(NotificationCompat.DEFAULT_LIGHTS).setOngoing(true).setPriority(NotificationCompat.PRIORITY_LOW).setContentTitle(getTitle())
                .setContentText(desc).setContentIntent(pendingIntent).setSmallIcon(smallIcon)
                .setOnlyAlertOnce(true).addAction(smallIcon, title, null);

        //添加通知栏渠道ID
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel with an id that already exists does not add a second channel.
            NotificationChannel notificationChannel = new NotificationChannel(channelId,"版本更新通知",NotificationManager.IMPORTANCE_LOW);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(notificationChannel);
            builder.setChannelId(channelId);
        }



        pendingText = context.getString(R.string.lib_version_download_pending);
        startedText = context.getString(R.string.lib_version_download_started);
        progressText = context.getString(R.string.lib_version_download_progress);
        retryText = context.getString(R.string.lib_version_download_retry);
        pausedText = context.getString(R.string.lib_version_download_paused);
        completedText = context.getString(R.string.lib_version_download_completed);
    }

    @Override
    public void show(final boolean statusChanged, final int status, final boolean isShowProgress) {
        String desc;
        // Error and retry share the retry text, and warn shows the progress text. Any other status
        // falls back to the description given to the constructor.
        switch (status) {
            case FileDownloadStatus.error:
            case FileDownloadStatus.retry:
                desc = retryText;
                break;
            case FileDownloadStatus.progress:
            case FileDownloadStatus.warn:
                desc = progressText;
                break;
            case FileDownloadStatus.completed:
                desc = completedText;
                break;
            case FileDownloadStatus.paused:
                desc = pausedText;
                break;
            case FileDownloadStatus.pending:
                desc = pendingText;
                break;
            case FileDownloadStatus.started:
                desc = startedText;
                break;
            default:
                desc = getDesc();
                break;
        }

        builder.setContentTitle(getTitle()).setContentText(desc);
        // The ticker is set only when the status has changed, so plain progress updates do not
        // repeat it.
        if (statusChanged)
            builder.setTicker(desc);
        // The bar is indeterminate whenever isShowProgress is false. Otherwise it shows the base
        // class's so-far and total byte counts.
        builder.setProgress(getTotal(),getSofar(),!isShowProgress);
        // Notifying with the task id replaces this task's previous notification instead of adding
        // a new one.
        getManager().notify(getId(), builder.build());

    }
}
