package com.elrevex.enterprisehouse100.hotel.helper;

import android.text.TextUtils;

import java.util.List;

/**
 * The cancel rules of a product as one text.
 */
public class PlanHelper {
    public static String getPlanText(List<String> plans) {
        return plans == null ? "" : TextUtils.join("，", plans);
    }
}
