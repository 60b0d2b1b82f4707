// Stand-in for SmartRefreshLayout (com.scwang.smartrefresh), written for this app on the support SwipeRefreshLayout; a/c_2/h/m/n/o/p/q are the obfuscated names the app calls.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.scwang.smartrefresh.layout.a.h;
import com.scwang.smartrefresh.layout.c.a;
import com.scwang.smartrefresh.layout.c.c_2;

/** Pull down to refresh; scrolling a RecyclerView child to its end loads more. */
public class SmartRefreshLayout extends SwipeRefreshLayout implements h {
    private c_2 refreshListener;
    private a loadMoreListener;
    private boolean loading;
    private boolean noMoreData;

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof RecyclerView) {
                ((RecyclerView) child).addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView view, int dx, int dy) {
                        if (dy > 0 && !view.canScrollVertically(1)) {
                            loadMore();
                        }
                    }
                });
            }
        }
    }

    private void loadMore() {
        if (loadMoreListener != null && !loading && !noMoreData && !isRefreshing()) {
            loading = true;
            loadMoreListener.a(this);
        }
    }

    /** setOnRefreshListener. */
    public void a(c_2 listener) {
        refreshListener = listener;
        setOnRefreshListener(() -> listener.a_(this));
    }

    /** setOnLoadMoreListener. */
    public void a(a listener) {
        loadMoreListener = listener;
    }

    /** finishRefresh. */
    public void m() {
        setRefreshing(false);
    }

    /** finishLoadMore. */
    public void n() {
        loading = false;
    }

    /** finishLoadMoreWithNoMoreData. */
    public void o() {
        loading = false;
        noMoreData = true;
    }

    /** resetNoMoreData. */
    public void p() {
        noMoreData = false;
    }

    /** autoRefresh: shows the spinner and runs the refresh listener. */
    public void q() {
        setRefreshing(true);
        if (refreshListener != null) {
            refreshListener.a_(this);
        }
    }
}
