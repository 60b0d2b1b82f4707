/*
 * Collects a train search. The from and to stations come back from TrainStationActivity under
 * request codes 300 and 400, and the date comes from CalendarLauncher under 100, starting from a
 * newly built CalendarDate. onActivityResult stores each answer and updates the matching text.
 * Search first checks that both stations are set, then opens TrainServiceActivityKT with "from",
 * "togo" and "CalendarDate". The remaining entries open the rob form and the tips page.
 */
package com.elrevex.enterprisehouse100.train.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.train.station.TrainStation
import com.elrevex.enterprisehouse100.train.station.TrainStationActivity
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate
import com.elrevex.enterprisehouse100.unified.calendar.CalendarLauncher
import com.elrevex.enterprisehouse100.util.DateUtil
import com.elrevex.enterprisehouse100.util.ToastUtil
import com.elrevex.enterprisehouse100.view.TitleBar

/**
 * 火车票: stations and date of a search, and the entries to 抢票 and 预订须知.
 */
class TrainHomeActivityKT : BaseActivity() {

    private var fromStation: TrainStation? = null
    private var toStation: TrainStation? = null
    private var date = CalendarDate()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_train_home)
        TitleBar(this).setTitle("火车票", this)
        // The activity is the click listener for all six views, and onClick tells them apart by
        // id.
        for (id in intArrayOf(R.id.train_home_tv_from, R.id.train_home_tv_togo, R.id.train_home_tv_date,
                R.id.train_home_tv_search, R.id.train_home_tv_rob, R.id.train_home_tv_tip)) {
            findViewById<View>(id).setOnClickListener(this)
        }
        // Shows the starting date before any pick is made.
        showDate()
    }

    private fun showDate() {
        findViewById<TextView>(R.id.train_home_tv_date).text = date.month_day + " " + DateUtil.getWeekDay(date)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.toolbar_iv_left -> finish()
            // Each station picker is handed the opposite end's station under that end's key. That
            // station may still be null.
            R.id.train_home_tv_from -> startActivityForResult(Intent(this, TrainStationActivity::class.java).putExtra("togo", toStation), 300)
            R.id.train_home_tv_togo -> startActivityForResult(Intent(this, TrainStationActivity::class.java).putExtra("from", fromStation), 400)
            // The chosen date comes back in onActivityResult under request code 100.
            R.id.train_home_tv_date -> CalendarLauncher.launch(this, 30, 2, date, 100)
            // The from station is checked first, so with neither station chosen only the departure
            // prompt appears.
            R.id.train_home_tv_search -> when {
                fromStation == null -> ToastUtil.show(this, "请选择出发城市")
                toStation == null -> ToastUtil.show(this, "请选择到达城市")
                else -> startActivity(Intent(this, TrainServiceActivityKT::class.java)
                        .putExtra("from", fromStation).putExtra("togo", toStation).putExtra("CalendarDate", date))
            }
            R.id.train_home_tv_rob -> startActivity(Intent(this, TrainRobBookActivityKT::class.java).putExtra("title", "抢票"))
            R.id.train_home_tv_tip -> startActivity(Intent(this, TrainTipActivityKT::class.java))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker or an answer without data leaves the current choice unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) return
        when (requestCode) {
            100 -> {
                // The calendar answers with a list, and only its first date is kept.
                date = (data.getSerializableExtra("CalendarDate") as ArrayList<*>)[0] as CalendarDate
                showDate()
            }
            300 -> {
                fromStation = data.getSerializableExtra("TrainStation") as TrainStation
                findViewById<TextView>(R.id.train_home_tv_from).text = fromStation?.name
            }
            400 -> {
                toStation = data.getSerializableExtra("TrainStation") as TrainStation
                findViewById<TextView>(R.id.train_home_tv_togo).text = toStation?.name
            }
        }
    }
}
