/*
 * Shows the approval home screen: a paged list of approval items under a header, three shortcut
 * entries with count badges, and a button that opens a type-choice dialog. initView wires up the
 * adapter, the click listeners and pull-to-refresh, and it must run before loadApprovals or
 * lazyLoad, which use the adapter and the empty layout. loadApprovals sends the list request and a
 * badge-count request together. List results are merged into approvalList, which the adapter
 * shares and getApprovalList exposes, while page holds the next page to fetch. Clicks send
 * logged-out users to login first, and the add button also checks the stored company before it
 * shows the dialog.
 */
package com.elrevex.enterprisehouse100.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.view.ViewGroup
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.LoginActivityKT
import com.elrevex.enterprisehouse100.activity.MainActivityKT
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.approval.ApprovalTypeChoiceDialog
import com.elrevex.enterprisehouse100.approval.activity.ApprovalMyApproActivity
import com.elrevex.enterprisehouse100.approval.activity.ApprovalMyCopyToActivity
import com.elrevex.enterprisehouse100.approval.activity.ApprovalMySendActivity
import com.elrevex.enterprisehouse100.approval.adapter.ApprovalListAdapter
import com.elrevex.enterprisehouse100.approval.bean.ApprovalListBean
import com.elrevex.enterprisehouse100.approval.bean.ApprovalMessageBean
import com.elrevex.enterprisehouse100.bean.user.UserCompany
import com.elrevex.enterprisehouse100.dialog.DialogHelper
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import com.elrevex.enterprisehouse100.util.navigateByType
import com.elrevex.enterprisehouse100.util.StringUtils
import com.elrevex.enterprisehouse100.view.EmptyLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_approval.*

class ApprovalFragmentKT : BaseFragmentKT(), ApprovalTypeChoiceDialog.ApprovalTypeListener {
    // Created in initView with this fragment as its listener, so onTypeSelected receives the
    // user's choice.
    private lateinit var dialog: ApprovalTypeChoiceDialog
    // Next page number for load-more; a page-1 success sets it to 2, and each later success adds
    // one.
    private var page = 1

    // The list request and the badge-count request get separate tags, so each one can be
    // identified on its own.
    private val listTag = javaClass.simpleName + "_get_approval_listv2"
    private val messageTag = javaClass.simpleName + "_get_approval_messagev2"

    private lateinit var adapter: ApprovalListAdapter
    // The adapter holds this same list, so any change made here must be followed by
    // notifyDataSetChanged.
    private val approvalList = arrayListOf<ApprovalListBean.DataBean>()
    private lateinit var emptyLayout: EmptyLayout
    // Inflated only on first use; the recycler's parent supplies the layout params, and attach is
    // false because the adapter adds the view as a header.
    private val headviewLazy = lazy {
        activity!!.layoutInflater.inflate(R.layout.item_head_approval_frag, recycle_approval.parent as ViewGroup, false)
    }

    override fun newInstance(args: Bundle): BaseFragmentKT {
        val approvalFragmentKT = ApprovalFragmentKT()
        approvalFragmentKT.arguments = args
        return approvalFragmentKT
    }

    override fun getLayoutId(): Int = R.layout.fragment_approval

    // The empty layout starts visible, so the empty text shows until a first page with items
    // arrives.
    override fun initView() {
        dialog = ApprovalTypeChoiceDialog(context, this)
        emptyLayout = EmptyLayout(context, getContentView())
        emptyLayout.setEmptyText("暂无审批信息")
        emptyLayout.setEmptyVisibility(View.VISIBLE)
        adapter = ApprovalListAdapter(R.layout.item_approval, approvalList, approval_refreshLayout)
        adapter.addHeaderView(headView)
        recycle_approval.layoutManager = LinearLayoutManager(context)
        recycle_approval.adapter = adapter

        fv_approval_myapro.setOnClickListener(this)
        fv_approval_send.setOnClickListener(this)
        fv_approval_copy_to.setOnClickListener(this)
        rl_approval_add.setOnClickListener(this)

        // Pull-to-refresh always asks for page 1, while load-more asks for the stored next page.
        approval_refreshLayout.setOnRefreshListener(OnRefreshListener { loadApprovals(1) })
        approval_refreshLayout.setOnLoadMoreListener(OnLoadMoreListener { loadApprovals(page) })
    }

    // Reapplies the immersive toolbar on every resume; the cast means the fragment expects
    // MainActivityKT as its host.
    override fun onResume() {
        super.onResume()
        (context as MainActivityKT).setImmerseLayout(toolbar_contain)
    }

    // A pageNum of 1 replaces the list and sets the empty view, and any other value appends. Both
    // requests run on every call, so the badge counts also refresh on load-more.
    fun loadApprovals(pageNum: Int) {
        HttpRequests
                .get(ApiUrls.approvalList(pageNum))
                .tag(listTag)
                .execute(object : JsonCallback<ApprovalListBean>(context) {
                    override fun onSuccess(response: Response<ApprovalListBean>) {
                        if (response.body().code == "0") {
                            val data = response.body().data
                            // Example: a refresh whose page 1 returns 10 items hides the empty
                            // view, clears the list and sets page to 2; the next load-more
                            // requests page 2 and, on success, sets page to 3.
                            if (pageNum == 1) {
                                if (data.isNotEmpty())
                                    emptyLayout.setEmptyVisibility(View.GONE)
                                else
                                    emptyLayout.setEmptyVisibility(View.VISIBLE)
                                approvalList.clear()
                                page = 2
                                approval_refreshLayout.finishRefresh()
                                // Resetting the no-more-data state lets load-more work again after
                                // a refresh.
                                approval_refreshLayout.resetNoMoreData()
                            } else {
                                page += 1
                                approval_refreshLayout.finishLoadMore()
                            }
                            approvalList.addAll(data)
                            adapter.notifyDataSetChanged()
                        } else {
                            // A code other than "0" ends both indicators but leaves the list and
                            // page unchanged.
                            approval_refreshLayout.finishRefresh()
                            approval_refreshLayout.finishLoadMore()
                        }
                    }

                    override fun onError(response: Response<ApprovalListBean>) {
                        approval_refreshLayout.finishRefresh()
                        approval_refreshLayout.finishLoadMore()
                        // Errors also end both indicators, whichever one was running, and show the
                        // exception message in a dialog.
                        DialogHelper.showMessage(context, response.exception.message, "我知道了")
                    }
                })

        HttpRequests
                .get(ApiUrls.approvalMessage)
                .tag(messageTag)
                .execute(object : JsonCallback<ApprovalMessageBean>(context) {
                    override fun onSuccess(response: Response<ApprovalMessageBean>) {
                        if (response.body().code == "0") {
                            val data = response.body().data
                            // Each badge is shown with its count only when the count is nonzero
                            // and hidden at zero; a null data or a code other than "0" leaves the
                            // badges as they were.
                            if (data != null) {
                                if (data.cc_to_my != 0) {
                                    tv_copy_message.visibility = View.VISIBLE
                                    tv_copy_message.text = data.cc_to_my.toString()
                                } else
                                    tv_copy_message.visibility = View.GONE
                                if (data.my_approve != 0) {
                                    tv_myapprovel_message.visibility = View.VISIBLE
                                    tv_myapprovel_message.text = data.my_approve.toString()
                                } else
                                    tv_myapprovel_message.visibility = View.GONE
                                if (data.my_submit != 0) {
                                    tv_send_message.visibility = View.VISIBLE
                                    tv_send_message.text = data.my_submit.toString()
                                } else
                                    tv_send_message.visibility = View.GONE
                            }
                        }
                    }

                    // Failures of the badge-count request are ignored, so the previous badges stay
                    // in place.
                    override fun onError(response: Response<ApprovalMessageBean>?) {}
                })
    }

    override fun onClick(v: View) {
        // Login is checked before any branch, so all four clickable views send logged-out users to
        // the login screen.
        if (!(context as MainActivityKT).isLoggedIn()) {
            startActivity(Intent(context, LoginActivityKT::class.java))
            return
        }
        when (v.id) {
            R.id.fv_approval_myapro//我的审批
            -> startActivity(Intent(context, ApprovalMyApproActivity::class.java))
            R.id.fv_approval_send//我发起的
            -> startActivity(Intent(context, ApprovalMySendActivity::class.java))
            R.id.fv_approval_copy_to//抄送给我的
            -> startActivity(Intent(context, ApprovalMyCopyToActivity::class.java))
            R.id.rl_approval_add -> {
                // The checks run in order: name or phone missing or matching the listed values,
                // then a pending state, then the left-company state. Each check that matches shows
                // its own message and returns, so the dialog opens only when none of them match.
                val userCompany = UserCompany.getUserCompany(context)
                // Only a user belonging to a real company may start an approval
                if (userCompany == null || StringUtils.isEmpty(userCompany.name)
                        || userCompany.name.contains("您还未加入企业哦")
                        || userCompany.name.contains("SampleEnterpriseName")
                        || StringUtils.isEmpty(userCompany.phone)
                        || userCompany.phone.contains("12300000000")) {
                    DialogHelper.showMessage(context, "请先创建或者加入一个公司", "我知道了")
                    return
                }
                if ("未审核" == userCompany.state || "未验证" == userCompany.state || "未通过" == userCompany.state) {
                    DialogHelper.showMessage(context, "等待企业审核中...", "我知道了")
                    return
                }
                if ("已离职" == userCompany.state) {
                    DialogHelper.showMessage(context, "当前企业已离职，请切换别的企业", "我知道了")
                    return
                }
                dialog.show()
            }
        }
    }

    // Navigation is handed to navigateByType with the chosen type string, and then the dialog is
    // closed.
    override fun onTypeSelected(index: Int, type: String) {
        navigateByType(type, context)
        dialog.dismiss()
    }

    private val headView: View
        get() = headviewLazy.value

    // Returns the live list rather than a copy, so callers see, and can change, what the adapter
    // shows.
    fun getApprovalList(): ArrayList<ApprovalListBean.DataBean> {
        return approvalList
    }

    // Runs only when the base class allows lazy loading. A logged-in user gets page 1, while a
    // logged-out user gets an emptied list and the empty view.
    override fun lazyLoad() {
        if (!canLazyLoad()) {
            return
        }
        (context as MainActivityKT).setStatusBarColor(ContextCompat.getColor(context, R.color.transparent_black_alpha_00))
        if ((context as MainActivityKT).isLoggedIn()) {
            loadApprovals(1)
        } else {
            approvalList.clear()
            adapter.notifyDataSetChanged()
            emptyLayout.setEmptyVisibility(View.VISIBLE)
        }
    }
}
