/*
 * Chooses the toast duration and hands the rest to AppUtils.showToast. show uses LENGTH_SHORT,
 * showLong uses LENGTH_LONG, and showWithDuration passes any duration through unchanged.
 */
package com.elrevex.enterprisehouse100.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Centered toasts, as Context.showToast in AppUtils.kt shows them.
 */
public class ToastUtil {

    public static void show(Context context, String message) {
        showWithDuration(context, message, Toast.LENGTH_SHORT);
    }

    public static void showLong(Context context, String message) {
        showWithDuration(context, message, Toast.LENGTH_LONG);
    }

    public static void showWithDuration(Context context, String message, int duration) {
        AppUtils.showToast(context, message, duration);
    }
}
