/*
 * Callbacks for an audio panel: reset, close, and supply its SoundInfo.
 */
package com.tradplus.ads;

import com.pelvovik.model.SoundInfo;

public interface AudioPanelCallback {
    void onReset();

    void onClose();

    SoundInfo getSoundInfo();
}
