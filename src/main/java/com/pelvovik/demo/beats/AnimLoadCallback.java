package com.pelvovik.demo.beats;

import com.pelvovik.model.AnimInfo;

import java.util.ArrayList;

/**
 * The host of an {@link AnimLoader}: takes the animations picked for the scenes, one per pick.
 */
public interface AnimLoadCallback {

    void onAnimationsLoaded(ArrayList<AnimInfo> animInfoList);
}
