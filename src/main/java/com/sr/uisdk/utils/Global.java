/*
 * Builds window parameters for floating overlay windows: setDefaultParam writes type, pixel
 * format, flags and top-left gravity into a given object and returns that same object, and
 * createWindowParams applies it to a new one.
 */
package com.sr.uisdk.utils;

import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.WindowManager;

public class Global {

    /**
     * This is one shared instance; the recording controller uses it as the layout params of its
     * button and panel windows, so any change to it moves those windows.
     */
    public static final WindowManager.LayoutParams WIN_LAYOUT_PARAMS = new WindowManager.LayoutParams();

    /**
     * 返回默认布局参数
     */
    public static WindowManager.LayoutParams createWindowParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        return setDefaultParam(params);
    }

    /**
     * 设置默认布局参数
     * @param params {@link WindowManager.LayoutParams}
     * @return {@link WindowManager.LayoutParams}
     */
    public static WindowManager.LayoutParams setDefaultParam(WindowManager.LayoutParams params) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;
        params.gravity = Gravity.LEFT | Gravity.TOP;
        return params;
    }
}
