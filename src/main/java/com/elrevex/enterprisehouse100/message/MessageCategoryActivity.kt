/*
 * Shows every notification in one category with swipe-to-refresh, and has no paging. The category
 * comes from the Message passed in the intent extras under "Message". onCreate reads it before
 * building the views, because the title and the request URL both depend on it, and then loads
 * straight away. Each load replaces the whole list. canRefresh is cleared when a request starts
 * and set again in both the success and error callbacks, so any pull made in between is ignored.
 * After a successful load, the category is posted as read.
 */
package com.elrevex.enterprisehouse100.message

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.message.bean.AllDetailItem
import com.elrevex.enterprisehouse100.message.bean.Message
import com.elrevex.enterprisehouse100.message.bean.NotificationBean
import com.elrevex.enterprisehouse100.view.TitleBar

class MessageCategoryActivity : BaseActivity(),android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener {


    /**
     * Every category request from this activity carries this same tag.
     */
    private val requestTag = javaClass.simpleName + "_get_category"
    private lateinit var toolbarLayout : TitleBar
    private val items = ArrayList<AllDetailItem>()
    private lateinit var contentAdapter : MessageContentAdapter
    private var canRefresh : Boolean =  true
    /**
     * Set in onCreate before initViews, which reads its category for the title.
     */
    private lateinit var message: Message

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_message_category)
        // Throws if the activity was started without extras; the cast on the next line throws if
        // the "Message" entry is missing or is not a Message.
        val args = this.intent.extras!!
        message = args.get("Message") as Message
       initViews()
        afterViewsCreated()
        loadItems()
    }



    private fun initViews(){
        toolbarLayout = TitleBar(this)
        toolbarLayout.setTitle(titleFor(message.category),this)


        this.findViewById<android.support.v4.widget.SwipeRefreshLayout>(R.id.message_category_srl).setColorSchemeResources(R.color.text_main_blue,
                R.color.text_main_blue,
                R.color.text_main_blue)
        this.findViewById<android.support.v4.widget.SwipeRefreshLayout>(R.id.message_category_srl).setOnRefreshListener(this)
        this.findViewById<RecyclerView>(R.id.message_category_lv).layoutManager = LinearLayoutManager(this)
        contentAdapter = MessageContentAdapter(items)
        findViewById<RecyclerView>(R.id.message_category_lv).adapter = contentAdapter
    }

    /**
     * Maps the four known category keys to their titles; any other key gives an empty title.
     */
    private fun titleFor(category: String) : String{
        var title = ""
        title = if ("inbox" == category) "站内通知" else if ("order_change" == category) "订单更新" else if ("approve" == category) "审批消息" else if ("reimburse" == category) "报销通知" else title
        return title
    }

    override fun onClick(view: View){
        when(view.id){
            R.id.toolbar_iv_left -> finish()
        }
    }

    override fun onRefresh() {
        // ignore pulls while a request is still running
        if (canRefresh) {
            loadItems()
        }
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




    private fun loadItems() {
        canRefresh = false

        // The category key is appended directly to MESSAGE_CATEGORY to form the request URL.
        HttpRequests.get(ApiUrls.MESSAGE_CATEGORY + message.category).tag(requestTag).execute(object : JsonCallback<ResultResponse<List<NotificationBean.DataBean.AllDetailBean>>>(this) {
            override fun onFinish() {
                dismissLoadingDialog()
            }

            override fun onSuccess(response: com.elrevex.enterprisehouse100.http.okgo.model.Response<ResultResponse<List<NotificationBean.DataBean.AllDetailBean>>>) {
                // Clearing before adding makes every successful load a full replacement, never an
                // append.
                items.clear()
                val details = response.body().data
                val contentItems = wrapDetails(details)
                items.addAll(contentItems)
                // An empty result shows the empty-state text in place of the list.
                if (items.isEmpty()) {
                    findViewById<TextView>(R.id.message_category_tv_empty).text = "暂无新消息哦(⊙︿⊙)"
                    findViewById<TextView>(R.id.message_category_tv_empty).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.message_category_tv_empty).visibility = View.GONE
                }
                contentAdapter.notifyDataSetChanged()
                findViewById<android.support.v4.widget.SwipeRefreshLayout>(R.id.message_category_srl).isRefreshing = false

                // Set again before markAllRead, so the read request never blocks a later pull.
                canRefresh = true
                // once the category has been shown, mark all of its messages as read
                markAllRead(message.category)
            }

            override fun onError(response: com.elrevex.enterprisehouse100.http.okgo.model.Response<ResultResponse<List<NotificationBean.DataBean.AllDetailBean>>>) {
                // A 200 status here gets the same empty-list text as an empty success; any other
                // code gets the network-error text.
                if (response.code() == 200) {
                    findViewById<TextView>(R.id.message_category_tv_empty).text = "暂无新消息哦(⊙︿⊙)"
                } else {
                    findViewById<TextView>(R.id.message_category_tv_empty).text = "网络出错了ಥ_ಥ"
                }
                findViewById<TextView>(R.id.message_category_tv_empty).visibility = View.VISIBLE

                // Clearing on error stops items from an earlier load from showing beneath the
                // message.
                items.clear()
                contentAdapter.notifyDataSetChanged()
                findViewById<android.support.v4.widget.SwipeRefreshLayout>(R.id.message_category_srl).isRefreshing = false
                canRefresh = true
            }


        })
    }

    /**
     * Posts a read-all request for one category; both callbacks are empty, so the result does not
     * change the screen.
     */
    fun markAllRead(category: String) {
        HttpRequests.post(ApiUrls.READ_ALL_MESSAGE).tag(javaClass.simpleName + "_read_all_message").params("category", category).execute(object : JsonCallback<ResultResponse<NotificationBean.DataBean>>(this) {
            override fun onSuccess(response: com.elrevex.enterprisehouse100.http.okgo.model.Response<ResultResponse<NotificationBean.DataBean>>) {

            }

            override fun onError(response: com.elrevex.enterprisehouse100.http.okgo.model.Response<ResultResponse<NotificationBean.DataBean>>) {


            }


        })
    }

    /**
     * Posts a read request for one notification id; both callbacks are empty, so the result does
     * not change the screen.
     */
    fun markRead(notification_id: Int) {
        HttpRequests.post(ApiUrls.READ_SINGLE_MESSAGE).tag(javaClass.simpleName + "_read_single_message").params("notification_id", notification_id).execute(object : JsonCallback<ResultResponse<*>>(this) {
            override fun onSuccess(response: com.elrevex.enterprisehouse100.http.okgo.model.Response<ResultResponse<*>>) {

            }

            override fun onError(response: com.elrevex.enterprisehouse100.http.okgo.model.Response<ResultResponse<*>>) {

            }


        })
    }

}
