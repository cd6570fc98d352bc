package com.pelvovik.model;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * What an item keeps of the text picture it was made from: the picture, the part of it used,
 * and the texts written on it, so that the texts can be edited again.
 */
public abstract class BasePictureText implements Parcelable {
    private RectF addTextCrop;
    private ArrayList<WordInfoExt> addTextList = new ArrayList<>();
    private String addTextOriginalImageUrl;
    private boolean addTextReplaceType;

    protected BasePictureText() {
    }

    protected BasePictureText(BasePictureText other) {
        addTextCrop = other.addTextCrop == null ? null : new RectF(other.addTextCrop);
        addTextList = new ArrayList<>(other.addTextList);
        addTextOriginalImageUrl = other.addTextOriginalImageUrl;
        addTextReplaceType = other.addTextReplaceType;
    }

    protected void readPictureText(Parcel in) {
        addTextCrop = in.readParcelable(RectF.class.getClassLoader());
        addTextList = in.createTypedArrayList(WordInfoExt.CREATOR);
        addTextOriginalImageUrl = in.readString();
        addTextReplaceType = in.readByte() != 0;
    }

    protected void writePictureText(Parcel dest, int flags) {
        dest.writeParcelable(addTextCrop, flags);
        dest.writeTypedList(addTextList);
        dest.writeString(addTextOriginalImageUrl);
        dest.writeByte((byte) (addTextReplaceType ? 1 : 0));
    }

    public RectF getAddTextCrop() {
        return addTextCrop;
    }

    public void setAddTextCrop(RectF addTextCrop) {
        this.addTextCrop = addTextCrop;
    }

    /**
     * @return the texts written on the picture
     */
    public ArrayList<WordInfoExt> getAddTextList() {
        return addTextList;
    }

    public void setAddTextList(ArrayList addTextList) {
        this.addTextList = addTextList == null ? new ArrayList<>() : new ArrayList<WordInfoExt>(addTextList);
    }

    public String getAddTextOriginalImageUrl() {
        return addTextOriginalImageUrl;
    }

    public void setAddTextOriginalImageUrl(String addTextOriginalImageUrl) {
        this.addTextOriginalImageUrl = addTextOriginalImageUrl;
    }

    /**
     * @return whether a template lets the user replace the texts
     */
    public boolean isAddTextReplaceType() {
        return addTextReplaceType;
    }

    public void setAddTextReplaceType(boolean addTextReplaceType) {
        this.addTextReplaceType = addTextReplaceType;
    }
}
