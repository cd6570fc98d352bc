/*
 * Holds one category of a material list. Its icons can be URLs or drawable ids stored as digit
 * strings; `toResId` reads the ids back and gives 0 for anything else. `getBgColorValue` turns a
 * hex text into a colour int, falling back to transparent. The loaded items in `dataList` are not
 * parcelled, so a copy rebuilt from a parcel has a null list and must be filled again.
 */
package com.pelvovik.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * One category (sort) of a material list from the server: its id, name, icons and the items
 * loaded for it.
 */
public class ISortApi implements Parcelable {
    private String id;
    private String name;
    private String nameEn;
    private String type;
    private String icon;
    private String iconChecked;
    private String iconUnchecked;
    private String bgColor;
    private String appkey;
    private String updatetime;
    /**
     * Raw list whose element type is not fixed here; it is left out of `writeToParcel`.
     */
    private ArrayList dataList;

    public ISortApi() {
    }

    public ISortApi(String id, String name) {
        this.id = id;
        this.name = name;
    }

    /**
     * A sort shown by its two icons (urls, or drawable ids written as numbers).
     */
    public ISortApi(String id, String iconChecked, String iconUnchecked) {
        this.id = id;
        // The name is set to an empty string, not null, so callers reading it get no null.
        this.name = "";
        this.iconChecked = iconChecked;
        this.iconUnchecked = iconUnchecked;
    }

    protected ISortApi(Parcel in) {
        // The order matches `writeToParcel`; `dataList` is in neither.
        id = in.readString();
        name = in.readString();
        nameEn = in.readString();
        type = in.readString();
        icon = in.readString();
        iconChecked = in.readString();
        iconUnchecked = in.readString();
        bgColor = in.readString();
        appkey = in.readString();
        updatetime = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(nameEn);
        dest.writeString(type);
        dest.writeString(icon);
        dest.writeString(iconChecked);
        dest.writeString(iconUnchecked);
        dest.writeString(bgColor);
        dest.writeString(appkey);
        dest.writeString(updatetime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ISortApi> CREATOR = new Creator<ISortApi>() {
        @Override
        public ISortApi createFromParcel(Parcel in) {
            return new ISortApi(in);
        }

        @Override
        public ISortApi[] newArray(int size) {
            return new ISortApi[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameEn() {
        return nameEn;
    }

    public void setNameEn(String nameEn) {
        this.nameEn = nameEn;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getIconChecked() {
        return iconChecked;
    }

    public void setIconChecked(String iconChecked) {
        this.iconChecked = iconChecked;
    }

    public String getIconUnchecked() {
        return iconUnchecked;
    }

    public void setIconUnchecked(String iconUnchecked) {
        this.iconUnchecked = iconUnchecked;
    }

    /**
     * @return the checked icon as a drawable id, or 0 when it is a url
     */
    public int getIconCheckedId() {
        return toResId(iconChecked);
    }

    public int getIconUncheckedId() {
        return toResId(iconUnchecked);
    }

    /**
     * A drawable of the app as the checked icon (kept as its id, read back by getIconCheckedId).
     */
    public void setIconCheckedId(int resId) {
        // Stored as its decimal text in the same field a URL would use, so setting one replaces
        // the other.
        iconChecked = String.valueOf(resId);
    }

    public void setIconUncheckedId(int resId) {
        iconUnchecked = String.valueOf(resId);
    }

    private static int toResId(String value) {
        // Only plain digit strings pass: "-5", "12ab" and "" give 0.
        if (value == null || !value.matches("\\d+")) {
            return 0;
        }
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public String getBgColor() {
        return bgColor;
    }

    public void setBgColor(String bgColor) {
        this.bgColor = bgColor;
    }

    /**
     * @return the background colour as a colour int, transparent when none or unreadable
     */
    public int getBgColorValue() {
        if (TextUtils.isEmpty(bgColor)) {
            return Color.TRANSPARENT;
        }
        try {
            // A missing "#" is added first, so "FF0000" reads as "#FF0000". Text that
            // `Color.parseColor` cannot read falls back to transparent.
            return Color.parseColor(bgColor.startsWith("#") ? bgColor : "#" + bgColor);
        } catch (IllegalArgumentException e) {
            return Color.TRANSPARENT;
        }
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public ArrayList getDataList() {
        return dataList;
    }

    public void setDataList(ArrayList dataList) {
        this.dataList = dataList;
    }

    @Override
    public String toString() {
        // Only id, name and type are shown.
        return "ISortApi{id='" + id + "', name='" + name + "', type='" + type + "'}";
    }
}
