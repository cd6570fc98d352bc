/*
 * Represents an image clip built from a file path, raw bytes, or just a size. The constructors set
 * rotation 0, frozen and cached state, and the base flag. The path constructor rejects an empty
 * path and unfreezes paths ending in "gif". loadFromPath swaps in the editor's default media when
 * the requested file is missing and the default exists, and takes its size from that default. Key
 * frames are serialized into a native slot and are also parceled, together with rectFs, after the
 * parent's fields.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.EditorLog;
import com.alvaza.internal.editor.utils.ParcelBuffer;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

public class SEO extends ImageObject {


    public static final Parcelable.Creator<SEO> CREATOR = new Parcelable.Creator<SEO>() {
        @Override
        public SEO createFromParcel(Parcel in) {
            return new SEO(in);
        }

        @Override
        public SEO[] newArray(int size) {
            return new SEO[size];
        }
    };
    private List<VisualM.KeyFrame> keyFrames;

    private List<RectF> rectFs;

    /**
     * Besides the size, sets values 6 and 7 to -1, keeps the aspect ratio and clears array slot 3.
     */
    public SEO(int width, int height) {
        setWidth(width);
        setHeight(height);

        setRotation(0);
        setFirstValue(-1);
        setSecondValue(-1);
        setFlag(true, false);
        setFrozen(true);
        setKeepRatio(true);
        native_removeArrayData(3);
        setCached(true);
    }

    public SEO(int id, byte[] bytes, int width, int height) {
        super(id, bytes, width, height);
        setRotation(0);
        setFlag(true, false);
        setFrozen(true);
        setCached(true);
    }

    protected SEO() {
    }

    public SEO(Parcel in) {
        readFromParcel(in);
    }

    /**
     * The size constructor runs before the path check, so an empty path throws only after that
     * setup. endsWith is case sensitive: "a.gif" is unfrozen but "a.GIF" stays frozen.
     */
    public SEO(String path, int width, int height) {
        this(width, height);
        if (TextUtils.isEmpty(path)) {
            throw new InvalidParameterException("Invalid path");
        }
        setMediaPath(path);
        if (path.endsWith("gif")) {
            setFrozen(false);
        }
    }

    public SEO(byte[] data, int width, int height) {
        this(1004, data, width, height);
    }

    public void setCached(boolean cache) {
        if (cache) {
            addFlags(262144L);
        } else {
            clearFlags(262144L);
        }
    }

    /**
     * Each call also stores hashCode() as the native hash before returning the type.
     */
    @Override
    protected int getMediaType() {
        setNativeHash(hashCode());
        return 5;
    }

    /**
     * Works like MGroup.setKeyFrames: it replaces the list, writes the count and then each frame
     * to native slot 65542, and adds code 1.
     */
    public SEO setKeyFrames(List<KeyFrame> keyFrames) {
        if (this.keyFrames == null) {
            this.keyFrames = new ArrayList<>();
        } else {
            this.keyFrames.clear();
        }
        if (keyFrames != null) {
            this.keyFrames.addAll(keyFrames);
        }
        ParcelBuffer buffer = ParcelBuffer.obtain();
        buffer.writeInt(this.keyFrames.size());
        for (int i = 0; i < this.keyFrames.size(); i++) {
            KeyFrame keyframe = this.keyFrames.get(i);
            keyframe.writeTo(buffer);
        }
        native_setData(65542, buffer.toByteArray());
        buffer.recycle();
        keyframeSet.add(1L);
        return this;
    }


    /**
     * Read after the parent fields, key frames first and then rectFs, matching writeToParcel.
     */
    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        this.keyFrames = in.createTypedArrayList(KeyFrame.CREATOR);
        this.rectFs = in.createTypedArrayList(RectF.CREATOR);
    }

    /**
     * Once missingMedia is set, returns true without adding any path. Otherwise it adds dstPath,
     * even when both dstPath and the default file are absent.
     */
    public boolean loadFromPath(long hash, String dstPath) {
        if (missingMedia) {
            return true;
        }
        // Falls back to the placeholder media when the path does not exist
        if (!EnhanceVideoEditor.fileExists(dstPath) && EnhanceVideoEditor.fileExists(EnhanceVideoEditor.getDefaultMediaPath())) {
            missingMedia = true;
            VideoEncodeParams encodeParams = new VideoEncodeParams();
            EnhanceVideoEditor.queryMediaInfo(EnhanceVideoEditor.getDefaultMediaPath(), encodeParams, null);
            setWidth(encodeParams.getWidth());
            setHeight(encodeParams.getHeight());
            EditorLog.logWarning("AlvaZa(MediaObject)", "Media path " + dstPath + " not exists.");
            // Calls the parent's addPath directly, skipping any override in this class.
            return super.addPath(-1, hash, EnhanceVideoEditor.getDefaultMediaPath());
        }
        return addPath(-1, hash, dstPath);
    }

    /**
     * Always refuses and returns false.
     */
    @Override
    public boolean setClipRange(int start, int end) {
        EditorLog.logWarning("AlvaZa(MediaObject)", "SEO not support setTimeRange");
        return false;
    }


    @Override
    public boolean setTimeline(int timelineStart, int timelineEnd) {

        return super.setTimeline(timelineStart, timelineEnd);
    }

    public SEO setSecondValue(int Val) {
        native_setData(7, Val);
        return this;
    }

    public SEO setFirstValue(int Val) {
        native_setData(6, Val);
        return this;
    }

    /**
     * A null display rect is stored as 0. For animations after STATIC, a non-empty display rect
     * with no usable preview rect also becomes the preview rect. Code 1 is added afterwards.
     */
    @Override
    public void setCropRect(Rect displayRect, Rect previewRect) {
        native_setData(16, displayRect != null ? rectToLong(displayRect) : 0);
        if (getAnimation().ordinal() > VisualM.AnimationType.STATIC.ordinal() && displayRect != null && !displayRect.isEmpty()
                && (previewRect == null || previewRect.isEmpty())) {
            previewRect = new Rect(displayRect);
        }
        native_setData(17, previewRect != null ? rectToLong(previewRect) : 0);
        keyframeSet.add(1L);
    }

    /**
     * Order must match readFromParcel: parent fields, key frames, then rectFs.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedList(this.keyFrames);
        dest.writeTypedList(this.rectFs);
    }
}
