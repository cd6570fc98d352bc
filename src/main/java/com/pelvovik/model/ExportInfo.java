package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.models.VideoConfig;
import com.pelvovik.utils.UiSizeConfig;

/**
 * The editor's export settings: the short side of the video (480, 720, 1080 or 2160), frame
 * rate, bit rate in Mbps, encoder (1 H.264, 2 H.265) and its profile (1 baseline, 2 main,
 * 3 high), container (0 mp4, 1 mov), and whether a GIF is made instead and at which short side.
 */
public class ExportInfo implements Parcelable {

    /** Short sides by the size levels the settings slider shows. */
    public static final int[] SIDES = {480, 720, 1080, 2160};

    private int minSide = 720;
    private int fps = 24;
    private float bitRate = UiSizeConfig.levelDurations[1][0];
    private int encoderType = 1;
    private int encoderProfile = 1;
    private int videoType = 0;
    private boolean gifMode;
    private int minGIFSide = 320;

    public ExportInfo() {
    }

    public ExportInfo(ExportInfo other) {
        if (other != null) {
            minSide = other.minSide;
            fps = other.fps;
            bitRate = other.bitRate;
            encoderType = other.encoderType;
            encoderProfile = other.encoderProfile;
            videoType = other.videoType;
            gifMode = other.gifMode;
            minGIFSide = other.minGIFSide;
        }
    }

    protected ExportInfo(Parcel in) {
        minSide = in.readInt();
        fps = in.readInt();
        bitRate = in.readFloat();
        encoderType = in.readInt();
        encoderProfile = in.readInt();
        videoType = in.readInt();
        gifMode = in.readByte() != 0;
        minGIFSide = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(minSide);
        dest.writeInt(fps);
        dest.writeFloat(bitRate);
        dest.writeInt(encoderType);
        dest.writeInt(encoderProfile);
        dest.writeInt(videoType);
        dest.writeByte((byte) (gifMode ? 1 : 0));
        dest.writeInt(minGIFSide);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ExportInfo> CREATOR = new Creator<ExportInfo>() {
        @Override
        public ExportInfo createFromParcel(Parcel in) {
            return new ExportInfo(in);
        }

        @Override
        public ExportInfo[] newArray(int size) {
            return new ExportInfo[size];
        }
    };

    /** Short side of the video in pixels. */
    public int getMinSide() {
        return minSide;
    }

    /**
     * Sets the short side. The settings slider passes its level (0..3) rather than pixels; a
     * value below {@link #SIDES}.length is taken as that level.
     */
    public void setMinSide(int minSide) {
        if (minSide >= 0 && minSide < SIDES.length) {
            this.minSide = SIDES[minSide];
        } else {
            this.minSide = minSide;
        }
    }

    /** The short side as the size button shows it ("480P", "720P", "1080P", "4K"). */
    public String getResolution() {
        return minSide >= 2160 ? "4K" : minSide + "P";
    }

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    /** Bit rate in Mbps. */
    public float getBitRate() {
        return bitRate;
    }

    public void setBitRate(float bitRate) {
        this.bitRate = bitRate;
    }

    public int getEncoderType() {
        return encoderType;
    }

    public void setEncoderType(int encoderType) {
        this.encoderType = encoderType;
    }

    public int getEncoderProfile() {
        return encoderProfile;
    }

    public void setEncoderProfile(int encoderProfile) {
        this.encoderProfile = encoderProfile;
    }

    /** 0 mp4, 1 mov. */
    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public boolean isGIFMode() {
        return gifMode;
    }

    public void setGIFMode(boolean gifMode) {
        this.gifMode = gifMode;
    }

    public int getMinGIFSide() {
        return minGIFSide;
    }

    public void setMinGIFSide(int minGIFSide) {
        this.minGIFSide = minGIFSide;
    }

    /**
     * The engine's output settings from these: a GIF at its short side, or a video at its short
     * side, frame rate, bit rate and encoder (H.264 with its profile, or H.265). An aspect ratio
     * of 0 is left for the caller to take from the player.
     */
    public VideoConfig getVideoConfig(boolean gif, float aspectRatio, int backgroundColor) {
        VideoConfig config = new VideoConfig();
        config.setBackgroundColor(backgroundColor);
        if (gif) {
            config.setAspectRatio(minGIFSide, aspectRatio);
            return config;
        }
        config.setAspectRatio(minSide, aspectRatio);
        config.setVideoFrameRate(fps);
        config.setVideoEncodingBitRate((int) (bitRate * 1000 * 1000));
        if (encoderType == 2) {
            config.setEncoderType(VideoConfig.ENCODER_TYPE_H265_HEVC);
        } else {
            config.setEncoderType(VideoConfig.ENCODER_TYPE_H264_AVC);
            config.setEncoderProfile(encoderProfile);
        }
        return config;
    }
}
