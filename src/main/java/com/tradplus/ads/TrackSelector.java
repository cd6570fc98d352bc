package com.tradplus.ads;

import com.galvezo.ExoPlaybackException;

/**
 * 轨道选择器
 */
public abstract class TrackSelector {

    /**
     * Set through setListener; the Listener interface declares no callbacks.
     */
    private Listener listener;

    /**
     * 监听器
     */
    public static interface Listener {

    }

    /**
     * Sets the {@link Listener}.
     *
     * @param listener The listener.
     */
    public final void setListener(Listener listener) {
        // Stores the reference only; null replaces any earlier listener.
        this.listener = listener;
    }

    /**
     * Called when the selector must make a track selection.
     *
     * @param rendererCapabilities The renderers for which tracks are selected.
     * @param trackGroups          The track groups from which the selection should be made.
     */
    public abstract TrackSelectorResult selectTracks(
            com.galvezo.k[] rendererCapabilities,
            com.galvezo.source.i trackGroups)
            throws ExoPlaybackException;

    /**
     * Called to inform the selector that the track info has changed.
     *
     * @param trackInfo The new track info.
     */
    public abstract void onInfoChanged(Object trackInfo);

}
