package com.elrevex.enterprisehouse100.unified.calendar

import android.app.Activity
import android.content.Intent

/**
 * Opens the calendar for result; the answer is the extra "CalendarDate", an ArrayList<CalendarDate>.
 */
object CalendarLauncher {

    /** Picks one day out of the next [days], with [selected] shown as chosen. */
    @JvmStatic
    fun launch(activity: Activity, days: Int, type: Int, selected: CalendarDate, requestCode: Int) {
        start(activity, days, type, 1, arrayListOf(selected), requestCode)
    }

    /** Picks up to [maxCount] days out of the next [days]; [type] 2 is the departure days of a train. */
    @JvmStatic
    fun start(activity: Activity, days: Int, type: Int, maxCount: Int, selected: ArrayList<CalendarDate>, requestCode: Int) {
        activity.startActivityForResult(Intent(activity, CalendarActivity::class.java)
                .putExtra("days", days)
                .putExtra("title", if (type == 2) "选择出发日期" else "选择日期")
                .putExtra("max_count", maxCount)
                .putExtra("CalendarDate", selected), requestCode)
    }
}
