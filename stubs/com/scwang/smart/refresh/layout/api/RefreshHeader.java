/* Stand-in for SmartRefreshLayout 2's RefreshHeader (com.scwang.smart.refresh.layout), served only for AndroidX. */
package com.scwang.smart.refresh.layout.api;

import android.view.View;

public interface RefreshHeader {
    View getView();

    /** Called when refreshing starts (true) and when it ends (false). */
    void onRefreshing(boolean refreshing);
}
