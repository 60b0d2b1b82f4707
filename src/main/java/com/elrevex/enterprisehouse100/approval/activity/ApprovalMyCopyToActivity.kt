/*
 * Shows a paged list of approvals copied to the current user, fetched from the server and shown in
 * a RecyclerView inside a SmartRefreshLayout. `onCreate` builds the views, then requests page 1.
 * Pull-to-refresh always reloads page 1, and load-more asks for `pageIndex`. `loadList` fills the
 * shared `dataList` in place and then notifies the adapter. A scroll listener shrinks the top
 * background as the list moves and shows a scroll-to-top button once the list rests far enough
 * down.
 */
package com.elrevex.enterprisehouse100.approval.activity

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.approval.ApprovalStatusUtil
import com.elrevex.enterprisehouse100.approval.adapter.ApprovalListAdapter
import com.elrevex.enterprisehouse100.approval.bean.ApprovalListBean
import com.elrevex.enterprisehouse100.dialog.DialogHelper
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import com.elrevex.enterprisehouse100.util.setTransparentStatusBar
import com.elrevex.enterprisehouse100.view.EmptyLayout
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

/**
 * 审批（抄送我的）
 */
class ApprovalMyCopyToActivity : BaseActivity() {
    /**
     * Assigned in `initView`, which `onCreate` runs before the first `loadList` call, because the
     * success callback uses it.
     */
    private lateinit var adapter: ApprovalListAdapter
    /**
     * Attached to every list request built from this class name plus a fixed suffix, so these
     * requests share one tag.
     */
    private val requestTag = javaClass.simpleName + "_get_approval_listv2"
    /**
     * The same list object is handed to the adapter, so `loadList` must change it in place and
     * then call `notifyDataSetChanged` for the rows to update.
     */
    val dataList = ArrayList<ApprovalListBean.DataBean>()
    val emptyLayout by lazy { EmptyLayout(this) }
    /**
     * Holds the next page that load-more will ask for. It becomes 2 after page 1 succeeds and goes
     * up by one after each later page succeeds. Failed calls leave it as it is, so a retry asks
     * for the same page.
     */
    private var pageIndex = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTransparentStatusBar()
        setContentView(R.layout.activity_approval_my_copyto)
        // This must run before `loadList(1)` so that `adapter` is set when the response arrives.
        initView()
        ApprovalStatusUtil.submitScope("cc_to_my", this)
        loadList(1)

    }

    fun initView() {
        // The empty view gets a transparent background, this message and no confirm button. Its
        // visibility is set again by `loadList` after page 1 returns.
        emptyLayout.empty.visibility = View.VISIBLE
        emptyLayout.layout_empty_tv_sure.visibility = View.GONE
        emptyLayout.empty.setBackgroundColor(resources.getColor(R.color.transparent))
        emptyLayout.setEmptyText("暂无审批信息")
        findViewById<RecyclerView>(R.id.recycle_approval).layoutManager = LinearLayoutManager(this)
        adapter = ApprovalListAdapter(R.layout.item_approval, dataList, findViewById<SmartRefreshLayout>(R.id.approval_refreshLayout))
        findViewById<RecyclerView>(R.id.recycle_approval).adapter = adapter
        findViewById<SmartRefreshLayout>(R.id.approval_refreshLayout).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // A refresh always restarts from page 1, and the success path for page 1 clears
                // the old rows.
                loadList(1)
            }
        })
        findViewById<SmartRefreshLayout>(R.id.approval_refreshLayout).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Load-more uses the page counter that `loadList` keeps.
                loadList(pageIndex)
            }
        })
        findViewById<ImageView>(R.id.img_back).setOnClickListener(this)

        findViewById<RecyclerView>(R.id.recycle_approval).setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager = recyclerView?.layoutManager as LinearLayoutManager
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //获取最后一个完全显示的ItemPosition
                    val lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition()
                    // This is checked only when scrolling stops. The button appears once the last
                    // fully visible row index is 11 or higher, which is the 12th row or beyond.
                    if (lastVisibleItem >= 11) {
                        //最后完全显示的位置不小于11时显示回到顶部按钮
                        findViewById<ImageView>(R.id.approval_iv_scroll_top).visibility =
                                View.VISIBLE
                    } else {
                        findViewById<ImageView>(R.id.approval_iv_scroll_top).visibility = View.GONE
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView?.layoutManager as LinearLayoutManager
                val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                val firstVisibleItemView = layoutManager.findViewByPosition(firstVisibleItem) ?: return
                // This estimates the scroll offset and assumes all rows share the first row's
                // height. For example, with first row 2, height 100 and top -30, the offset is
                // 2*100+30 = 230.
                val scrollY = firstVisibleItem * firstVisibleItemView.height - firstVisibleItemView.top
                //根据滑动距离调整顶部背景高度
                if (scrollY in 1..191) {
                    findViewById<RelativeLayout>(R.id.base_order_iv_top_bg).layoutParams.height = 432 - scrollY
                    findViewById<RelativeLayout>(R.id.base_order_iv_top_bg).requestLayout()
                } else if (scrollY > 202 && findViewById<RelativeLayout>(R.id.base_order_iv_top_bg).height > 230) {
                    findViewById<RelativeLayout>(R.id.base_order_iv_top_bg).layoutParams.height = 230
                    findViewById<RelativeLayout>(R.id.base_order_iv_top_bg).requestLayout()
                } else if (scrollY <= 0 && findViewById<RelativeLayout>(R.id.base_order_iv_top_bg).height < 432) {
                    findViewById<RelativeLayout>(R.id.base_order_iv_top_bg).layoutParams.height = 432
                    findViewById<RelativeLayout>(R.id.base_order_iv_top_bg).requestLayout()
                }
            }
        })
    }

    /**
     * Fetches one page of the copied-to-me list. Page 1 replaces the rows and ends the refresh;
     * any other page appends rows and ends the load-more.
     */
    fun loadList(pageNo: Int) {
        HttpRequests.get(ApiUrls.getApprovalListUrl("cc_to_my", pageNo))
                .tag(requestTag)
                .execute(object : JsonCallback<ApprovalListBean>(this@ApprovalMyCopyToActivity.context) {
                    override fun onSuccess(response: Response<ApprovalListBean>) {
                        // Any code other than "0" only stops both spinners and leaves the rows and
                        // page counter as they were.
                        if (response.body().code == "0") {
                            val list = response.body().data
                            if (pageNo == 1) {
                                if (list.isNotEmpty())
                                    emptyLayout.setEmptyVisibility(View.GONE)
                                else
                                    emptyLayout.setEmptyVisibility(View.VISIBLE)
                                // Clearing before the `addAll` below is what makes a refresh
                                // replace the rows instead of adding to them.
                                dataList.clear()
                                pageIndex = 2
                                findViewById<SmartRefreshLayout>(R.id.approval_refreshLayout).finishRefresh()
                                // This re-enables load-more after a refresh, in case an earlier
                                // state marked the list as having no more data.
                                findViewById<SmartRefreshLayout>(R.id.approval_refreshLayout).resetNoMoreData()
                            } else {
                                pageIndex++
                                findViewById<SmartRefreshLayout>(R.id.approval_refreshLayout).finishLoadMore()
                            }
                            dataList.addAll(list)
                            adapter.notifyDataSetChanged()
                        } else {
                            // Both spinners are stopped because this callback doesn't know whether
                            // a refresh or a load-more started the request.
                            findViewById<SmartRefreshLayout>(R.id.approval_refreshLayout).finishRefresh()
                            findViewById<SmartRefreshLayout>(R.id.approval_refreshLayout).finishLoadMore()
                        }
                    }

                    override fun onError(response: Response<ApprovalListBean>) {
                        findViewById<SmartRefreshLayout>(R.id.approval_refreshLayout).finishRefresh()
                        findViewById<SmartRefreshLayout>(R.id.approval_refreshLayout).finishLoadMore()
                        // Stops both spinners and shows the exception message in a dialog.
                        // `pageIndex` is not changed.
                        DialogHelper.showMessage(this@ApprovalMyCopyToActivity.context, response.exception.message, "")
                    }
                })
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        // Only the back image is handled here, which closes the screen. Every click still goes to
        // the base class first.
        when (v?.id) {
            R.id.img_back -> finish()
        }
    }
}
