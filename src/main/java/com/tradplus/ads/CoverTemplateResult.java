package com.tradplus.ads;

import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;

import java.util.List;

/**
 * What a cover template made for the current frame shape: the mask picture that shades what lies
 * outside the template's frame (null when the shapes agree), and the captions and stickers the
 * template puts on the cover.
 */
public class CoverTemplateResult {
    private final String shadowPath;
    private final List<WordInfoExt> wordInfoExts;
    private final List<StickerInfo> stickers;

    public CoverTemplateResult(String shadowPath, List<WordInfoExt> wordInfoExts, List<StickerInfo> stickers) {
        this.shadowPath = shadowPath;
        this.wordInfoExts = wordInfoExts;
        this.stickers = stickers;
    }

    public List<WordInfoExt> getWordInfoExts() {
        return wordInfoExts;
    }

    public String getShadowPath() {
        return shadowPath;
    }

    public List<StickerInfo> getStickers() {
        return stickers;
    }
}
