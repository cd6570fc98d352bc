/*
 * Carries no fields: writeToParcel writes nothing and the parcel constructor reads nothing, so a
 * round trip just gives a fresh empty tag, and only the type itself carries meaning.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The tag an editor animation carries in a draft; it is kept as its parcel.
 */
public class AnimationTagInfo implements Parcelable {

    public AnimationTagInfo() {
    }

    protected AnimationTagInfo(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<AnimationTagInfo> CREATOR = new Creator<AnimationTagInfo>() {
        @Override
        public AnimationTagInfo createFromParcel(Parcel in) {
            return new AnimationTagInfo(in);
        }

        @Override
        public AnimationTagInfo[] newArray(int size) {
            return new AnimationTagInfo[size];
        }
    };
}
