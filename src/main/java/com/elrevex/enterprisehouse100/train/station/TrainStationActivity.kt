/*
 * Lists stations from the train_stations array, where each entry is "name|code", and leaves out
 * the station already chosen for the other end. A tap answers RESULT_OK with that station.
 */
package com.elrevex.enterprisehouse100.train.station

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.view.TitleBar

/**
 * Picks a station; the other end of the trip ("from" or "togo") is not offered. Answers "TrainStation".
 */
class TrainStationActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_train_list)
        // A "from" extra means the departure is already set, so this pick is the arrival;
        // otherwise it is the departure and "togo" is the excluded end.
        val picksArrival = intent.hasExtra("from")
        TitleBar(this).setTitle(if (picksArrival) "选择到达站" else "选择出发站") { finish() }
        // When the extra is absent the name is null and no station is filtered out.
        val other = (intent.getSerializableExtra(if (picksArrival) "from" else "togo") as TrainStation?)?.name
        // The text before "|" becomes the name and the text after it becomes the code.
        val stations = resources.getStringArray(R.array.train_stations)
                .map { it.split("|").let { parts -> TrainStation(parts[0], parts[1]) } }
                .filter { it.name != other }
        val list = findViewById<ListView>(R.id.train_list_lv)
        list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, stations.map { it.name })
        list.setOnItemClickListener { _, _, position, _ ->
            setResult(Activity.RESULT_OK, Intent().putExtra("TrainStation", stations[position]))
            finish()
        }
    }
}
