package com.dalrivio.lite.demo;

import com.dalrivio.lite.R;

/**
 * The trim bar's handles as drawn while pressed (the left and the right handle art).
 */
public final class HandDrawables {
    public static final int handLeftSelected = R.drawable.veliteuisdk_tool_seekbar_hand_left_p;
    public static final int handRightSelected = R.drawable.veliteuisdk_too_seekbar_hand_right_p;

    private HandDrawables() {
    }
}
