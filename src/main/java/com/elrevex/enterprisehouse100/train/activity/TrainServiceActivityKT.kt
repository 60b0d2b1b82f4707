/*
 * Shows the trains between two stations on a day and opens a detail screen for the tapped one.
 * onCreate reads the stations and the date from the intent and passes showTrains to searchTrains
 * as the callback. When "approve_id" is present, onCreate first rewrites those extras from the
 * approval's order. searchTrains sends the search request and hands the Search answer to the
 * callback. showTrains fills the list and keeps that answer for clicks, so a tapped row position
 * indexes search.trains directly.
 */
package com.elrevex.enterprisehouse100.train.activity

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.flight.city.CityCodes
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import com.elrevex.enterprisehouse100.train.bean.TrainOrderList
import com.elrevex.enterprisehouse100.train.bean.trainlist.Trains
import com.elrevex.enterprisehouse100.train.station.TrainStation
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate
import com.elrevex.enterprisehouse100.util.ToastUtil
import com.elrevex.enterprisehouse100.view.TitleBar

/**
 * The trains between two stations on a day ("from", "togo", "CalendarDate", or the order of an
 * approval); a train opens TrainDetailActivityKT with everything this screen was handed.
 */
class TrainServiceActivityKT : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_train_list)
        // -1 is the default for no approval. Any other id makes the approval order the source of
        // the stations and date, written back into the intent so the reads below and the detail
        // screen both see them.
        if (intent.getIntExtra("approve_id", -1) != -1) {
            val order = (intent.getSerializableExtra("approvalDetail") as TrainOrderList).service_order
            // The station code used for the search is whatever CityCodes.toPinyin returns for the
            // city name, not a picked station's code.
            intent.putExtra("from", TrainStation(order.departure_city_name, CityCodes.toPinyin(order.departure_city_name)))
                    .putExtra("togo", TrainStation(order.arrival_city_name, CityCodes.toPinyin(order.arrival_city_name)))
                    .putExtra("CalendarDate", CalendarDate.parseDate(order.departure_at))
        }
        val from = intent.getSerializableExtra("from") as TrainStation
        val togo = intent.getSerializableExtra("togo") as TrainStation
        val date = intent.getSerializableExtra("CalendarDate") as CalendarDate
        TitleBar(this).setTitle(from.name + " - " + togo.name) { finish() }
        // The info line starts as the year-month-day form of the date; showTrains may append to it
        // later.
        findViewById<TextView>(R.id.train_list_tv_info).text = date.year_month_day
        // The bound reference ::showTrains runs on this activity once the search answers.
        searchTrains(from, togo, date, ::showTrains)
    }

    private fun showTrains(search: Trains.Search) {
        // With no trains, "  暂无车次" is appended after the date, and the adapter below is still set,
        // just empty.
        if (search.trains.isEmpty()) findViewById<TextView>(R.id.train_list_tv_info).append("  暂无车次")
        val list = findViewById<ListView>(R.id.train_list_lv)
        // Each row is number, departure station and time, arrow, arrival station and time, then
        // run time. Rows keep the order of search.trains, so a position maps straight back to its
        // train.
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, search.trains.map {
            it.train_no + "  " + it.from_station + " " + it.start_time + " → " + it.to_station + " " + it.arrive_time + "  " + it.run_time
        })
        // The detail intent copies every extra of this screen, including any approval extras, and
        // adds the tapped Trains and the search's query_key.
        list.setOnItemClickListener { _, _, position, _ ->
            startActivity(Intent(this, TrainDetailActivityKT::class.java).putExtras(intent)
                    .putExtra("Trains", search.trains[position]).putExtra("queryKey", search.query_key))
        }
    }
}

/** Asks for the trains between two stations on a day: show gets the answer, a failure is toasted. */
internal fun BaseActivity.searchTrains(from: TrainStation, togo: TrainStation, date: CalendarDate, show: (Trains.Search) -> Unit) {
    // The tag is the calling class's simple name plus "_search". Stations go by code and the date
    // in its yyyy_MM_dd form.
    HttpRequests.get(ApiUrls.trainSearchUrl(from.code, togo.code, date.yyyy_MM_dd)).tag(javaClass.simpleName + "_search")
            .execute(object : JsonCallback<ResultResponse<Trains.Search>>(this, "加载中...") {
                override fun onSuccess(response: Response<ResultResponse<Trains.Search>>) {
                    show(response.body().data!!)
                }

                override fun onError(response: Response<ResultResponse<Trains.Search>>) {
                    // On failure only the exception message is toasted; show is not called, so the
                    // list is never filled.
                    ToastUtil.show(this@searchTrains, response.exception.message)
                }
            })
}
