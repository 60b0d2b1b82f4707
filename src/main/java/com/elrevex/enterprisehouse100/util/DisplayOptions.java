package com.elrevex.enterprisehouse100.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Universal-image-loader options: placeholder and failure images, cached in memory and on disk.
 */
public class DisplayOptions {

    public static DisplayImageOptions build(int loadingRes, int failRes) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(loadingRes)
                .showImageForEmptyUri(failRes)
                .showImageOnFail(failRes)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
    }

    public static DisplayImageOptions forResource(int res) {
        return build(res, res);
    }

    /** Images scaled to width x height before they are shown. */
    public static DisplayImageOptions forSize(int width, int height) {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .preProcessor(bitmap -> Bitmap.createScaledBitmap(bitmap, width, height, true))
                .build();
    }
}
