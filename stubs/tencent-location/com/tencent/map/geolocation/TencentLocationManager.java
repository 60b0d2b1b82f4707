// Stand-in for the Tencent location SDK (com.tencent.map.geolocation), written for this app: reports the location that system properties give.
package com.tencent.map.geolocation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports to each listener on the main thread, at once and then every interval until removeUpdates.
 * System properties: location.lat, location.lng, location.city, location.district,
 * location.streetNo, and location.error (a code other than 0 reports a failure with no location).
 */
public class TencentLocationManager {
    private static TencentLocationManager instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<TencentLocationListener, Runnable> reports = new HashMap<>();

    public static synchronized TencentLocationManager getInstance(Context context) {
        if (instance == null) {
            instance = new TencentLocationManager();
        }
        return instance;
    }

    /** Coordinates are reported as the properties give them. */
    public void setCoordinateType(int type) {
    }

    public int requestLocationUpdates(TencentLocationRequest request, TencentLocationListener listener) {
        removeUpdates(listener);
        Runnable report = new Runnable() {
            @Override
            public void run() {
                int error = Integer.parseInt(System.getProperty("location.error", "0"));
                listener.onLocationChanged(error == TencentLocation.ERROR_OK ? new Fix() : null, error, error == TencentLocation.ERROR_OK ? "OK" : "ERROR");
                if (reports.get(listener) == this) {
                    handler.postDelayed(this, request.interval);
                }
            }
        };
        reports.put(listener, report);
        handler.post(report);
        return 0;
    }

    public void removeUpdates(TencentLocationListener listener) {
        Runnable report = reports.remove(listener);
        if (report != null) {
            handler.removeCallbacks(report);
        }
    }

    private static class Fix implements TencentLocation {
        private final double latitude = Double.parseDouble(System.getProperty("location.lat", "39.9087"));
        private final double longitude = Double.parseDouble(System.getProperty("location.lng", "116.3975"));
        private final String city = System.getProperty("location.city", "北京市");
        private final String district = System.getProperty("location.district", "东城区");
        private final String streetNo = System.getProperty("location.streetNo", "");

        @Override
        public double getLatitude() {
            return latitude;
        }

        @Override
        public double getLongitude() {
            return longitude;
        }

        @Override
        public String getCity() {
            return city;
        }

        @Override
        public String getDistrict() {
            return district;
        }

        @Override
        public String getStreetNo() {
            return streetNo;
        }
    }
}
