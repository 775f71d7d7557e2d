/*
 * FrameLayout that adds one indeterminate ProgressBar, centred at its natural size, in every
 * constructor; it has no methods of its own, so callers show or hide the whole view.
 */
package cn.talrolor.lib.widget.loading;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * 加载中视图：居中的圆形进度条，通过 setVisibility 显示/隐藏
 */
public class LoadingView extends FrameLayout {

    public LoadingView(Context context) {
        // Delegates with null attributes so both constructors build the same child.
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        // Gravity.CENTER in the FrameLayout params keeps the spinner centred whatever size the
        // view is given.
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
