package com.elrevex.enterprisehouse100.activity

import android.os.Bundle
import android.view.View
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.http.okgo.utils.JsonUtil
import com.elrevex.enterprisehouse100.view.TitleBar
import kotlinx.android.synthetic.main.activity_plain_target.*

/**
 * A screen the app opens whose own form is not part of this build: its title (or the "title" it
 * is handed) and the extras it is handed, objects as their fields (JSON).
 */
open class PlainTargetActivity(private val pageTitle: String) : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_plain_target)
        TitleBar(this).setTitle(intent.getStringExtra("title") ?: pageTitle, this)
        val extras = intent.extras
        show(extras?.keySet()?.sorted()?.joinToString("\n") { "$it: ${extras.get(it).let { v -> v as? String ?: JsonUtil.toJson(v) }}" } ?: "")
    }

    fun show(text: String) {
        plain_target_tv_info.text = text
    }

    override fun onClick(v: View) {
        if (v.id == R.id.toolbar_iv_left) {
            finish()
        }
    }
}
