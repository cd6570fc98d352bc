package com.tradplus.ads;

import android.graphics.PointF;
import android.util.Log;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaRefreshType;
import com.alvaza.models.VisualFilterConfig;
import com.dalrivio.camera.utils.CameraUtils;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;

import java.util.ArrayList;
import java.util.List;

/**
 * The live room's project (issue 4's short name hg): the background media (the first one is
 * shown), the picture-in-picture media, the camera's collage, music, stickers, texts, the camera's
 * filter and the face points found on the camera's picture.
 */
public class LiveRoomProject {
    private final List<MediaObject> backgrounds = new ArrayList<>();
    private final List<MediaObject> pipList = new ArrayList<>();
    private final ArrayList<StickerInfo> stickers = new ArrayList<>();
    private final ArrayList<WordInfoExt> words = new ArrayList<>();
    private CollageInfo collage;
    private SoundInfo musicInfo;
    private FilterInfo filter;
    private boolean previewEnabled;
    private PointF[] facePoints;
    private PointF[] facePointsShown;
    private float faceRatio = 1f;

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
     * The collage that shows the camera's picture; the filter set before goes on its media.
     */
    public void setCollage(CollageInfo info) {
        collage = info;
        applyFilter();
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

    public FilterInfo getFilter() {
        return filter;
    }

    /**
     * The camera's filter (a lookup and the toning values), put on the collage's media; null takes
     * it off.
     */
    public void setFilter(FilterInfo info) {
        filter = info;
        applyFilter();
    }

    private void applyFilter() {
        if (collage == null || collage.getMediaObject() == null) {
            return;
        }
        List<VisualFilterConfig> configs = new ArrayList<>();
        if (filter != null) {
            if (filter.getLookupConfig() != null) {
                configs.add(filter.getLookupConfig());
            }
            if (filter.getMediaParamImp() != null) {
                configs.addAll(CameraUtils.buildVisualFilters(filter.getMediaParamImp()));
            }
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
     * The face points the camera controller found on the camera's picture (fractions of it), the
     * same points as shown (mirrored for the front camera) and the picture's width over its
     * height; nulls when no face was found.
     */
    public void setFacePoints(PointF[] points, PointF[] shown, float ratio) {
        facePoints = points;
        facePointsShown = shown;
        faceRatio = ratio;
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
