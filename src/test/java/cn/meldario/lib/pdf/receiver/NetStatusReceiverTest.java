/*
 * Checks that NetStatusReceiver, registered for the connectivity action, tells its listener about
 * each change of connection state exactly once. setConnected sets a Wi-Fi NetworkInfo as the
 * active network, and each broadcast is delivered by idling the main looper. The sequence is
 * disconnected, disconnected again, then connected, and the listener is expected to hear only two
 * changes.
 */
package cn.meldario.lib.pdf.receiver;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The receiver registered for connectivity changes (as the home screen registers it)
 * tells its listener when the connection goes and when it comes back, once per change.
 */
@RunWith(RobolectricTestRunner.class)
public class NetStatusReceiverTest {

    /**
     * Builds a Wi-Fi NetworkInfo whose detailed and plain states are both CONNECTED or both
     * DISCONNECTED, and sets it as the active network that the receiver reads.
     */
    private void setConnected(ConnectivityManager cm, boolean connected) {
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    @Test
    public void listenerHearsTheConnectionGoAndComeBack() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        final List<Boolean> states = new ArrayList<>();
        NetStatusReceiver receiver = new NetStatusReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // The action string is the same as ConnectivityManager.CONNECTIVITY_ACTION, so the
        // broadcasts below reach this receiver.
        app.registerReceiver(receiver, filter);
        receiver.setNetStateListener(new NetStatusReceiver.NetStateListener() {
            @Override
            public void onNetStateChanged(boolean isNetWorkConnect) {
                states.add(isNetWorkConnect);
            }
        });

        setConnected(cm, false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Registered receivers get their broadcasts on the main looper, so idling it delivers each
        // one before the next state change.
        ShadowLooper.idleMainLooper();
        // the same state again is no change
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        setConnected(cm, true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();

        // Three broadcasts but two state changes: the repeated disconnect adds nothing.
        assertEquals("[false, true]", states.toString());
    }
}
