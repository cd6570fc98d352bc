/*
 * Callback for a media parameter editor: it supplies the parameter object and receives
 * single-value, indexed-value and reset events.
 */
package com.dalrivio.publik.utils;

import com.dalrivio.camera.utils.IMediaParamImp;

public interface MediaParamListener {

    IMediaParamImp getParam();


    void onValueChanged(float value);

    void onIndexValueChanged(int paramIndex, float value);

    void onReset();
}
