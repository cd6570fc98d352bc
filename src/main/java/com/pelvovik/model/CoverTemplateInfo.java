package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.base.lib.utils.FileUtils;

import java.io.File;
import java.util.List;

/**
 * A cover template of the online list: its id, name, download address, cover picture and
 * category, and once downloaded the folder it was unpacked to (holding config.json with one
 * layout per frame shape, see {@link CoverConfig}).
 */
public class CoverTemplateInfo implements Parcelable {

    private final String id;
    private final String name;
    private final String url;
    private final String cover;
    private final String category;
    private String path;
    public boolean isdownloaded;
    private List<CoverConfig> configs;

    public CoverTemplateInfo(String id, String name, String url, String cover, String category) {
        this.id = id;
        this.name = name;
        this.url = url;
        this.cover = cover;
        this.category = category;
    }

    protected CoverTemplateInfo(Parcel in) {
        id = in.readString();
        name = in.readString();
        url = in.readString();
        cover = in.readString();
        category = in.readString();
        path = in.readString();
        isdownloaded = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(url);
        dest.writeString(cover);
        dest.writeString(category);
        dest.writeString(path);
        dest.writeByte((byte) (isdownloaded ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CoverTemplateInfo> CREATOR = new Creator<CoverTemplateInfo>() {
        @Override
        public CoverTemplateInfo createFromParcel(Parcel in) {
            return new CoverTemplateInfo(in);
        }

        @Override
        public CoverTemplateInfo[] newArray(int size) {
            return new CoverTemplateInfo[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getCover() {
        return cover;
    }

    public String getCategory() {
        return category;
    }

    /** The unpacked folder, or null before the download. */
    public String getPath() {
        return path;
    }

    /** Sets the unpacked folder; the template counts as downloaded when it holds config.json. */
    public void setPath(String path) {
        this.path = path;
        this.configs = null;
        this.isdownloaded = path != null && new File(path, "config.json").exists();
    }

    /**
     * Reads the layouts of the downloaded template's config.json, once (the editors do it on a
     * pool thread before the template is applied; getDst reads them itself otherwise).
     */
    public void loadConfigs() {
        if (configs == null && path != null) {
            configs = CoverConfig.listFromJson(FileUtils.readTxtFile(new File(path, "config.json")));
        }
    }

    /**
     * The layout whose frame shape is nearest {@code asp} (width over height), or null when the
     * template is not downloaded or has no layouts.
     */
    public CoverConfig getDst(float asp) {
        loadConfigs();
        if (configs == null) {
            return null;
        }
        CoverConfig best = null;
        float bestDiff = Float.MAX_VALUE;
        for (CoverConfig c : configs) {
            float diff = Math.abs(c.getAsp() - asp);
            if (diff < bestDiff) {
                bestDiff = diff;
                best = c;
            }
        }
        return best;
    }
}
