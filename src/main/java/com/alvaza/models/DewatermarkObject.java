/*
 * Models a rectangular area of the video that is hidden by mosaic, blur or a watermark-removal
 * filter over a span of the timeline. A caller sets the player with setVirtualVideo, sets the area
 * and type, then calls apply. For mosaic and blur, apply draws a plain white picture the size of
 * the area, saves it as a PNG and wraps it in a CaptionLiteObject; the watermark type is built
 * instead through createEffect. Once applied, each later change asks the VirtualVideo to update
 * this area, unless playback is running. The project binds what it builds back through
 * bindInternalObject, and recycle releases it.
 */
package com.alvaza.models;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.caption.CaptionAnimation;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.internal.MosaicEffect;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.render.StoragePaths;

import java.util.ArrayList;
import java.util.List;

public class DewatermarkObject implements Parcelable, Pip {
    /**
     * Parcels are read back through the versioned constructor below, so both must keep the same
     * field order.
     */
    public static final Parcelable.Creator<DewatermarkObject> CREATOR = new Creator<DewatermarkObject>() {
        @Override
        public DewatermarkObject createFromParcel(Parcel source) {
            return new DewatermarkObject(source);
        }

        @Override
        public DewatermarkObject[] newArray(int size) {
            return new DewatermarkObject[size];
        }
    };


    private static final String TAG = "DewatermarkObject";

    /**
     * Type defaults to mosaic. mValue is a strength that setValue keeps within 0 to 1.
     */
    private Type mType = Type.mosaic;
    private float mValue = .5f;

    @Deprecated
    private transient CaptionAnimation mImageAnim;//贴图动画

    /**
     * The player, the video and the bound effect are transient: after unparceling they are null
     * until setVirtualVideo and bindInternalObject run again, and apply throws until then.
     */
    private transient VirtualVideo mVirtualVideo;
    private transient VirtualVideoView mPlayer;
    private transient Object mBindInternalObject;
    /**
     * The picture layer shown for mosaic and blur; it stays null for watermark and before the
     * first apply.
     */
    private CaptionLiteObject mLiteObject;
    private float mStartTimeline;
    private float mEndTimeline;
    /**
     * Starts at 1x1 so that size products stay tiny but defined until setParentSize or
     * setVirtualVideo gives the real layout size.
     */
    private Point parentSize = new Point(1, 1);
    /**
     * Holds fractions of the parent size, since apply multiplies its width and height by
     * parentSize.
     */
    private RectF mDisplayRectF = new RectF();
    /**
     * Until apply sets this, updateImp does nothing, so edits made before the first apply are only
     * stored.
     */
    private boolean isApplyEd = false;
    /**
     * Size of the last picture apply made. A new picture is drawn only when either side moves by 5
     * px or more.
     */
    private int lastBmpWidth;
    private int lastBmpHeight;
    // Key frames of the area (time and rect), played through the lite object.
    private transient List<AnimationObject> mAnimationList = new ArrayList<>();

    /**
     * The header string and version let the reader tell versioned parcels from older ones that
     * start directly with the timeline floats.
     */
    private static final String VER_TAG = "191030" + TAG;
    private static final int VER = 1;

    /**
     * Reads the header if present; version 1 or later adds mValue. Without the header, mValue
     * keeps its 0.5 default.
     */
    protected DewatermarkObject(Parcel in) {
        int position = in.dataPosition();
        String string = in.readString();
        if (VER_TAG.equals(string)) {

            int tVer = in.readInt();
            if (tVer >= 1) {
                mValue = in.readFloat();
            }

        } else {
            // No header was found, so the position is rewound and the string just read is treated
            // as the start of the older layout.
            in.setDataPosition(position);
        }
        //**************基本信息
        this.mStartTimeline = in.readFloat();
        this.mEndTimeline = in.readFloat();

        // mImageAnim is transient yet still parceled here and in writeToParcel, so it has to stay
        // in both to keep the order.
        this.mImageAnim = in.readParcelable(CaptionAnimation.class.getClassLoader());

        this.parentSize = in.readParcelable(Point.class.getClassLoader());
        this.mDisplayRectF = in.readParcelable(RectF.class.getClassLoader());
        this.mLiteObject = in.readParcelable(CaptionLiteObject.class.getClassLoader());

        this.isApplyEd = in.readByte() != 0;
        // The enum is stored by ordinal, so reordering or inserting Type constants changes how
        // saved parcels decode.
        mType = Type.values()[in.readInt()];

    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The header and version are always written, so everything this writes is read through the
        // versioned branch.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);

        dest.writeFloat(mValue);
        //***************基本信息
        dest.writeFloat(this.mStartTimeline);
        dest.writeFloat(this.mEndTimeline);

        dest.writeParcelable(this.mImageAnim, flags);

        dest.writeParcelable(this.parentSize, flags);
        dest.writeParcelable(this.mDisplayRectF, flags);
        dest.writeParcelable(this.mLiteObject, flags);

        dest.writeByte((byte) (this.isApplyEd ? 1 : 0));
        dest.writeInt(this.mType.ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Unlike the copy constructor, this copy leaves out the player, the video and the bound
     * effect. The lite object is deep-copied, while mImageAnim and the key-frame entries are
     * shared.
     */
    public DewatermarkObject copy() {
        DewatermarkObject dewatermarkObject = new DewatermarkObject();

        dewatermarkObject.mStartTimeline = this.mStartTimeline;
        dewatermarkObject.mEndTimeline = this.mEndTimeline;
        dewatermarkObject.mImageAnim = this.mImageAnim;
        dewatermarkObject.parentSize = new Point(this.parentSize);
        dewatermarkObject.mDisplayRectF = new RectF(this.mDisplayRectF);

        if (mLiteObject != null)
            dewatermarkObject.mLiteObject = mLiteObject.copy();

        dewatermarkObject.isApplyEd = this.isApplyEd;
        dewatermarkObject.mType = this.mType;
        dewatermarkObject.mValue = mValue;
        // A new list holds the same AnimationObject instances, so editing a key frame in place
        // changes it in both objects.
        dewatermarkObject.mAnimationList = new ArrayList<>(this.mAnimationList);
        return dewatermarkObject;
    }

    public Type getType(){
        return mType;
    }

    /**
     * Constant order matters, because the ordinal is what gets parceled.
     */
    public enum Type {
        blur, mosaic, watermark
    }

    public DewatermarkObject() {

    }

    /**
     * Copies the player, the video and the bound effect as references, and copies the geometry and
     * the lite object. A null argument leaves a default mosaic object.
     */
    public DewatermarkObject(DewatermarkObject object) {
        if (object != null) {

            this.mVirtualVideo = object.mVirtualVideo;
            this.mPlayer = object.mPlayer;

            this.mStartTimeline = object.mStartTimeline;
            this.mEndTimeline = object.mEndTimeline;
            // values()[ordinal] gives back the same constant, so this is a plain assignment.
            this.mType = Type.values()[object.mType.ordinal()];

            final CaptionLiteObject cloneOnebject = object.mLiteObject;
            if (cloneOnebject != null)
                this.mLiteObject = cloneOnebject.copy();
            if (object.mDisplayRectF != null)
                this.mDisplayRectF.set(object.mDisplayRectF);
            this.mBindInternalObject = object.mBindInternalObject;

            // Reads object.parentSize directly, so the source must have a non-null parent size.
            this.parentSize.set(object.parentSize.x, object.parentSize.y);

            this.mValue = object.mValue;
            this.mAnimationList = new ArrayList<>(object.mAnimationList);
        }
    }

    public float getValue() {
        return mValue;
    }

    /**
     * Only the watermark type gets an effect here: a filter over the display rect whose span is
     * converted with MiscUtils.s2ms. Mosaic and blur return null because they are drawn through
     * the lite object.
     */
    public AnimationEffects createEffect() {
        if (mType == Type.watermark) {
            VisualM.FilterParams filterParams = new VisualM.FilterParams(mDisplayRectF);

            filterParams.setScale(MiscUtils.s2ms(getTimelineStart()), MiscUtils.s2ms(getTimelineEnd()));
            return new AnimationEffects(65558, filterParams, 0, 0);
        }

        return null;
    }

    @Override
    public String toString() {
        return "DewatermarkObject{" +
                "hashCode =" + this.hashCode() +
                "，mType=" + mType +
                ", mValue=" + mValue +
                ", mStartTimeline=" + mStartTimeline +
                ", mEndTimeline=" + mEndTimeline +
                ", parentSize=" + parentSize +
                ", mDisplayRectF=" + mDisplayRectF +
                ", isApplyEd=" + isApplyEd +
                '}';
    }

    public void bindInternalObject(Object object) {
        this.mBindInternalObject = object;
    }

    public Object getBindInternalObject() {
        return this.mBindInternalObject;
    }

    /**
     * @return the effect the project draws the area with once built (an animation, or a mosaic
     * blend)
     */
    @Override
    public Object getBindObject() {
        return this.mBindInternalObject;
    }

    @Override
    public VisualM getInsertAtImp() {
        if (mBindInternalObject instanceof MosaicEffect) {
            return ((MosaicEffect) mBindInternalObject).getBlendVisual();
        }
        // A MosaicEffect gives its blend visual; anything else, including null, goes to
        // Pip.lastVisual.
        return Pip.lastVisual(mBindInternalObject);
    }

    /**
     * The fields are assigned before the check, so a failing call still overwrites the earlier
     * player and video. On success, the parent size is taken from the player's word layout.
     */
    public void setVirtualVideo(VirtualVideo virtualVideo, VirtualVideoView player) throws InvalidArgumentException {
        mVirtualVideo = virtualVideo;
        mPlayer = player;
        if (mVirtualVideo == null || mPlayer == null)
            throw new InvalidArgumentException("setVirtualVideo mVirtualVideo is null | mPlayer is null ");
        setParentSize(mPlayer.getWordLayout().getWidth(), mPlayer.getWordLayout().getHeight());
    }

    public void setParentSize(int parentWidth, int parentHeight) {
        this.parentSize.set(parentWidth, parentHeight);
    }


    /**
     * Without a player and video, this only logs and the area stays in the project.
     */
    public void remove() {
        if (mVirtualVideo == null || mPlayer == null) {
            Log.e(TAG, "remove: mVirtualVideo is null | mPlayer is null");
            return;
        }
        mVirtualVideo.deleteDewatermark(mPlayer, this);
    }

    /**
     * On leaving edit mode, either applies the area, where failures are printed and swallowed, or
     * just refreshes the current state. In both cases the player is then redrawn.
     */
    public void quitEditCaptionMode(boolean apply) {
        if (apply) {
            try {
                apply();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            updateImp();
        }
        if (mPlayer != null)
            mPlayer.refresh();
    }


    /**
     * Releases the bound effect according to its class, then clears the binding, so a second call
     * does nothing.
     */
    public void recycle() {
        final Object object = getBindInternalObject();
        if (object instanceof AnimationEffects) {
            ((AnimationEffects) object).release();
        } else if (object instanceof MosaicEffect) {
            ((MosaicEffect) object).release();
        }

        this.bindInternalObject(null);
    }

    public void apply() throws InvalidArgumentException {
        apply(true);
    }

    /**
     * Needs the player and video. For mosaic and blur it makes or reuses the picture layer. For
     * all types it then hands over the key frames, marks the area applied and, if update is true,
     * asks the video to redraw this area.
     */
    public void apply(boolean update) throws InvalidArgumentException {
        if (mPlayer == null || mVirtualVideo == null) {
            throw new InvalidArgumentException("apply   invalid  player. .");
        }

        if (mType == Type.mosaic || mType == Type.blur) {

            int parentWidth = parentSize.x;
            int parentHeight = parentSize.y;

            // For example, a 1080x1920 parent and a rect 0.5 wide and 0.25 high give 540x480.
            // Truncation toward zero can give 0 for a very thin rect.
            final int bmpWidth = (int) (parentWidth * mDisplayRectF.width());
            final int bmpHeight = (int) (parentHeight * mDisplayRectF.height());

            // With a last size of 540x480 and a new one of 543x478, the differences are 3 and 2,
            // both under 5, so only the rect is moved and no new file is written.
            if (mLiteObject != null && Math.abs(lastBmpWidth - bmpWidth) < 5 && Math.abs(lastBmpHeight - bmpHeight) < 5) {
                mLiteObject.setShowRectF(new RectF(mDisplayRectF));
            } else {
                Bitmap bmp = Bitmap.createBitmap(bmpWidth, bmpHeight, Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bmp);
                canvas.drawColor(Color.WHITE);
                canvas.save();
                // The hash code and nanoTime in the name give each saved picture its own path.
                String path = StoragePaths.timestampedPath("watermark_" + getId() + "_" + System.nanoTime(), "png");

                try {
                    // A failed save throws and no lite object is created with this path. The
                    // bitmap is recycled in all cases.
                    BitmapUtils.saveBitmapToFile(bmp, true, 100, path);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new InvalidArgumentException("apply save image failed: " + e.getMessage());
                } finally {
                    bmp.recycle();
                }

                // Replaces the earlier lite object, and records the size so the next apply can
                // compare against it.
                mLiteObject = createSubObject(path, mDisplayRectF);

                lastBmpWidth = bmpWidth;
                lastBmpHeight = bmpHeight;
            }
        }
        // The lite object keeps a reference to this object's list, so edits made in place through
        // getAnimationList are seen there too.
        if (mLiteObject != null) {
            mLiteObject.setAnimationList(mAnimationList);
        }
        isApplyEd = true;
        if (update)
            updateImp();
    }


    /**
     * Shows the area at its display rect again after a move, without drawing its picture again
     * (an area not applied yet shows nothing).
     */
    public void fastRefresh() {
        if (mLiteObject != null) {
            mLiteObject.setShowRectF(new RectF(mDisplayRectF));
        }
        updateImp();
    }


    /**
     * Sizes the picture from the player's video dimensions rather than parentSize. For example, a
     * 1920x1080 video and a rect 0.5 by 0.25 give 960x270.
     */
    private CaptionLiteObject createSubObject(String path, RectF showRect) {

        final int width = mPlayer.getVideoWidth();
        final int height = mPlayer.getVideoHeight();

        final int bmpWidth = (int) (width * showRect.width());
        final int bmpHeight = (int) (height * showRect.height());

        CaptionLiteObject object = new CaptionLiteObject(path, bmpWidth, bmpHeight);
        object.setTimelineRange(getTimelineStart(), getTimelineEnd());
        object.setShowRectF(new RectF(mDisplayRectF));

        // An InvalidArgumentException from changeFilter or setAppliedByMask is dropped, and the
        // object is returned either way.
        final VisualFilterConfig visualFilterConfig = new VisualFilterConfig(65554);
        try {
            object.changeFilter(visualFilterConfig);
            object.setAppliedByMask(true);
        } catch (InvalidArgumentException e) {
        }
        return object;
    }

    /**
     * The area's own key frame list; callers edit it in place and apply again.
     */
    public List<AnimationObject> getAnimationList() {
        return mAnimationList;
    }

    /**
     * Replaces the area's key frames (a copy of the list); applied with the next apply.
     */
    public void setAnimationList(List<AnimationObject> list) {
        // Stores a copy, so the caller's list can change without effect here; null becomes an
        // empty list.
        mAnimationList = list == null ? new ArrayList<AnimationObject>() : new ArrayList<>(list);
    }

    public CaptionLiteObject getLiteObject() {
        return mLiteObject;
    }

    /**
     * Identity hash code, used only to make picture file names differ between objects.
     */
    private int getId() {
        return hashCode();
    }


    /**
     * Uses the lite object returned by moveToDraft in place of the current one.
     */
    public void moveToDraft(String draftPath) {
        if (null != mLiteObject) {
            mLiteObject = mLiteObject.moveToDraft(draftPath);
        }
    }


    public void setTimelineRange(float startTime, float endTime) {
        setTimelineRange(startTime, endTime, true);
    }

    /**
     * Does nothing when both ends are unchanged. For mosaic and blur, the lite object's range is
     * updated only when it exists and apply is true. The watermark type keeps its range here and
     * only triggers a refresh.
     */
    public void setTimelineRange(float startTime, float endTime, boolean apply) {
        if (mStartTimeline != startTime || mEndTimeline != endTime) {
            mStartTimeline = startTime;
            mEndTimeline = endTime;

            if (mType == Type.mosaic || mType == Type.blur) {
                if (mLiteObject != null) {
                    if (apply) {
                        mLiteObject.setTimelineRange(mStartTimeline, mEndTimeline);
                        updateImp();
                    }
                }
            } else if (mType == Type.watermark) {

                if (apply) {
                    updateImp();
                }
            }
        }
    }

    public float getTimelineStart() {
        return mStartTimeline;
    }

    public float getTimelineEnd() {
        return mEndTimeline;
    }

    /**
     * 设置马赛克或者模糊的区域
     */
    public void setMORectF(Type type, RectF showRectF) throws InvalidArgumentException {
        // Rejects a null or empty rect, or a null type, before anything changes, so a failed call
        // keeps the old type and rect.
        if (showRectF == null || showRectF.isEmpty() || type == null) {
            throw new InvalidArgumentException("showRectF is  " + null + " , type is " + type);
        }
        mType = type;
        setShowRectF(showRectF);
    }

    public void setMOType(Type type) throws InvalidArgumentException {
        if (type == null)
            throw new InvalidArgumentException("type is null");

        mType = type;
    }

    public void setShowRectF(RectF rectF) {
        mDisplayRectF = new RectF(rectF);
    }

    /**
     * Clamps into 0 to 1: 1.4 becomes 1 and -0.2 becomes 0. A refresh runs only when the value
     * passed differs from the stored one.
     */
    public void setValue(float value) {
        if (value != mValue) {
            mValue = Math.max(0, Math.min(1, value));
            updateImp();
        }
    }

    /**
     * Swaps the video without checking the player, then refreshes if the area is applied.
     */
    public void updateCaption(VirtualVideo virtualVideo) {
        mVirtualVideo = virtualVideo;
        updateImp();
    }

    /**
     * 进行实时预览
     */
    private void updateImp() {
        // Skipped before apply, without a player or video, or while the player is playing, so
        // changes made during playback show only after a later update.
        if (!isApplyEd)
            return;
        if (mVirtualVideo != null && mPlayer != null && !mPlayer.isPlaying()) {
            mVirtualVideo.updateDewatermark(mPlayer, this);
        }
    }

}
