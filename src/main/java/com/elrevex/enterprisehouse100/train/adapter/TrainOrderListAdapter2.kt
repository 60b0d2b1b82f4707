/*
 * Binds each train order to a row of item_lv_train_order_list and sends the row's taps back to the
 * hosting activity. convert fills in the date and passenger line, the colour-coded state, the
 * stations, times, train number and price, and decides whether the row can be swiped.
 * getPassengerNames builds the shortened passenger list for that line. bindClickListeners sends
 * delete and detail taps to the context, which must be a BaseOrderActivity<TrainOrderList>.
 */
package com.elrevex.enterprisehouse100.train.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView

import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.adapter.BaseListAdapter
import com.elrevex.enterprisehouse100.adapter.BaseViewHolder2
import com.elrevex.enterprisehouse100.activity.BaseOrderActivity
import com.elrevex.enterprisehouse100.train.bean.TrainOrderList
import com.elrevex.enterprisehouse100.util.DateUtil
import com.elrevex.enterprisehouse100.util.StringUtils
import com.elrevex.enterprisehouse100.view.SwipeMenuLayout

/**
 * 火车订单： 列表适配器
 */

class TrainOrderListAdapter2(context: Context, lists: List<TrainOrderList>) :
    BaseListAdapter<TrainOrderList>(context, lists) {

    // xml，布局
    override fun getItemLayoutId(position: Int): Int {
        return R.layout.item_lv_train_order_list
    }

    // 绑定视图
    @SuppressLint("SetTextI18n")
    override fun convert(holder: BaseViewHolder2, position: Int) {
        val item = lists[position]

        // 时间
        val departure_at = DateUtil.convert(
            item.service_order.departure_at,
            "yyyy-MM-dd HH:mm",
            "yyyy-MM-dd"
        )
        // departure_at arrives as yyyy-MM-dd HH:mm, so only its yyyy-MM-dd part is shown here,
        // followed by a space and the passenger names; the from-time field below shows the HH:mm
        // part.
        holder.getView<TextView>(R.id.train_rob_list_tv_date).text =
                departure_at + " " + getPassengerNames(item)


        // 状态
        holder.getView<TextView>(R.id.train_rob_list_tv_state).text = item.state_name
        // Every branch sets a colour, so a reused row never keeps an earlier order's colour; any
        // state not listed, including unknown ones, falls through to orange.
        when {
            // 绿色
            "issued" == item.state -> holder.getView<TextView>(R.id.train_rob_list_tv_state)
                .setTextColor(ContextCompat.getColor(context, R.color.text_green))
            // 灰色
            "failed" == item.state
                    || "issue_failed" == item.state
                    || "canceled" == item.state
                    || "expired" == item.state -> holder.getView<TextView>(R.id.train_rob_list_tv_state)
                .setTextColor(ContextCompat.getColor(context, R.color.text_minor_dark_gray))
            // 橙色
            else -> holder.getView<TextView>(R.id.train_rob_list_tv_state)
                .setTextColor(ContextCompat.getColor(context, R.color.text_orange))
        }

        // 点状线：使用软件绘制
        holder.getView<View>(R.id.train_rob_list_v_dot_line).setLayerType(
            View.LAYER_TYPE_SOFTWARE,
            null
        )


        // 出发 城市
        holder.getView<TextView>(R.id.train_rob_list_tv_from_station).text =
                item.service_order.from_station
        // 出发时间
        holder.getView<TextView>(R.id.train_rob_list_tv_from_time).text =
                DateUtil.convert(
                    item.service_order.departure_at,
                    "yyyy-MM-dd HH:mm",
                    "HH:mm"
                )
        // 车次
        holder.getView<TextView>(R.id.train_rob_list_tv_no).text =
                item.service_order.train_no
        // 到达 城市
        holder.getView<TextView>(R.id.train_rob_list_tv_togo_station).text =
                item.service_order.to_station
        // 到达 时间
        holder.getView<TextView>(R.id.train_rob_list_tv_togo_time).text =
                DateUtil.convert(
                    item.service_order.arrival_at,
                    "yyyy-MM-dd HH:mm",
                    "HH:mm"
                )
        // 价格
        holder.getView<TextView>(R.id.train_rob_list_tv_price).text =
                "¥" + StringUtils.formatPrice(item.total_amount)

        // 是否可侧滑
        val swipeLayout = holder.getView<SwipeMenuLayout>(R.id.train_list_item)
        // Only orders with can_disable set can be swiped open to reach the delete action bound in
        // bindClickListeners.
        swipeLayout.setSwipeEnable(item.can_disable)
    }

    /**
     * Each ticket's passenger name gets a trailing 、, and the result is then capped: above 11
     * characters it keeps the first 10 and adds ..., e.g. AB、CD、EF、GH、 (12 chars) becomes
     * AB、CD、EF、G...
     */
    private fun getPassengerNames(item: TrainOrderList): String {
        val passengerNames = StringBuffer()
        val count = item.service_order.tickets.size
        for (i in 0 until count) {
            passengerNames.append(item.service_order.tickets[i].passenger.name + "、")
        }
        // 超过长度用...代替
        return if (passengerNames.length > 11) {
            (passengerNames.toString().substring(0, 10)) + "..."
        } else {
            // Shorter lists only lose the final separator, e.g. AB、CD、 (6 chars) becomes AB、CD.
            passengerNames.toString().substring(0, passengerNames.length - 1)
        }
    }

    /**
     * Both listeners cast context to BaseOrderActivity<TrainOrderList> and use the position
     * captured at bind time to pick the order from lists.
     */
    override fun bindClickListeners(holder: BaseViewHolder2, position: Int) {
        // 取消订单
        holder.getView<View>(R.id.train_order_list_tv_delete).setOnClickListener {

            (context as BaseOrderActivity<TrainOrderList>).deleteOrder(lists[position].no)
            // The swipe menu is closed after deletion is requested, so the row does not stay open
            // on its delete button.
            holder.getView<SwipeMenuLayout>(R.id.train_list_item).smoothClose()
        }
        // 去详情
        holder.getView<View>(R.id.train_order_list_rl_content).setOnClickListener {
            (context as BaseOrderActivity<TrainOrderList>).openOrderDetail(lists[position])
        }
    }

}
