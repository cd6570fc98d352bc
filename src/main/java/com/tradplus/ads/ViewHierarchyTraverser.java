/*
 * Reports a view's on-screen position and size as JSON and feeds a container's children back to a
 * TrackerCallback. getViewInfo reads the width, height and screen location and passes them to
 * ViewJsonFactory.c. collectViewInfo does nothing for a view that is not a ViewGroup. Otherwise it
 * hands each child, with this traverser, to callback.onViewInfo, either in child order or ordered
 * by ascending Z when sorting is asked for and the platform supports getZ. The traversal itself is
 * not recursive; going deeper is up to the callback.
 */
package com.tradplus.ads;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ViewHierarchyTraverser implements ViewabilityTracker {
    /**
     * Buffer reused on every getViewInfo call to receive the screen coordinates.
     */
    private final int[] location = new int[2];

    @Override
    public JSONObject getViewInfo(View view) {
        int width = 0;
        int height = 0;
        int x = 0;
        int y = 0;
        // A null view is reported with zero position and size.
        if (view != null) {
            width = view.getWidth();
            height = view.getHeight();
            view.getLocationOnScreen(location);
            x = location[0];
            y = location[1];
        }
        return ViewJsonFactory.c(x, y, width, height);
    }

    /**
     * Passes each child view to the callback in child order.
     */
    private void walkChildren(final ViewGroup parent,
                                     final JSONObject mutableVisibleViews,
                                     final TrackerCallback trackerCallback,
                                     final boolean supportTransparency) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View childView = parent.getChildAt(i);
            trackerCallback.onViewInfo(childView, this, mutableVisibleViews, supportTransparency);
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void walkChildrenByZ(final ViewGroup parent,
                                 final JSONObject mutableVisibleViews,
                                 final TrackerCallback trackerCallback,
                                 final boolean supportTransparency) {

        // group views based on Z
        Map<Float, ArrayList<View>> viewsByZ = new HashMap<>();
        for (int i = 0; i < parent.getChildCount(); i++) {
            final View childView = parent.getChildAt(i);
            // Boxed Float keys group children with exactly equal Z. Float.equals tells 0.0 from
            // -0.0, so those form two groups, and the sort puts -0.0 first.
            ArrayList<View> viewList = viewsByZ.get(childView.getZ());
            if (viewList == null) {
                viewList = new ArrayList<>();
                viewsByZ.put(childView.getZ(), viewList);
            }
            viewList.add(childView);
        }

        // order the views by Z and walk them in that order
        List<Float> listOfZs = new ArrayList<>(viewsByZ.keySet());
        // Lowest Z is visited first, and within one Z the child order is kept. For example,
        // children A (z 2), B (z 0) and C (z 2) are visited as B, A, C.
        Collections.sort(listOfZs);
        for (float z : listOfZs) {
            List<View> viewList =  viewsByZ.get(z);
            for (View v : viewList) {
                trackerCallback.onViewInfo(v, this, mutableVisibleViews, supportTransparency);
            }
        }
    }

    @Override
    public void collectViewInfo(View childView, JSONObject mutableVisibleViews, TrackerCallback callback, boolean supportZIndexViewSorting, boolean supportTransparency) {
        if (!(childView instanceof ViewGroup)) {
            return;
        }
        ViewGroup parent = (ViewGroup)childView;

        // getZ exists only from Lollipop on, so older platforms always use plain child order.
        if (supportZIndexViewSorting && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            walkChildrenByZ(parent, mutableVisibleViews, callback, supportTransparency);
        } else {
            walkChildren(parent, mutableVisibleViews, callback, supportTransparency);
        }

    }
}
