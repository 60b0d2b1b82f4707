/*
 * Lists train orders in pages of 10 through BaseOrderActivity and refreshes on every resume. Each
 * page request asks TRAIN_ORDER_INFO with page and per_page query parameters, appends any returned
 * orders, and reports the outcome to finishRequest. A tap opens the rob detail for order_type 2
 * and the order detail for any other type, both with "order_no". The empty view's button either
 * restarts the train home screen or refreshes.
 */
package com.elrevex.enterprisehouse100.train.activity

import android.content.Intent
import com.elrevex.enterprisehouse100.activity.BaseOrderActivity
import com.elrevex.enterprisehouse100.adapter.BaseListAdapter
import com.elrevex.enterprisehouse100.app.ActivityStack
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import com.elrevex.enterprisehouse100.train.adapter.TrainOrderListAdapter
import com.elrevex.enterprisehouse100.train.bean.TrainOrderList

/**
 * 火车票订单: pages of 10; a rob order opens its rob detail, any other its order detail.
 */
class TrainOrderListActivityKT : BaseOrderActivity<TrainOrderList>() {

    override fun onResume() {
        super.onResume()
        // Reloads the list every time the screen returns to the foreground.
        onRefresh()
    }

    override fun requestPage(page: Int) {
        HttpRequests.get(ApiUrls.TRAIN_ORDER_INFO + "?page=" + page + "&per_page=" + pageSize).tag(TAG + "_order_list")
                .execute(object : JsonCallback<ResultResponse<List<TrainOrderList>>>(this) {
                    override fun onSuccess(response: Response<ResultResponse<List<TrainOrderList>>>) {
                        // The stored page is advanced, not set from the page argument. For
                        // example, a stored 1 becomes 2 whatever page was asked for.
                        setPage(getPage() + 1)
                        response.body().data?.let { dataList.addAll(it) }
                        finishRequest(true)
                    }

                    override fun onError(response: Response<ResultResponse<List<TrainOrderList>>>) {
                        // A failed response that still carries HTTP code 200 is reported to
                        // finishRequest as success.
                        finishRequest(response.code() == 200)
                    }
                })
    }

    override fun getPageTitle(): String {
        return "火车票订单"
    }

    override fun createAdapter(): BaseListAdapter<TrainOrderList> {
        return TrainOrderListAdapter(this, dataList)
    }

    override fun getPageSize(): Int {
        return 10
    }

    override fun onEmptyButtonClick() {
        if ("立即下单" == emptyLayout.layout_empty_tv_sure.text.toString()) {
            // Closes any TrainHomeActivityKT that ActivityStack holds before opening a fresh one
            // and leaving this list.
            ActivityStack.getInstance().finishActivity(TrainHomeActivityKT::class.java)
            startActivity(Intent(this, TrainHomeActivityKT::class.java))
            finish()
        } else {
            onRefresh()
        }
    }

    override fun openOrderDetail(order: TrainOrderList) {
        val detail = if (order.service_order.order_type == 2) TrainRobDetailActivityKT::class.java else TrainOrderDetailActivityKT::class.java
        startActivity(Intent(this, detail).putExtra("order_no", order.no))
    }
}
