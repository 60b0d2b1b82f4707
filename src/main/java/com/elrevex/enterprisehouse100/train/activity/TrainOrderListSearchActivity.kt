/*
 * A plain target screen titled 搜索订单 with two actions for its list rows. deleteOrder posts to
 * disableOrderUrl for the order number and toasts the outcome. showOrderDetail opens
 * TrainOrderDetailActivityKT with the order's "order_no".
 */
package com.elrevex.enterprisehouse100.train.activity

import android.content.Intent
import com.elrevex.enterprisehouse100.activity.PlainTargetActivity
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import com.elrevex.enterprisehouse100.train.bean.TrainOrderList
import com.elrevex.enterprisehouse100.util.ToastUtil

/** The search of train orders (plain target), with the row actions its list adapter calls. */
class TrainOrderListSearchActivity : PlainTargetActivity("搜索订单") {

    fun deleteOrder(no: String) {
        HttpRequests.post(ApiUrls.disableOrderUrl(no)).tag(TAG + "_delete_order")
                .execute(object : JsonCallback<ResultResponse<Any>>(this, "") {
                    override fun onSuccess(response: Response<ResultResponse<Any>>) {
                        // Success only toasts; nothing is removed from any list here.
                        ToastUtil.show(context, "删除成功")
                    }

                    override fun onError(response: Response<ResultResponse<Any>>) {
                        // Failure toasts the request's exception message.
                        ToastUtil.show(context, response.exception.message)
                    }
                })
    }

    fun showOrderDetail(order: TrainOrderList) {
        startActivity(Intent(this, TrainOrderDetailActivityKT::class.java).putExtra("order_no", order.no))
    }
}
