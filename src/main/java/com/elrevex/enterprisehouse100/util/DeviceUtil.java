/*
 * Supplies device values and places phone calls. getIpAddress walks each network interface and its
 * addresses in order and returns the first IPv4 address that is not the loopback. getDeviceUuid
 * reads ANDROID_ID. callPhone checks CALL_PHONE: when it is granted, it dials through dialPhone at
 * once; when it is not, it only requests the permission, and the caller must dial again after a
 * grant.
 */
package com.elrevex.enterprisehouse100.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * The device's address and id as the order calls send them, and phone calls.
 */
public class DeviceUtil {

    /** The first IPv4 address that is not the loopback, or null. */
    public static String getIpAddress() {
        try {
            // A null enumeration makes Collections.list throw NullPointerException. The catch
            // turns that into null, as it does a SocketException.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (!a.isLoopbackAddress() && a instanceof Inet4Address) {
                        return a.getHostAddress();
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            return null;
        }
        return null;
    }

    public static String getDeviceUuid(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static void dialPhone(Activity activity, String mobile) {
        // ACTION_CALL places the call straight away with no dialer step, so it needs CALL_PHONE;
        // only callPhone checks this before calling here.
        activity.startActivity(new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mobile)));
    }

    /** Dials when the call permission is granted, else asks for it under {@code requestCode}. */
    public static void callPhone(Activity activity, String mobile, int requestCode) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            dialPhone(activity, mobile);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CALL_PHONE}, requestCode);
        }
    }
}
