/*
 * Holds the display data for one template and resolves its cover, preview video and unpacked
 * directory against a local base path. setBaseInfo copies most fields from a parsed TemplateBase,
 * and plain setters fill in the rest. getCover and getVideo return remote URLs unchanged and join
 * relative names onto localPath. isExists may rewrite localPath, so calling it first changes where
 * those getters resolve. Instances pass between components as a Parcel, and writeToParcel and the
 * Parcel constructor must keep the same field order.
 */
package com.pelvovik.model.template;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.pelvovik.R;
import com.pelvovik.model.template.bean.TemplateBase;
import com.pelvovik.utils.TimeFormatter;
import com.pelvovik.utils.StoragePaths;
import com.alvaza.base.lib.utils.FileUtils;

import java.io.File;
import java.util.Locale;

public class TemplateShowInfo implements Parcelable {
    private static final String TAG = "TemplateShowInfo";

    public TemplateShowInfo() {
    }

    private long createTime;
    private String name;
    private String id;
    private float width, height;
    private String description;
    private String file;
    private String cover;
    private String video;
    private String localPath;
    private int textNeed;
    private int pictureNeed;
    private int videoNeed;
    private boolean isLocal;
    private float duration;


    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    /**
     * Aspect ratio as width over height, so 1080x1920 gives 0.5625; it falls back to 1.0 when
     * either side is zero or negative, which keeps callers from getting a zero or infinite ratio.
     */
    public float getAsp() {
        return (width > 0 && height > 0) ? width / height : 1.0f;
    }

    /**
     * A null or empty cover is returned as is, and any value containing "http" in any letter case
     * counts as remote; anything else is a name relative to localPath.
     */
    public String getCover() {
        if (TextUtils.isEmpty(cover))
            return cover;
        if (cover.toLowerCase().contains("http"))
            return cover;
        return StoragePaths.joinPath(localPath, cover);
    }

    /**
     * Returns null when createTime is zero or negative, so callers must handle a missing date.
     */
    public String getCreateTime() {
        if (createTime > 0) {
            Log.e(TAG, "===>: " + createTime);
            return TimeFormatter.formatTime(createTime);
        }
        return null;
    }

    public String getDescription() {
        return description;
    }

    public float getDuration() {
        return duration;
    }

    public String getFile() {
        return file;
    }

    public float getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    /**
     * Pictures and videos are counted together, so pictureNeed 2 and videoNeed 1 give the images
     * string with 3; the text part is appended only when textNeed is positive, and the result is
     * empty when all counts are zero. totalDur is not read.
     */
    public String getInfo(Context context, long totalDur) {
        StringBuilder sb = new StringBuilder();

        if (pictureNeed > 0 || videoNeed > 0) {
            sb.append(context.getString(R.string.vemultitrack_template_info_images, pictureNeed + videoNeed));
        }

        if (textNeed > 0) {
            sb.append(context.getString(R.string.vemultitrack_template_info_text, textNeed));
        }
        return sb.toString();
    }

    public String getLocalPath() {
        return localPath;
    }

    public String getName() {
        return name;
    }

    public int getPictureNeed() {
        return pictureNeed;
    }

    public int getTextNeed() {
        return textNeed;
    }

    /**
     * Returns an empty string when duration is not positive; otherwise a fixed label, the duration
     * to one decimal and "s", so 12.34 gives "12.3s". Locale.CHINA keeps the decimal separator a
     * dot.
     */
    public String getTime() {
        StringBuilder sb = new StringBuilder();
        if (duration > 0) {
            sb.append("时长:  ");
            sb.append(String.format(Locale.CHINA, "%.1f", duration));
            sb.append("s");
        }
        return sb.toString();
    }

    /**
     * Resolves like getCover, but a path that already exists on disk is also returned unchanged
     * before falling back to joining with localPath.
     */
    public String getVideo() {
        if (TextUtils.isEmpty(video))
            return video;

        if (video.toLowerCase().contains("http"))
            return video;

        if (FileUtils.isExist(video))
            return video;

        return StoragePaths.joinPath(localPath, video);
    }

    public float getWidth() {
        return width;
    }

    /**
     * Offline with a remote preview video, the template is reported missing. When localPath is
     * unset, it is derived from file as a download cache directory and kept in the field.
     */
    public boolean isExists(boolean isNetWork) {
        if (!isNetWork && !TextUtils.isEmpty(video) && video.startsWith("http"))
            return false;
        if (TextUtils.isEmpty(localPath))
            localPath = StoragePaths.getDownloadCacheDir(file);
        final File dir = new File(localPath);
        // config.json directly in the directory marks an unpacked template.
        if (FileUtils.isExist(new File(dir, "config.json"))) {
            return true;
        }
        // The config may sit in a sub-directory of the unpacked template
        final File[] listFiles = dir.listFiles();
        if (listFiles != null && listFiles.length > 0) {
            // The first directory found that holds config.json decides the result. Directories
            // without config.json are skipped.
            for (File child : listFiles) {
                if (child.isDirectory()) {
                    if (FileUtils.isExist(new File(child, "config.json"))) {
                        // Stores the canonical sub-directory so later getCover and getVideo calls
                        // resolve relative names where config.json actually is.
                        localPath = StoragePaths.toCanonicalPath(child);
                        return true;
                    }
                    continue;
                }
            }
        }
        return false;
    }

    public boolean isLocal() {
        return isLocal;
    }

    /**
     * A null base leaves every field unchanged; width, height, id, file, duration and isLocal are
     * never set here.
     */
    public void setBaseInfo(String localPath, TemplateBase base) {
        if (base != null) {
            this.localPath = localPath;
            this.name = base.mName;
            this.description = base.mDescription;
            this.cover = base.mCover;
            this.video = base.mVideo;
            this.pictureNeed = base.mPictureNeed;
            this.videoNeed = base.mVideoNeed;
            this.textNeed = base.mTextNeed;
            this.createTime = base.mCreateTime;
        }
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setFile(String file) {
        this.file = file;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLocal(boolean local) {
        isLocal = local;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPictureNeed(int pictureNeed) {
        this.pictureNeed = pictureNeed;
    }

    public void setTextNeed(int textNeed) {
        this.textNeed = textNeed;
    }

    public void setVideo(String video) {
        this.video = video;
    }

    public void setVideoNeed(int videoNeed) {
        this.videoNeed = videoNeed;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must match the Parcel constructor exactly; isLocal goes out as one byte, 1
        // for true.
        dest.writeLong(this.createTime);
        dest.writeString(this.id);
        dest.writeString(this.name);
        dest.writeString(this.description);
        dest.writeString(this.file);
        dest.writeString(this.cover);
        dest.writeString(this.video);
        dest.writeString(this.localPath);
        dest.writeFloat(this.width);
        dest.writeFloat(this.height);
        dest.writeInt(this.textNeed);
        dest.writeInt(this.pictureNeed);
        dest.writeInt(this.videoNeed);
        dest.writeByte(this.isLocal ? (byte) 1 : (byte) 0);
        dest.writeFloat(this.duration);
    }

    protected TemplateShowInfo(Parcel in) {
        // Reads fields in the order writeToParcel wrote them; any nonzero byte reads back as true.
        this.createTime = in.readLong();
        this.id = in.readString();
        this.name = in.readString();
        this.description = in.readString();
        this.file = in.readString();
        this.cover = in.readString();
        this.video = in.readString();
        this.localPath = in.readString();
        this.width = in.readFloat();
        this.height = in.readFloat();
        this.textNeed = in.readInt();
        this.pictureNeed = in.readInt();
        this.videoNeed = in.readInt();
        this.isLocal = in.readByte() != 0;
        this.duration = in.readFloat();
    }

    /**
     * Lets Android rebuild single instances and arrays from a Parcel.
     */
    public static final Creator<TemplateShowInfo> CREATOR = new Creator<TemplateShowInfo>() {
        @Override
        public TemplateShowInfo createFromParcel(Parcel source) {
            return new TemplateShowInfo(source);
        }

        @Override
        public TemplateShowInfo[] newArray(int size) {
            return new TemplateShowInfo[size];
        }
    };
}
