package com.dalrivio.publik.utils;

/**
 * Implemented by an editing screen that keeps the edit's settings (volumes, music, watermark,
 * graffiti, sound effect, pitch, proportion) which its fragments read and change.
 */
public interface ConfigProvider {
    MixFactorProvider getMixFactorProvider();

    /**
     * The edit's lookup filter, kept with its other settings.
     */
    default FilterConfigHolder getFilterConfigHolder() {
        return getMixFactorProvider();
    }
}
