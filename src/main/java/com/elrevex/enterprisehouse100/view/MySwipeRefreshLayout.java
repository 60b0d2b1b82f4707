/*
 * Wraps a pull-to-refresh layout around the AbsListView child it finds at layout time and becomes
 * that list's scroll listener. Each scroll event checks the paging flags. When the last row is
 * visible and nothing is loading or refreshing, it sets loading and calls onLoadMore. The caller
 * must clear loading through setLoadState once the page arrives, or no further page is asked for.
 * reset restores the first-page state, in which hasData is false, so no paging starts until data
 * is reported.
 */
package com.elrevex.enterprisehouse100.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.widget.AbsListView;

/**
 * Pull-to-refresh around a list that also asks for the next page when the list is scrolled to
 * its last row.
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    public interface OnLoadListener {
        void onLoadMore();
    }

    private OnLoadListener onLoadListener;
    private AbsListView listView;
    /**
     * Set here just before onLoadMore and cleared only by setLoadState or reset, so a burst of
     * scroll events asks for a single page.
     */
    private boolean loading;
    private boolean hasMore = true;
    /**
     * False until setLoadState reports data, which keeps an unloaded or empty list from asking for
     * more pages.
     */
    private boolean hasData;

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnLoadListener(OnLoadListener listener) {
        onLoadListener = listener;
    }

    /** Forgets the paging state before a list is loaded from its first page. */
    public void reset() {
        loading = false;
        hasMore = true;
        hasData = false;
    }

    public void setLoadState(boolean refreshing, boolean loading, boolean hasMore, boolean hasData) {
        setRefreshing(refreshing);
        this.loading = loading;
        this.hasMore = hasMore;
        this.hasData = hasData;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The lookup runs until a list is found, then never again. If several children are lists,
        // each gets this listener but the last one is kept in the field.
        if (listView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof AbsListView) {
                    listView = (AbsListView) getChildAt(i);
                    listView.setOnScrollListener(this);
                }
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: with 20 rows, first visible row 15 and 5 rows visible, 15 + 5 >= 20, so the
        // next page is requested. totalItemCount > 0 stops an empty adapter from triggering it.
        if (onLoadListener != null && hasMore && hasData && !loading && !isRefreshing()
                && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
            loading = true;
            onLoadListener.onLoadMore();
        }
    }
}
