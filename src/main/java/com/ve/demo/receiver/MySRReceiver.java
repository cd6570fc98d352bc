/*
 * Handles finished screen recordings and screenshots that arrive through the SR SDK receiver
 * callbacks. On Android M and later, each result goes to a new FloatSRVideoHelper, which is
 * initialised before showFloatingWindow is called. On older releases, recordings get a toast and
 * are passed straight to SDKUtils.insertScreenVideo.
 */
package com.ve.demo.receiver;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.sr.uisdk.api.SRReceiver;
import com.ve.demo.R;
import com.ve.demo.utils.FloatSRVideoHelper;
import com.ve.demo.utils.SDKUtils;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;

/**
 * 小录或录屏后的内容接受处理
 */
public class MySRReceiver extends SRReceiver {
    private static final String TAG = "MySRReceiver";

    @Override
    public void onRecordSuccess(Context context, ArrayList<String> outPaths) {
        Log.e(TAG, "onRecordSuccess: " + outPaths);


        // On M and later insertScreenVideo is not called here; the preview window calls it when
        // its close, play, share or edit button is pressed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            FloatSRVideoHelper floatSRVideoHelper = new FloatSRVideoHelper();
            floatSRVideoHelper.init(context);
            floatSRVideoHelper.showFloatingWindow(outPaths);
        } else {
            TimeUtils.showToast(context, context.getString(R.string.sr_record_success));
            for (int i = 0; i < outPaths.size(); i++) {
                SDKUtils.insertScreenVideo(context, outPaths.get(i));
            }
        }
    }

    @Override
    public void onShotSuccess(Context context, String imagePath) {
        // A screenshot is wrapped in a one-element list so it can reuse the preview; below M
        // nothing is done with it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> outPaths = new ArrayList<>();
            outPaths.add(imagePath);
            FloatSRVideoHelper floatSRVideoHelper = new FloatSRVideoHelper();
            floatSRVideoHelper.init(context);
            floatSRVideoHelper.showFloatingWindow(outPaths);
        }
    }
}
