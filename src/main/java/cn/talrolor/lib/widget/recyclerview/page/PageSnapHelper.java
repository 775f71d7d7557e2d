/*
 * Snaps a RecyclerView laid out by PagerGridLayoutManager to whole pages. findSnapView picks the
 * first item of the page nearest the current offset. calculateDistanceToFinalSnap turns that item
 * into the scroll needed to reach its page start. findTargetSnapPosition picks a fling's page from
 * the velocity's sign. For any other layout manager these methods return a zero distance, null or
 * NO_POSITION, so no snapping happens. The RecyclerView is remembered on attach because
 * createScroller needs its context.
 */
package cn.talrolor.lib.widget.recyclerview.page;

import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 与 PagerGridLayoutManager 配合的整页吸附：松手或快速滑动后停在某一页的起点。
 * 其它 LayoutManager 不做吸附
 */
public class PageSnapHelper extends android.support.v7.widget.SnapHelper {

    private RecyclerView recyclerView;

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) throws IllegalStateException {
        // Kept for createScroller, whose layout-manager argument alone gives no context.
        this.recyclerView = recyclerView;
        super.attachToRecyclerView(recyclerView);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        int[] out = new int[2];
        if (layoutManager instanceof PagerGridLayoutManager) {
            PagerGridLayoutManager manager = (PagerGridLayoutManager) layoutManager;
            // Position divided by page size gives the page; with 2×4 pages, position 13 is on page
            // 1.
            int page = manager.getPosition(targetView) / manager.getOnePageSize();
            // Page start minus current offset, so a negative value scrolls backwards and 0 means
            // already aligned.
            int distance = manager.getDistanceToPage(page);
            if (manager.getOrientation() == PagerGridLayoutManager.HORIZONTAL) {
                out[0] = distance;
            } else {
                out[1] = distance;
            }
        }
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        if (layoutManager instanceof PagerGridLayoutManager) {
            PagerGridLayoutManager manager = (PagerGridLayoutManager) layoutManager;
            // findViewByPosition returns null when that item is not attached, and then there is
            // nothing to snap to.
            return manager.findViewByPosition(manager.getPageByOffset() * manager.getOnePageSize());
        }
        return null;
    }

    /**
     * 向后快速滑动到下一页，向前回到当前偏移所在页的起点
     */
    @Override
    public int findTargetSnapPosition(RecyclerView.LayoutManager layoutManager, int velocityX, int velocityY) {
        if (!(layoutManager instanceof PagerGridLayoutManager)) {
            return RecyclerView.NO_POSITION;
        }
        PagerGridLayoutManager manager = (PagerGridLayoutManager) layoutManager;
        int pageCount = manager.getTotalPageCount();
        if (pageCount == 0) {
            return RecyclerView.NO_POSITION;
        }
        int velocity = manager.getOrientation() == PagerGridLayoutManager.HORIZONTAL ? velocityX : velocityY;
        // Starts from the page whose start is at or before the offset. A forward fling moves one
        // page on; any other fling returns to that page's start. With 1000 px pages and offset
        // 1300, the base page is 1: a forward fling goes to page 2, a backward one to page 1.
        int page = manager.getPageStartingBeforeOffset();
        if (velocity > 0) {
            page++;
        }
        // Keeps the result within existing pages, so a forward fling on the last page stays there.
        page = Math.max(0, Math.min(pageCount - 1, page));
        return page * manager.getOnePageSize();
    }

    @Override
    protected RecyclerView.SmoothScroller createScroller(RecyclerView.LayoutManager layoutManager) {
        // Returning null leaves a fling to the RecyclerView's normal handling.
        if (!(layoutManager instanceof PagerGridLayoutManager) || recyclerView == null) {
            return null;
        }
        return createPageScroller(recyclerView, (PagerGridLayoutManager) layoutManager);
    }

    /**
     * 滚到目标项所在页起点的平滑滚动，速度与时长取自 PagerUtils
     */
    static RecyclerView.SmoothScroller createPageScroller(RecyclerView recyclerView, final PagerGridLayoutManager manager) {
        return new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
                // Recomputes the distance when the target view is found, so the scroll ends
                // exactly on the page start rather than on LinearSmoothScroller's own alignment.
                int distance = manager.getDistanceToPage(manager.getPosition(targetView) / manager.getOnePageSize());
                int dx = manager.getOrientation() == PagerGridLayoutManager.HORIZONTAL ? distance : 0;
                int dy = manager.getOrientation() == PagerGridLayoutManager.HORIZONTAL ? 0 : distance;
                // A zero distance gives time 0, and the action is left untouched.
                int time = calculateTimeForDeceleration(Math.abs(distance));
                if (time > 0) {
                    action.update(dx, dy, time, mDecelerateInterpolator);
                }
            }

            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Milliseconds per inch divided by dpi gives milliseconds per pixel: 60 / 480 =
                // 0.125 ms per px.
                return PagerUtils.getFlingSpeed() / displayMetrics.densityDpi;
            }

            @Override
            protected int calculateTimeForScrolling(int dx) {
                // Caps every computed scroll time at PagerUtils' duration, however far the
                // distance.
                return Math.min(PagerUtils.getScrollDuration(), super.calculateTimeForScrolling(dx));
            }
        };
    }
}
