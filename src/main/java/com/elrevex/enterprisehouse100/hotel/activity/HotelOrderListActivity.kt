/*
 * Shows the user's hotel orders as a paged list of ten per page on top of BaseOrderActivity, which
 * holds the list, the refresh layout, the load gate and the page counter. onRefresh and onLoadMore
 * close the gate with setCanLoad(false) and call requestOrderList, whose callback adds the rows,
 * moves page on and passes the result to finishRequest. The more-menu switches whether discarded
 * orders are hidden, a flag sent with every request. Opening an order starts its detail screen,
 * and an OK result from there closes this list.
 */
package com.elrevex.enterprisehouse100.hotel.activity

import android.content.Intent
import android.os.Bundle

import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseOrderActivity
import com.elrevex.enterprisehouse100.adapter.BaseListAdapter
import com.elrevex.enterprisehouse100.app.ActivityStack
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.app.AppConstants
import com.elrevex.enterprisehouse100.dialog.ServerContactDialog
import com.elrevex.enterprisehouse100.hotel.adapter.HotelOrderListAdapter
import com.elrevex.enterprisehouse100.hotel.bean.HotelOrderListBean
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate
import com.elrevex.enterprisehouse100.unified.popwindow.PopWindowMore
import com.elrevex.enterprisehouse100.util.ToastUtil

/**
 * 酒店订单列表
 */

class HotelOrderListActivity : BaseOrderActivity<HotelOrderListBean.DataBean>() {
    /**
     * Sent as without_discard in every request and flipped only by the first menu item.
     */
    private var hideDiscarded: Boolean = false
    private var orderCancel = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        orderCancel = intent.getIntExtra("order_cancel", -1)
    }

    /**
     * Order matters: onMoreItemClick treats position 0 as the hide switch and any other position
     * as the contact entry.
     */
    override fun refreshMenuItems() {
        menuItems.clear()
        if (hideDiscarded) {
            menuItems.add(PopWindowMore(R.mipmap.icon_eyes_hide, "取消隐藏"))
        } else {
            menuItems.add(PopWindowMore(R.mipmap.icon_eyes_visi, "隐藏废单"))
        }
        menuItems.add(PopWindowMore(R.mipmap.icon_contact_white, "联系客服"))
    }

    override fun onMoreItemClick(position: Int) {
        if (position == 0) {
            // Switching while a request is running is refused with a toast, so the flag cannot
            // change between a request and its response.
            if (!canLoad()) {
                ToastUtil.show(this, "请稍后操作")
            } else {
                hideDiscarded = !hideDiscarded
                onRefresh()
            }
        } else {
            ServerContactDialog(this).show()
        }
    }

    /**
     * Reloads from page one each time the screen comes back to the front.
     */
    override fun onResume() {
        super.onResume()
        onRefresh()
    }

    private fun requestOrderList(page: Int) {
        HttpRequests.get(ApiUrls.HOTEL_ORDER_LIST + page +
                "&per_page=10&in_processing=false&without_discard=" + hideDiscarded)
                .tag(javaClass.simpleName + "_hotel_order_list")
                .execute(object : JsonCallback<HotelOrderListBean>(this@HotelOrderListActivity, "") {

                    override fun onSuccess(response: Response<HotelOrderListBean>) {
                        val body = response.body()
                        if (body.code == AppConstants.SUCCESS_CODE) {
                            val data = response.body().data
                            // page is 0 only after onRefresh, so the first page replaces the list
                            // and later pages append. Example: a refresh asks for page 1 and
                            // success moves page to 1, then load-more asks for page 2 and page
                            // becomes 2.
                            if (this@HotelOrderListActivity.page == 0) {
                                dataList.clear()
                            }
                            this@HotelOrderListActivity.page = this@HotelOrderListActivity.page + 1
                            if (data != null && !data.isEmpty()) {
                                dataList.addAll(data)
                            }
                            finishRequest(true)
                        } else {
                            // A failing business code still ends the request, passing whether the
                            // HTTP status was 200.
                            finishRequest(response.code() == 200)
                        }
                    }

                    override fun onError(response: Response<HotelOrderListBean>) {
                        finishRequest(response.code() == 200)
                    }
                })
    }

    override fun openOrderDetail(order: HotelOrderListBean.DataBean) {
        val intent = Intent(this@HotelOrderListActivity, HotelOrderInfoActivity::class.java)
        intent.putExtra("order_no", order.no)
        val orderBean = order.service_order
        intent.putExtra("start_calendar", CalendarDate.parseDate(orderBean.arrival_date))
        intent.putExtra("end_calendar", CalendarDate.parseDate(orderBean.departure_date))
        startActivityForResult(intent, 100)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 100 is the request code used by openOrderDetail.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            this.finish()
        }
    }


    override fun getPageTitle(): String {
        return "酒店订单"
    }

    override fun createAdapter(): BaseListAdapter<HotelOrderListBean.DataBean> {
        return HotelOrderListAdapter(this, dataList)
    }

    override fun onEmptyButtonClick() {
        // The button label picks the action: the order-now label finishes any open
        // HotelBookActivity before starting a new one, so only one stays on the stack; any other
        // label just retries the load.
        if ("立即下单" == emptyLayout.layout_empty_tv_sure.text.toString()) {
            ActivityStack.getInstance().finishActivity(HotelBookActivity::class.java)
            startActivity(Intent(this@HotelOrderListActivity, HotelBookActivity::class.java))
            this@HotelOrderListActivity.finish()
        } else {
            onRefresh()
        }
    }

    override fun getPageSize(): Int {
        return 10
    }

    /**
     * Unlike onLoadMore, this also shows the spinner and resets the refresh layout before starting
     * again at page 1.
     */
    override fun onRefresh() {
        if (canLoad()) {
            setCanLoad(false)
            refreshLayout.isRefreshing = true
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

}
