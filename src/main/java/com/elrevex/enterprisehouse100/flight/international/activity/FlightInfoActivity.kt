/*
 * Shows one international order as text on the plain target screen. The order comes either as an
 * object handed in or from a fetch by order number. showOrder stores the order in a field and
 * builds the lines. The click listener reads that field, so a tap before the order arrives does
 * nothing. A tap after that opens FlightDoubleInfoDetailActivity with the order and a one-way
 * flag.
 */
package com.elrevex.enterprisehouse100.flight.international.activity

import android.content.Intent
import android.os.Bundle
import com.elrevex.enterprisehouse100.activity.PlainTargetActivity
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.flight.international.bean.FlightOrderBean
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import kotlinx.android.synthetic.main.activity_plain_target.*

/**
 * Plain target: the international order handed in as "OrderData", or loaded by "order_no" from
 * FLIGHT_ORDER_INFO; tapping it opens its segments.
 */
open class FlightInfoActivity(title: String = "国际机票订单详情") : PlainTargetActivity(title) {
    private var order: FlightOrderBean? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        plain_target_tv_info.setOnClickListener {
            order?.let {
                startActivity(Intent(this, FlightDoubleInfoDetailActivity::class.java)
                        .putExtra("OrderData", it).putExtra("isSingle", it.service_order.order_type != "2"))
            }
        }
        // A handed-in order skips the network request entirely.
        val handed = intent.getSerializableExtra("OrderData") as FlightOrderBean?
        if (handed != null) {
            showOrder(handed)
            return
        }
        HttpRequests.get(ApiUrls.FLIGHT_ORDER_INFO + intent.getStringExtra("order_no")).tag(TAG)
                .execute(object : JsonCallback<ResultResponse<FlightOrderBean>>(this) {
                    override fun onSuccess(response: Response<ResultResponse<FlightOrderBean>>) {
                        showOrder(response.body().data)
                    }

                    override fun onError(response: Response<ResultResponse<FlightOrderBean>>) {
                        // An error without a message shows an empty text.
                        show(response.exception.message ?: "")
                    }
                })
    }

    private fun showOrder(order: FlightOrderBean) {
        this.order = order
        val service = order.service_order
        // The cabin comes from the opening intent's cabinType extra, not from the order, and is
        // blank when that extra is missing. Passengers read first name then lasts_name, joined by
        // 、.
        show(listOf("订单号：${order.no}", "状态：${service.state}", "${service.dept_city} - ${service.arr_city}",
                "舱位：${intent.getStringExtra("cabinType") ?: ""}",
                "乘机人：${service.international_flight_passengers.joinToString("、") { it.first_name + " " + it.lasts_name }}",
                "金额：￥${order.amount}", "航班详情 >").joinToString("\n"))
    }
}
