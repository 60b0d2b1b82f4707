/*
 * Loads one train order by its "order_no" extra from TRAIN_ORDER_INFO. On success it stores the
 * order and shows a header with state, amount, train, stations and times, above a ticket list.
 * With "isApproval" the list uses a TicketDetailAdapter; otherwise it uses a TrainTicketAdapter
 * given the order. The handlers onLookClick, onEndorseClick and onRefundClick take a ticket
 * position. onLookClick and onEndorseClick read the stored order, so they depend on the load
 * having succeeded.
 */
package com.elrevex.enterprisehouse100.train.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ListView
import android.widget.TextView
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.dialog.DialogHelper
import com.elrevex.enterprisehouse100.dialog.ServerContactDialog
import com.elrevex.enterprisehouse100.flight.city.CityCodes
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import com.elrevex.enterprisehouse100.train.adapter.TicketDetailAdapter
import com.elrevex.enterprisehouse100.train.adapter.TrainTicketAdapter
import com.elrevex.enterprisehouse100.train.bean.TrainOrderList
import com.elrevex.enterprisehouse100.train.station.TrainStation
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate
import com.elrevex.enterprisehouse100.util.StringUtils
import com.elrevex.enterprisehouse100.util.ToastUtil
import com.elrevex.enterprisehouse100.view.TitleBar

/**
 * A train order ("order_no") and its tickets; seen from an approval ("isApproval") only the
 * passengers are listed.
 */
class TrainOrderDetailActivityKT : BaseActivity() {

    /**
     * Assigned only in showOrder. Reading it before the order has loaded throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var order: TrainOrderList

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_train_list)
        TitleBar(this).setTitle("订单详情") { finish() }
        HttpRequests.get(ApiUrls.TRAIN_ORDER_INFO + intent.getStringExtra("order_no")).tag(TAG + "_order_info")
                .execute(object : JsonCallback<ResultResponse<TrainOrderList>>(this, "加载中...") {
                    override fun onSuccess(response: Response<ResultResponse<TrainOrderList>>) {
                        showOrder(response.body().data!!)
                    }

                    override fun onError(response: Response<ResultResponse<TrainOrderList>>) {
                        // A failure only toasts the message, and order stays unassigned.
                        ToastUtil.show(this@TrainOrderDetailActivityKT, response.exception.message)
                    }
                })
    }

    private fun showOrder(order: TrainOrderList) {
        this.order = order
        val serviceOrder = order.service_order
        // The order amount goes through formatAmount, while ticket prices in onLookClick go
        // through formatPrice.
        findViewById<TextView>(R.id.train_list_tv_info).text = order.state_name + "  ¥" + StringUtils.formatAmount(order.amount) +
                "\n" + serviceOrder.train_no + "  " + serviceOrder.from_station + " → " + serviceOrder.to_station + "\n" + serviceOrder.departure_at + " - " + serviceOrder.arrival_at
        findViewById<ListView>(R.id.train_list_lv).adapter = if (intent.getBooleanExtra("isApproval", false))
            TicketDetailAdapter(this, serviceOrder.tickets) else TrainTicketAdapter(this, serviceOrder.tickets, order, false)
    }

    fun onLookClick(position: Int) {
        val ticket = order.service_order.tickets[position]
        // The dialog is titled with the passenger's name. A null seat_no prints as empty, leaving
        // only the seat class and price, and the ticket state follows on a second line.
        DialogHelper.showTitledMessage(this, ticket.passenger.name, ticket.seat_category_name + " " + (ticket.seat_no ?: "") +
                " ¥" + StringUtils.formatPrice(ticket.price) + "\n" + ticket.state_name, "确定")
    }

    /** 改签 starts with the trains of the same route and day. */
    fun onEndorseClick(position: Int) {
        val serviceOrder = order.service_order
        // Rebuilds both stations from the departure and arrival city names, with
        // CityCodes.toPinyin filling each TrainStation's second argument. The day is parsed from
        // departure_at, so the search opens on the same route and day.
        startActivity(Intent(this, TrainServiceActivityKT::class.java)
                .putExtra("from", TrainStation(serviceOrder.departure_city_name, CityCodes.toPinyin(serviceOrder.departure_city_name)))
                .putExtra("togo", TrainStation(serviceOrder.arrival_city_name, CityCodes.toPinyin(serviceOrder.arrival_city_name)))
                .putExtra("CalendarDate", CalendarDate.parseDate(serviceOrder.departure_at)))
    }

    /** Refunds are handled by the service desk. */
    fun onRefundClick(position: Int) {
        ServerContactDialog(this).show()
    }
}
