/*
 * Contract for a clip editor: state and index queries, edit actions such as trim, rotate and
 * reset, layer management, and playback settings for speed, volume, mute and background color.
 */
package com.tradplus.ads;

import com.dalrivio.lite.model.c;
import com.dalrivio.lite.model.d;

import java.util.List;

public interface EditorControl {
    int getState();

    void apply();

    boolean isEnabled();

    void resetEdit();

    void setMuted(boolean isMuted);

    int getIndex();

    void trim();

    void rotate();

    void setLayerItem(int id, d item);

    List<c> getLayerList();

    void clearLayers();


    void setBackgroundColor(int color);

    void setSpeed(float speed);

    float getSpeed();

    void setVolume(float volume);

    float getVolume();

}
