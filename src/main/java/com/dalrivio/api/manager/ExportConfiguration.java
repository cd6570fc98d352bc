package com.dalrivio.api.manager;

import android.graphics.RectF;
import android.view.Gravity;

import com.alvaza.BaseVirtual;
import com.alvaza.models.Scene;

import java.util.ArrayList;

/**
 * Export settings of the editor: where and how the result is saved, its size, bit rate and
 * frame rate, the trailer and the image or text watermark. Built once by the host app and read
 * by every screen that exports.
 */
public class ExportConfiguration {

    /** Folder the exported files go to. */
    public String saveDir;
    /** Whether the result is also put into the system album. */
    public boolean saveToAlbum;
    private String artist;
    private String relative_path;
    private String relative_path_audio;
    /** Short side of the exported video in pixels (480, 540, 720 ...). */
    private int videoMaxWH = 720;
    /** Bit rate in Mbps. */
    private double videoBitRate = 4.0;
    private int videoFrameRate = 30;
    /** Longest video the editor makes, in seconds; 0 means no limit. */
    public float videoDuration;
    /** Longest imported video, in seconds; 0 means no limit. */
    public float importVideoDuration;
    public String trailerPath;
    public float trailerDuration;
    public float trailerFadeDuration;

    private String watermarkPath;
    public int mWatermarkGravity = Gravity.RIGHT | Gravity.BOTTOM;
    /** True when the watermark is placed by gravity and offsets, false when by watermarkShowRectF. */
    public boolean isGravityMode = true;
    public int xAdj;
    public int yAdj;
    public int watermarkShowMode;
    public RectF watermarkShowRectF;
    public RectF watermarkLandLayoutRectF;
    public RectF watermarkPortLayoutRectF;

    public boolean enableTextWatermark;
    public String textWatermarkContent;
    public int textWatermarkSize;
    public int textWatermarkColor;
    public int textWatermarkShadowColor;

    private boolean useCustomExportGuide;

    private ExportConfiguration(Builder builder) {
        saveDir = builder.saveDir;
        saveToAlbum = builder.saveToAlbum;
        artist = builder.artist;
        relative_path = builder.relativePath;
        relative_path_audio = builder.relativePathAudio;
        videoMaxWH = builder.videoMaxWH;
        videoBitRate = builder.videoBitRate;
        videoFrameRate = builder.videoFrameRate;
        videoDuration = builder.videoDuration;
        importVideoDuration = builder.importVideoDuration;
        trailerPath = builder.trailerPath;
        trailerDuration = builder.trailerDuration;
        watermarkPath = builder.watermarkPath;
        mWatermarkGravity = builder.watermarkGravity;
        isGravityMode = builder.gravityMode;
        xAdj = builder.xAdj;
        yAdj = builder.yAdj;
        watermarkShowMode = builder.watermarkShowMode;
        enableTextWatermark = builder.enableTextWatermark;
        textWatermarkContent = builder.textWatermarkContent;
        textWatermarkSize = builder.textWatermarkSize;
        textWatermarkColor = builder.textWatermarkColor;
        textWatermarkShadowColor = builder.textWatermarkShadowColor;
        useCustomExportGuide = builder.useCustomExportGuide;
    }

    /**
     * @return the name written as artist/owner into the media store (the app's name)
     */
    public String getArtist() {
        return artist;
    }

    /**
     * @return the media store relative path for videos and pictures, e.g. DCIM/App
     */
    public String getRelative_path() {
        return relative_path;
    }

    /**
     * @return the media store relative path for audio, e.g. Music/App
     */
    public String getRelative_path_audio() {
        return relative_path_audio;
    }

    public int getVideoMinSide() {
        return videoMaxWH;
    }

    /**
     * Fills size with the exported frame for the ratio (width / height): its short side the
     * export's size, its long side at most 16:9 of it, as the engine sizes an export.
     */
    public void getVideoOutputSize(float aspectRatio, BaseVirtual.Size size) {
        size.set(videoMaxWH, videoMaxWH);
        BaseVirtual.getMediaObjectOutSize(new ArrayList<Scene>(), aspectRatio, size);
    }

    public double getVideoBitRate() {
        return videoBitRate;
    }

    public int getVideoFrameRate() {
        return videoFrameRate;
    }

    public String getWatermarkPath() {
        return watermarkPath;
    }

    /**
     * Changes the image watermark of every later export; null removes it.
     */
    public void setWatermarkPath(String watermarkPath) {
        this.watermarkPath = watermarkPath;
    }

    public boolean isUseCustomExportGuide() {
        return useCustomExportGuide;
    }

    public static class Builder {
        private String saveDir;
        private boolean saveToAlbum;
        private String artist;
        private String relativePath;
        private String relativePathAudio;
        private int videoMaxWH = 720;
        private double videoBitRate = 4.0;
        private int videoFrameRate = 30;
        private float videoDuration;
        private float importVideoDuration;
        private String trailerPath;
        private float trailerDuration;
        private String watermarkPath;
        private int watermarkGravity = Gravity.RIGHT | Gravity.BOTTOM;
        private boolean gravityMode = true;
        private int xAdj;
        private int yAdj;
        private int watermarkShowMode;
        private boolean enableTextWatermark;
        private String textWatermarkContent;
        private int textWatermarkSize;
        private int textWatermarkColor;
        private int textWatermarkShadowColor;
        private boolean useCustomExportGuide;

        public Builder setSavePath(String savePath) {
            this.saveDir = savePath;
            return this;
        }

        public Builder saveToAlbum(boolean saveToAlbum) {
            this.saveToAlbum = saveToAlbum;
            return this;
        }

        /**
         * @param artist            name written as owner into the media store
         * @param relativePath      relative path of videos and pictures
         * @param relativePathAudio relative path of audio
         */
        public Builder setRelativePath(String artist, String relativePath, String relativePathAudio) {
            this.artist = artist;
            this.relativePath = relativePath;
            this.relativePathAudio = relativePathAudio;
            return this;
        }

        /**
         * @param maxWH short side of the exported video in pixels
         */
        public Builder setVideoMaxWH(int maxWH) {
            this.videoMaxWH = maxWH;
            return this;
        }

        /**
         * @param bitRate in Mbps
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

        /**
         * @param duration in seconds
         */
        public Builder setTrailerDuration(float duration) {
            this.trailerDuration = duration;
            return this;
        }

        public Builder setVideoDuration(float duration) {
            this.videoDuration = duration;
            return this;
        }

        public Builder setImportVideoDuration(float duration) {
            this.importVideoDuration = duration;
            return this;
        }

        public Builder setWatermarkPath(String path) {
            this.watermarkPath = path;
            return this;
        }

        /**
         * Places the watermark by gravity and offsets.
         */
        public Builder setWatermarkGravity(int gravity) {
            this.watermarkGravity = gravity;
            this.gravityMode = true;
            return this;
        }

        public Builder setAdj(int xAdj, int yAdj) {
            this.xAdj = xAdj;
            this.yAdj = yAdj;
            return this;
        }

        public Builder setWatermarkShowMode(int showMode) {
            this.watermarkShowMode = showMode;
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

        public Builder useCustomExportGuide(boolean use) {
            this.useCustomExportGuide = use;
            return this;
        }

        public ExportConfiguration get() {
            return new ExportConfiguration(this);
        }
    }
}
