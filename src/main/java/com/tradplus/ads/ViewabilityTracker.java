/*
 * Contract for gathering information about a View as JSON: collectViewInfo reports through a
 * TrackerCallback, while getViewInfo returns it directly.
 */
package com.tradplus.ads;

import android.view.View;

import org.json.JSONObject;

public interface ViewabilityTracker {

    public interface TrackerCallback {
        void onViewInfo(View view, ViewabilityTracker viewabilityTracker, JSONObject json, boolean flag);
    }

    void collectViewInfo(View view, JSONObject json, TrackerCallback trackerCallback, boolean flag, boolean secondFlag);

    JSONObject getViewInfo(View view);
}
