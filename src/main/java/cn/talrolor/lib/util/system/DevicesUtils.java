/*
 * Static helpers for an Activity's window and status bar, screen size and dp conversion, app
 * version data, the device name and the clipboard. The status bar helpers build on each other:
 * initWindow and its two aliases call setStatusBar, which sets a white bar color and then dark
 * icons; applyDefaultBarStyle also makes the bar visible first; applyMessageBarStyle makes the bar
 * transparent and lets content draw beneath it. System UI visibility flags are OR'd into the decor
 * view's existing flags, so they stay set on that window until cleared; applyDefaultBarStyle does
 * not remove the layout flags that applyMessageBarStyle adds. Activity-based methods ignore a null
 * activity, but the metric and clipboard helpers need a non-null context.
 */
package cn.talrolor.lib.util.system;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 设备相关工具：屏幕尺寸、dp转换、状态栏样式、版本信息、剪贴板
 */
public final class DevicesUtils {

    private DevicesUtils() {
    }

    // ---------------- 窗口与状态栏 ----------------

    /**
     * 页面窗口初始化：白色状态栏 + 深色状态栏图标，需在 setContentView 之前调用
     */
    public static void initWindow(Activity activity) {
        // Does exactly what setStatusBar does; the existing comment's timing rule applies to all
        // three entry points.
        setStatusBar(activity);
    }

    public static void setupWindow(Activity activity) {
        // Same as initWindow.
        initWindow(activity);
    }

    public static void setupActivityWindow(Activity activity) {
        // Same as initWindow.
        initWindow(activity);
    }

    /**
     * 白色状态栏，深色图标
     */
    public static void setStatusBar(Activity activity) {
        setStatusBarColor(activity, Color.WHITE);
        // Below Android 6.0 setLightStatusBar returns early, so only the white color is applied
        // and the icons keep their default color.
        setLightStatusBar(activity);
    }

    /**
     * 默认页面样式：白色状态栏，深色图标
     */
    public static void applyDefaultBarStyle(Activity activity) {
        // FLAG_FULLSCREEN is cleared first so the styled status bar is visible.
        showStatusBar(activity);
        setStatusBar(activity);
    }

    /**
     * 消息页样式：透明状态栏，内容延伸到状态栏下方，深色图标
     */
    public static void applyMessageBarStyle(Activity activity) {
        if (activity == null) {
            return;
        }
        showStatusBar(activity);
        Window window = activity.getWindow();
        // The bar color set next takes effect only while the window draws the system bar
        // backgrounds.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decorView = window.getDecorView();
        // OR keeps any existing visibility flags; LAYOUT_STABLE with LAYOUT_FULLSCREEN places
        // content from the top of the screen, so a layout can use getStatusBarHeight to pad below
        // the bar.
        int flags = decorView.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
        decorView.setSystemUiVisibility(flags);
        setLightStatusBar(activity);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        // FLAG_TRANSLUCENT_STATUS is cleared because while it is set the system ignores the status
        // bar color.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(color);
    }

    /**
     * 状态栏图标改为深色（适用于浅色背景）
     */
    public static void setLightStatusBar(Activity activity) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists from Android 6.0, so earlier versions are a
        // no-op.
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /**
     * 状态栏图标恢复为浅色
     */
    public static void clearLightStatusBar(Activity activity) {
        if (activity == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        View decorView = activity.getWindow().getDecorView();
        // Clears only the light status bar bit and leaves the other flags unchanged.
        decorView.setSystemUiVisibility(decorView.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void hideStatusBar(Activity activity) {
        setFullScreen(activity, true);
    }

    public static void showStatusBar(Activity activity) {
        setFullScreen(activity, false);
    }

    public static void setFullScreen(Activity activity, boolean fullScreen) {
        if (activity == null) {
            return;
        }
        Window window = activity.getWindow();
        if (fullScreen) {
            // FLAG_FULLSCREEN hides the status bar for this window.
            window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * 状态栏高度（像素），取不到时为0
     */
    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        // Looks up the system dimension "status_bar_height" in the android package; 0 is returned
        // when it is not found or the context is null.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    // ---------------- 屏幕与尺寸 ----------------

    public static DisplayMetrics getDisplayMetrics(Context context) {
        // The context must be non-null here, unlike in getStatusBarHeight.
        return context.getResources().getDisplayMetrics();
    }

    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    public static int dp2px(Context context, float dp) {
        // Adding 0.5 before truncation rounds positive values to the nearest pixel: 10 dp at
        // density 2.75 is 27.5, giving 28; for negative input it still truncates toward zero, so
        // -10 dp gives -27.
        return (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getDisplayMetrics(context)) + 0.5F);
    }

    public static int dpToPx(Context context, float dp) {
        // Same as dp2px.
        return dp2px(context, dp);
    }

    public static int dipToPx(Context context, float dp) {
        // Same as dp2px.
        return dp2px(context, dp);
    }

    // ---------------- 设备与应用信息 ----------------

    public static int getCpuCount() {
        // The number of processors available to the JVM at the time of the call, which can change
        // between calls.
        return Runtime.getRuntime().availableProcessors();
    }

    /**
     * 设备名称：用户在系统设置中设置的名称，取不到时为厂商+型号
     */
    public static String getDeviceName(Context context) {
        String name = null;
        // Settings.Global.DEVICE_NAME exists from Android 7.1, so earlier versions or a null
        // context always use the fallback below.
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            name = Settings.Global.getString(context.getContentResolver(), Settings.Global.DEVICE_NAME);
        }
        if (name == null || name.length() == 0) {
            // The fallback joins Build.MANUFACTURER and Build.MODEL with one space.
            name = Build.MANUFACTURER + " " + Build.MODEL;
        }
        return name;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Returns 0 when the context is null or the package cannot be found.
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // Returns "" only when no PackageInfo was found; a package without a versionName still
        // returns null.
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo getPackageInfo(Context context) {
        if (context == null) {
            return null;
        }
        try {
            // Only NameNotFoundException is caught; any other failure propagates.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 复制文本到剪贴板
     */
    public static void copyToClipboard(Context context, String text) {
        // The context must be non-null; nothing is copied if the clipboard service is unavailable.
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (manager != null) {
            // The clip's label is always "text"; the new clip replaces whatever the clipboard
            // held.
            manager.setPrimaryClip(ClipData.newPlainText("text", text));
        }
    }
}
