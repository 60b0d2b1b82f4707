/*
 * Turns raw flight codes and durations into Chinese display text with static helpers that keep no
 * state. Null input gives an empty string, and unknown codes come back unchanged, so each result
 * can go straight into a TextView.
 */
package com.elrevex.enterprisehouse100.flight.international.activity;

import android.text.TextUtils;

/** Display names for flight durations, cabin codes and certificate types. */
public class FlightDateFormatter {

    /** "11:30" (hours:minutes) reads "11小时30分". */
    public static String formatDuration(String hourMinute) {
        // Empty input, or input without a colon, gives an empty string rather than an error.
        if (TextUtils.isEmpty(hourMinute) || !hourMinute.contains(":")) {
            return "";
        }
        String[] parts = hourMinute.split(":");
        // Each part is parsed as an int, so "02:05" reads "2小时5分". A non-numeric part throws
        // NumberFormatException.
        return Integer.parseInt(parts[0]) + "小时" + Integer.parseInt(parts[1]) + "分";
    }

    public static String getCabinName(String cabin) {
        if (cabin == null) {
            return "";
        }
        // Any code not listed, such as "W", is shown as it came.
        switch (cabin) {
            case "Y":
                return "经济舱";
            case "S":
                return "超级经济舱";
            case "C":
                return "公务舱";
            case "F":
                return "头等舱";
            default:
                return cabin;
        }
    }

    public static String getCertificateTypeName(String type) {
        if (type == null) {
            return "";
        }
        // Only these six codes get a name; any other type is returned as given.
        switch (type) {
            case "NI":
                return "身份证";
            case "PP":
                return "护照";
            case "GA":
                return "港澳通行证";
            case "TW":
                return "台湾通行证";
            case "TB":
                return "台胞证";
            case "HX":
                return "回乡证";
            default:
                return type;
        }
    }
}
