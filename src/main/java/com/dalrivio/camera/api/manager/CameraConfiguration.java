/*
 * Holds the camera's recording settings as immutable fields, filled either from a Builder or from
 * a Parcel. A host builds one with the chained Builder setters and calls get(), which copies every
 * builder value into a new instance, so later builder changes do not reach it. writeToParcel and
 * the Parcel constructor move the same fields in one fixed order, and CREATOR lets Android rebuild
 * the object from that order. Only the frame rate is read through a getter, which substitutes a
 * default.
 */
package com.dalrivio.camera.api.manager;

import android.os.Parcel;
import android.os.Parcelable;

import com.dalrivio.publik.model.CloudAuthorizationInfo;

/**
 * What the camera offers and how it records: times in seconds, which switches it shows, where the
 * recordings go and where its cloud music comes from. Built once by the host app and kept as a
 * parcel in the settings.
 */
public class CameraConfiguration implements Parcelable {

    /** Longest and shortest recording, in seconds (0: no limit). */
    public final int videoMaxTime;
    public final int videoMinTime;
    /** Longest and shortest MV recording, in seconds (0 max: 15 s). */
    public final int cameraMVMaxTime;
    public final int cameraMVMinTime;
    /** Which recording modes the camera shows. */
    public final int cameraUIType;
    /**
     * Defaults to true in the Builder, as do enableAlbum, enableBeauty and enableMultiMerge; the
     * other switches default to false.
     */
    public final boolean enablePlayMusic;
    public final boolean enableAlbum;
    public final boolean enableBeauty;
    public final boolean enableFrontMirror;
    public final boolean useMultiShoot;
    public final boolean isSaveToAlbum;
    /**
     * The name is spelled this way in the field, the Builder and the parcel code, but the Builder
     * setter is setDefaultRearCamera.
     */
    public final boolean dafaultRearCamera;
    public final boolean audioMute;
    /** Several takes are merged into one video. */
    public final boolean enableMultiMerge;
    /** Each take of a multi-shot is saved to the album on its own. */
    public final boolean enableMultiRecordSaveToAlbum;
    public final int recordVideoKeyFrameTime;
    /**
     * Private, unlike the other settings, so that reads go through getRecordVideoFrameRate and its
     * fallback.
     */
    private final int recordVideoFrameRate;
    public final String cloudMusicTypeUrl;
    public final String cloudMusicUrl;
    /**
     * Set only together with the two cloud music addresses by setCloudMusicUrl; it stays null when
     * that setter is never called.
     */
    public final CloudAuthorizationInfo mCloudAuthorizationInfo;

    /**
     * Private, so the Builder's get() is the only way to build a new configuration outside a
     * parcel.
     */
    private CameraConfiguration(Builder builder) {
        videoMaxTime = builder.videoMaxTime;
        videoMinTime = builder.videoMinTime;
        cameraMVMaxTime = builder.cameraMVMaxTime;
        cameraMVMinTime = builder.cameraMVMinTime;
        cameraUIType = builder.cameraUIType;
        enablePlayMusic = builder.enablePlayMusic;
        enableAlbum = builder.enableAlbum;
        enableBeauty = builder.enableBeauty;
        enableFrontMirror = builder.enableFrontMirror;
        useMultiShoot = builder.useMultiShoot;
        isSaveToAlbum = builder.isSaveToAlbum;
        dafaultRearCamera = builder.dafaultRearCamera;
        audioMute = builder.audioMute;
        enableMultiMerge = builder.enableMultiMerge;
        enableMultiRecordSaveToAlbum = builder.enableMultiRecordSaveToAlbum;
        recordVideoKeyFrameTime = builder.recordVideoKeyFrameTime;
        recordVideoFrameRate = builder.recordVideoFrameRate;
        cloudMusicTypeUrl = builder.cloudMusicTypeUrl;
        cloudMusicUrl = builder.cloudMusicUrl;
        mCloudAuthorizationInfo = builder.cloudAuthorizationInfo;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding, removing or
     * reordering a field in one method without the other shifts every later value, so later
     * settings come back wrong.
     */
    protected CameraConfiguration(Parcel in) {
        videoMaxTime = in.readInt();
        videoMinTime = in.readInt();
        cameraMVMaxTime = in.readInt();
        cameraMVMinTime = in.readInt();
        cameraUIType = in.readInt();
        // Each flag is stored as one byte; any nonzero byte reads back as true.
        enablePlayMusic = in.readByte() != 0;
        enableAlbum = in.readByte() != 0;
        enableBeauty = in.readByte() != 0;
        enableFrontMirror = in.readByte() != 0;
        useMultiShoot = in.readByte() != 0;
        isSaveToAlbum = in.readByte() != 0;
        dafaultRearCamera = in.readByte() != 0;
        audioMute = in.readByte() != 0;
        enableMultiMerge = in.readByte() != 0;
        enableMultiRecordSaveToAlbum = in.readByte() != 0;
        recordVideoKeyFrameTime = in.readInt();
        recordVideoFrameRate = in.readInt();
        cloudMusicTypeUrl = in.readString();
        cloudMusicUrl = in.readString();
        // Uses CloudAuthorizationInfo's class loader so that the nested parcelable's class can be
        // found when it is unmarshalled.
        mCloudAuthorizationInfo = in.readParcelable(CloudAuthorizationInfo.class.getClassLoader());
    }

    /**
     * Frames per second of the recording (24 when none was set).
     */
    public int getRecordVideoFrameRate() {
        // The Builder default is already 24, so this fallback only applies when a caller set 0 or
        // a negative rate. For example, setRecordVideoFrameRate(0) gives 24, and 30 gives 30.
        return recordVideoFrameRate > 0 ? recordVideoFrameRate : 24;
    }

    /**
     * Every setter stores its value unchanged, with no range or min/max check, and returns this so
     * calls can be chained. The values below are the defaults a configuration gets for settings
     * that are never set.
     */
    public static class Builder {
        private int videoMaxTime = 0;
        private int videoMinTime = 0;
        private int cameraMVMaxTime = 0;
        private int cameraMVMinTime = 0;
        private int cameraUIType = 0;
        private boolean enablePlayMusic = true;
        private boolean enableAlbum = true;
        private boolean enableBeauty = true;
        private boolean enableFrontMirror = false;
        private boolean useMultiShoot = false;
        private boolean isSaveToAlbum = false;
        private boolean dafaultRearCamera = false;
        private boolean audioMute = false;
        private boolean enableMultiMerge = true;
        private boolean enableMultiRecordSaveToAlbum = false;
        /**
         * One second between key frames unless changed.
         */
        private int recordVideoKeyFrameTime = 1;
        private int recordVideoFrameRate = 24;
        private String cloudMusicTypeUrl;
        private String cloudMusicUrl;
        private CloudAuthorizationInfo cloudAuthorizationInfo;

        public Builder setVideoMaxTime(int seconds) {
            this.videoMaxTime = seconds;
            return this;
        }

        public Builder setVideoMinTime(int seconds) {
            this.videoMinTime = seconds;
            return this;
        }

        public Builder setCameraMVMaxTime(int seconds) {
            this.cameraMVMaxTime = seconds;
            return this;
        }

        public Builder setCameraMVMinTime(int seconds) {
            this.cameraMVMinTime = seconds;
            return this;
        }

        public Builder setCameraUIType(int type) {
            this.cameraUIType = type;
            return this;
        }

        public Builder enablePlayMusic(boolean enable) {
            this.enablePlayMusic = enable;
            return this;
        }

        public Builder enableAlbum(boolean enable) {
            this.enableAlbum = enable;
            return this;
        }

        public Builder enableBeauty(boolean enable) {
            this.enableBeauty = enable;
            return this;
        }

        public Builder enableFrontMirror(boolean enable) {
            this.enableFrontMirror = enable;
            return this;
        }

        public Builder useMultiShoot(boolean use) {
            this.useMultiShoot = use;
            return this;
        }

        public Builder setSaveToAlbum(boolean save) {
            this.isSaveToAlbum = save;
            return this;
        }

        public Builder setDefaultRearCamera(boolean rear) {
            this.dafaultRearCamera = rear;
            return this;
        }

        public Builder setAudioMute(boolean mute) {
            this.audioMute = mute;
            return this;
        }

        public Builder enableMultiMerge(boolean enable) {
            this.enableMultiMerge = enable;
            return this;
        }

        public Builder enableMultiRecordSaveToAlbum(boolean enable) {
            this.enableMultiRecordSaveToAlbum = enable;
            return this;
        }

        public Builder setRecordVideoFrameRate(int frameRate) {
            this.recordVideoFrameRate = frameRate;
            return this;
        }

        public Builder setRecordVideoKeyFrameTime(int seconds) {
            this.recordVideoKeyFrameTime = seconds;
            return this;
        }

        /**
         * Sets the music category address, the music list address and their authorization
         * together, so they always come from the same call.
         */
        public Builder setCloudMusicUrl(String typeUrl, String url, CloudAuthorizationInfo authorizationInfo) {
            this.cloudMusicTypeUrl = typeUrl;
            this.cloudMusicUrl = url;
            this.cloudAuthorizationInfo = authorizationInfo;
            return this;
        }

        /**
         * May be called more than once; each call returns a separate snapshot of the current
         * builder values.
         */
        public CameraConfiguration get() {
            return new CameraConfiguration(this);
        }
    }

    /**
     * The write order here is the contract with the Parcel constructor, which reads each field
     * back in this sequence.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(videoMaxTime);
        dest.writeInt(videoMinTime);
        dest.writeInt(cameraMVMaxTime);
        dest.writeInt(cameraMVMinTime);
        dest.writeInt(cameraUIType);
        dest.writeByte((byte) (enablePlayMusic ? 1 : 0));
        dest.writeByte((byte) (enableAlbum ? 1 : 0));
        dest.writeByte((byte) (enableBeauty ? 1 : 0));
        dest.writeByte((byte) (enableFrontMirror ? 1 : 0));
        dest.writeByte((byte) (useMultiShoot ? 1 : 0));
        dest.writeByte((byte) (isSaveToAlbum ? 1 : 0));
        dest.writeByte((byte) (dafaultRearCamera ? 1 : 0));
        dest.writeByte((byte) (audioMute ? 1 : 0));
        dest.writeByte((byte) (enableMultiMerge ? 1 : 0));
        dest.writeByte((byte) (enableMultiRecordSaveToAlbum ? 1 : 0));
        dest.writeInt(recordVideoKeyFrameTime);
        dest.writeInt(recordVideoFrameRate);
        dest.writeString(cloudMusicTypeUrl);
        dest.writeString(cloudMusicUrl);
        dest.writeParcelable(mCloudAuthorizationInfo, flags);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    /**
     * Android looks up this public static field by the name CREATOR when it unparcels the class,
     * so it must keep that name and type.
     */
    public static final Creator<CameraConfiguration> CREATOR = new Creator<CameraConfiguration>() {
        @Override
        public CameraConfiguration createFromParcel(Parcel in) {
            return new CameraConfiguration(in);
        }

        @Override
        public CameraConfiguration[] newArray(int size) {
            return new CameraConfiguration[size];
        }
    };
}
