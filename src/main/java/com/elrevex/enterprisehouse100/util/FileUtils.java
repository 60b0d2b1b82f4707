package com.elrevex.enterprisehouse100.util;

import android.os.Environment;

import java.io.File;

/**
 * Where the app keeps the pictures it takes and crops.
 */
public class FileUtils {

    public static final String IMG = Environment.getExternalStorageDirectory() + "/enterprisehouse100/img";

    static {
        new File(IMG).mkdirs();
    }

    public static boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
