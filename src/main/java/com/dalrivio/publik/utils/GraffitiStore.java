/*
 * Combines the factor controller and music settings with indexed named float values and a current
 * index, level, name, type and count.
 */
package com.dalrivio.publik.utils;

import com.dalrivio.lite.demo.fragment.MusicFactorFragment;

public interface GraffitiStore extends MusicFactorFragment.FactorController, MusicSettings{
    int getCurrentIndex();

    void setCurrentIndex(int index);

    void setNameValue(int index, String nameRelateValue);

    void setValue(int index, float value);

    int getLevel();

    void setLevel(int level);

    String getName();

    int getType();

    int getCount();
}
