package com.tradplus.ads;

import android.util.Log;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaRefreshType;
import com.alvaza.models.VisualFilterConfig;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;

import java.util.ArrayList;
import java.util.List;

/**
 * The live room's project: the background media (the first one is
 * shown), the picture-in-picture media, the camera's collage, music, stickers and texts; as a
 * BeautyFilterConfig it holds the camera picture's filter, face points and keying, which go on the
 * collage's media.
 */
public class LiveRoomProject extends BeautyFilterConfig {
    private final List<MediaObject> backgrounds = new ArrayList<>();
    private final List<MediaObject> pipList = new ArrayList<>();
    private final ArrayList<StickerInfo> stickers = new ArrayList<>();
    private final ArrayList<WordInfoExt> words = new ArrayList<>();
    private CollageInfo collage;
    private SoundInfo musicInfo;
    private boolean previewEnabled;
    private boolean autoKeying;

    /**
     * One background in place of those there were.
     */
    public void setBackground(MediaObject media) {
        backgrounds.clear();
        if (media != null) {
            backgrounds.add(media);
        }
    }

    public void setBackgrounds(List<MediaObject> list) {
        backgrounds.clear();
        backgrounds.addAll(list);
    }

    public List<MediaObject> getBackgrounds() {
        return backgrounds;
    }

    public List<MediaObject> getPipList() {
        return pipList;
    }

    public CollageInfo getCollage() {
        return collage;
    }

    /**
     * The collage that shows the camera's picture; the filter and keying set before go on its
     * media.
     */
    public void setCollage(CollageInfo info) {
        collage = info;
        applyKey();
    }

    public SoundInfo getMusicInfo() {
        return musicInfo;
    }

    public void setMusicInfo(SoundInfo info) {
        musicInfo = info;
    }

    public ArrayList<StickerInfo> getStickers() {
        return stickers;
    }

    public ArrayList<WordInfoExt> getWords() {
        return words;
    }

    public boolean isPreviewEnabled() {
        return previewEnabled;
    }

    public void setPreviewEnabled(boolean enabled) {
        previewEnabled = enabled;
    }

    /**
     * The camera's filter (a lookup and the toning values), put on the collage's media; null takes
     * it off.
     */
    @Override
    public void setFilter(FilterInfo info) {
        super.setFilter(info);
        applyKey();
    }

    /**
     * @param auto whether the camera's picture is keyed by the engine's own keying (the person
     *             kept, the background taken out) in place of a key colour
     */
    public void setAutoKeying(boolean auto) {
        autoKeying = auto;
    }

    /**
     * Puts the camera picture's filters on the collage's media: face and skin, the filter, and
     * the key (the green curtain's or the picked colour's, by the key mode, while keying is on; or
     * the engine's own keying).
     */
    public void applyKey() {
        if (collage == null || collage.getMediaObject() == null) {
            return;
        }
        List<VisualFilterConfig> configs = buildConfigs();
        if (autoKeying) {
            configs.add(new VisualFilterConfig.AutoKeying());
        }
        MediaObject media = collage.getMediaObject();
        try {
            media.changeFilterList(configs);
            media.refresh(MediaRefreshType.FILTER);
        } catch (InvalidArgumentException e) {
            Log.e("LiveRoomProject", "filter: " + e);
        }
    }

    /**
     * The texts' measured sizes are kept from the player they were laid out in: a new player
     * measures them again (on the main thread's next turn) and tells their receivers.
     */
    public void clearCaptionCache() {
        for (WordInfoExt word : words) {
            if (word.getCaption() != null) {
                word.getCaption().refreshMeasuring();
            }
        }
    }
}
