/*
 * Edits the user's name. A tap on 保存 posts {"user":{"name":...}} to UPDATE_USER, saves the user
 * the server returns, and finishes with RESULT_OK carrying the typed name as the "name" extra.
 */
package com.elrevex.enterprisehouse100.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.bean.user.UserInfo
import com.elrevex.enterprisehouse100.dialog.DialogHelper
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import com.elrevex.enterprisehouse100.view.TitleBar
import kotlinx.android.synthetic.main.activity_my_profile_name.*
import org.json.JSONObject

/**
 * 姓名: saves the name typed here through UPDATE_USER, keeps the saved user and hands the name back
 * to the caller as "name".
 */
class MyProfileNameActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_profile_name)
        TitleBar(this).setTitle("姓名", R.mipmap.icon_back_black_2, this, "保存", this)
    }

    override fun onClick(v: View) {
        // Every click other than 保存, the back icon included, finishes without saving.
        if (v.id != R.id.toolbar_tv_right) {
            finish()
            return
        }
        // Sent exactly as typed; an empty name is not checked here.
        val name = my_profile_name_et.text.toString()
        HttpRequests.post(ApiUrls.UPDATE_USER)
                .upJson(JSONObject().put("user", JSONObject().put("name", name)).toString())
                .execute(object : JsonCallback<ResultResponse<UserInfo>>(this, "") {
                    override fun onSuccess(response: Response<ResultResponse<UserInfo>>) {
                        // The saved user is the server's record, while the result extra carries
                        // the locally typed name.
                        UserInfo.saveUserInfo(this@MyProfileNameActivity, response.body().data)
                        setResult(Activity.RESULT_OK, Intent().putExtra("name", name))
                        finish()
                    }

                    override fun onError(response: Response<ResultResponse<UserInfo>>) {
                        // The screen stays open with the typed text, so the user can retry.
                        DialogHelper.showMessage(this@MyProfileNameActivity, response.exception.message)
                    }
                })
    }
}
