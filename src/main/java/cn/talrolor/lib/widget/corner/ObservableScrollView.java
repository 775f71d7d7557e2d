/*
 * A NestedScrollView that leaves mostly horizontal drags to its children and reports each change
 * of scroll position to one registered ScrollViewListener.
 */
package cn.talrolor.lib.widget.corner;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ObservableScrollView extends NestedScrollView {

    private float lastX = 0;
    private float lastY = 0;

    public ObservableScrollView(Context context) {
        this(context, null);
    }

    public ObservableScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public ObservableScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        float x = ev.getX();
        float y = ev.getY();
        int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastX = x;
                lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                // lastX and lastY are set only on ACTION_DOWN, so this compares total movement
                // since the touch began. For example, 30 px sideways and 10 px down returns false
                // and leaves the gesture to a child.
                if (Math.abs(x - lastX) > Math.abs(y - lastY)) {
                    return false;
                }
                break;
        }

        // Moves that are mainly vertical, and all other actions, fall through to
        // NestedScrollView's own interception.
        return super.onInterceptTouchEvent(ev);
    }

    private ScrollViewListener scrollViewListener = null;

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollViewListener = scrollViewListener;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldx, int oldy) {
        super.onScrollChanged(x, y, oldx, oldy);
        // With no listener set, only the superclass handling runs.
        if (scrollViewListener != null) {
            scrollViewListener.onScrollChanged2(this, x, y, oldx, oldy);
        }
    }


    public interface ScrollViewListener {
        void onScrollChanged2(ObservableScrollView scrollView, int x, int y, int oldx, int oldy);
    }

}
