/*
 * Loads one domestic flight order and shows it as text lines through PlainTargetActivity. It
 * fetches PLANE_ORDER_INFO with the "order_no" extra appended. Success lists the number, state,
 * route, dates, passengers and amount, and failure shows the error message in the same place.
 */
package com.elrevex.enterprisehouse100.flight.inland.activity

import android.os.Bundle
import com.elrevex.enterprisehouse100.activity.PlainTargetActivity
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneInfoBean
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response

/** Plain target: the domestic flight order "order_no", as PLANE_ORDER_INFO gives it. */
class PlaneNewInfoActivity : PlainTargetActivity("机票订单详情") {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The number is appended as is, so a missing extra requests "null". The request carries
        // the screen's TAG.
        HttpRequests.get(ApiUrls.PLANE_ORDER_INFO + intent.getStringExtra("order_no")).tag(TAG)
                .execute(object : JsonCallback<ResultResponse<PlaneInfoBean>>(this) {
                    override fun onSuccess(response: Response<ResultResponse<PlaneInfoBean>>) {
                        // data, service_order and the passenger list are used without null checks.
                        val order = response.body().data
                        // Passenger names are joined with "、", for example "张三、李四".
                        show(listOf("订单号：${order.no}", "状态：${order.service_order.state}",
                                "${order.service_order.dept_city} - ${order.service_order.arr_city}",
                                "${order.service_order.dept_date} 至 ${order.service_order.arr_date}",
                                "乘机人：${order.service_order.flight_order_passengers.joinToString("、") { it.name }}",
                                "金额：￥${order.amount}").joinToString("\n"))
                    }

                    override fun onError(response: Response<ResultResponse<PlaneInfoBean>>) {
                        // A null message shows an empty text.
                        show(response.exception.message ?: "")
                    }
                })
    }
}
