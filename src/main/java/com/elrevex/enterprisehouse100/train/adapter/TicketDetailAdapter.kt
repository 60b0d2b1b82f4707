/*
 * Binds each ticket of a train order into a list row that shows the passenger's name and an
 * identity number passed through StringUtils.maskString; rows get no click handlers.
 */
package com.elrevex.enterprisehouse100.train.adapter

import android.content.Context
import android.widget.TextView

import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.adapter.BaseListAdapter
import com.elrevex.enterprisehouse100.adapter.BaseViewHolder2
import com.elrevex.enterprisehouse100.train.bean.creat.Tickets
import com.elrevex.enterprisehouse100.util.StringUtils

/**
 * 火车票详情Adapter
 */

class TicketDetailAdapter(context: Context, lists: List<Tickets>) : BaseListAdapter<Tickets>(context, lists) {
    override fun getItemLayoutId(position: Int): Int {
        return R.layout.item_lv_train_rob_detail
    }

    override fun convert(holder: BaseViewHolder2, position: Int) {
        val passenger = lists[position].passenger
        holder.getView<TextView>(R.id.train_rob_detail_tv_passenger_name).text = passenger.name
        val cardNo: String
        // The mask arguments depend on id_type: type "1" gets 6 and 4, and any other type gets 1
        // and the length minus 5, so a 9-character id_no gets 1 and 4.
        if (passenger.id_type == "1")
            cardNo = StringUtils.maskString(passenger.id_no, 6, 4)
        else
            cardNo = StringUtils.maskString(passenger.id_no, 1, passenger.id_no.length - 5)
        holder.getView<TextView>(R.id.train_rob_detail_tv_passenger_card).text = cardNo

    }

    override fun bindClickListeners(holder: BaseViewHolder2, position: Int) {
    }
}
