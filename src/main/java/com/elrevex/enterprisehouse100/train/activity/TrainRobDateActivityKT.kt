/*
 * Lists the departure days handed in as "CalendarDate" and lets selectDate mark one as the main
 * day. 确定 returns the same day objects under "CalendarDate".
 */
package com.elrevex.enterprisehouse100.train.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ListView
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.train.adapter.TrainRobDateAdapter
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate
import com.elrevex.enterprisehouse100.view.TitleBar

/**
 * The departure days of a rob order ("CalendarDate"): one is the main day; "确定" answers the days
 * with the main day first.
 */
class TrainRobDateActivityKT : BaseActivity() {

    private lateinit var dates: ArrayList<CalendarDate>
    private lateinit var adapter: TrainRobDateAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_train_list)
        @Suppress("UNCHECKED_CAST")
        dates = intent.getSerializableExtra("CalendarDate") as ArrayList<CalendarDate>
        val titleBar = TitleBar(this)
        titleBar.setTitle("选择主要出发日期") { finish() }
        adapter = TrainRobDateAdapter(this, dates)
        findViewById<ListView>(R.id.train_list_lv).adapter = adapter
        titleBar.rightText.text = "确定"
        titleBar.rightText.visibility = View.VISIBLE
        titleBar.rightText.setOnClickListener {
            // Sorting a Boolean descending puts true first, and the sort is stable, so the main
            // day leads and the rest keep their order. For example, [a, b*, c] becomes [b, a, c].
            // With no day selected the order is unchanged.
            setResult(Activity.RESULT_OK, Intent().putExtra("CalendarDate", ArrayList(dates.sortedByDescending { it.isSelect })))
            finish()
        }
    }

    fun selectDate(date: CalendarDate) {
        // Compares by identity, so only this exact object is flagged, even if another date is
        // equal to it.
        dates.forEach { it.isSelect = it === date }
        adapter.notifyDataSetChanged()
    }
}
