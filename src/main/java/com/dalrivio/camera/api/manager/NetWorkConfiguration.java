package com.dalrivio.camera.api.manager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Where the camera loads its cloud materials from: the category list, the item list (filters,
 * effects, particles, templates) and the paged music list. Kept as a parcel in the settings.
 */
public class NetWorkConfiguration implements Parcelable {

    /** Category (sort) list address. */
    public final String mTypeUrl;
    /** Item list address of the camera materials. */
    public final String mAppDataUrl;
    /** Paged music list address; empty hides the music menu. */
    public final String mSoundUrl;

    private NetWorkConfiguration(Builder builder) {
        mTypeUrl = builder.typeUrl;
        mAppDataUrl = builder.appDataUrl;
        mSoundUrl = builder.soundUrl;
    }

    protected NetWorkConfiguration(Parcel in) {
        mTypeUrl = in.readString();
        mAppDataUrl = in.readString();
        mSoundUrl = in.readString();
    }

    public static class Builder {
        private String typeUrl = "";
        private String appDataUrl = "";
        private String soundUrl = "";

        public Builder setUrl(String typeUrl, String appDataUrl) {
            this.typeUrl = typeUrl;
            this.appDataUrl = appDataUrl;
            return this;
        }

        public Builder setMusicPaging(String soundUrl) {
            this.soundUrl = soundUrl;
            return this;
        }

        public NetWorkConfiguration get() {
            return new NetWorkConfiguration(this);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTypeUrl);
        dest.writeString(mAppDataUrl);
        dest.writeString(mSoundUrl);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NetWorkConfiguration> CREATOR = new Creator<NetWorkConfiguration>() {
        @Override
        public NetWorkConfiguration createFromParcel(Parcel in) {
            return new NetWorkConfiguration(in);
        }

        @Override
        public NetWorkConfiguration[] newArray(int size) {
            return new NetWorkConfiguration[size];
        }
    };
}
