/*
 * Keeps a drawing layer: the file of its strokes, its range in milliseconds and the engine object
 * built from them. `createObject` makes that object from the path, spread over the whole frame and
 * set to the range. `getPip` returns it, or null until it is built or when the path is empty.
 * `updateTimeline` keeps the range and any built object in step.
 */
package com.pelvovik.model;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.models.Pip;
import com.alvaza.models.caption.CaptionLiteObject;
import com.dalrivio.publik.model.ZOrderOnTopBase;
import com.pelvovik.utils.TimeUtils;

/**
 * A drawing over a time range of the video (milliseconds): the picture of the strokes, shown
 * by the engine over the whole frame.
 */
public class GraffitiInfo extends ZOrderOnTopBase implements Parcelable, IPip {
    private int id;
    private int timelineFrom;
    private int timelineTo;
    private String path;
    private CaptionLiteObject liteObject;

    public GraffitiInfo(int timelineFrom, int timelineTo) {
        id = TimeUtils.newId();
        this.timelineFrom = timelineFrom;
        // No engine object is made here; `getPip` stays null until `setPath` and then
        // `createObject` are called.
        this.timelineTo = timelineTo;
    }

    protected GraffitiInfo(Parcel in) {
        id = in.readInt();
        timelineFrom = in.readInt();
        timelineTo = in.readInt();
        path = in.readString();
        liteObject = in.readParcelable(CaptionLiteObject.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(timelineFrom);
        dest.writeInt(timelineTo);
        dest.writeString(path);
        dest.writeParcelable(liteObject, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<GraffitiInfo> CREATOR = new Creator<GraffitiInfo>() {
        @Override
        public GraffitiInfo createFromParcel(Parcel in) {
            return new GraffitiInfo(in);
        }

        @Override
        public GraffitiInfo[] newArray(int size) {
            return new GraffitiInfo[size];
        }
    };

    @Override
    public GraffitiInfo copy() {
        // Goes through the public constructor, then restores the id, so the copy has the same id
        // as its source.
        GraffitiInfo info = new GraffitiInfo(timelineFrom, timelineTo);
        info.id = id;
        info.path = path;
        // The engine object is copied rather than shared, so changing one layer's range leaves the
        // other alone.
        info.liteObject = liteObject == null ? null : new CaptionLiteObject(liteObject);
        return info;
    }

    /**
     * Makes the engine object from the picture, over the whole frame and the time range.
     */
    public void createObject() {
        // An empty or null path clears any object built earlier, so the layer then draws nothing.
        if (TextUtils.isEmpty(path)) {
            liteObject = null;
            return;
        }
        liteObject = new CaptionLiteObject(TimeUtils.getAppContext(), path);
        // The show rectangle 0,0,1,1 covers the whole frame.
        liteObject.setShowRectF(new RectF(0, 0, 1, 1));
        liteObject.setTimelineRange(TimeUtils.ms2s(timelineFrom), TimeUtils.ms2s(timelineTo));
    }

    public CaptionLiteObject getLiteObject() {
        return liteObject;
    }

    @Override
    public Pip getPip() {
        return liteObject;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getStart() {
        return timelineFrom;
    }

    @Override
    public int getEnd() {
        return timelineTo;
    }

    public int getTimelineFrom() {
        return timelineFrom;
    }

    public int getTimelineTo() {
        return timelineTo;
    }

    public void setTimelineTo(int timelineTo) {
        // Keeps the current start and changes only the end.
        updateTimeline(timelineFrom, timelineTo);
    }

    public void updateTimeline(int from, int to) {
        timelineFrom = from;
        timelineTo = to;
        // Before `createObject` has run, only the fields change; a later `createObject` picks up
        // the new range.
        if (liteObject != null) {
            liteObject.setTimelineRange(TimeUtils.ms2s(from), TimeUtils.ms2s(to));
        }
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        // The engine object is not rebuilt here; `createObject` must be called for a new path to
        // show.
        this.path = path;
    }
}
