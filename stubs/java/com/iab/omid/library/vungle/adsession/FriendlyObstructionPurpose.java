// Stand-in for the IAB Open Measurement SDK (not served): sessions measure and send nothing.
package com.iab.omid.library.vungle.adsession;

public enum FriendlyObstructionPurpose {
    VIDEO_CONTROLS, CLOSE_AD, NOT_VISIBLE, OTHER
}
