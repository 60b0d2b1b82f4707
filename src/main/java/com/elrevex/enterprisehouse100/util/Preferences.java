/*
 * Reads one boolean or string from a private SharedPreferences file named by the caller, and
 * returns def when the key is absent.
 */
package com.elrevex.enterprisehouse100.util;

import android.content.Context;

/**
 * Values kept in the app's named SharedPreferences files.
 */
public class Preferences {

    public static boolean getBoolean(Context context, String file, String key, boolean def) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getBoolean(key, def);
    }

    public static String getString(Context context, String file, String key, String def) {
        return context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, def);
    }
}
