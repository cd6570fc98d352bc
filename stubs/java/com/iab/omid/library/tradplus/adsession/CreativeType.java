// Stand-in for the IAB Open Measurement SDK (not served): sessions measure and send nothing.
package com.iab.omid.library.tradplus.adsession;

public enum CreativeType {
    HTML_DISPLAY, NATIVE_DISPLAY, VIDEO, AUDIO
}
