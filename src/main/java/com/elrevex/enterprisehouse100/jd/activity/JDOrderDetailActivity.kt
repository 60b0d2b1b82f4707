/*
 * Fetches one purchase order by the order_no extra and passes show one text. The text has a line
 * per order field, then a line per product. Errors appear as a toast.
 */
package com.elrevex.enterprisehouse100.jd.activity

import android.os.Bundle
import com.elrevex.enterprisehouse100.activity.PlainTargetActivity
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import com.elrevex.enterprisehouse100.jd.bean.JDOrder
import com.elrevex.enterprisehouse100.util.ToastUtil

/**
 * 采购订单详情: loads the order handed in as "order_no" and shows it.
 */
class JDOrderDetailActivity : PlainTargetActivity("采购订单详情") {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The number is appended straight to JD_ORDER_INFO, and the one-argument callback shows no
        // loading dialog.
        HttpRequests.get(ApiUrls.JD_ORDER_INFO + intent.getStringExtra("order_no"))
                .execute(object : JsonCallback<ResultResponse<JDOrder>>(this) {
                    override fun onSuccess(response: Response<ResultResponse<JDOrder>>) {
                        val order = response.body().data
                        // Two products give seven lines, a product line reads like "name X 3", and
                        // the amount prints as the raw double, such as ¥ 12.5.
                        show(listOf("订单号：${order.no}", "状态：${order.state_name}", "下单时间：${order.created_at}",
                                "收货人：${order.service_order.contacts}", "金额：¥ ${order.amount}")
                                .plus(order.service_order.order_products.map { "${it.product.name} X ${it.numbers}" })
                                .joinToString("\n"))
                    }

                    override fun onError(response: Response<ResultResponse<JDOrder>>) {
                        ToastUtil.show(this@JDOrderDetailActivity, response.exception.message)
                    }
                })
    }
}
