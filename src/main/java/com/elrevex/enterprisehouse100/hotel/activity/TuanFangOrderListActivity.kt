/*
 * Lists group-room orders ten per page on top of BaseOrderActivity, with the same cycle as the
 * hotel list: onRefresh or onLoadMore close the load gate, requestOrderList fetches a page, and
 * the callback appends rows, moves page on and calls finishRequest. There is no more-menu, so its
 * hooks stay empty, and the empty-state button is hidden after every request.
 */
package com.elrevex.enterprisehouse100.hotel.activity

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.elrevex.enterprisehouse100.activity.BaseOrderActivity
import com.elrevex.enterprisehouse100.adapter.BaseListAdapter
import com.elrevex.enterprisehouse100.hotel.adapter.TuanFangOrderAdapter
import com.elrevex.enterprisehouse100.hotel.bean.TuanFangBean
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.app.AppConstants

class TuanFangOrderListActivity : BaseOrderActivity<TuanFangBean.DataBean>() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With the more icon hidden, refreshMenuItems and onMoreItemClick are left empty.
        moreIcon.visibility = View.GONE
    }

    override fun getPageTitle(): String {
        return "团房订单"
    }

    override fun createAdapter(): BaseListAdapter<TuanFangBean.DataBean> {
        return TuanFangOrderAdapter(this, dataList)
    }

    override fun refreshMenuItems() {

    }

    override fun onMoreItemClick(position: Int) {

    }

    override fun onEmptyButtonClick() {

    }

    override fun openOrderDetail(order: TuanFangBean.DataBean) {
        val intent = Intent(this, TuanFangOrderInfoActivity::class.java)
        // The whole bean goes into the intent, so TuanFangBean.DataBean has to be Serializable or
        // Parcelable for this putExtra call to compile.
        intent.putExtra("dataBean", order)
        startActivity(intent)
    }

    override fun getPageSize(): Int {
        return 10
    }

    /**
     * Sets page to 0 and asks for page 1; success then moves page to 1, so the next onLoadMore
     * asks for page 2.
     */
    override fun onRefresh() {
        if (canLoad()) {
            setCanLoad(false)
            refreshLayout.reset()
            page = 0
            requestOrderList(1)
        }
    }

    override fun onLoadMore() {
        if (canLoad()) {
            setCanLoad(false)
            requestOrderList(page + 1)
        }
    }

    private fun requestOrderList(page: Int) {
        HttpRequests.get(ApiUrls.TUANFANG_ORDER_LIST + page + "&per_page=10")
                .tag(javaClass.simpleName + "_tuanfang_order_list")
                .execute(object : JsonCallback<TuanFangBean>(this) {

                    override fun onSuccess(response: Response<TuanFangBean>) {
                        val body = response.body()
                        if (body.code == AppConstants.SUCCESS_CODE) {
                            val data = response.body().data
                            // The counter moves on after every success code, even when the page
                            // comes back empty.
                            this@TuanFangOrderListActivity.page = this@TuanFangOrderListActivity.page + 1
                            if (data != null && !data.isEmpty()) {
                                dataList.addAll(data)
                            }
                            finishRequest(true)
                        } else {
                            // A failing business code ends the request, passing whether the HTTP
                            // status was 200.
                            finishRequest(response.code() == 200)
                        }
                    }

                    override fun onError(response: Response<TuanFangBean>) {
                        finishRequest(response.code() == 200)
                    }

                    // Runs after both success and error, so the empty-state button is hidden again
                    // after every request.
                    override fun onFinish() {
                        emptyLayout.layout_empty_tv_sure.visibility = View.GONE
                    }
                })
    }
}
