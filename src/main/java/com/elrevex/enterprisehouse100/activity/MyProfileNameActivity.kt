package com.elrevex.enterprisehouse100.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.view.TitleBar
import kotlinx.android.synthetic.main.activity_my_profile_name.*

/**
 * 姓名: hands the name typed here back to the caller as "name".
 */
class MyProfileNameActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_profile_name)
        TitleBar(this).setTitle("姓名", R.mipmap.icon_back_black_2, this, "保存", this)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.toolbar_tv_right) {
            setResult(Activity.RESULT_OK, Intent().putExtra("name", my_profile_name_et.text.toString()))
        }
        finish()
    }
}
