/*
 * Binds each flight order row: a route icon chosen from the order type, the creation date,
 * passenger names, cities, dates, price and a colored status. It also sets the visibility of the
 * swipe-to-delete button. Click handlers send delete and open-detail actions back to the hosting
 * BaseOrderActivity, which owns loading and deletion. Every binding reads lists[position], so the
 * row shows whatever that list holds at that index.
 */
package com.elrevex.enterprisehouse100.flight

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseOrderActivity
import com.elrevex.enterprisehouse100.adapter.BaseListAdapter
import com.elrevex.enterprisehouse100.adapter.BaseViewHolder2
import com.elrevex.enterprisehouse100.flight.inland.bean.PlaneInfoBean
import com.elrevex.enterprisehouse100.util.StringUtils
import com.elrevex.enterprisehouse100.view.SwipeMenuLayout

class FlightOrderListAdapter(context: Context, lists: List<PlaneInfoBean>) :
    BaseListAdapter<PlaneInfoBean>(context, lists) {

    override fun getItemLayoutId(viewType: Int): Int = R.layout.item_flight_order_list

    /**
     * The price keeps only the whole part of amount, so "1250.50" shows as "￥1250". It is blank
     * only for an etrip order whose own state is the change-pending value.
     */
    override fun convert(holder: BaseViewHolder2, position: Int) {
        // Only the go, return and one-way types get their own icon; any other value, null
        // included, falls to the change icon.
        when {
            "去程" == lists[position].service_order.order_type ->
                (holder.getView(R.id.icon_status) as ImageView).setImageResource(R.mipmap.icon_flight_go)
            "返程" == lists[position].service_order.order_type ->
                (holder.getView(R.id.icon_status) as ImageView).setImageResource(R.mipmap.icon_flight_back)
            "单程" == lists[position].service_order.order_type ->
                (holder.getView(R.id.icon_status) as ImageView).setImageResource(R.mipmap.icon_flight_single)
            else ->
                (holder.getView(R.id.icon_status) as ImageView).setImageResource(R.mipmap.icon_flight_change)
        }

        // When the value contains a space, only the text before the first space is shown. A null
        // or empty value shows a blank date.
        if (StringUtils.isNotEmpty(lists[position].created_at)) {
            val createdAt = lists[position].created_at
            if (createdAt.contains(" ")) {
                (holder.getView(R.id.order_date) as TextView).text = createdAt.split(" ")[0]
            } else {
                (holder.getView(R.id.order_date) as TextView).text = createdAt
            }
        } else {
            (holder.getView(R.id.order_date) as TextView).text = ""
        }

        var passengerNames = ""
        val passengers = lists[position].service_order.flight_order_passengers
        // Names are joined with "、" and no separator follows the last one, so passengers A and B
        // give "A、B". A null or empty list leaves the text blank.
        if (passengers != null && passengers.size > 0) {
            for (i in passengers.indices) {
                if (i != passengers.size - 1) {
                    passengerNames += passengers[i].name + "、"
                } else {
                    passengerNames += passengers[i].name
                }
            }
        }
        (holder.getView(R.id.passenger_text) as TextView).text = passengerNames

        (holder.getView(R.id.start_city) as TextView).text = lists[position].service_order.dept_city
        (holder.getView(R.id.end_city) as TextView).text = lists[position].service_order.arr_city
        (holder.getView(R.id.date) as TextView).text =
            lists[position].service_order.dept_date + " 至 " + lists[position].service_order.arr_date

        // No price is shown while an etrip change request is pending
        if (StringUtils.isNotEmpty(lists[position].service_order.ticket_source) &&
            "etrip" == lists[position].service_order.ticket_source &&
            StringUtils.isNotEmpty(lists[position].state) &&
            "改签申请中" == lists[position].state) {
            (holder.getView(R.id.price) as TextView).text = ""
        } else {
            (holder.getView(R.id.price) as TextView).text = "￥" + lists[position].amount.split(".")[0]
        }

        (holder.getView(R.id.order_status) as TextView).text = lists[position].service_order.state

        // The status color is based on service_order.state, while the price check above uses the
        // order's own state field.
        val orderStatus = holder.getView(R.id.order_status) as TextView
        val state = lists[position].service_order.state

        // Completed orders are green, orders still in progress orange, all others gray
        when {
            // The "完成" substring test runs first, so any state containing it is green even if it
            // would also match the list below.
            StringUtils.isNotEmpty(state) && state.contains("完成") ->
                orderStatus.setTextColor(ContextCompat.getColor(context, R.color.status_green))
            // This is an exact match against the in-progress states. A null state matches none of
            // them and is shown gray.
            listOf("待支付", "待出票", "出票中", "退款待确认", "改签待支付", "改签待确认", "待退款", "已支付", "改签申请中").contains(state) ->
                orderStatus.setTextColor(ContextCompat.getColor(context, R.color.status_orange))
            else ->
                orderStatus.setTextColor(ContextCompat.getColor(context, R.color.text_minor_dark_gray))
        }

        // can_disable decides whether the swipe menu shows a delete button. When it is false the
        // button is GONE and takes no space.
        if (lists[position].can_disable) {
            (holder.getView(R.id.rl_swipe_delete) as RelativeLayout).visibility = View.VISIBLE
        } else {
            (holder.getView(R.id.rl_swipe_delete) as RelativeLayout).visibility = View.GONE
        }
    }

    /**
     * lists[position] is read when the click happens. The context must be a BaseOrderActivity, or
     * the cast throws. The swipe menu closes right after deleteOrder is called.
     */
    override fun bindClickListeners(holder: BaseViewHolder2, position: Int) {
        (holder.getView(R.id.hotel_order_tv_delete) as TextView).setOnClickListener {
            (context as BaseOrderActivity<PlaneInfoBean>).deleteOrder(lists[position].no)
            (holder.getView(R.id.hotel_list_item) as SwipeMenuLayout).smoothClose()
        }

        // Like the delete handler, this reads lists[position] only when the click happens and
        // hands the order to the activity's openOrderDetail.
        holder.getView<View>(R.id.item_layout).setOnClickListener {
            (context as BaseOrderActivity<PlaneInfoBean>).openOrderDetail(lists[position])
        }
    }
}
