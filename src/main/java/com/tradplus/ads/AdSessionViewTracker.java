/*
 * Supplies the top level of a view-state walk. getState returns an all-zero rectangle that carries
 * device info. visitChildren ignores its view argument and passes every collected root view,
 * together with the delegate visitor, to the callback. getRootViews gathers those roots from the
 * ad sessions held by the AdSessionRegistry singleton.
 */
package com.tradplus.ads;

import android.view.View;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class AdSessionViewTracker implements ViewVisitor {
    private final ViewVisitor delegate;

    public AdSessionViewTracker(ViewVisitor viewVisitor) {
        this.delegate = viewVisitor;
    }

    @Override
    public JSONObject getState(View view) {
        JSONObject state = RectJson.create(0, 0, 0, 0);
        RectJson.putDeviceInfo(state, DeviceInfo.get());
        return state;
    }

    @Override
    public void visitChildren(View view, JSONObject state, ViewVisitor.ViewCallback viewCallback, boolean topLevel, boolean childState) {
        Iterator<View> it = getRootViews().iterator();
        while (it.hasNext()) {
            viewCallback.onVisit(it.next(), this.delegate, state, childState);
        }
    }

    // Root views of all ad sessions, without duplicates, ordered by ascending z
    @NonNull
    ArrayList<View> getRootViews() {
        ArrayList<View> rootViews = new ArrayList<>();
        // A null registry yields an empty list.
        AdSessionRegistry registry = AdSessionRegistry.getInstance();
        if (registry != null) {
            Collection<com.iab.omid.library.tradplus.adsession.h> sessions = registry.getAdSessions();
            // Duplicates are decided by identity, not by equals, so several sessions under one
            // window root add that root only once.
            IdentityHashMap identityHashMap = new IdentityHashMap((sessions.size() * 2) + 3);
            for (com.iab.omid.library.tradplus.adsession.h session : sessions) {
                View adView = session.n();
                // Sessions whose ad view is missing, or not visible according to ViewHelper,
                // contribute no root.
                if (adView != null && ViewHelper.isVisible(adView)) {
                    View rootView = adView.getRootView();
                    if (rootView != null && !identityHashMap.containsKey(rootView)) {
                        identityHashMap.put(rootView, rootView);
                        float z = ViewHelper.getZ(rootView);
                        int size = rootViews.size();
                        // Insertion sort: the new root goes after every entry whose z is not
                        // greater, so roots with equal z keep their arrival order. Example: with
                        // list z values [0, 2], a new z of 1 stops at index 1, giving [0, 1, 2].
                        while (size > 0 && ViewHelper.getZ(rootViews.get(size - 1)) > z) {
                            size--;
                        }
                        rootViews.add(size, rootView);
                    }
                }
            }
            return rootViews;
        }
        return rootViews;
    }
}
