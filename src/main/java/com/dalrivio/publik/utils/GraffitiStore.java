package com.dalrivio.publik.utils;

/**
 * Also a MusicSettings, so it can be passed to ExportSetup.applyMusic.
 */
public interface GraffitiStore extends FilterParams, MusicSettings{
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
