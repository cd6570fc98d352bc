/*
 * Holds the export settings, built once through the nested Builder: each Builder setter records
 * one value and returns the builder for chaining, and get() copies every value into a new
 * ExportConfiguration. Size, bit rate and frame rate are private and read through getters, while
 * the save, trailer and watermark fields stay public and can still be changed after building. The
 * frame rate alone has a later override, setExportVideoFrameRate. Built objects start from the
 * Builder's defaults: 720 px shorter side, 4.0 Mbit/s, 30 fps, a 0.5 s trailer fade and
 * bottom-right watermark gravity.
 */
package com.pelvovik.manager;

import android.graphics.RectF;
import android.view.Gravity;

/**
 * How the editor exports: where the file goes, its size, bit rate and frame rate, the trailer
 * after the video and the watermark. Built once by the host app (see
 * {@link com.pelvovik.api.SdkService#initConfiguration}).
 */
public class ExportConfiguration {
    public String saveDir;
    public boolean saveToAlbum;
    private String artist;
    private String relativePath;
    private String relativePathAudio;
    /**
     * The constructor overwrites these initializers, so a built object always takes the Builder's
     * defaults, not these.
     */
    private int videoMinSide = 720;
    /** Mbit/s. */
    private double videoBitRate = 4.0;
    private int videoFrameRate = 30;
    /** The longest export in seconds, 0 for no limit. */
    public float exportVideoDuration;
    /** The longest imported video in seconds, 0 for no limit. */
    public float importVideoDuration;
    public String trailerPath;
    public float trailerDuration;
    /**
     * The Builder has no setter for it, so it starts at the Builder's 0.5; only the public field
     * on the built object can change it.
     */
    public float trailerFadeDuration;
    public String watermarkPath;
    /**
     * A combination of Gravity flags; Gravity.RIGHT | Gravity.BOTTOM puts the watermark in the
     * bottom-right corner.
     */
    public int mWatermarkGravity = Gravity.RIGHT | Gravity.BOTTOM;
    /** The watermark is placed by gravity and the x/y margins (else by the rects). */
    public boolean isGravityMode = true;
    /**
     * Used together with the gravity when isGravityMode is true (see Builder.setAdj).
     */
    public int xAdj;
    public int yAdj;
    public int watermarkShowMode;
    public RectF watermarkShowRectF;
    public RectF watermarkLandLayoutRectF;
    public RectF watermarkPortLayoutRectF;
    /**
     * The text watermark fields below are set separately in the Builder; enabling the text
     * watermark alone already makes isWatermark true.
     */
    public boolean enableTextWatermark;
    public String textWatermarkContent;
    public int textWatermarkSize;
    public int textWatermarkColor;
    public int textWatermarkShadowColor;
    private boolean useCustomExportGuide;
    private boolean exportDialog;

    /**
     * Plain assignments copy the Builder's values; the RectF and String fields share their objects
     * with the Builder rather than copying them.
     */
    private ExportConfiguration(Builder builder) {
        saveDir = builder.saveDir;
        saveToAlbum = builder.saveToAlbum;
        artist = builder.artist;
        relativePath = builder.relativePath;
        relativePathAudio = builder.relativePathAudio;
        videoMinSide = builder.videoMinSide;
        videoBitRate = builder.videoBitRate;
        videoFrameRate = builder.videoFrameRate;
        // The Builder's videoDuration becomes exportVideoDuration here, so setVideoDuration sets
        // the export limit, not the import one.
        exportVideoDuration = builder.videoDuration;
        importVideoDuration = builder.importVideoDuration;
        trailerPath = builder.trailerPath;
        trailerDuration = builder.trailerDuration;
        trailerFadeDuration = builder.trailerFadeDuration;
        watermarkPath = builder.watermarkPath;
        mWatermarkGravity = builder.watermarkGravity;
        isGravityMode = builder.gravityMode;
        xAdj = builder.xAdj;
        yAdj = builder.yAdj;
        watermarkShowMode = builder.watermarkShowMode;
        watermarkShowRectF = builder.watermarkShowRectF;
        watermarkLandLayoutRectF = builder.watermarkLandLayoutRectF;
        watermarkPortLayoutRectF = builder.watermarkPortLayoutRectF;
        enableTextWatermark = builder.enableTextWatermark;
        textWatermarkContent = builder.textWatermarkContent;
        textWatermarkSize = builder.textWatermarkSize;
        textWatermarkColor = builder.textWatermarkColor;
        textWatermarkShadowColor = builder.textWatermarkShadowColor;
        useCustomExportGuide = builder.useCustomExportGuide;
        exportDialog = builder.exportDialog;
    }

    public String getArtist() {
        return artist;
    }

    /** The video's folder under the shared storage (Android 10 and later). */
    public String getRelativePath() {
        return relativePath;
    }

    public String getRelative_path_audio() {
        return relativePathAudio;
    }

    /** The shorter side of the exported video in pixels. */
    public int getVideoMinSide() {
        return videoMinSide;
    }

    public int getVideoBitRateBps() {
        // Converts Mbit/s to bit/s, e.g. 4.0 gives 4 000 000 and 2.5 gives 2 500 000; the int cast
        // drops any fraction, and values above about 2147 Mbit/s saturate at Integer.MAX_VALUE.
        return (int) (videoBitRate * 1000 * 1000);
    }

    public int getVideoFrameRate() {
        return videoFrameRate;
    }

    /** A template's own frame rate replaces the configured one. */
    public void setExportVideoFrameRate(int frameRate) {
        // Zero or a negative rate (a template with no rate of its own) leaves the configured rate
        // in place.
        if (frameRate > 0) {
            videoFrameRate = frameRate;
        }
    }

    /** Whether a picture or text watermark goes onto the export. */
    public boolean isWatermark() {
        // TextUtils.isEmpty treats both null and "" as no picture, so either a non-empty picture
        // path or the text flag turns the watermark on.
        return !android.text.TextUtils.isEmpty(watermarkPath) || enableTextWatermark;
    }

    public boolean isUseCustomExportGuide() {
        return useCustomExportGuide;
    }

    /** Whether the export size can be chosen before exporting. */
    public boolean isExportDialog() {
        return exportDialog;
    }

    /**
     * Each setter overwrites what an earlier call set, and get() can be called again: each call
     * returns a new configuration from the builder's current values.
     */
    public static class Builder {
        private String saveDir;
        private boolean saveToAlbum;
        private String artist;
        private String relativePath;
        private String relativePathAudio;
        private int videoMinSide = 720;
        private double videoBitRate = 4.0;
        private int videoFrameRate = 30;
        private float videoDuration;
        private float importVideoDuration;
        private String trailerPath;
        private float trailerDuration;
        /**
         * The only default differing from the outer class's initializer (0), and the value every
         * built object starts with.
         */
        private float trailerFadeDuration = 0.5f;
        private String watermarkPath;
        private int watermarkGravity = Gravity.RIGHT | Gravity.BOTTOM;
        private boolean gravityMode = true;
        private int xAdj;
        private int yAdj;
        private int watermarkShowMode;
        private RectF watermarkShowRectF;
        private RectF watermarkLandLayoutRectF;
        private RectF watermarkPortLayoutRectF;
        private boolean enableTextWatermark;
        private String textWatermarkContent;
        private int textWatermarkSize;
        private int textWatermarkColor;
        private int textWatermarkShadowColor;
        private boolean useCustomExportGuide;
        private boolean exportDialog;

        public Builder useCustomExportGuide(boolean use) {
            this.useCustomExportGuide = use;
            return this;
        }

        public Builder setSavePath(String savePath) {
            this.saveDir = savePath;
            return this;
        }

        public Builder saveToAlbum(boolean saveToAlbum) {
            this.saveToAlbum = saveToAlbum;
            return this;
        }

        /**
         * Sets all three values at once, so passing null for one clears it even if it was set
         * before.
         */
        public Builder setRelativePath(String artist, String relativePath, String relativePathAudio) {
            this.artist = artist;
            this.relativePath = relativePath;
            this.relativePathAudio = relativePathAudio;
            return this;
        }

        public Builder setVideoMinSide(int minSide) {
            this.videoMinSide = minSide;
            return this;
        }

        /**
         * @param bitRate Mbit/s
         */
        public Builder setVideoBitRate(double bitRate) {
            this.videoBitRate = bitRate;
            return this;
        }

        public Builder setVideoFrameRate(int frameRate) {
            this.videoFrameRate = frameRate;
            return this;
        }

        public Builder setTrailerPath(String trailerPath) {
            this.trailerPath = trailerPath;
            return this;
        }

        public Builder setTrailerDuration(float duration) {
            this.trailerDuration = duration;
            return this;
        }

        /**
         * Stored as videoDuration and passed on as exportVideoDuration: the longest export in
         * seconds, 0 for no limit.
         */
        public Builder setVideoDuration(float duration) {
            this.videoDuration = duration;
            return this;
        }

        public Builder setImportVideoDuration(float duration) {
            this.importVideoDuration = duration;
            return this;
        }

        /**
         * @param watermarkPath the picture, null for none
         */
        public Builder setWatermarkPath(String watermarkPath) {
            this.watermarkPath = watermarkPath;
            return this;
        }

        /**
         * Choosing a gravity also turns on gravity placement, so the watermark is placed by this
         * gravity and the setAdj margins instead of the rects.
         */
        public Builder setWatermarkGravity(int gravity) {
            this.watermarkGravity = gravity;
            this.gravityMode = true;
            return this;
        }

        /**
         * Margins of the watermark from the edges its gravity keeps it to.
         */
        public Builder setAdj(int xAdj, int yAdj) {
            this.xAdj = xAdj;
            this.yAdj = yAdj;
            return this;
        }

        public Builder setWatermarkShowMode(int mode) {
            this.watermarkShowMode = mode;
            return this;
        }

        public Builder enableTextWatermark(boolean enable) {
            this.enableTextWatermark = enable;
            return this;
        }

        public Builder setTextWatermarkContent(String content) {
            this.textWatermarkContent = content;
            return this;
        }

        public Builder setTextWatermarkSize(int size) {
            this.textWatermarkSize = size;
            return this;
        }

        public Builder setTextWatermarkColor(int color) {
            this.textWatermarkColor = color;
            return this;
        }

        public Builder setTextWatermarkShadowColor(int color) {
            this.textWatermarkShadowColor = color;
            return this;
        }

        /**
         * Stored as exportDialog and read through isExportDialog.
         */
        public Builder useExportVideoSizeDialog(boolean use) {
            this.exportDialog = use;
            return this;
        }

        /**
         * Builds from the values set so far; a setter called afterwards does not change the
         * configuration already returned.
         */
        public ExportConfiguration get() {
            return new ExportConfiguration(this);
        }
    }
}
