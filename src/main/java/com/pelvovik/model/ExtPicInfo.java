/*
 * Holds the settings of one text picture as plain fields and passes them through a Parcel:
 * background and text colour, text, ttf, txSide and three picker positions. writeToParcel and the
 * Parcel constructor handle the eight fields in the same order, and that order must stay matched
 * when a field is added or removed.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A text picture made in the editor: its text, colours, font and text side, with the list
 * positions the picker had, so that it can be edited again.
 */
public class ExtPicInfo implements Parcelable {
    /**
     * Colours are kept as the int values passed in. The three position fields below are the list
     * indexes the pickers had for font, background and text colour.
     */
    private int bgColor;
    private int txColor;
    private String text;
    private String ttf;
    private int txSide;
    private int ttfposition;
    private int bgPosition;
    private int txColorPosition;

    /**
     * Takes all eight values as given, without checks.
     */
    public ExtPicInfo(int bgColor, int txColor, String text, String ttf, int txSide,
                      int ttfposition, int bgPosition, int txColorPosition) {
        this.bgColor = bgColor;
        this.txColor = txColor;
        this.text = text;
        this.ttf = ttf;
        this.txSide = txSide;
        this.ttfposition = ttfposition;
        this.bgPosition = bgPosition;
        this.txColorPosition = txColorPosition;
    }

    /**
     * Reads in the exact order writeToParcel writes: two ints, two strings, then four ints. A
     * change to one side must be made to the other.
     */
    protected ExtPicInfo(Parcel in) {
        bgColor = in.readInt();
        txColor = in.readInt();
        // A null text or ttf written by writeString reads back as null.
        text = in.readString();
        ttf = in.readString();
        txSide = in.readInt();
        ttfposition = in.readInt();
        bgPosition = in.readInt();
        txColorPosition = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bgColor);
        dest.writeInt(txColor);
        dest.writeString(text);
        dest.writeString(ttf);
        dest.writeInt(txSide);
        dest.writeInt(ttfposition);
        dest.writeInt(bgPosition);
        dest.writeInt(txColorPosition);
    }

    @Override
    public int describeContents() {
        // None of the fields is a file descriptor, so no content flags are set.
        return 0;
    }

    public static final Creator<ExtPicInfo> CREATOR = new Creator<ExtPicInfo>() {
        @Override
        public ExtPicInfo createFromParcel(Parcel in) {
            return new ExtPicInfo(in);
        }

        @Override
        public ExtPicInfo[] newArray(int size) {
            return new ExtPicInfo[size];
        }
    };

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public int getTxColor() {
        return txColor;
    }

    public void setTxColor(int txColor) {
        this.txColor = txColor;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTtf() {
        return ttf;
    }

    public void setTtf(String ttf) {
        this.ttf = ttf;
    }

    public int getTxSide() {
        return txSide;
    }

    public void setTxSide(int txSide) {
        this.txSide = txSide;
    }

    public int getTtfposition() {
        return ttfposition;
    }

    public void setTtfposition(int ttfposition) {
        this.ttfposition = ttfposition;
    }

    public int getBgPosition() {
        return bgPosition;
    }

    public void setBgPosition(int bgPosition) {
        this.bgPosition = bgPosition;
    }

    public int getTxColorPosition() {
        return txColorPosition;
    }

    public void setTxColorPosition(int txColorPosition) {
        this.txColorPosition = txColorPosition;
    }
}
