/*
 * Builds a Toast from the lib_utils_bottom_toast_view layout and shows it near the bottom of the
 * screen, raised by a margin, unless setCentered(true) moves it to the center. The static makeText
 * creates it on the application context and sets its duration, gravity and text; makeTextResource,
 * makeTextWithFlag and makeTextAlt all end in makeText. Callers then chain setAnimate and
 * setCentered before show(). show() runs a ToastRateLimiter step when ToastRateLimiter.isNeeded()
 * asks for it, shows the toast, and can start a slide animation whose callbacks at most log.
 */
package cn.talrolor.lib.util.toast;

import android.animation.Animator;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talrolor.lib.util.R;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.system.DevicesUtils;

/**
 * toast提示，美化，显示在屏幕底部
 */
public class BottomToast extends Toast implements Animator.AnimatorListener, View.OnClickListener {
    private View rootView;
    private TextView textView;
    private LinearLayout parentLayout;

    /**
     * Per toast. makeText places a new toast at the bottom, and setCentered moves this toast only.
     */
    private boolean centered = false;
    /**
     * Shared by all instances. Each constructor overwrites it with DevicesUtils.dipToPx(context,
     * 100), and makeText and setCentered read it as the bottom y offset.
     */
    private static int margin;

    /**
     * Read only inside show(), so it must be set before show() is called to have any effect.
     */
    private boolean animate = false;

    /**
     * Created the first time show() finds ToastRateLimiter.isNeeded() true, then reused by every
     * later show() of this toast.
     */
    private ToastRateLimiter rateLimiter;

    /**
     * Holds the animator from the previous show() of this toast, so the next show() can cancel it.
     */
    private ViewPropertyAnimator animator;

    protected BottomToast(Context context) {
        super(context);
        // Inflated with no parent; setView at the end of the constructor is what attaches it to
        // the toast.
        rootView = LayoutInflater.from(context).inflate(R.layout.lib_utils_bottom_toast_view, null);
        parentLayout = (LinearLayout) rootView.findViewById(R.id.bottom_toast_parent_layout);
        textView = (TextView) rootView.findViewById(R.id.bottom_toast_text);
        initLayout(context);
        // Clicks on either view only write a debug log line.
        rootView.setOnClickListener(this);
        textView.setOnClickListener(this);
        margin = DevicesUtils.dipToPx(context, 100.0F);
        setView(rootView);
    }

    /**
     * 当前toast居中对齐显示
     */
    public BottomToast setCentered(boolean centered) {
        this.centered = centered;
        // The centered position uses no offset. The bottom position is raised by margin pixels,
        // the value set by the most recently constructed toast.
        setGravity(centered ? Gravity.CENTER : Gravity.BOTTOM, 0, centered ? 0 : margin);
        return this;
    }

    public boolean isCentered() {
        return centered;
    }

    public BottomToast setAnimate(boolean animate) {
        this.animate = animate;
        return this;
    }

    /**
     * @param context  Context：上下文对象
     * @param text     CharSequence：提示正文文本
     * @param duration int：显示持续时长
     */
    public static BottomToast makeText(Context context, CharSequence text, int duration) {
        //使用全局上下文
        Context appContext = context.getApplicationContext();
        //实例化自定义toast消息
        BottomToast toast = new BottomToast(appContext);
        toast.setDuration(duration);
        //设置margin
        int hMargin = margin;
        // A new toast always has centered false here, so this picks BOTTOM with the margin. A
        // later setCentered call replaces this gravity.
        if (toast.centered) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toast.setGravity(Gravity.BOTTOM, 0, hMargin);
        }
        toast.textView.setText(text);
        return toast;
    }

    /**
     * 携带参数生成自定义toast消息
     *
     * @param context  Context：上下文对象
     * @param resId    int：资源id，显示在文本框的文字
     * @param success  boolean：未使用
     * @param duration int：时长，可统一使用Toast.LENGTH_SHORT
     * @return 一个BottomToast对象，调用show()方法显示
     */
    public static BottomToast makeTextResource(Context context, int resId,
                                               boolean success, int duration) {
        // The string is resolved on the caller's context, before makeText switches to the
        // application context.
        String message = context.getString(resId);
        return makeTextWithFlag(context, message, success, duration);
    }

    /**
     * 携带参数生成自定义toast消息
     *
     * @param context  Context：上下文对象
     * @param message  CharSequence：字符序列，显示在文本框的文字
     * @param success  boolean：未使用
     * @param duration int：时长，可统一使用Toast.LENGTH_SHORT
     * @return 一个BottomToast对象，调用show()方法显示
     */
    public static BottomToast makeTextWithFlag(Context context, CharSequence message,
                                               boolean success, int duration) {
        //调用该工具的makeText方法，生成一个自定义的toast消息
        return makeText(context, message, duration);
    }

    /**
     * Goes straight to makeText, the same path makeTextWithFlag takes.
     */
    public static BottomToast makeTextAlt(Context context, CharSequence message,
                                          int duration) {
        return makeText(context, message, duration);
    }

    @Override
    public void show() {
        // Runs before super.show(), so anything the limiter does to this toast applies to this
        // display.
        if (ToastRateLimiter.isNeeded()) {
            if (rateLimiter == null) {
                rateLimiter = new ToastRateLimiter();
            }
            rateLimiter.apply(this);
        }
        super.show();
        // Stops an animation left over from an earlier show() of the same toast, so it does not
        // keep moving the view alongside the new one.
        if (animator != null) {
            animator.cancel();
        }
        if (animate) {
            // Moves the view to translationY 100 px after a 200 ms wait, easing over 500 ms with
            // deceleration. This toast receives the callbacks.
            animator = getView().animate()
                    .translationY(100).setStartDelay(200).setDuration(500).setInterpolator(new DecelerateInterpolator())
                    .setListener(this);
            animator.start();
        }
    }

    @Override
    public void onClick(View v) {
        LOG.debug("click.....");
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {
        // Only end and cancel write a log line; start and repeat do nothing.
        LOG.debug("anim end.....");
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        LOG.error("anim cancel.....");
    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    private void initLayout(Context context) {
    }
}
