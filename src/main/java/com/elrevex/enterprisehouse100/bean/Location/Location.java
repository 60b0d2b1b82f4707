/*
 * Converts a live fix into this class, stamped with the current time, and stores or restores the
 * latest one in the private preferences "EnterPrise_Location". saveLocation converts the fix and
 * writes four keys, and getLocation(Context) reads the same keys back.
 */
package com.elrevex.enterprisehouse100.bean.Location;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.map.geolocation.TencentLocation;

import java.io.Serializable;

/**
 * A location fix (city and coordinates) and when it was taken; the last one is kept in preferences.
 */
public class Location implements Serializable {
    private static final String PREFS = "EnterPrise_Location";

    public long locTime;
    public String City;
    public double Longitude;
    public double Latitude;

    public static Location getLocation(TencentLocation tencentLocation) {
        Location location = new Location();
        // locTime records when the conversion ran; the fix's own timestamp is not used.
        location.locTime = System.currentTimeMillis();
        location.City = tencentLocation.getCity();
        location.Longitude = tencentLocation.getLongitude();
        location.Latitude = tencentLocation.getLatitude();
        return location;
    }

    /**
     * The saved fix; without one, an empty location with locTime 0.
     */
    public static Location getLocation(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        Location location = new Location();
        location.locTime = prefs.getLong("locTime", 0);
        location.City = prefs.getString("City", "");
        // Doubles are stored as raw long bits because SharedPreferences has no double type.
        // longBitsToDouble(0) is 0.0, so missing coordinates read as 0.0.
        location.Longitude = Double.longBitsToDouble(prefs.getLong("Longitude", 0));
        location.Latitude = Double.longBitsToDouble(prefs.getLong("Latitude", 0));
        return location;
    }

    public static void saveLocation(Context context, TencentLocation tencentLocation) {
        Location location = getLocation(tencentLocation);
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so an immediate getLocation(Context) already sees the new values.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putLong("locTime", location.locTime)
                .putString("City", location.City)
                .putLong("Longitude", Double.doubleToLongBits(location.Longitude))
                .putLong("Latitude", Double.doubleToLongBits(location.Latitude))
                .apply();
    }
}
