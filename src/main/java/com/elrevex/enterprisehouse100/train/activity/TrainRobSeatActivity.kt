package com.elrevex.enterprisehouse100.train.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.train.bean.TrainOrderList
import com.elrevex.enterprisehouse100.train.bean.trainlist.Seat
import com.elrevex.enterprisehouse100.train.bean.trainlist.Trains
import com.elrevex.enterprisehouse100.util.ToastUtil
import com.elrevex.enterprisehouse100.view.TitleBar

/**
 * Picks the seat classes of a rob order among those of the chosen "Trains" (with an approval's
 * order, only its approved seat classes); answers "Seats", the first chosen being the main one.
 */
class TrainRobSeatActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_train_list)
        val titleBar = TitleBar(this)
        titleBar.setTitle("选择坐席") { finish() }
        val approved = (intent.getSerializableExtra("approvalDetail") as TrainOrderList?)?.service_order?.tickets?.map { it.seat_category_name }
        val seats = (intent.getSerializableExtra("Trains") as ArrayList<*>).flatMap { (it as Trains).seats }
                .distinctBy { it.seatName }.filter { approved == null || it.seatName in approved }
        val chosen = (intent.getSerializableExtra("Seats") as ArrayList<*>?)?.map { (it as Seat).seatName } ?: emptyList()
        val list = findViewById<ListView>(R.id.train_list_lv)
        list.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, seats.map { it.seatName })
        seats.forEachIndexed { i, seat -> list.setItemChecked(i, seat.seatName in chosen) }
        titleBar.rightText.text = "确定"
        titleBar.rightText.visibility = android.view.View.VISIBLE
        titleBar.rightText.setOnClickListener {
            val picked = ArrayList(seats.filterIndexed { i, _ -> list.isItemChecked(i) })
            if (picked.isEmpty()) {
                ToastUtil.show(this, "请选择坐席")
            } else {
                picked.forEachIndexed { i, seat -> seat.isSelect = i == 0 }
                setResult(Activity.RESULT_OK, Intent().putExtra("Seats", picked))
                finish()
            }
        }
    }
}
