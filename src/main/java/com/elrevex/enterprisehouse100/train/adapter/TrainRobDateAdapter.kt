/*
 * Lists candidate dates as rows, each showing the MM_dd text, the weekday from
 * DateUtil.getWeekDay, and a check icon chosen by the bean's isSelect flag. The adapter never
 * changes isSelect itself, so the icon changes only when convert runs again after the activity
 * updates the flag.
 */
package com.elrevex.enterprisehouse100.train.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.adapter.BaseListAdapter
import com.elrevex.enterprisehouse100.adapter.BaseViewHolder2
import com.elrevex.enterprisehouse100.train.activity.TrainRobDateActivityKT
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate
import com.elrevex.enterprisehouse100.util.DateUtil

class TrainRobDateAdapter(context: Context, list: List<CalendarDate>) : BaseListAdapter<CalendarDate>(context, list) {

    override fun getItemLayoutId(position: Int): Int {
        return R.layout.item_lv_train_rob_date
    }

    override fun convert(holder: BaseViewHolder2, position: Int) {
        val bean = lists!![position]
        holder.getView<TextView>(R.id.train_rob_date_tv_date).text = bean.MM_dd
        holder.getView<TextView>(R.id.train_rob_date_tv_day).text = DateUtil.getWeekDay(bean)
        holder.getView<ImageView>(R.id.train_rob_date_iv_choice).setImageResource(if (bean.isSelect) R.mipmap.icon_select_select else R.mipmap.icon_select_normal)
    }

    override fun bindClickListeners(holder: BaseViewHolder2, position: Int) {
        // The context is cast to TrainRobDateActivityKT with no check, so this adapter works only
        // inside that activity, which receives the tapped CalendarDate.
        holder.getView<ImageView>(R.id.train_rob_date_iv_choice).setOnClickListener {
            (context as TrainRobDateActivityKT).selectDate(lists!![position])
        }
    }
}
