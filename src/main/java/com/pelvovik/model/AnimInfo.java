/*
 * Holds one animation's catalogue data (name, cover, server url), where its files ended up after
 * download, how the engine registered it, and its timing, and moves between components as a
 * Parcel. The parcel constructor and writeToParcel walk the same fields in the same order, and
 * copy() uses that round trip to build an independent object. Path lookups prefer the unpacked
 * folder over the downloaded file, and getKey falls back further to the name. Any new field must
 * be added to both parcel methods at the same position.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * An animation of a caption, sticker or clip: where its files are, how it was registered with
 * the engine (its id) and how long it runs.
 */
public class AnimInfo implements Parcelable {
    /** In animation. */
    public static final int TYPE_IN = 1;
    /** Out animation. */
    public static final int TYPE_OUT = 2;
    /** Repeated animation. */
    public static final int TYPE_REPEAT = 3;

    private int id;
    private String name;
    private String displayName;
    private String caption;
    private String cover;
    private String icon;
    /** Url of the animation's zip on the server. */
    private String internetFile;
    /** Folder the zip was unpacked into. */
    private String localFilePath;
    /** Where the downloaded file is. */
    private String localPath;
    private String category;
    private String resourceId;
    private int code;
    private int animType;
    private int type;
    /** Id the engine gave the animation; -1 while not registered. */
    private int animId = -1;
    /**
     * Defaults to 1. Only the (animType, duration) constructor sets it, and it sets duration to
     * the same value; after that the two change independently.
     */
    public float mAnimDuration = 1f;
    private float animStart;
    private float cycleDuration;
    private float duration;
    /**
     * Set together with animId by the two-argument setAnimId.
     */
    public boolean mIsKok;
    private boolean paintMode;
    private int writeMode;
    private boolean downloaded;
    private boolean exists;
    private boolean applyScreen;
    private boolean loop;
    private int themeId;
    /** -1 while never used. */
    private int state = -1;
    private AnimInfo customPaint;
    /**
     * Starts empty rather than null; the parcel constructor replaces it with the list read back.
     */
    private List<String> list = new ArrayList<>();

    /**
     * The cover also serves as the icon; internetFile stays null, so code stays 0 and getUrl
     * returns null.
     */
    public AnimInfo(String name, String cover) {
        this.name = name;
        this.cover = cover;
        this.icon = cover;
    }

    /**
     * @param name     the name
     * @param file     url of the animation's zip
     * @param cover    cover url or drawable id written as a number
     */
    public AnimInfo(String name, String file, String cover) {
        this.name = name;
        this.internetFile = file;
        // Equal urls give equal codes, and a null url gives 0; no setter changes internetFile
        // afterwards, so code stays in step with it.
        this.code = file == null ? 0 : file.hashCode();
        this.cover = cover;
        this.icon = cover;
    }

    /**
     * animType and type both start as the given kind and can later diverge through their setters;
     * unlike the three-argument constructor, this one leaves code at 0.
     */
    public AnimInfo(String name, String cover, int animType, String file) {
        this.name = name;
        this.cover = cover;
        this.icon = cover;
        this.animType = animType;
        this.type = animType;
        this.internetFile = file;
    }

    /**
     * Builds an entry with no name or files; for example, AnimInfo(TYPE_OUT, 0.5f) gives animType
     * and type 2 and both durations 0.5.
     */
    public AnimInfo(int animType, float duration) {
        this.animType = animType;
        this.type = animType;
        this.mAnimDuration = duration;
        this.duration = duration;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; if one side changes without the
     * other, every later field is read from the wrong offset.
     */
    protected AnimInfo(Parcel in) {
        id = in.readInt();
        name = in.readString();
        displayName = in.readString();
        caption = in.readString();
        cover = in.readString();
        icon = in.readString();
        internetFile = in.readString();
        localFilePath = in.readString();
        localPath = in.readString();
        category = in.readString();
        resourceId = in.readString();
        code = in.readInt();
        animType = in.readInt();
        type = in.readInt();
        animId = in.readInt();
        mAnimDuration = in.readFloat();
        animStart = in.readFloat();
        cycleDuration = in.readFloat();
        duration = in.readFloat();
        // Each boolean is stored as a single byte, and any nonzero byte reads back as true.
        mIsKok = in.readByte() != 0;
        paintMode = in.readByte() != 0;
        writeMode = in.readInt();
        downloaded = in.readByte() != 0;
        exists = in.readByte() != 0;
        applyScreen = in.readByte() != 0;
        loop = in.readByte() != 0;
        themeId = in.readInt();
        state = in.readInt();
        // Rebuilds the nested animation through CREATOR, or null if none was written, so a chain
        // of custom paints is copied as a whole.
        customPaint = in.readParcelable(AnimInfo.class.getClassLoader());
        // Yields a new list, so a copy does not share its frame paths with the source.
        list = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(displayName);
        dest.writeString(caption);
        dest.writeString(cover);
        dest.writeString(icon);
        dest.writeString(internetFile);
        dest.writeString(localFilePath);
        dest.writeString(localPath);
        dest.writeString(category);
        dest.writeString(resourceId);
        dest.writeInt(code);
        dest.writeInt(animType);
        dest.writeInt(type);
        dest.writeInt(animId);
        dest.writeFloat(mAnimDuration);
        dest.writeFloat(animStart);
        dest.writeFloat(cycleDuration);
        dest.writeFloat(duration);
        dest.writeByte((byte) (mIsKok ? 1 : 0));
        dest.writeByte((byte) (paintMode ? 1 : 0));
        dest.writeInt(writeMode);
        dest.writeByte((byte) (downloaded ? 1 : 0));
        dest.writeByte((byte) (exists ? 1 : 0));
        dest.writeByte((byte) (applyScreen ? 1 : 0));
        dest.writeByte((byte) (loop ? 1 : 0));
        dest.writeInt(themeId);
        dest.writeInt(state);
        // A null customPaint is written as a null marker, which readParcelable turns back into
        // null.
        dest.writeParcelable(customPaint, flags);
        dest.writeStringList(list);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so there are no special contents to report.
        return 0;
    }

    public static final Creator<AnimInfo> CREATOR = new Creator<AnimInfo>() {
        @Override
        public AnimInfo createFromParcel(Parcel in) {
            return new AnimInfo(in);
        }

        @Override
        public AnimInfo[] newArray(int size) {
            return new AnimInfo[size];
        }
    };

    /**
     * Writes this object into a pooled parcel and reads it back, producing an object that shares
     * no mutable state with this one, nested paint and frame list included; the finally block
     * returns the parcel to the pool even if reading throws.
     */
    public AnimInfo copy() {
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            // Rewinds so the constructor starts at the first field written.
            parcel.setDataPosition(0);
            return new AnimInfo(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * @return the key it is registered with the engine under: its folder, else its name
     */
    public String getKey() {
        // For example, with localFilePath empty and localPath "/a/b.zip" the key is "/a/b.zip";
        // with both empty or null it is the name, which may itself be null.
        if (!TextUtils.isEmpty(localFilePath)) {
            return localFilePath;
        }
        if (!TextUtils.isEmpty(localPath)) {
            return localPath;
        }
        return name;
    }

    /**
     * @return whether the engine knows it and its files are here
     */
    public boolean isValid() {
        // Both -1 (never registered) and 0 count as not registered.
        if (animId <= 0) {
            return false;
        }
        String path = getPath();
        // An animation with no local path passes on its id alone; one with a path passes only
        // while that file or folder still exists on disk.
        return TextUtils.isEmpty(path) || new File(path).exists();
    }

    /**
     * @return whether it draws over the whole picture (a repeated effect) rather than in or out
     */
    public boolean isEffect() {
        // applyScreen turns an in or out animation into a full-picture effect as well.
        return animType == TYPE_REPEAT || applyScreen;
    }

    public boolean isTheme() {
        // A themeId of 0 means no theme.
        return themeId != 0;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        // An empty or null display name falls back to the name.
        return TextUtils.isEmpty(displayName) ? name : displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getCaption() {
        // Gives the same value as getDisplayName.
        return getDisplayName();
    }

    public String getCover() {
        return cover;
    }

    public String getIcon() {
        return icon;
    }

    public String getUrl() {
        return internetFile;
    }

    public String getInternetFile() {
        return internetFile;
    }

    public String getLocalFilePath() {
        return localFilePath;
    }

    public void setLocalFilePath(String localFilePath) {
        this.localFilePath = localFilePath;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * @return the animation's files: the unpacked folder, else the downloaded file
     */
    public String getPath() {
        // When both are set, the unpacked folder wins over the downloaded file.
        return !TextUtils.isEmpty(localFilePath) ? localFilePath : localPath;
    }

    public String getCategory() {
        return category;
    }

    public String getResourceId() {
        return resourceId;
    }

    /**
     * Sets the server category and resource id together.
     */
    public void setNetworkId(String category, String resourceId) {
        this.category = category;
        this.resourceId = resourceId;
    }

    public int getCode() {
        return code;
    }

    public int getAnimType() {
        return animType;
    }

    public void setAnimType(int animType) {
        this.animType = animType;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getAnimId() {
        return animId;
    }

    public void setAnimId(int animId) {
        this.animId = animId;
    }

    /**
     * @param kok whether the animation runs word by word (karaoke)
     */
    public void setAnimId(int animId, boolean kok) {
        // Sets the id and the karaoke flag in one call, so registering again also replaces the old
        // flag.
        this.animId = animId;
        this.mIsKok = kok;
    }

    public float getAnimDuration() {
        return mAnimDuration;
    }

    public void setAnimDuration(float animDuration) {
        mAnimDuration = animDuration;
    }

    public float getAnimStart() {
        return animStart;
    }

    public float getCycleDuration() {
        return cycleDuration;
    }

    public void setCycleDuration(float cycleDuration) {
        this.cycleDuration = cycleDuration;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public boolean isKok() {
        return mIsKok;
    }

    public boolean isPaintMode() {
        return paintMode;
    }

    public void setPaintMode(boolean paintMode) {
        this.paintMode = paintMode;
    }

    public int getWriteMode() {
        return writeMode;
    }

    public void setWriteMode(int writeMode) {
        this.writeMode = writeMode;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setExists(boolean exists) {
        this.exists = exists;
        // Marking the files present also marks them downloaded; setExists(false) leaves downloaded
        // as it was.
        if (exists) {
            downloaded = true;
        }
    }

    public void setApplyScreen(boolean applyScreen) {
        this.applyScreen = applyScreen;
    }

    public boolean isLoop() {
        // A repeated animation always loops, whatever loop holds.
        return loop || animType == TYPE_REPEAT;
    }

    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public int getState() {
        return state;
    }

    public AnimInfo getCustomPaint() {
        return customPaint;
    }

    public void setCustomPaint(AnimInfo customPaint) {
        this.customPaint = customPaint;
    }

    /**
     * @return the frame files of the animation
     */
    public List<String> getList() {
        // Returns the live list, so callers that add paths change this object directly.
        return list;
    }
}
