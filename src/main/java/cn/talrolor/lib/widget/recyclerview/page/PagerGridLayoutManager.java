/*
 * Lays items out as pages of rows × columns equal cells, filling the content area. Pages sit side
 * by side horizontally or stack vertically. Scroll position is kept as offsetX/offsetY in pixels
 * from the first page's start, clamped between 0 and the last page's start. Every layout and
 * scroll step re-runs fill, which scraps all children and lays out only items whose cells
 * intersect the visible page. PageSnapHelper uses the package-private page helpers to snap and
 * smooth-scroll. Page changes reach the PageChangeListener when scrolling goes idle or
 * scrollToPosition runs.
 */
package cn.talrolor.lib.widget.recyclerview.page;

import android.graphics.PointF;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 分页网格布局：每页 rows 行 columns 列，按页横向或纵向排列。
 * 第 i 项位于第 i / (rows * columns) 页，页内按行从左到右排列
 */
public class PagerGridLayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {

    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    private final int rows;
    private final int columns;
    private final int orientation;
    private final int onePageSize;

    /**
     * Only the offset matching the orientation ever moves; getMaxOffset pins the other to 0 at
     * each layout.
     */
    private int offsetX;
    private int offsetY;
    private int itemWidth;
    private int itemHeight;
    private boolean scrollEnabled = true;
    /**
     * Starts at 0, so settling on page 0 sends no onPageSelected until another page has been
     * selected.
     */
    private int currentPage = 0;
    private PageChangeListener pageChangeListener;

    public PagerGridLayoutManager(int rows, int columns, int orientation) {
        // Values below 1 become 1, so onePageSize is at least 1 and the divisions by it never
        // divide by zero.
        this.rows = Math.max(1, rows);
        this.columns = Math.max(1, columns);
        this.orientation = orientation;
        this.onePageSize = this.rows * this.columns;
    }

    public void setPageChangeListener(PageChangeListener pageChangeListener) {
        this.pageChangeListener = pageChangeListener;
    }

    public void setScrollEnabled(boolean scrollEnabled) {
        this.scrollEnabled = scrollEnabled;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // With no items, every view is recycled and the scroll resets to the first page.
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            offsetX = 0;
            offsetY = 0;
            return;
        }
        // Nothing is placed during the pre-layout pass; only the real pass runs fill.
        if (state.isPreLayout()) {
            return;
        }
        // Integer division: a 1080 px page with 4 columns gives 270 px cells, and any remainder
        // stays blank at the page's edge.
        itemWidth = getPageWidth() / columns;
        itemHeight = getPageHeight() / rows;
        // When items are removed or the view shrinks, the offset is pulled back to the new last
        // page's start.
        offsetX = Math.min(offsetX, getMaxOffsetX());
        offsetY = Math.min(offsetY, getMaxOffsetY());
        fill(recycler);
    }

    /**
     * 只摆放与当前可见区域相交的项，其余回收
     */
    private void fill(RecyclerView.Recycler recycler) {
        // Detaches every child to scrap first. Views requested again by getViewForPosition come
        // back from scrap, and the rest are recycled after the loop.
        detachAndScrapAttachedViews(recycler);
        int pageWidth = getPageWidth();
        int pageHeight = getPageHeight();
        Rect visible = new Rect(offsetX, offsetY, offsetX + pageWidth, offsetY + pageHeight);
        Rect item = new Rect();
        Rect insets = new Rect();
        // Checks every item's cell, so the cost of each fill grows with the item count, not just
        // the visible count.
        for (int i = 0; i < getItemCount(); i++) {
            getItemRect(i, item);
            if (!Rect.intersects(visible, item)) {
                continue;
            }
            View view = recycler.getViewForPosition(i);
            addView(view);
            calculateItemDecorationsForChild(view, insets);
            // Measured exactly to the cell size minus decoration insets, clamped at 0, so
            // decorated children still fit their cells.
            view.measure(View.MeasureSpec.makeMeasureSpec(Math.max(0, itemWidth - insets.left - insets.right), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(Math.max(0, itemHeight - insets.top - insets.bottom), View.MeasureSpec.EXACTLY));
            // Converts content coordinates to view coordinates by subtracting the scroll offset
            // and adding padding.
            int left = item.left - offsetX + getPaddingLeft();
            int top = item.top - offsetY + getPaddingTop();
            layoutDecorated(view, left, top, left + itemWidth, top + itemHeight);
        }
        // Iterates over a copy because recycleView removes holders from the scrap list.
        List<RecyclerView.ViewHolder> scrap = new ArrayList<>(recycler.getScrapList());
        for (RecyclerView.ViewHolder holder : scrap) {
            recycler.recycleView(holder.itemView);
        }
    }

    /**
     * 第 position 项在整个分页内容中的位置（不含滚动偏移）
     */
    void getItemRect(int position, Rect out) {
        // With 2 rows × 3 columns, 300×200 cells and 900 px horizontal pages: position 10 is page
        // 1, index 4, row 1, column 1. That gives left 300+900=1200 and top 200.
        int page = position / onePageSize;
        int index = position % onePageSize;
        int row = index / columns;
        int column = index % columns;
        int left = column * itemWidth;
        int top = row * itemHeight;
        if (orientation == HORIZONTAL) {
            left += page * getPageWidth();
        } else {
            top += page * getPageHeight();
        }
        out.set(left, top, left + itemWidth, top + itemHeight);
    }

    @Override
    public boolean canScrollHorizontally() {
        return scrollEnabled && orientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return scrollEnabled && orientation == VERTICAL;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Clamps the new offset to 0..max. Returning the consumed amount tells RecyclerView when
        // an edge has been reached.
        int target = Math.max(0, Math.min(getMaxOffsetX(), offsetX + dx));
        int consumed = target - offsetX;
        offsetX = target;
        fill(recycler);
        return consumed;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int target = Math.max(0, Math.min(getMaxOffsetY(), offsetY + dy));
        int consumed = target - offsetY;
        offsetY = target;
        fill(recycler);
        return consumed;
    }

    @Override
    public void scrollToPosition(int position) {
        // Positions outside the adapter are ignored.
        if (position < 0 || position >= getItemCount()) {
            return;
        }
        int page = position / onePageSize;
        if (orientation == HORIZONTAL) {
            // Jumps straight to the page start, capped at the last page.
            offsetX = Math.min(page * getPageWidth(), getMaxOffsetX());
        } else {
            offsetY = Math.min(page * getPageHeight(), getMaxOffsetY());
        }
        // The new offset takes effect on the next layout pass, but the page is reported right
        // away.
        requestLayout();
        notifyPageSelected();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        // Uses the snap helper's page scroller, so the scroll ends on the target page's start.
        RecyclerView.SmoothScroller scroller = PageSnapHelper.createPageScroller(recyclerView, this);
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        // Only the direction matters to the smooth scroller: +1, -1, or 0 when already on that
        // page.
        int distance = getDistanceToPage(targetPosition / onePageSize);
        int direction = Integer.signum(distance);
        return orientation == HORIZONTAL ? new PointF(direction, 0) : new PointF(0, direction);
    }

    @Override
    public void onScrollStateChanged(int state) {
        // The idle state reports the settled page. Each non-idle state (dragging or settling) goes
        // to onPageStart, which can therefore fire more than once per gesture.
        if (state == RecyclerView.SCROLL_STATE_IDLE) {
            notifyPageSelected();
        } else if (pageChangeListener != null) {
            pageChangeListener.onPageStart(state);
        }
    }

    private void notifyPageSelected() {
        int page = getPageByOffset();
        if (page != currentPage) {
            currentPage = page;
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(page);
            }
        }
    }

    /**
     * 离当前偏移最近的页
     */
    int getPageByOffset() {
        int size = getPageSize();
        if (size <= 0) {
            return 0;
        }
        int offset = orientation == HORIZONTAL ? offsetX : offsetY;
        // Rounds to the nearest page: with 1000 px pages, offset 1499 gives 1 and 1500 gives 2.
        return (offset + size / 2) / size;
    }

    /**
     * 当前偏移所在（起点不大于偏移）的页
     */
    int getPageStartingBeforeOffset() {
        int size = getPageSize();
        if (size <= 0) {
            return 0;
        }
        // Floor division, unlike getPageByOffset: offset 1999 with 1000 px pages gives 1.
        return (orientation == HORIZONTAL ? offsetX : offsetY) / size;
    }

    /**
     * 从当前偏移滚到第 page 页起点要滚动的距离
     */
    int getDistanceToPage(int page) {
        if (orientation == HORIZONTAL) {
            return page * getPageWidth() - offsetX;
        }
        return page * getPageHeight() - offsetY;
    }

    int getOnePageSize() {
        return onePageSize;
    }

    int getOrientation() {
        return orientation;
    }

    int getTotalPageCount() {
        int count = getItemCount();
        // Ceiling division: 13 items with 6 per page gives 3 pages.
        return count == 0 ? 0 : (count + onePageSize - 1) / onePageSize;
    }

    private int getPageSize() {
        return orientation == HORIZONTAL ? getPageWidth() : getPageHeight();
    }

    private int getPageWidth() {
        return getWidth() - getPaddingLeft() - getPaddingRight();
    }

    private int getPageHeight() {
        return getHeight() - getPaddingTop() - getPaddingBottom();
    }

    private int getMaxOffsetX() {
        // Start of the last page: 3 pages of 1000 px give 2000. It is always 0 when scrolling runs
        // the other way.
        return orientation == HORIZONTAL ? Math.max(0, (getTotalPageCount() - 1) * getPageWidth()) : 0;
    }

    private int getMaxOffsetY() {
        return orientation == VERTICAL ? Math.max(0, (getTotalPageCount() - 1) * getPageHeight()) : 0;
    }

    /**
     * 翻页监听
     */
    public interface PageChangeListener {

        /**
         * 开始滑动，scrollStatus 为 RecyclerView 的滑动状态
         */
        void onPageStart(int scrollStatus);

        /**
         * 停止后选中的页（从 0 开始）
         */
        void onPageSelected(int selected);
    }
}
