/*
 * Factory returning a new VolumeNormalizer on every create call.
 */
package com.tradplus.ads;

public class VolumeNormalizerFactory {
    public VolumeNormalizer create() {
        return new VolumeNormalizer();
    }
}
