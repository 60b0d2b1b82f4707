/*
 * Shows one train of a search, taken from the "Trains" and "CalendarDate" extras. A header gives
 * the date, stations, times and run time, and a TrainSeatAdapter lists its seats. showPriceTip
 * opens a dialog of a sleeper's berth prices. onOptionClick opens the rob or booking form with
 * this screen's extras plus the chosen seat as "Seats".
 */
package com.elrevex.enterprisehouse100.train.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ListView
import android.widget.TextView
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.dialog.DialogHelper
import com.elrevex.enterprisehouse100.train.adapter.TrainSeatAdapter
import com.elrevex.enterprisehouse100.train.bean.trainlist.Seat
import com.elrevex.enterprisehouse100.train.bean.trainlist.Trains
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate
import com.elrevex.enterprisehouse100.util.StringUtils
import com.elrevex.enterprisehouse100.view.TitleBar

/**
 * One train ("Trains") of a search and its seats: 预订 opens the booking, 去抢票 the rob form.
 */
class TrainDetailActivityKT : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_train_list)
        val train = intent.getSerializableExtra("Trains") as Trains
        val date = intent.getSerializableExtra("CalendarDate") as CalendarDate
        TitleBar(this).setTitle(train.train_no) { finish() }
        findViewById<TextView>(R.id.train_list_tv_info).text = date.year_month_day + "\n" + train.from_station + " " +
                train.start_time + " → " + train.to_station + " " + train.arrive_time + "  " + train.run_time
        findViewById<ListView>(R.id.train_list_lv).adapter = TrainSeatAdapter(this, train.seats, false)
    }

    /** The berth prices of a sleeper; only 硬卧 has a middle berth. */
    fun showPriceTip(seat: Seat, hard: Boolean) {
        // With hard false, mid stays empty and the dialog has two lines. With hard true, the 中铺
        // line sits between 上铺 and 下铺.
        val mid = if (hard) "中铺 ¥" + StringUtils.formatPrice(seat.midPrice) + "\n" else ""
        DialogHelper.showTitledMessage(this, seat.seatName, "上铺 ¥" + StringUtils.formatPrice(seat.upPrice) + "\n" + mid +
                "下铺 ¥" + StringUtils.formatPrice(seat.downPrice), "确定")
    }

    fun onOptionClick(text: String, seat: Seat) {
        // putExtras(intent) copies this screen's extras, so the next screen also receives "Trains"
        // and "CalendarDate". Any text other than the two options does nothing.
        when (text) {
            "去抢票" -> startActivity(Intent(this, TrainRobBookActivityKT::class.java).putExtras(intent)
                    .putExtra("title", "抢票").putExtra("Seats", seat))
            "预订" -> startActivity(Intent(this, TrainOrderActivityKT::class.java).putExtras(intent).putExtra("Seats", seat))
        }
    }
}
