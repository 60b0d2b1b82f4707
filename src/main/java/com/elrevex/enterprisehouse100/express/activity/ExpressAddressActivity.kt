/*
 * Lists saved express addresses on one Android screen, with a header list of default addresses
 * above a paged main list. Both lists come from the same list URL with the current search keyword:
 * "1" fills the header list and "0" fills the main list. fetchAddressPage(1) resets paging and
 * calls loadDefaultAddresses, while later pages are appended through load-more. Both callbacks
 * mark the entry matching sendAddress as checked and drop the entry matching receiveAddress, and
 * they share noDataCount, which decides when the empty message shows. Choosing an entry returns it
 * to the caller, and adding or editing goes through request code 100, whose result reloads page 1.
 */
package com.elrevex.enterprisehouse100.express.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import com.growingio.android.sdk.agent.VdsAgent
import com.growingio.android.sdk.instrumentation.Instrumented
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.activity.BaseActivity
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.app.AppConstants
import com.elrevex.enterprisehouse100.express.adapter.ExpressAddressAdapter
import com.elrevex.enterprisehouse100.express.bean.ExpressAddressBean
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import com.elrevex.enterprisehouse100.jd.jd_address.Address
import com.elrevex.enterprisehouse100.util.StringUtils
import com.elrevex.enterprisehouse100.util.ToastUtil
import com.elrevex.enterprisehouse100.view.EmptyLayout
import com.elrevex.enterprisehouse100.view.SwipeMenuLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_express_address_list.*

@Suppress("DEPRECATION")
/**
 * 快递地址列表
 */
class ExpressAddressActivity : BaseActivity() {

    /**
     * 地址adapter
     */
    private lateinit var adapter: ExpressAddressAdapter

    /**
     * 默认地址adapter
     */
    private lateinit var defaultAdapter: ExpressAddressAdapter

    /**
     * 寄退货地址信息
     */
    private var sendAddress: ExpressAddressBean.DataBean? = null
    // The address already chosen for the other side. Its entry is removed from both loaded lists
    // so it cannot be picked here too.
    private var receiveAddress: ExpressAddressBean.DataBean? = null

    // Time in milliseconds of the last search that ran at once, used by the 150 ms throttle in
    // afterTextChanged.
    private var lastSearchTime: Long = 0

    // Counts empty responses since the last page-1 load. refreshUi shows the empty message only
    // when this is 2 and addressList is empty, for example when an empty default list and an empty
    // main page 1 each added one.
    private var noDataCount = 0

    /**
     * 地址列表
     */
    private val addressList = ArrayList<ExpressAddressBean.DataBean>()

    /**
     * 默认地址列表
     */
    private val defaultAddressList = ArrayList<ExpressAddressBean.DataBean>()

    /**
     * 页码
     */
    private var pageIndex = 1

    // Created in initViews and shown or hidden only by refreshUi.
    private lateinit var emptyLayout: EmptyLayout
    // Read each time a request URL is built, so a change applies from the next fetch on.
    private var searchKeyword: String = ""

    // The intent is read before the first fetch because each response uses sendAddress and
    // receiveAddress to mark or drop entries.
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_express_address_list)
        initFromIntent()
        initViews()
        fetchAddressPage(1)
    }

    // If sendOrReceive is missing or empty, both addresses stay null and no entry is marked or
    // dropped. An extra that is not a DataBean makes the cast throw.
    private fun initFromIntent() {
        if (intent != null) {
            val sendOrReceive = intent.getStringExtra("sendOrReceive")
            if (StringUtils.isNotEmpty(sendOrReceive)) {
                if (sendOrReceive == "send") {
                    intent.extras?.get("send_address")?.let {
                        sendAddress = it as ExpressAddressBean.DataBean
                    }
                    intent.extras?.get("receive_address")?.let {
                        receiveAddress = it as ExpressAddressBean.DataBean
                    }
                } else {
                    // Any value other than "send" swaps the roles: receive_address becomes the
                    // entry to mark as checked and send_address the entry to hide.
                    intent.extras?.get("receive_address")?.let {
                        sendAddress = it as ExpressAddressBean.DataBean
                    }
                    intent.extras?.get("send_address")?.let {
                        receiveAddress = it as ExpressAddressBean.DataBean
                    }
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        SwipeMenuLayout.reset()
    }

    /**
     * 初始化控件
     */
    private fun initViews() {
        setImmerseLayout(toolbar_contain)
        setStatusBarColor(ContextCompat.getColor(context, R.color.white))

        toolbar_iv_left.setOnClickListener(this)
        tbv_add_new_address.setOnClickListener(this)
        // The adapter must exist before initDefaultView, which adds the default list as this
        // adapter's header.
        adapter = ExpressAddressAdapter(this@ExpressAddressActivity, addressList)

        emptyLayout = EmptyLayout(this)
        emptyLayout.setEmptyInfo("暂无快递地址", this)
        express_address_recycle.layoutManager = LinearLayoutManager(this@ExpressAddressActivity)
        smart_content.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                fetchAddressPage(1)
            }
        })
        // pageIndex already holds the next page, since every non-empty response moves it up by
        // one.
        smart_content.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                fetchAddressPage(pageIndex)
            }
        })
        express_address_recycle.adapter = adapter
        initDefaultView()

        et_search_address.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable) {
                searchKeyword = s.toString()
                if (StringUtils.isNotEmpty(searchKeyword)) {
                    // 距上次搜索超过150毫秒才重新搜索
                    val currentTime = System.currentTimeMillis()
                    // Edits that come within 150 ms of the last search are searched once the 150 ms
                    // are over, if the keyword is still theirs. A search clears the list first so
                    // old results do not show under the new keyword.
                    if (currentTime - lastSearchTime > 150) {
                        lastSearchTime = currentTime
                        addressList.clear()
                        fetchAddressPage(1)
                    } else {
                        // The keyword is copied so that the delayed search runs only if no later
                        // edit has changed searchKeyword in the meantime.
                        val keyword = searchKeyword
                        et_search_address.postDelayed({
                            if (keyword == searchKeyword) {
                                addressList.clear()
                                fetchAddressPage(1)
                            }
                        }, 150)
                    }
                } else {
                    // Clearing the field reloads at once without the throttle. Page 1 success then
                    // replaces addressList.
                    resetSearch()
                }
            }

        })
    }

    // Each call inflates a new header and creates a new defaultAdapter over the same
    // defaultAddressList, so later notifyDataSetChanged calls reach the newest one.
    // loadDefaultAddresses calls this again only when the header count is 0, which keeps a single
    // header.
    private fun initDefaultView() {
        val view = View.inflate(this, R.layout.address_default, null) as LinearLayout
        val rv_default = view.findViewById<RecyclerView>(R.id.express_address_recycle_default)
        rv_default.layoutManager = LinearLayoutManager(this)
        defaultAdapter = ExpressAddressAdapter(this, defaultAddressList)
        rv_default.adapter = defaultAdapter
        adapter.addHeaderView(view)
    }

    private fun resetSearch() {
        searchKeyword = ""
        fetchAddressPage(1)
    }

    /**
     * 获取地址列表
     */
    private fun fetchAddressPage(page: Int) {
        // Page 1 is a full reload: pageIndex and noDataCount start again and the default-address
        // header list is fetched again with the same keyword.
        if (page == 1) {
            pageIndex = 1
            noDataCount = 0
            loadDefaultAddresses()
        }
        // Both list requests use the same tag. The first URL argument "0" asks for the main list,
        // and page is the page number.
        HttpRequests.get(ApiUrls.expressAddressListUrl("0", searchKeyword, page)).tag(javaClass.simpleName + "_express_address_list").execute(object : JsonCallback<ExpressAddressBean>(this) {
            override fun onSuccess(response: Response<ExpressAddressBean>) {
                val info = response.body()
                if (info.getCode() == AppConstants.SUCCESS_CODE) {
                    val data = response.body().getData()
                    if (data != null && !data.isEmpty()) {
                        // Each stays -1 when nothing matches. If several entries match, the last
                        // index wins.
                        var selectIndex = -1
                        var otherSideIndex = -1
                        // 标记当前选中的地址，并移除另一端已选的地址
                        if (receiveAddress != null || sendAddress != null) {
                            data.forEachIndexed { index, dataBean ->
                                if (dataBean.getNo() == receiveAddress?.getNo()) {
                                    otherSideIndex = index
                                }
                                if (sendAddress != null) {
                                    if (dataBean.getNo() == sendAddress?.getNo()) {
                                        selectIndex = index
                                    }
                                }
                            }
                        }
                        // Marking happens before removal because removeAt shifts later indexes.
                        // For example, with numbers [A, B, C], sendAddress B and receiveAddress A,
                        // B is checked at index 1 and A is then removed, leaving [B, C].
                        if (selectIndex != -1) {
                            data[selectIndex].setChecked(true)
                        }
                        if (otherSideIndex != -1) {
                            data.removeAt(otherSideIndex)
                        }

                        if (page == 1) {
                            addressList.clear()
                            addressList.addAll(data)
                        } else {
                            addressList.addAll(data)
                            // A later page with fewer than 10 entries is taken as the last one and
                            // stops load-more. Page 1 leaves load-more open.
                            if (data.size < 10) {
                                smart_content.finishLoadMoreWithNoMoreData()
                            } else {
                                smart_content.finishLoadMore()
                            }
                        }
                        // On page n, pageIndex goes from n to n+1. If removal left a page empty,
                        // pageIndex stays put, so the same page is asked for again.
                        if (data.size > 0) {
                            pageIndex++
                        }
                    } else {
                        // An empty main list adds one to noDataCount. An empty default list adds
                        // the other. An empty page 1 empties the list.
                        if (page == 1) addressList.clear()
                        smart_content.finishLoadMoreWithNoMoreData()
                        noDataCount++
                    }
                    adapter.notifyDataSetChanged()
                    refreshUi(dataLoaded = true)
                } else {
                    // A non-success code shows the same message as a network error.
                    refreshUi(dataLoaded = false)
                }
            }

            override fun onError(response: Response<ExpressAddressBean>) {
                refreshUi(dataLoaded = false)
            }
        })
    }

    // Always asks for page 1 with "1", so the default list is never paged. A failed request or a
    // non-success code leaves the header and its list as they were.
    private fun loadDefaultAddresses() {
        HttpRequests.get(ApiUrls.expressAddressListUrl("1", searchKeyword, 1)).tag(javaClass.simpleName + "_express_address_list").execute(object : JsonCallback<ExpressAddressBean>(this) {
            override fun onSuccess(response: Response<ExpressAddressBean>) {
                val info = response.body()
                if (info.getCode() == AppConstants.SUCCESS_CODE) {
                    // The cast to ArrayList is needed for removeAt below. No data counts as none.
                    val data = response.body().getData() as ArrayList<ExpressAddressBean.DataBean>? ?: ArrayList()

                    var selectIndex = -1
                    var otherSideIndex = -1
                    if (receiveAddress != null || sendAddress != null) {
                        data.forEachIndexed { index, dataBean ->
                            if (dataBean.getNo() == receiveAddress?.getNo()) {
                                otherSideIndex = index
                            }
                            if (sendAddress != null) {
                                if (dataBean.getNo() == sendAddress?.getNo()) {
                                    selectIndex = index
                                }
                            }
                        }
                    }
                    if (selectIndex != -1) {
                        data[selectIndex].setChecked(true)
                    }
                    if (otherSideIndex != -1) {
                        data.removeAt(otherSideIndex)
                    }
                    Log.e(TAG, "select index" + selectIndex)
                    Log.e(TAG, "position index" + otherSideIndex)

                    // When no default entries are left, the whole header is taken off the main
                    // adapter; entries coming back put it on again.
                    if (data.isNotEmpty()) {
                        if (adapter.headerLayoutCount == 0) initDefaultView()
                        defaultAddressList.clear()
                        defaultAddressList.addAll(data)
                    } else {
                        adapter.removeAllHeaderView()
                        noDataCount++
                    }

                    // This goes to the current defaultAdapter, which may have just been replaced
                    // by initDefaultView.
                    defaultAdapter.notifyDataSetChanged()
                }
            }

            override fun onError(response: Response<ExpressAddressBean>) {
            }

        })
    }

    // Ends both the refresh and the load-more animation on every outcome. A failure shows the
    // network message even when entries are already listed.
    private fun refreshUi(dataLoaded: Boolean) {
        smart_content.finishRefresh()
        smart_content.finishLoadMore()
        if (dataLoaded) {
            if (addressList.isEmpty() && noDataCount == 2) {
                emptyLayout.showMessage(View.VISIBLE, "暂无快递地址")
            } else {
                emptyLayout.setEmptyVisibility(View.GONE)
            }
        } else {
            emptyLayout.showMessage(View.VISIBLE, "网络连接失败")
        }
    }

    @Instrumented
    override fun onClick(v: View) {
        VdsAgent.onClick(this, v)
        when (v.id) {
            R.id.toolbar_iv_left -> finish()
            R.id.tbv_add_new_address -> {
                val intent = Intent(this, ExpressAddressEditActivity::class.java)
                // A blank Address opens the edit screen for a new entry. Code 100 makes its result
                // reload the list.
                intent.putExtra("Address", Address())
                startActivityForResult(intent, 100)
            }
        }
    }

    // Hands the chosen entry back under "select_address" with RESULT_OK and closes. The caller
    // decides which side it fills.
    fun selectAddress(item: ExpressAddressBean.DataBean) {
        setResult(Activity.RESULT_OK, Intent().putExtra("select_address", item))

        finish()
    }

    // Copies each displayed field into an Address for the edit screen. expressId carries the
    // entry's number.
    fun editAddress(item: ExpressAddressBean.DataBean) {
        pageIndex = 1
        val intent = Intent(this, ExpressAddressEditActivity::class.java)
        val address = Address()
        address.expressId = item.getNo()
        address.province_name = item.getProvince()
        address.city_name = item.getCity()
        address.county_name = item.getCounty()
        address.address = item.getAddress()
        address.company = item.getCompany_name()
        address.name = item.getContacts()
        address.cell = item.getContact_mobile()
        address.fully_address = item.getFully_address()
        address.is_default = item.isIs_default()
        intent.putExtra("Address", address)
        startActivityForResult(intent, 100)
    }

    // Any result for code 100 reloads page 1, including a cancel.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            100 -> {
                pageIndex = 1
                fetchAddressPage(pageIndex)
            }
        }
    }

    fun deleteAddress(item: ExpressAddressBean.DataBean) {
        // Sends a DELETE request for the entry's number. Success shows a toast and reloads both
        // lists from page 1. An error shows the exception message and leaves the list unchanged.
        HttpRequests.delete(ApiUrls.EXPRESS_ADDRESS + "/" + item.getNo()).tag(javaClass.simpleName + "_delete_expresses_address").execute(object : JsonCallback<ResultResponse<*>>(this, "") {
            override fun onSuccess(response: Response<ResultResponse<*>>) {
                if (response.isSuccessful()) {
                    ToastUtil.show(this@ExpressAddressActivity, "删除成功")
                    fetchAddressPage(1)
                }
            }

            override fun onError(response: Response<ResultResponse<*>>) {
                ToastUtil.show(this@ExpressAddressActivity, response.getException().message)
            }
        })
    }

}
