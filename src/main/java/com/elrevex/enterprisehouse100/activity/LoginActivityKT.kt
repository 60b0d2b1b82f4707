/*
 * Signs the user in: a tap on the sign-in button fetches the user record and saves it as the
 * signed-in user. It then flags a first sign-in for the home screen, reloads the company's
 * services and returns RESULT_OK to the caller.
 */
package com.elrevex.enterprisehouse100.activity

import android.app.Activity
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
import kotlinx.android.synthetic.main.activity_login.*

/**
 * Sign-in stand-in (sign-in is not rebuilt): loads USER_INFO and keeps it as the signed-in user,
 * then loads the company's services.
 */
class LoginActivityKT : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        TitleBar(this).setTitle("登录", this)
        // Only this button and the title bar are wired to onClick.
        login_tv_sign_in.setOnClickListener(this)
    }

    override fun onClick(v: View) {
        if (v.id == R.id.toolbar_iv_left) {
            finish()
            return
        }
        // Every click other than back sends this request; no credentials are sent.
        HttpRequests.get(ApiUrls.USER_INFO)
                .tag(TAG + "_get_user_info")
                .execute(object : JsonCallback<ResultResponse<UserInfo>>(this, "登录中...") {
                    override fun onSuccess(response: Response<ResultResponse<UserInfo>>) {
                        UserInfo.saveUserInfo(this@LoginActivityKT, response.body().data)
                        // Makes MainActivityKT.onResume show the welfare dialog.
                        MainActivityKT.refreshFistLogin(true)
                        // The application context is used because this screen finishes right away
                        // while the load is still running.
                        MainActivityKT.loadServices(applicationContext)
                        setResult(Activity.RESULT_OK)
                        finish()
                    }

                    override fun onError(response: Response<ResultResponse<UserInfo>>) {
                        // The screen stays open, so the user can tap again.
                        DialogHelper.showMessage(this@LoginActivityKT, response.exception.message)
                    }
                })
    }
}
