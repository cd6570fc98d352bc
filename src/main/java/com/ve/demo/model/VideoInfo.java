/*
 * Describes one stored media item, a row of the videoList table, which can also be passed between
 * Android components as a Parcelable. Room builds rows through the no-argument constructor and the
 * setters. The two constructors marked Ignore build new items in code, and their Id stays 0 until
 * an insert generates one. The type field defaults to the video tag.
 */
package com.ve.demo.model;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;
import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import com.ve.demo.dbhelper.UriUtils;
import com.alvaza.base.lib.utils.FileUtils;

@Keep
@Entity(tableName = "videoList")
public class VideoInfo implements Parcelable {

    /**
     * Tags stored in mType; getAll filters rows by exact match on them.
     */
    public static final String AUDIO = "_audio";
    public static final String VIDEO = "_video";
    public static final String SCREEN = "_sr";
    /**
     * Classifies by MIME type; a null MIME type counts as not audio, so such a file is tagged as
     * video.
     */
    private boolean isAudio(String path) {
        String mimeType = FileUtils.getMimeType(path);
        return mimeType != null && mimeType.startsWith("audio");
    }
    private static final String TAG = "VideoInfo";
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "Id")
    private int Id;

    @ColumnInfo(name = "mPath")
    private String mPath;

    @ColumnInfo(name = "createTime")
    private long createTime;
    @ColumnInfo(name = "duration")
    private int duration;
    @ColumnInfo(name = "mType")
    private String mType = VIDEO;

    public VideoInfo() {
    }

    public long getCreateTime() {
        return createTime;
    }
    public int getDuration() {
        return duration;
    }

    public int getId() {
        return Id;
    }

    public String getPath() {
        return mPath;
    }

    public String getType() {
        return mType;
    }

    public void setCreateTime(long mCreateTime) {
        this.createTime = mCreateTime;
    }

    public void setDuration(int mDuration) {
        this.duration = mDuration;
    }

    public void setId(int mId) {
        this.Id = mId;
    }

    public void setPath(String mPath) {
        this.mPath = mPath;
    }

    public void setType(String type) {
        this.mType = type;
    }

    @Override
    public String toString() {
        return "VideoInfo{" +
                "Id=" + Id +
                ", mPath='" + mPath + '\'' +
                ", createTime=" + createTime +
                ", duration=" + duration +
                ", mType='" + mType + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match VideoInfo(Parcel), which reads the values back by position.
        dest.writeInt(this.Id);
        dest.writeString(this.mPath);
        dest.writeLong(this.createTime);
        dest.writeInt(this.duration);
        dest.writeString(this.mType);
    }

    public static final Creator<VideoInfo> CREATOR = new Creator<VideoInfo>() {
        @Override
        public VideoInfo createFromParcel(Parcel in) {
            return new VideoInfo(in);
        }

        @Override
        public VideoInfo[] newArray(int size) {
            return new VideoInfo[size];
        }
    };

    @Ignore
    public VideoInfo(Context context, String path, long createTime, int duration) {
        this.mPath = path;
        this.createTime = createTime;
        this.duration = duration;
        // A content URI is first turned into an absolute path and the MIME type is taken from that
        // path. Without a context, the string itself is checked even if it is a content URI.
        if (context != null && path.startsWith("content")) {
            String absolutePath = UriUtils.getAbsolutePath(context, Uri.parse(path));
            mType = isAudio(absolutePath) ? AUDIO : VIDEO;
        }else {
            mType = isAudio(path) ? AUDIO : VIDEO;
        }
    }

    @Ignore
    public VideoInfo(String path, long createTime, int duration, String type) {
        this.mPath = path;
        this.createTime = createTime;
        this.duration = duration;
        this.mType = type;
    }

    protected VideoInfo(Parcel in) {
        // Reads in the order writeToParcel writes: Id, path, create time, duration, then type.
        this.Id = in.readInt();
        this.mPath = in.readString();
        this.createTime = in.readLong();
        this.duration = in.readInt();
        this.mType = in.readString();
    }
}
