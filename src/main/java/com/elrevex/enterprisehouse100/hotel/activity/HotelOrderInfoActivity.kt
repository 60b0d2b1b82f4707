/*
 * Fetches the order named by the order_no extra and shows its number, then one line for each order
 * item with its date and price; on failure it shows the error message instead. A tap on the text
 * opens a drop-down list of the nightly prices, but only after a successful load.
 */
package com.elrevex.enterprisehouse100.hotel.activity

import android.os.Bundle
import android.view.ViewGroup
import android.widget.ListView
import android.widget.PopupWindow
import com.elrevex.enterprisehouse100.activity.PlainTargetActivity
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.hotel.adapter.HotelPricePopAdapter
import com.elrevex.enterprisehouse100.hotel.bean.HotelOrderInfoBean
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import kotlinx.android.synthetic.main.activity_plain_target.*

/**
 * The hotel order "order_no", as HOTEL_ORDER_INFO gives it; a tap on it shows the nightly prices.
 */
class HotelOrderInfoActivity : PlainTargetActivity("订单详情") {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The order number is appended directly onto the HOTEL_ORDER_INFO path.
        HttpRequests.get(ApiUrls.HOTEL_ORDER_INFO + intent.getStringExtra("order_no")).tag(TAG)
                .execute(object : JsonCallback<HotelOrderInfoBean>(this) {
                    override fun onSuccess(response: Response<HotelOrderInfoBean>) {
                        val order = response.body().data
                        // For example, an order with two items shows three lines: the number, then
                        // each date followed by ¥ and its price.
                        show(order.no + "\n" + order.service_order.order_items.joinToString("\n") { it.plan_date + " ¥" + it.price })
                        plain_target_tv_info.setOnClickListener { showPrices(order.service_order) }
                    }

                    override fun onError(response: Response<HotelOrderInfoBean>) {
                        show(response.exception.message ?: "")
                    }
                })
    }

    private fun showPrices(order: HotelOrderInfoBean.DataBean.ServiceOrderBean) {
        val list = ListView(this)
        // The room count goes to the adapter as text, along with the items.
        list.adapter = HotelPricePopAdapter(this, order.order_items, order.room_nums.toString())
        PopupWindow(list, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
                .showAsDropDown(plain_target_tv_info)
    }
}
