package com.elrevex.enterprisehouse100.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.elrevex.enterprisehouse100.app.ActivityStack;
import com.elrevex.enterprisehouse100.bean.Location.Location;
import com.elrevex.enterprisehouse100.unified.permission.LocationFetcher;
import com.elrevex.enterprisehouse100.util.AppUtils;

/**
 * Base of the app's screens: click handling, the immersive status bar, a loading dialog, a
 * location fetcher, and registration in the ActivityStack while alive.
 */
public class BaseActivity extends AppCompatActivity implements View.OnClickListener,
        LocationFetcher.LocationCallback {

    protected final String TAG = getClass().getSimpleName();
    protected Context context = this;
    private ProgressDialog loadingDialog;
    private LocationFetcher locationHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.getInstance().add(this);
    }

    @Override
    public void onClick(View v) {
    }

    /** Lets the content draw under a transparent status bar. */
    public void initWindow() {
        AppUtils.setTransparentStatusBar(this);
    }

    /** Immersive window, with the title bar moved down below the status bar. */
    public void setImmerseLayout(View view) {
        initWindow();
        int id = getResources().getIdentifier("status_bar_height", "dimen", "android");
        int height = id > 0 ? getResources().getDimensionPixelSize(id) : 0;
        view.setPadding(view.getPaddingLeft(), height,
                view.getPaddingRight(), view.getPaddingBottom());
    }

    public void setStatusBarColor(int color) {
        getWindow().setStatusBarColor(color);
    }

    /** The location fetcher of this screen; its results come to onLocationResult. */
    public LocationFetcher getLocationHelper() {
        if (locationHelper == null) {
            locationHelper = new LocationFetcher(this, this);
        }
        return locationHelper;
    }

    @Override
    public void onLocationResult(Location location, int errorCode) {
    }

    public void afterViewsCreated() {
    }

    public void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage("加载中...");
            loadingDialog.setCanceledOnTouchOutside(false);
        }
        if (!isFinishing()) {
            loadingDialog.show();
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        dismissLoadingDialog();
        ActivityStack.getInstance().remove(this);
        super.onDestroy();
    }
}
