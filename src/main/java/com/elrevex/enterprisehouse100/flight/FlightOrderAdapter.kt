/*
 * Fills one list row per international flight order and sends the row's taps back to the hosting
 * order activity. convert reads the bean at the given position and writes order date, passenger
 * names, status text and color, departure and arrival cities, price and travel times into the
 * row's views. Several views are written twice in one pass, so the later writes decide what shows.
 * Round-trip and single-trip orders take different paths for dates, icons and the arrival city.
 * bindClickListeners hands deletion and detail opening to the activity, and formatTime shortens
 * the segment timestamps shown in the row.
 */
package com.elrevex.enterprisehouse100.flight

import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.growingio.android.sdk.agent.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseOrderActivity
import com.elrevex.enterprisehouse100.adapter.BaseListAdapter
import com.elrevex.enterprisehouse100.adapter.BaseViewHolder2
import com.elrevex.enterprisehouse100.flight.international.bean.FlightOrderBean
import com.elrevex.enterprisehouse100.util.StringUtils

class FlightOrderAdapter(context: Context, lists: List<FlightOrderBean>) : BaseListAdapter<FlightOrderBean>(context, lists) {

    /**
     * Every view type uses the same row layout, so viewType is ignored.
     */
    override fun getItemLayoutId(viewType: Int): Int {
        return R.layout.item_intl_flight_order_list
    }

    override fun convert(holder: BaseViewHolder2, position: Int) {
        if (StringUtils.isNotEmpty(lists[position].created_at)) {
            if (lists[position].created_at.contains(" ")) {
                // Keeps only the text before the first space, so a created_at of "x y" shows as
                // "x".
                holder.getView<TextView>(R.id.order_date).text = lists[position].created_at.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
            } else {
                holder.getView<TextView>(R.id.order_date).text = lists[position].created_at
            }
        } else {
            holder.getView<TextView>(R.id.order_date).text = ""
        }
        val passengers = lists[position].service_order.international_flight_passengers
        var passengerNames = ""
        // Names are joined with "、" between entries and none after the last, so two passengers
        // give "A B、C D". A null or empty list leaves the text empty.
        if (passengers != null && passengers.size > 0) {
            for (i in passengers.indices) {
                if (i != passengers.size - 1) {
                    passengerNames += (passengers[i].first_name + " " + passengers[i].lasts_name + "、")
                } else {
                    passengerNames += (passengers[i].first_name + " " + passengers[i].lasts_name)
                }
            }
        }
        holder.getView<TextView>(R.id.passenger_text).text = passengerNames
        holder.getView<TextView>(R.id.order_status).text = lists[position].service_order.state
        if (StringUtils.isNotEmpty(lists[position].service_order.dept_city)) {
            if (lists[position].service_order.dept_city.contains("/")) {
                // Only the part before the first slash is shown, so "Shanghai/PVG" becomes
                // "Shanghai".
                holder.getView<TextView>(R.id.start_city).text = lists[position].service_order.dept_city.split("/")[0]
            } else {
                holder.getView<TextView>(R.id.start_city).text = lists[position].service_order.dept_city
            }
        } else {
            // With no dept_city, the first segment's origin city is used instead. The text stays
            // blank when there are no segments.
            holder.getView<TextView>(R.id.start_city).text = ""
            val segments = lists[position].service_order.international_flight_segments
            if (segments != null) {
                if (segments.isNotEmpty()) {
                    holder.getView<TextView>(R.id.start_city).text = segments[0].org_city_name
                }
            }
        }
        if (StringUtils.isNotEmpty(lists[position].service_order.arr_city)) {
            if (lists[position].service_order.arr_city.contains("/")) {
                holder.getView<TextView>(R.id.end_city).text = lists[position].service_order.arr_city.split("/")[0]
            } else {
                holder.getView<TextView>(R.id.end_city).text = lists[position].service_order.arr_city
            }
        } else {
            holder.getView<TextView>(R.id.end_city).text = ""
            val segments = lists[position].service_order.international_flight_segments
            if (segments != null) {
                if (segments.isNotEmpty()) {
                    // Only order_type "2" takes the round-trip path. Any other type shows the last
                    // segment's destination city.
                    if ("2" != lists[position].service_order.order_type) {
                        holder.getView<TextView>(R.id.end_city).text = segments[segments.size - 1].dst_city_name
                    } else {
                        // Round trip: the destination shown is where the return voyage starts
                        for (index in segments.indices) {
                            // Every matching segment overwrites the text, so the last match wins.
                            // If none match, the arrival city stays blank.
                            if ("2" == segments[index].voyage_no && "0" == segments[index].segment_no) {
                                holder.getView<TextView>(R.id.end_city).text = segments[index].org_city_name
                            }
                        }
                    }
                }
            }
        }
        // Drops everything from the first "." onward, so an amount of "1280.50" shows as "￥1280"
        // and "1280" stays "￥1280".
        holder.getView<TextView>(R.id.price).text = "￥" + lists[position].amount.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
        // Uses only the date part, the text before 'T'. When the order has segments, the label and
        // text set further down replace this range. An order without segments shows no dates.
        if (lists[position].service_order.international_flight_segments.isNullOrEmpty()) {
            holder.getView<TextView>(R.id.date).text = ""
            holder.getView<TextView>(R.id.back_date).text = ""
        } else {
            // The first segment's departure and the last segment's arrival are both cut at "T", so
            // each keeps only the part before the time.
            val go = lists[position].service_order.international_flight_segments[0].org_time.split("T".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
            val back = lists[position].service_order.international_flight_segments[lists[position].service_order.international_flight_segments.size - 1].dst_time.split("T".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
            holder.getView<TextView>(R.id.date).text = "$go 至 $back"
        }
        // This pass decides the final date texts, icons, status color and delete control. It runs
        // after the fields above have been filled.
        if (lists[position] != null && lists[position].service_order != null) {
            val segments = lists[position].service_order.international_flight_segments
            var backTimeText = ""
            if (segments != null && segments.size > 0) {
                if ("2" == lists[position].service_order.order_type) {
                    for (i in segments.indices) {
                        // The matching segment's departure time becomes the return label. If
                        // several segments match, the last one wins. If none match, back_date is
                        // set to an empty string.
                        if ("2" == segments[i].voyage_no && "0" == segments[i].segment_no) {
                            val startTime = formatTime(segments[i].org_time)
                            backTimeText = "返程时间:$startTime"
                        }
                    }
                    val startTime = formatTime(segments[0].org_time)
                    holder.getView<TextView>(R.id.date).text = "去程时间:$startTime"
                    holder.getView<TextView>(R.id.back_date).text = backTimeText
                    // Round-trip rows hide the status icon and show the go-and-back arrow. The
                    // single-trip branch makes the icon visible again and sets the one-way images,
                    // so each row sets these views in both cases.
                    holder.getView<ImageView>(R.id.icon_status).visibility = View.GONE
                    holder.getView<ImageView>(R.id.image_go_and_back).setImageResource(R.mipmap.flight_go_and_back_arrow)
                } else {
                    // Single-trip rows show the first segment's departure time and the last
                    // segment's arrival time, both passed through formatTime.
                    holder.getView<ImageView>(R.id.icon_status).visibility = View.VISIBLE
                    holder.getView<ImageView>(R.id.icon_status).setImageResource(R.mipmap.icon_flight_single)
                    val startTime = formatTime(segments[0].org_time)
                    holder.getView<TextView>(R.id.date).text = "出行时间:$startTime"
                    val endTime = formatTime(segments[segments.size - 1].dst_time)
                    holder.getView<TextView>(R.id.back_date).text = "到达时间:$endTime"
                    holder.getView<ImageView>(R.id.image_go_and_back).setImageResource(R.mipmap.icon_plane_right_arrow_gray)
                }
            }
            val state = lists[position].service_order.state
            // Any state containing "完成" is colored green. Only the exact strings listed next are
            // orange, and every other state, including an empty one, is gray.
            if (StringUtils.isNotEmpty(state) && state.contains("完成")) {
                holder.getView<TextView>(R.id.order_status).setTextColor(ContextCompat.getColor(context, R.color.status_green))
            } else if (state == "待支付"
                    || state == "待出票"
                    || state == "出票中"
                    || state == "退款待确认"
                    || state == "改签待支付"
                    || state == "改签待确认"
                    || state == "待退款"
                    || state == "已支付"
                    || state == "改签申请中") {
                holder.getView<TextView>(R.id.order_status).setTextColor(ContextCompat.getColor(context, R.color.status_orange))
            } else {
                holder.getView<TextView>(R.id.order_status).setTextColor(ContextCompat.getColor(context, R.color.text_minor_dark_gray))
            }
            holder.getView<TextView>(R.id.price).text = "￥" + lists[position].amount.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
            // Both branches set the visibility explicitly, so the delete control depends only on
            // this order's can_disable.
            if (lists[position].can_disable) {
                holder.getView<RelativeLayout>(R.id.rl_swipe_delete).visibility = View.VISIBLE
            } else {
                holder.getView<RelativeLayout>(R.id.rl_swipe_delete).visibility = View.GONE
            }
        }
    }

    /**
     * The context must be a BaseOrderActivity, or the cast inside each listener throws a
     * ClassCastException when the row is tapped. Each listener reads lists[position] at tap time,
     * not when it is bound.
     */
    override fun bindClickListeners(holder: BaseViewHolder2, position: Int) {
        if (lists[position] != null && lists[position].service_order != null) {
            holder.getView<RelativeLayout>(R.id.rl_swipe_delete).setOnClickListener(object : View.OnClickListener {
                @Instrumented
                override fun onClick(view: View) {
                    // The click is reported to the GrowingIO agent before the delete request,
                    // which passes the order's no, goes to the activity.
                    VdsAgent.onClick(this, view)
                    (context as BaseOrderActivity<FlightOrderBean>).deleteOrder(lists[position].no)
                }
            })
            holder.getView<RelativeLayout>(R.id.item_layout).setOnClickListener(object : View.OnClickListener {
                @Instrumented
                override fun onClick(view: View) {
                    // A tap on the row passes the whole bean to the activity to open its detail
                    // view.
                    VdsAgent.onClick(this, view)
                    (context as BaseOrderActivity<FlightOrderBean>).openOrderDetail(lists[position])
                }
            })
        }
    }

    // Drops the fraction and the seconds, and replaces the 'T' separator with a space
    fun formatTime(time: String): String {
        // An empty or null time returns "" without being parsed.
        return if (TextUtils.isEmpty(time)) {
            ""
        } else {
            // Splitting on "." removes the fraction. For a value ending "T10:30:45.123", this
            // leaves text ending in "T10:30:45", and removing the last three characters leaves
            // "T10:30". The code assumes the text before any "." ends with ":ss".
            val untilSeconds = time.split("\\.".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0]
            val untilMinutes = untilSeconds.substring(0, untilSeconds.length - 3)
            // Every "T" becomes a space, so "…T10:30" is shown as "… 10:30".
            untilMinutes.replace("T", " ")
        }
    }
}
