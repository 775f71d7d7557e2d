/*
 * Builds a Toast with an icon beside its text and always shows it at the screen center, with the
 * content layout widened to three fifths of the screen width. The public factories choose the icon
 * and pass it to the private makeTextWithIcon. A true success flag gives the ok icon, false gives
 * the error icon, and makeTextAlt uses the tips icon. makeTextWithIcon creates the toast and sets
 * its duration, gravity, text and drawable. It uses the context it is given rather than the
 * application context, and it has no animation or rate limiting.
 */
package cn.talrolor.lib.util.toast;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.talrolor.lib.util.R;
import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.system.DevicesUtils;

/**
 * toast提示，美化，带图标
 */
public class ImageToast extends Toast implements View.OnClickListener {
    private View rootView;
    private TextView textView;
    private LinearLayout parentLayout;
    private ImageView iconView;

    protected ImageToast(Context context) {
        super(context);
        // Inflated with no parent; setView at the end of the constructor is what attaches it.
        rootView = LayoutInflater.from(context).inflate(R.layout.lib_utils_toast_view, null);
        parentLayout = (LinearLayout) rootView.findViewById(R.id.toast_parent_layout);
        textView = (TextView) rootView.findViewById(R.id.toast_text);
        iconView = (ImageView) rootView.findViewById(R.id.toast_img);
        // Must run after parentLayout is looked up, because it resizes that layout. If the lookup
        // returns null, the width stays as the layout file sets it.
        adjustWidth(context);
        rootView.setOnClickListener(this);
        textView.setOnClickListener(this);
        // All three views only write a debug log line when clicked.
        iconView.setOnClickListener(this);
        setView(rootView);
    }

    //根据屏幕宽度，初始化视图布局，重新设置父布局的宽度
    private void adjustWidth(Context context) {
        //获取屏幕宽度
        int width = (int) (DevicesUtils.getScreenWidth(context) * 3.0F / 5.0F);
        //设置逻辑判断
        if (parentLayout != null) {
            // The width is 3/5 of DevicesUtils.getScreenWidth, truncated to an int: 1080 gives
            // 648, and 1000 gives 600.
            ViewGroup.LayoutParams layoutParams = parentLayout.getLayoutParams();
            layoutParams.width = width;
            parentLayout.setLayoutParams(layoutParams);
        }
    }

    /**
     * @param context    Context：上下文对象
     * @param text       CharSequence：提示正文文本
     * @param iconResId  @DrawableRes ico：提示正文文本前的图标
     * @param duration   int：显示持续时长
     */
    private static ImageToast makeTextWithIcon(Context context, CharSequence text, @DrawableRes int iconResId, int duration) {
        //实例化自定义toast消息
        ImageToast toast = new ImageToast(context);
        toast.setDuration(duration);
        //设置为屏幕垂直居中显示
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.textView.setText(text);

        // The drawable is loaded through ContextCompat with the same context the toast was built
        // with.
        Drawable drawable = ContextCompat.getDrawable(context, iconResId);
        toast.iconView.setImageDrawable(drawable);

        return toast;
    }

    /**
     * 携带参数生成自定义toast消息
     *
     * @param context  Context：上下文对象
     * @param resId    int：资源id，显示在文本框的文字
     * @param success  boolean：根据true、false值显示不同的图标样式
     * @param duration int：时长，可统一使用Toast.LENGTH_SHORT
     * @return 一个ImageToast对象，调用show()方法显示
     */
    public static ImageToast makeTextResource(Context context, int resId,
                                               boolean success, int duration) {
        // The string is resolved before makeTextWithFlag picks the icon from the success flag.
        String message = context.getString(resId);
        return makeTextWithFlag(context, message, success, duration);
    }

    /**
     * 携带参数生成自定义toast消息
     *
     * @param context  Context：上下文对象
     * @param message  CharSequence：字符序列，显示在文本框的文字
     * @param success  boolean：根据true、false值显示不同的图标样式
     * @param duration int：时长，可统一使用Toast.LENGTH_SHORT
     * @return 一个ImageToast对象，调用show()方法显示
     */
    public static ImageToast makeTextWithFlag(Context context, CharSequence message,
                                               boolean success, int duration) {
        //选择显示的图标，根据true、false值显示不同的图标样式
        int icon = success ? R.drawable.lib_utils_msg_ok : R.drawable.lib_utils_msg_error;
        //调用该工具的makeText方法，生成一个自定义的toast消息
        return makeTextWithIcon(context, message, icon, duration);
    }

    public static ImageToast makeTextAlt(Context context, CharSequence message,
                                          int duration) {
        // Always uses the tips icon, whatever the message.
        return makeTextWithIcon(context, message, R.drawable.lib_utils_msg_tips, duration);
    }

    @Override
    public void onClick(View v) {
        // Clicks do nothing but log.
        LOG.debug("click.....");
    }
}
