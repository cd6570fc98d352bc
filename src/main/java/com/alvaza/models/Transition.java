/*
 * Describes a transition between scenes: its type, an optional gray alpha image path, a custom
 * filter id, a duration, a title, a free-form tag and a map of named parameters. The Parcel
 * constructor and writeToParcel share a layout that begins with a version header; data without
 * that header is read as an older layout. copy() carries over the fields that are parceled.
 */
package com.alvaza.models;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;

public class Transition implements Parcelable {
    public static final int Unknown = -1;
    /**
     * Written first; if it is absent on reading, the data is in the older layout, which has no
     * filter id and no tag.
     */
    private static final String VER_TAG = "190220Transition";
    private static final int VER = 1;
    /**
     * Markers saying how mTag was written: -200 as Parcelable, -201 as Serializable, -202 not
     * written.
     */
    private static final int TAG_PARCEL = -200;
    private static final int TAG_SERIALIZABLE = TAG_PARCEL - 1;
    private static final int TAG_OTHER = TAG_PARCEL - 2;
    public static final Creator<Transition> CREATOR = new Creator<Transition>() {

        @Override
        public Transition createFromParcel(Parcel in) {
            return new Transition(in);
        }

        @Override
        public Transition[] newArray(int size) {
            return new Transition[size];
        }
    };

    private Transition() {
    }

    /**
     * Pairs the id with TRANSITION_CUSTOM_FILTER_ID, the type for which TransitionType notes that
     * the filter id takes effect.
     */
    public Transition(int filterID) {
        nFilterId = filterID;
        mType = TransitionType.TRANSITION_CUSTOM_FILTER_ID;
    }

    protected Transition(Parcel in) {
        int startPos = in.dataPosition();
        if (VER_TAG.equals(in.readString())) {
            // version
            in.readInt();
            nFilterId = in.readInt();
            int tagType = in.readInt();
            if (tagType == TAG_PARCEL) {
                mTag = in.readParcelable(getClass().getClassLoader());
            } else if (tagType == TAG_SERIALIZABLE) {
                mTag = in.readSerializable();
            } else {
                mTag = null;
            }
        } else {
            // Older layout: rewind and start at the title, leaving the filter id at -1 and the tag
            // null.
            in.setDataPosition(startPos);
        }
        mTitle = in.readString();
        int pos = in.readInt();
        // The type is stored as its ordinal, -1 for null, so reordering TransitionType changes
        // what stored data means.
        mType = pos == -1 ? null : TransitionType.values()[pos];
        mGrayAlphaPath = in.readString();
        mDuration = in.readFloat();
    }

    public Transition(TransitionType transitionType) {
        mType = transitionType;
    }

    /**
     * Whether this stands for a transition that could not be read (shown as none).
     */
    private transient boolean mIsError;

    public void setIsError(boolean isError) {
        mIsError = isError;
    }

    public boolean isError() {
        return mIsError;
    }

    public Transition(TransitionType transitionType, String grayAlphaPath) {
        super();
        mType = transitionType;
        mGrayAlphaPath = grayAlphaPath;
    }

    public Transition copy() {
        // Carries over the parceled fields with the tag shared by reference; param starts as a new
        // empty map and mIsError as false.
        Transition t = new Transition(mType);
        t.setTitle(mTitle);
        t.setGrayAlphaPath(mGrayAlphaPath);
        t.setFilterId(nFilterId);
        t.setDuration(mDuration);
        t.setTag(mTag);
        t.setType(mType);
        return t;
    }

    private String mGrayAlphaPath;
    private TransitionType mType;
    /**
     * Defaults to 1.0 until set.
     */
    private float mDuration = 1.0f;

    public void setTag(Object tag) {
        this.mTag = tag;
    }

    public Object getTag() {
        return this.mTag;
    }

    public void setFilterId(int id) {
        nFilterId = id;
    }

    public int getFilterId() {
        return nFilterId;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    private Object mTag;
    private String mTitle;
    /**
     * Starts at -1, the same value as Unknown.
     */
    private int nFilterId = -1;

    /**
     * Returns the live map, so callers can change parameters without going through the put
     * methods.
     */
    public HashMap<String, Object> getParameter() {
        return param;
    }

    /**
     * Values are kept boxed under their keys, and a second put with the same key replaces the
     * first; writeToParcel does not write this map.
     */
    private HashMap<String, Object> param = new HashMap<>();

    public Transition put(String key, int value) {
        param.put(key, value);
        return this;
    }

    public Transition put(String key, float value) {
        param.put(key, value);
        return this;
    }

    public Transition put(String key, Point value) {
        param.put(key, value);
        return this;
    }

    public Transition put(String key, PointF value) {
        param.put(key, value);
        return this;
    }

    public Transition put(String key, Rect value) {
        param.put(key, value);
        return this;
    }

    public Transition put(String key, RectF value) {
        param.put(key, value);
        return this;
    }

    /**
     * Null or empty keys are ignored.
     */
    public void remove(String key) {
        if (!TextUtils.isEmpty(key)) {
            param.remove(key);
        }
    }

    public TransitionType getType() {
        return mType;
    }

    public Transition setType(TransitionType type) {
        mType = type;
        return this;
    }

    public String getGrayAlphaPath() {
        return mGrayAlphaPath;
    }

    public Transition setGrayAlphaPath(String grayAlphaPath) {
        mGrayAlphaPath = grayAlphaPath;
        return this;
    }

    public float getDuration() {
        return mDuration;
    }

    public Transition setDuration(float duration) {
        mDuration = duration;
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeInt(nFilterId);
        // Parcelable is checked first, so a tag that is both travels as Parcelable; any other tag
        // is dropped and reads back as null.
        if (mTag instanceof Parcelable) {
            dest.writeInt(TAG_PARCEL);
            dest.writeParcelable((Parcelable) mTag, flags);
        } else if (mTag instanceof Serializable) {
            dest.writeInt(TAG_SERIALIZABLE);
            dest.writeSerializable((Serializable) mTag);
        } else {
            dest.writeInt(TAG_OTHER);
        }
        // From here on the order matches the older layout, which lets the reader fall back to it
        // after rewinding.
        dest.writeString(mTitle);
        dest.writeInt(mType == null ? -1 : mType.ordinal());
        dest.writeString(mGrayAlphaPath);
        dest.writeFloat(mDuration);

    }

    @Override
    public String toString() {
        return "Transition{" +
                "mTitle='" + mTitle + '\'' +
                ", mType=" + mType +
                ", mGrayAlphaPath='" + mGrayAlphaPath + '\'' +
                ", mDuration=" + mDuration +
                ", nFilterId=" + nFilterId +
                ", mTag=" + mTag +
                ", param=" + param +
                '}';
    }

}
