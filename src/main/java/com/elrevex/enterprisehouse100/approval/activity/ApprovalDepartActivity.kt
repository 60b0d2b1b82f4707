/*
 * Lets the user pick one staff member from the server's list and returns that person to the caller
 * as the activity result. The screen first shows the name from the incoming "ApprovalPerson"
 * extra. pickOne then loads the list, filters it, labels it, and on a tap sets RESULT_OK with the
 * chosen item and finishes. pickOne is a generic BaseActivity extension, so it works for any
 * Serializable list.
 */
package com.elrevex.enterprisehouse100.approval.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.approval.bean.ApprovalPerson
import com.elrevex.enterprisehouse100.bean.user.UserInfo
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import java.io.Serializable

/** Picks one staff member and hands it back as "ApprovalPerson". */
class ApprovalDepartActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approval_depart)
        findViewById<TextView>(R.id.toolbar_title).text = "选择人员"
        findViewById<TextView>(R.id.tv_handed).text = (intent.getSerializableExtra("ApprovalPerson") as ApprovalPerson).name
        findViewById<android.view.View>(R.id.toolbar_iv_left).setOnClickListener { finish() }
        // This defaults to false, so unless the caller opts in, the signed-in user's own id is
        // filtered out. Each row then reads as name, a space, then cell; for example, name A and
        // cell 138 shows "A 138".
        val canSelectSelf = intent.getBooleanExtra("canSelectSelf", false)
        pickOne<ApprovalPerson>(ApiUrls.BASE_URL + "approvals/staff", findViewById(R.id.list_people), "ApprovalPerson",
                { canSelectSelf || it.user_id != UserInfo.getUserInfo(context).id }) { it.name + " " + it.cell }
    }
}

/** Lists what url answers (those keep passes) by label; a tap hands the item back under key. */
inline fun <reified T : Serializable> BaseActivity.pickOne(url: String, list: ListView, key: String,
                                                           crossinline keep: (T) -> Boolean, crossinline label: (T) -> String) {
    // items holds exactly the filtered list the adapter shows, so a tapped position maps to the
    // same object. It stays empty until the request succeeds, so there is no row to tap before
    // then.
    val items = ArrayList<T>()
    list.setOnItemClickListener { _, _, position, _ ->
        setResult(Activity.RESULT_OK, Intent().putExtra(key, items[position]))
        finish()
    }
    HttpRequests.get(url).execute(object : JsonCallback<ResultResponse<ArrayList<T>>>(this) {
        override fun onSuccess(response: Response<ResultResponse<ArrayList<T>>>) {
            // Filtering before the labels are built keeps items and the adapter rows the same
            // length and order.
            items.addAll(response.body().data.filter { keep(it) })
            list.adapter = ArrayAdapter(this@pickOne, android.R.layout.simple_list_item_1, items.map { label(it) })
        }
    })
}
