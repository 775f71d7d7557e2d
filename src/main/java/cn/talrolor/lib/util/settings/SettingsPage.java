/*
 * Opens this app's details page in system settings, falling back to the general settings screen
 * when no activity handles the details intent.
 */
package cn.talrolor.lib.util.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

/**
 * 系统设置页
 */
public final class SettingsPage {

    private SettingsPage() {
    }

    /**
     * 打开本应用的系统详情页（权限设置入口）
     */
    public static void open(FragmentActivity activity) {
        if (activity == null) {
            return;
        }
        // The data URI has the form "package:<app package name>", which tells settings which app
        // to show.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Reached only when the details screen cannot be resolved.
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }
}
