package com.pelvovik.demo.beats;

/**
 * Takes the volume the beats {@link VolumeFragment} sets on the selected scene.
 */
public interface VolumeListener {

    void setMixFactor(int progress);

    /**
     * The selected scene's volume, -1 for an image.
     */
    int getMixFactor();

    void onSure();
}
