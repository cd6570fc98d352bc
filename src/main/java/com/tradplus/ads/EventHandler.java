/*
 * Callback pair: onStart takes a data object, onLoad an output and track identity.
 */
package com.tradplus.ads;

public interface EventHandler {
    void onStart(com.galvezo.util.k data);

    void onLoad(com.galvezo.util.r timestampAdjuster, ExtractorOutput extractorOutput, TrackIdGenerator.TrackIdentity trackIdentity);
}
