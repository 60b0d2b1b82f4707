package com.elrevex.enterprisehouse100.car.city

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
import com.elrevex.enterprisehouse100.reception.recption.bean.UnifiedBase

/** Picks one city and hands it back as "UnifiedBase". */
class CarCitySearchActivity : BaseActivity() {
    private val cities = ArrayList<UnifiedBase>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_city_search)
        findViewById<TextView>(R.id.toolbar_title).text = "选择城市"
        findViewById<TextView>(R.id.tv_handed).text = if (intent.getBooleanExtra("isApproval", false)) "审批用车城市" else ""
        findViewById<android.view.View>(R.id.toolbar_iv_left).setOnClickListener { finish() }
        val list = findViewById<ListView>(R.id.list_cities)
        list.setOnItemClickListener { _, _, position, _ ->
            setResult(Activity.RESULT_OK, Intent().putExtra("UnifiedBase", cities[position]))
            finish()
        }
        HttpRequests.get(ApiUrls.BASE_URL + "approvals/cities").execute(object : JsonCallback<ResultResponse<ArrayList<UnifiedBase>>>(this) {
            override fun onSuccess(response: Response<ResultResponse<ArrayList<UnifiedBase>>>) {
                cities.addAll(response.body().data)
                list.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, cities.map { it.city_name })
            }
        })
    }
}
