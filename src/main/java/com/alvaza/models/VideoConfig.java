/*
 * Holds video encoding settings on top of the audio settings of its parent, keeping nearly every
 * value inside one VideoEncodeParams object that getVideoConfiguration hands out. Setters clamp
 * their input and return this, so calls can be chained. Choosing an encoder type also picks a
 * profile. For H.264 the profile's level is looked up in a static table of the first AVC encoder's
 * profile levels. That table stays null until checkEncoderProfile fills it, so it should run
 * before configs are built. Static helpers scan MediaCodecList for the first encoder that supports
 * a MIME type.
 */
package com.alvaza.models;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

import com.alvaza.AlvaZa;
import com.alvaza.internal.editor.modal.VideoEncodeParams;
import com.alvaza.utils.render.DeviceQuirks;

/**
 * Fields other than the description, the aspect ratio and the square-size flag live in
 * encodeParams, which is shared by reference with whoever calls getVideoConfiguration.
 */
public class VideoConfig extends AudioConfig {

    private String description;
    private float aspectRatio = -1;
    private boolean calcSquareSize = false;
    private VideoEncodeParams encodeParams;

    private static MediaCodecInfo.CodecProfileLevel[] codecProfileLevels;

    /**
     * Order matters: setAspectRatio(0) stores width 640 with height 0 and ratio 0, and
     * setEncoderType then sets the profile. With no level table loaded, the profile lookup falls
     * back to profile 1, level 1. Quirks are applied once more at the end.
     */
    public VideoConfig() {
        encodeParams = new VideoEncodeParams();
        // The hardware-decode flag starts as the inverse of the global force-software-decoder
        // switch.
        encodeParams.setOptimized(!AlvaZa.isForceSWDecoder());
        setAspectRatio(0);
        setEncoderType(ENCODER_TYPE_H264_AVC);
        DeviceQuirks.applyQuirks(encodeParams);
    }

    public VideoConfig(boolean lowDelay) {
        this();
        encodeParams.setLowDelay(lowDelay);
    }
    /**
     * Reads the encode params' rotation slot; the setter below writes the same slot.
     */
    public int getBackgroundColor() {
		return encodeParams.getRotation();
	}

	public void setBackgroundColor(int backgroundColor) {
		encodeParams.setRotation(backgroundColor);
	}


    /**
     * 视频宽高，有效值限制在 2~3840
     *
     * @param videoWidth
     * @param videoHeight
     */
    public VideoConfig setVideoSize(int videoWidth, int videoHeight) {
        // Only when both sides are positive are they clamped into 2..3840, e.g. (5000, 1) becomes
        // (3840, 2). The stored ratio is then reset to -1, so getAspectRatio derives it from the
        // size.
        if (videoWidth > 0 && videoHeight > 0) {
            int w = Math.max(2, Math.min(3840, videoWidth));
            int h = Math.max(2, Math.min(3840, videoHeight));
            encodeParams.setSize(w, h);
            aspectRatio = -1;
        } else {
            // Non-positive sizes are stored unclamped and leave the ratio alone; setAspectRatio
            // relies on this to keep its ratio while storing a height of 0.
            encodeParams.setSize(videoWidth, videoHeight);
        }
        return this;
    }

    public int getVideoWidth() {
        return encodeParams.getWidth();
    }

    public int getVideoHeight() {
        return encodeParams.getHeight();
    }

    /**
     * 按比例设置，以宽度为准
     *
     * @param way
     *            宽度
     * @param aspectRatio
     */
    public VideoConfig setAspectRatio(int way, float aspectRatio) {
        // A negative ratio is ignored entirely. The ratio is assigned before setVideoSize, whose
        // zero-height branch keeps it, and the width is raised to at least 2.
        if (aspectRatio >= 0) {
            this.aspectRatio = aspectRatio;
            way = Math.max(way, 2);
            setVideoSize(way, 0);
        }
        return this;
    }

    public VideoConfig setAspectRatio(float aspectRatio) {
        return setAspectRatio(640, aspectRatio);
    }

    public float getAspectRatio() {
        // When the size is incomplete and no ratio is stored, the ratio becomes 0. Otherwise a
        // reset ratio of -1 is derived from the size, e.g. 1280x720 gives 1.777….
        if ((encodeParams.getWidth() <= 0 || encodeParams.getHeight() <= 0) && aspectRatio < 0) {
            aspectRatio = 0;
        }
        return (aspectRatio >= 0) ? aspectRatio : ((float) encodeParams
                .getWidth() / encodeParams.getHeight());
    }

    public VideoConfig setVideoFrameRate(int videoFrameRate) {
        // Capped at 60 with no lower bound.
        encodeParams.setFrameRate(Math.min(60, videoFrameRate));
        return this;
    }

    public int getVideoFrameRate() {
        return encodeParams.getFrameRate();
    }

    public VideoConfig setVideoEncodingBitRate(int videoEncodingBitRate) {
        // Capped at 500,000,000 bits per second, which still fits in an int.
        encodeParams.setBitrate(Math.min(500 * 1000000, videoEncodingBitRate));
        return this;
    }

    public int getVideoEncodingBitRate() {
        return encodeParams.getBitrate();
    }

    public VideoConfig setKeyFrameTime(int keyFrameTime) {
        encodeParams.setKeyFrameInterval(keyFrameTime);
        return this;
    }

    public int getKeyFrameTime() {
        return encodeParams.getKeyFrameInterval();
    }

    /**
     * 硬解优化
     *
     * @param enable
     * @return
     */
    public VideoConfig enableHWDecoder(boolean enable) {
        encodeParams.setOptimized(enable);
        return this;
    }

    public boolean isEnableHWDecoder() {
        return encodeParams.isOptimized();
    }

    public VideoConfig enableHWEncoder(boolean enable) {
        // This flag is stored in the encode params' two-pass setting.
        encodeParams.setTwoPass(enable);
        return this;
    }

    public boolean isEnableHWEncoder() {
        return encodeParams.isTwoPass();
    }

    /**
     * 视频编码类型需要android版本5以上，并且如果是H265还需要硬件本身支持
     */
    public static final int ENCODER_TYPE_H264_AVC = 0;
    public static final int ENCODER_TYPE_H265_HEVC = 2;

    public boolean setEncoderType(int type) {
        boolean ok = false;
        // Returns false and leaves the mode unchanged below Lollipop or for a type outside 0..2.
        // Type 1 is stored but gets no profile call. A request for HEVC falls back to AVC when no
        // HEVC encoder is found, and still returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (type >= 0 && type <= 2) {
                if (type == ENCODER_TYPE_H265_HEVC && !isSupportH265()) {
                    type = ENCODER_TYPE_H264_AVC;
                }
                encodeParams.setEncodeMode(type);
                ok = true;
                if (type == ENCODER_TYPE_H264_AVC) {
                    setEncoderProfile(ENCODER_PROFILE_BASELINE);
                } else if (type == ENCODER_TYPE_H265_HEVC) {
                    setEncoderProfile(ENCODER_PROFILE_MAIN);
                }
            }
        }
        return ok;
    }

    //  H264 264编码配置 1.基线、2.主流、3.高端

    public static final int ENCODER_PROFILE_BASELINE = 1;
    public static final int ENCODER_PROFILE_MAIN = 2;
    public static final int ENCODER_PROFILE_HIGH = 3;

    public void setEncoderProfile(int profile) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int level = 0;
            // In AVC mode the public constants map to the MediaCodecInfo AVC profile values: 1 to
            // baseline (1), 2 to main (2), 3 to high (8). Any other value becomes baseline.
            if (encodeParams.getEncodeMode() == 0) {
                if (profile == 2) {
                    profile = 2;
                } else if (profile == 3) {
                    profile = 8;
                } else {
                    profile = 1;
                }
                MediaCodecInfo.CodecProfileLevel l = findLevel(
                        codecProfileLevels, profile);
                // If the table is not loaded or has no entry for the profile, baseline profile
                // with level 1 is used.
                if (l == null) {
                    // 没有找到
                    level = 1;
                    profile = 1;
                } else {
                    level = l.level;
                }

            } else {
                // Non-AVC modes, such as HEVC, discard the requested profile.
                profile = 0;
                level = 0;
            }

            // A zero profile or level means device quirks are reapplied instead of setting an
            // explicit profile and level. This happens for non-AVC modes or when the table lists a
            // level of 0.
            if (profile == 0 || level == 0) {
                DeviceQuirks.applyQuirks(encodeParams);
            } else
                encodeParams.setPixelSize(profile, level);
        }

    }

    /**
     * Returns the last entry whose profile matches, not the first; none when no encoder listed
     * its levels.
     */
    private MediaCodecInfo.CodecProfileLevel findLevel(
            MediaCodecInfo.CodecProfileLevel[] l, int profile) {
        MediaCodecInfo.CodecProfileLevel profileLevel = null;
        if (l == null) {
            return null;
        }
        for (MediaCodecInfo.CodecProfileLevel level : l) {
            if (level.profile == profile) {
                profileLevel = level;
            }
        }
        return profileLevel;
    }

    /**
     * 是否为网络优化
     *
     * @param enable
     * @return
     */
    public VideoConfig setOptimizeForNet(boolean enable) {
        encodeParams.setFixedRate(enable);
        return this;
    }

    public boolean isOptimizeForNet() {
        return encodeParams.isFixedRate();
    }

    public boolean isCalcSquareSize() {
        return calcSquareSize;
    }

    @Deprecated
    public VideoConfig setCalcSquareSize(boolean calcSquareSize) {
        this.calcSquareSize = calcSquareSize;
        return this;
    }

    public VideoEncodeParams getVideoConfiguration() {
        return encodeParams;
    }

    public boolean hasAudio() {
        return encodeParams.hasAudio();
    }

    @Override
    public String toString() {
        return super.toString() + " video:" + aspectRatio + " vc:" + encodeParams + " ,audio:" + getAudioConfiguration();
    }

    public String getVideoDescription() {
        return description;
    }

    public void setVideoDescription(String description) {
        this.description = description;
    }

    public static void checkEncoderProfile() {
        // Scans only once it succeeds. If no AVC encoder is found the table stays null, and each
        // later call scans again.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP
                && codecProfileLevels == null) {
            codecProfileLevels = findProfileLevels("video/avc");
        }
    }

    private static MediaCodecInfo.CodecProfileLevel[] findProfileLevels(
            String mime) {
        // mime eg. "video/avc", "video/hevc", "audio/mp4a-latm"
        MediaCodecInfo.CodecProfileLevel[] profileLevels = null;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN) {
            int numCodecs = MediaCodecList.getCodecCount();
            MediaCodecInfo codecInfo = null;
            // Takes the first encoder whose supported types match the MIME case-insensitively;
            // later encoders are never consulted.
            for (int i = 0; i < numCodecs; i++) {
                MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
                if (!info.isEncoder()) {
                    continue;
                }
                String[] types = info.getSupportedTypes();
                boolean found = false;
                for (String t : types) {
                    if (mime.equalsIgnoreCase(t)) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    codecInfo = info;
                    break;
                }

            }
            // Returns null when no encoder supports the type, or below Jelly Bean.
            if (codecInfo == null)
                return null;
            MediaCodecInfo.CodecCapabilities capabilities = codecInfo
                    .getCapabilitiesForType(mime);
            profileLevels = capabilities.profileLevels;

        }
        return profileLevels;
    }

    /**
     * mimes eg. "video/avc", "video/hevc", "audio/mp4a-latm"
     */
    public static MediaCodecInfo.VideoCapabilities getEncoderVideoCapabilities(
            String mime) {
        MediaCodecInfo.VideoCapabilities videoCapabilities = null;
        // Uses the same first-match encoder scan as findProfileLevels but returns its
        // VideoCapabilities. The result is null below Lollipop or when no encoder matches.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            int numCodecs = MediaCodecList.getCodecCount();
            MediaCodecInfo codecInfo = null;
            for (int i = 0; i < numCodecs; i++) {
                MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
                if (!info.isEncoder()) {
                    continue;
                }
                String[] types = info.getSupportedTypes();
                boolean found = false;
                for (String t : types) {
                    if (mime.equalsIgnoreCase(t)) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    codecInfo = info;
                    break;
                }
            }
            if (codecInfo == null)
                return null;
            MediaCodecInfo.CodecCapabilities capabilities = codecInfo
                    .getCapabilitiesForType(mime);
            videoCapabilities = capabilities.getVideoCapabilities();

        }
        return videoCapabilities;
    }

    public static boolean isSupportH265() {
        boolean isSupportH265 = false;
        String mime = "video/hevc";
        // Walks the whole codec list on every call. setEncoderType calls this each time HEVC is
        // requested.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            int numCodecs = MediaCodecList.getCodecCount();
            for (int i = 0; i < numCodecs; i++) {
                MediaCodecInfo info = MediaCodecList.getCodecInfoAt(i);
                if (!info.isEncoder()) {
                    continue;
                }
                String[] types = info.getSupportedTypes();
                boolean found = false;
                for (String t : types) {
                    if (mime.equalsIgnoreCase(t)) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    isSupportH265 = true;
                    break;
                }

            }
        }
        return isSupportH265;
    }

}
