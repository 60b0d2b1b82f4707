/*
 * Shows a paged, pull-to-refresh list of approvals in the "my_approve" scope, fetched over HTTP
 * and rendered by ApprovalListAdapter from the shared dataList. onCreate sets up the views first,
 * then requests page 1. A refresh always starts again at page 1, while load-more requests the page
 * held in pageIndex, which loadData moves forward only after a successful response. The adapter
 * holds the same list instance that loadData changes in place, so new rows appear only after
 * notifyDataSetChanged. A scroll listener shrinks a header background image as the list moves and
 * shows or hides a scroll-to-top button once scrolling stops.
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
import com.elrevex.enterprisehouse100.dialog.DialogHelper
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import com.elrevex.enterprisehouse100.util.setTransparentStatusBar
import com.elrevex.enterprisehouse100.view.EmptyLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_approval_my_appro.*

class ApprovalMyApproActivity : BaseActivity() {

    // Tag attached to every list request; it is built from the class's simple name, so each
    // activity class gets its own tag.
    private val requestTag = this.javaClass.simpleName + "_get_approval_listv2"
    private lateinit var adapter: ApprovalListAdapter
    // The adapter gets this list by reference, so clearing or appending here changes what it shows
    // once it is notified.
    val dataList = ArrayList<ApprovalListBean.DataBean>()
    // EmptyLayout is only built the first time it is used, which happens in initViews.
    private val emptyLayoutLazy: Lazy<EmptyLayout> = lazy { EmptyLayout(this) }
    val emptyLayout: EmptyLayout
        get() = emptyLayoutLazy.value
    // Next page for load-more. It starts at 1, becomes 2 after a successful page-1 load, and then
    // goes up by one after each later page loads.
    private var pageIndex: Int = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTransparentStatusBar()
        setContentView(R.layout.activity_approval_my_appro)
        initViews()
        ApprovalStatusUtil.submitScope("my_approve", this)
        // Page 1 takes the branch in loadData that clears the list and resets the no-more-data
        // state.
        loadData(1)
    }

    fun initViews() {
        emptyLayout.empty.visibility = View.VISIBLE
        emptyLayout.layout_empty_tv_sure.visibility = View.GONE
        emptyLayout.empty.setBackgroundColor(resources.getColor(R.color.transparent))
        emptyLayout.setEmptyText("暂无审批信息")
        recycle_approval.layoutManager = LinearLayoutManager(this)
        adapter = ApprovalListAdapter(R.layout.item_approval, dataList, approval_refreshLayout)


        recycle_approval.adapter = adapter
        approval_refreshLayout.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshlayout: RefreshLayout) {
                loadData(1)
            }

        })

        approval_refreshLayout.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshlayout: RefreshLayout) {
                // A failed request leaves pageIndex unchanged, so the next load-more asks for the
                // same page again.
                loadData(pageIndex)
            }

        })
        img_back.setOnClickListener(this)
        recycle_approval.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val layoutManager = recyclerView?.layoutManager as LinearLayoutManager
                //获取第一个可见view的位置
                val firstItemPosition: Int = layoutManager.findFirstVisibleItemPosition()
                //获取view
                val view = layoutManager.findViewByPosition(firstItemPosition) ?: return
                //计算已滑动的距离
                val scrollY = firstItemPosition * view.height - view.top
                //根据滑动距离调整顶部背景的高度
                if (scrollY > 0 && scrollY < 192) {
                    // Between 0 and 192 px of scroll, the height shrinks from 432 in step with
                    // scrollY; for example, scrollY 100 gives 332. scrollY is only an estimate,
                    // because it assumes every row above is as tall as the first visible one.
                    base_order_iv_top_bg.layoutParams.height = 432 - scrollY
                    base_order_iv_top_bg.requestLayout()
                } else if (scrollY > 192 + 10) {
                    // Past 202 px the height is set to 230 once, and this check avoids calling
                    // requestLayout again. Scroll values from 192 to 202 change nothing and keep
                    // whatever height was set last.
                    if (base_order_iv_top_bg.height > 192 + 38) {
                        base_order_iv_top_bg.layoutParams.height = 192 + 38
                        base_order_iv_top_bg.requestLayout()
                    }
                } else if (scrollY <= 0) {
                    // At the top, the full 432 height is put back, but only if the image is
                    // currently shorter.
                    if (base_order_iv_top_bg.height < 432) {
                        base_order_iv_top_bg.layoutParams.height = 432

                        base_order_iv_top_bg.requestLayout()
                    }
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                val layoutManager = recyclerView?.layoutManager as LinearLayoutManager
                // 只有LinearLayoutManager才有查找第一个和最后一个可见view位置的方法
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    //获取最后一个完全显示的ItemPosition
                    val lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition()
                    // Index 11 is the twelfth row, so the button shows only when at least twelve
                    // rows have been scrolled into full view.
                    if (lastVisibleItem >= 11) {
                        //如果最后一个完全可见的view的索引不小于11就设置按钮可见
                        approval_iv_scroll_top.visibility = View.VISIBLE//按钮可见
                    } else {
                        //设置按钮被隐藏掉
                        approval_iv_scroll_top.visibility = View.GONE//按钮隐藏
                    }

                }


            }

        })


    }

    // page is the page requested by this call, while the field pageIndex is the next page
    // for load-more.
    fun loadData(page: Int) {
        val urlString = ApiUrls.getApprovalListUrl("my_approve", page)
        HttpRequests.get(urlString)
                .tag(requestTag)
                .execute(object : JsonCallback<ApprovalListBean>(context) {
                    override fun onSuccess(response: Response<ApprovalListBean>) {
                        val body = response.body()
                        // Any code other than "0" only stops the refresh and load-more indicators;
                        // the list and pageIndex stay as they were.
                        if (body.code == "0") {
                            val itemBeanList = body.data
                            if (page == 1) {
                                if (!itemBeanList.isEmpty()) {
                                    emptyLayout.setEmptyVisibility(View.GONE)
                                } else {
                                    emptyLayout.setEmptyVisibility(View.VISIBLE)
                                }
                                // The list is cleared before appending, so a refresh replaces the
                                // rows instead of adding duplicates.
                                dataList.clear()
                                this@ApprovalMyApproActivity.pageIndex = page + 1
                                approval_refreshLayout.finishRefresh()
                                approval_refreshLayout.resetNoMoreData()
                            } else {
                                // For example, after page 1 pageIndex is 2; loading page 2 then
                                // makes it 3.
                                this@ApprovalMyApproActivity.pageIndex++
                                approval_refreshLayout.finishLoadMore()
                            }
                            dataList.addAll(itemBeanList)
                            adapter.notifyDataSetChanged()
                        } else {
                            // Both indicators are stopped because the failed request may have come
                            // from either a refresh or a load-more.
                            approval_refreshLayout.finishRefresh()
                            approval_refreshLayout.finishLoadMore()
                        }
                    }

                    override fun onError(response: Response<ApprovalListBean>) {
                        approval_refreshLayout.finishRefresh()
                        approval_refreshLayout.finishLoadMore()
                        // The exception's message is shown in a dialog with a single dismiss
                        // button.
                        DialogHelper.showMessage(context, response.exception.message, "我知道了")
                    }
                })

    }

    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            // img_back sends its clicks here, and it closes the screen; any other id does nothing.
            R.id.img_back -> finish()
        }
    }
}
