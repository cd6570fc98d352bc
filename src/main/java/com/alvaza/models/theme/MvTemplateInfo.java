/*
 * Holds an MV template's key, name, unpacked folder, source theme and head/tail durations, and
 * derives the id and aspect ratio that MVInfo asks for. The id is the key's hash, or -1 when the
 * key is empty. The aspect ratio is probed lazily from the source theme's effect videos and cached
 * once found.
 */
package com.alvaza.models.theme;

import android.text.TextUtils;

import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.MVInfo;
import com.alvaza.models.VideoConfig;

import java.util.List;

/**
 * Mv数据信息
 */
public class MvTemplateInfo implements MVInfo {
    private String name;
    private ThemeInfo source;
    private String key;
    private String path;
    private float headDuration = 0f, lastDuration = 0f;
    private float aspectRatio = -1f;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public int getId() {
        if (TextUtils.isEmpty(key))
            return -1;
        // Equal keys give equal ids, but distinct keys can collide since this is String.hashCode.
        return key.hashCode();
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getIcon() {
        return null != source ? source.getIcon() : null;
    }

    @Override
    public float getHeadDuration() {
        return headDuration;
    }

    @Override
    public float getLastDuration() {
        return lastDuration;
    }

    @Override
    public float getAspectRatio() {
        // 已计算过则直接返回
        {
            // -1 means not yet computed; a found ratio is stored so later calls skip the media
            // probe, while the fallback of 1 is never cached and is retried on every call.
            if (aspectRatio != -1)
                return aspectRatio;
        }
        if (source != null) {
            List<RecordResult> movieInfos = source.getEffects();
            if (movieInfos == null)
                return 1;
            for (int i = 0; i < movieInfos.size(); i++) {
                RecordResult item = movieInfos.get(i);
                String path = item.getPath();
                if (FileUtils.isExist(path)) {
                    VideoConfig config = new VideoConfig();
                    // Only files that exist and whose probe returns a positive result are
                    // considered; the first one tagged mask or screen decides the ratio and the
                    // others are ignored.
                    if (VirtualVideo.getMediaInfo(path, config) > 0) {
                        String tag = item.getFilter();
                        // For mask only half the width counts, so a 1280x360 file gives 640/360 ≈
                        // 1.78, whereas screen uses full width; the float division avoids integer
                        // truncation.
                        if (TextUtils.equals("mask", tag))
                            return aspectRatio = (config.getVideoWidth() / 2f) / config.getVideoHeight();
                        else if (TextUtils.equals("screen", tag)) {
                            return aspectRatio = (float) (config.getVideoWidth()) / config.getVideoHeight();
                        }
                    }
                }

            }
        }
        return 1;
    }

    public void setHeadDuration(float headDuration) {
        this.headDuration = headDuration;
    }

    public void setLastDuration(float lastDuration) {
        this.lastDuration = lastDuration;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ThemeInfo getSource() {
        return source;
    }

    public void setSource(ThemeInfo source) {
        this.source = source;
    }

    /**
     * Folder the MV was unpacked to.
     */
    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
