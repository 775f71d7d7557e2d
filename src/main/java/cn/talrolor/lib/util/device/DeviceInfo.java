/*
 * Static helpers for the current time, date strings, month arithmetic and a cached device
 * description. Every formatter is built per call with Locale.US and the default time zone.
 */
package cn.talrolor.lib.util.device;

import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 设备信息与时间格式化
 */
public final class DeviceInfo {

    /** 日期：日志按天的文件、消息日期、token 的当天标记 */
    private static final String DATE_PATTERN = "yyyy-MM-dd";
    /** 日期时间：开标时间 */
    private static final String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     * Filled on the first getInfo call and reused, since Build values don't change while the
     * process runs.
     */
    private static String info;

    private DeviceInfo() {
    }

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static long currentTime() {
        return getCurrentTime();
    }

    /**
     * 毫秒时间 → 当天日期，例如 2024-03-05。
     * Token dates compare these strings, so a token saved today is not refreshed again today.
     */
    public static String formatTime(long time) {
        // A new SimpleDateFormat per call, because one instance can't be shared between threads.
        return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(new Date(time));
    }

    /**
     * 毫秒时间 → 日期，例如 2024-03-05
     */
    public static String formatDate(long time) {
        return new SimpleDateFormat(DATE_PATTERN, Locale.US).format(new Date(time));
    }

    /**
     * 毫秒时间字符串 → yyyy-MM-dd HH:mm:ss；不是毫秒数（例如已转换过的值）时返回 ""
     */
    public static String convertTime(String millis) {
        if (millis == null) {
            return "";
        }
        try {
            // trim() lets padded numbers such as " 1000 " parse; text already in date form, or
            // digits beyond long range, throw and yield "".
            long time = Long.parseLong(millis.trim());
            return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.US).format(new Date(time));
        } catch (NumberFormatException e) {
            return "";
        }
    }

    /**
     * 在给定日期上加若干个月，得到续费日期
     */
    public static Date addRenewDate(Date date, int months) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Calendar keeps the day of month where it can and otherwise clamps it to the last day of
        // the target month; a negative months value goes backwards.
        calendar.add(Calendar.MONTH, months);
        return calendar.getTime();
    }

    /**
     * 设备描述：品牌 型号 Android 版本 (API)
     */
    public static String getInfo() {
        if (info == null) {
            // For release 9 on API 28 the string ends in "Android 9 (28)".
            info = String.format(Locale.US, "%s %s Android %s (%d)", Build.BRAND, Build.MODEL,
                    Build.VERSION.RELEASE, Build.VERSION.SDK_INT);
        }
        return info;
    }

    public static String getDeviceInfo() {
        return getInfo();
    }
}
