/*
 * Click handler for one sort option: stores its index as the activity's sortIndex, copies that
 * option's text onto the sort tab, then calls sortCheckFilterShow with the same list, so index
 * must be valid for selectList.
 */
package com.elrevex.enterprisehouse100.hotel.activity

import android.view.View

import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.hotel.wight.CheckFilterView
import com.elrevex.enterprisehouse100.reception.wight.SelectView

class SortItemClickListener(private val index: Int,
                            private val activity: HotelServiceActivity,
                            private val selectList: java.util.ArrayList<SelectView>) : View.OnClickListener {
    override fun onClick(v: View?) {
        activity.sortIndex = index
        val sortView = activity.findViewById<CheckFilterView>(R.id.hotel_service_rl_tab_sort)
        sortView.text = selectList[index].getText()
        activity.sortCheckFilterShow(selectList)
    }
}
