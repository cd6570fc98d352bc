package com.alvaza.models;

/**
 * A video blended over the picture for a span of the timeline: keyed on a chroma colour, drawn
 * through the mask it carries beside the picture, or blended as a screen.
 * Times are seconds.
 */
public class BlendEffectObject {

    public enum EffectObjectType {
        /**
         * The chroma colour is keyed out.
         */
        CHROMA,
        /**
         * The media carries its own mask in one half of each frame.
         */
        MASK,
        SCREEN
    }

    /**
     * Where a MASK media holds its mask: the right half (LR) or the bottom half (TB).
     */
    public enum EffectMaskClipType {
        MASK_CLIP_LR,
        MASK_CLIP_TB
    }

    private final String mediaPath;
    private final EffectObjectType effectObjectType;
    private final EffectMaskClipType maskClipType;
    private int chromaColor = 0xFF00FF00;
    private float timelineFrom;
    private float timelineTo;
    private float trimStart;
    private float trimEnd;
    private boolean forceSWDecoder;
    private boolean repeat;

    public BlendEffectObject(String mediaPath, EffectObjectType type) {
        this(mediaPath, type, EffectMaskClipType.MASK_CLIP_LR);
    }

    public BlendEffectObject(String mediaPath, EffectObjectType type, EffectMaskClipType maskClipType) {
        this.mediaPath = mediaPath;
        this.effectObjectType = type;
        this.maskClipType = maskClipType;
    }

    public String getMediaPath() {
        return mediaPath;
    }

    /**
     * The file the mask is read from: the media itself for MASK, none for the other types.
     */
    public String getMaskMediaPath() {
        return effectObjectType == EffectObjectType.MASK ? mediaPath : null;
    }

    /**
     * True when picture and mask come from one file, so one decoder serves both.
     */
    public boolean isSameMediaPath() {
        String maskPath = getMaskMediaPath();
        return maskPath == null || maskPath.equals(mediaPath);
    }

    public EffectObjectType getEffectObjectType() {
        return effectObjectType;
    }

    public EffectMaskClipType getMaskClipType() {
        return maskClipType;
    }

    public int getChromaColor() {
        return chromaColor;
    }

    public void setChromaColor(int color) {
        this.chromaColor = color;
    }

    /**
     * Span on the timeline of the whole video.
     */
    public void setTimelineRange(float startTime, float endTime) {
        this.timelineFrom = startTime;
        this.timelineTo = endTime;
    }

    public float getTimelineFrom() {
        return timelineFrom;
    }

    public float getTimelineTo() {
        return timelineTo;
    }

    /**
     * Length of the span on the timeline.
     */
    public float getDuration() {
        return timelineTo - timelineFrom;
    }

    /**
     * Part of the media that is played.
     */
    public void setTimeRange(float startTime, float endTime) {
        this.trimStart = startTime;
        this.trimEnd = endTime;
    }

    public float getTrimStart() {
        return trimStart;
    }

    public float getTrimEnd() {
        return trimEnd;
    }

    public boolean isForceSWDecoder() {
        return forceSWDecoder;
    }

    public void setForceSWDecoder(boolean forceSWDecoder) {
        this.forceSWDecoder = forceSWDecoder;
    }

    public boolean isRepeat() {
        return repeat;
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    /**
     * The media is played as a video (the theme effects take "video" or frame folders, "image").
     */
    public String getFilterType() {
        return "video";
    }

    public BlendEffectObject copy() {
        BlendEffectObject copy = new BlendEffectObject(mediaPath, effectObjectType, maskClipType);
        copy.chromaColor = chromaColor;
        copy.timelineFrom = timelineFrom;
        copy.timelineTo = timelineTo;
        copy.trimStart = trimStart;
        copy.trimEnd = trimEnd;
        copy.forceSWDecoder = forceSWDecoder;
        copy.repeat = repeat;
        return copy;
    }
}
