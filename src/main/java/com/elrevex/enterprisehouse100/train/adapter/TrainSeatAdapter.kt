/*
 * Shows the seat classes of one train as rows of item_lv_train_detail, each with a name, price,
 * remaining count and an action button. The button's label, colours and enabled state depend on
 * the night-time check, the seat count and the reschedule flag given at construction. A price tip
 * appears for sleeper classes that carry berth prices. Taps on the tip and the button go to the
 * context, which must be a TrainDetailActivityKT. The button tap passes the label that convert
 * set, so the activity can tell which action the row offered.
 */
package com.elrevex.enterprisehouse100.train.adapter

import android.content.Context
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.TextView

import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.adapter.BaseListAdapter
import com.elrevex.enterprisehouse100.adapter.BaseViewHolder2
import com.elrevex.enterprisehouse100.train.activity.TrainDetailActivityKT
import com.elrevex.enterprisehouse100.train.bean.TrainBase
import com.elrevex.enterprisehouse100.train.bean.trainlist.Seat
import com.elrevex.enterprisehouse100.util.StringUtils
import com.elrevex.enterprisehouse100.view.TextBorderView

/**
 * 火车座位适配器:显示车次下的座位
 */

class TrainSeatAdapter(context: Context, lists: List<Seat>, private var reschedule: Boolean) :
    BaseListAdapter<Seat>(context, lists) {

    override fun getItemLayoutId(position: Int): Int {
        return R.layout.item_lv_train_detail
    }

    override fun convert(holder: BaseViewHolder2, position: Int) {
        val item = lists[position]

        // 座位
        holder.getView<TextView>(R.id.train_detail_tv_seat).text = item.seatName
        // 价格
        holder.getView<TextView>(R.id.train_detail_tv_price).text =
                "¥" + StringUtils.formatPrice(item.price)

        // 标记：卧铺有上、中、下铺价格时显示
        val seatNames = arrayOf("硬卧", "软卧", "高级软卧", "动卧", "高级动卧")
        // The tip appears only when both conditions hold: the name is one of the five sleeper
        // names, and at least one berth price is above zero. For example, 软卧 with downPrice 300
        // and the others 0 shows the tip; 软卧 with all three at 0 hides it.
        if (((item.seatName == seatNames[0] || item.seatName == seatNames[1] || item.seatName == seatNames[2]
                    || item.seatName == seatNames[3] || item.seatName == seatNames[4])
                    && (item.upPrice > 0 || item.midPrice > 0 || item.downPrice > 0))
        ) {
            holder.getView<TextView>(R.id.train_detail_tv_price_tip).visibility =
                    View.VISIBLE
        } else {
            // The tip is hidden explicitly so a reused row does not keep a tip left over from an
            // earlier sleeper row.
            holder.getView<TextView>(R.id.train_detail_tv_price_tip).visibility =
                    View.GONE
        }


        // 个数
        if (0 == item.seats) {
            // Zero seats is shown as no tickets; any other count is shown as the number followed
            // by 张, e.g. 12 becomes 12张.
            holder.getView<TextView>(R.id.train_detail_tv_count).text = "无票"
        } else {
            holder.getView<TextView>(R.id.train_detail_tv_count).text =
                    "" + item.seats + "张"
        }

        // 选择按钮
        if (TrainBase.checkNightTime()) {// 夜间禁止购票
            // In the night-time window the button is disabled and greyed out with 停售, whatever the
            // seat count or reschedule mode.
            holder.getView<TextBorderView>(R.id.train_detail_tbv_option).isEnabled =
                    false
            holder.getView<TextBorderView>(R.id.train_detail_tbv_option).text = "停售"
            holder.getView<TextBorderView>(R.id.train_detail_tbv_option)
                .setBackgroundColor(ContextCompat.getColor(context, R.color.button_gray))
        } else {
            if (0 == item.seats) {// 无票：蓝色字、按钮
                // When no seats are left the button stays enabled and becomes a white,
                // blue-bordered 去抢票 action instead of being disabled.
                holder.getView<TextBorderView>(R.id.train_detail_tbv_option).isEnabled =
                        true
                holder.getView<TextBorderView>(R.id.train_detail_tbv_option).text =
                        "去抢票"
                holder.getView<TextBorderView>(R.id.train_detail_tbv_option)
                    .setTextColor(ContextCompat.getColor(context, R.color.text_blue))
                holder.getView<TextBorderView>(R.id.train_detail_tbv_option)
                    .setBackgroundColor(ContextCompat.getColor(context, R.color.white))
                holder.getView<TextBorderView>(R.id.train_detail_tbv_option)
                    .setBorderColor(ContextCompat.getColor(context, R.color.text_blue))
            } else {// 有票
                holder.getView<TextBorderView>(R.id.train_detail_tbv_option).isEnabled =
                        true
                holder.getView<TextBorderView>(R.id.train_detail_tbv_option)
                    .setTextColor(ContextCompat.getColor(context, R.color.white))
                // reschedule is fixed at construction and chooses between a red 改签 button and a
                // blue 预订 button for available seats.
                if (reschedule) {
                    holder.getView<TextBorderView>(R.id.train_detail_tbv_option).text =
                            "改签"
                    holder.getView<TextBorderView>(R.id.train_detail_tbv_option)
                        .setBackgroundColor(ContextCompat.getColor(context, R.color.text_red))
                    holder.getView<TextBorderView>(R.id.train_detail_tbv_option)
                        .setBorderColor(ContextCompat.getColor(context, R.color.text_red))
                } else {
                    holder.getView<TextBorderView>(R.id.train_detail_tbv_option).text =
                            "预订"
                    holder.getView<TextBorderView>(R.id.train_detail_tbv_option)
                        .setBackgroundColor(ContextCompat.getColor(context, R.color.text_blue))
                    holder.getView<TextBorderView>(R.id.train_detail_tbv_option)
                        .setBorderColor(ContextCompat.getColor(context, R.color.text_blue))
                }
            }
        }

    }

    /**
     * showPriceTip receives whether the seat is 硬卧, the only one of the five sleeper names handled
     * separately here.
     */
    override fun bindClickListeners(holder: BaseViewHolder2, position: Int) {

        // item is read once per bind, and both listeners capture it.
        val item = lists[position]
        //  点击提示
        holder.getView<TextView>(R.id.train_detail_tv_price_tip)
            .setOnClickListener {
                (context as TrainDetailActivityKT).showPriceTip(item, item.seatName == "硬卧")
            }

        // 点击预定
        holder.getView<TextBorderView>(R.id.train_detail_tbv_option)
            .setOnClickListener {
                (context as TrainDetailActivityKT).onOptionClick(
                    holder.getView<TextBorderView>(R.id.train_detail_tbv_option).text.toString(),
                    item
                )
            }
    }
}
