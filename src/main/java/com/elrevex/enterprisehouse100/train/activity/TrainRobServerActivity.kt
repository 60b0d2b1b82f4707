package com.elrevex.enterprisehouse100.train.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import com.elrevex.enterprisehouse100.train.bean.trainlist.Trains
import com.elrevex.enterprisehouse100.train.station.TrainStation
import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate
import com.elrevex.enterprisehouse100.util.ToastUtil
import com.elrevex.enterprisehouse100.view.TitleBar

/**
 * Picks the trains of a rob order among the trains of the day; answers "Trains" (the first chosen
 * is the main one) and the search's "queryKey".
 */
class TrainRobServerActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_train_list)
        val from = intent.getSerializableExtra("from") as TrainStation
        val togo = intent.getSerializableExtra("togo") as TrainStation
        val date = intent.getSerializableExtra("CalendarDate") as CalendarDate
        TitleBar(this).setTitle("选择车次") { finish() }
        findViewById<TextView>(R.id.train_list_tv_info).text = from.name + " - " + togo.name + "  " + date.year_month_day
        HttpRequests.get(ApiUrls.trainSearchUrl(from.code, togo.code, date.yyyy_MM_dd)).tag(TAG + "_search")
                .execute(object : JsonCallback<ResultResponse<Trains.Search>>(this, "加载中...") {
                    override fun onSuccess(response: Response<ResultResponse<Trains.Search>>) {
                        showTrains(response.body().data!!)
                    }

                    override fun onError(response: Response<ResultResponse<Trains.Search>>) {
                        ToastUtil.show(this@TrainRobServerActivity, response.exception.message)
                    }
                })
    }

    private fun showTrains(search: Trains.Search) {
        val chosen = (intent.getSerializableExtra("Trains") as ArrayList<*>?)?.map { (it as Trains).train_no } ?: emptyList()
        val list = findViewById<ListView>(R.id.train_list_lv)
        list.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice,
                search.trains.map { it.train_no + "  " + it.start_time + " - " + it.arrive_time })
        search.trains.forEachIndexed { i, train -> list.setItemChecked(i, train.train_no in chosen) }
        val titleBar = TitleBar(this)
        titleBar.rightText.text = "确定"
        titleBar.rightText.visibility = android.view.View.VISIBLE
        titleBar.rightText.setOnClickListener {
            val trains = ArrayList(search.trains.filterIndexed { i, _ -> list.isItemChecked(i) })
            if (trains.isEmpty()) {
                ToastUtil.show(this, "请选择车次")
            } else {
                trains.forEachIndexed { i, train -> train.isSelect = i == 0 }
                setResult(Activity.RESULT_OK, Intent().putExtra("Trains", trains).putExtra("queryKey", search.query_key))
                finish()
            }
        }
    }
}
