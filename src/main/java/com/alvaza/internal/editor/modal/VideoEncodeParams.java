/*
 * Collects video encoding settings in a 25-slot int array that getValues returns as is, with each
 * accessor bound to one fixed slot. The constructor runs setDefaults, which fills a 640×360
 * baseline and switches to heavier settings on low-end devices. Encode mode and the two-pass flag
 * share slot 12, and the setter for each keeps the other's bits.
 */
package com.alvaza.internal.editor.modal;

import com.alvaza.base.lib.utils.DeviceSupportUtils;
import com.alvaza.internal.editor.utils.EditorUtils;

public class VideoEncodeParams {
    private final int defaultBitrate = 524288;
    private final int defaultFrameRate = 30;
    private final int defaultHeight = 480;
    /**
     * Slots as the accessors use them: 0 has-audio, 1–2 source size, 3 bitrate, 4 frame rate, 5–6
     * size, 7–8 target size, 9 quality, 10 max bitrate, 11 fixed rate, 12 mode and two-pass bit,
     * 13 optimized, 14 buffer size, 15 duration, 16 key-frame interval, 17 strict, 19 rotation, 20
     * low delay, 21–22 pixel size.
     */
    private int[] values;

    public VideoEncodeParams() {
        values = new int[25];
        setDefaults();
    }

    private void setSourceSize(int w, int h) {
        values[1] = w;
        values[2] = h;
    }

    public int getKeyFrameInterval() {
        return values[16];
    }

    public boolean setEncodeMode(int mode) {
        if (mode < 0 || mode > 2) {
            return false;
        }
        // Keeps the current two-pass bit: mode 2 with two-pass on stores (2 << 1) | 1 = 5, and
        // getEncodeMode gives 5 >> 1 = 2. Modes outside 0..2 return false and leave the slot
        // untouched.
        values[12] = (mode << 1) | (isTwoPass() ? 1 : 0);
        return true;
    }

    /**
     * 设置编码器缓冲的大小
     *
     * @param size 缓冲大小
     */
    public void setBufferSize(int size) {
        values[14] = size;
    }

    public void setLowDelay(boolean isLowDelay) {
        values[20] = isLowDelay ? 1 : 0;
    }

    public boolean isTwoPass() {
        return (values[12] & 1) == 1;
    }

    public void setRotation(int newValue) {
        values[19] = newValue;
    }

    /**
     * Slot 0 holds whether the media has an audio track.
     */
    public void setHasAudio(boolean hasAudio) {
        values[0] = hasAudio ? 1 : 0;
    }

    public boolean hasAudio() {
        return values[0] == 1;
    }

    /**
     * Slot 15 holds the media duration in ms.
     */
    public void setDuration(int duration) {
        values[15] = duration;
    }

    public int[] getValues() {
        return values;
    }

    public void setDefaults() {

        setBitrate(1024 * 1024);

        // defaultFrameRate / 2 gives 15 fps unless the low-end branch below replaces it.
        setFrameRate(defaultFrameRate / 2);

        setSize(640, 360);

        setTargetSize(640, 360);

        setSourceSize(640, 360);

        setKeyFrameInterval(1);

        // Low-end devices get 30 fps, optimized and two-pass mode, and 4000000 bps instead of
        // 1048576.
        if (EditorUtils.isLowEnd()) {
            setFrameRate(30);
            setOptimized(true);
            setTwoPass(true);
            setBitrate(4 * 1000 * 1000);
        }
        setRotation(0xff000000);

        setLowDelay(true);
    }

    public void setBitrate(int bps) {
        values[3] = bps;
    }

    public void setTargetSize(int w, int h) {
        values[7] = w;
        values[8] = h;
    }

    public void setFixedRate(boolean isFixed) {
        values[11] = isFixed ? 1 : 0;
    }

    public boolean isStrict() {
        return values[17] == 1;
    }

    public int getEncodeMode() {
        return values[12] >> 1;
    }

    public int getQuality() {
        return values[9];
    }

    /**
     * 设置关键帧间隔
     *
     * @param interval 间隔
     */
    public void setKeyFrameInterval(int interval) {
        // Positive values are stored. 0 stores 0 only when the device supports all key frames,
        // otherwise 1. Negative values are ignored.
        if (interval > 0) {
            values[16] = interval;
        } else if (interval == 0) {
            boolean support = DeviceSupportUtils.checkSupportAllKeyFrame();
            values[16] = support ? 0 : 1;
        }

    }

    public int getWidth() {
        return values[5];
    }

    public void setMaxBitrate(int maxBitrate) {
        values[10] = maxBitrate;
    }

    public void setStrict(boolean isStrict) {
        values[17] = isStrict ? 1 : 0;
    }

    public boolean isOptimized() {
        return values[13] == 1;
    }

    public void setDefaultBufferSize(int defaultSize) {
        // Uses three quarters of width × height, e.g. 640 × 360 = 230400 gives 172800; if the
        // product is not positive, defaultSize is used.
        int size = getWidth() * getHeight();
        if (size > 0) {
            setBufferSize(size * 3 / 4);
        } else {
            setBufferSize(defaultSize);
        }
    }

    public boolean isFixedRate() {
        return values[11] == 1;
    }

    public int getFrameRate() {
        return values[4];
    }

    public void setOptimized(boolean isFast) {
        values[13] = isFast ? 1 : 0;
    }

    public void setQuality(int quality) {
        values[9] = quality;
    }

    public void setPixelSize(int dw, int dh) {
        values[21] = dw;
        values[22] = dh;
    }

    public int getBitrate() {
        return values[3];
    }

    public void setFrameRate(int i) {
        values[4] = i;
    }

    public void setSize(int w, int h) {
        values[5] = w;
        values[6] = h;
    }

    public void setTwoPass(boolean isTwoPass) {
        int encode = getEncodeMode();
        values[12] = encode << 1 | (isTwoPass ? 1 : 0);
    }

    public int getRotation() {
        return values[19];
    }

    @Override
    public String toString() {
        return String.format("vw:%d,vh:%d,bitrate:%d,frame rate:%d", getWidth(), getHeight(), getBitrate(), getFrameRate());
    }

    public int getHeight() {
        return values[6];
    }
}
