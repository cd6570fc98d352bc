// Stand-in for the IAB Open Measurement SDK (not served): sessions measure and send nothing.
package com.iab.omid.library.tradplus.adsession;

public enum ImpressionType {
    VIEWABLE, AUDIBLE
}
