/*
 * Sends the user to this app's details page in system settings so permissions can be granted by
 * hand. When no activity handles that intent, it opens the general settings screen instead; a null
 * activity does nothing.
 */
package cn.talrolor.lib.util.system;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

/**
 * 权限相关工具
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    /**
     * 打开本应用的系统设置页，由用户手动授予权限
     */
    public static void openPermissionSettings(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If this fallback also finds no activity, the exception propagates to the caller.
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }
}
