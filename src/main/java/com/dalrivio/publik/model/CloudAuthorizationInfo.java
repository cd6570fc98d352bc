/*
 * Carries a licence record as five fixed strings that can pass between screens in a Parcel:
 * writeToParcel writes them in declaration order, and CREATOR rebuilds a copy through the Parcel
 * constructor, which reads them back in that order.
 */
package com.dalrivio.publik.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Licence details shown with a cloud music list: the author, the author's site, the licence text
 * and the address of the licence certificate picture.
 */
public class CloudAuthorizationInfo implements Parcelable {
    private final String artist;
    private final String homeTitle;
    private final String homeUrl;
    private final String sign;
    private final String certificateUrl;

    public CloudAuthorizationInfo(String artist, String homeTitle, String homeUrl, String sign, String certificateUrl) {
        this.artist = artist;
        this.homeTitle = homeTitle;
        this.homeUrl = homeUrl;
        this.sign = sign;
        this.certificateUrl = certificateUrl;
    }

    /**
     * Arguments are evaluated left to right, so the five readString calls fill artist, homeTitle,
     * homeUrl, sign and certificateUrl in the order writeToParcel wrote them; since all five are
     * strings, a swap on either side would raise no error but would mix up the fields.
     */
    protected CloudAuthorizationInfo(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString());
    }

    public String getArtist() {
        return artist;
    }

    public String getHomeTitle() {
        return homeTitle;
    }

    public String getHomeUrl() {
        return homeUrl;
    }

    public String getSign() {
        return sign;
    }

    public String getCertificateUrl() {
        return certificateUrl;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(artist);
        dest.writeString(homeTitle);
        dest.writeString(homeUrl);
        dest.writeString(sign);
        dest.writeString(certificateUrl);
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CloudAuthorizationInfo> CREATOR = new Creator<CloudAuthorizationInfo>() {
        @Override
        public CloudAuthorizationInfo createFromParcel(Parcel in) {
            return new CloudAuthorizationInfo(in);
        }

        @Override
        public CloudAuthorizationInfo[] newArray(int size) {
            return new CloudAuthorizationInfo[size];
        }
    };
}
