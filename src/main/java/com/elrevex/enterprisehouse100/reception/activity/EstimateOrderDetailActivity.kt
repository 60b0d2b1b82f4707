/*
 * Shows one reception order as plain text. The "order_no" extra is appended to
 * RECEPTION_ORDER_INFO and the answer is read as a ResultResponse<Reception>. show then gets a
 * newline-joined text of number, product, state, route, car-use time, contact and price. On
 * failure the error message is shown instead.
 */
package com.elrevex.enterprisehouse100.reception.activity

import android.os.Bundle

import com.elrevex.enterprisehouse100.activity.PlainTargetActivity
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import com.elrevex.enterprisehouse100.reception.bean.Reception
import com.elrevex.enterprisehouse100.util.StringUtils

/**
 * Plain target: the reception order "order_no", as RECEPTION_ORDER_INFO gives it.
 */
class EstimateOrderDetailActivity : PlainTargetActivity("订单详情") {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // extras?.get yields null when the extra is missing, and Kotlin string concatenation then
        // appends "null" to the URL.
        HttpRequests.get(ApiUrls.RECEPTION_ORDER_INFO + intent.extras?.get("order_no")).tag(TAG)
                .execute(object : JsonCallback<ResultResponse<Reception>>(this) {
                    override fun onSuccess(response: Response<ResultResponse<Reception>>) {
                        val order = response.body().data
                        // The route joins the start and end addresses with " - ". The amount goes
                        // through StringUtils.formatPrice and gets a "¥ " prefix.
                        show(listOf(order.no, order.service_order.product_name, order.service_order.state_name,
                                order.service_order.start_address + " - " + order.service_order.end_address,
                                order.service_order.car_use_time, order.service_order.contact_name,
                                "¥ " + StringUtils.formatPrice(order.amount)).joinToString("\n"))
                    }

                    override fun onError(response: Response<ResultResponse<Reception>>) {
                        // A null exception message shows an empty page.
                        show(response.exception.message ?: "")
                    }
                })
    }
}
