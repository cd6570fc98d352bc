/*
 * Copies playback, audio, mask, blend, chroma-key and filter settings from one media object onto
 * another in a single static call.
 */
package com.tradplus.ads;

import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;

/**
 * Copy all attributes from one `MediaObject` object to another.
 */
public class MediaObjectCopier {
    public static void copyAttributes(MediaObject dest, MediaObject src) {
        dest.setClearImageDefaultAnimation(src.isClearImageDefaultAnimation());
        dest.setBeautyValue(src.getBeautyValue());
        dest.setAlpha(src.getAlpha());
        dest.setShowAngle(src.getShowAngle());
        dest.setFlipType(src.getFlipType());
        dest.setMusicNsLevel(src.getMusicNsLevel());
        dest.setMixFactor(src.getMixFactor());
        // Pitch travels with the music filter type, because both are set through one setter.
        dest.setMusicFilterType(src.getMusicFilterType(), src.getPitch());
        dest.setAudioFadeIn(src.getAudioFadeIn());
        dest.setAudioFadeOut(src.getAudioFadeOut());
        dest.setMaskObject(src.getMaskObject());
        dest.setBlendParameters(src.getBlendParameters());
        dest.setChromaKey(src.getChromaKey());
        // If changing the filter list fails, the error is printed and the settings already copied
        // stay on dest.
        try {
            dest.changeFilterList(src.getFilterList());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }

        // Corner points are copied only when src is not shown by rect, so otherwise dest keeps its
        // own placement.
        if (!src.isShowByRectF()) {
            dest.setShowPointFs(src.getLt(), src.getRt(), src.getLb(), src.getRb());
        }
    }
}
