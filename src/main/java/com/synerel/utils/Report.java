/*
 * Static helpers that send fixed-name analytics events through EventUtils. Two of them share the
 * event name "Export" and are told apart by their key.
 */
package com.synerel.utils;

import android.content.Context;

import com.alvaza.BaseVirtual;
import com.alvaza.models.VideoConfig;
import com.synerel.model.KV;

public class Report {
    public static void exportSize(Context context, VideoConfig config) {
        // export_wh is the shorter side of the video. For example, 1920x1080 reports "1080" and
        // 720x1280 reports "720".
        EventUtils.onEvent(context, "Export", new KV("export_wh", Integer.toString(Math.min(config.getVideoWidth(), config.getVideoHeight()))));
    }

    public static void watchAd(Context context) {
        EventUtils.onEvent(context, "watch_ad");

    }

    public static void share(Context context, String platName) {
        EventUtils.onEvent(context, "ShareVideo", new KV("platName", platName));
    }

    public static void exportResult(Context context, int rvalue) {
        // Any value at or above RESULT_SUCCESS counts as "success". Everything below it is
        // reported as "failed".
        EventUtils.onEvent(context, "Export",
                new KV("result", rvalue >= BaseVirtual.RESULT_SUCCESS ? "success" : "failed"));
    }
}
