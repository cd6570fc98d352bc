/*
 * Contract for an effect-editing host: it exposes the video view and media object, reads and
 * replaces the effect list, appends or inserts effects at an index, and refreshes the preview.
 */
package com.dalrivio.publik.listener;

import com.alvaza.VirtualVideoView;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;

import java.util.ArrayList;

/**
 * Effect操作
 */
public interface EffectEditor {
    VirtualVideoView getVideoView();

    ArrayList<EffectInfo> getEffects();

    void setEffects(ArrayList<EffectInfo> effectInfos);

    void refreshPreview();

    MediaObject getMediaObject();

    void addEffects(ArrayList<EffectInfo> effectList);

    void insertEffects(ArrayList<EffectInfo> effectList, int index);
}
