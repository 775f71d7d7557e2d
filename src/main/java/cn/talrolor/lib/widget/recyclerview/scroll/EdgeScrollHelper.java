/*
 * Turns the vertical scroll callbacks of a RecyclerView into edge and direction events for one
 * EdgeListener. The added scroll listener keeps its own running distances: a user drag turns
 * tracking on, and each scroll step adds dy to the distance for its direction. Once a distance
 * reaches SCROLL_THRESHOLD, that direction's callback fires. Going idle resets the state and
 * checks whether the list is at the top or bottom.
 */
package cn.talrolor.lib.widget.recyclerview.scroll;

import android.support.v7.widget.RecyclerView;

import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;

public class EdgeScrollHelper {
    //滚动距离临界点
    public static final int SCROLL_THRESHOLD = 20;

    public interface EdgeListener {
        public void onScrollStateChanged2(RecyclerView recyclerView, int newState);

        public void onReachTop();//到达顶部

        public void onReachBottom();//到达底部

        public void onScrolledUp(RecyclerView recyclerView, int dy);//下拉超过临界距离

        public void onScrolledDown(RecyclerView recyclerView, int dy);//上拉超过临界距离
    }

    public static void attachEdgeListener(RecyclerView view, final EdgeListener listener) {
        // A null view or listener makes the call do nothing; each successful call adds another
        // scroll listener with its own state.
        if (listener == null || view == null) return;

        view.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int topDistance;
            int bottomDistance;

            boolean bottomTrackingEnabled;
            boolean topTrackingEnabled;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                listener.onScrollStateChanged2(recyclerView, newState);
                // Idle ends a gesture, so the next drag counts from zero. If the content cannot
                // scroll either way, both checks fail and onReachBottom then onReachTop are both
                // called.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    LOG.info(LogModule.RECYCLERVIEW, "SCROLL_STATE_IDLE--------");
                    topTrackingEnabled = false;
                    bottomTrackingEnabled = false;
                    topDistance = 0;
                    bottomDistance = 0;
                    if (!recyclerView.canScrollVertically(1)) {
                        listener.onReachBottom();
                    }
                    if (!recyclerView.canScrollVertically(-1)) {
                        listener.onReachTop();
                    }
                } else if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    LOG.info(LogModule.RECYCLERVIEW, "SCROLL_STATE_DRAGGING");
                    // Only a drag enables tracking; a scroll that goes straight to SETTLING
                    // without one leaves both distances at 0.
                    bottomTrackingEnabled = true;
                    topTrackingEnabled = true;
                } else if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                    LOG.info(LogModule.RECYCLERVIEW, "SCROLL_STATE_SETTLING");
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // A dy of 0 falls to the else branch. Example: steps of dy 8, 8, 8 give 8, 16, 24,
                // so onScrolledDown fires on the third step and on every later positive step until
                // idle.
                if (dy > 0) {
                    if (bottomTrackingEnabled) {
                        bottomDistance += dy;
                    }
                    if (Math.abs(bottomDistance) >= SCROLL_THRESHOLD) {
                        listener.onScrolledDown(recyclerView, dy);
                    }
                } else {
                    if (topTrackingEnabled) {
                        topDistance += dy;
                    }
                    if (Math.abs(topDistance) >= SCROLL_THRESHOLD) {
                        listener.onScrolledUp(recyclerView, dy);
                    }
                }
            }
        });
    }
}
