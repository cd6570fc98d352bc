package com.dalrivio.publik.utils;

/**
 * The sound settings an export applies to the whole video: the voice-change effect (an ordinal of
 * MusicFilterType) and the pitch the custom effect uses.
 */
public interface MusicSettings {
    int getSoundEffectId();

    float getMusicPitch();
}
