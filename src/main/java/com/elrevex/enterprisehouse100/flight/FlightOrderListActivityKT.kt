/*
 * Shows the paged list of domestic flight orders, filling the hooks that BaseOrderActivity calls
 * for the title, adapter, more-menu, empty state and detail screen. A refresh clears the list and
 * asks the server for page 1. Each load-more asks for the page after the last one that succeeded.
 * Every result is appended to dataList, which is the same list the adapter was built on. The
 * canLoad flag is turned off before each request so that refresh and load-more never run at the
 * same time.
 */
package com.elrevex.enterprisehouse100.flight

import android.content.Intent
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseOrderActivity
import com.elrevex.enterprisehouse100.adapter.BaseListAdapter
import com.elrevex.enterprisehouse100.app.ActivityStack
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.dialog.ServerContactDialog
import com.elrevex.enterprisehouse100.flight.inland.activity.PlaneBookActivity
import com.elrevex.enterprisehouse100.flight.inland.activity.PlaneNewInfoActivity
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneInfoBean
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import com.elrevex.enterprisehouse100.unified.popwindow.PopWindowMore

class FlightOrderListActivityKT : BaseOrderActivity<PlaneInfoBean>() {
    override fun getPageTitle(): String = "国内机票订单"

    override fun createAdapter(): BaseListAdapter<PlaneInfoBean> {
        return FlightOrderListAdapter(this, dataList)
    }

    /**
     * The list is cleared before the add, so repeated calls still leave only the single contact
     * entry.
     */
    override fun refreshMenuItems() {
        menuItems.clear()
        menuItems.add(PopWindowMore(R.mipmap.icon_contact_white, "联系客服"))
    }

    override fun onMoreItemClick(position: Int) {
        ServerContactDialog(this).show()
    }

    override fun onEmptyButtonClick() {
        // The label on the empty-state button picks the action: the order label starts a new
        // booking, and any other label retries the load.
        if (emptyLayout.layout_empty_tv_sure.text.toString() == "立即下单") {
            // Any booking screen already open is finished first, so only one stays in the stack,
            // and this list closes after it.
            ActivityStack.getInstance().finishActivity(PlaneBookActivity::class.java)
            startActivity(Intent(this, PlaneBookActivity::class.java))
            finish()
        } else {
            onRefresh()
        }
    }

    override fun openOrderDetail(order: PlaneInfoBean) {
        startActivity(Intent(this, PlaneNewInfoActivity::class.java).apply {
            putExtra("order_no", order.no)
        })
    }

    override fun getPageSize(): Int = 20

    override fun onRefresh() {
        // canLoad is set to false here and stays false until finishRequest runs, so taps during a
        // request are ignored.
        if (canLoad()) {
            setCanLoad(false)
            refreshLayout.isRefreshing = true
            orderAdapter.clear()
            // page is reset to 0 and page 1 is requested. onSuccess then sets page to 1, so the
            // next load-more asks for page 2.
            page = 0
            requestOrders(1)
        }
    }

    override fun onLoadMore() {
        if (canLoad()) {
            setCanLoad(false)
            requestOrders(page + 1)
        }
    }

    private fun requestOrders(page: Int) {
        HttpRequests.get(ApiUrls.FLIGHT_ORDER_LIST)
            .params("page", page)
            .params("per_page", pageSize)
            .params("order_type", "")
            .tag(javaClass.simpleName + "_flight_order_list")
            .execute(object : JsonCallback<ResultResponse<List<PlaneInfoBean>>>(this, "") {
                override fun onSuccess(response: Response<ResultResponse<List<PlaneInfoBean>>>) {
                    val data = response.body().data
                    // page goes up even when the page comes back empty, so it counts requests that
                    // succeeded, not pages that held data.
                    this@FlightOrderListActivityKT.page++

                    if (!data.isNullOrEmpty()) {
                        // This appends to dataList, the list handed to the adapter in
                        // createAdapter, so new rows show below the ones already loaded.
                        dataList.addAll(data)
                    }

                    finishRequest(true)
                }

                override fun onError(response: Response<ResultResponse<List<PlaneInfoBean>>>) {
                    // finishRequest gets true only when the HTTP status was 200, even though this
                    // is the error path.
                    finishRequest(response.code() == 200)
                }
            })
    }
}
