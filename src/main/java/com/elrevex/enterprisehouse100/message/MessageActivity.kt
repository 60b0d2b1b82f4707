/*
 * Shows the user's notifications as a paged list, with a four-column grid of message categories as
 * the list's header, all loaded from the server. A load starts on resume, on pull-to-refresh or on
 * load-more. On success it updates the unread banner, rebuilds the category grid only for page 1,
 * then replaces or appends the content items and advances `page`. `page` is the shared cursor:
 * onResume and refresh reset it to 1, and any non-empty response moves it on by one. Both adapters
 * wrap this activity's own lists, so the lists are changed in place and each change is followed by
 * notifyDataSetChanged.
 */
package com.elrevex.enterprisehouse100.message

import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.hotel.wight.MyRecycleView
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.message.bean.AllDetailItem
import com.elrevex.enterprisehouse100.message.bean.Message
import com.elrevex.enterprisehouse100.message.bean.NotificationBean
import com.elrevex.enterprisehouse100.view.TitleBar
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

class MessageActivity : BaseActivity() {

    private lateinit var toolbarLayout : TitleBar
    /**
     * Backing list for messageAdapter; updateCategories clears and refills it in place so the
     * adapter keeps seeing the same list.
     */
    private val categories =java.util.ArrayList<Message>()
    private lateinit var  messageAdapter : MessageAdatper
    /**
     * Backing list for contentAdapter; replaced on page 1 and appended to on later pages.
     */
    private val contentItems = java.util.ArrayList<AllDetailItem>()
    private lateinit var contentAdapter : MessageContentAdapter

    /**
     * Next page to request, starting at 1. Example: page 1 returns 10 items, page becomes 2, and
     * the next load-more asks for page 2.
     */
    private var page = 1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message)

        initViews()
    }

    override fun onResume() {
        super.onResume()
        // Resetting here means that coming back to this screen reloads from the first page and
        // replaces the list instead of appending to it.
        page = 1
        loadMessages()
    }

    private fun initViews(){
        toolbarLayout = TitleBar(this)
        toolbarLayout.setTitle("消息",this)

        // The root of R.layout.message_head must be a MyRecycleView, or this cast throws.
        val headView  = View.inflate(this,R.layout.message_head,null) as MyRecycleView
        headView.layoutManager = GridLayoutManager(this,4)

        findViewById<RecyclerView>(R.id.message_recycle_content).layoutManager = LinearLayoutManager(this)


        messageAdapter = MessageAdatper(R.layout.item_message,categories)

        contentAdapter = MessageContentAdapter(contentItems)
        // the category grid is shown as the list's header
        contentAdapter.addHeaderView(headView,0)

        // The header grid and the content rows now share one scrolling RecyclerView.
        findViewById<RecyclerView>(R.id.message_recycle_content).adapter  = contentAdapter

        headView.adapter = messageAdapter

        findViewById<TextView>(R.id.tv_message_clearall).setOnClickListener(this)

        findViewById<SmartRefreshLayout>(R.id.smart_content).setOnRefreshListener(object : OnRefreshListener {

            override fun onRefresh(refreshLayout: RefreshLayout) {
               page = 1
                loadMessages()
            }
        })

        findViewById<SmartRefreshLayout>(R.id.smart_content).setOnLoadMoreListener(object : OnLoadMoreListener {

            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Load-more leaves page alone and requests whatever page updateContent last
                // advanced it to.
                loadMessages()
            }
        })
    }


    override fun onClick(v: View){
        when(v.id){
            R.id.toolbar_iv_left ->{
                finish()
            }
            R.id.tv_message_clearall->{
                markAllRead("")
            }

        }
    }


    /**
     * The clear-all link passes an empty category. The grid is rebuilt from the returned data and
     * the banner hidden only when the server reports no unread notifications; otherwise the screen
     * is left as it was.
     */
    fun markAllRead(category: String) {
        HttpRequests.post(ApiUrls.READ_ALL_MESSAGE).tag(javaClass.simpleName + "_read_all_message").params("category", category).execute(object : JsonCallback<ResultResponse<NotificationBean.DataBean>>(this, "") {
            override fun onSuccess(response: com.elrevex.enterprisehouse100.http.okgo.model.Response<ResultResponse<NotificationBean.DataBean>>) {
                if (!response.body().data.isHas_unread_notification) {
                    findViewById<LinearLayout>(R.id.reception_ll_message).visibility = View.GONE

                    updateCategories(response.body().data)
                }
            }

            override fun onError(response: com.elrevex.enterprisehouse100.http.okgo.model.Response<ResultResponse<NotificationBean.DataBean>>) {


            }


        })
    }

    fun markRead(notification_id: Int) {
        HttpRequests.post(ApiUrls.READ_SINGLE_MESSAGE).tag(javaClass.simpleName + "_read_single_message").params("notification_id", notification_id).execute(object : JsonCallback<ResultResponse<*>>(this, "") {
            override fun onSuccess(response: com.elrevex.enterprisehouse100.http.okgo.model.Response<ResultResponse<*>>) {

            }

            override fun onError(response: com.elrevex.enterprisehouse100.http.okgo.model.Response<ResultResponse<*>>) {

            }


        })
    }

    /**
     * The order in onSuccess matters: updateContent runs last because it stops the refresh or
     * load-more indicator and advances page, and the page == 1 check above it must still see the
     * page that was requested.
     */
    private fun loadMessages() {
        HttpRequests.get(ApiUrls.messageList(page)).tag(javaClass.simpleName + "_get_message").execute(object : JsonCallback<ResultResponse<NotificationBean.DataBean>>(this, "") {
            override fun onSuccess(response: com.elrevex.enterprisehouse100.http.okgo.model.Response<ResultResponse<NotificationBean.DataBean>>) {
                val notification_info = response.body().data
                updateUnreadBanner( notification_info)
                if (page == 1) {
                    updateCategories( notification_info)
                }
                updateContent( notification_info)

            }

            override fun onError(response: com.elrevex.enterprisehouse100.http.okgo.model.Response<ResultResponse<NotificationBean.DataBean>>) {
                // Both are called because either gesture may have started this request.
                findViewById<SmartRefreshLayout>(R.id.smart_content).finishRefresh()
                findViewById<SmartRefreshLayout>(R.id.smart_content).finishLoadMore()

                // a failed later page keeps the pages already shown
                if (page == 1) {
                    categories.clear()
                    contentItems.clear()
                    contentAdapter.notifyDataSetChanged()
                    messageAdapter.notifyDataSetChanged()
                }
            }


        })
    }


    /**
     * One AllDetailItem per bean, in the same order; an empty list gives an empty list.
     */
    private fun wrapDetails(details :List<NotificationBean.DataBean.AllDetailBean>) : List<AllDetailItem>{
        val items =  ArrayList<AllDetailItem>()
        details.forEach {
            items.add(AllDetailItem(it))
        }
        return items
    }

    private fun updateContent( notification_info: NotificationBean.DataBean) {
        val details = notification_info.all_detail
        val items = wrapDetails(details)

        if (page == 1) {
            contentItems.clear()
            contentItems.addAll(items)
            findViewById<SmartRefreshLayout>(R.id.smart_content).finishRefresh()
            // Re-enables load-more if an earlier load had marked the end of the list.
            findViewById<SmartRefreshLayout>(R.id.smart_content).resetNoMoreData()
        } else {
            contentItems.addAll(items)
            // fewer than a full page means there is nothing more to load
            if (notification_info.all_detail.size < 10) {
                findViewById<SmartRefreshLayout>(R.id.smart_content).finishLoadMoreWithNoMoreData()
            } else {
                findViewById<SmartRefreshLayout>(R.id.smart_content).finishLoadMore()
            }
        }
        contentAdapter.notifyDataSetChanged()
        // Only a non-empty result advances page, so an empty later page leaves it as it is and the
        // next load-more asks for the same page again.
        if (notification_info.all_detail.size > 0) page++
    }

    private fun updateCategories( notification_info : NotificationBean.DataBean) {
        categories.clear()
        // A null or empty category_info leaves the grid empty, but the adapter is still notified
        // so the old categories disappear.
        if (notification_info.category_info != null && notification_info.category_info.size > 0) {
            categories.addAll(notification_info.category_info)
        }
        messageAdapter.notifyDataSetChanged()
    }

    private fun updateUnreadBanner(notification_info : NotificationBean.DataBean) {
        // Example: a count of 3 shows the banner with 3 in its text; a count of 0 hides it.
        if (notification_info.unread_notification_count > 0) {
            findViewById<LinearLayout>(R.id.reception_ll_message).visibility = View.VISIBLE


            findViewById<TextView>(R.id.tv_message_amount).text = "您有"+notification_info.unread_notification_count+"条未读消息"
        } else {
            findViewById<LinearLayout>(R.id.reception_ll_message).visibility = View.GONE
        }
    }

}
