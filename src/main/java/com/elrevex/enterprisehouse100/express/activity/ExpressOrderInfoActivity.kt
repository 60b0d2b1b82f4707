/*
 * Shows one express order as plain text lines. The order number from the intent is shown at once,
 * then the detail request replaces it with the full summary. A failed request leaves the number on
 * screen and toasts the error.
 */
package com.elrevex.enterprisehouse100.express.activity

import android.os.Bundle
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.express.bean.ExpressOrderDetailBean
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import com.elrevex.enterprisehouse100.util.ToastUtil
import com.elrevex.enterprisehouse100.view.TitleBar
import kotlinx.android.synthetic.main.activity_express_order_info.*

/**
 * 快递订单详情: loads the order handed in as "orderNo" and shows what was booked.
 */
class ExpressOrderInfoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_express_order_info)
        TitleBar(this).setTitle("快递订单详情") { finish() }
        // If the extra is missing, this is null and prints as "null".
        val orderNo = intent.getStringExtra("orderNo")
        // A placeholder that stays if the request fails or returns no data.
        tv_express_order_info.text = "订单号：$orderNo"
        HttpRequests.get(ApiUrls.EXPRESS_ORDER_INFO(orderNo))
                .execute(object : JsonCallback<ResultResponse<ExpressOrderDetailBean.DataBean>>(this) {
                    override fun onSuccess(response: Response<ResultResponse<ExpressOrderDetailBean.DataBean>>) {
                        // A null data field skips show and keeps the placeholder.
                        response.body().data?.let { show(it) }
                    }

                    override fun onError(response: Response<ResultResponse<ExpressOrderDetailBean.DataBean>>) {
                        ToastUtil.show(this@ExpressOrderInfoActivity, response.exception.message)
                    }
                })
    }

    // Replaces the whole text with one line per field. service_order must be present, because its
    // first use throws on null.
    private fun show(order: ExpressOrderDetailBean.DataBean) {
        val service = order.service_order
        // Only the two company names and the memo fall back to "". Other null fields print as
        // "null". For example, parcel_quantity 2 and cargo_name "文件" give "物品：2件/文件".
        tv_express_order_info.text = listOf(
                "订单号：${order.no}", "状态：${order.state_name}", "下单时间：${order.created_at}",
                "寄件人：${service.sender} ${service.sender_mobile} ${service.sender_company_name ?: ""}",
                "寄件地址：${service.sender_province}${service.sender_city}${service.sender_county}${service.sender_address}",
                "收件人：${service.receiver} ${service.receiver_mobile} ${service.receiver_company_name ?: ""}",
                "收件地址：${service.receiver_province}${service.receiver_city}${service.receiver_county}${service.receiver_address}",
                "快件类型：${service.express_type_name}", "物品：${service.parcel_quantity}件/${service.cargo_name}",
                "声明价值：￥${service.declared_value}", "预估价格：￥${service.estimate_price}", "备注：${order.memo ?: ""}"
        ).joinToString("\n")
    }
}
