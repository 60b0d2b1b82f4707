/*
 * Draws the order grid cells, one per ServiceOrderItem with its icon and name. A tap passes that
 * item to the screen's openOrder with false.
 */
package com.elrevex.enterprisehouse100.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.bean.ServiceOrderItem
import com.elrevex.enterprisehouse100.fragment.AllOrderActivityKT

/**
 * The order grid's cells: each kind of order with its icon; a tap opens that kind's orders.
 */
class OrderListAdapter(context: Context, lists: List<ServiceOrderItem>) : BaseListAdapter<ServiceOrderItem>(context, lists) {

    override fun getItemLayoutId(position: Int): Int = R.layout.item_service_grid

    override fun convert(holder: BaseViewHolder2, position: Int) {
        holder.getView<ImageView>(R.id.item_service_iv).setImageResource(lists[position].resouce)
        holder.getView<TextView>(R.id.item_service_tv).text = lists[position].name
    }

    override fun bindClickListeners(holder: BaseViewHolder2, position: Int) {
        // The context must be an AllOrderActivityKT, or the tap throws ClassCastException. The
        // listener is set on every bind, so a reused row opens its current item.
        holder.itemView.setOnClickListener { (context as AllOrderActivityKT).openOrder(lists[position], false) }
    }
}
