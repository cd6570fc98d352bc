/*
 * Bundles a theme's sort and category descriptors with a path and an optionally loaded Material,
 * and passes them through a Parcel. getId derives an id from the ids of the two descriptors. copy
 * makes a new holder that reuses the same descriptor and Material references.
 */
package com.pelvovik.model.theme;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;

/**
 * 主题数据
 */
public class ThemeData implements Parcelable {

    public static final Creator<ThemeData> CREATOR = new Creator<ThemeData>() {
        @Override
        public ThemeData createFromParcel(Parcel in) {
            return new ThemeData(in);
        }

        @Override
        public ThemeData[] newArray(int size) {
            return new ThemeData[size];
        }
    };
    private String path;
    private ISortApi sortApi;
    private ICategoryApi categoryApi;
    private Material material;

    public ThemeData(ISortApi sortApi, ICategoryApi categoryApi, String path) {
        this.sortApi = sortApi;
        this.categoryApi = categoryApi;
        this.path = path;
    }

    /**
     * Only the holder is new: sortApi, categoryApi and material are the same objects, so a
     * Material changed through one holder is seen through the other.
     */
    public ThemeData copy(){
        ThemeData themeData = new ThemeData(sortApi,categoryApi,path);
        themeData.material = material;
        return themeData;
    }

    public ICategoryApi getCategoryApi() {
        return categoryApi;
    }

    /**
     * Both descriptors must be set; their ids are combined with + and the result hashed, so the
     * same pair always gives the same id.
     */
    public int getId() {
        return (sortApi.getId() + categoryApi.getId()).hashCode();
    }

    public Material getMaterial() {
        return material;
    }

    public String getPath() {
        return path;
    }

    public ISortApi getSortApi() {
        return sortApi;
    }

    /**
     * Order must match writeToParcel: sortApi, categoryApi, path, material.
     */
    public void readFromParcel(Parcel in) {
        sortApi = in.readParcelable(ISortApi.class.getClassLoader());
        categoryApi = in.readParcelable(ICategoryApi.class.getClassLoader());
        path = in.readString();
        material = in.readParcelable(Material.class.getClassLoader());
    }

    public void setMaterial(Material material) {
        this.material = material;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(sortApi, flags);
        dest.writeParcelable(categoryApi, flags);
        dest.writeString(path);
        dest.writeParcelable(material, flags);
    }

    /**
     * Every field comes from the Parcel; material is null here if it was null when written.
     */
    protected ThemeData(Parcel in) {
        readFromParcel(in);
    }


}
