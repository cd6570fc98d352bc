/*
 * Holds one area's timeline range in milliseconds, its preview rectangle and its style, and passes
 * the range, rectangle, style, value and key frames on to its DewatermarkObject, which getPip
 * hands out as the Pip to draw. Each of those edits raises the changed flag, and set and
 * resetChanged lower it again. Level, theme, type, name, mask and tracking are plain fields that
 * the engine object does not receive. Copies come from copy or set, which duplicate the rectangle
 * and the engine object, or from a Parcel, whose read order must match writeToParcel field for
 * field.
 */
package com.pelvovik.model;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.Pip;
import com.dalrivio.publik.model.ICommon;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.KeyFrameTracker;

/**
 * A mosaic, blur or watermark-removal area over a time range of the video (milliseconds). The
 * engine object draws it.
 */
public class MOInfo implements Parcelable, IPip, ICommon, Comparable<MOInfo>, KeyFrameTracker {
    /**
     * Kept through copy, set and parcelling, so a copy carries the same id as its source; only the
     * no-argument constructor draws a new one.
     */
    private int id;
    private int level;
    private int themeId;
    private int type;
    private String name;
    /**
     * Start and end of the range in milliseconds; nothing here keeps end at or after start.
     */
    private int start;
    private int end;
    private boolean mask;
    private boolean enableTracking;
    /**
     * Raised by the setters that reach the engine object and by key-frame edits, but not by level,
     * theme, type, name, mask or tracking. It is never written to a Parcel, so a parcelled copy
     * arrives with it false.
     */
    private boolean changed;
    private RectF showRectF = new RectF();
    /**
     * Neither parcelled nor taken over by set, so copy returns an instance with no track box,
     * while set on an existing instance keeps that instance's own box.
     */
    private RectF trackRectF;
    /**
     * Not null after any constructor or set, because each of them falls back to a fresh
     * DewatermarkObject.
     */
    private DewatermarkObject object = new DewatermarkObject();

    public MOInfo() {
        id = TimeUtils.newId();
    }

    /**
     * The field initialisers run first; set then replaces the rectangle and the engine object with
     * copies of the source's and clears changed.
     */
    public MOInfo(MOInfo info) {
        set(info);
    }

    /**
     * Reads in exactly the order writeToParcel writes; changing one without the other shifts every
     * later field. The rectangle read here may come back null.
     */
    protected MOInfo(Parcel in) {
        id = in.readInt();
        level = in.readInt();
        themeId = in.readInt();
        type = in.readInt();
        name = in.readString();
        start = in.readInt();
        end = in.readInt();
        mask = in.readByte() != 0;
        enableTracking = in.readByte() != 0;
        showRectF = in.readParcelable(RectF.class.getClassLoader());
        object = in.readParcelable(DewatermarkObject.class.getClassLoader());
        if (object == null) {
            object = new DewatermarkObject();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(level);
        dest.writeInt(themeId);
        dest.writeInt(type);
        dest.writeString(name);
        dest.writeInt(start);
        dest.writeInt(end);
        dest.writeByte((byte) (mask ? 1 : 0));
        dest.writeByte((byte) (enableTracking ? 1 : 0));
        dest.writeParcelable(showRectF, flags);
        dest.writeParcelable(object, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MOInfo> CREATOR = new Creator<MOInfo>() {
        @Override
        public MOInfo createFromParcel(Parcel in) {
            return new MOInfo(in);
        }

        @Override
        public MOInfo[] newArray(int size) {
            return new MOInfo[size];
        }
    };

    @Override
    public MOInfo copy() {
        return new MOInfo(this);
    }

    /**
     * Takes over everything of another one, its engine object copied.
     */
    public void set(MOInfo info) {
        id = info.id;
        level = info.level;
        themeId = info.themeId;
        type = info.type;
        name = info.name;
        start = info.start;
        end = info.end;
        mask = info.mask;
        enableTracking = info.enableTracking;
        // A new RectF, so later edits to either rectangle do not reach the other.
        showRectF = info.showRectF == null ? null : new RectF(info.showRectF);
        object = info.object == null ? new DewatermarkObject() : info.object.copy();
        // A fresh copy counts as unchanged even when its source was changed.
        changed = false;
    }

    public DewatermarkObject getObject() {
        return object;
    }

    @Override
    public Pip getPip() {
        return object;
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int getStart() {
        return start;
    }

    @Override
    public int getEnd() {
        return end;
    }

    public int getTimeLineFrom() {
        return start;
    }

    public int getTimeLineTo() {
        return end;
    }

    /**
     * @return the milliseconds it lasts
     */
    public int getDuration() {
        return end - start;
    }

    public void setEnd(int end) {
        setEnd(end, true);
    }

    /**
     * @param apply whether the engine object takes the new end now
     */
    public void setEnd(int end, boolean apply) {
        // Keeps the current start: with start 1000 and end 5000, setEnd(3000, false) leaves the
        // range at 1000..3000.
        setTimelineRange(start, end, apply);
    }

    /**
     * Casts each long to int, so values outside the int range lose their high bits.
     */
    public void setTimelineRange(long start, long end) {
        setTimelineRange((int) start, (int) end, true);
    }

    public void setTimelineRange(int start, int end) {
        setTimelineRange(start, end, true);
    }

    /**
     * @param apply whether the engine object takes the range now
     */
    public void setTimelineRange(int start, int end, boolean apply) {
        // The local range stays in milliseconds, while the engine object receives both ends
        // through TimeUtils.ms2s.
        this.start = start;
        this.end = end;
        changed = true;
        object.setTimelineRange(TimeUtils.ms2s(start), TimeUtils.ms2s(end), apply);
    }

    /**
     * Moves it along the timeline by the milliseconds given.
     */
    public void offset(int ms) {
        // Passes apply as false to the engine object. For example, 2000..6000 offset by -500
        // becomes 1500..5500. It still raises changed.
        setTimelineRange(start + ms, end + ms, false);
    }

    public RectF getShowRectF() {
        return showRectF;
    }

    public void setShowRectF(RectF rectF) {
        // A null clears only the local rectangle and the engine object keeps its last one. A
        // non-null rectangle is copied here, while the engine object gets the caller's instance.
        changed = true;
        showRectF = rectF == null ? null : new RectF(rectF);
        if (rectF != null) {
            object.setShowRectF(rectF);
        }
    }

    /**
     * @return the kind of area, as DewatermarkObject.Type's ordinal
     */
    public int getStyleId() {
        // A null type reads as 0, the same as the first Type constant.
        return object.getType() == null ? 0 : object.getType().ordinal();
    }

    public void setStyleId(int styleId) {
        DewatermarkObject.Type[] types = DewatermarkObject.Type.values();
        // Ids outside 0 to values().length - 1, such as -1, are ignored and leave changed as it
        // was.
        if (styleId >= 0 && styleId < types.length) {
            try {
                object.setMOType(types[styleId]);
                changed = true;
            } catch (InvalidArgumentException e) {
                // not reached: the type is never null here
            }
        }
    }

    public float getValue() {
        return object.getValue();
    }

    public void setValue(float value) {
        changed = true;
        object.setValue(value);
    }

    /**
     * Drops the area's key frames.
     */
    public void clearAllKeyFrame() {
        // Clears the list that the engine object returns, which is the one addFrameRect appends
        // to.
        object.getAnimationList().clear();
        changed = true;
    }

    /**
     * The box the tracking panel follows, in fractions of the preview.
     */
    public void setTrackRectF(RectF rectF) {
        trackRectF = rectF == null ? null : new RectF(rectF);
    }

    public RectF getTrackRectF() {
        return trackRectF;
    }

    /**
     * A key frame at curTime (seconds from its start): the area moved as the tracked box moved
     * from trimRect to rect, and scaled with it.
     */
    public void addFrameRect(float curTime, RectF trimRect, RectF rect, float scaleX, float scaleY) {
        // The frame is derived from the area's rectangle at the time of the call, so the result
        // depends on the showRectF current then.
        RectF frame = KeyFrameTracker.follow(showRectF, trimRect, rect, scaleX, scaleY);
        object.getAnimationList().add(new AnimationObject(curTime).setRectPosition(frame));
        changed = true;
    }

    /**
     * Lets the tracked area follow the video again.
     */
    public void trackerRefresh(VirtualVideo virtualVideo) {
        // Does nothing while tracking is off.
        if (enableTracking) {
            object.updateCaption(virtualVideo);
        }
    }

    /**
     * Lets go of the engine drawing.
     */
    public void recycle() {
        object.recycle();
    }

    public boolean isChanged() {
        return changed;
    }

    public void resetChanged() {
        changed = false;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public boolean isTheme() {
        // A themeId of 0 means no theme.
        return themeId != 0;
    }

    /**
     * @return the editor mode it was made in (mosaic, watermark removal ...)
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isMask() {
        return mask;
    }

    public void setMask(boolean mask) {
        this.mask = mask;
    }

    public boolean isEnableTracking() {
        return enableTracking;
    }

    public void setEnableTracking(boolean enableTracking) {
        this.enableTracking = enableTracking;
    }

    /**
     * Ordered by start on the timeline.
     */
    @Override
    public int compareTo(MOInfo other) {
        // Integer.compare is used instead of subtraction, so starts far apart cannot overflow; a
        // start of 1000 sorts before 2500, and equal starts compare as 0 whatever their ends.
        return Integer.compare(start, other.start);
    }
}
