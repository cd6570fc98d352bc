/*
 * Receives playback events: source info, preparation, each track's output and identity, end, and
 * seeks.
 */
package com.tradplus.ads;

public interface PlaybackCallback {

    void onSourceInfo(com.galvezo.util.k seekMap);

    void onPrepare();

    void onTrack(ExtractorOutput output, TrackIdGenerator.TrackIdentity trackId);

    void onEnd();

    void onSeek(long position, boolean seekTimeOriginInEnd);
}
