/*
 * Keeps a speed curve as two matching lists of the same points: SpeedCurveInfo entries for the
 * editor and SpeedCurvePoint entries for the engine. setCurveInfos and setSpeedPoint each rebuild
 * one list from the other, so the two keep the same length and order. The constructor and
 * setCurveInfo both go through setCurveInfos. isCurveInfo compares a list of engine points with
 * this curve, and the parcel methods write both lists.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.models.SpeedCurvePoint;

import java.util.ArrayList;
import java.util.List;

/**
 * A speed curve preset or the curve set on a clip: its name, cover and points.
 */
public class CurveInfo implements Parcelable {
    private int id;
    private String name;
    private String cover;
    private int coverId;
    private ArrayList<SpeedCurveInfo> curveInfos = new ArrayList<>();
    private ArrayList<SpeedCurvePoint> speedPoint = new ArrayList<>();

    /**
     * @param id         the preset id, 0 for none
     * @param name       its name
     * @param coverId    drawable of its cover, -1 when the cover is a url
     * @param curveInfos its points
     */
    public CurveInfo(int id, String name, int coverId, ArrayList<SpeedCurveInfo> curveInfos) {
        this.id = id;
        this.name = name;
        this.coverId = coverId;
        setCurveInfos(curveInfos);
    }

    /**
     * Reads in the order writeToParcel writes. The field initializer has already made curveInfos
     * empty, so the loop only appends the n pairs.
     */
    protected CurveInfo(Parcel in) {
        id = in.readInt();
        name = in.readString();
        cover = in.readString();
        coverId = in.readInt();
        int n = in.readInt();
        for (int i = 0; i < n; i++) {
            // Java evaluates arguments left to right, so the first float read is timeFactor and
            // the second is speed, matching the write order.
            curveInfos.add(new SpeedCurveInfo(in.readFloat(), in.readFloat()));
        }
        speedPoint = in.createTypedArrayList(SpeedCurvePoint.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(cover);
        dest.writeInt(coverId);
        dest.writeInt(curveInfos.size());
        for (SpeedCurveInfo info : curveInfos) {
            dest.writeFloat(info.timeFactor);
            dest.writeFloat(info.speed);
        }
        dest.writeTypedList(speedPoint);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CurveInfo> CREATOR = new Creator<CurveInfo>() {
        @Override
        public CurveInfo createFromParcel(Parcel in) {
            return new CurveInfo(in);
        }

        @Override
        public CurveInfo[] newArray(int size) {
            return new CurveInfo[size];
        }
    };

    public CurveInfo copy() {
        // The constructor copies curveInfos into a new list and rebuilds speedPoint. The next
        // lines restore the cover and replace speedPoint with a new list holding this curve's own
        // point objects.
        CurveInfo info = new CurveInfo(id, name, coverId, curveInfos);
        info.cover = cover;
        info.speedPoint = new ArrayList<>(speedPoint);
        return info;
    }

    /**
     * Takes over another curve's preset, cover and points.
     */
    public void setCurveInfo(CurveInfo info) {
        if (info == null) {
            return;
        }
        id = info.id;
        name = info.name;
        cover = info.cover;
        coverId = info.coverId;
        // This rebuilds speedPoint, which the next line then overwrites with the other curve's
        // engine points.
        setCurveInfos(info.curveInfos);
        speedPoint = new ArrayList<>(info.speedPoint);
    }

    /**
     * @return whether the points are this curve's
     */
    public boolean isCurveInfo(List<SpeedCurvePoint> points) {
        // Null or a different count never matches. Otherwise each pair is compared in order,
        // within 0.0001 on both values: for example (0.5, 1.00005) matches (0.5, 1.0), while (0.5,
        // 1.001) does not.
        if (points == null || points.size() != curveInfos.size()) {
            return false;
        }
        for (int i = 0; i < points.size(); i++) {
            SpeedCurvePoint p = points.get(i);
            SpeedCurveInfo c = curveInfos.get(i);
            if (Math.abs(p.timeFactor - c.timeFactor) > 0.0001f || Math.abs(p.speed - c.speed) > 0.0001f) {
                return false;
            }
        }
        return true;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public int getCoverId() {
        return coverId;
    }

    /**
     * Returns the live list. Changing it in place leaves speedPoint as it was, so replace points
     * through setCurveInfos.
     */
    public ArrayList<SpeedCurveInfo> getCurveInfos() {
        return curveInfos;
    }

    /**
     * Sets the points; the engine points follow them.
     */
    public void setCurveInfos(ArrayList<SpeedCurveInfo> curveInfos) {
        // Null gives an empty curve. The copy keeps later changes to the caller's list out of this
        // one.
        this.curveInfos = curveInfos == null ? new ArrayList<>() : new ArrayList<>(curveInfos);
        speedPoint = new ArrayList<>();
        for (SpeedCurveInfo info : this.curveInfos) {
            speedPoint.add(new SpeedCurvePoint(info.timeFactor, info.speed));
        }
    }

    /**
     * @return the points as the engine takes them
     */
    public ArrayList<SpeedCurvePoint> getSpeedPoint() {
        return speedPoint;
    }

    public void setSpeedPoint(List<SpeedCurvePoint> points) {
        // The reverse of setCurveInfos: copies the engine points and rebuilds the editor points
        // from them, with null again giving an empty curve.
        speedPoint = points == null ? new ArrayList<>() : new ArrayList<>(points);
        curveInfos = new ArrayList<>();
        for (SpeedCurvePoint p : speedPoint) {
            curveInfos.add(new SpeedCurveInfo(p.timeFactor, p.speed));
        }
    }
}
