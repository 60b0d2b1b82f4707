/*
 * Gets one location fix for a caller and reports it through LocationCallback. A request method
 * stores the request code, resets the retry budget and calls locate. locate does one of three
 * things: it answers from the saved location when cache use is on and that fix is fresh, it
 * registers this object for updates when coarse location permission is granted, or it opens
 * UserPermissionActivity for a result. onLocationChanged saves and reports the first successful
 * fix and then unregisters. Failures count down the retry budget, and when the budget runs out the
 * saved location is reported with the last error code.
 */
package com.elrevex.enterprisehouse100.unified.permission;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.growingio.android.sdk.agent.VdsAgent;
import com.growingio.android.sdk.collection.GrowingIO;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.elrevex.enterprisehouse100.activity.BaseActivity;
import com.elrevex.enterprisehouse100.bean.Location.Location;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

public class LocationFetcher implements TencentLocationListener {
    private TencentLocationRequest locationRequest;
    private TencentLocationManager locationManager;
    private Context context;
    private LocationCallback callback;

    private int requestCode;
    /**
     * Once set by requestLocationWithCache, this stays set, because requestLocation does not clear
     * it.
     */
    private boolean useCache;
    /**
     * Only the first entry is checked before locating; the whole array is passed to the permission
     * screen.
     */
    String[] permissions = {"android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * The number of failed callbacks tolerated per request before falling back to the saved
     * location.
     */
    private int maxRetries = 10;
    private int retriesLeft = maxRetries;

    public interface LocationCallback {
        void onLocationResult(Location location, int errorCode);
    }

    public LocationFetcher(Context context, LocationCallback callback) {
        // This runs before the context field is assigned, so initLocation uses its parameter, not
        // the field.
        initLocation(context);
        this.context = context;
        this.callback = callback;
    }

    public void initLocation(Context context) {
        locationRequest = TencentLocationRequest.create();
        locationRequest.setRequestLevel(4);
        locationRequest.setInterval(2000L);
        locationRequest.setAllowCache(true);
        locationManager = TencentLocationManager.getInstance(context);
        locationManager.setCoordinateType(1);
    }

    public void setRequestLevel(int requestLevel) {
        locationRequest.setRequestLevel(requestLevel);
    }

    public void stopUpdates() {
        locationManager.removeUpdates(this);
    }

    /**
     * Returns the registration result, or -1 when permission is missing and the permission screen
     * was launched.
     */
    public int requestLocation(int requestCode) {
        this.requestCode = requestCode;
        // The budget is reset here so a reused fetcher starts each request with the full count.
        retriesLeft = maxRetries;
        return locate();
    }

    public int requestLocationWithCache(int requestCode, boolean useCache) {
        this.requestCode = requestCode;
        retriesLeft = maxRetries;
        this.useCache = useCache;
        return locate();
    }

    /**
     * Returns 0 when the cached location was delivered synchronously through the callback.
     */
    public int locate() {
        int error = 0;
        if (useCache) {
            error = locateCached();
        } else {
            if (UserPermissionActivity.hasPermission(context, permissions[0])) {
                error = locationManager.requestLocationUpdates(locationRequest, this);
            } else {
                error = -1;
                requestPermission();
            }
        }
        return error;
    }

    public int locateCached() {
        int error = 0;
        Location location = Location.getLocation(context);
        // A fix counts as fresh for 300000 ms. For example, a fix saved 180000 ms ago is reported
        // at once with code 0 and no update request is made.
        if (System.currentTimeMillis() - location.locTime < 5 * 60 * 1000) {
            callback.onLocationResult(location, 0);
        } else {
            if (UserPermissionActivity.hasPermission(context, permissions[0])) {
                error = locationManager.requestLocationUpdates(locationRequest, this);
            } else {
                error = -1;
                requestPermission();
            }
        }
        return error;
    }

    /**
     * The request code goes to startActivityForResult so the result can be matched to this
     * request; context must be a BaseActivity.
     */
    private void requestPermission() {
        Intent intent = new Intent(context, UserPermissionActivity.class);
        intent.putExtra("permission", permissions);
        intent.putExtra("explain", "请打开定位功能，云帆差旅需要获取您的位置信息,否则某些业务将无法使用！");
        ((BaseActivity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    @Instrumented
    public void onLocationChanged(TencentLocation location, int error, String reason) {
        // The analytics agent is notified before any handling.
        VdsAgent.onLocationChanged(this, location, error, reason);
        Log.i("111", "error = " + error + " --- reason = " + reason);
        if (location != null) {
            Log.i("111", "location.getLongitude() = " + location.getLongitude());
            Log.i("111", "location.getLatitude() = " + location.getLatitude());
            Log.i("111", "location.getCity() = " + location.getCity());
            Log.i("111", "location.getDistrict() = " + location.getDistrict());
            Log.i("111", "location.getProvider() = " + location.getStreetNo());
        }
        if (error == TencentLocation.ERROR_OK) {
            Log.i("111", " ------  定位成功  ------ ");
            GrowingIO.getInstance().setGeoLocation(location.getLatitude(), location.getLongitude());
            Location.saveLocation(context, location);
            callback.onLocationResult(Location.getLocation(location), error);
            // Unregistering after the first success means only one result is delivered per
            // request.
            locationManager.removeUpdates(this);
        } else {
            // With maxRetries at 10, the tenth consecutive failure unregisters and reports the
            // saved location with that failure's error code.
            retriesLeft--;
            if (retriesLeft <= 0) {
                locationManager.removeUpdates(this);
                callback.onLocationResult(Location.getLocation(context), error);
            }
        }
    }

    @Override
    public void onStatusUpdate(String name, int status, String desc) {
        Log.i("111", "name = " + name + " --- status = " + status + " --- desc = " + desc);
    }
}
