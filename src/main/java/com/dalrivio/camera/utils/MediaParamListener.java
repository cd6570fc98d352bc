package com.dalrivio.camera.utils;

public interface MediaParamListener {
    IMediaParamImp getMediaParam();

    /**
     * Each implementation decides what target means and what range value may take.
     */
    void setParam(int target,float value);

    void reset();

    void setVolume(float value);

    /**
     * The adjustments saved into {@link #getMediaParam()} are final: hand them on.
     */
    void commit();
}
