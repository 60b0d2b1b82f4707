/*
 * Binds each Reception into a row of the shared estimate-order list layout and sends its taps back
 * to the hosting activity. convert picks one of two row shapes: an invoice summary for the first
 * row inside InvoiceOrderListActivity, or the order's route, info line, price and colour-coded
 * status. bindClickListeners casts the context to BaseOrderActivity<Reception>, so the adapter
 * only works when hosted by such an activity, which handles the detail and delete requests.
 */
package com.elrevex.enterprisehouse100.reception.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.adapter.BaseListAdapter
import com.elrevex.enterprisehouse100.adapter.BaseViewHolder2
import com.elrevex.enterprisehouse100.activity.BaseOrderActivity
import com.elrevex.enterprisehouse100.invoice.activity.InvoiceOrderListActivity
import com.elrevex.enterprisehouse100.reception.bean.Reception
import com.elrevex.enterprisehouse100.util.StringUtils
import com.elrevex.enterprisehouse100.view.SwipeMenuLayout

class ReceptionAdapter(context: Context,lists: List<Reception>): BaseListAdapter<Reception>(context,lists){

    override fun getItemLayoutId(position: Int): Int {
        return R.layout.item_lv_estimate_order_list
    }

    override fun convert(holder: BaseViewHolder2, position: Int) {
        val reception = lists[position]

        // The invoice summary replaces the order fields only for row 0 in InvoiceOrderListActivity
        // with a service_amount above zero. A zero amount, or any other row, falls through to the
        // regular order row with the invoice block set GONE.
        if(context is InvoiceOrderListActivity&&position==0&& reception.service_amount>0){
            holder.setVisibility(R.id.order_list_rl_invoice,View.VISIBLE)
            holder.getView<TextView>(R.id.order_list_tv_server_amount).text = "¥ "+ StringUtils.formatPrice(reception.service_amount)
            holder.getView<TextView>(R.id.order_list_tv_info).text = reception.created_at
        }else{
            holder.setVisibility(R.id.order_list_rl_invoice,View.GONE)
            holder.getView<TextView>(R.id.order_list_tv_depart).text = reception.service_order.start_address
            holder.getView<TextView>(R.id.order_list_tv_arrive).text = reception.service_order.end_address
            // The info line joins product name, car-use time and contact name with single spaces.
            holder.getView<TextView>(R.id.order_list_tv_info).text =
                    reception.service_order.product_name + " " + reception.service_order.car_use_time + " " + reception.service_order.contact_name
            holder.getView<TextView>(R.id.order_list_tv_price).text = "¥ " + StringUtils.formatPrice(reception.amount)
            holder.getView<TextView>(R.id.order_list_tv_status).text = reception.service_order.state_name
            // The colour comes from reception.state while the text comes from
            // service_order.state_name. "wait_pay" is orange, the six listed states use the failed
            // colour, and any other state, including unknown ones, gets the completed colour.
            if ("wait_pay" == reception.state) {
                holder.getView<TextView>(R.id.order_list_tv_status).setTextColor(context.resources.getColor(R.color.status_orange))
            } else if ("submit_failed" == reception.state
                    || "checkout_failed" == reception.state
                    || "accept_failed" == reception.state
                    || "abnormal" == reception.state
                    || "canceled" == reception.state
                    || "payment_timeout" == reception.state
                    ) {
                holder.getView<TextView>(R.id.order_list_tv_status).setTextColor(context.resources.getColor(R.color.order_status_failed))
            } else {
                holder.getView<TextView>(R.id.order_list_tv_status).setTextColor(context.resources.getColor(R.color.order_status_completed))
            }
            // The swipe delete button shows only when the order can be disabled and the list is
            // not the invoice list. bindClickListeners likewise attaches its listener only outside
            // InvoiceOrderListActivity.
            if (reception.can_disable && context !is InvoiceOrderListActivity) {
                holder.setVisibility(R.id.rl_swipe_delete, View.VISIBLE)
            } else {
                holder.setVisibility(R.id.rl_swipe_delete, View.GONE)
            }
        }

    }

    override fun bindClickListeners(holder: BaseViewHolder2, position: Int) {

        holder.getView<View>(R.id.card_content).setOnClickListener {
            // This cast throws ClassCastException if the host is not a BaseOrderActivity.
            val activity = context as BaseOrderActivity<Reception>
            // The list is read at tap time, using the position captured when the row was bound.
            val reception = lists[position]
            activity.openOrderDetail(reception)
        }
        if (context !is InvoiceOrderListActivity) {
            holder.getView<View>(R.id.rl_swipe_delete).setOnClickListener {
                val activity = context as BaseOrderActivity<Reception>
                // The order is deleted by its no, and then the swipe menu is closed so the row
                // returns to its unswiped state.
                activity.deleteOrder(lists[position].no)
                holder.getView<SwipeMenuLayout>(R.id.reception_list_item_swipe_menu).smoothClose()
            }
        }

    }
}
