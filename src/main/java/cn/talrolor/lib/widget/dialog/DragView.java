/*
 * A LinearLayout that the user drags around inside its RelativeLayout parent, and that records
 * whether the last touch was a tap. onMeasure stores the measured size and derives the right and
 * bottom limits from the screen size, the status bar and the navigation bar. onTouchEvent moves
 * the view by raw-coordinate deltas, clamps it to those limits, and applies the result as
 * RelativeLayout margins through layoutView. On release, isClicked reports true when the finger
 * moved less than 10 px on both axes since ACTION_DOWN.
 */
package cn.talrolor.lib.widget.dialog;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 可拖动view 实现  类似客服等定位效果
 */
public class DragView extends LinearLayout {

    /**
     * 可拖动的最大右坐标
     */
    private int maxRight;
    /**
     * 控件的宽度
     */
    private int viewWidth;
    /**
     * 控件的高度
     */
    private int viewHeight;

    /**
     * The lowest allowed bottom edge in pixels, recomputed on every measure pass.
     */
    private int maxBottom;

    private Context context;

    public static interface DragClickListener {
        void onDragClicked();
    }

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public DragClickListener listener;

    /**
     * Reset on each ACTION_DOWN and set on ACTION_UP, so it reflects only the most recent
     * completed gesture.
     */
    private boolean clicked = false;

    public boolean isClicked() {
        return clicked;
    }

    /**
     * 记录上次滑动的坐标
     */
    private float lastRawX;
    /**
     * The lastRaw values are updated after every move to give per-move deltas. The downRaw values
     * stay fixed from ACTION_DOWN and measure total travel for the tap test.
     */
    private float lastRawY;
    /**
     * 当手指按在控件上的坐标
     */
    private float downRawX;
    private float downRawY;


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //获取宽度
        viewWidth = this.getMeasuredWidth();
        //获取高度
        viewHeight = this.getMeasuredHeight();

        // Both limits come from the screen size, not from the parent's size.
        this.maxRight = getScreenWidth(context);
        //横屏
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape keeps 40 dp clear above the bottom limit and portrait keeps 80 dp. For
            // example, in portrait with a 1920 px screen, a 72 px status bar, a 144 px navigation
            // bar and density 3, the limit is 1920 - 72 - 144 - 240 = 1464.
            this.maxBottom = getScreenHeight(context) - getStatusBarHeight() - getNavigationBarHeight() - (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 40, context.getResources().getDisplayMetrics());
        } else {
            this.maxBottom = getScreenHeight(context) - getStatusBarHeight() - getNavigationBarHeight() - (int) TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP, 80, context.getResources().getDisplayMetrics());
        }

    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks the platform dimen up by name, so the value comes from the running device's system
        // resources.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        result = getResources().getDimensionPixelSize(resourceId);
        return result;
    }

    /**
     * 获取底部导航栏高度
     */
    public int getNavigationBarHeight() {
        //config_showNavigationBar资源存在且为true时计算高度，否则返回0
        int showId = getResources().getIdentifier("config_showNavigationBar", "bool", "android");
        if (showId != 0 && getResources().getBoolean(showId)) {
            // The bar height is subtracted only when the bool resource exists and is true.
            int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    public boolean onTouchEvent(MotionEvent event) {
        // super.onTouchEvent runs first but its return value is ignored. Every touch on an enabled
        // view is consumed by the return of true below.
        super.onTouchEvent(event);
        if (!isEnabled()) {
            return false;
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    clicked = false;
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    //设置该View在父控件中最顶层
                    bringToFront();
                    break;
                case MotionEvent.ACTION_MOVE:
                    //改变控件在屏幕中的坐标
                    int dx = (int) (event.getRawX() - lastRawX);
                    int dy = (int) (event.getRawY() - lastRawY);
                    Log.d("定位", "-X-" + dx + "-Y-" + dy);
                    //上下左右的坐标
                    int left = getLeft() + dx;
                    int right = getRight() + dx;
                    int top = getTop() + dy;
                    int bottom = getBottom() + dy;

                    //越界处理，使控件不能出界
                    if (left < 0) {
                        //控件不能出左界
                        left = 0;
                        // Clamping one edge recomputes the opposite edge from the measured width
                        // so the size stays the same. For example, left -20 with viewWidth 200
                        // becomes 0 to 200.
                        right = left + viewWidth;
                    } else if (right > maxRight) {
                        //控件不能出右界
                        right = maxRight;
                        left = right - viewWidth;
                    }

                    if (top < 0) {
                        //控件不能出上界
                        top = 0;
                        bottom = top + viewHeight;
                    } else if (bottom > maxBottom) {
                        //控件不能出下界
                        bottom = maxBottom;
                        top = bottom - viewHeight;
                    }
                    // The position is applied through layout params, so it persists across later
                    // layout passes of the parent.
                    layoutView(DragView.this, left, top, right, bottom);
                    //重新赋值上次滑动的坐标
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                    break;
                case MotionEvent.ACTION_UP:
                    // Travel is measured from the ACTION_DOWN point, so a drag that ends close to
                    // where it started still counts as a tap.
                    int mDX = (int) (event.getRawX() - downRawX);
                    int mDY = (int) (event.getRawY() - downRawY);
                    //当手指抬起时，根据偏移量判断是否为点击
                    if (Math.abs(mDX) < 10 && Math.abs(mDY) < 10) {
                        //判定为点击事件
                        clicked = true;
                    } else {
                        clicked = false;
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    setPressed(false);
                    break;
            }
            return true;
        }
    }

    /**
     * 设置单击事件监听器
     *
     * @param listener 监听器
     */
    public void setOnClickListener(DragClickListener listener) {
        this.listener = listener;
    }

    /**
     * 获取屏幕的宽度
     *
     * @param context 上下文
     * @return 屏幕的宽度
     */
    public static int getScreenWidth(Context context) {
        // Reads the default display's metrics at the time of the call.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * 获取屏幕的高度
     *
     * @param context 上下文
     * @return 屏幕的高度
     */
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * 刷新控件在父空间中的位置
     */
    private void layoutView(View view, int left, int top, int right, int bottom) {
        // The size equals the clamped box. All four ALIGN_PARENT rules pin the view to the
        // parent's edges, and the margins then place it.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(right - left, bottom - top);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        // The right and bottom margins are the gaps to the parent's far edges; for example, a
        // parent width of 1080 and a right edge of 300 give a right margin of 780.
        View parent = (View) view.getParent();
        //设置控件偏移量
        layoutParams.setMargins(left, top, parent.getWidth() - right, parent.getHeight() - bottom);
        //设置布局参数
        view.setLayoutParams(layoutParams);
    }
}
