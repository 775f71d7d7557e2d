/*
 * A LinearLayout that follows the finger inside its parent by calling layout() directly on each
 * move, and that re-applies that position whenever the parent lays it out again. onMeasure stores
 * the measured size and a bottom limit derived from the screen height. onLayout takes the right
 * limit from the parent's width and, once a drag has happened, offsets the frame back to the
 * stored left and top. The touch handler moves the view only after a 3 px threshold and keeps the
 * moved flag readable through isMoved.
 */
package cn.talrolor.lib.widget.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

/**
 * 可拖动view 实现  类似客服等定位效果
 */
public class FreeView extends LinearLayout {


    /**
     * 控件相对父容器的坐标
     */
    int left;
    int top;
    int right;
    int bottom;
    /**
     * 可拖动的最大右坐标
     */
    private int maxRight;
    /**
     * 控件的宽度
     */
    private int width;
    /**
     * 控件的高度
     */
    private int height;

    /**
     * Screen height minus the status bar, the navigation bar and 120 dp.
     */
    private int maxBottom;

    private Context context;


    public FreeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * moved is reset on each ACTION_DOWN. dragged is never cleared, so once it is set, every later
     * layout pass restores the stored position.
     */
    private boolean moved = false;
    private boolean dragged = false;

    public boolean isMoved() {
        return moved;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // Falls back to the view's own width when the parent is not a View.
        this.maxRight = getParent() instanceof View ? ((View) getParent()).getWidth() : right - left;
        // After a drag, a layout pass of the parent keeps the dragged position.
        if (dragged) {
            // Shifts by the difference between the stored position and the new one; for example, a
            // stored left of 200 and a laid-out left of 0 shift the view by 200.
            offsetLeftAndRight(this.left - left);
            offsetTopAndBottom(this.top - top);
        }
    }

    /**
     * 当手指按在控件上的坐标
     */
    private float downX;
    private float downY;

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //获取宽度
        this.width = this.getMeasuredWidth();
        //获取高度
        this.height = this.getMeasuredHeight();
        // Unlike the right limit, the bottom limit is based on the screen, not on the parent.
        this.maxBottom = getScreenHeight(context) - getStatusBarHeight() - getNavigationBarHeight() - (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 120, context.getResources().getDisplayMetrics());
    }

    public int getStatusBarHeight() {
        int result = 0;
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
            int resourceId = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
            return context.getResources().getDimensionPixelSize(resourceId);
        }
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        if (!isEnabled()) {
            return false;
        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    moved = false;
                    // getX is relative to the view. Because the view follows the finger, later
                    // getX minus downX gives the movement since the last relayout rather than
                    // since the touch began.
                    downX = event.getX();
                    downY = event.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    float moveX = event.getX() - downX;
                    float moveY = event.getY() - downY;
                    // The threshold is 3 px from the grab spot. Smaller moves skip relayout and
                    // leave moved as it is, so isMoved tells whether any move passed the threshold.
                    if (Math.abs(moveX) > 3 || Math.abs(moveY) > 3) {
                        moved = true;
                        dragged = true;
                    } else {
                        break;
                    }
                    // Example: getLeft 50 and moveX 12.7 give left (int) 62.7 = 62.
                    left = (int) (getLeft() + moveX);
                    right = left + width;
                    top = (int) (getTop() + moveY);
                    bottom = top + height;

                    //越界处理，使控件不能出界
                    if (left < 0) {
                        //控件不能出左界
                        left = 0;
                        right = left + width;
                    } else if (right > maxRight) {
                        //控件不能出右界
                        right = maxRight;
                        // Clamping keeps the width fixed; for example, right 1100 with maxRight
                        // 1080 and width 200 gives 880 to 1080.
                        left = right - width;
                    }

                    if (top < 0) {
                        //控件不能出上界
                        top = 0;
                        bottom = top + height;
                    } else if (bottom > maxBottom) {
                        //控件不能出下界
                        bottom = maxBottom;
                        top = bottom - height;
                    }
                    // layout() changes only the current frame; onLayout keeps it on later passes.
                    layout(left, top, right, bottom);
                    break;
                case MotionEvent.ACTION_UP:
                    // moved is not reset here, so after the finger lifts isMoved still tells
                    // whether any move passed the threshold.
                    setPressed(false);
                    break;
                case MotionEvent.ACTION_CANCEL:
                    setPressed(false);
                    break;
            }
            // While the view is enabled, every touch is consumed.
            return true;
        }
    }

    /**
     * 获取屏幕的宽度
     *
     * @param context 上下文
     * @return 屏幕的宽度
     */
    public static int getScreenWidth(Context context) {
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


}
