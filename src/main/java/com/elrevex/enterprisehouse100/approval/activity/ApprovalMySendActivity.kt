/*
 * Shows the paged list of approvals the user submitted (the "my_submit" scope), fetched over HTTP
 * into one shared list that the adapter displays. onCreate builds the views and then requests page
 * 1. Pull-to-refresh reloads page 1, and load-more requests pageIndex, which only a successful
 * response advances. A scroll listener shrinks a header image as the list moves and shows a
 * scroll-to-top button further down. initViews must run before loadData, because the response
 * callback uses the lateinit adapter.
 */
package com.elrevex.enterprisehouse100.approval.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.approval.ApprovalStatusUtil
import com.elrevex.enterprisehouse100.approval.adapter.ApprovalListAdapter
import com.elrevex.enterprisehouse100.approval.bean.ApprovalListBean
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import com.elrevex.enterprisehouse100.dialog.DialogHelper
import com.elrevex.enterprisehouse100.util.setTransparentStatusBar
import com.elrevex.enterprisehouse100.view.EmptyLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import com.scwang.smartrefresh.layout.api.RefreshLayout
import kotlinx.android.synthetic.main.activity_approval_my_send.*
import java.util.ArrayList

/**
 * 审批单 我发起的
 */
class ApprovalMySendActivity : BaseActivity() {
    /**
     * Every list request carries this tag, so the HTTP layer can identify this screen's requests
     * as one group.
     */
    private val requestTag = javaClass.simpleName + "_get_approval_listv2"

    /**
     * The adapter holds this same list object. loadData changes it in place and then calls
     * notifyDataSetChanged, so assigning a new list here would leave the adapter showing stale
     * data.
     */
    val dataList: ArrayList<ApprovalListBean.DataBean> = arrayListOf()
    val emptyLayout by lazy { EmptyLayout(this) }
    /**
     * This is the next page that load-more will request. It is set to 2 after page 1 succeeds and
     * goes up by one after each later page succeeds. A failure leaves it unchanged, so the next
     * load-more retries the same page.
     */
    private var pageIndex = 1
    private lateinit var adapter: ApprovalListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTransparentStatusBar()
        setContentView(R.layout.activity_approval_my_send)
        initViews()
        // Passes the same scope string that loadData puts into the request URL.
        ApprovalStatusUtil.submitScope("my_submit", this)
        // request data
        loadData(1)
    }

    fun initViews() {
        // The empty view has its confirm button hidden and a transparent background. After that,
        // only a page-1 response changes whether it is shown.
        emptyLayout.empty.visibility = View.VISIBLE
        emptyLayout.layout_empty_tv_sure.visibility = View.GONE
        emptyLayout.empty.setBackgroundColor(resources.getColor(R.color.transparent))
        emptyLayout.setEmptyText("暂无审批信息")

        recycle_approval.layoutManager = LinearLayoutManager(this@ApprovalMySendActivity)
        adapter = ApprovalListAdapter(R.layout.item_approval, dataList, approval_refreshLayout)
        recycle_approval.adapter = adapter

        approval_refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                loadData(1)
            }
        })

        approval_refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // pageIndex already holds the next page number, so it is passed as it is, without
                // adding one.
                loadData(pageIndex)
            }

        })

        img_back.setOnClickListener(this)

        // 滑动变动
        recycle_approval.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                var manager = recyclerView?.layoutManager as LinearLayoutManager
                // The scroll-to-top button is updated only when scrolling stops. It
                // appears once the twelfth row (position 11) is fully visible.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val lastVisibleItem = manager.findLastCompletelyVisibleItemPosition()
                    approval_iv_scroll_top.visibility = if (lastVisibleItem >= 11) View.VISIBLE else View.GONE
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                var manager = recyclerView?.layoutManager as LinearLayoutManager
                val firstItem = manager.findFirstVisibleItemPosition()
                // no child is laid out when the list is empty
                val firstVisibleItemView = manager.findViewByPosition(firstItem) ?: return
                val itemHeight = firstVisibleItemView.height
                // This estimate assumes every row has the same height. For example, first visible
                // item 2, height 100 and top -30 give 2*100+30 = 230 px scrolled.
                val scrollYHeight = firstItem * itemHeight - firstVisibleItemView.top

                // From 1 to 191 px of scroll, the header height is 432 minus the scroll, so 100 px
                // gives 332. Past 202 px it snaps once to 230. Between 192 and 202 px it keeps its
                // current height. At the top it goes back to 432.
                if (scrollYHeight > 0 && scrollYHeight < 192) {
                    base_order_iv_top_bg.layoutParams.height = 432 - scrollYHeight
                    base_order_iv_top_bg.requestLayout()
                } else if (scrollYHeight > 202 && base_order_iv_top_bg.height > 230) {
                    base_order_iv_top_bg.layoutParams.height = 230
                    base_order_iv_top_bg.requestLayout()
                    return
                } else if (scrollYHeight <= 0 && base_order_iv_top_bg.height < 432) {
                    base_order_iv_top_bg.layoutParams.height = 432
                    base_order_iv_top_bg.requestLayout()
                }
            }
        })
    }

    /**
     * 请求数据
     */
    fun loadData(index: Int) {
        val url = ApiUrls.getApprovalListUrl("my_submit", index)
        HttpRequests.get(url).tag(requestTag).execute(object : JsonCallback<ApprovalListBean>(context) {
            override fun onSuccess(response: Response<ApprovalListBean>) {
                // Any code other than "0" only stops both refresh indicators. The list and
                // pageIndex are left unchanged.
                if (response.body().code == "0") {
                    val data = response.body().data
                    // A page-1 result replaces the whole list. It sets the empty view from this
                    // page alone, clears the old rows and re-enables load-more after a
                    // no-more-data state.
                    if (index == 1) {
                        if (data.isNotEmpty()) {
                            emptyLayout.setEmptyVisibility(View.GONE)
                        } else {
                            emptyLayout.setEmptyVisibility(View.VISIBLE)
                        }
                        dataList.clear()
                        pageIndex = 2
                        approval_refreshLayout.finishRefresh()
                        approval_refreshLayout.resetNoMoreData()
                    } else {
                        pageIndex++
                        approval_refreshLayout.finishLoadMore()
                    }
                    // Runs for both paths. After the clear above it fills a fresh list, and
                    // otherwise it appends the new page.
                    dataList.addAll(data)
                    adapter.notifyDataSetChanged()

                } else {
                    approval_refreshLayout.finishRefresh()
                    approval_refreshLayout.finishLoadMore()
                }

            }

            // Stops both indicators, because the failed request may have come from either refresh
            // or load-more, then shows the exception message in a dialog.
            override fun onError(response: Response<ApprovalListBean>) {
                approval_refreshLayout.finishRefresh()
                approval_refreshLayout.finishLoadMore()
                DialogHelper.showMessage(context, response.exception.message, "我知道了")
            }
        })
    }

    /**
     * initViews registered this activity as the back icon's click listener, so that click closes
     * the screen.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.img_back -> finish()
        }
    }

}
