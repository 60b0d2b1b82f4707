/*
 * Runs a paged order list whose rows live in one shared dataList. onCreate builds the title bar,
 * the pull-to-refresh layout, the empty view and the subclass's adapter, then starts the first
 * load. Every load passes the canLoad gate: onRefresh and onLoadMore close it and call
 * requestPage, and finishRequest opens it again. finishRequest also redraws the list and decides
 * the empty view and load-more state from dataList and page. Deleting an order ends in a full
 * refresh.
 */
package com.elrevex.enterprisehouse100.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elrevex.enterprisehouse100.R;
import com.elrevex.enterprisehouse100.adapter.BaseListAdapter;
import com.elrevex.enterprisehouse100.adapter.BaseViewHolder2;
import com.elrevex.enterprisehouse100.app.ApiUrls;
import com.elrevex.enterprisehouse100.http.ResultResponse;
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests;
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback;
import com.elrevex.enterprisehouse100.http.okgo.model.Response;
import com.elrevex.enterprisehouse100.unified.popwindow.PopWindowMore;
import com.elrevex.enterprisehouse100.util.StringUtils;
import com.elrevex.enterprisehouse100.util.ToastUtil;
import com.elrevex.enterprisehouse100.view.EmptyLayout;
import com.elrevex.enterprisehouse100.view.MySwipeRefreshLayout;
import com.elrevex.enterprisehouse100.view.TitleBar;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged order list: pull to refresh, load more at the end, an empty view whose button the
 * subclass handles, and a "more" menu behind the title bar's right icon. The subclass loads a page
 * (requestPage, or its own onRefresh and onLoadMore), advances the page counter on success and
 * reports the outcome with finishRequest.
 */
public abstract class BaseOrderActivity<T> extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener, MySwipeRefreshLayout.OnLoadListener {

    /**
     * Rows of every page loaded so far. Subclasses append to this same list through getDataList,
     * setPage(0) empties it, and finishRequest reads its size.
     */
    private final ArrayList<T> dataList = new ArrayList<>();
    /**
     * Filled by the subclass through getMenuItems. Each item's index is the position passed to
     * onMoreItemClick.
     */
    private final List<PopWindowMore> menuItems = new ArrayList<>();
    private MySwipeRefreshLayout refreshLayout;
    private EmptyLayout emptyLayout;
    private View moreIcon;
    private BaseListAdapter<T> orderAdapter;
    /**
     * Count of pages now listed. finishRequest expects at least page * getPageSize() rows before
     * it keeps load more on: with page 2 and size 10, 20 rows keep it on and 15 turn it off.
     */
    private int page;
    /**
     * True when no page request is pending. Only finishRequest or setCanLoad set it back to true,
     * so until one of them runs, every later refresh and load-more call is ignored.
     */
    private boolean canLoad = true;

    protected abstract String getPageTitle();

    /**
     * Called once in onCreate, before the first load.
     */
    protected abstract BaseListAdapter<T> createAdapter();

    /**
     * Rows a full page holds. With 0, the load-more check in finishRequest is always true.
     */
    protected abstract int getPageSize();

    public abstract void openOrderDetail(T order);

    /**
     * Runs before each showing of the menu, so an override can rebuild getMenuItems for the
     * current state.
     */
    protected void refreshMenuItems() {
    }

    /**
     * The popup is already dismissed when this runs.
     */
    protected void onMoreItemClick(int position) {
    }

    /**
     * By default a full reload from page 1, which also serves as the retry after a failure.
     */
    protected void onEmptyButtonClick() {
        onRefresh();
    }

    /**
     * Runs last in onCreate, after the adapter is set.
     */
    protected void onLoadFirstPage() {
        onRefresh();
    }

    /**
     * Pages are numbered from 1. An override fetches the page, adds its rows to getDataList, sets
     * the page with setPage on success and ends with finishRequest.
     */
    protected void requestPage(int page) {
    }

    @Override
    public void onRefresh() {
        // Ignored while a load is pending, so a pull cannot mix with a load-more. setPage(0)
        // clears the old rows before page 1 is requested, so the new page is not appended to them.
        if (canLoad) {
            canLoad = false;
            refreshLayout.setRefreshing(true);
            setPage(0);
            requestPage(1);
        }
    }

    @Override
    public void onLoadMore() {
        // The counter is not advanced here. If the request fails, page stays put and the next
        // load-more asks for the same page again.
        if (canLoad) {
            canLoad = false;
            requestPage(page + 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_order);
        // Pads the toolbar by the status bar height so it sits below the transparent bar.
        setImmerseLayout(findViewById(R.id.toolbar_contain));
        TitleBar titleBar = new TitleBar(this);
        titleBar.setTitle(getPageTitle(), R.mipmap.icon_back_black_2, this, R.mipmap.service_icon_more, this);
        // Kept so onClick can match this icon by identity, and as the anchor for the popup.
        moreIcon = titleBar.rightIcon;
        refreshLayout = findViewById(R.id.base_order_srl);
        refreshLayout.setOnRefreshListener(this);
        refreshLayout.setOnLoadListener(this);
        emptyLayout = new EmptyLayout(this);
        emptyLayout.layout_empty_tv_sure.setOnClickListener(this);
        // Must be created before onLoadFirstPage, because setPage(0) calls notifyDataSetChanged on
        // it.
        orderAdapter = createAdapter();
        ((ListView) findViewById(R.id.base_order_lv)).setAdapter(orderAdapter);
        onLoadFirstPage();
    }

    @Override
    public void onClick(View v) {
        // Clicks that match none of these branches are ignored. Subclasses that handle more views
        // override this and call super.
        if (v.getId() == R.id.toolbar_iv_left) {
            finish();
        } else if (v == moreIcon) {
            showMoreMenu();
        } else if (v.getId() == R.id.layout_empty_tv_sure) {
            onEmptyButtonClick();
        }
    }

    private void showMoreMenu() {
        refreshMenuItems();
        // A new list and popup are built on each tap, so menu changes show the next time the menu
        // opens.
        ListView list = (ListView) getLayoutInflater().inflate(R.layout.pop_more, null);
        list.setAdapter(new BaseListAdapter<PopWindowMore>(this, menuItems) {
            @Override
            protected int getItemLayoutId(int position) {
                return R.layout.item_pop_more;
            }

            @Override
            protected void convert(BaseViewHolder2 holder, int position) {
                holder.<ImageView>getView(R.id.item_pop_more_iv).setImageResource(lists.get(position).iconRes);
                holder.<TextView>getView(R.id.item_pop_more_tv).setText(lists.get(position).text);
            }
        });
        // The last argument makes the popup focusable, so a touch outside it or the back key
        // dismisses it.
        PopupWindow popup = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        list.setOnItemClickListener((parent, view, position, id) -> {
            popup.dismiss();
            onMoreItemClick(position);
        });
        popup.showAsDropDown(moreIcon);
    }

    /**
     * Ends a page load: the list is redrawn, the empty view shows when nothing is listed, and load
     * more stays on only while the last page was full.
     */
    public void finishRequest(boolean success) {
        // An empty text makes the success case fall back to the default empty message.
        finishRequest(success, "");
    }

    public void finishRequest(boolean success, String emptyText) {
        // Reopened first, so a load started from the empty view's button is not ignored.
        canLoad = true;
        orderAdapter.notifyDataSetChanged();
        int visibility = dataList.isEmpty() ? View.VISIBLE : View.GONE;
        if (success) {
            emptyLayout.showMessage(visibility, StringUtils.isEmpty(emptyText) ? "暂无订单" : emptyText, "立即下单");
            // Example: with page 3 and size 20, the third argument needs 60 rows; 55 rows turn it
            // false.
            refreshLayout.setLoadState(false, false, dataList.size() >= page * getPageSize(), !dataList.isEmpty());
        } else {
            emptyLayout.showMessage(visibility, "网络连接失败", "重新加载");
            // After a failure the third argument is false, so load more stays off until a later
            // success.
            refreshLayout.setLoadState(false, false, false, !dataList.isEmpty());
        }
    }

    public void deleteOrder(String no) {
        // The order number is URL-encoded into the path.
        HttpRequests.post(ApiUrls.disableOrderUrl(no))
                .tag(TAG + "_delete_order")
                .execute(new JsonCallback<ResultResponse<Object>>(this, "") {
                    @Override
                    public void onSuccess(Response<ResultResponse<Object>> response) {
                        ToastUtil.show(context, "删除成功");
                        // Reloads from page 1; this is skipped if a load is still pending.
                        onRefresh();
                    }

                    @Override
                    public void onError(Response<ResultResponse<Object>> response) {
                        ToastUtil.show(context, response.getException().getMessage());
                    }
                });
    }

    public boolean canLoad() {
        return canLoad;
    }

    /**
     * Lets a subclass that loads without finishRequest reopen the gate.
     */
    public void setCanLoad(boolean canLoad) {
        this.canLoad = canLoad;
    }

    public int getPage() {
        return page;
    }

    /**
     * The number of pages listed; 0 empties the list before its first page is loaded again.
     */
    public void setPage(int page) {
        if (page == 0) {
            dataList.clear();
            orderAdapter.notifyDataSetChanged();
        }
        this.page = page;
    }

    /**
     * Returns the live list, not a copy.
     */
    public ArrayList<T> getDataList() {
        return dataList;
    }

    public List<PopWindowMore> getMenuItems() {
        return menuItems;
    }

    public MySwipeRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    public EmptyLayout getEmptyLayout() {
        return emptyLayout;
    }

    public View getMoreIcon() {
        return moreIcon;
    }

    public BaseListAdapter<T> getOrderAdapter() {
        return orderAdapter;
    }
}
