package com.dalrivio.publik.fragment.caption;

/**
 * @hide
 */
public interface VolumeChangeListener {
    /**
     * Receives the original sound's volume factor the volume panel has set.
     */
    void onVolumeChanged(int factor);
}
