/*
 * Holds a context and an enabled flag toggled by enable and disable. logInit only logs the
 * instance, showUnsupported shows a fixed toast without using its tips argument, and reset does
 * nothing.
 */
package com.pelvovik.demo.live;

import android.content.Context;
import android.util.Log;

import com.pelvovik.utils.TimeUtils;

public class PushHandler {
    private boolean enabled = false;
    private Context context;
    public PushHandler(Context context){
        this.context = context;
    }

    public void logInit(float chromaField) {
        Log.e("PushHandler", "init: "+this);
    }

    public void showUnsupported(String tips){
        TimeUtils.showToast(context, "此版不支持");
    }

    public void enable(){
        enabled = true;
    }

    public void disable(){
        enabled = false;
    }

    public void reset() {
    }
}
