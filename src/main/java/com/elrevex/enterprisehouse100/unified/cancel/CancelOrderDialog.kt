/*
 * Asks before cancelling a car order. On confirm it sends the cancel request for the current
 * orderNo; on success it toasts and calls listener.onCancel. On failure it only toasts the error,
 * so the listener is not told. setOrderNo lets one dialog object serve different orders.
 */
package com.elrevex.enterprisehouse100.unified.cancel

import android.content.Context

import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.dialog.DialogHelper
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import com.elrevex.enterprisehouse100.util.ToastUtil

/**
 * Asks before cancelling the car order [orderNo]; once the server has cancelled it, [listener] is told.
 */
class CancelOrderDialog(private val context: Context, private var orderNo: String, private val listener: CancelOrderListener) {

    fun setOrderNo(orderNo: String) {
        this.orderNo = orderNo
    }

    fun showDialog() {
        // "再想想" only closes the dialog; "取消订单" closes it and sends the request.
        DialogHelper.showConfirmDialog(context, "确定取消订单吗？", "再想想", "取消订单", { dialog, _ -> dialog.dismiss() }) { dialog, _ ->
            dialog.dismiss()
            // orderNo is read when confirm is tapped, so a setOrderNo call made before then
            // decides which order is cancelled.
            HttpRequests.get(ApiUrls.carCancelOrder(orderNo)).tag(javaClass.simpleName)
                    .execute(object : JsonCallback<ResultResponse<Any>>(context, "") {
                        override fun onSuccess(response: Response<ResultResponse<Any>>) {
                            ToastUtil.show(context, "取消订单成功")
                            listener.onCancel()
                        }

                        override fun onError(response: Response<ResultResponse<Any>>) {
                            ToastUtil.show(context, response.exception.message)
                        }
                    })
        }
    }
}
