package com.dalrivio.publik.recorder;

import android.app.Activity;
import android.view.OrientationEventListener;

import com.pelvovik.utils.TimeUtils;

/**
 * Reports device rotation plus display rotation to the callback.
 */
public class OrientationListener extends OrientationEventListener {
    int lastOrientation = -1;
    private Activity activity;
    private OrientationCallback listener;

    public OrientationListener(Activity act, OrientationCallback listener) {
        super(act);
        activity = act;

        this.listener = listener;
    }

    @Override
    public void onOrientationChanged(int o) {
        // -1 is OrientationEventListener's value for an orientation it cannot determine, so such
        // reports are ignored.
        if (o == -1)
            return;
        // The previous result is passed in so rounding depends on the last reported value.
        int n = TimeUtils.roundOrientation(o, lastOrientation);
        lastOrientation = n;
        if (listener != null) {


            listener.onOrientation(n + TimeUtils.getDisplayRotation(activity));
        }
    }

    public interface OrientationCallback {
        void onOrientation(int rotation);
    }

}
