/*
 * Sends approve, remind, reject and scope requests as HTTP PUTs through HttpRequests, and opens
 * ApprovalCommentActivity in agree, reject or comment mode. Each request method builds its URL
 * from ApiUrls and hands a nested JsonCallback subclass that keeps the context used for toasts. A
 * response counts as a success only when it is successful and its body code is the string "0";
 * otherwise the body's message is toasted. The approve and reject callbacks run the caller's
 * success lambda after their toast, and the open methods pass the mode as a "title" extra next to
 * the approval id.
 */
package com.elrevex.enterprisehouse100.approval

import android.content.Context
import android.content.Intent
import android.util.Log

import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.approval.activity.ApprovalCommentActivity
import com.elrevex.enterprisehouse100.approval.bean.ApprovalDetailBean
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import com.elrevex.enterprisehouse100.util.ToastUtil

import org.json.JSONObject

object ApprovalStatusUtil {

    private val TAG = "ApprovalStatusUtil"

    /**
     * The success lambda defaults to a no-op, so callers with no follow-up can leave it out; it
     * runs only after a response whose body code is "0".
     */
    fun approve(id: Int, mContext: Context, success: () -> Unit = {}) {
        HttpRequests.put(ApiUrls.approveUrl(id))
                .execute(ApproveCallback(mContext, success, mContext))
    }

    class ApproveCallback(private val mContext: Context, private val success: () -> Unit,
                          context: Context) : JsonCallback<ApprovalDetailBean>(context) {
        override fun onSuccess(response: Response<ApprovalDetailBean>) {
            Log.e(TAG, "response:" + response.toString())
            // Both checks must hold: a response that arrives fine at the transport level but
            // carries a code other than "0" goes to the else branch and shows the server's
            // message.
            if (response.isSuccessful && "0" == response.body().code) {
                ToastUtil.show(mContext, "提交审批成功!")
                success()
            } else {
                ToastUtil.show(mContext, response.body().message)
            }
        }

        override fun onError(response: Response<ApprovalDetailBean>) {
            // On error the toast shows the exception's message instead of a body message.
            ToastUtil.show(mContext, response.exception.message)
        }
    }

    fun remind(id: Int, mContext: Context) {
        HttpRequests.put(ApiUrls.remindUrl(id))
                .execute(RemindCallback(mContext, mContext))
    }

    class RemindCallback(private val mContext: Context, context: Context) : JsonCallback<ApprovalDetailBean>(context) {
        override fun onSuccess(response: Response<ApprovalDetailBean>) {
            Log.e(TAG, "response:" + response.toString())
            // A reminder has no follow-up lambda; the only outcome is a toast.
            if (response.isSuccessful && "0" == response.body().code) {
                ToastUtil.show(mContext, "已提醒当前审批人")
            } else {
                ToastUtil.show(mContext, response.body().message)
            }
        }

        override fun onError(response: Response<ApprovalDetailBean>) {

        }
    }

    /**
     * Unlike approve, reject has no default for success, so every caller must pass a lambda.
     */
    fun reject(id: Int, mContext: Context, success: () -> Unit) {
        HttpRequests.put(ApiUrls.rejectUrl(id))
                .execute(RejectCallback(mContext, success, mContext))
    }

    class RejectCallback(private val mContext: Context, private val success: () -> Unit, context: Context) : JsonCallback<ApprovalDetailBean>(context) {
        override fun onSuccess(response: Response<ApprovalDetailBean>) {
            Log.e(TAG, "response:" + response.toString())
            if (response.isSuccessful && "0" == response.body().code) {
                ToastUtil.show(mContext, "")
                success()
            } else {
                ToastUtil.show(mContext, response.body().message)
            }
        }

        override fun onError(response: Response<ApprovalDetailBean>) {
            ToastUtil.show(mContext, response.exception.message)
        }
    }

    /**
     * Wraps the scope in a JSON object sent as the request body, so a scope of "all" goes out as
     * {"scope":"all"}; the URL carries no id.
     */
    fun submitScope(scope: String, mContext: Context) {
        val json = JSONObject()
        json.put("scope", scope)
        HttpRequests.put(ApiUrls.scopeUrl)
                .upJson(json.toString())
                .execute(ScopeSubmitCallback(mContext, mContext))
    }

    class ScopeSubmitCallback(private val mContext: Context, context: Context) : JsonCallback<ApprovalDetailBean>(context) {
        override fun onSuccess(response: Response<ApprovalDetailBean>) {

        }

        override fun onError(response: Response<ApprovalDetailBean>) {

        }
    }

    /**
     * The id extra is read back in the activity as approvalId, and the "title" value must match
     * one of the three strings its setupViews switches on.
     */
    fun openAgreeComment(id: Int, mContext: Context) {
        val intent = Intent(mContext, ApprovalCommentActivity::class.java)
        intent.putExtra("title", "agree")
        intent.putExtra("id", id)
        mContext.startActivity(intent)
    }

    fun openRejectComment(id: Int, mContext: Context) {
        val intent = Intent(mContext, ApprovalCommentActivity::class.java)
        intent.putExtra("title", "reject")
        intent.putExtra("id", id)
        mContext.startActivity(intent)
    }

    /**
     * The same launch as the two methods above, differing only in the "comment" mode string.
     */
    fun openCommentComment(id: Int, mContext: Context) {
        val intent = Intent(mContext, ApprovalCommentActivity::class.java)
        intent.putExtra("title", "comment")
        intent.putExtra("id", id)
        mContext.startActivity(intent)
    }
}
