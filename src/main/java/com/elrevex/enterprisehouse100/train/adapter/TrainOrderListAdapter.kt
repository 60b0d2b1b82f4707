/*
 * Renders train orders as swipeable list rows and sends row actions back to the hosting activity.
 * convert fills each row from a TrainOrderList bean: a date-and-passengers heading, a colour-coded
 * state, the stations and times, the amount, a type badge and an optional delete area.
 * bindClickListeners wires the delete and open-detail clicks by checking whether the context is a
 * BaseOrderActivity or a TrainOrderListSearchActivity.
 */
package com.elrevex.enterprisehouse100.train.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView

import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.adapter.BaseListAdapter
import com.elrevex.enterprisehouse100.adapter.BaseViewHolder2
import com.elrevex.enterprisehouse100.activity.BaseOrderActivity
import com.elrevex.enterprisehouse100.train.activity.TrainOrderListSearchActivity
import com.elrevex.enterprisehouse100.train.bean.TrainOrderList
import com.elrevex.enterprisehouse100.util.DateUtil
import com.elrevex.enterprisehouse100.util.StringUtils
import com.elrevex.enterprisehouse100.view.SwipeMenuLayout
import com.elrevex.enterprisehouse100.view.TextBorderView

class TrainOrderListAdapter(context: Context, lists: List<TrainOrderList>) : BaseListAdapter<TrainOrderList>(context, lists) {
    override fun getItemLayoutId(position: Int): Int {
        return R.layout.item_lv_train_order_list
    }

    override fun convert(holder: BaseViewHolder2, position: Int) {
        var bean = lists!![position]
        holder.getView<TextView>(R.id.train_rob_list_tv_date).text = getPassengerNames(bean)
        holder.getView<TextView>(R.id.train_rob_list_tv_state).text = bean.state_name

        // "issued" is green; failed, issue_failed, canceled, expired and all_refund are dark gray;
        // any other state, including unknown ones, is orange. Every branch sets a colour, so the
        // colour always matches the current bean.
        if (bean.state == "issued")
            holder.getView<TextView>(R.id.train_rob_list_tv_state).setTextColor(ContextCompat.getColor(context!!, R.color.text_green))
        else if ((bean.state == "failed") || (bean.state == "issue_failed") || (bean.state == "canceled") || (bean.state == "expired")||(bean.state=="all_refund"))
            holder.getView<TextView>(R.id.train_rob_list_tv_state).setTextColor(ContextCompat.getColor(context!!, R.color.text_minor_dark_gray))
        else
            holder.getView<TextView>(R.id.train_rob_list_tv_state).setTextColor(ContextCompat.getColor(context!!, R.color.text_orange))

        holder.getView<View>(R.id.train_rob_list_v_dot_line).setLayerType(View.LAYER_TYPE_SOFTWARE, null)
        holder.getView<TextView>(R.id.train_rob_list_tv_from_station).text = bean.service_order.from_station
        // The parse pattern is "yyyy-MM-dd HH:mm" and only the clock part is shown, so a value
        // ending in 09:05 displays as "09:05".
        holder.getView<TextView>(R.id.train_rob_list_tv_from_time).text = DateUtil.convert(bean.service_order.departure_at, "yyyy-MM-dd HH:mm", "HH:mm")
        holder.getView<TextView>(R.id.train_rob_list_tv_no).text = bean.service_order.train_no
        holder.getView<TextView>(R.id.train_rob_list_tv_togo_station).text = bean.service_order.to_station
        holder.getView<TextView>(R.id.train_rob_list_tv_togo_time).text = DateUtil.convert(bean.service_order.arrival_at, "yyyy-MM-dd HH:mm", "HH:mm")
        holder.getView<TextView>(R.id.train_rob_list_tv_price).text = "¥" + StringUtils.formatAmount(bean.amount)
        // order_type 0 hides the badge and clears its text. Type 1 shows "改" and every other value
        // shows "抢", both on a blue background. The 0.6 alpha set after this branch applies in all
        // three cases.
        if (bean.service_order.order_type == 0) {
            holder.setVisibility(R.id.train_order_list_tbv_type, View.GONE)
            holder.getView<TextBorderView>(R.id.train_order_list_tbv_type).text=""
        } else if (bean.service_order.order_type == 1) {
            holder.setVisibility(R.id.train_order_list_tbv_type, View.VISIBLE)
            holder.getView<TextBorderView>(R.id.train_order_list_tbv_type).text = "改"
            holder.getView<TextBorderView>(R.id.train_order_list_tbv_type).setBackgroundColor(ContextCompat.getColor(context!!, R.color.text_blue))
        } else {
            holder.setVisibility(R.id.train_order_list_tbv_type, View.VISIBLE)
            holder.getView<TextBorderView>(R.id.train_order_list_tbv_type).text = "抢"
            holder.getView<TextBorderView>(R.id.train_order_list_tbv_type).setBackgroundColor(ContextCompat.getColor(context!!, R.color.text_blue))
        }
        holder.getView<TextBorderView>(R.id.train_order_list_tbv_type).alpha=0.6f
        if (bean.can_disable)
            holder.setVisibility(R.id.train_order_list_ll_delete, View.VISIBLE)
        else
            holder.setVisibility(R.id.train_order_list_ll_delete, View.GONE)
    }

    /**
     * Builds the heading from the departure date as yyyy-MM-dd, a space, and every ticket's
     * passenger name, each followed by "、". If the text is longer than 11 characters, it keeps the
     * first 10 and adds "..."; otherwise it drops only the final separator. For example, three
     * two-character names give 9 characters, trimmed to 8; four give 12, cut to 10 plus "...".
     */
    private fun getPassengerNames(bean: TrainOrderList): String {
        val buffer = StringBuffer()
        for (i in 0..bean.service_order.tickets.size - 1)
            buffer.append(bean.service_order.tickets[i].passenger.name + "、")
        if (buffer.length > 11) {
            return DateUtil.convert(bean.service_order.departure_at, "yyyy-MM-dd HH:mm", "yyyy-MM-dd") + " " + buffer.toString().substring(0, 10) + "..."
        } else {
            return DateUtil.convert(bean.service_order.departure_at, "yyyy-MM-dd HH:mm", "yyyy-MM-dd") + " " + buffer.toString().substring(0, buffer.length - 1)
        }
    }

    override fun bindClickListeners(holder: BaseViewHolder2, position: Int) {
        // Passes the order's no to whichever host type the context is, then closes the swipe menu,
        // which happens even when the context matches neither type. lists[position] is read at
        // click time.
        holder.getView<View>(R.id.train_order_list_tv_delete).setOnClickListener {
            if (context is BaseOrderActivity<*>)
                (context as BaseOrderActivity<TrainOrderList>).deleteOrder(lists!![position].no)
            else if (context is TrainOrderListSearchActivity)
                (context as TrainOrderListSearchActivity).deleteOrder(lists!![position].no)
            holder.getView<SwipeMenuLayout>(R.id.train_list_item).smoothClose()
        }
        // BaseOrderActivity receives the whole bean through openOrderDetail and
        // TrainOrderListSearchActivity through showOrderDetail; any other context ignores the tap.
        holder.getView<View>(R.id.train_order_list_rl_content).setOnClickListener {
            if (context is BaseOrderActivity<*>)
                (context as BaseOrderActivity<TrainOrderList>).openOrderDetail(lists!![position])
            else if (context is TrainOrderListSearchActivity)
                (context as TrainOrderListSearchActivity).showOrderDetail(lists!![position])
        }
    }
}
