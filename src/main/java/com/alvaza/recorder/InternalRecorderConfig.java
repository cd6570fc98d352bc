/*
 * A package-side view of RecorderConfig whose size setter and getters all go through the video
 * configuration. It keeps the capture size and the output video size apart.
 */
package com.alvaza.recorder;

import com.alvaza.recorder.api.RecorderConfig;
import com.alvaza.recorder.modal.AudioParams;
import com.alvaza.recorder.modal.VideoConfig2;

class InternalRecorderConfig extends RecorderConfig {
    /**
     * Sets the output video size; the capture size is read through its own getters.
     */
    void setSize(int width, int height) {
        getVideoConfiguration().setSize(width, height);
    }

    public float getScale() {
        return getVideoConfiguration().getScale();
    }

    public int getCaptureWidth() {
        return getVideoConfiguration().getCaptureWidth();
    }

    public int getCaptureHeight() {
        return getVideoConfiguration().getCaptureHeight();
    }

    @Override
    public int getVideoWidth() {
        return getVideoConfiguration().getWidth();
    }

    @Override
    public int getVideoHeight() {
        return getVideoConfiguration().getHeight();
    }

    public int getMaxCaptureSide() {
        // The longer capture side; for example, a 1280x720 capture gives 1280.
        return Math.max(getCaptureWidth(), getCaptureHeight());
    }

    public int getMaxVideoSide() {
        // The longer side of the output video size, read the same way from the video
        // configuration.
        return Math.max(getVideoWidth(), getVideoHeight());
    }

    @Override
    public VideoConfig2 getVideoConfiguration() {
        return super.getVideoConfiguration();
    }

    @Override
    public AudioParams getAudioConfig() {
        return super.getAudioConfig();
    }

    @Override
    public void applyChange(RecorderConfig config) {
        super.applyChange(config);
    }
}
