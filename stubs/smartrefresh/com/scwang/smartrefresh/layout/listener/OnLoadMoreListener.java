// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh), written for this app on the support SwipeRefreshLayout.
package com.scwang.smartrefresh.layout.listener;

import com.scwang.smartrefresh.layout.api.RefreshLayout;

public interface OnLoadMoreListener {
    void onLoadMore(RefreshLayout refreshLayout);
}
