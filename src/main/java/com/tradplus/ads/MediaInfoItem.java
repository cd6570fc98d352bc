/*
 * Describes an MV template: its key, name, head and tail durations, and the layer group holding
 * its animation items. getAspectRatio probes the animation files on disk and caches the first
 * usable answer. getId derives a numeric id from the key's hash.
 */
package com.tradplus.ads;

import android.text.TextUtils;

import com.alvaza.BaseVirtual;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.MVInfo;
import com.alvaza.models.VideoConfig;

import java.util.List;

public class MediaInfoItem implements MVInfo {
    private String key;
    private float headDuration = 0, lastDuration = 0;
    private MediaLayerGroup layerGroup;
    private String name;

    public MediaInfoItem() {
    }

    /**
     * Scans animation items in order and returns the first ratio it can compute. The item's file
     * must exist, and the media probe must return a positive value. A "mask" item counts half its
     * width, so a 1440x1280 file gives 720 / 1280 = 0.5625. A "screen" item uses the full width,
     * and other types are skipped.
     */
    @Override
    public float getAspectRatio() {
        if (cachedAspectRatio != -1)
            return cachedAspectRatio;

        if (layerGroup != null) {
            List<AnimationItem> list = layerGroup.getAnimationItems();
            if (list != null)
                for (int i = 0, size = list.size(); i < size; i++) {
                    AnimationItem animationItem = list.get(i);
                    String path = animationItem.getPath();
                    if (FileUtils.isExist(path)) {
                        VideoConfig info = new VideoConfig();
                        if (BaseVirtual.getMediaInfo(path, info) > 0) {
                            String type = animationItem.getType();
                            if (TextUtils.equals("mask", type)) {
                                return cachedAspectRatio = info.getVideoWidth() / 2F
                                        / info.getVideoHeight();
                            }
                            if (TextUtils.equals("screen", type)) {
                                return cachedAspectRatio = info.getVideoWidth() * 1F
                                        / info.getVideoHeight();
                            }
                        }
                    }
                }
        }
        return 1f;
    }

    /**
     * -1 means "not yet computed". Only a successful probe stores a value, so the fallback of 1 is
     * never cached and the scan repeats on each call until a match is found.
     */
    private float cachedAspectRatio = -1;

    @Override
    public float getHeadDuration() {
        return headDuration;
    }

    @Override
    public String getIcon() {
        return null != layerGroup ? layerGroup.getIcon() : null;
    }

    @Override
    public int getId() {
        // A null or empty key gives -1. Otherwise it returns the key's string hash, which is not
        // guaranteed to differ from -1 or from other keys' hashes.
        return TextUtils.isEmpty(key) ? -1 : key.hashCode();
    }

    @Override
    public float getLastDuration() {
        return lastDuration;
    }

    @Override
    public String getName() {
        return name;
    }

    public String getKey() {
        return key;
    }

    public void setHeadDuration(float headDuration) {
        this.headDuration = headDuration;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLayerGroup(MediaLayerGroup layerGroup) {
        this.layerGroup = layerGroup;
    }

    public MediaLayerGroup getLayerGroup() {
        return layerGroup;
    }

    public void setLastDuration(float lastDuration) {
        this.lastDuration = lastDuration;
    }

    public void setName(String name) {
        this.name = name;
    }
}
