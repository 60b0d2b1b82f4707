/*
 * Collects a short remark for one approval and sends it as an agree, reject or comment PUT
 * request. The mode comes from the "title" intent extra and the approval id from the "id" extra,
 * both read lazily so the intent is only touched on first use. setupViews wires the send button to
 * the submit method that matches the mode. Each submit reads the remark at tap time and places it
 * in the URL built by ApiUrls. A body code of "0" closes the screen, any other code toasts the
 * server message, and errors show a dialog.
 */
package com.elrevex.enterprisehouse100.approval.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.approval.bean.ApprovalDetailBean
import com.elrevex.enterprisehouse100.dialog.DialogHelper
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import com.elrevex.enterprisehouse100.util.setTransparentStatusBar
import com.elrevex.enterprisehouse100.util.ToastUtil
import com.elrevex.enterprisehouse100.view.TextBorderView

class ApprovalCommentActivity : BaseActivity() {

    /**
     * intent.extras!! throws if the activity was started with no extras at all; a missing "id" key
     * alone makes getInt return 0, so the requests would target approval 0.
     */
    val commentType by lazy { intent.extras!!.getString("title") }
    val approvalId by lazy { intent.extras!!.getInt("id") }

    /**
     * Request tags built from the class name, for example
     * "ApprovalCommentActivity_create_approval_agreev2"; only the agree and reject requests attach
     * one.
     */
    private val agreeTag = javaClass.simpleName + "_create_approval_agreev2"
    private val rejectTag = javaClass.simpleName + "_create_approval_rejectv2"
    private val commentTag = javaClass.simpleName + "_create_approval_commentv2"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTransparentStatusBar()
        setContentView(R.layout.activity_approval_comment)

        setupViews()
    }

    fun setupViews() {
        findViewById<EditText>(R.id.remark_et_content).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // The counter reads the field's current length instead of the callback arguments,
                // so after typing five characters it shows "5/30"; in this code the 30 is only
                // display text.
                findViewById<TextView>(R.id.remark_tv_size).text = "" + findViewById<EditText>(R.id.remark_et_content).length() + "/30"
            }

            override fun afterTextChanged(s: Editable) {
            }
        })

        // There is no else branch, so a commentType that matches none of the three strings leaves
        // the send button with no click listener.
        when (commentType) {
            "agree" -> {
                findViewById<TextBorderView>(R.id.tbv_send_comment).text = ""
                findViewById<TextView>(R.id.toolbar_title).text = ""
                findViewById<EditText>(R.id.remark_et_content).hint = "请输入同意理由"
                findViewById<TextBorderView>(R.id.tbv_send_comment).setOnClickListener {
                    submitAgree()
                }
            }
            "reject" -> {
                findViewById<TextBorderView>(R.id.tbv_send_comment).text = ""
                findViewById<TextView>(R.id.toolbar_title).text = ""
                findViewById<EditText>(R.id.remark_et_content).hint = ""
                findViewById<TextBorderView>(R.id.tbv_send_comment).setOnClickListener {
                    submitReject()
                }
            }
            "comment" -> {
                findViewById<TextBorderView>(R.id.tbv_send_comment).text = ""
                findViewById<TextView>(R.id.toolbar_title).text = ""
                findViewById<EditText>(R.id.remark_et_content).hint = ""
                findViewById<TextBorderView>(R.id.tbv_send_comment).setOnClickListener {
                    submitComment()
                }
            }
        }

        // The activity itself is the listener, so this tap reaches onClick below.
        findViewById<ImageView>(R.id.toolbar_iv_left).setOnClickListener(this)
    }

    private fun submitAgree() {
        // The remark is read when the button is tapped and passed with the id to agreeUrl, so it
        // travels in the URL and no request body is sent.
        HttpRequests.put(ApiUrls.agreeUrl(approvalId, findViewById<EditText>(R.id.remark_et_content).text.toString()))
                .tag(agreeTag)
                .execute(object : JsonCallback<ApprovalDetailBean>(this@ApprovalCommentActivity, "") {
                    override fun onSuccess(response: Response<ApprovalDetailBean>) {
                        Log.e(TAG, "response:" + response.body().toString())
                        // The screen finishes only on code "0"; on any other code it stays open
                        // with the typed remark still in the field.
                        if (response.isSuccessful && "0" == response.body().code) {
                            ToastUtil.show(this@ApprovalCommentActivity, "同意审批成功！")
                            finish()
                        } else {
                            ToastUtil.show(this@ApprovalCommentActivity, response.body().message)
                        }
                    }

                    override fun onError(response: Response<ApprovalDetailBean>) {
                        // The dialog shows the exception's message with an empty second text
                        // argument.
                        DialogHelper.showMessage(this@ApprovalCommentActivity, response.exception.message, "")
                    }
                })
    }

    private fun submitReject() {
        // The same flow as submitAgree, using rejectRemarkUrl and rejectTag instead.
        HttpRequests.put(ApiUrls.rejectRemarkUrl(approvalId, findViewById<EditText>(R.id.remark_et_content).text.toString()))
                .tag(rejectTag)
                .execute(object : JsonCallback<ApprovalDetailBean>(this@ApprovalCommentActivity, "") {
                    override fun onSuccess(response: Response<ApprovalDetailBean>) {
                        Log.e(TAG, "response:" + response.body().toString())
                        if (response.isSuccessful && "0" == response.body().code) {
                            ToastUtil.show(this@ApprovalCommentActivity, "拒绝审批成功！")
                            finish()
                        } else {
                            ToastUtil.show(this@ApprovalCommentActivity, response.body().message)
                        }
                    }

                    override fun onError(response: Response<ApprovalDetailBean>) {
                        DialogHelper.showMessage(this@ApprovalCommentActivity, response.exception.message, "")
                    }
                })
    }

    private fun submitComment() {
        // Unlike the other two submit methods, this request attaches no tag.
        HttpRequests.put(ApiUrls.commentUrl(approvalId, findViewById<EditText>(R.id.remark_et_content).text.toString()))
                .execute(object : JsonCallback<ApprovalDetailBean>(this@ApprovalCommentActivity, "") {
                    override fun onSuccess(response: Response<ApprovalDetailBean>) {
                        Log.e(TAG, "response:" + response.body().toString())
                        if (response.isSuccessful && "0" == response.body().code) {
                            ToastUtil.show(this@ApprovalCommentActivity, "")
                            finish()
                        } else {
                            ToastUtil.show(this@ApprovalCommentActivity, response.body().message)
                        }
                    }

                    override fun onError(response: Response<ApprovalDetailBean>) {
                        DialogHelper.showMessage(this@ApprovalCommentActivity, response.exception.message, "")
                    }
                })
    }

    override fun onClick(v: View?) {
        // super.onClick runs first, then the back icon finishes the activity; other view ids get
        // no extra handling here.
        super.onClick(v)
        when (v?.id) {
            R.id.toolbar_iv_left -> {
                finish()
            }
        }
    }
}
