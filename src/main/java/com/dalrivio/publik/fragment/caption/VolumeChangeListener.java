package com.dalrivio.publik.fragment.caption;

/**
 * @hide
 */
public interface VolumeChangeListener {
    /**
     * Receives the index of the selected volume entry.
     */
    void onIndexSelected(int index);
}
