/*
 * Adds playing state, completion and readiness events to position updates.
 */
package com.pelvovik.listener;

public interface PlayerListener extends PositionListener {
    void onPlayingChanged(boolean playing);

    void onCompletion();

    void onPrepared();
}
