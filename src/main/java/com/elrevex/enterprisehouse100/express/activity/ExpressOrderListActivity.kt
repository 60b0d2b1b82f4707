/*
 * Shows the paged list of express orders and runs its refresh, load-more and empty-state actions
 * on top of BaseOrderActivity. Both onRefresh and onLoadMore pass through the canLoad flag and
 * clear it before calling loadOrders. loadOrders fetches one page from orderListUrl with "1" and
 * the page number, and merges the result into the data list that ExpressOrderListAdapter renders.
 * Both of its callbacks end in finishRequest, and tapping a row opens ExpressOrderInfoActivity.
 */
package com.elrevex.enterprisehouse100.express.activity

import android.os.Bundle
import android.content.Intent
import android.view.View

import com.elrevex.enterprisehouse100.activity.BaseOrderActivity
import com.elrevex.enterprisehouse100.adapter.BaseListAdapter
import com.elrevex.enterprisehouse100.app.ActivityStack
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.app.AppConstants
import com.elrevex.enterprisehouse100.express.adapter.ExpressOrderListAdapter
import com.elrevex.enterprisehouse100.express.bean.ExpressOrderListBean
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests

/**
 * 快递下单记录列表
 *
 */

class ExpressOrderListActivity : BaseOrderActivity<ExpressOrderListBean.DataBean>() {

    /**
     * Page size reported to the base class: 10 orders per request.
     */
    override fun getPageSize(): Int
        = 10

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        getMoreIcon().visibility = View.GONE
    }

    override fun onRefresh() {
        // Clearing canLoad before requesting stops a second refresh or load-more from starting
        // while this one is running.
        if (canLoad()) {
            setCanLoad(false)
            getRefreshLayout().isRefreshing = true
            getRefreshLayout().reset()
            // The counter goes back to 0 and page 1 is requested; a successful response raises it
            // to 1, so the next load-more asks for page 2.
            this.setPage(0)
            loadOrders(1)
        }
    }

    override fun onLoadMore() {
        if (canLoad()) {
            setCanLoad(false)
            // Requests the page after the counter, e.g. counter 2 gives page 3; the counter itself
            // only moves when a response succeeds.
            loadOrders(getPage() + 1)
        }
    }

    private fun loadOrders(page: Int) {
        HttpRequests.get(ApiUrls.orderListUrl("1", page))
                .tag(javaClass.simpleName + "_get_order_list")
                .execute(object : com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback<ExpressOrderListBean>(this@ExpressOrderListActivity, "") {
                    override fun onSuccess(response: com.elrevex.enterprisehouse100.http.okgo.model.Response<ExpressOrderListBean>) {
                        // On a business-level success, page 1 clears the list so a refresh
                        // replaces the rows, while later pages append. The counter advances even
                        // when data is null or empty.
                        if (response.body().code == AppConstants.SUCCESS_CODE) {
                            val data = response.body().data
                            if (page == 1) this@ExpressOrderListActivity.getDataList().clear()
                            this@ExpressOrderListActivity.setPage(this@ExpressOrderListActivity.getPage() + 1)
                            if (data != null && !data.isEmpty()) {
                                this@ExpressOrderListActivity.getDataList().addAll(data)
                            }
                            finishRequest(true)
                        } else {
                            // For any other server code, finishRequest gets true when the HTTP
                            // status was still 200 and false otherwise.
                            finishRequest(response.code() == 200)
                        }
                    }

                    override fun onError(response: com.elrevex.enterprisehouse100.http.okgo.model.Response<ExpressOrderListBean>) {
                        finishRequest(response.code() == 200)
                    }
                })
    }

    override fun getPageTitle(): String {
        return "快递订单"
    }

    override fun createAdapter(): BaseListAdapter<ExpressOrderListBean.DataBean> {
        return ExpressOrderListAdapter(this@ExpressOrderListActivity, getDataList())
    }

    fun onEmptyAction() {
    }

    override fun onEmptyButtonClick() {
        // The branch depends on the empty view's button label. That exact literal finishes any
        // ExpressActivity on the activity stack, starts a new one and closes this screen; any
        // other label retries through onRefresh.
        val text = getEmptyLayout().layout_empty_tv_sure.text.toString()
        if ("立即下单" == text) {
            ActivityStack.getInstance().finishActivity(ExpressActivity::class.java)
            startActivity(Intent(this@ExpressOrderListActivity, ExpressActivity::class.java))
            finish()
        } else {
            onRefresh()
        }
    }

    override fun openOrderDetail(order: ExpressOrderListBean.DataBean) {
        // Only the order number goes to the detail screen, under the key orderNo.
        val intent = Intent(this@ExpressOrderListActivity, ExpressOrderInfoActivity::class.java)
        intent.putExtra("orderNo", order.no)
        startActivity(intent)
    }

    fun onPageChanged(index: Int) {

    }
}
