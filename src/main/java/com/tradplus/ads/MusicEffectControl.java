/*
 * Contract for the effect settings of one music track: volume, pitch, speed, and a filter type
 * with its level.
 */
package com.tradplus.ads;

import com.alvaza.models.MusicFilterType;

/**
 * 多音轨音效控制
 */
public interface MusicEffectControl {

    int getVolume();

    void setVolume(int volume);

    void setPitch(int pitch);

    int getPitch();

    int getSpeed();

    void setFilter(MusicFilterType type, int level);

    void setSpeed(int speed);
}
