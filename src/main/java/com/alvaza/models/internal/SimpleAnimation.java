/*
 * Parcelable record of an animation's id, duration, screen flag and start offset. It is written
 * with a tag and a version, so parcels without the tag can still be read. The reading constructor
 * must consume fields in exactly the order writeToParcel writes them.
 */
package com.alvaza.models.internal;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @hide
 */
public class SimpleAnimation implements Parcelable {
    private int animId;
    private float duration;
    private boolean isScreen = false;
    /**
     * Where the animation starts on its media's own timeline, in seconds; below 0 (the default)
     * an in animation starts with the media and an out animation ends with it.
     */
    private float start = -1;

    private static final String VER_TAG = "201221simpleobj";
    /**
     * The version writeToParcel writes; readers gate the screen flag on version 1 and the start
     * field on version 2.
     */
    private static final int VER = 2;

    public static final Creator<SimpleAnimation> CREATOR = new Creator<SimpleAnimation>() {
        @Override
        public SimpleAnimation[] newArray(int size) {
            return new SimpleAnimation[size];
        }

        @Override
        public SimpleAnimation createFromParcel(Parcel in) {
            return new SimpleAnimation(in);
        }
    };

    public SimpleAnimation(final int id, final float mDuration, final boolean isScreen) {
        this.animId = id;
        this.duration = mDuration;
        this.isScreen = isScreen;
    }

    public SimpleAnimation(final int id, final float mDuration, final boolean isScreen, final float start) {
        this(id, mDuration, isScreen);
        this.start = start;
    }

    protected SimpleAnimation(Parcel in) {
        int pos = in.dataPosition();
        String verTag = in.readString();
        int ver = 0;
        // Tagged parcels carry the version and, from version 1, the screen flag before the id and
        // duration.
        if (VER_TAG.equals(verTag)) {// 带版本
            ver = in.readInt();
            if (ver >= 1) {// 版本1
                isScreen = in.readByte() == 1;
            }
        } else {
            // With no tag, the read position goes back so the id and duration are read from where
            // the tag would have been; the screen flag stays false and start stays −1.
            in.setDataPosition(pos);// 回冲数据
        }
        animId = in.readInt();
        duration = in.readFloat();
        // Only version 2 and later parcels hold start; older ones keep the −1 default.
        if (ver >= 2) {
            start = in.readFloat();
        }
    }


    public int getAnimId() {
        return animId;
    }

    public float getDuration() {
        return duration;
    }

    public boolean isScreen() {
        return isScreen;
    }

    public float getStart() {
        return start;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Always writes the version-2 layout: tag, version, screen flag, id, duration, start.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);// version 2: start after the duration
        dest.writeByte((byte) (isScreen ? 1 : 0));
        dest.writeInt(animId);
        dest.writeFloat(duration);
        dest.writeFloat(start);

    }

    @Override
    public String toString() {
        return "SimpleAnimation{" +
                "animId=" + animId +
                ", duration=" + duration +
                '}';
    }
}
