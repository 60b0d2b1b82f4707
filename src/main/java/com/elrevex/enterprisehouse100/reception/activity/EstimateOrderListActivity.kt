/*
 * Lists reception orders through BaseOrderActivity. It supplies the title, a page size of 20, a
 * ReceptionAdapter over the shared data list, and a row tap that opens EstimateOrderDetailActivity
 * with the order's no as "order_no". requestPage fetches one page from receptionOrderListUrl,
 * appends its rows to that list and reports the outcome to finishRequest.
 */
package com.elrevex.enterprisehouse100.reception.activity

import android.content.Intent

import com.elrevex.enterprisehouse100.activity.BaseOrderActivity
import com.elrevex.enterprisehouse100.adapter.BaseListAdapter
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import com.elrevex.enterprisehouse100.reception.adapter.ReceptionAdapter
import com.elrevex.enterprisehouse100.reception.bean.Reception

/**
 * The pick-up (接送机) orders, page by page; a row opens its detail, swiping offers delete.
 */
class EstimateOrderListActivity : BaseOrderActivity<Reception>() {

    override fun getPageTitle(): String = "接送机订单"

    /**
     * The same value is passed to receptionOrderListUrl, so each request asks for exactly the page
     * size the base class expects.
     */
    override fun getPageSize(): Int = 20

    override fun createAdapter(): BaseListAdapter<Reception> = ReceptionAdapter(this, getDataList())

    override fun openOrderDetail(order: Reception) {
        startActivity(Intent(this, EstimateOrderDetailActivity::class.java).putExtra("order_no", order.no))
    }

    override fun requestPage(page: Int) {
        HttpRequests.get(ApiUrls.receptionOrderListUrl(page, getPageSize())).tag(TAG)
                .execute(object : JsonCallback<ResultResponse<List<Reception>>>(this) {
                    override fun onSuccess(response: Response<ResultResponse<List<Reception>>>) {
                        // The page number is recorded only on success, before the rows are
                        // appended. A failed request leaves it unchanged. Rows are only added
                        // here, never cleared.
                        setPage(page)
                        getDataList().addAll(response.body().data)
                        finishRequest(true)
                    }

                    override fun onError(response: Response<ResultResponse<List<Reception>>>) {
                        finishRequest(false)
                    }
                })
    }
}
