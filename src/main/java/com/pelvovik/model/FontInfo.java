package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelvovik.utils.StoragePaths;

import java.io.File;

/**
 * A font a text uses: the list entry it was picked from ({@link ICategoryApi}), its name and key,
 * and the copy of its file the project keeps (under the app's font folder, named by the entry's
 * file), so a draft still finds it when the download cache is cleared.
 */
public class FontInfo implements Parcelable {

    /** Key of the font ("defaultttf" for the built-in one). */
    public String key;
    /** Name shown in the list. */
    public String name;
    private ICategoryApi categoryApi;
    private String localPath;

    public FontInfo() {
    }

    public FontInfo(ICategoryApi categoryApi) {
        this.categoryApi = categoryApi;
        if (categoryApi != null) {
            this.name = categoryApi.getName();
            this.key = categoryApi.getId();
            String source = !TextUtils.isEmpty(categoryApi.getFile()) ? categoryApi.getFile() : categoryApi.getLocalPath();
            this.localPath = StoragePaths.getFontPath(source);
        }
    }

    protected FontInfo(Parcel in) {
        key = in.readString();
        name = in.readString();
        localPath = in.readString();
        categoryApi = in.readParcelable(ICategoryApi.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(key);
        dest.writeString(name);
        dest.writeString(localPath);
        dest.writeParcelable(categoryApi, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FontInfo> CREATOR = new Creator<FontInfo>() {
        @Override
        public FontInfo createFromParcel(Parcel in) {
            return new FontInfo(in);
        }

        @Override
        public FontInfo[] newArray(int size) {
            return new FontInfo[size];
        }
    };

    /** The list entry the font was picked from, or null for the built-in font. */
    public ICategoryApi getCategoryApi() {
        return categoryApi;
    }

    /** The project's copy of the font file. */
    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /** Whether the font file is on the device (the built-in font always is). */
    public boolean isDownloaded() {
        if ("defaultttf".equals(key)) {
            return true;
        }
        return !TextUtils.isEmpty(localPath) && new File(localPath).exists()
                || categoryApi != null && !TextUtils.isEmpty(categoryApi.getLocalPath())
                && new File(categoryApi.getLocalPath()).exists();
    }
}
