/*
 * Kotlin helpers gathered into one Java-visible class named AppUtils, so Java callers reach these
 * extension functions as static methods that take the receiver as their first argument. They show
 * centred toasts, load images through the shared ImageLoader, and dial a number behind the
 * CALL_PHONE permission. They also make the status bar transparent by API level, open a booking
 * screen from a Chinese type label, read app and device details, and register an activity in
 * ActivityStack.
 */
@file:JvmName("AppUtils")

package com.elrevex.enterprisehouse100.util

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import com.nostra13.universalimageloader.core.ImageLoader
import com.elrevex.enterprisehouse100.R
import com.elrevex.enterprisehouse100.app.ActivityStack
import com.elrevex.enterprisehouse100.approval.activity.ApprovalCreateNewActivity
import com.elrevex.enterprisehouse100.bus.activity.BusBookActivityKT
import com.elrevex.enterprisehouse100.express.activity.ExpressActivity
import com.elrevex.enterprisehouse100.flight.inland.activity.PlaneBookActivity
import com.elrevex.enterprisehouse100.flight.international.activity.FlightHomeActivity
import com.elrevex.enterprisehouse100.hotel.activity.HotelBookActivity
import com.elrevex.enterprisehouse100.jd.activity.JDActivity
import com.elrevex.enterprisehouse100.reception.activity.ReceptionActivity
import com.elrevex.enterprisehouse100.train.activity.TrainHomeActivityKT

/**
 * The toast is centred, shown, and then returned so the caller can cancel it later. The duration
 * defaults to short.
 */
fun Context.showToast(message: String?, duration: Int = Toast.LENGTH_SHORT): Toast {
    return Toast.makeText(this, message, duration).apply {
        setGravity(Gravity.CENTER, 0, 0)
        show()
    }
}

/**
 * The display options are built by DisplayOptions from the requested width and height.
 */
fun ImageView.loadImage(url: String?, width: Int, height: Int) {
    ImageLoader.getInstance().displayImage(url, this, DisplayOptions.forSize(width, height))
}

/**
 * errorResId is handed to DisplayOptions.forResource. loadHeadImage below is the same call with
 * def_head fixed.
 */
fun ImageView.loadImage(url: String?, errorResId: Int) {
    ImageLoader.getInstance().displayImage(url, this, DisplayOptions.forResource(errorResId))
}

/**
 * 加载头像
 */
fun ImageView.loadHeadImage(url: String?) {
    ImageLoader.getInstance().displayImage(url, this, DisplayOptions.forResource(R.mipmap.def_head))
}

/**
 * 打电话
 */
fun Activity.callPhone(mobile: String) {
    // There are three outcomes. If the permission is granted, the number is dialled. If it is
    // denied and shouldShowRequestPermissionRationale returns true, a toast appears and the app's
    // settings page opens. Otherwise the permission is requested with code 1. In the last two
    // cases nothing is dialled here, so any retry must come from the calling activity.
    if (ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CALL_PHONE)) {
            this.showToast("拨打电话请授权")
            val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            // The package-scheme Uri points the settings screen at this app's own details page.
            intent.data = Uri.fromParts("package", DeviceUtil.getPackageName(this), null)
            startActivity(intent)
        } else {
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.CALL_PHONE), 1)
        }
    } else {
        DeviceUtil.dialPhone(this, mobile)
    }
}

/**
 * 透明状态栏
 */
fun Activity.setTransparentStatusBar() {
    // Below KITKAT the window is left unchanged.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //5.0及以上
            val decorView = window.decorView
            // LAYOUT_FULLSCREEN with LAYOUT_STABLE lets content draw under the status bar.
            // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for statusBarColor to take effect.
            val option = (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    or View.SYSTEM_UI_FLAG_LAYOUT_STABLE)
            decorView.systemUiVisibility = option
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window.statusBarColor = Color.TRANSPARENT
        } else {
            //4.4到5.0
            val localLayoutParams = window.attributes
            // The translucent status and navigation flags are OR-ed into the existing flags, so
            // other flags are kept. The attributes are then assigned back so the window applies
            // them.
            localLayoutParams.flags = localLayoutParams.flags or (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION)
            window.attributes = localLayoutParams
        }
    }
}


/**
 * Makes the view focusable and requests focus before setting fake bold on its paint. The null
 * check skips the bold step when there is no paint.
 */
fun setFakeBold(textview: TextView, flag: Boolean) {
    textview.isFocusable = true
    textview.isFocusableInTouchMode = true
    textview.requestFocus()
    val paint = textview.paint
    if (paint != null) {
        paint.isFakeBoldText = flag
    }
}
/**
 * Matching is by exact label, and an unknown type does nothing. The "用车" label opens approval
 * creation with orderType interim_car instead of a booking screen.
 */
fun navigateByType(type: String, context: Context) {
    when (type) {
        "火车票" -> context.startActivity(Intent(context, TrainHomeActivityKT::class.java))
        "酒店" -> context.startActivity(Intent(context, HotelBookActivity::class.java))
        "国内机票" -> context.startActivity(Intent(context, PlaneBookActivity::class.java))
        "国际机票" -> context.startActivity(Intent(context, FlightHomeActivity::class.java))
        "接送机" -> context.startActivity(Intent(context, ReceptionActivity::class.java))
        "用车" -> {
            val intent = Intent(context, ApprovalCreateNewActivity::class.java)
            intent.putExtra("orderType", "interim_car")
            context.startActivity(intent)
        }
        "汽车票" -> context.startActivity(Intent(context, BusBookActivityKT::class.java))
        "采购" -> context.startActivity(Intent(context, JDActivity::class.java))
        "快递" -> context.startActivity(Intent(context, ExpressActivity::class.java))
        else -> {

        }
    }
}

/**
 * Reads this app's own package info with no extra flags. versionName can be null, hence the
 * nullable type.
 */
fun getAppVersion(context: Context): String? =
        context.packageManager.getPackageInfo(context.packageName, 0).versionName

fun getSystemVersion(): String? = Build.VERSION.RELEASE

fun getSystemModel(): String? = Build.MODEL

/**
 * Keeps this screen in the ActivityStack once, so that another screen can close it by its class.
 */
fun Activity.addIndexOfActivityList() {
    // Removing the activity before adding it keeps it from being listed twice when it calls this
    // more than once.
    ActivityStack.getInstance().remove(this)
    ActivityStack.getInstance().add(this)
}
