/* Stand-in for SmartRefreshLayout 2's OnRefreshListener (com.scwang.smart.refresh.layout), served only for AndroidX. */
package com.scwang.smart.refresh.layout.listener;

import com.scwang.smart.refresh.layout.api.RefreshLayout;

public interface OnRefreshListener {
    void onRefresh(RefreshLayout refreshLayout);
}
