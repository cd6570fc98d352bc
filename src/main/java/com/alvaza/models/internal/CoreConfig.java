/*
 * Parcelable bundle of startup settings: app key, app secret, licence key, root path and a flag
 * that forces the software decoder. Values are fixed at construction and read through getters. The
 * Parcel constructor and writeToParcel carry them across component boundaries.
 */
package com.alvaza.models.internal;

import android.os.Parcel;
import android.os.Parcelable;

public class CoreConfig implements Parcelable {
    private String appKey;
    private String appSecret;
    private String licenseKey;
    private String rootPath;
    private boolean forceSWDecoder;

    /**
     * Mind the argument order: rootPath comes first here but is the last string in the parcel
     * layout.
     */
    public CoreConfig(String rootPath, String appKey, String appSecret,
                      String licenseKey, boolean forceSWDecoder) {
        this.appKey = appKey;
        this.appSecret = appSecret;
        this.licenseKey = licenseKey;
        this.rootPath = rootPath;
        this.forceSWDecoder = forceSWDecoder;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public String getRootPath() {
        return rootPath;
    }

    public boolean isForceSWDecoder() {
        return forceSWDecoder;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CoreConfig> CREATOR = new Creator<CoreConfig>() {
        @Override
        public CoreConfig createFromParcel(Parcel in) {
            return new CoreConfig(in);
        }

        @Override
        public CoreConfig[] newArray(int size) {
            return new CoreConfig[size];
        }
    };

    /**
     * Must mirror writeToParcel's order: appKey, appSecret, licenseKey, rootPath, then the flag.
     * The boolean travels as one byte, and any nonzero byte reads back as true.
     */
    protected CoreConfig(Parcel in) {
        appKey = in.readString();
        appSecret = in.readString();
        licenseKey = in.readString();
        rootPath = in.readString();
        forceSWDecoder = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appKey);
        dest.writeString(appSecret);
        dest.writeString(licenseKey);
        dest.writeString(rootPath);
        dest.writeByte((byte) (forceSWDecoder ? 1 : 0));
    }

    /**
     * Prints all five fields as they are, so the key, secret and licence key appear in the output.
     */
    @Override
    public String toString() {
        return "CoreConfig{" +
                "appKey='" + appKey + '\'' +
                ", appSecret='" + appSecret + '\'' +
                ", licenseKey='" + licenseKey + '\'' +
                ", rootPath='" + rootPath + '\'' +
                ", forceSWDecoder=" + forceSWDecoder +
                '}';
    }
}
