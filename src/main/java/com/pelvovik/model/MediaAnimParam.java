/*
 * Holds a named list of key frames and the animation's length, and carries them between components
 * as a Parcelable. Each IFrame pairs an engine AnimationObject with two angles: the clip's angle
 * at that frame, and a target angle that starts equal to it and changes only through setDstAngle.
 * copy makes an independent duplicate by writing everything into a Parcel and reading it back.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.models.AnimationObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The key frames of a clip's animation: for each, the engine animation object and the angle
 * the clip has there.
 */
public class MediaAnimParam implements Parcelable {
    private String name;
    private float animationDuration;
    /**
     * getList hands this out live, so callers add and remove frames on it directly; no setter
     * replaces it.
     */
    private List<IFrame> list = new ArrayList<>();

    public MediaAnimParam(String name) {
        this.name = name;
    }

    /**
     * The field order must match writeToParcel, and createTypedArrayList rebuilds each frame
     * through IFrame.CREATOR.
     */
    protected MediaAnimParam(Parcel in) {
        name = in.readString();
        animationDuration = in.readFloat();
        list = in.createTypedArrayList(IFrame.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeFloat(animationDuration);
        dest.writeTypedList(list);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaAnimParam> CREATOR = new Creator<MediaAnimParam>() {
        @Override
        public MediaAnimParam createFromParcel(Parcel in) {
            return new MediaAnimParam(in);
        }

        @Override
        public MediaAnimParam[] newArray(int size) {
            return new MediaAnimParam[size];
        }
    };

    public MediaAnimParam copy() {
        // Round-trips through a Parcel, so the new object shares no list or frame with this one.
        // The read position must go back to 0 before reading, and the finally block returns the
        // Parcel to the pool even when reading throws.
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return new MediaAnimParam(parcel);
        } finally {
            parcel.recycle();
        }
    }

    public String getName() {
        return name;
    }

    /**
     * @return the seconds the animation runs
     */
    public float getAnimationDuration() {
        return animationDuration;
    }

    public void setAnimationDuration(float animationDuration) {
        this.animationDuration = animationDuration;
    }

    public List<IFrame> getList() {
        return list;
    }

    /**
     * One key frame.
     */
    public static class IFrame implements Parcelable {
        private AnimationObject animationObject;
        private float angle;
        private float dstAngle;

        public IFrame(AnimationObject animationObject, float angle) {
            this.animationObject = animationObject;
            this.angle = angle;
            // The target angle starts equal to the clip's angle, so a frame that was never turned
            // shows no difference between the two.
            this.dstAngle = angle;
        }

        protected IFrame(Parcel in) {
            // Reads the animation object, then angle, then dstAngle, in the same order
            // writeToParcel writes them.
            animationObject = in.readParcelable(AnimationObject.class.getClassLoader());
            angle = in.readFloat();
            dstAngle = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeParcelable(animationObject, flags);
            dest.writeFloat(angle);
            dest.writeFloat(dstAngle);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<IFrame> CREATOR = new Creator<IFrame>() {
            @Override
            public IFrame createFromParcel(Parcel in) {
                return new IFrame(in);
            }

            @Override
            public IFrame[] newArray(int size) {
                return new IFrame[size];
            }
        };

        public AnimationObject getAnimationObject() {
            return animationObject;
        }

        /**
         * @return the clip's angle at this frame
         */
        public float getAngle() {
            return angle;
        }

        /**
         * @return the angle the user turned the clip to at this frame
         */
        public float getDstAngle() {
            return dstAngle;
        }

        public void setDstAngle(float dstAngle) {
            this.dstAngle = dstAngle;
        }
    }
}
