/*
 * Video clip built on ImageObject, keeping most settings in native keyed slots and often packing
 * two values into the halves of one 64-bit slot. Speed is either a constant in slot 19 or a list
 * of SpeedCurvePoint values. setSpeed, setSpeedCurve, setDuration and setClipRange each call
 * updateSpeedCurve, which rebuilds the native curve and records keys 1 and 3 in keyframeSet when
 * its result moves. Clip points sit in two parallel native arrays, which the parcel methods carry
 * as pairs of longs.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.effect.filter.SpeedCurve;
import com.alvaza.models.SpeedCurvePoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class VideoObject extends ImageObject {

    /**
     * Either null or non-empty: setSpeedCurve stores null for an empty list, and setSpeed clears
     * it because a constant speed replaces the curve.
     */
    private List<SpeedCurvePoint> speedPoints;
    private boolean audioMuted;
    /**
     * Holds the value SpeedCurve.build wrote into pTimeSeg[0], or 0 when there is no curve;
     * getDuration(false) returns it while a curve is set.
     */
    private long speedCurvePtr;

    public static final Creator<VideoObject> CREATOR = new Creator<VideoObject>() {
        @Override
        public VideoObject createFromParcel(Parcel source) {
            VideoObject object = new VideoObject();
            object.readFromParcel(source);
            return object;
        }

        @Override
        public VideoObject[] newArray(int size) {
            return new VideoObject[size];
        }
    };

    private VideoObject() {
        // 隐藏
    }

    /**
     * setDuration runs while speedPoints is still null, so updateSpeedCurve only leaves
     * speedCurvePtr at 0; the factor starts at 100 and the upper half of key 20 at 0.
     */
    public VideoObject(int d, int sw, int sh) {
        setDuration(d);
        setWidth(sw);
        setHeight(sh);
        setFactor(100);
        intToBytes(0);
    }

    public VideoObject(VideoObject object) {
        super(object);
    }

    public VideoObject(String videoPath, int d, int sw, int sh, boolean isKeepPitch) {
        this(d, sw, sh);
        setMediaPath(videoPath);
        if (audioMuted) {
            setPitchPreserved(false);
        } else {
            setPitchPreserved(isKeepPitch);
        }
    }

    @Override
    protected int getMediaType() {
        return 3;
    }

    @Override
    public ImageObject setSourceBytes(byte[] encrypData, int dataOffset, int dataLen) {
        return setMediaSourceBytes(encrypData, dataOffset, dataLen);
    }

    /**
     * Always throws IllegalAccessError, so setSourceBytes cannot be used on a VideoObject.
     */
    public final VideoObject setMediaSourceBytes(byte[] encrypData, int dataOffset, int dataLen) {
        throw new IllegalAccessError("Unsupport method `setMediaSourceBytes`");
    }

    @Override
    public void setDuration(int duration) {
        super.setDuration(duration);
        updateSpeedCurve();
    }

    @Override
    public boolean setSpeed(float speed) {
        return setSpeed(speed, false);
    }

    public boolean setSpeed(float speed, boolean isAudioTimeStretch) {
        // Accepts 0.1 to 100 inclusive; anything else, NaN included, returns false with no change.
        if (!(speed >= 0.1 && speed <= 100)) {
            return false;
        }
        float oldValue = getSpeed();
        boolean oldTimeStretch = (native_getLong(19) >> 16 & 0x01) == 1;
        long timeStretchBit = (isAudioTimeStretch ? 1 : 0) << 16;
        // Slot 19 packs speed × 100 in the low 16 bits and the time-stretch flag in bit 16; e.g.
        // 1.5 with stretch stores 150 | 0x10000 = 65686, and the top speed 100 gives 10000, which
        // fits.
        native_setData(19, (int) (speed * 100) & 0xFFFF | timeStretchBit);
        speedPoints = null;
        updateSpeedCurve();
        if (oldValue != speed || oldTimeStretch != isAudioTimeStretch) {
            keyframeSet.add(1L);
            keyframeSet.add(3L);
        }
        return true;
    }

    public void setCurve(int mode, AudioObject.Curve curve) {
        AudioObject.writeCurve(this, curve);
        // Key 4 keeps its low 32 bits; bits 32–39 hold the type and bits 40 and up hold the mode,
        // so mode 2 with type 1 makes the upper half 0x201.
        long oldMode = native_getLong(4) & 0xFFFFFFFFl;
        int newMode = mode << 8 | getType();
        long newValue = oldMode | (long) newMode << 32;
        native_setData(4, newValue);
    }

    public void setDefaultCurve(int type) {
        setCurve(type, null);
    }

    public void setFactor(int factor) {
        native_setData(18, factor);
    }

    public int getFactor() {
        return native_getInteger(18);
    }

    public int getSourceWidth() {
        return getBaseWidth();
    }

    public int getMode() {
        return (int) (native_getLong(4) >> 40);
    }

    public byte getType() {
        return (byte) ((native_getLong(4) >> 32) & 0xFF);
    }

    public boolean setType(byte type) {
        if (type < 0 || type > 4) {
            return false;
        }
        // Rebuilds the upper half from the new type and the current mode, so the mode survives;
        // types outside 0..4 are rejected.
        long oldMode = native_getLong(4) & 0xFFFFFFFFl;
        long newMode = type | getMode() << 8;
        long newValue = oldMode | (newMode << 32);
        native_setData(4, newValue);
        return true;
    }

    public boolean intToBytes(int intToBytes) {
        if (intToBytes < 0 || intToBytes > 2) {
            return false;
        }
        // Masking drops the previous upper half, so a value of 0..2 replaces it while the low 32
        // bits of key 20 stay.
        long oldValue = native_getLong(20) & 0xFFFFFFFFl;
        long newValue = oldValue | ((long) intToBytes << 32);
        native_setData(20, newValue);
        return true;
    }

    public void setReversed(boolean isReversed) {
        if (isReversed) {
            addFlags(32L);
        } else {
            clearFlags(32L);
        }
    }

    @Override
    public M copy() {
        return new VideoObject(this);
    }

    public VideoObject setPitchPreserved(boolean isKeepPitch) {
        if (isKeepPitch) {
            addFlags(32768L);
        } else {
            clearFlags(32768L);
        }
        return this;
    }

    public boolean isPitchPreserved() {
        return hasFlags(32768L);
    }

    /**
     * Stores each value that lies in 0..65534 in the upper 32 bits of keys 9 and 10.
     */
    public VideoObject setHighWords(int first, int second) {
        if (first >= 0 && first < 65535) {
            native_setData(9, native_getLong(9) & 0xFFFFFFFFL | (long) first << 32);
        }
        if (second >= 0 && second < 65535) {
            native_setData(10, (long) second << 32 | 0xFFFFFFFFL & native_getLong(10));
        }
        // Key 1 is recorded even when both values were out of range and nothing was written.
        keyframeSet.add(1L);
        return this;
    }

    @Override
    protected Rect getDisplayRect() {
        Rect cropRect = getCropRect();
        // With no crop set, the first clip point's area, rounded to whole pixels into cropRect,
        // stands in for it.
        if (cropRect.isEmpty() && getClipPointCount() > 0) {
            ClipPoint p = getClipPoint(0);
            p.area.round(cropRect);
        }
        return cropRect;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Writes the count, then for each point the encoded rect from array 0 followed by the time
        // from array 1.
        int count = getClipPointCount();
        dest.writeInt(count);
        for (int i = 0; i < count; i++) {
            dest.writeLong(native_getArrayData(0, i));
            dest.writeLong(native_getArrayData(1, i));
        }
    }

    @Override
    protected void readFromParcel(Parcel dest) {
        super.readFromParcel(dest);
        // Reads in the order writeToParcel wrote; each value is passed with index -1.
        int count = dest.readInt();
        for (int i = 0; i < count; i++) {
            native_setArrayData(0, -1, dest.readLong());
            native_setArrayData(1, -1, dest.readLong());
        }
    }

    @Override
    public int getDuration(boolean containsRepeat) {
        // With a speed curve set, the duration without repeats is the curve value in
        // speedCurvePtr; otherwise ImageObject's duration is used.
        if (!containsRepeat && speedPoints != null && speedPoints.size() > 0) {
            return (int) speedCurvePtr;
        }
        return super.getDuration(containsRepeat);
    }

    @Override
    public boolean setClipRange(int start, int end) {
        try {
            // finally rebuilds the curve even when the super call throws or rejects the range.
            return super.setClipRange(start, end);
        } finally {
            updateSpeedCurve();
        }
    }

    public boolean setSpeedCurve(List<SpeedCurvePoint> speedCurve) {
        // A point with timeFactor outside 0..1 also drops any stored curve and returns false; a
        // null or empty list clears the curve and returns true. Valid lists are copied, so later
        // edits to the caller's list don't reach the stored points.
        if (speedCurve != null && speedCurve.size() > 0) {
            for (SpeedCurvePoint p : speedCurve) {
                if (p.timeFactor < 0 || p.timeFactor > 1) {
                    speedPoints = null;
                    updateSpeedCurve();
                    return false;
                }
            }
            speedPoints = new ArrayList<>(speedCurve);
        } else {
            speedPoints = null;
        }
        updateSpeedCurve();
        return true;
    }

    private void updateSpeedCurve() {
        final long oldValue = speedCurvePtr;
        if (speedPoints == null || speedPoints.size() <= 0) {
            speedCurvePtr = 0;
        } else {
            // getDuration(true) skips this class's curve override, so the curve is built over the
            // duration ImageObject reports.
            final int count = getDuration(true);
            final long[] pTimeSeg = new long[1];
            // The built curve goes to native key 65544, and its time value comes back through the
            // one-element array pTimeSeg.
            native_setData(65544, SpeedCurve.build(speedPoints, count, pTimeSeg, false));
            speedCurvePtr = pTimeSeg[0];
        }
        // Keys 1 and 3 are recorded only when the stored value moves, e.g. from 0 to a curve value
        // or back to 0.
        if (oldValue != speedCurvePtr) {
            keyframeSet.add(1L);
            keyframeSet.add(3L);
        }
    }

    public ClipPoint getClipPoint(int i) {
        // Array 0 holds encoded rects and array 1 holds the times at the same index; the time is
        // narrowed to int.
        Rect p = decodeRect(native_getArrayData(0, i));
        return new ClipPoint(new RectF(p), (int) native_getArrayData(1, i));
    }

    public int getClipPointCount() {
        // Counted from array 0 only; getClipPoint and writeToParcel read array 1 at the same
        // indices.
        return native_getArrayDataSize(0);
    }

    public void setAudioMutedFlag(boolean muted) {
        if (muted) {
            addFlags(4L);
        } else {
            clearFlags(4L);
        }
    }

    public void setForceSWDecoderFlag(boolean force) {
        if (force) {
            addFlags(16L);
        } else {
            clearFlags(16L);
        }
    }

    private static final int SLOT_AUDIO_FADES = 0x30010;
    private static final int SLOT_POSITION = 0x30011;

    /**
     * The clip's sound is left out of the mix (flag 4, as ExtScene sets it for a muted
     * background).
     */
    public void setAudioMuted(boolean muted) {
        audioMuted = muted;
        setAudioMutedFlag(muted);
    }

    /**
     * Decode in software rather than with the hardware decoder (flag 16).
     */
    public void setForceSWDecoder(boolean force) {
        setForceSWDecoderFlag(force);
    }

    /**
     * A copy made by a time effect (slow, repeat, reverse) of the clip (flag 16777216).
     */
    public void setTimeEffectApplied(boolean applied) {
        if (applied) {
            addFlags(16777216L);
        } else {
            clearFlags(16777216L);
        }
    }

    /**
     * The clip's timing was changed by a time effect, so its speed is its own (flag 33554432).
     */
    public void setRetimed(boolean retimed) {
        if (retimed) {
            addFlags(33554432L);
        } else {
            clearFlags(33554432L);
        }
    }

    /**
     * Audio fade-in and fade-out lengths in ms.
     */
    public void setFadeRange(int fadeIn, int fadeOut) {
        // fadeOut is masked so a negative value cannot sign-extend over fadeIn; e.g. 500 and 300
        // store (500L << 32) | 300.
        native_setData(SLOT_AUDIO_FADES, ((long) fadeIn << 32) | (fadeOut & 0xFFFFFFFFL));
    }

    /**
     * Position (ms, in the source) of the frame the renderer last drew from this clip; the
     * renderer keeps it in the clip's slot.
     */
    public int getCurrentPosition() {
        return native_getInteger(SLOT_POSITION);
    }

    public static class ClipPoint implements Parcelable {

        public final RectF area;
        public final int time;

        public ClipPoint(RectF r, int t) {
            area = r;
            time = t;
        }

        public static final Creator<ClipPoint> CREATOR = new Creator<ClipPoint>() {
            @Override
            public ClipPoint createFromParcel(Parcel in) {
                return new ClipPoint(in);
            }

            @Override
            public ClipPoint[] newArray(int size) {
                return new ClipPoint[size];
            }
        };

        protected ClipPoint(Parcel in) {
            area = in.readParcelable(Rect.class.getClassLoader());
            time = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Writes area and then time, the order the Parcel constructor reads them back.
            dest.writeParcelable(area, flags);
            dest.writeInt(time);
        }

    }
    
	@Override
	public String toString() {
		return String.format(Locale.getDefault(), "%s,speed(%.3f),factor(%d)", super.toString(), getSpeed(), getFactor());
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		// Returns a new VideoObject built by copy() through the copy constructor, rather than
		// calling Object.clone.
		return copy();
	}
}
