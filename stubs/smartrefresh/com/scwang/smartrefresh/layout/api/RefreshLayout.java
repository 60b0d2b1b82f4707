// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh), written for this app on the support SwipeRefreshLayout.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
}
