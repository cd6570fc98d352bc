/*
 * Wraps the platform's orientation sensor listener. Raw degrees are snapped with
 * TimeUtils.roundOrientation, using the previous snapped value, and the result plus the display
 * rotation goes to a callback. Delivery starts and stops with the base class's enable and disable.
 */
package com.dalrivio.publik.recorder;

import android.app.Activity;
import android.view.OrientationEventListener;

import com.pelvovik.utils.TimeUtils;

public class OrientationListener extends OrientationEventListener {
    /**
     * -1 means no orientation has been snapped yet; it is passed as the previous value on the
     * first call.
     */
    int lastOrientation = -1;
    private Activity activity;
    private OrientationCallback listener;

    public OrientationListener(Activity act, OrientationCallback listener) {
        super(act);
        activity = act;

        this.listener = listener;
    }

    @Override
    public void onOrientationChanged(int orientation) {
        // An orientation that cannot be determined is ignored.
        if (orientation == ORIENTATION_UNKNOWN)
            return;
        int rounded = TimeUtils.roundOrientation(orientation, lastOrientation);
        lastOrientation = rounded;
        // With no callback set, the snapped value is still stored but nothing is reported.
        if (listener != null) {


            listener.onOrientation(rounded + TimeUtils.getDisplayRotation(activity));
        }
    }

    public interface OrientationCallback {
        void onOrientation(int rotation);
    }

}
