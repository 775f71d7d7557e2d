/* Stand-in for SmartRefreshLayout 2's RefreshLayout (com.scwang.smart.refresh.layout), served only for AndroidX. */
package com.scwang.smart.refresh.layout.api;

public interface RefreshLayout {
    RefreshLayout finishRefresh(int delayed);

    RefreshLayout finishLoadMore(int delayed);

    RefreshLayout setNoMoreData(boolean noMoreData);
}
