/*
 * Builds a Toast from the same layout BottomToast uses and shows it at the screen center, or at
 * the top when setCentered(false) is called. The static makeText creates it on the application
 * context and sets its duration, gravity and text; the other factories all end in makeText.
 * Callers chain setAnimate and setCentered before show(), as ToastUtils does. show() runs a
 * ToastRateLimiter step when needed, shows the toast, and can start a slide animation. All four
 * animator callbacks are empty.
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
 * toast提示，美化，显示在屏幕居中或顶部
 */
public class TopToast extends Toast implements Animator.AnimatorListener, View.OnClickListener {
    private View rootView;
    private TextView textView;
    private LinearLayout parentLayout;
    /**
     * Created on the first show() that finds ToastRateLimiter.isNeeded() true, then kept for this
     * toast.
     */
    private ToastRateLimiter rateLimiter;
    /**
     * Holds the animator from the previous show(), so the next show() can cancel it first.
     */
    private ViewPropertyAnimator animator;

    /**
     * Per toast, true by default. makeText centers a new toast, and setCentered moves this toast
     * only.
     */
    private boolean centered = true;
    private static int margin;

    /**
     * Read only inside show(); ToastUtils always sets it to false.
     */
    private boolean animate = false;

    protected TopToast(Context context) {
        super(context);
        // Shares one layout and its view ids with BottomToast, so only the position and margin
        // code differ.
        rootView = LayoutInflater.from(context).inflate(R.layout.lib_utils_bottom_toast_view, null);
        parentLayout = (LinearLayout) rootView.findViewById(R.id.bottom_toast_parent_layout);
        textView = (TextView) rootView.findViewById(R.id.bottom_toast_text);
        initLayout(context);
        rootView.setOnClickListener(this);
        textView.setOnClickListener(this);
        margin = DevicesUtils.dipToPx(context, 30.0F);
        setView(rootView);
    }

    /**
     * 当前toast居中对齐显示
     */
    public TopToast setCentered(boolean centered) {
        this.centered = centered;
        // Both positions use zero offsets, so the top position adds no extra distance from the
        // edge.
        setGravity(centered ? Gravity.CENTER : Gravity.TOP, 0, 0);
        return this;
    }

    public boolean isCentered() {
        return centered;
    }

    public TopToast setAnimate(boolean animate) {
        this.animate = animate;
        return this;
    }

    /**
     * @param context  Context：上下文对象
     * @param text     CharSequence：提示正文文本
     * @param duration int：显示持续时长
     */
    public static TopToast makeText(Context context, CharSequence text, int duration) {
        //使用全局上下文
        Context appContext = context.getApplicationContext();
        //实例化自定义toast消息
        TopToast toast = new TopToast(appContext);
        toast.setDuration(duration);
        // A new toast starts with centered true, so this always takes the CENTER branch.
        // ToastUtils still calls setCentered(true) afterwards.
        if (toast.centered) {
            toast.setGravity(Gravity.CENTER, 0, 0);
        } else {
            toast.setGravity(Gravity.TOP, 0, 0);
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
     * @return 一个TopToast对象，调用show()方法显示
     */
    public static TopToast makeTextResource(Context context, int resId,
                                               boolean success, int duration) {
        // The string is resolved on the caller's context before makeText switches to the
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
     * @return 一个TopToast对象，调用show()方法显示
     */
    public static TopToast makeTextWithFlag(Context context, CharSequence message,
                                               boolean success, int duration) {
        //调用该工具的makeText方法，生成一个自定义的toast消息
        return makeText(context, message, duration);
    }

    public static TopToast makeTextAlt(Context context, CharSequence message,
                                          int duration) {
        // Goes straight to makeText; ToastUtils uses it for plain messages.
        return makeText(context, message, duration);
    }

    @Override
    public void show() {
        if (ToastRateLimiter.isNeeded()) {
            if (rateLimiter == null) {
                rateLimiter = new ToastRateLimiter();
            }
            // Applied before super.show(), so it affects this display.
            rateLimiter.apply(this);
        }
        super.show();
        if (animator != null) {
            // Cancels an animation still running from an earlier show() of this toast before a new
            // one may start.
            animator.cancel();
        }
        if (animate) {
            // Animates to translationY 100 px after a 200 ms delay, over 500 ms with deceleration.
            animator = getView().animate()
                    .translationY(100).setStartDelay(200).setDuration(500).setInterpolator(new DecelerateInterpolator())
                    .setListener(this);
            animator.start();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on the root or the text view only write a debug line.
        LOG.debug("click.....");
    }

    @Override
    public void onAnimationStart(Animator animation) {

    }

    @Override
    public void onAnimationEnd(Animator animation) {

    }

    @Override
    public void onAnimationCancel(Animator animation) {

    }

    @Override
    public void onAnimationRepeat(Animator animation) {

    }

    private void initLayout(Context context) {
    }
}
