/*
 * Describes a template text layer as six fixed values that travel between screens in a Parcel:
 * writeToParcel writes the three strings and then the three ints, and CREATOR rebuilds a copy
 * through the Parcel constructor, which reads them in that same order.
 */
package com.dalrivio.publik.model.particle;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A replaceable text layer of an AE template: the layer's name, the text and font it starts
 * with, and the picture size and colour the text is drawn in.
 */
public class AETextLayerInfo implements Parcelable {
    private final String name;
    private final String textContent;
    private final String ttfPath;
    private final int width;
    private final int height;
    private final int textColor;

    public AETextLayerInfo(String name, String textContent, String ttfPath, int width, int height, int textColor) {
        this.name = name;
        this.textContent = textContent;
        this.ttfPath = ttfPath;
        this.width = width;
        this.height = height;
        this.textColor = textColor;
    }

    /**
     * Reads in exactly the order writeToParcel writes (name, textContent, ttfPath, width, height,
     * textColor), and each final field must be set here once.
     */
    protected AETextLayerInfo(Parcel in) {
        name = in.readString();
        textContent = in.readString();
        ttfPath = in.readString();
        width = in.readInt();
        height = in.readInt();
        textColor = in.readInt();
    }

    public String getName() {
        return name;
    }

    public String getTextContent() {
        return textContent;
    }

    /**
     * The font file, or null for the default font.
     */
    public String getTtfPath() {
        return ttfPath;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getTextColor() {
        return textColor;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(textContent);
        // writeString accepts null and readString gives null back, so a layer with the default
        // font keeps a null ttfPath across the Parcel.
        dest.writeString(ttfPath);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(textColor);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this static field by name to create the layer from a Parcel or to make typed
     * arrays of it.
     */
    public static final Creator<AETextLayerInfo> CREATOR = new Creator<AETextLayerInfo>() {
        @Override
        public AETextLayerInfo createFromParcel(Parcel in) {
            return new AETextLayerInfo(in);
        }

        @Override
        public AETextLayerInfo[] newArray(int size) {
            return new AETextLayerInfo[size];
        }
    };
}
