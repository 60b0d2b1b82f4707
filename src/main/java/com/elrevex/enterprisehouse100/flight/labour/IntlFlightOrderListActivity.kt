/*
 * Fills the shared order-list screen of BaseOrderActivity with international flight orders by
 * supplying the title, adapter, page size and detail target. requestPage fetches one page at a
 * time into dataList, the same list the adapter shows. After each request, finishRequest reports
 * success or failure to the base class.
 */
package com.elrevex.enterprisehouse100.flight.labour

import android.content.Intent
import com.elrevex.enterprisehouse100.activity.BaseOrderActivity
import com.elrevex.enterprisehouse100.adapter.BaseListAdapter
import com.elrevex.enterprisehouse100.app.ActivityStack
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.flight.FlightOrderAdapter
import com.elrevex.enterprisehouse100.flight.international.activity.FlightHomeActivity
import com.elrevex.enterprisehouse100.flight.international.activity.FlightInfoActivity
import com.elrevex.enterprisehouse100.flight.international.bean.FlightOrderBean
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response

/** 国际机票 orders of the order grid, 20 a page. */
class IntlFlightOrderListActivity : BaseOrderActivity<FlightOrderBean>() {
    override fun getPageTitle(): String = "国际机票订单"

    override fun createAdapter(): BaseListAdapter<FlightOrderBean> = FlightOrderAdapter(this, dataList)

    override fun getPageSize(): Int = 20

    override fun openOrderDetail(order: FlightOrderBean) {
        // Only the order number goes to FlightInfoActivity, not the whole order.
        startActivity(Intent(this, FlightInfoActivity::class.java).putExtra("order_no", order.no))
    }

    override fun onEmptyButtonClick() {
        // "立即下单" opens booking, and any other label retries the list load.
        if (emptyLayout.layout_empty_tv_sure.text.toString() == "立即下单") {
            // Any FlightHomeActivity still open is closed first so booking starts on a fresh home
            // screen, and this list closes behind it.
            ActivityStack.getInstance().finishActivity(FlightHomeActivity::class.java)
            startActivity(Intent(this, FlightHomeActivity::class.java))
            finish()
        } else {
            onRefresh()
        }
    }

    override fun requestPage(page: Int) {
        // Page and size go out as query parameters; per_page comes from getPageSize, so each
        // request asks for up to 20 orders.
        HttpRequests.get(ApiUrls.INTL_FLIGHT_DOUBLE_ORDER).params("page", page).params("per_page", pageSize).tag(TAG)
                .execute(object : JsonCallback<ResultResponse<List<FlightOrderBean>>>(this, "") {
                    override fun onSuccess(response: Response<ResultResponse<List<FlightOrderBean>>>) {
                        // The qualifier reaches the activity's page counter, which the page
                        // parameter otherwise shadows. The counter moves on only after a success,
                        // so a failed page is requested again next time.
                        this@IntlFlightOrderListActivity.page++
                        response.body().data?.let { dataList.addAll(it) }
                        finishRequest(true)
                    }

                    override fun onError(response: Response<ResultResponse<List<FlightOrderBean>>>) {
                        finishRequest(false)
                    }
                })
    }
}
