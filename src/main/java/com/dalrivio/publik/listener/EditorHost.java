package com.dalrivio.publik.listener;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;

import java.util.ArrayList;

/**
 * Description: 视频编辑页面宿主接口
 */
public interface EditorHost {
    /**
     * Retrieves the media object being edited.
     */
    MediaObject getMediaObject();

    /**
     * Retrieves the virtual video instance.
     */
    VirtualVideo getVirtualVideo();

    /**
     * Retrieves the video player view.
     */
    VirtualVideoView getVideoView();

    /**
     * Triggers a preview update of the media.
     */
    void updatePreview();

    /**
     * Removes specified effects from the media.
     *
     * @param effects effect list to remove
     */
    void removeEffects(ArrayList<EffectInfo> effects);

    /**
     * Appends effects to the end of the effect list.
     *
     * @param effects effect list to add
     */
    void addEffects(ArrayList<EffectInfo> effects);

    /**
     * Inserts effects at the specified position.
     *
     * @param effects       effect list to insert
     * @param startPosition position to insert effects
     */
    void insertEffects(ArrayList<EffectInfo> effects, int startPosition);

    /**
     * Gives the current effect list that removeEffects, addEffects and insertEffects act on.
     */
    ArrayList<EffectInfo> getEffects();
}
