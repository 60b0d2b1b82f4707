// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh), written for this app on the support SwipeRefreshLayout; a/c_2/h/m/n/o/p/q are the obfuscated names the app calls.
package com.scwang.smartrefresh.layout.c;

import com.scwang.smartrefresh.layout.a.h;

/** OnLoadMoreListener. */
public interface a {
    void a(h refreshLayout);
}
