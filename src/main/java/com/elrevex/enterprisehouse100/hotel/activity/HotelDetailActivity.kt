/*
 * Reads the hotel from the intent, shows its star class, lowest price, image categories and rooms,
 * and adds one CheckBox for each entry of filters. Any toggle change reruns filterRooms, which
 * starts again from all rooms and applies each checked filter in turn, so checked filters combine.
 * A book tap in the room adapter comes back through onProductSelect, which shows the chosen
 * product.
 */
package com.elrevex.enterprisehouse100.hotel.activity

import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.hotel.adapter.HotelImageAdapter
import com.elrevex.enterprisehouse100.hotel.adapter.HotelImageUrlAdapter
import com.elrevex.enterprisehouse100.hotel.adapter.HotelRoomTypeAdapter2
import com.elrevex.enterprisehouse100.hotel.bean.HotelDetailBean
import com.elrevex.enterprisehouse100.hotel.helper.RoomFilter
import com.elrevex.enterprisehouse100.http.okgo.utils.JsonUtil
import com.elrevex.enterprisehouse100.view.TitleBar
import kotlinx.android.synthetic.main.activity_hotel_detail.*

/**
 * The hotel "hotel" it is handed: its images by category (a category shows all its images), its rooms,
 * and the room filters as toggles.
 */
class HotelDetailActivity : BaseActivity() {
    private lateinit var hotel: HotelDetailBean.DataBean
    private lateinit var roomAdapter: HotelRoomTypeAdapter2
    // filterRooms maps these positions to RoomFilter calls and the toggles are added in this
    // order, so moving an entry means changing the when in filterRooms as well.
    private val filters = arrayOf("含早", "单早", "双早", "可订", "¥500以下", "免费WiFi", "免费宽带", "大床", "双床", "多床", "免费取消", "付费取消")

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_hotel_detail)
        // The cast throws if the hotel extra is missing or of another type.
        hotel = intent.getSerializableExtra("hotel") as HotelDetailBean.DataBean
        TitleBar(this).setTitle(hotel.name, this)
        hotel_detail_tv_info.text = hotel.star_name + "  ￥" + hotel.min_price + "起"
        hotel_detail_gv_image.adapter = HotelImageAdapter(this, ArrayList(hotel.images))
        hotel_detail_gv_image.setOnItemClickListener { _, _, position, _ ->
            hotel_detail_gv_image.adapter = HotelImageUrlAdapter(this, hotel.images[position].urls)
        }
        for (filter in filters) {
            val toggle = CheckBox(this)
            toggle.text = filter
            toggle.setOnCheckedChangeListener { _, _ -> filterRooms() }
            hotel_detail_ll_filter.addView(toggle)
        }
        roomAdapter = HotelRoomTypeAdapter2(this, hotel.rooms)
        hotel_detail_lv_room.adapter = roomAdapter
    }

    private fun filterRooms() {
        // A JSON round trip gives a fresh copy of the rooms, so filtering never narrows
        // hotel.rooms and unchecking a toggle brings rooms back.
        var rooms = JsonUtil.toList(JsonUtil.toJson(hotel.rooms), HotelDetailBean.DataBean.RoomsBean::class.java)
        for (i in filters.indices) {
            // Child i is taken as the toggle for filters[i], which relies on the toggles being the
            // container's only children; e.g. with 含早 and 大床 checked, rooms pass the breakfast
            // filter and then the big-bed filter.
            if (!(hotel_detail_ll_filter.getChildAt(i) as CheckBox).isChecked) continue
            rooms = when (i) {
                0 -> RoomFilter.filterByBreakfast(rooms)
                1 -> RoomFilter.filterSingleBreakfast(rooms)
                2 -> RoomFilter.filterDoubleBreakfast(rooms)
                3 -> RoomFilter.filterAvailable(rooms)
                4 -> RoomFilter.filterByMaxPrice(rooms, 500f)
                5 -> RoomFilter.filterFreeWifi(rooms)
                6 -> RoomFilter.filterFreeBroadband(rooms)
                7 -> RoomFilter.filterBigBed(rooms)
                8 -> RoomFilter.filterTwinBed(rooms)
                9 -> RoomFilter.filterMultiBed(rooms)
                10 -> RoomFilter.filterFreeCancel(rooms)
                else -> RoomFilter.filterPaidCancel(rooms)
            }
        }
        roomAdapter.setData(rooms)
    }

    fun onProductSelect(product: HotelDetailBean.DataBean.RoomsBean.ProductsBean) {
        hotel_detail_tv_selected.text = "已选：" + product.name + "  ￥" + product.price
    }

    override fun onClick(v: View) {
        if (v.id == R.id.toolbar_iv_left) {
            finish()
        }
    }
}
