/*
 * Runs the hotel search from the intent's city and dates plus three conditions held here:
 * starFilter, sortIndex and price. A sort choice through sortCheckFilterShow or a result from
 * HotelScreenNewActivity changes a condition and reruns search, which replaces both the list and
 * the hotels behind it. A row tap passes the matching hotel to HotelDetailActivity.
 */
package com.elrevex.enterprisehouse100.hotel.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.hotel.bean.HotelDetailBean
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import com.elrevex.enterprisehouse100.reception.wight.SelectView
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate
import com.elrevex.enterprisehouse100.util.ToastUtil
import com.elrevex.enterprisehouse100.view.TitleBar
import kotlinx.android.synthetic.main.activity_hotel_service.*

/**
 * The hotels of the "city" for the dates it is handed, sorted by the sort tab and filtered by the
 * filter screen; a row opens the hotel.
 */
class HotelServiceActivity : BaseActivity() {
    // Kept in the companion, so one value is shared by every instance and outlives this screen;
    // onCreate resets it to -1 so each new search starts without a star filter.
    companion object {
        @JvmField
        var starFilter = "-1"
    }

    // sortCheckFilterShow expects this to already hold the chosen sort position.
    var sortIndex = 0
    private var price = 0
    private var hotels: List<HotelDetailBean.DataBean> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hotel_service)
        TitleBar(this).setTitle(intent.getStringExtra("city"), this)
        starFilter = "-1"
        // Every child of the sort panel is cast to SelectView, so the panel must hold nothing
        // else; list index i is the sort position given to that child's listener.
        val selectList = ArrayList((0 until hotel_service_ll_sort.childCount).map { hotel_service_ll_sort.getChildAt(it) as SelectView })
        for (i in selectList.indices) {
            selectList[i].setOnClickListener(SortItemClickListener(i, this, selectList))
        }
        hotel_service_rl_tab_sort.setOnClickListener(this)
        hotel_service_tv_screen.setOnClickListener(this)
        hotel_service_lv.setOnItemClickListener { _, _, position, _ ->
            startActivity(Intent(this, HotelDetailActivity::class.java).putExtra("hotel", hotels[position]))
        }
        search()
    }

    fun sortCheckFilterShow(selectList: ArrayList<SelectView>) {
        for (i in selectList.indices) {
            // Only the entry at sortIndex is marked and the others are cleared; then the panel
            // closes and the search reruns.
            selectList[i].setItemSelect(i == sortIndex)
        }
        hotel_service_ll_sort.visibility = View.GONE
        search()
    }

    private fun search() {
        // Dates are read from the intent on each search, so only starFilter, sortIndex and price
        // differ between searches.
        val start = intent.getSerializableExtra("start_calendar") as CalendarDate
        val end = intent.getSerializableExtra("end_calendar") as CalendarDate
        HttpRequests.get(ApiUrls.hotelSearchUrl(intent.getStringExtra("city"), start.yyyy_MM_dd, end.yyyy_MM_dd, starFilter, sortIndex, price))
                .tag(TAG).execute(object : JsonCallback<ResultResponse<List<HotelDetailBean.DataBean>>>(this) {
                    override fun onSuccess(response: Response<ResultResponse<List<HotelDetailBean.DataBean>>>) {
                        // Null data becomes an empty list, and hotels is replaced together with
                        // the adapter, so a row position always indexes the hotel that row shows.
                        hotels = response.body().data ?: ArrayList()
                        hotel_service_lv.adapter = ArrayAdapter(this@HotelServiceActivity, android.R.layout.simple_list_item_1,
                                hotels.map { it.name + "\n" + it.star_name + "  ￥" + it.min_price + "起" })
                    }

                    override fun onError(response: Response<ResultResponse<List<HotelDetailBean.DataBean>>>) {
                        ToastUtil.show(this@HotelServiceActivity, response.exception.message)
                    }
                })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 100 && resultCode == RESULT_OK && data != null) {
            // Request code 100 matches the HotelScreenNewActivity launch below. A missing
            // starFilter falls back to -1, and a missing price falls back to 0, the first range.
            starFilter = data.getStringExtra("starFilter") ?: "-1"
            price = data.getIntExtra("price", 0)
            search()
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.toolbar_iv_left -> finish()
            R.id.hotel_service_rl_tab_sort -> hotel_service_ll_sort.visibility =
                    if (hotel_service_ll_sort.visibility == View.VISIBLE) View.GONE else View.VISIBLE
            R.id.hotel_service_tv_screen -> startActivityForResult(Intent(this, HotelScreenNewActivity::class.java), 100)
        }
    }
}
