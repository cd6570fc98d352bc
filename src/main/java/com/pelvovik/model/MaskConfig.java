package com.pelvovik.model;

/**
 * A shape package of the mask panel, unpacked: the picture or video whose shape cuts the clip,
 * and whether a moving one starts again when it ends.
 */
public class MaskConfig {
    private final String mediaPath;
    private final boolean repeat;

    public MaskConfig(String mediaPath, boolean repeat) {
        this.mediaPath = mediaPath;
        this.repeat = repeat;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    public boolean isRepeat() {
        return repeat;
    }
}
