/*
 * Shows a paged list of purchase orders on top of BaseOrderActivity, fetched as JSON through
 * HttpRequests. onResume and the hide toggle go through onRefresh, which restarts at the first
 * page, and onLoadMore asks for the page after the last one loaded. Both clear the canLoad flag
 * before a request, and the callback hands the result to finishRequest. showHidden is shared by
 * the request URL and the menu labels. Approval extras read in onCreate are passed on to the
 * detail screen.
 */
package com.elrevex.enterprisehouse100.jd.activity

import android.content.Intent
import android.os.Bundle
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseOrderActivity
import com.elrevex.enterprisehouse100.adapter.BaseListAdapter
import com.elrevex.enterprisehouse100.app.ActivityStack
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.dialog.ServerContactDialog
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import com.elrevex.enterprisehouse100.jd.adapter.JDOrderListAdapter
import com.elrevex.enterprisehouse100.jd.bean.JDOrder
import com.elrevex.enterprisehouse100.unified.popwindow.PopWindowMore
import com.elrevex.enterprisehouse100.util.ToastUtil

/**
 * 自营电商采购订单列表
 */
class JDOrderListActivity : BaseOrderActivity<JDOrder>() {

    private var approveId: Int = 0
    private var approveItemId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // -1 is stored when the extra is absent, and openOrderDetail treats -1 as having no
        // approval context.
        approveId = intent.getIntExtra("approve_id", -1)
        approveItemId = intent.getStringExtra("approve_item_id")
    }

    override fun onResume() {
        super.onResume()

        // 刷新订单
        onRefresh()
    }

    /**
     * This flag goes into the list URL and also picks the first menu label, so refreshMenuItems
     * and loadOrders must read the same value.
     */
    private var showHidden: Boolean = false  // 是否隐藏废单
    override fun onRefresh() {
        // A refresh is dropped while another load is still pending.
        if (!canLoad()) {
            return
        }

        setCanLoad(false)

        getRefreshLayout().setRefreshing(true)
        getRefreshLayout().reset()
        // With the page at 0, loading page 1 lets the success callback set the page to 1, so the
        // next onLoadMore asks for page 2.
        setPage(0)

        // 刷新订单
        loadOrders(1)
    }

    override fun onLoadMore() {
        if (!canLoad()) {
            return
        }

        // 拉取数据
        setCanLoad(false)
        // For example, after two pages have loaded, getPage() is 2 and this requests page 3.
        loadOrders(getPage() + 1)
    }

    private fun loadOrders(page:Int) {

        val request = HttpRequests.get(ApiUrls.jdOrderList(1, page, getPageSize(), showHidden, false))

        request.tag(javaClass.simpleName + "_get_order_list").execute(object : JsonCallback<ResultResponse<List<JDOrder>>>(this) {
            override fun onSuccess(response: Response<ResultResponse<List<JDOrder>>>) {
                val orders = response.body().data
                // The page advances even when the server returns an empty or null list.
                setPage(getPage() + 1)

                if (orders != null && !orders.isEmpty()) {
                    getDataList().addAll(orders)
                }

                finishRequest(true)
            }

            override fun onError(response: Response<ResultResponse<List<JDOrder>>>) {
                // This only passes whether the HTTP status was 200.
                finishRequest(response.code() == 200)
            }
        })
    }

    override fun refreshMenuItems() {
        // 构建隐藏数据的菜单
        getMenuItems().clear()
        if (showHidden) {
            getMenuItems().add(PopWindowMore(R.mipmap.icon_eyes_hide, "取消隐藏"))
        } else {
            getMenuItems().add(PopWindowMore(R.mipmap.icon_eyes_visi, "隐藏废单"))
        }
        getMenuItems().add(PopWindowMore(R.mipmap.icon_contact_white, "联系客服"))
    }

    override fun onMoreItemClick(pos: Int) {
        // The hide toggle is always added first in refreshMenuItems, so index 0 is that toggle and
        // anything else is the contact item.
        if (pos == 0) {
            // 切换是否隐藏废单
            if (!canLoad()) {
                // The toggle is refused here because a flipped flag would not be followed by a
                // reload, since onRefresh would return early.
                ToastUtil.show(this, "请稍后操作")
                return
            }

            showHidden = !showHidden
            onRefresh()
        } else {
            // 联系客服
            ServerContactDialog(this).show()
        }
    }

    override fun getPageTitle(): String {
        return "采购订单"
    }

    override fun createAdapter(): BaseListAdapter<JDOrder> {
        return JDOrderListAdapter(this, getDataList())
    }

    override fun getPageSize(): Int {
        return 20
    }

    override fun onEmptyButtonClick() {
        // The button text selects the action. "立即下单" closes any JDActivity on the stack, starts a
        // new one and finishes this list. Any other text reloads.
        if ("立即下单" == emptyLayout.layout_empty_tv_sure.text.toString()) {
            ActivityStack.getInstance().finishActivity(JDActivity::class.java)
            startActivity(Intent(this, JDActivity::class.java))
            finish()
        } else {
            // 重新加载
            onRefresh()
        }
    }

    override fun openOrderDetail(order: JDOrder) {

        val intent = Intent(this, JDOrderDetailActivity::class.java)
        intent.putExtra("order_no", order.no)
        // The approval extras are sent only when this screen was opened with approve_id.
        if (approveId != -1) {
            intent.putExtra("approve_id", approveId)
            intent.putExtra("approve_item_id", approveItemId)
        }
        startActivity(intent)
    }
}
