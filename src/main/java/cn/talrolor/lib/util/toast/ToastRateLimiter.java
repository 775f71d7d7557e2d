/*
 * Keeps at most one of its toasts on screen. apply is called before show; it cancels the
 * previously recorded toast and records the new one. The record is a static weak reference shared
 * by all instances and guarded by the class lock.
 */
package cn.talrolor.lib.util.toast;

import android.widget.Toast;

import java.lang.ref.WeakReference;

/**
 * 防止 toast 排队堆积：显示新的 toast 前取消上一个仍在显示的 toast，
 * 屏幕上同一时间只保留最新的一条
 */
public class ToastRateLimiter {

    /**
     * 最近一次显示的 toast，弱引用，不持有其上下文
     */
    private static WeakReference<Toast> lastToast = new WeakReference<>(null);

    /**
     * 系统会按顺序排队显示 toast，所有版本都需要限制
     */
    public static boolean isNeeded() {
        return true;
    }

    /**
     * 在 toast.show() 之前调用
     */
    public void apply(Toast toast) {
        synchronized (ToastRateLimiter.class) {
            Toast previous = lastToast.get();
            // Applying the same toast again skips cancel, so it does not cancel itself.
            if (previous != null && previous != toast) {
                previous.cancel();
            }
            lastToast = new WeakReference<>(toast);
        }
    }
}
