/*
 * Shows a star list and a price list; a price tap records its position and marks it in the
 * adapter. Every click on the title bar finishes the screen, but only 确定 sets RESULT_OK with both
 * values, so the back arrow leaves the caller's filter unchanged.
 */
package com.elrevex.enterprisehouse100.hotel.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.hotel.adapter.HotelScreenAdapter
import com.elrevex.enterprisehouse100.hotel.adapter.SelectListAdapter
import com.elrevex.enterprisehouse100.view.TitleBar
import kotlinx.android.synthetic.main.activity_hotel_screen_new.*

/**
 * The hotel filter: star classes and a price range, returned as "starFilter" and "price".
 */
class HotelScreenNewActivity : BaseActivity() {
    // A plain Java field that starts at -1; this class sends it as it stands.
    @JvmField
    var starFilter = "-1"
    // A position in hotel_price_ranges; 0 is the first range, preselected in onCreate.
    private var price = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hotel_screen_new)
        TitleBar(this).setTitle("筛选", R.mipmap.icon_back_black_2, this, "确定", this)
        hotel_screen_lv_star.adapter = HotelScreenAdapter(this)
        val priceAdapter = SelectListAdapter(this)
        priceAdapter.setItems(resources.getStringArray(R.array.hotel_price_ranges))
        priceAdapter.setSelection(false, 0, priceAdapter.items[0])
        hotel_screen_lv_price.adapter = priceAdapter
        hotel_screen_lv_price.setOnItemClickListener { _, _, position, _ ->
            price = position
            priceAdapter.setSelection(false, position, priceAdapter.items[position])
        }
    }

    override fun onClick(v: View) {
        if (v.id == R.id.toolbar_tv_right) {
            setResult(RESULT_OK, Intent().putExtra("starFilter", starFilter).putExtra("price", price))
        }
        finish()
    }
}
