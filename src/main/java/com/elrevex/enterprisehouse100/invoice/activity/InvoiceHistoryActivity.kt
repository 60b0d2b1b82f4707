package com.elrevex.enterprisehouse100.invoice.activity

import android.content.Intent
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.adapter.BaseListAdapter
import com.elrevex.enterprisehouse100.activity.BaseOrderActivity
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.dialog.ServerContactDialog
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import com.elrevex.enterprisehouse100.invoice.adapter.InvoiceListAdapter
import com.elrevex.enterprisehouse100.invoice.bean.InvoiceList
import com.elrevex.enterprisehouse100.unified.popwindow.PopWindowMore

/**
 * 开票历史
 */
class InvoiceHistoryActivity : BaseOrderActivity<InvoiceList>() {

    /**
     * 创建适配器
     */
    override fun createAdapter(): BaseListAdapter<InvoiceList> {
        return InvoiceListAdapter(this, dataList)
    }

    override fun getPageTitle(): String {
        return "开票历史"
    }

    override fun onLoadFirstPage() {
        onRefresh()
    }

    override fun getPageSize(): Int {
        return 20
    }

    /**
     * 下拉刷新
     */
    override fun onRefresh() {
        // Nothing starts while canLoad() refuses. Load more stays off until handleLoadPageSuccess
        // reports the outcome.
        if (canLoad()) {
            setCanLoad(false)
            refreshLayout.isRefreshing = true
            orderAdapter.clear()
            // page counts pages already received. It resets to 0 and page 1 is requested, so
            // after success it is 1 and the next load more asks for page 2.
            page = 0
            loadPage(1)
        }
    }

    /**
     * 上拉加载更多
     */
    override fun onLoadMore() {
        if (canLoad()) {
            setCanLoad(false)
            loadPage(page + 1)
        }
    }

    /**
     * 加载一页订单
     */
    private fun loadPage(page: Int) {
        HttpRequests.get(ApiUrls.invoiceOrderListUrl(page, getPageSize()))
                .tag(javaClass.simpleName + "_invoice_order_list")
                .execute(object : JsonCallback<ResultResponse<List<InvoiceList>>>(this) {
                    override fun onSuccess(response: Response<ResultResponse<List<InvoiceList>>>) {
                        // page advances on every success, even when the page comes back null
                        // or empty.
                        val invoices = response.body().data

                        //计算加载更多用和流程用的
                        this@InvoiceHistoryActivity.page++
                        if (invoices != null && invoices.isNotEmpty()) {
                            dataList.addAll(invoices)
                        }
                        finishRequest(true, "")
                    }

                    override fun onError(response: Response<ResultResponse<List<InvoiceList>>>) {
                        // A failure is passed on as success only when the HTTP status is 200.
                        // page is left unchanged, so the next load more asks for the same page
                        // again.
                        finishRequest(response.code() == 200, "")
                    }
                })
    }

    /**
     * 设置菜单
     */
    override fun refreshMenuItems() {
        menuItems.clear()
        menuItems.add(PopWindowMore(R.mipmap.icon_contact_white, "联系客服"))
    }

    /**
     * 菜单点击
     */
    override fun onMoreItemClick(position: Int) {
        //联系客服
        ServerContactDialog(this).show()
    }

    /**
     * item被点击
     */
    override fun openOrderDetail(order: InvoiceList) {
        // The order number travels under the "order_no" extra key.
        startActivity(Intent(this, InvoiceDetailActivity::class.java)
                .putExtra("order_no", order.no)
        )
    }

}
