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

/** Picks one staff member and hands it back as "ApprovalPerson". */
class ApprovalDepartActivity : BaseActivity() {
    private val people = ArrayList<ApprovalPerson>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_approval_depart)
        findViewById<TextView>(R.id.toolbar_title).text = "选择人员"
        findViewById<TextView>(R.id.tv_handed).text = (intent.getSerializableExtra("ApprovalPerson") as ApprovalPerson).name
        findViewById<android.view.View>(R.id.toolbar_iv_left).setOnClickListener { finish() }
        val canSelectSelf = intent.getBooleanExtra("canSelectSelf", false)
        val list = findViewById<ListView>(R.id.list_people)
        list.setOnItemClickListener { _, _, position, _ ->
            setResult(Activity.RESULT_OK, Intent().putExtra("ApprovalPerson", people[position]))
            finish()
        }
        HttpRequests.get(ApiUrls.BASE_URL + "approvals/staff").execute(object : JsonCallback<ResultResponse<ArrayList<ApprovalPerson>>>(this) {
            override fun onSuccess(response: Response<ResultResponse<ArrayList<ApprovalPerson>>>) {
                people.addAll(response.body().data.filter { canSelectSelf || it.user_id != UserInfo.getUserInfo(context).id })
                list.adapter = ArrayAdapter(context, android.R.layout.simple_list_item_1, people.map { it.name + " " + it.cell })
            }
        })
    }
}
