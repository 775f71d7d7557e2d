/*
 * Static helpers that show toasts and keep simple timing state for throttling. The showToast,
 * showPlain and showText helpers resolve string resources and show a centered, unanimated
 * TopToast. The showThrottled helpers first require half a second since the previous check, then
 * go through showUniqueToast. showUniqueToast shows a bottom BottomToast and ignores a repeat of
 * the same message for 2.5 seconds. isRapidClick, hasHalfSecondPassed and
 * hasTwoAndHalfSecondsPassed each compare the clock with their own static timestamp, and none of
 * this state is synchronized.
 */
package cn.talrolor.lib.util.toast;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.StringRes;
import android.widget.Toast;

import cn.talrolor.lib.util.log.LOG;

public class ToastUtils {
    /**
     * The no-argument Handler is created when the class loads, so it posts to the Looper of the
     * thread that first uses ToastUtils.
     */
    private static Handler handler = new Handler();

    /**
     * Holds the message last shown by showUniqueToast, and becomes null again once a scheduled
     * reset runs.
     */
    public static CharSequence lastMessage;

    private static long lastHalfSecondTime;
    private static long lastTwoHalfSecondTime;

    private static long lastRapidClickTime;
    private static final int rapidClickInterval = 700;

    public static boolean isRapidClick() {
        long millis = System.currentTimeMillis();
        long elapsedTimeMillis = millis - lastRapidClickTime;
        // The timestamp moves only when a click is accepted. Clicks at 0, 500 and 800 ms give
        // false, true and false, because 800 is measured from 0. An elapsed time of 0 or less
        // counts as not rapid.
        if (0 < elapsedTimeMillis
                && elapsedTimeMillis < rapidClickInterval) {
            return true;
        }
        lastRapidClickTime = millis;
        return false;
    }

    public static void showToastResource(Context context, @StringRes int id,
            boolean success) {
        String message = context.getString(id);
        showToastText(context, message, success);
    }

    public static void showToastResourceWithDuration(Context context,
            @StringRes int id, boolean success, int duration) {
        String message = context.getString(id);
        showToastTextWithDuration(context, message, success, duration);
    }

    public static void showToastText(Context context, CharSequence message,
            boolean success) {
        // TopToast.makeTextWithFlag passes only the message and duration on to makeText, so
        // success and failure messages look alike.
        TopToast.makeTextWithFlag(context, message, success, Toast.LENGTH_SHORT).setAnimate(false).setCentered(true).show();
    }

    public static void showToastTextWithDuration(Context context,
            CharSequence message, boolean success, int duration) {
        TopToast.makeTextWithFlag(context, message, success, duration).setAnimate(false).setCentered(true).show();
    }

    public static void showPlainText(Context context, CharSequence message) {
        TopToast.makeTextAlt(context, message, Toast.LENGTH_SHORT).setAnimate(false).setCentered(true).show();
    }

    public static void showPlainResource(Context context, @StringRes int id) {
        String message = context.getString(id);
        showPlainText(context, message);
    }

    public static void showResourceToast(Context context, @StringRes int id) {
        String message = context.getString(id);
        showTextToast(context, message);
    }

    public static void showTextToast(Context context, CharSequence message) {
        // toString() is called directly, so a null message throws here.
        TopToast.makeTextWithFlag(context, message.toString(), false, Toast.LENGTH_SHORT).setAnimate(false).setCentered(true).show();
    }

    public static void showThrottledResource(Context context, @StringRes int id,
            boolean success) {
        // Rejected calls only log, and the toast is dropped rather than delayed.
        if (hasHalfSecondPassed()) {
            String message = context.getString(id);
            showUniqueToast(context, message, success, false);
        } else {
            LOG.error("点击太频繁，请稍后点击");
        }
    }

    public static void showThrottledResourceAlt(Context context,
            @StringRes int id, boolean success) {
        if (hasHalfSecondPassed()) {
            String message = context.getString(id);
            showUniqueToast(context, message, success, false);
        } else {
            LOG.error("点击太频繁，请稍后点击");
        }
    }

    public static void showThrottledText(Context context,
            CharSequence message, boolean success) {
        if (hasHalfSecondPassed()) {
            showUniqueToast(context, message, success, false);
        } else {
            LOG.error("点击太频繁，请稍后点击");
        }
    }

    private static void showUniqueToast(Context context, CharSequence message,
            boolean success, boolean animate) {
        // A null message, or one equal to lastMessage, is dropped with an error log.
        if (message != null && !message.equals(lastMessage)) {
            BottomToast.makeTextWithFlag(context, message, success, Toast.LENGTH_SHORT).setAnimate(animate).setCentered(false).show();
            lastMessage = message;
            // 再收到相同的提示动作，在2.5s内都会忽略
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Each shown message schedules its own reset, and that reset clears whatever
                    // message is current. If A is shown at 0 s and B at 1 s, lastMessage is null
                    // at 2.5 s, so B can repeat after 1.5 s.
                    lastMessage = null;
                    handler.removeCallbacks(null);
                }
            }, 2500);
        } else {
            LOG.error("点击太频繁，请稍后点击");
        }
    }

    public static boolean hasHalfSecondPassed() {
        long curTimeMillis = System.currentTimeMillis();
        double l = (curTimeMillis - lastHalfSecondTime) / 1000.0;
        boolean result = l >= 0.5;
        // The timestamp updates on every call, even one that returns false, so calls 400 ms apart
        // keep returning false. The first call compares against 0 and returns true.
        lastHalfSecondTime = curTimeMillis;
        return result;
    }

    /**
     * Same rule with a 2.5 s gap and its own timestamp, independent of hasHalfSecondPassed.
     */
    public static boolean hasTwoAndHalfSecondsPassed() {
        long curTimeMillis = System.currentTimeMillis();
        double l = (curTimeMillis - lastTwoHalfSecondTime) / 1000.0;
        boolean result = l >= 2.5;
        lastTwoHalfSecondTime = curTimeMillis;
        return result;
    }

}
