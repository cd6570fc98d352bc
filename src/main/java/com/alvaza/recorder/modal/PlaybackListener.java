package com.alvaza.recorder.modal;

/**
 * A preview layer or player that follows the recorder's clock: the preview hands it each frame's
 * time, switches it on and off (hook: resync to the recorded time offset), resets it and passes on
 * the recording speed.
 *
 * @hide
 */
public interface PlaybackListener {
    void setTimestamp(long time);

    void setEnabled(boolean enabled, boolean hook);

    void reset();

    void setSpeed(double speed);
}
