/*
 * A ViewPager whose height follows its content and which claims rightward horizontal drags from
 * its children. Pages registered with addPageView are kept by page number. onMeasure sizes the
 * pager to the registered current page, or to the tallest child when that page is not registered.
 * setCurrentPage updates the layout height, which triggers a new measure pass.
 */
package cn.talrolor.lib.widget.viewpage;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * 可以横向滑动,也可以纵向滑动的ViewPager,可以左右滑动,切换子View,也可以作为父View上下滑动,即支持多方向滑动
 */
public class INAToRightViewPager2 extends ViewPager {
    private int lastDownX;
    private int lastDownY;
    private static String TAG = "INAToRightViewPager";

    private int currentPage; //当前页码

    private int swipeThreshold = 10; //滑动阀值

    private int maxChildHeight = 0; //viewPager的子页面的最高高度,用于将ViewPager显示出合适的空间

    /**
     * Keyed by page number in insertion order; adding the same page number again replaces its
     * view.
     */
    private HashMap<Integer, View> pageViews = new LinkedHashMap<Integer, View>();

    private boolean swipeEnabled = true; //是否允许滑动切换,默认可以

    public INAToRightViewPager2(Context context) {
        super(context);
    }

    public INAToRightViewPager2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int mode = MeasureSpec.EXACTLY;
        //当前页已添加时按其高度测量,否则取所有子View中的最大高度
        if (pageViews.containsKey(currentPage)) {
            View childView = pageViews.get(currentPage);
            // Measuring with an UNSPECIFIED height lets the child report its full natural height
            // instead of one limited by the pager.
            childView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED));
            maxChildHeight = childView.getMeasuredHeight();
        } else {
            // maxChildHeight is not reset before this loop, so the result is the larger of its
            // previous value and the tallest child.
            for (int i = 0; i < getChildCount(); i++) {
                View childView = getChildAt(i);
                childView.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0,
                        MeasureSpec.UNSPECIFIED));
                int height = childView.getMeasuredHeight();
                if (height > maxChildHeight) {
                    maxChildHeight = height;
                }
            }
        }

        Log.d("当前高度", maxChildHeight + "::");
        heightMeasureSpec = MeasureSpec.makeMeasureSpec(maxChildHeight, mode);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * 向右滑动且水平位移大于垂直位移时拦截触摸事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastDownX = (int) ev.getRawX();
                lastDownY = (int) ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int endY = (int) ev.getRawY();
                int endX = (int) ev.getRawX();
                int disX = endX - lastDownX;
                int disY = endY - lastDownY;
                // Example: down at (100,200) and move to (130,210) gives disX 30 > 10, so the
                // event is intercepted; a leftward move has a negative disX and falls through to
                // the default handling.
                if (disX > Math.abs(disY)) {
                    Log.i(TAG, "--qydq->右边滑动了");
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }


    /**
     * 切换至某页
     */
    public void setCurrentPage(int Page) {
        // The height changes only when Page is less than the number of registered pages, e.g. with
        // three pages added only pages 0 to 2 pass.
        currentPage = Page;

        //先修改布局规则,规则修改后会自动更新,即触发onMeasure()方法
        if (pageViews.size() > Page) {
            // Only the height is changed, so the base params of any parent layout suffice.
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.FILL_PARENT, maxChildHeight);
            } else {
                layoutParams.height = maxChildHeight;
            }
            // The height applied is maxChildHeight from the previous measure; setLayoutParams
            // requests a layout, which reruns onMeasure for the new current page.
            setLayoutParams(layoutParams);
        }
    }

    /**
     * 添加某页的View
     */
    public void addPageView(View view, int Page) {
        pageViews.put(Page, view);
    }


}
