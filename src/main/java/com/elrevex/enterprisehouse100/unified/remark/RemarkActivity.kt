/*
 * Edits an order's remark, made of the use and memo texts and the chosen project. All three are
 * read from the starting intent and returned in the same extras with RESULT_OK when the submit
 * view is tapped. The project is held in a field that only onCreate sets, so it goes back exactly
 * as it came in, null included. The two texts are read from their edit fields at the moment of the
 * tap.
 */
package com.elrevex.enterprisehouse100.unified.remark

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.TextView

import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.view.TitleBar

/**
 * Remark of an order: its use, project and memo. Handed and returned as remark_use, remark_attri
 * (ProjectCenter) and remark_memo.
 */
class RemarkActivity : BaseActivity() {

    private var project: ProjectCenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_remark)
        TitleBar(this).setTitle(intent.getStringExtra("title") ?: "备注") { finish() }
        project = intent.getSerializableExtra("remark_attri") as ProjectCenter?
        findViewById<EditText>(R.id.remark_et_use).setText(intent.getStringExtra("remark_use"))
        findViewById<TextView>(R.id.remark_tv_project).text = project?.name
        findViewById<EditText>(R.id.remark_et_memo).setText(intent.getStringExtra("remark_memo"))
        findViewById<View>(R.id.remark_tv_submit).setOnClickListener(this)
    }

    /**
     * Any click reaching this listener sets the result and closes the screen; only the submit view
     * is registered.
     */
    override fun onClick(v: View) {
        setResult(Activity.RESULT_OK, Intent()
                .putExtra("remark_use", findViewById<EditText>(R.id.remark_et_use).text.toString())
                .putExtra("remark_attri", project)
                .putExtra("remark_memo", findViewById<EditText>(R.id.remark_et_memo).text.toString()))
        finish()
    }
}
