/*
 * Drives PermissionHelper under Robolectric through one granted request and one denied request.
 * Camera is granted up front, so its callback gets true directly. Contacts is denied, so the
 * request starts the permission library's BridgeActivity, which the test builds from the captured
 * intent and answers with a denial. The callback then gets false and a dialog fragment tagged
 * "alertDialog_permission" is added. Callbacks arrive through the main looper, so every wait pumps
 * it.
 */
package cn.talrolor.lib.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;

import com.yanzhenjie.permission.bridge.BridgeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * A permission request reaches its callback with the grant result, and a permanent
 * denial opens the "go to settings" dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class PermissionHelperTest {

    @Test
    public void grantReachesCallbackAndPermanentDenialOpensSettingsDialog() throws Exception {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<Boolean> results = new ArrayList<>();
        PermissionCallback callback = new PermissionCallback() {
            @Override
            public void onResult(boolean granted) {
                // Keeps the base PermissionCallback behaviour before recording the result.
                super.onResult(granted);
                results.add(granted);
            }
        };

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        PermissionHelper.requestCameraPermission(activity, callback);
        await(results, 1);
        assertEquals(Boolean.TRUE, results.get(0));

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        PermissionHelper.requestContactsPermission(activity, callback);
        Intent bridge = null;
        // Polls for up to 60 s, pumping the main looper, until an activity start has been
        // recorded.
        long end = System.currentTimeMillis() + 60000;
        while (bridge == null && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            bridge = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            Thread.sleep(10);
        }
        assertNotNull(bridge);
        BridgeActivity request = Robolectric.buildActivity(BridgeActivity.class, bridge).create().get();
        // Request code 1 with a single denied result for READ_CONTACTS serves as the user's
        // answer.
        request.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_CONTACTS},
                new int[]{PackageManager.PERMISSION_DENIED});
        await(results, 2);
        assertEquals(Boolean.FALSE, results.get(1));
        // The dialog is added through the fragment manager, so the looper is pumped once more
        // before the lookup.
        ShadowLooper.idleMainLooper();
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("alertDialog_permission"));
    }

    /**
     * Waits up to 60 s for the list to reach the given size; if it never does, the final assert
     * fails with the actual count.
     */
    private static void await(List<?> list, int size) throws InterruptedException {
        long end = System.currentTimeMillis() + 60000;
        while (list.size() < size && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertEquals(size, list.size());
    }
}
