/*
 * Wraps a native media record. Most values live in numbered native slots: scalar slots 0 to 21,
 * array 3 for path times, array 4 for the flag word and other values, byte slots from 100 for
 * paths, and slots 0x10000 and 0x20000 for keyframe data. Path, sort weight, user data and mime
 * stay in Java fields. Setters pack several values into one long per slot and record change
 * markers in keyframeSet. writeToParcel and readFromParcel exchange the same fields in the same
 * order.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.internal.effect.keyframe.KeyframeSet;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.EditorUtils;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Locale;

public abstract class M implements Parcelable {
    /**
     * Survives parceling only if it is Serializable or Parcelable; any other object is written as
     * type 0 and is not restored.
     */
    private Object userData;

    public void setUserData(Object object) {
        this.userData = object;
    }

    public Object getUserData() {
        return this.userData;
    }

    static {
        // Runs once, on class load; the exception thrown here surfaces as
        // ExceptionInInitializerError.
        if (!EnhanceVideoEditor.isInitialized())
            throw new IllegalStateException("AlvaZa not initialized!");
        native_init();
    }

    private static native void native_init();

    /**
     * Integer.MIN_VALUE marks the weight as unset; isSortWeightUnset and clearSortWeight rely on
     * it.
     */
    private int sortWeight = Integer.MIN_VALUE;

    public void setSortWeight(int key) {
        this.sortWeight = key;
    }

    public int getClipEnd() {
        // A stored end of 0 means no end was set, so the clip runs to the source end: with slot 6
        // at 0 and a source duration of 5000, the result is 5000.
        final int temp = native_getInteger(6);
        return (temp == 0 ? getSourceDuration() : temp);
    }

    public int getClipStart() {
        return native_getInteger(5);
    }

    public int getTimelineStart() {
        return native_getInteger(7);
    }

    public abstract M copy();

    protected void setHeight(int height) {
        if (height < 0) return;
        // Slot 2 holds the width in its high 32 bits and the height in its low 32 bits; shifting
        // right then left clears the low half. With width 1920 and height 1080 the slot holds
        // 1920<<32 | 1080.
        long value = native_getLong(2);
        value >>= 32;
        value <<= 32;
        value |= height;
        native_setData(2, value);
    }

    protected void setWidth(int width) {
        if (width < 0) return;
        // Shifting left then right keeps the low half and clears the high half when the stored
        // height is non-negative, as setHeight leaves it; the width is then OR-ed in.
        long value = native_getLong(2);
        value <<= 32;
        value >>= 32;
        value |= ((long) width) << 32;
        native_setData(2, value);
    }

    public int getId() {
        return native_getInteger(1);
    }

    protected void setNativeHash(int value) {
        native_setData(1, value);
    }

    protected abstract int getMediaType();

    protected static Matrix matrix = new Matrix();
    protected static int defaultSize = 4096;

    protected long rectToLong(Rect rect) {
        // Packs left, top, right and bottom into 16-bit fields at bits 0, 16, 32 and 48, storing a
        // negative v as v + 0xFFFF. decodeRect undoes this, so -10 is stored as 65525 and read
        // back as -10. Values from -0x7FFF to 0x7FFF round-trip.
        long value = 0L;
        if (rect == null) return value;
        value |= (long) (rect.left < 0 ? rect.left + 0xFFFF : rect.left);
        value |= ((long) (rect.top < 0 ? rect.top + 0xFFFF : rect.top)) << 16;
        value |= ((long) (rect.right < 0 ? rect.right + 0xFFFF : rect.right)) << 32;
        value |= ((long) (rect.bottom < 0 ? rect.bottom + 0xFFFF : rect
                .bottom)) << 48;
        return value;
    }

    protected long rectFToLong(RectF rect) {
        // Rounds each edge to the nearest integer before packing; the rect must be non-null.
        Rect temp = new Rect(Math.round(rect.left), Math.round(rect.top),
                Math.round(rect.right), Math.round(rect.bottom));
        return rectToLong(temp);
    }

    public void setSourceDuration(int duration) {
        native_setData(3, duration);
    }

    protected void setLayerBits(int offsetX, int offsetY, int alpha,
                                boolean layerModel) {
        // Slot 9 keeps bits 0-15 and 32-63 and takes offsetX at bit 16 and alpha at bit 24. Slot
        // 10 takes offsetY at bit 16. An alpha or offsetX outside 0..100 reuses the stored value,
        // and an offsetY outside that range leaves slot 10 untouched.
        long old = native_getLong(9);
        if (alpha < 0 || alpha > 100) alpha = (int) (old >> 24);
        if (offsetX < 0 || offsetX > 100) offsetX = (int) ((old >> 16) & 0xFF);
        native_setData(9, old & 0xFFFFL | (old >> 32 << 32 | alpha << 24 | offsetX << 16));
        if (offsetY >= 0 && offsetY <= 100) {
            old = native_getLong(10);
            native_setData(10, offsetY << 16 | old >> 32 << 32 | old & 0xFFFFL);
        }
        // Only layerModel records a 0x1 marker; the slot writes above happen either way.
        if (layerModel) this.keyframeSet.add(0x1);
    }

    protected void setArrayValue(int stackPos, long value) {
        native_setArrayData(4, stackPos, value);
    }

    protected void setShowRect(Rect flag_flags, Rect repeatCount) {
        final long flag = (flag_flags == null || flag_flags.isEmpty()) ? 0L
                : rectToLong(flag_flags);
        native_setData(14, flag);
        if (repeatCount == null || repeatCount.isEmpty()) repeatCount = null;
        final long repeat = (repeatCount == null) ? 0L : rectToLong(repeatCount);
        native_setData(15, repeat);
    }

    protected void setShowRect(RectF rectF, RectF rectF_repeat) {
        final long flag = rectF == null ? 0L : rectFToLong(rectF);
        native_setData(14, flag);
        final long repeat = rectF_repeat == null ? 0L
                : rectFToLong(rectF_repeat);
        native_setData(15, repeat);
    }

    protected void readFromParcel(Parcel parcel) {
        // Reads exactly in the order writeToParcel writes, so any change to one must be mirrored
        // in the other.
        mPath = parcel.readString();
        sortWeight = parcel.readInt();
        for (int i = 0; i <= 21; i++) {
            native_setData(i, parcel.readLong());
        }
        int count = parcel.readInt();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                // Times arrive already divided by 1000, and addPath multiplies them again, so
                // stored values round-trip.
                addPath(i, parcel.readLong(), parcel.readString());
            }
        }
        count = parcel.readInt();
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                setArrayValue(-1, parcel.readLong());
            }
        }
        final byte type = parcel.readByte();
        if (type == 1) {
            userData = parcel.readSerializable();
        } else if (type == 2) {
            this.userData = parcel.readParcelable(getClass().getClassLoader());
        }
    }

    public boolean setClipRange(int start, int end) {
        // Accepts start < end, or the empty range 0..0. Both ends are clamped to the source
        // duration, so with a source of 3000, (1000, 5000) is stored as (1000, 3000). The result
        // is true even when nothing changed.
        if ((start < end || (start == end && start == 0))) {
            start = Math.min(start, getSourceDuration());
            end = Math.min(end, getSourceDuration());
            // Compares against raw slot 6, not getClipEnd, so an unset end differs from an
            // explicit end equal to the source duration.
            final int oldEnd = native_getInteger(6);
            final boolean change = this.getClipStart() != start
                    || oldEnd != end;
            if (change) {
                native_setData(5, start);
                native_setData(6, end);
                keyframeSet.add(0x3);
            }
            return true;
        }
        return false;
    }

    protected void setDefaultPath(String path) {
        addPath(0, 0L, path);
    }

    public String getDefaultPath() {
        return getPathAt(0);
    }

    protected boolean addPath(int index, long time, String path) {
        boolean ret = false;
        // An index outside the time array counts as a new entry: after the write, its position is
        // taken to be the last element.
        final boolean changePosition = index < 0
                || index >= native_getArrayDataSize(3);
        // Times are stored multiplied by 1000 and getTimeAt divides them back, so 2500 is stored
        // as 2500000 and read as 2500.
        native_setArrayData(3, index, time * 1000L);
        if (changePosition) index = native_getArrayDataSize(3) - 1;
        // Path bytes live in slot index + 100, and this cap keeps that at most 65535, below slot
        // 65536. An empty path stores null bytes.
        if (index < 65436) {
            path = EditorUtils
                    .appendFileName(EnhanceVideoEditor.getContext(),
                            path);
            ret = native_setData(index + 100,
                    TextUtils.isEmpty(path) ? null : path.getBytes()) >= 0;
        }
        return ret;
    }

    public boolean setTimeline(int start, int end) {
        // Start and end are not checked against each other. Slots 7 and 8 are written, and 0x3 is
        // recorded, only when either value differs.
        if (getTimelineStart() != start || getTimelineEnd() != end) {
            native_setData(7, start);
            native_setData(8, end);
            keyframeSet.add(0x3);
        }
        return true;
    }

    protected boolean hasFlags(long flag) {
        // Flags are element 0 of array 4, and a negative stored word counts as no flags. The
        // result is true only when every bit of flag is set.
        final long f = Math.max(0, getArrayValue(0));
        return (f & flag) == flag;
    }

    public String getMediaPath() {
        return this.mPath;
    }

    public void setMediaPath(String path) {
        this.mPath = path;
    }

    protected final native void native_setData(int index, long data);

    protected final native void native_setData(int index, int data);

    protected final native int native_setData(int index, byte[] data);

    protected final native byte[] native_getByteArray(int index);

    protected final native void native_setArrayData(int index, int pos, long data);

    protected final native long native_getArrayData(int index, int pos);

    protected final native int native_removeArrayData(int index);

    protected final native int native_getArrayDataSize(int index);

    protected final native int native_getInteger(int index);

    protected final native long native_getLong(int index);

    private native void native_setup(M input);

    private native void native_setup_t(int index);

    private native void native_finalize();

    private native int native_reset(int keep);

    protected final int reserved = 0;
    protected long m_lNativeHandle;

    @Override
    protected void finalize() throws Throwable {
        try {
            this.release();
        } finally {
            super.finalize();
        }
    }

    public void clearSortWeight() {
        this.sortWeight = Integer.MIN_VALUE;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Returns the subclass's copy() rather than using Object.clone, so no
        // CloneNotSupportedException arises here.
        return copy();
    }

    public void release() {
        if (m_lNativeHandle != 0L)
            native_finalize();
    }

    protected void addFlags(long flags) {
        // A negative stored flag word is treated as 0 before the bits are added; clearFlags does
        // the same.
        long value = Math.max(0, getArrayValue(0));
        value |= flags;
        setArrayValue(0, value);
    }

    public boolean isSortWeightUnset() {
        return sortWeight == Integer.MIN_VALUE;
    }

    public int getSortWeight() {
        return this.sortWeight;
    }

    public int getSourceDuration() {
        return native_getInteger(3);
    }

    protected M() {
        super();
        if (!EnhanceVideoEditor.isInitialized())
            throw new IllegalStateException("AlvaZa not initialized!");
        // getMediaType is called before subclass fields are initialized, so overrides must not
        // depend on them.
        native_setup_t(getMediaType());
        setNativeHash(hashCode());
        setLayerBits(100, 100, 0,
                false);
    }

    public M(M in) {
        super();
        if (!EnhanceVideoEditor.isInitialized())
            throw new IllegalStateException("AlvaZa not initialized!");
        // Only the native record comes from in. Path, sort weight, user data, mime and keyframes
        // start at their defaults, and the copy gets its own id and its media type in slot 0.
        this.native_setup(in);
        setNativeHash(hashCode());
        native_setData(0, getMediaType());
    }

    protected long getTimeAt(int pos) {
        final long time = native_getArrayData(3, pos);
        return time >= 0 ? time / 1000L : 0L;
    }

    protected Rect decodeRect(long bits) {
        final Rect rect = new Rect();
        rect.left = (int) (bits & 0xFFFF);
        if (rect.left > 0x7FFF) rect.left -= 0xFFFF;
        rect.top = (int) (bits >> 16 & 0xFFFF);
        if (rect.top > 0x7FFF) rect.top -= 0xFFFF;
        rect.right = (int) (bits >> 32 & 0xFFFF);
        if (rect.right > 0x7FFF) rect.right -= 0xFFFF;
        rect.bottom = (int) (bits >> 48 & 0xFFFF);
        if (rect.bottom > 0x7FFF) rect.bottom -= 0xFFFF;
        return rect;
    }

    public static void fitRectByAspect(float adapt, int width, int height,
                                       Rect outRect) {
        // Makes a centered rect of aspect adapt that covers the whole area and may extend past it:
        // for 1920x1080 and adapt 1.0 the rect is (0, -420, 1920, 1500).
        float curAspec = (float) width / (float) height;
        int imageWidth = curAspec > adapt ? width : Math.round((float) height * adapt);
        int imageHeight = curAspec < adapt ? height : Math.round((float) width / adapt);
        outRect.left = (width - imageWidth) / 2;
        outRect.right = (outRect.left + imageWidth);
        outRect.top = (height - imageHeight) / 2;
        outRect.bottom = (outRect.top + imageHeight);
    }

    public static void fitRectByRatio(int width, int height, float adapt,
                                      Rect outRect) {
        // Makes a centered rect of aspect adapt that fits inside the area: for 1920x1080 and adapt
        // 1.0 the rect is (420, 0, 1500, 1080).
        float curAspec = (float) width / (float) height;
        int imageWidth = adapt > curAspec ? width : Math.round((float) height * adapt);
        int imageHeight = adapt < curAspec ? height : Math.round((float) width / adapt);

        outRect.left = (width - imageWidth) / 2;
        outRect.right = (outRect.left + imageWidth);
        outRect.top = (height - imageHeight) / 2;
        outRect.bottom = (outRect.top + imageHeight);
    }

    protected boolean resetNative(int keep) {
        return native_reset(keep) > 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(mPath);
        parcel.writeInt(sortWeight);
        for (int a = 0; a <= 21; a++)
            parcel.writeLong(native_getLong(a));
        int count = native_getArrayDataSize(3);
        parcel.writeInt(count);
        if (count > 0) {
            for (int a = 0; a < count; a++) {
                // Each path entry is written as its time followed by its path string.
                parcel.writeLong(getTimeAt(a));
                parcel.writeString(getPathAt(a));
            }
        }
        count = native_getArrayDataSize(4);
        parcel.writeInt(count);
        for (int a = 0; a < count; a++)
            parcel.writeLong(getArrayValue(a));
        // A type byte tells readFromParcel how to read userData; Serializable is checked before
        // Parcelable.
        if (userData == null) {
            parcel.writeByte((byte) 0);
        } else if (userData instanceof Serializable) {
            parcel.writeByte((byte) 1);
            parcel.writeSerializable((Serializable) this.userData);
        } else if (this.userData instanceof Parcelable) {
            parcel.writeByte((byte) 2);
            parcel.writeParcelable((Parcelable) this.userData, i);
        } else {
            parcel.writeByte((byte) 0);
        }
    }

    protected String getPathAt(int pos) {
        byte b[] = native_getByteArray(pos + 100);
        if (b != null) return new String(b);
        return null;
    }

    protected static float roundToOneDecimal(float input) {
        // Rounds the decimal that Float.toString prints, not the binary value, half up, so 2.25f
        // becomes 2.3. NaN is returned unchanged, while an infinite input makes BigDecimal throw
        // NumberFormatException.
        if (!Float.isNaN(input))
            return new BigDecimal(Float.toString(input)).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        return input;
    }

    protected int getWidth() {
        return (int) (native_getLong(2) >> 32);
    }

    protected int getHeight() {
        return (int) ((native_getLong(2) << 32) >> 32);
    }

    protected void clearFlags(long flag) {
        long h = Math.max(0, getArrayValue(0));
        h &= ~flag;
        setArrayValue(0, h);
    }

    protected long getArrayValue(int index) {
        return native_getArrayData(4, index);
    }

    public int getTimelineEnd() {
        return native_getInteger(8);
    }

    public int getDuration() {
        return getDuration(false);
    }

    protected int getDuration(boolean keyframe) {
        // With start 1000 and end 500 the result is 0.
        int duration = getClipEnd() - getClipStart();
        return Math.max(duration, 0);
    }

    private String mPath = "*/*";
    /**
     * Collects change markers: 0x1 from setOffset and setLayerBits, and 0x3 from setClipRange,
     * setTimeline and updateDuration. invalidate adds both and writes toBytes(false) to slot
     * 65536.
     */
    protected KeyframeSet keyframeSet = new KeyframeSet();


    public M setKeyframesEnabled(boolean keyframeEnabled) {
        native_setData(0x00020000, keyframeSet.setEnabled(keyframeEnabled));
        return this;
    }


    public void clearKeyframes() {
        keyframeSet.clear();
    }


    public M setOffset(int offsetX, int offsetY) {
        // Offsets sit in the low 16 bits of slots 9 and 10, and values from 0 to 0xFFFE replace
        // them while the rest of each slot is kept. Out-of-range values are skipped, but the 0x1
        // marker is recorded regardless.
        if (offsetX >= 0 && offsetX < 0xffff) {
            long value = native_getLong(9) >> 16;
            value <<= 16;
            value |= offsetX;
            native_setData(9, value);
        }
        if (offsetY >= 0 && offsetY < 0xffff) {
            long value = native_getLong(10) >> 16;
            value <<= 16;
            value |= offsetY;
            native_setData(10, value);
        }
        keyframeSet.add(0x00000001);
        return this;
    }

    @Override
    public String toString() {
        return String.format(Locale.getDefault(),
                "Media path:%s,sort weight:%d,clip time(%d,%d),timeline(%d,%d),duration(%d,#%d),%s", getDefaultPath(),
                Integer.valueOf(getSortWeight()), Integer.valueOf(getClipStart()), Integer.valueOf(getClipEnd()),
                Integer.valueOf(getTimelineStart()), Integer.valueOf(getTimelineEnd()), Integer.valueOf(getDuration()),
                Integer.valueOf(getSourceDuration()), super.toString());
    }

    /**
     * The id of the group the item is in; 0 when it is in none.
     */
    public int getGroupId() {
        return 0;
    }

    public void setDuration(int duration) {
        updateDuration(duration);
    }

    /**
     * Sets the length of a clip that has no source length of its own (images, groups,
     * transitions); a change marks the timing changed.
     */
    protected void updateDuration(int duration) {
        if (getSourceDuration() != duration) {
            setSourceDuration(duration);
            keyframeSet.add(0x3);
        }
    }

    /**
     * The length the clip takes on the timeline.
     */
    public int getDisplayDuration() {
        return getDuration();
    }

    /**
     * Marks the whole item changed and hands the pending changes to the native side (slot 65536).
     */
    public void invalidate() {
        keyframeSet.add(0x1);
        keyframeSet.add(0x3);
        native_setData(65536, keyframeSet.toBytes(false));
    }

    public void setMimeType(String mime) {
        this.mime = mime;
    }

    public String getMime() {
        return mime;
    }

    /**
     * Kept only in Java and not parceled, unlike mPath.
     */
    private String mime = "*/*";
}
