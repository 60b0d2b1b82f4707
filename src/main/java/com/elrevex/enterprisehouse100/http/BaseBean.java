package com.elrevex.enterprisehouse100.http;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Base of the beans that travel as JSON and in Intent extras.
 */
public class BaseBean implements Serializable {

    /** A remark as shown: its use, project name and memo, the non-empty ones joined by " - ". */
    public static String getRemark(String... parts) {
        StringBuilder remark = new StringBuilder();
        for (String part : parts) {
            if (TextUtils.isEmpty(part)) continue;
            if (remark.length() > 0) remark.append(" - ");
            remark.append(part);
        }
        return remark.toString();
    }
}
