package com.elrevex.enterprisehouse100.util;

import android.content.Context;
import android.util.Log;

/**
 * Page and action events, written to the log (the analytics service is not part of this build).
 */
public class StatisticsUtil {

    public static void onEvent(Context context, String event) {
        Log.i("StatisticsUtil", context.getClass().getSimpleName() + ": " + event);
    }
}
