/*
 * Models an animation effect layer that keeps its source, target, display and clip regions, plus
 * timed clip points, as fractions of the frame. They become pixel rectangles in native data slots
 * only when onSizeChanged reports the output size. The constructors set the timeline, animation
 * type or filter parameters through the base class. setMask and clearLinks manage a linked mask
 * handle in native array slot 2. writeToParcel and readFromParcel share one field order, and
 * CREATOR rebuilds an instance through the no-argument constructor.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.ParcelBuffer;

import java.util.ArrayList;
import java.util.List;

/**
 * 对某个素材加入特定的动画
 */
public class AnimationEffects extends VisualM implements SizeChangeListener {
    /**
     * Clip points in frame fractions, each with a time; they reach native storage only when
     * onSizeChanged rebuilds the point arrays.
     */
    private List<VideoObject.ClipPoint> clipPoints = new ArrayList<>();
    /**
     * Regions in fractions of the frame, scaled by width and height in onSizeChanged, so (0.25, 0,
     * 0.75, 1) on a 1920x1080 frame becomes (480, 0, 1440, 1080).
     */
    private RectF sourceRect;
    private RectF targetRect;
    private RectF displayRect;
    private RectF clipRect;
    /**
     * Whether initialize succeeded for the current size; it is reset when a known nonzero size
     * changes, and it is parcelled so a restored effect skips initialize until the size changes.
     */
    private boolean ready;
    /**
     * Mirrors the native link set in setMask; clearLinks drops it together with that link.
     */
    private VisualM maskMedia;

    public AnimationEffects() {
        // Both base flag setters run before any subclass setup; setFlag(true) sets flag bit 2,
        // which setMask clears again once a mask is attached.
        setFlag(true, false);
        setFlag(true);
    }

    public AnimationEffects(AnimationType type, int startTime, int endTime) {
        this(0, type, startTime, endTime, null, null);
    }

    public AnimationEffects(int duration, AnimationType type, int startTime, int endTime) {
        this(duration, type, startTime, endTime, null, null);
    }

    public AnimationEffects(int duration, AnimationType type, int startTime, int endTime, RectF sourceRect, RectF targetRect) {
        this();
        // A zero duration makes getDuration fall back to the timeline span.
        setDuration(duration);
        setAnimationType(type);
        setShowRect(sourceRect, targetRect);
        setTimeline(startTime, endTime);
        setPivotAtCenter(0, 0);
    }

    public AnimationEffects(int startTime, int endTime) {
        this(0, startTime, endTime);
    }

    public AnimationEffects(int param, int startTime, int endTime) {
        this(param, 0, startTime, endTime);
    }

    public AnimationEffects(int param, int value, int startTime, int endTime) {
        this();
        setTimeline(startTime, endTime);
        // Size starts at zero, so the first onSizeChanged never resets ready; any later size
        // change does.
        setWidth(0);
        setHeight(0);
        setPivotAtCenter(0, 0);
        // setParam wraps the value in a FilterParams and commits it under the id given as param.
        setParam(param, value);
    }

    public AnimationEffects(int param, FilterParams params) {
        this(param, params, 0, 0);
    }

    public AnimationEffects(int param, FilterParams params, int start, int end) {
        this();
        setTimeline(start, end);
        setWidth(0);
        setHeight(0);
        setPivotAtCenter(0, 0);
        addFilterAndCommit(param, params);
    }

    @Override
    public M copy() {
        // Copying is refused, and clone delegates here, so clone throws as well.
        throw new UnsupportedOperationException("Not support!");
    }

    @Override
    protected int getMediaType() {
        return 7;
    }

    @Override
    protected int applyPasses(int code, FilterParams params, ParcelBuffer buffer, boolean animation, boolean endTime) {
        // Animation passes write only the parameters; other passes first write the code clamped to
        // at least 0, while the unclamped code is still returned.
        if (!animation) {
            buffer.write(Math.max(code, 0));
        }
        if (params == null) {
            // An empty FilterParams keeps the buffer layout the same when no parameters are given.
            params = new FilterParams();
        }
        params.writeTo(buffer);
        return code;
    }

    public void setParam(int id, int value) {
        addFilterAndCommit(id, new FilterParams(value));
    }

    @Override
    public void onSizeChanged(int width, int height, EnhanceVideoEditor editor) {
        // Locks on the instance so the size, the rectangles and the native arrays are updated
        // together.
        synchronized (this) {
            // Only a change from a known nonzero size invalidates initialization; the first sizing
            // from 0 leaves ready as it is.
            if ((width != this.getWidth() && this.getWidth() != 0)
                    || (height != this.getHeight() && this.getHeight() != 0)) {
                ready = false;
            }
            setWidth(width);
            setHeight(height);
            if (sourceRect != null) {
                Rect rect = new Rect(Math.round(sourceRect.left * width),
                        Math.round(sourceRect.top * height), Math.round(sourceRect.right * width),
                        Math.round(sourceRect.bottom * height));
                // A rectangle that rounds to zero width or height falls back to the whole frame
                // instead of sending an empty area.
                if (rect.isEmpty()) {
                    rect.set(0, 0, width, height);
                }
                native_setData(14, rectToLong(rect));
            } else {
                // The slot is overwritten with 0, so no value from an earlier call remains.
                native_setData(14, 0);
            }
            if (targetRect != null) {
                Rect rect = new Rect(Math.round(targetRect.left * width),
                        Math.round(targetRect.top * height), Math.round(targetRect.right * width),
                        Math.round(targetRect.bottom * height));
                if (rect.isEmpty()) {
                    rect.set(0, 0, width, height);
                }
                native_setData(15, rectToLong(rect));
            } else {
                native_setData(15, 0);
            }
            if (displayRect != null) {
                Rect rect = new Rect(Math.round(displayRect.left * width),
                        Math.round(displayRect.top * height), Math.round(displayRect.right * width),
                        Math.round(displayRect.bottom * height));
                if (rect.isEmpty()) {
                    rect.set(0, 0, width, height);
                }
                native_setData(16, rectToLong(rect));
            } else {
                native_setData(16, 0);
            }
            if (clipRect != null) {
                Rect rect = new Rect(Math.round(clipRect.left * width), Math.round(clipRect.top * height),
                        Math.round(clipRect.right * width), Math.round(clipRect.bottom * height));
                if (rect.isEmpty()) {
                    rect.set(0, 0, width, height);
                }
                native_setData(17, rectToLong(rect));
            } else {
                native_setData(17, 0);
            }
            // Clears native arrays 0 and 1 before every clip point is re-added, so the arrays are
            // rebuilt from clipPoints at the current size.
            isDataPresent();
            for (int i = 0; i < clipPoints.size(); i++) {
                Rect rect = new Rect();
                RectF rf = clipPoints.get(i).area;
                rect.set(Math.round(rf.left * width), Math.round(rf.top * height),
                        Math.round(rf.right * width), Math.round(rf.bottom * height));
                setPointData(rect, clipPoints.get(i).time);
            }
            // initialize runs only while not ready; the base version returns true, so it runs once
            // after each size change.
            if (!ready) {
                ready = initialize(editor);
            }
        }

    }

    /**
     * The area is stored as given, in frame fractions; nothing is sent to native code until the
     * next onSizeChanged.
     */
    public void addClipPoint(RectF rect, int index) {
        clipPoints.add(new VideoObject.ClipPoint(rect, index));
    }

    @Override
    public void setShowRect(RectF rectS, RectF rectT) {
        // Copies are kept so later changes to the caller's rectangles do not alter the effect.
        this.sourceRect = new RectF(rectS);
        this.targetRect = new RectF(rectT);
    }

    private void setPointData(Rect rect, int index) {
        // Array 0 gets the packed rectangle and array 1 the point time, pushed as a pair at index
        // -1 so the two arrays stay aligned.
        native_setArrayData(0, -1, rectToLong(rect));
        native_setArrayData(1, -1, index);
    }

    /**
     * Removes the clip point arrays.
     *
     * @return true if both arrays were removed
     */
    private boolean isDataPresent() {
        boolean ok;
        // Both removals run before the && is evaluated, so a failure in the first does not skip
        // the second.
        boolean blend = native_removeArrayData(0) >= 0;
        boolean index = native_removeArrayData(1) >= 0;
        ok = blend && index;
        return ok;
    }

    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        // Fields are read in the exact order writeToParcel writes them; each presence byte is
        // skipped because readParcelable returns null for a null written value.
        this.ready = in.readByte() == 1;
        in.readByte();
        sourceRect = in.readParcelable(this.getClass().getClassLoader());
        in.readByte();
        targetRect = in.readParcelable(this.getClass().getClassLoader());
        in.readByte();
        displayRect = in.readParcelable(this.getClass().getClassLoader());
        in.readByte();
        clipRect = in.readParcelable(this.getClass().getClassLoader());
        Parcelable[] points = in.readParcelableArray(this.getClass().getClassLoader());
        // The list is replaced rather than appended to, and a null array leaves it empty.
        this.clipPoints = new ArrayList<>();
        for (int i = 0; points != null && i < points.length; i++) {
            clipPoints.add((VideoObject.ClipPoint) points[i]);
        }
    }

    @Override
    public void setAnimationType(AnimationType typeId) {
        setAnimationType(typeId, Interpolator2.LINER);
    }

    @Override
    public void setAnimationType(AnimationType typeId, Interpolator2 interpolatorParam) {
        // & binds tighter than |, so only the shifted interpolator ordinal is masked: the type
        // ordinal sits in the low bits and the interpolator in bits 32-47, so type 3 with
        // interpolator 1 gives 0x100000003.
        long val = (((long) typeId.ordinal()) | ((((long) interpolatorParam.ordinal()) << 32)) & 0xffff00000000L);
        native_setData(13, val);
    }

    public void setMask(VisualM mask) {
        maskMedia = mask;
        // Slot 2, index 1 holds the mask's native handle, or 0 to unlink it.
        native_setArrayData(2, 1, mask == null ? 0L : mask.m_lNativeHandle);
        if (maskMedia != null) {
            // Attaching a mask clears flag bit 2; passing null leaves the flag unchanged.
            setFlag(false);
        }
    }

    protected boolean initialize(EnhanceVideoEditor enhanceVideoEditor) {
        return true;
    }

    @SuppressWarnings("WeakerAccess")
    public void setFlag(boolean enable) {
        if (enable) {
            addFlags(2L);
        } else {
            clearFlags(2L);
        }
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override
    public int getDuration() {
        int val = super.getDuration();
        // A zero base duration means the effect lasts as long as its timeline: start 1000 and end
        // 4000 give 3000.
        return val == 0 ? getTimelineEnd() - getTimelineStart() : val;
    }

    @Override
    public AnimationType getAnimation() {
        // Reads only the low 16 bits of slot 13, where setAnimationType puts the type ordinal; the
        // interpolator part is dropped.
        return AnimationType.valueOf(native_getInteger(13) & 0xffff);
    }

    public AnimationEffects setDisplayRects(RectF displayRect, RectF clipRect) {
        // Copies are stored; they are scaled and sent only on the next onSizeChanged, and this
        // returns the instance for chaining.
        this.displayRect = new RectF(displayRect);
        this.clipRect = new RectF(clipRect);
        return this;
    }

    @Override
    public void clearLinks() {
        maskMedia = null;
        // The native link is cleared here before the base class clears its own links.
        native_setArrayData(2, 1, 0L);
        super.clearLinks();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // This order defines the parcel format readFromParcel expects: ready, then a presence byte
        // before each of the four rectangles, then the clip point array.
        dest.writeByte((byte) (ready ? 1 : 0));
        dest.writeByte((byte) (sourceRect != null ? 1 : 0));
        dest.writeParcelable(sourceRect, flags);
        dest.writeByte((byte) (targetRect != null ? 1 : 0));
        dest.writeParcelable(targetRect, flags);
        dest.writeByte((byte) (displayRect != null ? 1 : 0));
        dest.writeParcelable(displayRect, flags);
        dest.writeByte((byte) (clipRect == null ? 0 : 1));
        dest.writeParcelable(clipRect, flags);
        VideoObject.ClipPoint[] points = new VideoObject.ClipPoint[clipPoints.size()];
        clipPoints.toArray(points);
        dest.writeParcelableArray(points, flags);
    }

    public static final Creator<AnimationEffects> CREATOR = new Creator<AnimationEffects>() {
        public AnimationEffects createFromParcel(Parcel in) {
            // Goes through the no-argument constructor so the default flags are set before the
            // parcel fills in the state.
            AnimationEffects res = new AnimationEffects();
            res.readFromParcel(in);
            return res;
        }

        public AnimationEffects[] newArray(int size) {
            return new AnimationEffects[size];
        }
    };

    /**
     * Grey-out setting of the MV track the effect animates (slot 0x30040).
     */
    public void setGrayFlag(int grayFlag) {
        // The value is written to the slot unchanged, with no range check.
        native_setData(0x30040, grayFlag);
    }
}
