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
        TitleBar(this).setTitle("选择坐席") { finish() }
        val approved = (intent.getSerializableExtra("approvalDetail") as TrainOrderList?)?.service_order?.tickets?.map { it.seat_category_name }
        val seats = (intent.getSerializableExtra("Trains") as ArrayList<*>).flatMap { (it as Trains).seats }
                .distinctBy { it.seatName }.filter { approved == null || it.seatName in approved }
        val chosen = (intent.getSerializableExtra("Seats") as ArrayList<*>?)?.map { (it as Seat).seatName } ?: emptyList()
        pickSeveral(seats, seats.map { it.seatName }, { it.seatName in chosen }, "请选择坐席", { seat, main -> seat.isSelect = main }) {
            Intent().putExtra("Seats", it)
        }
    }
}

/**
 * Lists labels to check (checked: those already chosen) and a 确定 that answers the checked items,
 * the first made the main one by select; with none checked it toasts empty.
 */
internal fun <T> BaseActivity.pickSeveral(items: List<T>, labels: List<String>, checked: (T) -> Boolean, empty: String,
                                          select: (T, Boolean) -> Unit, answer: (ArrayList<T>) -> Intent) {
    val list = findViewById<ListView>(R.id.train_list_lv)
    list.choiceMode = ListView.CHOICE_MODE_MULTIPLE
    list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, labels)
    items.forEachIndexed { i, item -> list.setItemChecked(i, checked(item)) }
    val titleBar = TitleBar(this)
    titleBar.rightText.text = "确定"
    titleBar.rightText.visibility = android.view.View.VISIBLE
    titleBar.rightText.setOnClickListener {
        val picked = ArrayList(items.filterIndexed { i, _ -> list.isItemChecked(i) })
        if (picked.isEmpty()) {
            ToastUtil.show(this, empty)
        } else {
            picked.forEachIndexed { i, item -> select(item, i == 0) }
            setResult(Activity.RESULT_OK, answer(picked))
            finish()
        }
    }
}
