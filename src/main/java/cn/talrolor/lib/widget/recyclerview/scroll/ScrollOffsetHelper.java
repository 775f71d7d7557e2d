/*
 * Reports a running vertical scroll offset for a RecyclerView to an OffsetListener, summed from
 * each onScrolled step since the scroll listener was attached.
 */
package cn.talrolor.lib.widget.recyclerview.scroll;

import android.support.v7.widget.RecyclerView;

import cn.talrolor.lib.util.log.LOG;
import cn.talrolor.lib.util.model.LogModule;

public class ScrollOffsetHelper {

    /**
     * Same as attachListener, which repeats the null check on the view.
     */
    public static void attach(RecyclerView view, OffsetListener listener) {
        if (view != null) {
            attachListener(view, listener);
        }
    }

    public static void attachListener(RecyclerView view, final OffsetListener listener) {
        if (view != null) {
            view.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // Sums start at 0 when attached and are never reset, so if the list was already
                // scrolled the reported value is relative to that position.
                int totalDx = 0;
                int totalDy = 0;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalDx += dx;
                    // Example: steps of dy 30 then -10 report 30 then 20; the sum is kept even
                    // when listener is null.
                    totalDy += dy;
                    LOG.info(LogModule.RECYCLERVIEW, "scrollY: " + totalDy);
                    recyclerView.computeVerticalScrollOffset();
                    if (listener != null) {
                        listener.onOffsetChanged(totalDy);
                    }
                }
            });
        }
    }


    public interface OffsetListener {
        /**
         * 当前滚动的偏移量
         */
        void onOffsetChanged(final int offSet);
    }
}
