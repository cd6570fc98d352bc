/*
 * Declares a single method that supplies a SoundInfo object.
 */
package com.tradplus.ads;

import com.pelvovik.model.SoundInfo;

public interface SoundInfoProvider {

    SoundInfo getSoundInfo();
}
