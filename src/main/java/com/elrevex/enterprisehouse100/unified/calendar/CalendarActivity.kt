/*
 * Lists consecutive days starting today, checks the days handed in, and answers with an ArrayList
 * of CalendarDate under "CalendarDate". With max_count 1, a tap answers at once. With more, taps
 * toggle checks, a tap past the limit is undone, and the title bar's "确定" answers with the checked
 * days.
 */
package com.elrevex.enterprisehouse100.unified.calendar

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView

import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.util.ToastUtil
import com.elrevex.enterprisehouse100.view.TitleBar
import java.util.Calendar

/**
 * The days from today on (extra "days"); one tap answers when one day may be chosen, otherwise
 * "确定" answers with the checked days (at most "max_count").
 */
class CalendarActivity : BaseActivity() {

    private val dates = ArrayList<CalendarDate>()
    private var maxCount = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_calendar)
        // A missing extra means a single pick.
        maxCount = intent.getIntExtra("max_count", 1)
        val titleBar = TitleBar(this)
        titleBar.setTitle(intent.getStringExtra("title")) { finish() }
        val day = Calendar.getInstance()
        // "days" defaults to 30. For example, 3 gives today, tomorrow and the day after; add rolls
        // over month and year ends.
        for (i in 0 until intent.getIntExtra("days", 30)) {
            // The CalendarDate constructor copies year, month and day out of the Calendar, so
            // advancing the same day object afterwards leaves earlier entries unchanged.
            dates.add(CalendarDate(day))
            day.add(Calendar.DAY_OF_MONTH, 1)
        }
        val listView = findViewById<ListView>(R.id.calendar_lv)
        listView.choiceMode = if (maxCount == 1) ListView.CHOICE_MODE_SINGLE else ListView.CHOICE_MODE_MULTIPLE
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, dates.map { it.yyyy_MM_dd })
        @Suppress("UNCHECKED_CAST")
        val selected = intent.getSerializableExtra("CalendarDate") as ArrayList<CalendarDate>?
        selected?.forEach { date -> dates.indexOfFirst { it.yyyy_MM_dd == date.yyyy_MM_dd }.let { if (it >= 0) listView.setItemChecked(it, true) } }
        listView.setOnItemClickListener { _, _, position, _ ->
            if (maxCount == 1) {
                answer(arrayListOf(dates[position]))
            } else if (listView.checkedItemCount > maxCount) {
                listView.setItemChecked(position, false)
                ToastUtil.show(this, "最多选择" + maxCount + "天")
            }
        }
        if (maxCount > 1) {
            titleBar.rightText.text = "确定"
            titleBar.rightText.visibility = android.view.View.VISIBLE
            titleBar.rightText.setOnClickListener {
                // The answer keeps list order (earliest day first), not tap order.
                val checked = ArrayList(dates.filterIndexed { i, _ -> listView.isItemChecked(i) })
                if (checked.isEmpty()) ToastUtil.show(this, "请选择日期") else answer(checked)
            }
        }
    }

    private fun answer(chosen: ArrayList<CalendarDate>) {
        setResult(Activity.RESULT_OK, Intent().putExtra("CalendarDate", chosen))
        finish()
    }
}
