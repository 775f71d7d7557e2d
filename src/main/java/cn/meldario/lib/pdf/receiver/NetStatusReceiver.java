/*
 * Broadcast receiver that turns connectivity broadcasts into connected or disconnected
 * notifications for one listener. onReceive ignores any other action, reads the current state
 * through isNetworkConnected and compares it with the last state it recorded in lastConnected. The
 * first matching broadcast always notifies; later ones notify only on a change.
 */
package cn.meldario.lib.pdf.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态广播 (android.net.conn.CONNECTIVITY_CHANGE): 网络断开或恢复时通知监听器.
 * 注册后的第一次广播总会通知, 之后只在连接状态变化时通知.
 */
public class NetStatusReceiver extends BroadcastReceiver {

    /**
     * 网络状态监听
     */
    public interface NetStateListener {
        /**
         * @param isNetWorkConnect true: 网络可用
         */
        void onNetStateChanged(boolean isNetWorkConnect);
    }

    /**
     * Only one listener is kept; a later setNetStateListener call replaces the earlier one.
     */
    private NetStateListener netStateListener;

    /**
     * 上次通知的状态, null 表示尚未通知
     */
    private Boolean lastConnected;

    public void setNetStateListener(NetStateListener listener) {
        this.netStateListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A null intent or any other action returns before the state is read, so lastConnected
        // stays as it was.
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        boolean connected = isNetworkConnected(context);
        // Boolean unboxing compares the stored state, e.g. connected → connected is skipped,
        // connected → disconnected notifies, and the null starting value always falls through.
        if (lastConnected != null && lastConnected == connected) {
            return;
        }
        // Recorded even when no listener is set, so a listener added later hears only the next
        // real change.
        lastConnected = connected;
        if (netStateListener != null) {
            netStateListener.onNetStateChanged(connected);
        }
    }

    /**
     * 当前是否有可用网络
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated as no network.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, both count as offline.
        return info != null && info.isConnected();
    }
}
