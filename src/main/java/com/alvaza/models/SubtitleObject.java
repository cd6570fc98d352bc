/*
 * Subclass of CaptionLiteObject whose fluent setters are overridden to return SubtitleObject, so
 * call chains keep this type. It also supplies its own Parcel creator and adds moveToDraft, which
 * relocates the subtitle file into a folder and returns a new object with the resulting path.
 */
package com.alvaza.models;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.caption.CaptionLiteObject;

import java.io.File;

/**
 * @hide
 * @deprecated!!使用功能更加齐全的 {@link CaptionLiteObject} 和 {@link com.alvaza.models.caption.CaptionObject}
 */
@Deprecated
public class SubtitleObject extends CaptionLiteObject {

    public static final Creator<SubtitleObject> CREATOR =

            new Creator<SubtitleObject>() {
                @Override
                public SubtitleObject createFromParcel(Parcel in) {
                    return new SubtitleObject(in);
                }

                @Override
                public SubtitleObject[] newArray(int size) {
                    return new SubtitleObject[size];
                }
            };

    public SubtitleObject(String path, int startTime, int duration) {
        super(path, startTime, duration);
    }



    public SubtitleObject(String path, int startTime, int duration, boolean clearDirty, int loopTime) throws InvalidArgumentException {
        super(path, startTime, duration, clearDirty, loopTime);
    }

    /**
     * clearDirty and loopTime are ignored: only path, start time and duration reach the
     * superclass, and unlike the boolean overload this one declares no exception.
     */
    @Deprecated
    public SubtitleObject(String path, int startTime, int duration, int clearDirty, int loopTime) {
        this(path, startTime, duration);
    }

    public SubtitleObject(Context context, String filePath) {
        super(context, filePath);
    }

    /**
     * Copy constructor that moveToDraft uses to build every object it returns.
     */
    public SubtitleObject(SubtitleObject other) {
        super(other);
    }

    @Override
    public SubtitleObject setTimelineRange(float from, float duration) {
        // Each override delegates to the superclass and returns this, typed as SubtitleObject.
        super.setTimelineRange(from, duration);
        return this;
    }

    @Override
    public SubtitleObject setShowRectangle(RectF showRectangle) {
        super.setShowRectangle(showRectangle);
        return this;
    }

    @Override
    public SubtitleObject setShowPointFs(PointF tl, PointF tr, PointF br, PointF bl) {
        super.setShowPointFs(tl, tr, br, bl);
        return this;
    }

    @Override
    public SubtitleObject setFadeInOut(float fadeIn, float fadeOut) {
        super.setFadeInOut(fadeIn, fadeOut);
        return this;
    }

    @Override
    public SubtitleObject setAppliedByMask(boolean isAppliedByMask) {
        super.setAppliedByMask(isAppliedByMask);
        return this;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
    }


    protected SubtitleObject(Parcel in) {
        super(in);
    }

    @Override
    public SubtitleObject moveToDraft(String path) {
        // A missing target folder yields null, and nothing is moved or copied.
        if (!FileUtils.isExist(path)) {
            // 文件夹不存在
            return null;
        }
        // An empty path, or one already inside the target folder, gives a
        // plain copy with no file moved.
        if (!TextUtils.isEmpty(getPath()) && !new File(getPath()).getAbsolutePath()
                .startsWith(new File(path).getAbsolutePath() + File.separator)) {
            // The file keeps its name inside the target folder; the separator added in the check
            // above stops a sibling folder sharing a prefix, such as /a/draft2 for /a/draft, from
            // counting as inside.
            File old = new File(getPath());
            File newv = new File(path, old.getName());
            // If the rename fails, the returned copy keeps the old path and the file stays where
            // it was.
            if (!old.renameTo(newv)) {
                return new SubtitleObject(this);
            }
            SubtitleObject mNewO = new SubtitleObject(this);
            // Only the returned copy gets the new path; this object still points at the old
            // location, where the file no longer is after a successful rename.
            mNewO.mPath = newv.getAbsolutePath();
            return mNewO;
        } else {
            return new SubtitleObject(this);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
