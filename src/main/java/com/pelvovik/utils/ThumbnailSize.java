/*
 * Holds thumbnail pixel sizes in static fields, 160 by 90 until the first getInstance call
 * overwrites both from dimension resources; later calls return the same instance and ignore their
 * Context.
 */
package com.pelvovik.utils;

import android.content.Context;
import android.content.res.Resources;

import com.pelvovik.R;

public class ThumbnailSize {

    public static int thumbWidth = 160;
    public static int thumbHeight = 90;

    private static ThumbnailSize instance;

    private ThumbnailSize(Context context) {
        // 初始化参数
        Resources resources = context.getResources();
        thumbHeight = resources.getDimensionPixelSize(R.dimen.thumbnail_height);
        thumbWidth = resources.getDimensionPixelSize(R.dimen.thumbnail_height);
    }

    public static ThumbnailSize getInstance(Context context) {
        if (instance == null) {
            instance = new ThumbnailSize(context);
        }
        return instance;
    }
}
