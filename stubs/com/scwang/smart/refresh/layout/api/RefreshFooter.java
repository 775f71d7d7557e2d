/* Stand-in for SmartRefreshLayout 2's RefreshFooter (com.scwang.smart.refresh.layout), served only for AndroidX. */
package com.scwang.smart.refresh.layout.api;

import android.view.View;

public interface RefreshFooter {
    View getView();

    /** Called when loading starts (true) and when it ends (false). */
    void onLoading(boolean loading);

    boolean setNoMoreData(boolean noMoreData);
}
