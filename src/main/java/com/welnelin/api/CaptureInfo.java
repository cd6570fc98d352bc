/*
 * Parcelable holder of screen recording settings: audio source, output size, frame rate, bit rate,
 * split size, mute, output path, watermark, clip area, audio effect and noise suppression level.
 * Setters clamp or normalize their input, and some limits depend on the running Android version,
 * checked at call time. writeToParcel and the Parcel constructor must list the fields in the same
 * order, since the parcel carries no field names; CREATOR ties the two together.
 */
package com.welnelin.api;

import android.graphics.RectF;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.models.MusicFilterType;

/**
 * Capture Info
 *
 */
public class CaptureInfo implements Parcelable {
    /**
     * 无音频录制
     */
    public static final int CAPTURE_AUDIO_NONE = 0;
    /**
     * 录制音频仅只麦克风
     */
    public static final int CAPTURE_AUDIO_MICROPHONE = 1;
    /**
     * 录制音频仅授权APP,Android10以上可用，否则降级只录麦克风
     */
    public static final int CAPTURE_AUDIO_ALL = 2;

    /**
     * 录制应用+麦克风混音,Android10以上可用，否则降级只录麦克风
     */
    public static final int CAPTURE_AUDIO_MICROPHONE_AND_ALL = 3;

    /**
     * default value for Fps
     */
    public final static int DEFAULT_VALUE_FPS = 30;
    public final static boolean DEFAULT_VALUE_REC_AUDIO = false;
    /**
     * Which audio type to use
     * 0: no audio
     * 1: microphone
     * 2: authorized APP
     * 3: authorized APP + microphone
     */
    private int audioSource = CAPTURE_AUDIO_NONE;
    /**
     * Clip area (ratio)
     */
    private RectF clipRectF = new RectF(0, 0, 1, 1);
    /**
     * the value of noise suppression level in RECORDER
     * <p>
     * -1: nRecorderNSLevel is not set
     * 0: off 1: sae-silent 2: medium-silent 3: high-silent
     */
    private int nsLevel = -1;
    /**
     * Record video width
     */
    private int width = 540;
    /**
     * Record video height
     */
    private int height = 960;
    /**
     * Frame rate
     */
    private int frameRate = 30;
    /**
     * Record encoding rate,bit/s
     */
    private int videoEncodingBitRate = 4 * 1024 * 1000;
    /**
     * Record split size (MB)
     */
    private int splitFileSize = 3500;
    /**
     * Mute while recording
     */
    private boolean muted = false;
    /**
     * 要录制的文件名称
     */
    private String videoPath = null;
    /**
     * 水印路径
     */
    private String watermarkPath;
    /**
     * 水印区域
     */
    private RectF waterRectF;
    /**
     * 音效类型
     */
    private MusicFilterType filterType;

    /**
     * The split limit depends on the platform: Android 11 (R) and later start at 100000 MB, older
     * versions at 3500 MB, the same cap setSplitSize enforces there.
     */
    public CaptureInfo() {
        audioSource = CAPTURE_AUDIO_NONE;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            // Android 11及以上放宽分片上限
            splitFileSize = 100_000;
        } else {
            splitFileSize = 3500;
        }
    }

    /**
     * Reads in writeToParcel's exact order: audioSource, width, height, frameRate, bit rate,
     * muted, videoPath, watermarkPath, waterRectF, splitFileSize, clipRectF, filterType, nsLevel.
     * Values are assigned directly, bypassing the setters' clamps and the version check of the
     * no-argument constructor.
     */
    protected CaptureInfo(Parcel in) {
        audioSource = in.readInt();
        width = in.readInt();
        height = in.readInt();
        frameRate = in.readInt();
        videoEncodingBitRate = in.readInt();
        // muted travels as one byte, 1 for true and 0 for false.
        muted = in.readByte() != 0;
        videoPath = in.readString();
        watermarkPath = in.readString();
        waterRectF = in.readParcelable(RectF.class.getClassLoader());
        splitFileSize = in.readInt();
        clipRectF = in.readParcelable(RectF.class.getClassLoader());
        // The int here is the ordinal written by writeToParcel and is mapped back by
        // MusicFilterType.valueOf.
        filterType = MusicFilterType.valueOf(in.readInt());
        nsLevel = in.readInt();
    }

    /**
     * Returns the stored object itself, so changes the caller makes to it alter this info.
     */
    public RectF getClipRectF() {
        return clipRectF;
    }

    /**
     * 设置裁剪区域
     *
     * @param rectF rectF 为空时，默认设置裁剪区域为全屏的裁剪
     */
    public void setClipRectF(RectF rectF) {
        // RectF.isEmpty is true when left >= right or top >= bottom, so (0.5, 0.2, 0.5, 0.8) also
        // falls back to the full frame (0, 0, 1, 1). Other rectangles are copied, so the caller
        // can reuse its own.
        if (rectF == null || rectF.isEmpty()) {
            clipRectF = new RectF(0, 0, 1, 1);
        } else {
            clipRectF = new RectF(rectF);
        }
    }
    /**
     * Set RecordNSLevel
     * 设置降噪等级 -1: 未设置; 0: off 1: sae-silent 2: medium-silent 3: high-silent
     *
     * @param recorderNSLevel Level
     */
    public void setNsLevel(int recorderNSLevel) {
        // Only the upper end is clamped: 5 becomes 3, while -1 or any lower number is stored as
        // given.
        nsLevel = Math.min(3, recorderNSLevel);
    }

    /**
     * 获取降噪等级
     *
     * @return 降噪等级
     */
    public int getNsLevel() {
        return nsLevel;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(audioSource);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(frameRate);
        dest.writeInt(videoEncodingBitRate);
        dest.writeByte((byte) (muted ? 1 : 0));
        // writeString accepts null, so an unset videoPath or watermarkPath round-trips as null.
        dest.writeString(videoPath);
        dest.writeString(watermarkPath);
        // A null waterRectF, as when no watermark is set, is accepted by writeParcelable and read
        // back as null.
        dest.writeParcelable(waterRectF, flags);
        dest.writeInt(splitFileSize);
        dest.writeParcelable(clipRectF, flags);
        // A missing filter type is written as 0.
        dest.writeInt(null == filterType ? 0 : filterType.ordinal());
        dest.writeInt(nsLevel);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Rebuilds instances through the Parcel constructor, so it depends on the same field order.
     */
    public static final Creator<CaptureInfo> CREATOR = new Creator<CaptureInfo>() {
        @Override
        public CaptureInfo createFromParcel(Parcel in) {
            return new CaptureInfo(in);
        }

        @Override
        public CaptureInfo[] newArray(int size) {
            return new CaptureInfo[size];
        }
    };

    /**
     * 获取录制视频宽
     *
     * @return 获取录制视频宽
     */
    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * 获取录制视频高
     */
    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * 获取录制视频的帧率
     *
     * @return 获取录制视频帧率
     */
    public int getFrameRate() {
        return frameRate;
    }

    /**
     * 设置录制视频帧率，最大60
     */
    public void setFrameRate(int frameRate) {
        // Capped at 60 with no lower bound: 120 becomes 60.
        this.frameRate = Math.min(60, frameRate);
    }

    /**
     * 获取视频编码比特率
     */
    public int getVideoEncodingBitRate() {
        return videoEncodingBitRate;
    }

    /**
     * 视频编码比特率(bit/s)
     * 最大50M
     */
    public void setVideoEncodingBitRate(int videoEncodingBitRate) {
        // The cap is 50 * 1024 * 1024 = 52,428,800 bit/s; the default 4 * 1024 * 1000 is 4,096,000
        // bit/s.
        this.videoEncodingBitRate = Math.min(50 * 1024 * 1024, videoEncodingBitRate);
    }

    /**
     * 获取当前音效类型
     *
     * @return MusicFilterType
     */
    public MusicFilterType getFilterType() {
        return filterType;
    }

    /**
     * 设置音效类型
     *
     * @param filterType MusicFilterType
     */
    public void setFilterType(MusicFilterType filterType) {
        this.filterType = filterType;
    }

    /**
     * 获取音频源
     *
     * @return 音频源
     */
    public int getAudioSource() {
        return audioSource;
    }

    /**
     * CAPTURE_AUDIO_NONE
     * CAPTURE_AUDIO_MICROPHONE
     * CAPTURE_AUDIO_ALL
     * CAPTURE_AUDIO_MICROPHONE_AND_ALL
     */
    public void setAudioSource(int audioSource) {
        // Values other than the four constants are ignored and the previous source stays. Below
        // Android 10 (Q), CAPTURE_AUDIO_ALL (2) or CAPTURE_AUDIO_MICROPHONE_AND_ALL (3) is stored
        // as CAPTURE_AUDIO_MICROPHONE (1).
        if (audioSource == CAPTURE_AUDIO_NONE || audioSource == CAPTURE_AUDIO_MICROPHONE
                || audioSource == CAPTURE_AUDIO_ALL || audioSource == CAPTURE_AUDIO_MICROPHONE_AND_ALL) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.Q
                    && (audioSource == CAPTURE_AUDIO_ALL || audioSource == CAPTURE_AUDIO_MICROPHONE_AND_ALL)) {
                // 低于Android 10时降级为仅麦克风
                audioSource = CAPTURE_AUDIO_MICROPHONE;
            }
            this.audioSource = audioSource;
        }
    }

    /**
     * 设置水印path;waterRectF 不能为空
     *
     * @param waterPath  路径
     * @param waterRectF 水印区域
     */
    public void setWatermark(String waterPath, RectF waterRectF) {
        this.watermarkPath = waterPath;
        // The path and a copy of the area are replaced together.
        this.waterRectF = new RectF(waterRectF);
    }

    /**
     * 获取水印路径
     *
     * @return 路径
     */
    public String getWatermarkPath() {
        return watermarkPath;
    }

    /**
     * 获取水印区域
     *
     * @return 水印区域
     */
    public RectF getWaterRectF() {
        return waterRectF;
    }

    /**
     * 设置分片大小（单位M），最小10；Android 11以下最大3500
     *
     * @param splitSize 分片条件(单位M)
     */
    public void setSplitSize(int splitSize) {
        // The lower bound of 10 applies on every version, and only before Android 11 is there an
        // upper bound: 5 becomes 10 everywhere, 5000 becomes 3500 only on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            this.splitFileSize = Math.max(10, splitSize);
        } else {
            this.splitFileSize = Math.min(3500, Math.max(10, splitSize));
        }
    }

    /**
     * @return mute
     */
    public boolean isMuted() {
        return muted;
    }

    /**
     * 录制静音
     */
    public void setMute(boolean mute) {
        this.muted = mute;
    }

    /**
     * 获取录制文件名，空的时候表示未指定，内部会生成
     *
     * @return 文件路径
     */
    public String getVideoPath() {
        return videoPath;
    }

    /**
     * 设置录制文件名，空的时候表示未指定，内部会生成
     *
     * @param videoPath 文件名
     *                  自定义路径和名称
     */
    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public int getSplitFileSize() {
        return splitFileSize;
    }

    @Override
    public String toString() {
        return "CaptureInfo{" +
                "mAudioSource=" + audioSource +
                ", mClipRectF=" + clipRectF +
                ", nWidth=" + width +
                ", nHeight=" + height +
                ", nFrameRate=" + frameRate +
                ", nVideoEncodingBitRate=" + videoEncodingBitRate +
                ", muted=" + muted +
                ", mVideoPath='" + videoPath + '\'' +
                ", mWatermarkPath='" + watermarkPath + '\'' +
                ", mWaterRectF=" + waterRectF +
                ", mSplitSize=" + splitFileSize +
                '}';
    }
}
