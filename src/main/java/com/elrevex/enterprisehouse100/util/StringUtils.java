package com.elrevex.enterprisehouse100.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * String checks and the money and mask formats the screens show.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNotEmpty(CharSequence s) {
        return !isEmpty(s);
    }

    public static boolean isNotBlank(String s) {
        return s != null && s.trim().length() > 0;
    }

    /** Money with two decimals, e.g. 12.50. */
    public static String formatAmount(double value) {
        return formatDecimal(value, 2);
    }

    /** A price with at most two decimals and no trailing zeros, e.g. 12.5 or 12. */
    public static String formatPrice(double value) {
        BigDecimal d = BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros();
        return d.scale() < 0 ? d.setScale(0).toPlainString() : d.toPlainString();
    }

    public static String formatDecimal(double value, int scale) {
        return BigDecimal.valueOf(value).setScale(scale, RoundingMode.HALF_UP).toPlainString();
    }

    /** Keeps the first {@code head} and last {@code tail} characters and stars the rest. */
    public static String maskString(String s, int head, int tail) {
        if (s == null || head + tail >= s.length()) {
            return s;
        }
        StringBuilder b = new StringBuilder(s.substring(0, head));
        for (int i = head; i < s.length() - tail; i++) {
            b.append('*');
        }
        return b.append(s.substring(s.length() - tail)).toString();
    }
}
