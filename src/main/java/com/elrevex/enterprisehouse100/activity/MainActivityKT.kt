/*
 * Runs the home screen. It draws the service grid from the saved ServiceItems and redraws it
 * whenever the EnterPrise_ServiceItem preferences change. When signed in, it starts a services
 * load through the companion's loadServices, which LoginActivityKT also calls after a sign-in.
 * Each entry checks sign-in through signedIn, which opens LoginActivityKT and drops the tap when
 * signed out. onResume checks for unfinished orders and shows the welfare dialog after a first
 * sign-in.
 */
package com.elrevex.enterprisehouse100.activity

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.View
import android.widget.SimpleAdapter
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.app.ApiUrls
import com.elrevex.enterprisehouse100.bean.AppSkin
import com.elrevex.enterprisehouse100.bean.ServiceItem
import com.elrevex.enterprisehouse100.bean.user.UserInfo
import com.elrevex.enterprisehouse100.car.activity.OrderStatusChecker
import com.elrevex.enterprisehouse100.fragment.AllOrderActivityKT
import com.elrevex.enterprisehouse100.fragment.ApprovalFragmentKT
import com.elrevex.enterprisehouse100.fragment.FirstLoginWelfareDialog
import com.elrevex.enterprisehouse100.http.ResultResponse
import com.elrevex.enterprisehouse100.http.okgo.HttpRequests
import com.elrevex.enterprisehouse100.http.okgo.callback.JsonCallback
import com.elrevex.enterprisehouse100.http.okgo.model.Response
import com.elrevex.enterprisehouse100.invoice.activity.InvoiceHomeActivity
import com.elrevex.enterprisehouse100.message.MessageActivity
import com.elrevex.enterprisehouse100.util.navigateByType
import com.elrevex.enterprisehouse100.view.TitleBar
import kotlinx.android.synthetic.main.activity_main.*

/**
 * 首页: the services, the entries to orders, messages, invoices and the user centre, and the
 * approval list below them. Every entry asks a signed-out user to sign in first.
 */
class MainActivityKT : BaseActivity() {

    companion object {
        @JvmField
        var instance: MainActivityKT? = null

        /**
         * Written by LoginActivityKT through refreshFistLogin and read in onResume.
         */
        var isFistLogin = false
            private set

        fun refreshFistLogin(firstLogin: Boolean) {
            isFistLogin = firstLogin
        }

        /**
         * Loads the company's services and its rule per service, and saves the services they leave
         * (ServiceItem.saveServiceItem) for the home and the order grid.
         */
        fun loadServices(context: Context) {
            // Only success is handled. On failure the saved services stay as they were and the
            // grid is not redrawn.
            HttpRequests.get(ApiUrls.COMPANY_SERVICES)
                    .tag("MainActivityKT_get_services")
                    .execute(object : JsonCallback<ResultResponse<AppSkin>>(context) {
                        override fun onSuccess(response: Response<ResultResponse<AppSkin>>) {
                            val skin = response.body().data
                            ServiceItem.saveServiceItem(context, ServiceItem.getForbiddenData(skin.bbc_services, skin.rules))
                        }
                    })
        }
    }

    var isDidaPending = false
    // Non-null once shown, so this screen shows the dialog at most once even though isFistLogin
    // stays true.
    private var welfareDialog: FirstLoginWelfareDialog? = null
    // Held in a field because SharedPreferences keeps only a weak reference to its listeners; a
    // listener created inline could be collected and stop firing.
    private val servicesChanged = SharedPreferences.OnSharedPreferenceChangeListener { _, _ -> showServices() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = this
        // The ImageLoader is shared by the whole process, so a second home screen must not
        // initialise it again.
        if (!ImageLoader.getInstance().isInited) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(applicationContext))
        }
        setContentView(R.layout.activity_main)
        TitleBar(this, false).setTitle("企业之家", this)
        // Draws the saved list first; the listener registered next redraws the grid once
        // loadServices saves a fresh one.
        showServices()
        getSharedPreferences("EnterPrise_ServiceItem", Context.MODE_PRIVATE).registerOnSharedPreferenceChangeListener(servicesChanged)
        // id 0 means no user is signed in, so no services load is started.
        if (isLoggedIn()) loadServices(applicationContext)
        supportFragmentManager.beginTransaction().replace(R.id.main_fl_approval, ApprovalFragmentKT()).commit()
        main_tv_order.setOnClickListener(this)
        main_tv_message.setOnClickListener(this)
        main_tv_invoice.setOnClickListener(this)
        main_tv_user.setOnClickListener(this)
    }

    /** The saved services; a tap on a disabled one opens nothing. */
    private fun showServices() {
        val services = ServiceItem.getServiceItem(this)
        // Each service becomes a map whose "icon" and "name" keys bind to the cell's image and
        // text.
        main_gv_service.adapter = SimpleAdapter(this, services.map { mapOf("icon" to it.resouce, "name" to it.name) },
                R.layout.item_service_grid, arrayOf("icon", "name"), intArrayOf(R.id.item_service_iv, R.id.item_service_tv))
        // The listener captures the same services list as the adapter, so position indexes the
        // item that was drawn.
        main_gv_service.setOnItemClickListener { _, _, position, _ ->
            if (signedIn() && !services[position].disabled) navigateByType(services[position].name, this)
        }
    }

    override fun onDestroy() {
        // Unregistered before destroy, so a later save cannot redraw views that are gone.
        getSharedPreferences("EnterPrise_ServiceItem", Context.MODE_PRIVATE).unregisterOnSharedPreferenceChangeListener(servicesChanged)
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Checked on every return to this screen, not only at creation.
        OrderStatusChecker.checkUncompleteOrder(this)
        if (isFistLogin && welfareDialog == null) {
            welfareDialog = FirstLoginWelfareDialog(this)
            welfareDialog?.show()
        }
    }

    fun isLoggedIn(): Boolean = UserInfo.getUserInfo(this).id != 0

    // startActivity returns before sign-in can happen, so the second check stays false for a
    // signed-out user. The tap is dropped, and the user taps again after signing in.
    private fun signedIn(): Boolean {
        if (!isLoggedIn()) {
            startActivity(Intent(this, LoginActivityKT::class.java))
        }
        return isLoggedIn()
    }

    override fun onClick(v: View) {
        if (!signedIn()) {
            return
        }
        when (v.id) {
            R.id.main_tv_order -> startActivity(Intent(this, AllOrderActivityKT::class.java))
            R.id.main_tv_message -> startActivity(Intent(this, MessageActivity::class.java))
            R.id.main_tv_invoice -> startActivity(Intent(this, InvoiceHomeActivity::class.java))
            R.id.main_tv_user -> startActivity(Intent(this, UserCenterActivityKT::class.java))
        }
    }
}
