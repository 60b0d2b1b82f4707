/*
 * Collects an international flight search: two spinners give the departure and arrival cities,
 * plus the outbound date and, while the return box is ticked, a return date. Each date label opens
 * a calendar through CalendarLauncher with request code 100 or 200. onActivityResult writes the
 * pick into date or backDate, and showDates then refreshes both labels. search checks that the
 * cities differ and that the return is not before the outbound. It then starts
 * FlightServiceActivity with the cities, the dates and the isSingle flag.
 */
package com.elrevex.enterprisehouse100.flight.international.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.flight.city.bean.City
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate
import com.elrevex.enterprisehouse100.unified.calendar.CalendarLauncher
import com.elrevex.enterprisehouse100.util.ToastUtil
import com.elrevex.enterprisehouse100.view.TitleBar
import kotlinx.android.synthetic.main.activity_flight_home.*
import java.util.Calendar

/** 国际机票: from and to city, the day out, one way or return with the day back; search. */
class FlightHomeActivity : BaseActivity() {
    private var date = CalendarDate()
    /**
     * The return date starts three days after today, so on the 10th it defaults to the 13th.
     */
    private var backDate = CalendarDate(Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 3) })

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flight_home)
        TitleBar(this).setTitle("国际机票", this)
        // The arrival spinner starts at position 2 while the departure spinner keeps its default
        // of 0. This keeps a first search from failing the same-city check.
        flight_home_to.setSelection(2)
        // Only the return date row is hidden; backDate keeps its value while the box is unticked.
        flight_home_return.setOnCheckedChangeListener { _, checked ->
            flight_home_back_date.visibility = if (checked) View.VISIBLE else View.GONE
        }
        flight_home_date.setOnClickListener(this)
        flight_home_back_date.setOnClickListener(this)
        flight_home_search.setOnClickListener(this)
        showDates()
    }

    private fun showDates() {
        flight_home_date.text = "去程 " + date.yyyy_MM_dd
        flight_home_back_date.text = "返程 " + backDate.yyyy_MM_dd
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.toolbar_iv_left -> finish()
            // Request code 100 marks the outbound pick and 200 the return pick; onActivityResult
            // tells them apart by these codes.
            R.id.flight_home_date -> CalendarLauncher.launch(this, 180, 1, date, 100)
            R.id.flight_home_back_date -> CalendarLauncher.launch(this, 180, 1, backDate, 200)
            R.id.flight_home_search -> search()
        }
    }

    private fun search() {
        val back = flight_home_return.isChecked
        // Cities are compared by their spinner position, not by name.
        if (flight_home_from.selectedItemPosition == flight_home_to.selectedItemPosition) {
            ToastUtil.show(this, "出发城市和到达城市不能相同")
        } else if (back && CalendarDate.compare(date, backDate) == 1) {
            ToastUtil.show(this, "返程日期不能早于去程日期")
        } else {
            startActivity(Intent(this, FlightServiceActivity::class.java)
                    .putExtra("fromCity", City(flight_home_from.selectedItem.toString()))
                    .putExtra("togoCity", City(flight_home_to.selectedItem.toString()))
                    .putExtra("date", date.yyyy_MM_dd)
                    .putExtra("back_date", if (back) backDate.yyyy_MM_dd else null)
                    .putExtra("isSingle", !back))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled pick, or one without data, leaves both dates unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) return
        // The calendar answers with a list under "CalendarDate", and only its first entry is used.
        val chosen = (data.getSerializableExtra("CalendarDate") as ArrayList<*>)[0] as CalendarDate
        // Every request code other than 100 updates the return date.
        if (requestCode == 100) date = chosen else backDate = chosen
        showDates()
    }
}
