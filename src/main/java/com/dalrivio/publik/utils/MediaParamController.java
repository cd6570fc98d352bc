/*
 * Contract for setting media parameters by type, resetting them, exposing them and setting a
 * ratio.
 */
package com.dalrivio.publik.utils;

import com.dalrivio.camera.utils.IMediaParamImp;

public interface MediaParamController {
    void setParam(int type, float value);

    void reset();

    IMediaParamImp getMediaParam();

    void setRatio(float scaleX);
}
