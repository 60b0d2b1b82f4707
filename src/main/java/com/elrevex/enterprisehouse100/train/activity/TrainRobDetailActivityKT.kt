/*
 * Fetches a rob order by "order_no" from TRAIN_ORDER_INFO and shows it as text: number and state,
 * then train and stations, then departure time, then the passengers' names. On failure it shows
 * the error message, or an empty string if there is none.
 */
package com.elrevex.enterprisehouse100.train.activity

import android.os.Bundle
import com.elrevex.enterprisehouse100.activity.PlainTargetActivity
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import com.elrevex.enterprisehouse100.train.bean.TrainOrderList

/** A rob order (plain target): the order "order_no" as the order info answers it. */
class TrainRobDetailActivityKT : PlainTargetActivity("抢票详情") {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        HttpRequests.get(ApiUrls.TRAIN_ORDER_INFO + intent.getStringExtra("order_no")).tag(TAG + "_order_info")
                .execute(object : JsonCallback<ResultResponse<TrainOrderList>>(this) {
                    override fun onSuccess(response: Response<ResultResponse<TrainOrderList>>) {
                        val order = response.body().data!!
                        val serviceOrder = order.service_order
                        // The passenger names are joined with "、". For example, passengers A and B
                        // show as "A、B", and an order with no tickets leaves the last line empty.
                        show(order.no + "  " + order.state_name + "\n" + serviceOrder.train_no + "  " + serviceOrder.from_station + " → " + serviceOrder.to_station +
                                "\n" + serviceOrder.departure_at + "\n" + serviceOrder.tickets.joinToString("、") { it.passenger.name })
                    }

                    override fun onError(response: Response<ResultResponse<TrainOrderList>>) {
                        // The error text takes the order's place on the same screen.
                        show(response.exception.message ?: "")
                    }
                })
    }
}
