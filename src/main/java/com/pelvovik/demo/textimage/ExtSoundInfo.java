/*
 * Holds one sound clip's line timing, trim points, name, file path, mix settings, spoken text and
 * TTS voice item. toSoundInfo copies it into a SoundInfo, and it can travel in a Parcel.
 * writeToParcel and the Parcel constructor read and write the same fields in the same fixed order,
 * so a field added to one must be added to the other at the same position.
 */
package com.pelvovik.demo.textimage;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.tts.TTSItem;

public class ExtSoundInfo implements Parcelable {
    private int id;
    private int mStart;
    private int mEnd;
    private int mTrimStart;
    private int mTrimEnd;
    private String mName;
    private String mPath;
    /**
     * Mix factor starts at 100 and level at -1. No setter in this class changes these or the trim
     * points, so they differ from the defaults only after reading from a Parcel.
     */
    private int mMixFactor = 100;
    private int mLevel = -1;
    /**
     * Starts as a fresh item so setVoiceName can call setShortName without a null check;
     * setTTSItem replaces it only when given a non-null item.
     */
    private TTSItem mTTSItem = new TTSItem();
    /** The text this clip speaks. */
    private String mText;


    public ExtSoundInfo() {
    }

    public int getEnd() {
        return mEnd;
    }

    public int getId() {
        return id;
    }

    public int getLevel() {
        return mLevel;
    }

    public int getMixFactor() {
        return mMixFactor;
    }

    /**
     * Falls back to the text after the last slash of the path when no name is set; for example
     * "/sdcard/a/b.mp3" gives "b.mp3". A path with no slash, or whose only slash is at index 0
     * such as "/b.mp3", fails the index > 0 test and returns the empty or null name.
     */
    public String getName() {
        if (TextUtils.isEmpty(mName)) {
            if (!TextUtils.isEmpty(mPath)) {
                int index = mPath.lastIndexOf("/");
                if (index > 0) {
                    return mPath.substring(index + 1);
                }
            }
        }
        return mName;
    }

    public String getPath() {
        return mPath;
    }

    public int getStart() {
        return mStart;
    }
    public TTSItem getTTSItem() {
        return mTTSItem;
    }
    public int getTrimEnd() {
        return mTrimEnd;
    }

    public int getTrimStart() {
        return mTrimStart;
    }


    public void setId(int id) {
        this.id = id;
    }

    /**
     * Sets both ends of the line's time range together; it does not check that start is at most
     * end.
     */
    public void setLineTime(int start, int end) {
        mStart = start;
        mEnd = end;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public void setPath(String mPath) {
        this.mPath = mPath;
    }

    /**
     * Reads through the getters, so the name gets getName's path fallback. mText is not copied
     * into the result.
     */
    public SoundInfo toSoundInfo() {
        final SoundInfo sound = new SoundInfo();
        sound.setId(getId());
        sound.setLineTime(getStart(), getEnd());
        sound.setTrimEnd(getTrimEnd());
        sound.setTrimStart(getTrimStart());

        sound.setName(getName());
        sound.setPath(getPath());

        sound.setMixFactor(getMixFactor());
        sound.setLevel(getLevel());
        sound.updateTTS(getTTSItem());
        return sound;
    }
    public void setText(String text) {
        mText = text;
    }

    /**
     * The voice that speaks the clip, kept as its TTS item's ShortName, which toSoundInfo hands
     * on.
     */
    public void setVoiceName(String name) {
        mTTSItem.setShortName(name);
    }

    /**
     * A null item is ignored and the current item kept; otherwise the result of item.copy() is
     * stored instead of the caller's object.
     */
    public void setTTSItem(TTSItem item) {
        if (item != null) {
            mTTSItem = item.copy();
        }
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "ExtSoundInfo{" +
                "id=" + id +
                ", mStart=" + mStart +
                ", mEnd=" + mEnd +
                ", mTrimStart=" + mTrimStart +
                ", mTrimEnd=" + mTrimEnd +
                ", mName='" + mName + '\'' +
                ", mPath='" + mPath + '\'' +
                ", mMixFactor=" + mMixFactor +
                ", mLevel=" + mLevel +
                ", mTTSItem=" + mTTSItem +
                '}';
    }

    /**
     * The write order must match the Parcel constructor exactly: id, start, end, trim start, trim
     * end, name, path, mix factor, level, TTS item, text.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.mStart);
        dest.writeInt(this.mEnd);
        dest.writeInt(this.mTrimStart);
        dest.writeInt(this.mTrimEnd);
        dest.writeString(this.mName);
        dest.writeString(this.mPath);
        dest.writeInt(this.mMixFactor);
        dest.writeInt(this.mLevel);
        dest.writeParcelable(this.mTTSItem, flags);
        dest.writeString(this.mText);
    }

    /**
     * Reads in writeToParcel's order; a mismatch would shift every later value into the wrong
     * field.
     */
    protected ExtSoundInfo(Parcel in) {
        this.id = in.readInt();
        this.mStart = in.readInt();
        this.mEnd = in.readInt();
        this.mTrimStart = in.readInt();
        this.mTrimEnd = in.readInt();
        this.mName = in.readString();
        this.mPath = in.readString();
        this.mMixFactor = in.readInt();
        this.mLevel = in.readInt();
        this.mTTSItem = in.readParcelable(TTSItem.class.getClassLoader());
        this.mText = in.readString();
    }

    /**
     * Parcelable needs this static CREATOR to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<ExtSoundInfo> CREATOR = new Creator<ExtSoundInfo>() {
        @Override
        public ExtSoundInfo createFromParcel(Parcel source) {
            return new ExtSoundInfo(source);
        }

        @Override
        public ExtSoundInfo[] newArray(int size) {
            return new ExtSoundInfo[size];
        }
    };
}
