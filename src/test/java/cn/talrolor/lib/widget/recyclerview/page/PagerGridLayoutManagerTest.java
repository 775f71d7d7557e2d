/*
 * Lays out seven items with PagerGridLayoutManager(3, 1, 1) in a 300×240 RecyclerView. It checks
 * the page count, item placement, PageSnapHelper's snap targets and the page-selected callback.
 * With three rows per page, each item is 240 / 3 = 80 px tall and the full 300 px wide, so item 2
 * starts at 160. A 100 px sideways scroll brings page 1's items in. scrollToPosition then jumps to
 * the last page, which reports page 2.
 */
package cn.talrolor.lib.widget.recyclerview.page;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * MvpHomeFrament's "今日开标" list: pages of 3 rows x 1 column, paged sideways, dots follow the page.
 */
@RunWith(RobolectricTestRunner.class)
public class PagerGridLayoutManagerTest {

    @Test
    public void placesItemsByPageAndReportsTheSelectedPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recycler = new RecyclerView(activity);
        // This helper only attaches snapping to the recycler; a separate one is built below to
        // query snap targets.
        new PageSnapHelper().attachToRecyclerView(recycler);
        PagerGridLayoutManager manager = new PagerGridLayoutManager(3, 1, 1);
        recycler.setLayoutManager(manager);
        final List<Integer> selected = new ArrayList<>();
        manager.setPageChangeListener(new PagerGridLayoutManager.PageChangeListener() {
            @Override
            public void onPageStart(int scrollStatus) {
            }

            @Override
            public void onPageSelected(int page) {
                selected.add(page);
            }
        });
        recycler.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                return new RecyclerView.ViewHolder(new TextView(parent.getContext())) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("bid " + position);
            }

            @Override
            public int getItemCount() {
                return 7;
            }
        });
        // The fixed 300×240 size sets the page to 300 px wide with 80 px per row.
        activity.setContentView(recycler, new ViewGroup.LayoutParams(300, 240));
        ShadowLooper.idleMainLooper();

        // ceil(7 / 3) = 3 pages, and only page 0's three items are laid out before any scroll.
        assertEquals(3, manager.getTotalPageCount());
        assertEquals(3, recycler.getChildCount());
        View third = manager.findViewByPosition(2);
        assertEquals(160, third.getTop());
        assertEquals(300, third.getWidth());
        assertEquals(80, third.getHeight());

        // a third of the way to page 1: the snap goes on to page 1 forward, back to page 0 backward
        recycler.scrollBy(100, 0);
        // After 100 px, page 0 and page 1 each have three children. Item 3, the first on page 1,
        // sits at 300 − 100 = 200.
        assertEquals(6, recycler.getChildCount());
        assertEquals(200, manager.findViewByPosition(3).getLeft());
        PageSnapHelper snap = new PageSnapHelper();
        assertEquals(3, snap.findTargetSnapPosition(manager, 1000, 0));
        assertEquals(0, snap.findTargetSnapPosition(manager, -1000, 0));
        // Snapping back to item 0 needs a scroll of −100, which undoes the offset.
        assertEquals(-100, snap.calculateDistanceToFinalSnap(manager, manager.findViewByPosition(0))[0]);

        manager.scrollToPosition(6);
        ShadowLooper.idleMainLooper();
        // Item 6 is alone on page 2 and starts at the left edge, and page 0's items are no longer
        // laid out.
        assertEquals(0, manager.findViewByPosition(6).getLeft());
        assertNull(manager.findViewByPosition(0));
        // Only the jump to page 2 reported a selection; the 100 px scrollBy reported none.
        assertEquals("[2]", selected.toString());
        // the last page is the end: a forward fling stays on it
        assertEquals(6, snap.findTargetSnapPosition(manager, 1000, 0));

        // With scrolling off, canScrollHorizontally returns false, so the recycler ignores
        // sideways drags.
        manager.setScrollEnabled(false);
        assertEquals(false, manager.canScrollHorizontally());
    }
}
