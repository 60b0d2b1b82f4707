/*
 * Keeps the stay as a two-entry list, starting as today and tomorrow. The date row opens the
 * calendar with request code 100, and its result replaces the list. Search checks the city and
 * passes it with both dates to HotelServiceActivity, which reads them as city, start_calendar and
 * end_calendar.
 */
package com.elrevex.enterprisehouse100.hotel.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate
import com.elrevex.enterprisehouse100.unified.calendar.CalendarLauncher
import com.elrevex.enterprisehouse100.util.ToastUtil
import com.elrevex.enterprisehouse100.view.TitleBar
import kotlinx.android.synthetic.main.activity_hotel_book.*
import java.util.Calendar

/**
 * Hotel booking: a city and the stay (check-in and check-out), searched in HotelServiceActivity.
 */
class HotelBookActivity : BaseActivity() {
    /**
     * Holds exactly two entries after onCreate: index 0 is check-in and index 1 is check-out.
     */
    private var dates = ArrayList<CalendarDate>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hotel_book)
        TitleBar(this).setTitle("酒店预订", this)
        val day = Calendar.getInstance()
        dates.add(CalendarDate(day))
        day.add(Calendar.DAY_OF_MONTH, 1)
        dates.add(CalendarDate(day))
        showDates()
        hotel_book_tv_date.setOnClickListener(this)
        hotel_book_tv_search.setOnClickListener(this)
    }

    private fun showDates() {
        hotel_book_tv_date.text = dates[0].month_day + " 至 " + dates[1].month_day
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        @Suppress("UNCHECKED_CAST")
        val picked = data?.getSerializableExtra("CalendarDate") as? ArrayList<CalendarDate>
        if (requestCode == 100 && resultCode == RESULT_OK && picked != null && picked.size == 2) {
            // Sorting with CalendarDate.compare puts the earlier day first whatever order the
            // picker returns, e.g. the 12th and the 10th become a stay from the 10th to the 12th.
            // A result without exactly two days keeps the old stay.
            dates = ArrayList(picked.sortedWith { a, b -> CalendarDate.compare(a, b) })
            showDates()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.toolbar_iv_left -> finish()
            R.id.hotel_book_tv_date -> CalendarLauncher.start(this, 90, 1, 2, dates, 100)
            // isBlank rejects a city made only of spaces, and an accepted city is trimmed before
            // it is sent.
            R.id.hotel_book_tv_search -> if (hotel_book_et_city.text.isBlank()) {
                ToastUtil.show(this, "请输入城市")
            } else {
                startActivity(Intent(this, HotelServiceActivity::class.java)
                        .putExtra("city", hotel_book_et_city.text.toString().trim())
                        .putExtra("start_calendar", dates[0]).putExtra("end_calendar", dates[1]))
            }
        }
    }
}
