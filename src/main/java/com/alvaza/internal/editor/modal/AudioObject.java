/*
 * Models an audio clip whose volume factor, three packed playback modes, speed, pitch flag and
 * curve settings live in numbered native data slots. Speed is either a constant factor in slot 19
 * or a list of SpeedCurvePoint values. updateSpeedCurve rebuilds the curve whenever the duration,
 * clip range or points change, and marks keyframes 1 and 3 when the curve value changes.
 * getDuration(false) reports the length after speed is applied. Curve and CurveOptions serialize a
 * curve into a ParcelBuffer for slot 65538, and computeTimes makes a Parcel round trip through
 * slot 4096.
 */
package com.alvaza.internal.editor.modal;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.utils.ParcelBuffer;
import com.alvaza.internal.effect.filter.SpeedCurve;
import com.alvaza.models.SpeedCurvePoint;

import java.util.ArrayList;
import java.util.List;

public class AudioObject extends M {
    /**
     * Validated copy of the caller's speed points; null or empty means constant speed from slot
     * 19.
     */
    private List<SpeedCurvePoint> speedPoints;
    /**
     * Value that SpeedCurve.build returns through its id array; it is compared before and after a
     * rebuild to decide whether keyframes must be marked.
     */
    private long speedCurveId;

    public static final class Curve {

        public static class CurvePoint {

            /**
             * 曲线关键点
             */
            public CurvePoint(float x, float y) {
                this.x = x;
                this.y = y;
            }

            private float x;
            private float y;

            /**
             * Writes x and then y as floats, the pair layout that Curve.write repeats for each
             * point.
             */
            void write(ParcelBuffer buffer) {
                buffer.write(this.x);
                buffer.write(this.y);
            }
        }

        /**
         * All three scales default to 1; only scale has a setter.
         */
        private double startScale = 1;

        private double scale = 1;

        private double endScale = 1;

        private CurvePoint[] leadingPoints;

        private CurvePoint[] keyPoints;

        private CurveOptions options;

        /**
         * 曲线特征点。
         *
         * @param leadingPoints 先行点
         * @return 对象本身
         */
        public Curve setLeadingPoints(final CurvePoint[] leadingPoints) {
            this.leadingPoints = leadingPoints;
            return this;
        }

        /**
         * 关键点
         *
         * @param keyPoints 关键点
         * @return 对象本身
         */
        public Curve setKeyPoints(final CurvePoint[] keyPoints) {
            this.keyPoints = keyPoints;
            return this;
        }

        /**
         * 缩放系数
         *
         * @param scale 缩放系数
         * @return 对象本身
         */
        public Curve setScale(double scale) {
            this.scale = scale;
            return this;
        }

        /**
         * Layout: startScale, scale and endScale as doubles; then a count and the points, first
         * for leading points and then for key points, with a count of 0 when the array is null or
         * empty; then 1 followed by the options, or -1 when there are none.
         */
        void write(ParcelBuffer buffer) {
            buffer.write(this.startScale);
            buffer.write(this.scale);
            buffer.write(this.endScale);
            if (this.leadingPoints != null && this.leadingPoints.length > 0) {
                buffer.write(this.leadingPoints.length);
                for (CurvePoint cp : this.leadingPoints) {
                    cp.write(buffer);
                }
            } else {
                buffer.write(0);
            }
            if (this.keyPoints != null && this.keyPoints.length > 0) {
                buffer.write(keyPoints.length);
                for (CurvePoint cp : this.keyPoints) {
                    cp.write(buffer);
                }
            } else {
                buffer.write(0);
            }
            if (this.options != null) {
                buffer.write(1);
                this.options.write(buffer);
            } else {
                buffer.write(Integer.valueOf(-1));
            }
        }

        public static class CurveOptions {
            private int type;
            private int startIndex;
            private int endIndex;
            private int position;
            private int loopCount;
            private int direction;
            private int stepSize;
            private String tag;
            private String name;
            private int order;

            void write(ParcelBuffer buffer) {
                buffer.write(this.type);
                buffer.write(this.startIndex);
                // name and tag are written between startIndex and endIndex, not in field order,
                // and a reader must follow this order.
                buffer.write(this.name);
                buffer.write(this.tag);
                buffer.write(this.endIndex);
                buffer.write(this.position);
                buffer.write(this.loopCount);
                buffer.write(this.direction);
                buffer.write(this.stepSize);
                buffer.write(this.order);
            }
        }
    }


    /**
     * Used by CREATOR, which then fills the state from a parcel.
     */
    private AudioObject() {

    }

    @Override
    public M copy() {
        return new AudioObject(this);
    }

    private void setModes(int primary, int secondary, int tertiary) {
        // Each mode takes one byte: primary in bits 0-7, secondary in 8-15 and tertiary in 16-23,
        // so modes 2, 1 and 0 give 0x102.
        native_setData(20, (long) (primary | secondary << 8 | tertiary << 16));
    }

    static void writeCurve(M m, Curve curve) {
        // The buffer is recycled on both paths, and a null curve writes null to slot 65538.
        ParcelBuffer buffer = ParcelBuffer.obtain();
        if (curve != null) {
            curve.write(buffer);
            m.native_setData(65538, buffer.toByteArray());
        } else {
            m.native_setData(65538, null);
        }
        buffer.recycle();
    }

    static int[] computeTimes(M m, float timeFactor) {
        int[] times = null;
        Parcel parcel = Parcel.obtain();
        try {
            // Sends the time factor as a marshalled float to slot 4096, then reads slot 4096 back
            // as an int count followed by that many floats.
            parcel.writeFloat(timeFactor);
            m.native_setData(4096, parcel.marshall());
            byte[] buffer = m.native_getByteArray(4096);
            if (buffer != null) {
                // The same parcel is reused: unmarshall replaces its content and the position is
                // reset so reading starts at the beginning.
                parcel.unmarshall(buffer, 0, buffer.length);
                parcel.setDataPosition(0);
                int count = parcel.readInt();
                // A missing reply, or a count of 0 or less, returns null rather than an empty
                // array.
                if (count > 0) {
                    times = new int[count];
                    for (int i = 0; i < count; ++i) {
                        // Each float is multiplied by 1000 and truncated, so 1.5 becomes 1500.
                        times[i] = (int) (1000 * parcel.readFloat());
                    }
                }
            }

        } finally {
            parcel.recycle();
        }
        return times;
    }

    private void updateSpeedCurve() {
        final long oldCurveId = speedCurveId;
        if (speedPoints != null && speedPoints.size() > 0) {
            long[] id = new long[]{0};
            // The curve is built against the unscaled duration from getDuration(true), and
            // SpeedCurve.build reports its value through id[0].
            native_setData(65544, SpeedCurve.build(speedPoints, getDuration(true), id, false));
            speedCurveId = id[0];
        } else {
            speedCurveId = 0;
        }
        // Keyframes 1 and 3 are marked only when that value changes, so rebuilding an unchanged
        // curve leaves them alone.
        if (oldCurveId != speedCurveId) {
            keyframeSet.add(1L);
            keyframeSet.add(3L);
        }
    }

    /**
     * 音频主要模式
     */
    public int getPrimaryMode() {
        // Low byte of slot 20, as packed by setModes.
        return (int) (native_getLong(20) & 0xffL);
    }

    @Override
    public void setDuration(int duration) {
        super.setDuration(duration);
        // The speed curve is built from the duration, so it is rebuilt after every duration
        // change.
        updateSpeedCurve();
    }

    /**
     * 音频次要模式
     */
    public int getSecondaryMode() {
        return (int) ((native_getLong(20) >> 8) & 0xffL);
    }


    /**
     * 音频次要模式，范围 0-2
     */
    public AudioObject setSecondaryMode(int mode) {
        // Out-of-range values fall back to 0 without an error; the other two modes are read back
        // and rewritten unchanged.
        if (mode < 0 || mode > 2) {
            mode = 0;
        }
        setModes(getPrimaryMode(), mode, getTertiaryMode());
        return this;
    }

    /**
     * 音频更高级模式
     */
    public int getTertiaryMode() {
        return (int) ((native_getLong(20) >> 16) & 0xffL);
    }

    /**
     * 音频更高级模式，范围 0-2
     */
    public AudioObject setTertiaryMode(int mode) {
        if (mode < 0 || mode > 2) {
            mode = 0;
        }
        setModes(getPrimaryMode(), getSecondaryMode(), mode);
        return this;
    }

    /**
     * 音频主要模式，范围 0-2，无效时使用 2
     */
    public boolean setMode(int mode) {
        boolean ret = true;
        // Unlike the other mode setters, an invalid mode becomes 2 and false is returned, but the
        // value is still written.
        if (mode < 0 || mode > 2) {
            mode = 2;
            ret = false;
        }
        setModes(mode, getSecondaryMode(), getTertiaryMode());
        return ret;
    }


    public AudioObject(String filePath, int duration) {
        // setDuration runs before any speed points exist, so speedCurveId stays 0 and no keyframes
        // are marked.
        this.setDuration(duration);
        this.setMediaPath(filePath);
        // A volume factor of 100, primary mode 2 and flag bit 8 are the defaults for a new clip.
        this.setFactor(100);
        this.setMode(2);
        this.setFlag(true);
    }

    @Override
    protected int getMediaType() {
        return 1;
    }


    public AudioObject(final AudioObject audio) {
        super(audio);
    }

    public static final Parcelable.Creator<AudioObject> CREATOR = new Parcelable.Creator<AudioObject>() {
        public AudioObject createFromParcel(Parcel in) {
            AudioObject audio = new AudioObject();
            audio.readFromParcel(in);
            return audio;
        }

        public AudioObject[] newArray(int size) {
            return new AudioObject[size];
        }
    };

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }

    @Override
    public void setMediaPath(String file) {
        super.setMediaPath(file);

    }

    @SuppressWarnings("WeakerAccess")
    public void setFlag(boolean enable) {
        if (enable) {
            addFlags(8L);
        } else {
            clearFlags(8L);
        }
    }


    /**
     * 音频音量缩放处理
     *
     * @param factor 100为原来大小
     */
    public void setFactor(int factor) {
        native_setData(18, factor);
    }

    public int getFactor() {
        return native_getInteger(18);
    }

    @Override
    public String toString() {
        return String.format("%s,factor(%d)", super.toString(), getFactor());
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Delegates to copy, which builds a new instance through the copy constructor.
        return copy();
    }

    public byte getCurveType() {
        // The curve type is the low byte of slot 4, and the curve index is held in the bits above
        // it.
        return (byte) (native_getLong(4) & 0xff);
    }

    public int getCurveIndex() {
        return (int) (native_getLong(4) >> 8);
    }

    public void setCurve(int index, Curve curve) {
        writeCurve(this, curve);
        // Keeps the current curve type and replaces the index: index 3 with type 2 gives 0x302.
        native_setData(4, (long) index << 8 | getCurveType());
    }

    public void setCurveType(int index) {
        // Writes a null curve, which clears slot 65538 while the index is still set.
        setCurve(index, null);
    }

    public boolean setCurveType(byte type) {
        // Types 0 to 4 are accepted; any other value returns false and changes nothing.
        if (type >= 0 && type <= 4) {
            native_setData(4, (long) (type | getCurveIndex() << 8));
            return true;
        }
        return false;
    }

    public float getSpeedFactor() {
        // Slot 19 stores speed times 100 in its low 16 bits, so a stored 250 reads back as 2.5.
        return (native_getLong(19) & 0xffff) / 100.f;
    }

    @Override
    public boolean setClipRange(int start, int end) {
        try {
            // The curve is rebuilt in finally, so the rebuild runs whether super returns or
            // throws.
            return super.setClipRange(start, end);
        } finally {
            updateSpeedCurve();
        }
    }

    /**
     * 设置音乐播放的速度。speed与duration成反比例。
     * speed范围为[0.1, 100.0]。
     *
     * @param speed   播放速度，例如 2.0为2倍速 0.25为四分之一慢速
     * @param pitched 是否改变音调
     * @return 参数有效时返回 true
     */
    public boolean setSpeed(float speed, boolean pitched) {
        // The 0.1 to 100 range keeps speed*100, 10 to 10000, inside the 16-bit field.
        if (speed >= 0.1 && speed <= 100.f) {
            float old = getSpeedFactor();
            boolean oldPitched = (((native_getLong(19) >> 16) & 0x01) == 1);
            // Bit 16 holds the pitch flag: speed 2.0 with pitched set gives 200 | 0x10000 =
            // 0x100C8.
            native_setData(19,
                    (int) (speed * 100) & 0xffff | (pitched ? 1L : 0L) << 16);
            // A constant speed replaces any speed curve, so the curve is dropped here.
            boolean hadCurve = this.speedPoints != null && this.speedPoints.size() > 0;
            this.speedPoints = null;
            this.speedCurveId = 0;
            // Keyframes are marked only if the speed, the pitch flag or the presence of a curve
            // changed.
            if (old != speed || oldPitched != pitched || hadCurve) {
                keyframeSet.add(1L);
                keyframeSet.add(3L);
            }
            return true;
        }
        return false;
    }


    /**
     * 音频变速点。
     *
     * @param speedPoints 变速点
     * @see SpeedCurvePoint
     */

    public boolean setSpeedCurve(List<SpeedCurvePoint> speedPoints) {
        if (speedPoints != null && speedPoints.size() > 0) {
            for (SpeedCurvePoint sc : speedPoints) {
                // Any point with timeFactor outside 0 to 1 clears the whole curve, which is still
                // rebuilt, and false is returned.
                if (sc.timeFactor < 0.f || sc.timeFactor > 1.f) {
                    this.speedPoints = null;
                    updateSpeedCurve();
                    return false;
                }
            }
            // Copies the list so later changes by the caller do not affect the clip.
            this.speedPoints = new ArrayList<>(speedPoints);
        } else {
            // Null or empty input clears the curve and still returns true.
            this.speedPoints = null;
        }
        updateSpeedCurve();
        return true;
    }

    public int[] computeTimes(float time) {
        return computeTimes(this, time);
    }

    @Override
    protected int getDuration(boolean fork) {
        // fork true skips the speed handling and returns the base duration, which is what
        // updateSpeedCurve builds against.
        if (!fork) {
            if (speedPoints != null && speedPoints.size() > 0) {
                return (int) speedCurveId;
            }
            if (getSpeedFactor() != 0) {
                // Constant speed scales the length inversely: 10000 ms at speed 2.0 gives 5000;
                // the nonzero check avoids dividing by zero.
                return (int) (super.getDuration(false) / getSpeedFactor());
            }
        }
        return super.getDuration(fork);
    }

    @Override
    public M setOffset(int offset, int duration) {
        // Goes through withOffset, which calls super.setOffset directly, so this override is not
        // re-entered.
        return withOffset(offset, duration);
    }

    public AudioObject withOffset(int offset, int duration) {
        super.setOffset(offset, duration);
        return this;
    }

    /**
     * Volume in percent at the start and at the end of the clip (slot 0x30030).
     */
    public AudioObject setVolumeRange(int start, int end) {
        // start sits in the high 32 bits and end in the low 32, masked so a negative end cannot
        // spill into start; 100 and 50 give 0x0000006400000032.
        native_setData(0x30030, ((long) start << 32) | (end & 0xFFFFFFFFL));
        return this;
    }
}
