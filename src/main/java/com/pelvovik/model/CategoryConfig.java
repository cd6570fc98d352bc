package com.pelvovik.model;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * How one page of a material picker shows and loads its items.
 */
public class CategoryConfig implements Parcelable {
    /** Material type sent with the requests ("ani_subtitle", "doodleeffect" ...). */
    public String type;
    /** Url of the sort list. */
    public String typeUrl;
    /** Url of the items of a sort. */
    public String dataUrl;
    /** The sort this page shows. */
    public ISortApi sortApi;
    /** Position of this page among the pages. */
    public int currentIndex;
    /** Columns (rows when horizontal) of the grid. */
    public int spanCount = 4;
    public boolean isHorizontal;
    /** Whether a "none" item leads the list. */
    public boolean isNone;
    /** Whether the items show without their names. */
    public boolean hideName;
    /** Sort ids whose items show without their names. */
    public ArrayList<String> hideNameList;
    /** Background colour behind each item's icon. */
    public int backgroundColor = Color.TRANSPARENT;

    /**
     * Whether an item of this name is left out of the list.
     */
    public boolean hideName(String name) {
        return hideNameList != null && hideNameList.contains(name);
    }

    public CategoryConfig copy() {
        CategoryConfig c = new CategoryConfig();
        c.type = type;
        c.typeUrl = typeUrl;
        c.dataUrl = dataUrl;
        c.sortApi = sortApi;
        c.currentIndex = currentIndex;
        c.spanCount = spanCount;
        c.isHorizontal = isHorizontal;
        c.isNone = isNone;
        c.hideName = hideName;
        c.hideNameList = hideNameList == null ? null : new ArrayList<>(hideNameList);
        c.backgroundColor = backgroundColor;
        return c;
    }

    public CategoryConfig() {
    }

    protected CategoryConfig(Parcel in) {
        type = in.readString();
        typeUrl = in.readString();
        dataUrl = in.readString();
        sortApi = in.readParcelable(ISortApi.class.getClassLoader());
        currentIndex = in.readInt();
        spanCount = in.readInt();
        isHorizontal = in.readByte() != 0;
        isNone = in.readByte() != 0;
        hideName = in.readByte() != 0;
        hideNameList = in.createStringArrayList();
        backgroundColor = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeString(typeUrl);
        dest.writeString(dataUrl);
        dest.writeParcelable(sortApi, flags);
        dest.writeInt(currentIndex);
        dest.writeInt(spanCount);
        dest.writeByte((byte) (isHorizontal ? 1 : 0));
        dest.writeByte((byte) (isNone ? 1 : 0));
        dest.writeByte((byte) (hideName ? 1 : 0));
        dest.writeStringList(hideNameList);
        dest.writeInt(backgroundColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CategoryConfig> CREATOR = new Creator<CategoryConfig>() {
        @Override
        public CategoryConfig createFromParcel(Parcel in) {
            return new CategoryConfig(in);
        }

        @Override
        public CategoryConfig[] newArray(int size) {
            return new CategoryConfig[size];
        }
    };
}
