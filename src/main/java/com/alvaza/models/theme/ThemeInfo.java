/*
 * Holds one parsed theme: names and paths, its frame rate, its head and last durations, and lists
 * of image videos, titles, effects, animation tracks and music. toMediaItems turns these lists
 * into one list of editor items in a fixed order: image videos, titles, animation moves, effects
 * and then music. The collection getters create each list on first use so that a loader can fill
 * it; toMediaItems reads the fields directly and skips lists never created. RecordResult reads the
 * head and last durations back when placing its items.
 */
package com.alvaza.models.theme;

import android.util.Log;

import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.M;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ThemeInfo {
    private long mid;
    private String name;
    private String localPath;
    private String file;
    private String icon;
    private String ltPath;

    public int getFrameRate() {
        return frameRate;
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }

    /**
     * Defaults to 30 until set.
     */
    private int frameRate = 30;
    public ArrayList<String> getAeNoneEditPaths() {
        return aeNoneEditPaths;
    }

    public void setAeNoneEditPaths(ArrayList<String> aeNoneEditPaths) {
        this.aeNoneEditPaths = aeNoneEditPaths;
    }

    private ArrayList<String> aeNoneEditPaths;

    private ArrayList<ThemeVideoInfo> imageVideos;
    private ArrayList<TitleTrack> titles;
    private ArrayList<RecordResult> effects;
    private ArrayList<AnimTracksInfo> animTracksInfos;
    private ArrayList<ThemeMusicInfo> musics;

    public void setMid(long mid) {
        this.mid = mid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
        // Clearing the cached icon makes getIcon rebuild it from the new folder.
        icon = null;
    }

    public void setLtPath(String ltPath) {
        this.ltPath = ltPath;
    }

    public String getLtPath() {
        return ltPath;
    }

    public String getIcon() {
        // Built once from localPath and cached until setLocalPath is called again.
        if (icon == null) {
            icon = new File(getLocalPath(), "icon.png").getAbsolutePath();
        }
        return icon;
    }

    /**
     * paddedTitle picks toPaddedMediaItem over toMediaItem for every effect; mute sets each audio
     * item's factor to 0 instead of 100.
     */
    public ArrayList<M> toMediaItems(boolean paddedTitle, boolean mute) {
        ArrayList<M> list = new ArrayList<M>();

        if (imageVideos != null) {
            // Reversed videos get sort weights counting up from minus their number, in list order:
            // three reversed videos get -3, -2 and -1; the others keep their own weight.
            int weight = 0;
            for (ThemeVideoInfo p : imageVideos) {
                if (p.isReversed())
                    ++weight;
            }

            for (ThemeVideoInfo consumer : imageVideos) {
                M object = consumer.toMediaItem();
                if (object != null) {
                    if (consumer.isReversed()) {
                        object.setSortWeight(-weight);
                        --weight;
                    }
                    // Only videos without keepTimeline are added; a failed build is logged either
                    // way.
                    if (!consumer.isKeepTimeline()) {
                        list.add(object);
                    }
                } else {
                    Log.e("ThemeInfo", "Theme image video:" + consumer.toString() + ",toMediaObjects failed");
                }
            }
        }

        if (titles != null) {
            // Titles with a count of 0 get descending negative weights in the same way as reversed
            // videos.
            int weight = 0;
            for (TitleTrack themeTitleInfo : titles) {
                if (themeTitleInfo.getCount() == 0)
                    ++weight;
            }
            for (TitleTrack themeTitleInfo : titles) {
                M object = themeTitleInfo.toGroup();
                if (object != null) {
                    if (themeTitleInfo.getCount() == 0) {
                        object.setSortWeight(-weight);
                        --weight;
                    }
                    list.add(object);
                } else {
                    Log.e("ThemeInfo", "Theme title:" + themeTitleInfo.toString() + ",toMediaObjects failed");
                }
            }
        }

        if (animTracksInfos != null && animTracksInfos.size() > 0) {
            for (AnimTracksInfo consumer : animTracksInfos) {
                List<M> mediaItemList = consumer.toMediaItems(this);
                if (mediaItemList != null)
                    list.addAll(mediaItemList);
            }
        }

        if (effects != null) {
            for (RecordResult consumer : effects) {
                // buildin effects produce no item; AnimTracksInfo reads them for its gray flag
                // instead.
                if ("buildin".equalsIgnoreCase(consumer.getFilterType())) {
                    continue;
                }
                // A null result is logged and the effect skipped, so one bad effect does not stop
                // the rest.
                M object = paddedTitle ? consumer.toPaddedMediaItem(this) : consumer.toMediaItem(this);
                if (object != null)
                    list.add(object);
                else {
                    Log.e("ThemeInfo", "Theme effect:" + consumer + ",toMediaObjects failed");
                }
            }
        }

        if (musics != null && musics.size() > 0) {
            for (ThemeMusicInfo consumer : musics) {
                // A null audio item is dropped without a log, unlike the other kinds.
                M object = consumer.buildAudioObject(this);
                if (object != null) {
                    if (object instanceof AudioObject)
                        ((AudioObject) object).setFactor(mute ? 0 : 100);
                    list.add(object);
                }
            }
        }

        return list;
    }

    public ArrayList<ThemeVideoInfo> getImageVideos() {
        // Created on first call so callers can add to the returned list, which is the same one
        // toMediaItems reads.
        if (imageVideos == null) imageVideos = new ArrayList<ThemeVideoInfo>();
        return imageVideos;
    }

    public List<RecordResult> getEffects() {
        if (effects == null) effects = new ArrayList<>();
        return effects;
    }

    public List<AnimTracksInfo> getAnimTracksInfos() {
        if (animTracksInfos == null) animTracksInfos = new ArrayList<>();
        return animTracksInfos;
    }

    public List<TitleTrack> getTitles() {
        if (titles == null) titles = new ArrayList<>();
        return titles;
    }

    public List<ThemeMusicInfo> getMusics() {
        if (musics == null) musics = new ArrayList<>();
        return musics;
    }

    /**
     * Frame-sequence effects start no earlier than this.
     */
    public int getHeadDuration() {
        return headDuration;
    }

    public void setHeadDuration(int headDuration) {
        this.headDuration = headDuration;
    }

    private int headDuration;
    private int lastDuration;

    /**
     * RecordResult negates this as an end time counted back from the end of the theme.
     */
    public int getLastDuration() {
        return lastDuration;
    }

    public void setLastDuration(int lastDuration) {
        this.lastDuration = lastDuration;
    }

    @Override
    public String toString() {
        return "ThemeInfo{" +
                "mid=" + mid +
                ", name='" + name + '\'' +
                ", localpath='" + localPath + '\'' +
                ", file='" + file + '\'' +
                ", icon='" + icon + '\'' +
                ", ltPath='" + ltPath + '\'' +
                ", m_alImageVideos=" + imageVideos +
                ", m_alTitles=" + titles +
                ", m_alEffects=" + effects +
                ", m_alAnimTracksInfos=" + animTracksInfos +
                ", m_alMusics=" + musics +
                ", frameRate=" + frameRate +
                ", mAENoneEditPathList=" + aeNoneEditPaths +
                ", m_nHeadDuration=" + headDuration +
                ", m_nLastDuration=" + lastDuration +
                '}';
    }

    private String rootPath;

    /**
     * Folder the theme was unpacked to; it holds config.json and the media it names.
     */
    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    /**
     * Returns the same value as getKey.
     */
    public String getFolder() {
        return rootPath;
    }

    /**
     * Key the theme is registered under: its folder.
     */
    public String getKey() {
        return rootPath;
    }
}
