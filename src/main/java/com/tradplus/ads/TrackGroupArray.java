/*
 * Fixed-size group of TrackSelection entries, compared element by element with Arrays.equals.
 * copyTracks returns a shallow clone, so callers can't replace entries in the internal array.
 */
package com.tradplus.ads;

import java.util.Arrays;

public final class TrackGroupArray {

    private final TrackSelection[] tracks;
    public final int length;

    private int hashCodeCache;

    public TrackGroupArray(TrackSelection... tracks) {
        this.tracks = tracks;
        this.length = tracks.length;
    }

    public TrackSelection get(int index) {
        return tracks[index];
    }

    public TrackSelection[] copyTracks() {
        return tracks.clone();
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        TrackGroupArray other = (TrackGroupArray) obj;

        return Arrays.equals(tracks, other.tracks);
    }

    @Override
    public int hashCode() {
        // 0 marks a hash not yet computed. The value is 527 plus the array hash, cached on the
        // first call.
        if (hashCodeCache == 0) {
            hashCodeCache = 527 + Arrays.hashCode(tracks);
        }
        return hashCodeCache;
    }
}
