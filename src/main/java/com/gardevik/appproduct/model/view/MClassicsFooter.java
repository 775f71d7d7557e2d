/*
 * A text-only load-more footer for the refresh layout. It shows a load-more prompt, a loading line
 * while loading, and a fixed no-more-data line once setNoMoreData(true) is called.
 */
package com.gardevik.appproduct.model.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.api.RefreshFooter;

/**
 * The bid lists' load-more footer; it says when there is no more data.
 */
public class MClassicsFooter extends TextView implements RefreshFooter {
    /**
     * Once this is true, onLoading leaves the text alone, so the no-more-data line stays until
     * setNoMoreData(false) is called.
     */
    private boolean noMoreData;

    public MClassicsFooter(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // Converts 12 dp to pixels with a truncating cast: density 2.0 gives 24 px, and density
        // 2.625 gives 31.5, which truncates to 31.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        setTextColor(0xFF666666);
        setText("上拉加载更多");
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onLoading(boolean loading) {
        // This check keeps a late loading call from overwriting the no-more-data line.
        if (!noMoreData) {
            setText(loading ? "正在加载..." : "上拉加载更多");
        }
    }

    @Override
    public boolean setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
        setText(noMoreData ? "没有更多数据了" : "上拉加载更多");
        // Returns true in both cases to report that the footer has taken the new state.
        return true;
    }
}
