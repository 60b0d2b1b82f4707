/*
 * Reads the route and day from "from", "togo" and "CalendarDate", shows them in the header, and
 * runs searchTrains with showTrains as its callback. showTrains lists the trains found with their
 * time ranges through pickSeveral and prechecks those in the incoming "Trains". 确定 answers with
 * the checked trains plus the search's query_key.
 */
package com.elrevex.enterprisehouse100.train.activity

import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.train.bean.trainlist.Trains
import com.elrevex.enterprisehouse100.train.station.TrainStation
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate
import com.elrevex.enterprisehouse100.view.TitleBar

/**
 * Picks the trains of a rob order among the trains of the day; answers "Trains" (the first chosen
 * is the main one) and the search's "queryKey".
 */
class TrainRobServerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_train_list)
        val from = intent.getSerializableExtra("from") as TrainStation
        val togo = intent.getSerializableExtra("togo") as TrainStation
        val date = intent.getSerializableExtra("CalendarDate") as CalendarDate
        TitleBar(this).setTitle("选择车次") { finish() }
        findViewById<TextView>(R.id.train_list_tv_info).text = from.name + " - " + togo.name + "  " + date.year_month_day
        // showTrains runs with the search result once searchTrains delivers it.
        searchTrains(from, togo, date, ::showTrains)
    }

    private fun showTrains(search: Trains.Search) {
        // Prechecking matches trains by train_no. With no "Trains" extra, nothing is prechecked.
        val chosen = (intent.getSerializableExtra("Trains") as ArrayList<*>?)?.map { (it as Trains).train_no } ?: emptyList()
        pickSeveral(search.trains, search.trains.map { it.train_no + "  " + it.start_time + " - " + it.arrive_time },
                { it.train_no in chosen }, "请选择车次", { train, main -> train.isSelect = main }) {
            Intent().putExtra("Trains", it).putExtra("queryKey", search.query_key)
        }
    }
}
