/*
 * Pattern checks for the contact form's fields; each one returns false for null rather than
 * throwing.
 */
package com.elrevex.enterprisehouse100.util;

import java.util.regex.Pattern;

/**
 * Checks of the contact form's fields.
 */
public class ValidateUtil {

    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECKS = "10X98765432";

    /** An 18-character resident id whose last character matches its check sum. */
    public static boolean isIdCard(String s) {
        if (s == null || !s.matches("\\d{17}[0-9Xx]")) {
            return false;
        }
        // Example: seventeen 1s give a sum of 100, the total of the weights. Then 100 % 11 = 1 and
        // ID_CHECKS has 0 at place 1, so only a final 0 passes.
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (s.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        // toUpperCase lets a lowercase x match the X check character.
        return ID_CHECKS.charAt(sum % 11) == Character.toUpperCase(s.charAt(17));
    }

    public static boolean isChineseName(String s) {
        return s != null && Pattern.matches("[\\u4e00-\\u9fa5]+([·•][\\u4e00-\\u9fa5]+)*", s) && s.length() >= 2;
    }

    public static boolean isEnglishName(String s) {
        return s != null && Pattern.matches("[A-Za-z]+( [A-Za-z]+)*", s);
    }

    public static boolean isMobile(String s) {
        return s != null && Pattern.matches("1[3-9]\\d{9}", s);
    }

    public static boolean isEmail(String s) {
        return s != null && Pattern.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+", s);
    }
}
