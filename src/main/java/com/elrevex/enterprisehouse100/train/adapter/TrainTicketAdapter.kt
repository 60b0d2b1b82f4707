/*
 * Renders each ticket of one train order as a detail row: passenger name, child tag, masked ID
 * number, seat and price, plus an operation row holding a status label and look, endorse and
 * refund buttons. Which buttons appear depends on the ticket state, the order's
 * service_order.order_type and, for endorse and refund, DateUtil.compareTime on the departure
 * time. The hideRefund flag is applied after these rules, and the operation row is hidden last
 * when none of its four children remain visible. Button taps are forwarded by position to
 * TrainOrderDetailActivityKT, which the context must be.
 */
package com.elrevex.enterprisehouse100.train.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView

import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.adapter.BaseListAdapter
import com.elrevex.enterprisehouse100.adapter.BaseViewHolder2
import com.elrevex.enterprisehouse100.train.activity.TrainOrderDetailActivityKT
import com.elrevex.enterprisehouse100.train.bean.TrainBase
import com.elrevex.enterprisehouse100.train.bean.TrainOrderList
import com.elrevex.enterprisehouse100.train.bean.creat.Tickets
import com.elrevex.enterprisehouse100.util.DateUtil
import com.elrevex.enterprisehouse100.util.StringUtils
import com.elrevex.enterprisehouse100.view.TextBorderView

/**
 * orderDetail is the one order that every listed ticket belongs to. Its service_order supplies
 * order_type and departure_at for every row.
 */
class TrainTicketAdapter(context: Context, lists: List<Tickets>, private val orderDetail: TrainOrderList, private val hideRefund: Boolean) : BaseListAdapter<Tickets>(context, lists) {

    override fun getItemLayoutId(position: Int): Int {
        return R.layout.item_lv_train_order_detail
    }

    override fun convert(holder: BaseViewHolder2, position: Int) {
        val ticket = lists[position]
        holder.getView<TextView>(R.id.train_order_detail_tv_ps_name).text = ticket.passenger.name

        // passenger_type 2 gets the child tag, and every other value hides it.
        if (ticket.passenger.passenger_type == 2) {
            holder.setVisibility(R.id.train_order_detail_tbv_child, View.VISIBLE)
        } else {
            holder.setVisibility(R.id.train_order_detail_tbv_child, View.GONE)
        }
        // id_type "1" passes 6 and 4 to maskString. Other types pass 1 and id_no.length - 5; for
        // example, an 18-character number gives 1 and 13.
        if ("1" == ticket.passenger.id_type) {
            holder.getView<TextView>(R.id.train_order_detail_tv_ps_no).text = StringUtils.maskString(ticket.passenger.id_no, 6, 4)
        } else {
            holder.getView<TextView>(R.id.train_order_detail_tv_ps_no).text = StringUtils.maskString(ticket.passenger.id_no, 1, ticket.passenger.id_no.length - 5)
        }
        // The seat block shows only when seat_no is non-empty. Its label is the category name,
        // then " ¥", then the formatted price.
        if (StringUtils.isNotEmpty(ticket.seat_no)) {
            holder.setVisibility(R.id.train_order_detail_rl_seat, View.VISIBLE)
            holder.getView<TextView>(R.id.train_order_detail_tv_seat_no).text = ticket.seat_no
            holder.getView<TextView>(R.id.train_order_detail_tv_seat_name).text = ticket.seat_category_name + " ¥" + StringUtils.formatPrice(ticket.price)
        } else {
            holder.setVisibility(R.id.train_order_detail_rl_seat, View.GONE)
        }
        // The operation row is hidden up front only when the state is none of the five listed and
        // order_type is not 1. An order_type of 1 therefore always enters the else branch,
        // whatever the state.
        if ("refunding" != ticket.state && "rescheduling" != ticket.state && "refunded" != ticket.state
                && "issued" != ticket.state && "rescheduled" != ticket.state
                && orderDetail.service_order.order_type != 1) {
            holder.setVisibility(R.id.train_order_detail_ll_oprate, View.GONE)
        } else {
            holder.setVisibility(R.id.train_order_detail_ll_oprate, View.VISIBLE)
            // The status label shows for "refunding", "rescheduling" and "refunded", but not for
            // "rescheduled" or "issued".
            if ("refunding" == ticket.state || "rescheduling" == ticket.state || "refunded" == ticket.state) {
                holder.setVisibility(R.id.train_order_detail_tbv_status, View.VISIBLE)
                holder.getView<TextView>(R.id.train_order_detail_tbv_status).text = ticket.state_name
            } else {
                holder.setVisibility(R.id.train_order_detail_tbv_status, View.GONE)
            }

            // 处理按钮
            val orderType = orderDetail.service_order.order_type
            // order_type 1 always shows the look button with the first label. The second label
            // appears only for order_type 0 with a "rescheduling" or "rescheduled" ticket.
            if (orderType == 1) {
                holder.setVisibility(R.id.train_order_detail_tbv_look, View.VISIBLE)
                holder.getView<TextView>(R.id.train_order_detail_tbv_look).text = "查看原票"
            } else if (("rescheduling" == ticket.state || "rescheduled" == ticket.state) && orderType == 0) {
                holder.setVisibility(R.id.train_order_detail_tbv_look, View.VISIBLE)
                holder.getView<TextView>(R.id.train_order_detail_tbv_look).text = "查看改签"
            } else {
                holder.setVisibility(R.id.train_order_detail_tbv_look, View.GONE)
            }
            // Endorse needs an issued ticket and order_type 0 or 2. A compareTime result of
            // 2 shows it blue and 1 shows it gray; otherwise it stays visible, in gray, only when
            // checkNightTime() is true.
            if ("issued" == ticket.state && (orderType == 0 || orderType == 2)) {
                // When the first call does not return 2, compareTime is called again with the same
                // departure_at, format and 2400000 argument.
                if (DateUtil.compareTime(orderDetail.service_order.departure_at, "yyyy-MM-dd HH:mm", 2400000) == 2) {
                    holder.setVisibility(R.id.train_order_detail_tbv_endorse, View.VISIBLE)
                    holder.getView<TextBorderView>(R.id.train_order_detail_tbv_endorse).setTextColor(ContextCompat.getColor(context, R.color.text_blue))
                } else if (DateUtil.compareTime(orderDetail.service_order.departure_at, "yyyy-MM-dd HH:mm", 2400000) == 1) {
                    holder.setVisibility(R.id.train_order_detail_tbv_endorse, View.VISIBLE)
                    holder.getView<TextBorderView>(R.id.train_order_detail_tbv_endorse).setTextColor(ContextCompat.getColor(context, R.color.text_main_dark_gray))
                } else if (TrainBase.checkNightTime()) {
                    holder.setVisibility(R.id.train_order_detail_tbv_endorse, View.VISIBLE)
                    holder.getView<TextBorderView>(R.id.train_order_detail_tbv_endorse).setTextColor(ContextCompat.getColor(context, R.color.text_main_dark_gray))
                } else {
                    holder.setVisibility(R.id.train_order_detail_tbv_endorse, View.GONE)
                }
            } else {
                holder.setVisibility(R.id.train_order_detail_tbv_endorse, View.GONE)
            }
            // Refund follows the same compareTime and checkNightTime cascade as endorse, but it
            // needs only an issued ticket and has no order_type condition.
            if ("issued" == ticket.state) {
                if (DateUtil.compareTime(orderDetail.service_order.departure_at, "yyyy-MM-dd HH:mm", 2400000) == 2) {
                    holder.setVisibility(R.id.train_order_detail_tbv_refund, View.VISIBLE)
                    holder.getView<TextBorderView>(R.id.train_order_detail_tbv_refund).setTextColor(ContextCompat.getColor(context, R.color.text_blue))
                } else if (DateUtil.compareTime(orderDetail.service_order.departure_at, "yyyy-MM-dd HH:mm", 2400000) == 1) {
                    holder.setVisibility(R.id.train_order_detail_tbv_refund, View.VISIBLE)
                    holder.getView<TextBorderView>(R.id.train_order_detail_tbv_refund).setTextColor(ContextCompat.getColor(context, R.color.text_main_dark_gray))
                } else if (TrainBase.checkNightTime()) {
                    holder.setVisibility(R.id.train_order_detail_tbv_refund, View.VISIBLE)
                    holder.getView<TextBorderView>(R.id.train_order_detail_tbv_refund).setTextColor(ContextCompat.getColor(context, R.color.text_main_dark_gray))
                } else {
                    holder.setVisibility(R.id.train_order_detail_tbv_refund, View.GONE)
                }
            } else {
                holder.setVisibility(R.id.train_order_detail_tbv_refund, View.GONE)
            }
        }
        // This runs after the state rules, so it overrides any refund visibility set above,
        // including in the branch that hid the whole operation row.
        if (hideRefund) {
            holder.setVisibility(R.id.train_order_detail_tbv_refund, View.GONE)
        }
        // This checks the final visibility of all four children. For example, take an issued
        // ticket on an order_type 2 order, with hideRefund true and endorse hidden by the time
        // checks: nothing is left visible, so the row is hidden.
        if (holder.getView<TextBorderView>(R.id.train_order_detail_tbv_refund).visibility == View.GONE && holder.getView<TextBorderView>(R.id.train_order_detail_tbv_endorse).visibility == View.GONE && holder.getView<TextBorderView>(R.id.train_order_detail_tbv_look).visibility == View.GONE && holder.getView<TextBorderView>(R.id.train_order_detail_tbv_status).visibility == View.GONE) {
            holder.setVisibility(R.id.train_order_detail_ll_oprate, View.GONE)
        }
    }

    /**
     * Each listener captures the position bound here and calls the matching
     * TrainOrderDetailActivityKT handler. The cast throws if the adapter is hosted by any other
     * activity.
     */
    override fun bindClickListeners(holder: BaseViewHolder2, position: Int) {
        holder.getView<TextBorderView>(R.id.train_order_detail_tbv_look).setOnClickListener {
            (context as TrainOrderDetailActivityKT).onLookClick(position)
        }
        holder.getView<TextBorderView>(R.id.train_order_detail_tbv_endorse).setOnClickListener {
            (context as TrainOrderDetailActivityKT).onEndorseClick(position)
        }
        holder.getView<TextBorderView>(R.id.train_order_detail_tbv_refund).setOnClickListener {
            (context as TrainOrderDetailActivityKT).onRefundClick(position)
        }
    }
}
