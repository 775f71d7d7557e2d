/*
 * A text-only pull-to-refresh header: it shows a pull prompt, a refreshing line while refreshing,
 * and a done line once refreshing stops.
 */
package com.gardevik.appproduct.model.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.api.RefreshHeader;

/**
 * The bid lists' refresh header: a line of text while refreshing.
 */
public class MyClassicsHeader extends TextView implements RefreshHeader {

    public MyClassicsHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // Converts 12 dp to pixels and truncates: density 3.0 gives 36 px.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(0, padding, 0, padding);
        setTextColor(0xFF666666);
        setText("下拉刷新");
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onRefreshing(boolean refreshing) {
        // After refreshing ends the done text stays, because nothing here puts back the pull
        // prompt.
        setText(refreshing ? "正在刷新..." : "刷新完成");
    }
}
