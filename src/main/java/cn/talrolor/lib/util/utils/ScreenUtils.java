/*
 * Converts dp to pixels in one of two ways. One uses a density cached once from the Application at
 * startup and needs no Context; the other reads the density from a given Context on each call.
 */
package cn.talrolor.lib.util.utils;

import android.app.Application;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕参数：启动时由 BootstrapExtension 记录，之后无需 Context 即可做 dp 转换
 */
public final class ScreenUtils {

    /**
     * Stays 1.0 until initScreenMetrics runs, so earlier calls return dp unchanged apart from
     * rounding.
     */
    private static float density = 1.0F;

    private ScreenUtils() {
    }

    /**
     * 记录屏幕密度
     */
    public static void initScreenMetrics(Application application) {
        DisplayMetrics metrics = application.getResources().getDisplayMetrics();
        density = metrics.density;
    }

    /**
     * 按启动时记录的屏幕密度转换
     */
    public static int dpToPx(float dp) {
        // Adding 0.5 before the int cast rounds positive values to nearest: 10dp at density 2.75
        // gives 27.5 + 0.5, so 28.
        return (int) (dp * density + 0.5F);
    }

    public static int dpToPx(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5F);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }
}
