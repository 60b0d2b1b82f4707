/*
 * Sets up a city screen with a toolbar title and a back button. It then calls pickOne with the
 * approvals cities URL, the city list view, the key "UnifiedBase", an always-true lambda and a row
 * label taken from city_name.
 */
package com.elrevex.enterprisehouse100.car.city

import android.os.Bundle
import android.widget.TextView
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.approval.activity.pickOne
import com.elrevex.enterprisehouse100.reception.recption.bean.UnifiedBase

/** Picks one city and hands it back as "UnifiedBase". */
class CarCitySearchActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_car_city_search)
        findViewById<TextView>(R.id.toolbar_title).text = "选择城市"
        // The hint line is filled only when the caller sets isApproval. Otherwise it is left
        // empty.
        findViewById<TextView>(R.id.tv_handed).text = if (intent.getBooleanExtra("isApproval", false)) "审批用车城市" else ""
        findViewById<android.view.View>(R.id.toolbar_iv_left).setOnClickListener { finish() }
        pickOne<UnifiedBase>(ApiUrls.BASE_URL + "approvals/cities", findViewById(R.id.list_cities), "UnifiedBase", { true }) { it.city_name }
    }
}
