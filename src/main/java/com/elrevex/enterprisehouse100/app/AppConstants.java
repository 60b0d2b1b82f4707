/*
 * Holds one shared constant, SUCCESS_CODE, whose value is the string "0".
 */
package com.elrevex.enterprisehouse100.app;

public class AppConstants {
    public static final String SUCCESS_CODE = "0";
}
