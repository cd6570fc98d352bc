/*
 * Adds to RecorderConfig access to the video configuration's configured size, next to the actual
 * video size, and the longer side of each. For example, 720x1280 gives a longest side of 1280.
 * setVideoSize2 changes only the configured size, and the overridden getters read straight from
 * the same video configuration.
 */
package com.alvaza.recorder;

import com.alvaza.recorder.api.RecorderConfig;

import recording.AudioConfiguration;
import recording.VideoConfiguration;

class RecorderSizeConfig extends RecorderConfig {

    void setVideoSize2(int width, int height) {
        getVideoConfiguration().setConfiguredSize(width, height);
    }

    @Override
    public void applyChange(RecorderConfig base) {
        super.applyChange(base);

    }

    public int getConfiguredWidth() {
        return getVideoConfiguration().getConfiguredWidth();
    }

    public int getConfiguredMaxSide() {
        return Math.max(getConfiguredHeight(), getConfiguredWidth());
    }

    public int getConfiguredHeight() {
        return getVideoConfiguration().getConfiguredHeight();
    }

    public float getConfiguredRatio() {
        return getVideoConfiguration().getConfiguredRatio();
    }

    @Override
    public AudioConfiguration getAudioConfig() {
        return super.getAudioConfig();
    }

    @Override
    public VideoConfiguration getVideoConfiguration() {
        return super.getVideoConfiguration();
    }

    @Override
    public int getVideoHeight() {
        return getVideoConfiguration().getVideoHeight();
    }

    @Override
    public int getVideoWidth() {
        return getVideoConfiguration().getVideoWidth();
    }



    public int getMaxVideoSide() {
        return Math.max(getVideoWidth(), getVideoHeight());
    }

}
