/*
 * Holds one downloadable animation resource: its URL, icon, category, resource id and an icon id,
 * plus a local path that is derived from the URL on first request and then kept. Instances travel
 * through a Parcel, and the Parcel constructor reads the fields in the same order that
 * writeToParcel writes them.
 */
package com.dalrivio.publik.model.flower;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.dalrivio.publik.utils.PathManager;
import com.pelvovik.utils.TimeUtils;

@Keep
public class Flower implements Parcelable {

    private String mId;
    private String mUrl;
    private String mIcon;
    public String mCategory;
    public String mResourceId;
    private String mLocalPath;
    private int mIconId;

    public Flower(int iconId) {
        // Without a URL, the id is the string form of TimeUtils.now().
        mId = String.valueOf(TimeUtils.now());
        mIconId = iconId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is mIconId, then the six strings, and the Parcel constructor must read them in
        // that same order.
        dest.writeInt(this.mIconId);
        dest.writeString(this.mId);
        dest.writeString(this.mUrl);
        dest.writeString(this.mIcon);
        dest.writeString(this.mCategory);
        dest.writeString(this.mResourceId);
        dest.writeString(this.mLocalPath);
    }

    public Flower copy() {
        Flower flower = new Flower(mUrl, mIcon, mCategory, mResourceId);
        // The four-argument constructor would recompute the id from the URL hash or the clock, so
        // the copy's id is set back to the source's id.
        flower.mId = mId;
        return flower;
    }


    public Flower(String url, String icon, String category, String resourceId) {
        this.mUrl = url;
        this.mIcon = icon;
        this.mCategory = category;
        this.mResourceId = resourceId;
        if (url != null) {
            // Equal URLs give equal ids, so two instances built from the same URL share one id.
            mId = String.valueOf(url.hashCode());
        } else {
            mId = String.valueOf(TimeUtils.now());
        }
    }

    public String getCategory() {
        return mCategory;
    }

    public String getIcon() {
        return mIcon;
    }

    public int getIconId() {
        return mIconId;
    }

    public String getId() {
        return mId;
    }

    public String getLocalPath() {
        // The path is computed once from the URL and stored; a null or empty stored path triggers
        // a new lookup.
        if (TextUtils.isEmpty(mLocalPath)) {
            mLocalPath = PathManager.getAnimPath(mUrl);
        }
        return mLocalPath;
    }

    public String getResourceId() {
        return mResourceId;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setId(String id) {
        this.mId = id;
    }

    public Flower(String category, String resourceId, String localPath) {
        this.mCategory = category;
        this.mResourceId = resourceId;
        // mId and mUrl stay null here; getLocalPath returns localPath as given unless it is null
        // or empty.
        this.mLocalPath = localPath;
    }

    protected Flower(Parcel in) {
        this.mIconId = in.readInt();
        this.mId = in.readString();
        this.mUrl = in.readString();
        this.mIcon = in.readString();
        this.mCategory = in.readString();
        this.mResourceId = in.readString();
        this.mLocalPath = in.readString();
    }

    public static final Creator<Flower> CREATOR = new Creator<Flower>() {
        @Override
        public Flower createFromParcel(Parcel source) {
            return new Flower(source);
        }

        @Override
        public Flower[] newArray(int size) {
            return new Flower[size];
        }
    };
}
