/*
 * Holds the text, style, frame images, timeline and placement of one caption, keeping its position
 * as fractions (0..1) of a parent container whose pixel size is kept in parentSize.
 * setVirtualVideo binds the editor and preview and records that size. editCaptionMode adds a live
 * CaptionDrawView to the player's word layout, and while it exists every setter also forwards its
 * value to that view. quitEditCaptionMode reads position, scale and text back from the view before
 * removing it, and can then call apply. apply renders the caption off-screen into bitmaps, wraps
 * them as CaptionLiteObject pieces in list, and hands this object to VirtualVideo.updateCaption.
 * The Parcel constructor and writeToParcel share one field order, with a tag and version number in
 * front.
 */
package com.alvaza.models.caption;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.widget.CaptionDrawView;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.Pip;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.render.ContextProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 字幕对象，单个字幕属性
 */
public class CaptionObject implements Parcelable, Pip {
    /**
     * 最小缩放比
     */
    public final static float MIN_SCALE = 0.45f;
    /**
     * 最大缩放比
     */
    public final static float MAX_SCALE = 10.8f;
    /**
     * Values accepted by setTextAlignment, which clamps any other int into 0..2; getAlignment
     * turns 0 into ALIGN_NORMAL, 2 into ALIGN_OPPOSITE and anything else into ALIGN_CENTER.
     */
    public static final int TEXT_ALIGNMENT_LEFT = 0;
    public static final int TEXT_ALIGNMENT_CENTER = 1;
    public static final int TEXT_ALIGNMENT_RIGHT = 2;
    /**
     * Written first by writeToParcel. The Parcel constructor compares the first string it reads
     * with this value to choose between the versioned layout and the older layout that has no
     * header.
     */
    private static final String VER_TAG = "191224CaptionObj";
    /**
     * Written right after the tag. Each block of the header is read only when the stored version
     * is at least that block's number. Newer blocks come first in both writer and reader, so a new
     * block has to go at the front of both, in the same position.
     */
    private static final int VER = 7;
    private static final String TAG = "CaptionObject";
    /**
     * Size bound passed to BitmapUtils.scaleBitmap in createSubObject before a rendered bitmap is
     * turned into bytes.
     */
    private static final int maxWH = 1440;

    @Override
    public String toString() {
        // Identifies a caption in logs by its hashCode together with its timeline range in
        // seconds.
        return "CaptionObject{" +
                ", hash=" + this.hashCode()+
                ", mStartTimeline=" + mStartTimeline +
                ", mEndTimeline=" + mEndTimeline +
                '}';
    }

    /**
     * Corner points of the caption, taken from a CaptionDrawView when editing ends or after an
     * off-screen render. getListPoint falls back to this list when no view is open. It is parceled
     * and deep-copied by both copy paths.
     */
    private List<PointF> mBackupListPointF = null;

    /**
     * Rebuilds instances through the Parcel constructor, so it accepts both the tagged and the
     * untagged layout.
     */
    public static final Creator<CaptionObject> CREATOR = new Creator<CaptionObject>() {
        @Override
        public CaptionObject createFromParcel(Parcel parcel) {
            return new CaptionObject(parcel);
        }

        @Override
        public CaptionObject[] newArray(int size) {
            return new CaptionObject[size];
        }
    };
    /**
     * Transient, so it is not parceled and is null after unparceling. The copy constructor shares
     * it, but copy() does not carry it, so a copy needs setVirtualVideo before it can be edited or
     * updated.
     */
    private transient VirtualVideo mVirtualVideo;
    private transient VirtualVideoView mPlayer;

    /**
     * 输出视频尺寸
     */
    private transient int mOutVideoWidth, mOutVideoHeight;
    /**
     * Caption center as a fraction of parentSize. With the default 0.5,0.5 and a 1080x1920 parent,
     * mImageCenterPoint works out to 540,960.
     */
    private float[] centerPointF = new float[]{0.5f, 0.5f};
    /**
     * Word-layout size in pixels, set by setVirtualVideo or setParentSize. apply and saveDisplay
     * divide by these values, so they must be non-zero first; with zero, the float divisions give
     * infinity or NaN.
     */
    private int[] parentSize = new int[2];
    /**
     * The live editing view. Non-null exactly between editCaptionMode and quitEditCaptionMode,
     * which is what isEditing reports.
     */
    private transient CaptionDrawView mView = null;
    /**
     * Set by apply. updateCaption pushes nothing to the editor until this is true.
     */
    private boolean isApplyEd;
    /**
     * Timeline range in seconds, copied to every piece in list by setTimelineRange and by
     * createSubObject.
     */
    private float mStartTimeline, mEndTimeline;
    // 动画
    private CaptionAnimation mTextAnim;
    /**
     * Given to the first piece in list (the background or single image); mTextAnim goes to the
     * last piece when there are two.
     */
    private CaptionAnimation mImageAnim;
    /**
     * Passed to the draw views when they are built. setAutoWrap does not forward it to an open
     * view.
     */
    private boolean bAutoWrap = true;
    private CaptionType mCaptionType = CaptionType.sub;
    @Deprecated
    private transient Point mBasePoint = new Point(1, 1);
    /**
     * Caption scale. getScale refreshes it from the view's disf while editing, and setShowRectF
     * keeps it between MIN_SCALE and MAX_SCALE.
     */
    private float mScale = 1.0f;
    private List<AnimationObject> mAnimationObjectList;
    /**
     * Rendered pieces built by addSub: index 0 is the background or single image, and index 1 is
     * the text when the style has more than one frame.
     */
    private ArrayList<CaptionLiteObject> list = new ArrayList<>();
    /**
     * Set to true by removeCaption and back to false by apply.
     */
    private boolean mIsEdit = false;
    /**
     * When true, the flower style fields below are passed to draw views and copied by both copy
     * paths; when false, they are ignored.
     */
    private boolean mFlower = false;
    private transient Bitmap mBitmap;
    private boolean mBlurMask = false;
    private boolean mBackground = false;
    /**
     * Together with mBackground, mBgStrokeColor, mBgNum and mBgDistance, these flower background
     * settings are set only through the long setFlower overload.
     */
    private int mBgColor;
    //背景线颜色
    private int mBgStrokeColor;
    private int mBgNum;
    private float[] mBgDistance;
    /**
     * Bounds of the draw view, divided by parentSize. saveDisplay and draw2PNG update it, and
     * applyParams takes the center from it once the caption has been moved.
     */
    private RectF mDisplayRectF = new RectF();
    private int[] mFlowerTextColor;
    private float[] mPosition;
    private int mCenterColor;
    private int mOutermostColor;
    private float mStyleDisf = 1.0f;
    /**
     * Area of the style as fractions of the parent. applyParams turns it into the pixel rect
     * mShowRect.
     */
    private RectF mShowRectF = new RectF(0.3f, 0.3f, 0.6f, 0.7f);
    /**
     * Starts in pixels scaled by 640 (left 0.3 gives 192) until applyParams rebuilds it from the
     * word-layout size.
     */
    private Rect mShowRect = new Rect((int) (mShowRectF.left * 640), (int) (mShowRectF.top * 640), (int) (mShowRectF.right * 640), (int) (mShowRectF.bottom * 640));
    private String mText;
    private int mTextAlign = TEXT_ALIGNMENT_CENTER;
    private boolean mIsShadow = false;
    private boolean mBold = false;
    private boolean mItalic = false;
    private int mTextColor = Color.WHITE;
    /**
     * Alpha values in 0..255, where 255 is fully opaque.
     */
    private int mTextColorAlpha = 255;
    private int mTextStrokeAlpha = 255;
    private float mTextStrokeWidth = 2f;
    private int mStrokeColor = Color.TRANSPARENT;
    private int mShadowColor = Color.TRANSPARENT;
    private float mShadowWidth = 2;
    private int mBGColor = Color.TRANSPARENT;
    /**
     * Styled text. updateText prefers it over mText, and setText(String) clears it so that the
     * plain string is used instead.
     */
    private transient CharSequence mCharSequence;
    private float mFontSize = 14;
    private String mFontPath;
    /**
     * Box of the text inside the style frame, as fractions of that frame.
     */
    private RectF mTextRectF = new RectF(0.01f, 0.01f, 0.99f, 0.99f);
    @Deprecated
    private transient SparseArray<FrameInfo> frameArray = new SparseArray<FrameInfo>();
    /**
     * Frame images of the style. Entry 0 gives mBgPath and the background piece, and later entries
     * are added to that piece at their own times during apply.
     */
    private ArrayList<FrameInfo> frameList = new ArrayList<FrameInfo>();
    /**
     * Timing entries passed through to the draw views; setFrameArray replaces its contents.
     */
    private ArrayList<TimeArray> timeArrays = new ArrayList<TimeArray>();
    /**
     * Layout id from setFrameArray, passed unchanged to every CaptionDrawView.
     */
    private int type;
    /**
     * lashen and onlyone are passed to the draw views unchanged; setFrameArray rejects lashen when
     * the nine-patch rect is null or empty.
     */
    private boolean lashen = false;
    private boolean onlyone = false;
    @Deprecated
    private transient PointF mCenterPoint = new PointF(0.5f, 0.5f);
    @Deprecated
    private transient Rect mTextRect = new Rect();
    @Deprecated
    private transient int mTextHeight;
    @Deprecated
    private transient Rect mNinePitch = new Rect(1, 1, 2, 2);
    /**
     * Nine-patch area of the frame as fractions, replaced by setFrameArray.
     */
    private RectF mNinePitchF = new RectF(0.1f, 0.1f, 0.99f, 0.99f);
    private String mBgPath = null;
    @Deprecated
    private transient int pid = 0;
    @Deprecated
    private float mScaleCaption;
    /**
     * Rotation in degrees. The view gets it as given, while the pieces get it negated and rounded
     * (12.6 gives -13).
     */
    private float mRotateCaption;
    /* 字幕内部绑定的对象 */
    private transient Object mBindInternalObject;
    /**
     * Once true, applyParams keeps the center from mDisplayRectF instead of resetting it to the
     * center of mShowRectF. apply sets it, and so do setCenter and offSetCenter while a view is
     * open.
     */
    private boolean isMoved = false;
    private transient Object mTag;
    /* 当前字幕中心点的位置 */
    private Point mImageCenterPoint = new Point();

    /**
     * 用户自定义tag
     */
    public Object getTag() {
        return mTag;
    }

    /**
     * Opaque value for callers; it is transient and is not copied or parceled.
     */
    public void setTag(Object tag) {
        mTag = tag;
    }

    /**
     * 绑定内部使用的实例
     */
    public void bindInternalObject(Object bindInternalObject) {
        // Holds the engine-side data for this caption. recycle expects it to be a HashMap of SEO
        // lists.
        this.mBindInternalObject = bindInternalObject;
    }

    /* 获取绑定的内部对象 */
    public Object getBindInternalObject() {
        return mBindInternalObject;
    }

    /**
     * @return the pictures of each clip the project draws the caption with once built
     */
    @Override
    public Object getBindObject() {
        // Returns the same object as getBindInternalObject.
        return mBindInternalObject;
    }

    /**
     * @return the last picture of the last clip that has pictures
     */
    @Override
    public VisualM getInsertAtImp() {
        // Walks the values of the bound map and keeps the last non-null result of Pip.lastVisual.
        // The map's iteration order therefore decides which clip wins, and the result is null when
        // nothing is bound or the bound object is not a Map.
        VisualM last = null;
        if (mBindInternalObject instanceof Map) {
            for (Object seos : ((Map<?, ?>) mBindInternalObject).values()) {
                VisualM visual = Pip.lastVisual(seos);
                if (visual != null) {
                    last = visual;
                }
            }
        }
        return last;
    }

    /**
     * 字幕对象初始化
     */
    public CaptionObject() {
    }

    /**
     * Reads the tagged layout, whose blocks are version-gated and newest first, then reads the
     * shared tail that every layout has.
     */
    protected CaptionObject(Parcel in) {
        int ver = -1;
        // The start position is saved because reading the tag string consumes data. Untagged
        // parcels rewind to it, so their first float is read as mStartTimeline.
        final int curPos = in.dataPosition();
        String headTag = in.readString();//先读取方案的头部标记
        if (VER_TAG.equals(headTag)) {
            ver = in.readInt();
            // These checks must stay in the same descending order as the writes in writeToParcel;
            // reading a block out of order shifts every value after it.
            if (ver >= 7) {
                in.readFloatArray(centerPointF);
                in.readIntArray(parentSize);
            }
            if (ver >= 6) {
                frameList = in.createTypedArrayList(FrameInfo.CREATOR);
            }
            if (ver >= 5) {
                mFlower = in.readByte() != 0;
                mFlowerTextColor = in.createIntArray();
                mPosition = in.createFloatArray();
                mCenterColor = in.readInt();
                mOutermostColor = in.readInt();
                // The flower bitmap travels as an encoded byte array and is decoded back here.
                mBitmap = BitmapUtils.bytes2Bitmap(in.createByteArray());
                mBlurMask = in.readByte() != 0;
            }
            if (ver >= 4) {
                mAnimationObjectList = in.createTypedArrayList(AnimationObject.CREATOR);
            }
            if (ver >= 3) {
                bAutoWrap = in.readByte() != 0;
            }
            if (ver >= 2) {
                mBackupListPointF = in.createTypedArrayList(PointF.CREATOR);
            }
            if (ver >= 1) {
                mShadowColor = in.readInt();
                mShadowWidth = in.readFloat();
                mBGColor = in.readInt();
            }
        } else {
            //无头部标记的旧数据，回退读取位置
            in.setDataPosition(curPos);
        }
        // Tail shared by all layouts; its order matches the writes from mStartTimeline onward.
        mStartTimeline = in.readFloat();
        mEndTimeline = in.readFloat();
        mTextAnim = in.readParcelable(CaptionAnimation.class.getClassLoader());
        mImageAnim = in.readParcelable(CaptionAnimation.class.getClassLoader());
        final int captionTypePos = in.readInt();
        // -1 stands for a null type; any other value is an enum ordinal, so reordering CaptionType
        // changes what stored parcels decode to.
        mCaptionType = captionTypePos == -1 ? null : CaptionType.values()[captionTypePos];
        mBasePoint = in.readParcelable(Point.class.getClassLoader());
        mDisplayRectF = in.readParcelable(RectF.class.getClassLoader());
        mScale = in.readFloat();
        mShowRectF = in.readParcelable(RectF.class.getClassLoader());
        mShowRect = in.readParcelable(Rect.class.getClassLoader());
        list = in.createTypedArrayList(CaptionLiteObject.CREATOR);
        mText = in.readString();
        mTextAlign = in.readInt();
        mIsShadow = in.readByte() != 0;
        mBold = in.readByte() != 0;
        mItalic = in.readByte() != 0;
        mTextColor = in.readInt();
        mTextColorAlpha = in.readInt();
        mTextStrokeAlpha = in.readInt();
        mTextStrokeWidth = in.readFloat();
        mStrokeColor = in.readInt();
        mFontSize = in.readFloat();
        mFontPath = in.readString();
        mTextRectF = in.readParcelable(RectF.class.getClassLoader());
        frameArray = in.readSparseArray(FrameInfo.class.getClassLoader());
        // readList fills an existing list, so one is created first.
        timeArrays = new ArrayList<>();
        in.readList(timeArrays, TimeArray.class.getClassLoader());
        type = in.readInt();
        lashen = in.readByte() != 0;
        onlyone = in.readByte() != 0;
        mCenterPoint = in.readParcelable(PointF.class.getClassLoader());
        mTextRect = in.readParcelable(Rect.class.getClassLoader());
        mTextHeight = in.readInt();
        mNinePitch = in.readParcelable(Rect.class.getClassLoader());
        mNinePitchF = in.readParcelable(RectF.class.getClassLoader());
        mBgPath = in.readString();
        pid = in.readInt();
        mScaleCaption = in.readFloat();
        mRotateCaption = in.readFloat();
        mImageCenterPoint = in.readParcelable(Point.class.getClassLoader());
        isApplyEd = in.readByte() != 0;
        isMoved = in.readByte() != 0;
        mStyleDisf = in.readFloat();
    }

    /**
     * 复制一个新的对象
     *
     * @param captionObject 实例对象
     */
    public CaptionObject(CaptionObject captionObject) {
        // A null source leaves every field at its default.
        if (captionObject == null) {
            return;
        }
        // The new list holds the same AnimationObject instances, and an empty source list leaves
        // the field null.
        if (captionObject.mAnimationObjectList != null && captionObject.mAnimationObjectList.size() > 0) {
            mAnimationObjectList = new ArrayList<>();
            mAnimationObjectList.addAll(captionObject.mAnimationObjectList);
        }
        bAutoWrap = captionObject.bAutoWrap;
        // Shares the editor and player, so the copy can be edited right away without
        // setVirtualVideo.
        mVirtualVideo = captionObject.mVirtualVideo;
        mPlayer = captionObject.mPlayer;
        isMoved = captionObject.isMoved;
        // list is still empty at this point, so these calls only copy the animations into fields;
        // the deep-copied pieces further down carry their own animations.
        setTextAnim(captionObject.mTextAnim);
        setImageAnim(captionObject.mImageAnim);
        mStartTimeline = captionObject.mStartTimeline;
        mEndTimeline = captionObject.mEndTimeline;
        // values()[ordinal] gives back the same enum constant as the source.
        mCaptionType = captionObject.mCaptionType == null ? null : CaptionType.values()[captionObject.mCaptionType.ordinal()];
        mScale = captionObject.mScale;
        if (captionObject.mShowRectF != null) {
            mShowRectF.set(captionObject.mShowRectF);
        }
        if (captionObject.mShowRect != null) {
            mShowRect.set(captionObject.mShowRect);
        }
        mText = captionObject.mText;
        mTextAlign = captionObject.mTextAlign;
        mIsShadow = captionObject.mIsShadow;
        mBold = captionObject.mBold;
        mItalic = captionObject.mItalic;
        mTextColor = captionObject.mTextColor;
        mTextColorAlpha = captionObject.mTextColorAlpha;
        mTextStrokeAlpha = captionObject.mTextStrokeAlpha;
        mTextStrokeWidth = captionObject.mTextStrokeWidth;
        mStrokeColor = captionObject.mStrokeColor;
        mFontSize = captionObject.mFontSize;
        mFontPath = captionObject.mFontPath;
        mTextRectF = new RectF(captionObject.mTextRectF);
        // Entries are re-keyed by position. Source keys 5 and 9 become 0 and 1 in the copy.
        frameArray = new SparseArray<FrameInfo>();
        if (captionObject.frameArray != null) {
            int len = captionObject.frameArray.size();
            for (int k = 0; k < len; k++) {
                frameArray.append(k, captionObject.frameArray.valueAt(k));
            }
        }
        timeArrays = new ArrayList<TimeArray>();
        if (captionObject.timeArrays != null) {
            timeArrays.addAll(captionObject.timeArrays);
        }
        type = captionObject.type;
        lashen = captionObject.lashen;
        onlyone = captionObject.onlyone;
        // Copies values, not references, so moving one caption does not move the other.
        System.arraycopy(captionObject.parentSize, 0, parentSize, 0, captionObject.parentSize.length);
        System.arraycopy(captionObject.centerPointF, 0, centerPointF, 0, captionObject.centerPointF.length);
        if (captionObject.mTextRect != null) {
            mTextRect = new Rect(captionObject.mTextRect);
        }
        mTextHeight = captionObject.mTextHeight;
        if (captionObject.mNinePitch != null) {
            mNinePitch.set(captionObject.mNinePitch);
        }
        if (captionObject.mNinePitchF != null) {
            mNinePitchF.set(captionObject.mNinePitchF);
        }
        mBgPath = captionObject.mBgPath;
        pid = captionObject.pid;
        mScaleCaption = captionObject.mScaleCaption;
        mRotateCaption = captionObject.mRotateCaption;
        if (captionObject.mImageCenterPoint != null) {
            mImageCenterPoint = new Point(captionObject.mImageCenterPoint);
        }
        if (captionObject.mDisplayRectF != null) {
            mDisplayRectF.set(captionObject.mDisplayRectF);
        }
        mStyleDisf = captionObject.mStyleDisf;
        mCharSequence = captionObject.mCharSequence;
        mShadowColor = captionObject.mShadowColor;
        mShadowWidth = captionObject.mShadowWidth;
        mBGColor = captionObject.mBGColor;
        if (captionObject.mBackupListPointF != null) {
            int size = captionObject.mBackupListPointF.size();
            mBackupListPointF = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                PointF pointF = captionObject.mBackupListPointF.get(i);
                mBackupListPointF.add(new PointF(pointF.x, pointF.y));
            }
        }
        // The flower arrays and bitmap are shared with the source, not duplicated.
        if (captionObject.mFlower) {
            setFlower(captionObject.mFlowerTextColor, captionObject.mPosition, captionObject.mBitmap, captionObject.mCenterColor, captionObject.mOutermostColor, captionObject.mBlurMask, captionObject.mBackground, captionObject.mBgColor, captionObject.mBgStrokeColor, captionObject.mBgNum, captionObject.mBgDistance);
        }
        isApplyEd = captionObject.isApplyEd;

        // Each piece is duplicated with CaptionLiteObject.copy(), which keeps the copy's list
        // separate from the source's.
        if (list != null && captionObject.list != null) {
            list.clear();
            for (int i = 0; i < captionObject.list.size(); i++) {
                list.add(captionObject.list.get(i).copy());
            }
        }
        // FrameInfo instances are shared while the list itself is new.
        if (frameList != null && captionObject.frameList != null) {
            frameList.clear();
            for (int i = 0; i < captionObject.frameList.size(); i++) {
                frameList.add(captionObject.frameList.get(i));
            }
        }
    }

    /**
     * 复制对象
     */
    public CaptionObject copy() {
        // Field-by-field duplicate that leaves the editor, player, isMoved and mImageCenterPoint
        // at their defaults but carries the output video size. A copy must be bound again with
        // setVirtualVideo before editCaptionMode.
        CaptionObject captionObject = new CaptionObject();
        System.arraycopy(centerPointF, 0, captionObject.centerPointF, 0, centerPointF.length);
        System.arraycopy(parentSize, 0, captionObject.parentSize, 0, parentSize.length);
        // The FrameInfo entries are shared; the list is the copy's own.
        captionObject.frameList.addAll(frameList);
        captionObject.isApplyEd = isApplyEd;
        if (mAnimationObjectList != null && mAnimationObjectList.size() > 0) {
            captionObject.mAnimationObjectList = new ArrayList<>();
            captionObject.mAnimationObjectList.addAll(mAnimationObjectList);
        }
        captionObject.bAutoWrap = bAutoWrap;
        captionObject.mBGColor = mBGColor;
        captionObject.mShadowColor = mShadowColor;
        captionObject.mShadowWidth = mShadowWidth;
        captionObject.mStrokeColor = mStrokeColor;
        captionObject.mFontPath = mFontPath;
        captionObject.mFontSize = mFontSize;
        captionObject.mTextColor = mTextColor;
        captionObject.mTextColorAlpha = mTextColorAlpha;
        captionObject.mTextStrokeAlpha = mTextStrokeAlpha;
        captionObject.mTextStrokeWidth = mTextStrokeWidth;
        captionObject.mIsShadow = mIsShadow;
        captionObject.mStyleDisf = mStyleDisf;
        if (mNinePitchF != null) {
            captionObject.mNinePitchF.set(mNinePitchF);
        }
        captionObject.mTextAlign = mTextAlign;
        captionObject.mBold = mBold;
        captionObject.mItalic = mItalic;
        captionObject.mRotateCaption = mRotateCaption;
        captionObject.mTextRectF = new RectF(mTextRectF);
        captionObject.type = type;
        captionObject.lashen = lashen;
        captionObject.onlyone = onlyone;
        // Runs while the copy's list is still empty, so only the animation fields are set; the
        // pieces added below keep their own copied animations.
        captionObject.setTextAnim(mTextAnim);
        captionObject.setImageAnim(mImageAnim);

        captionObject.mStartTimeline = mStartTimeline;
        captionObject.mEndTimeline = mEndTimeline;
        captionObject.mScale = mScale;
        captionObject.mOutVideoWidth = mOutVideoWidth;
        captionObject.mOutVideoHeight = mOutVideoHeight;
        captionObject.mDisplayRectF = new RectF(mDisplayRectF);
        captionObject.mShowRect = new Rect(mShowRect);
        // Re-keys the deprecated array 0..n-1, the same way the copy constructor does.
        if (frameArray != null) {
            int size = frameArray.size();
            for (int i = 0; i < size; i++) {
                captionObject.frameArray.append(i, frameArray.valueAt(i));
            }
        }
        captionObject.timeArrays.addAll(timeArrays);
        captionObject.mCharSequence = mCharSequence;
        captionObject.mText = mText;
        captionObject.mBgPath = mBgPath;
        captionObject.mCaptionType = mCaptionType;
        // Pieces are deep-copied so that moving or recycling them on one caption leaves the other
        // alone.
        if (list != null) {
            int size = list.size();
            for (int i = 0; i < size; i++) {
                captionObject.list.add(list.get(i).copy());
            }
        }

        if (mBackupListPointF != null) {
            int size = mBackupListPointF.size();
            captionObject.mBackupListPointF = new ArrayList<>();
            for (int i = 0; i < size; i++) {
                PointF pointF = mBackupListPointF.get(i);
                captionObject.mBackupListPointF.add(new PointF(pointF.x, pointF.y));
            }
        }
        // Passes the same arrays and bitmap references, so both captions share the flower
        // resources.
        if (mFlower) {
            captionObject.setFlower(mFlowerTextColor, mPosition, mBitmap, mCenterColor, mOutermostColor, mBlurMask, mBackground, mBgColor, mBgStrokeColor, mBgNum, mBgDistance);
        }
        return captionObject;
    }

    /**
     * *   必须关联到 {@link VirtualVideo} 和 {@link VirtualVideoView}
     *
     * @param virtualVideo 编辑实例
     * @param player       预览组件
     */
    public void setVirtualVideo(VirtualVideo virtualVideo, VirtualVideoView player) throws InvalidArgumentException {
        // The fields are assigned before the null check, so a null argument still replaces any
        // earlier binding before the exception is thrown.
        mVirtualVideo = virtualVideo;
        mPlayer = player;
        if (mVirtualVideo == null || mPlayer == null) {
            throw new InvalidArgumentException("setVirtualVideo 参数不能为null");
        }
        // Reads the word layout's current size; before layout it is 0x0, and setParentSize must
        // then be called again once the size is known.
        setParentSize(mPlayer.getWordLayout().getWidth(), mPlayer.getWordLayout().getHeight());
    }

    // 当父容器的尺寸变更时候，需要同步更新。
    public void setParentSize(int width, int height) {
        // Positions are kept as fractions, so only this pair needs updating when the container is
        // resized.
        parentSize[0] = width;
        parentSize[1] = height;
    }

    public Point getParentSize() {
        return new Point(parentSize[0], parentSize[1]);
    }

    /**
     * @param anim 应用文字动画
     * @see #setImageAnim(CaptionAnimation)
     */
    public void setTextAnim(CaptionAnimation anim) {
        // Stores a private copy but gives the caller's instance to the text piece. It touches the
        // piece only when list holds both a background and a text piece.
        mTextAnim = anim == null ? null : new CaptionAnimation(anim);
        final int size = list.size();
        if (size >= 2) {
            final CaptionLiteObject obj = list.get(size - 1);
            obj.setCaptionAnimation(anim);
        }
    }

    /**
     * 设置图片动画
     *
     * @param anim 应用图片动画
     * @see #setTextAnim(CaptionAnimation)
     */
    public void setImageAnim(CaptionAnimation anim) {
        // Applies to the first piece, which is the background or single image. An empty list
        // leaves the animation waiting for createSubObject during the next apply.
        mImageAnim = anim == null ? null : new CaptionAnimation(anim);
        if (list.size() >= 1) {
            final CaptionLiteObject obj = list.get(0);
            obj.setCaptionAnimation(anim);
        }
    }

    /**
     * *  应用动画(自定义)
     *
     * @param animList 动画配置
     * @see #setTextAnim 不能同时使用
     * @see #setImageAnim
     * @see AnimationObject
     */
    public void setAnimList(List<AnimationObject> animList) {
        // A null argument becomes an empty list, which clears any custom animations already on the
        // pieces. A non-null list is stored by reference, not copied.
        if (animList == null) {
            mAnimationObjectList = new ArrayList<>();
        } else {
            mAnimationObjectList = animList;
        }
        applyAnimList(mAnimationObjectList);
    }

    /**
     * @param animList 应用 AnimationObject 动画
     * @see AnimationObject
     * @see #setAnimList(List)
     */
    private void applyAnimList(List<AnimationObject> animList) {
        // Gives the same list to every piece; apply calls this again because the pieces it builds
        // start without it.
        if (animList == null) {
            return;
        }
        for (int i = 0; i < list.size(); i++) {
            list.get(i).setAnimationList(animList);
        }
    }

    /**
     * @return 用户自定义动画列表
     */
    public List<AnimationObject> getAnimationObjectList() {
        return mAnimationObjectList;
    }

    /**
     * @return 字幕类型
     */
    public CaptionType getCaptionType() {
        return mCaptionType;
    }

    /**
     * @param type <p> 1. {@link CaptionType#sub} 普通字幕，最外层 </p>
     *             <p> 2. {@link CaptionType#special} 构成普通字幕的组成单元。</p>
     */
    public void setCaptionType(CaptionType type) {
        mCaptionType = type;
    }

    public boolean isEditing() {
        return mView != null;
    }

    /**
     * *   编辑模式,同一时间只能编辑一个字幕
     */
    public void editCaptionMode() throws InvalidArgumentException {
        // Needs setVirtualVideo first, because the view is created from the player's context and
        // added to its word layout.
        if (mPlayer == null || mVirtualVideo == null) {
            throw new InvalidArgumentException("editCaptionMode   invalid  player. .");
        }
        // A caption already open is closed without saving, which pushes the current pieces through
        // updateCaption before the view is rebuilt.
        if (isEditing()) {
            quitEditCaptionMode(false);
        }
        // Recomputes mShowRect and centerPointF from the current layout size before they are
        // turned into pixels below.
        applyParams();
        if (mView == null) {
            // Turns the fractional center into pixels for the view. A 0.25,0.5 center on a
            // 1080x1920 parent gives 270,960.
            mImageCenterPoint.set((int) (this.parentSize[0] * (this.centerPointF[0])), (int) (this.parentSize[1] * (this.centerPointF[1])));
            float mBaseScale = getScale();
            this.mView = new CaptionDrawView(mPlayer.getContext(), 0, getText(), getTextColor(), getFontFilePath(), mStyleDisf, new Point(this.parentSize[0], this.parentSize[1]), new Point(mImageCenterPoint), (int) getFontSize(), mStrokeColor, mBgPath, type, mTextRectF, lashen, onlyone, frameList, timeArrays, mCaptionType, new PointF(this.centerPointF[0], this.centerPointF[1]), mNinePitchF, getAlignment(), new Rect(mShowRect), mTextColorAlpha, mTextStrokeAlpha, mTextStrokeWidth, mBold, mItalic, mIsShadow, mShadowColor, mShadowWidth, mBGColor, bAutoWrap, 0
            );
            // Frame, text, alignment, scale, center and rotation are set again after construction,
            // matching the order draw2PNG uses so that the preview and the saved render agree.
            this.mView.updateFrameParams(type, mTextRectF, frameList, timeArrays, lashen, onlyone, new PointF(this.centerPointF[0], this.centerPointF[1]), mNinePitchF, mShowRect, mStyleDisf, bAutoWrap, 0);
            updateText(this.mView);
            this.mView.setTextAlginTypeInvalidate(getAlignment());
            this.mView.setInputTextColor(getTextColor());
            this.mView.setDisf(mBaseScale);
            this.mView.setCenterUpdate(new Point(mImageCenterPoint));
            this.mView.setRotateInvalidate(getRotateCaption());
            if (mFlower) {
                this.mView.applyFlowerStyle(mFlowerTextColor, mPosition, mBitmap, mCenterColor, mOutermostColor, mBlurMask,
                        mBackground, mBgColor, mBgStrokeColor, mBgNum, mBgDistance);
            }
            // The view is tagged with this caption so that code working with the layout's children
            // can find the owning object.
            mPlayer.getWordLayout().addView(this.mView);
            mView.setTag(this);
        }
    }

    /**
     * 刷新编辑中的字幕视图
     */
    public void onResume() {
        if (null != mView) {
            mView.invalidate();
        }
    }

    /**
     * 获取顶点的坐标
     */
    public List<PointF> getListPoint() {
        // While editing, the view's current points are returned instead of the stored backup.
        if (mView != null) {
            return mView.getListPoint();
        }
        return mBackupListPointF;
    }

    /**
     * 设置顶点备份
     */
    public void updatePointFList(List<PointF> listPointF) {
        this.mBackupListPointF = listPointF;
    }

    /**
     * 是否处于编辑模式
     */
    public boolean isEdit() {
        return mIsEdit;
    }

    /**
     * @see #quitEditCaptionMode(boolean)
     */
    public void removeCaption() {
        // Marked even when nothing is bound; removal is delegated to VirtualVideo.deleteCaption.
        mIsEdit = true;
        if (null == mVirtualVideo || null == mPlayer) {
            Log.e(TAG, "removeCaption: 没有绑定虚拟视频或播放器");
            return;
        }
        mVirtualVideo.deleteCaption(mPlayer, this);
    }

    /*
     *   退出编辑模式
     *   isSave 是否保存编辑
     *   退出编辑模式需要手动调用当前函数
     */
    public void quitEditCaptionMode(boolean isSave) {
        // Always passes clearVideoBsd as true, so a call without saving still pushes the current
        // pieces to the editor.
        quitEditCaptionMode(isSave, true);

    }

    /**
     * Read-back from the view happens before removeView, because saveDisplay depends on the view's
     * left, top, right and bottom.
     */
    public void quitEditCaptionMode(final boolean isSave, boolean clearVideoBsd) {
        if (mView != null) {
            if (mPlayer != null) {
                if (null == mPlayer.getWordLayout()) {
                    Log.e(TAG, "quitEditCaptionMode: >>wordlayout is null");
                } else {
                    saveDisplay();
                    // The new center is the middle of the view bounds just saved, so a drag made
                    // in the view carries over to later renders.
                    centerPointF[0] = mDisplayRectF.centerX();
                    centerPointF[1] = mDisplayRectF.centerY();
                    mImageCenterPoint.set((int) (this.parentSize[0] * (this.centerPointF[0])), (int) (this.parentSize[1] * (this.centerPointF[1])));
                    mScale = mView.getDisf();
                    mShadowColor = mView.getShadowColor();
                    mCharSequence = this.mView.getText();
                    // The styled text from the view is also flattened to a String so that getText
                    // and parceling see the edit.
                    mText = mCharSequence.toString();
                    mFontPath = mView.getTTFlocal();
                    mPlayer.getWordLayout().removeView(this.mView);
                }
            }
            // Captured even when the player or word layout is missing, so getListPoint still has
            // points after the view is released.
            mBackupListPointF = mView.getListPoint();
            mView.release();
            mView = null;
        }
        // Saving re-renders through apply, which also updates the editor, and then refreshes the
        // player; any exception is printed, not thrown.
        if (isSave) {

            try {
                apply();
                if (null != mPlayer) {
                    mPlayer.refresh();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // Without saving, the existing pieces are pushed again only when clearVideoBsd is
            // true.
            if (null != mVirtualVideo && clearVideoBsd) {
                updateCaption(mVirtualVideo);
            }
            if (null != mPlayer) {
                mPlayer.refresh();
            }
        }
    }


    /**
     * Converts the view's pixel bounds into fractions of the parent. A left of 270 on a 1080-wide
     * parent gives 0.25. Without a view, mDisplayRectF keeps its last value.
     */
    private void saveDisplay() {
        final float wf = this.parentSize[0];
        final float hf = this.parentSize[1];
        if (mView != null) {
            final float l = mView.getLeft() / wf;
            final float t = mView.getTop() / hf;
            final float r = mView.getRight() / wf;
            final float b = mView.getBottom() / hf;
            mDisplayRectF.set(l, t, r, b);
        }
    }

    /**
     * 获取屏幕的相对位置, 预览容器尺寸发生变化时会改变。
     * 可用于模拟当前预览窗口所在位置ui显示。
     *
     * @return 相对显示区域
     */
    /**
     * The text's box inside the style's frame (0..1 of the frame).
     */
    public RectF getTextRectF() {
        return mTextRectF;
    }

    /**
     * Refreshes from the view when one is open and returns a copy, so callers cannot change the
     * stored rect.
     */
    public RectF getCaptionDisplayRectF() {
        saveDisplay();
        return new RectF(mDisplayRectF);
    }

    /**
     * 获取字幕缩放(范围在{@link #MIN_SCALE}-{@link #MAX_SCALE})
     */
    public float getScale() {
        // Reading the scale while editing also stores the view's value back into mScale.
        if (mView != null) {
            return mScale = mView.getDisf();
        } else {
            return mScale;
        }
    }

    /**
     * 更新字幕大小,具体范围请参考{@link #getScale()}
     */
    public void setScale(float value) {
        // The value is not clamped here; setShowRectF is the caller that keeps it within
        // MIN_SCALE..MAX_SCALE.
        mScale = value;
        if (mView != null) {
            mView.setDisf(value);
        }
    }

    /**
     * 在原有基础上进行缩放,发生的累加效应
     * 注意该方法仅用于字幕编辑状态下调用
     */
    public void offSetScale(float offset) {
        // Zero offsets, or calls made while no view is open, are ignored, and mScale is not
        // changed here.
        if (offset != 0 && mView != null) {
            mView.offsetScale(offset);
        }
    }

    /**
     * 字幕释放所有文字缓存
     */
    public void recycle() {
        // The bound object is cast to a HashMap of SEO lists, so binding any other type makes this
        // throw ClassCastException. Each SEO is released, the map is cleared and the binding
        // removed.
        final Object object = getBindInternalObject();
        if (null != object) {
            HashMap<String, ArrayList<SEO>> map = (HashMap<String, ArrayList<SEO>>) object;
            for (Map.Entry<String, ArrayList<SEO>> entry : map.entrySet()) {
                if (null != entry) {
                    ArrayList<SEO> list = entry.getValue();
                    for (SEO seo : list) {
                        if (null != seo) {
                            seo.release();
                        }
                    }
                }
            }
            map.clear();
            bindInternalObject(null);
        }
        // With list empty, the next applyPosition or setShowRectF runs a full apply again.
        list.clear();
    }

    /**
     * 传入界面配置参数进行保存为一个贴图
     */
    public void apply() throws InvalidArgumentException {
        apply(true);
    }

    /***
     * 传入界面配置参数进行保存为一个贴图
     * @param autoApply 是否自动更新到虚拟视频
     * 详细文档请参考 {@link #apply()}
     */
    public void apply(boolean autoApply) throws InvalidArgumentException {
        // Clearing mIsEdit and setting isMoved means later applyParams calls keep the position
        // saved in mDisplayRectF.
        mIsEdit = false;
        isMoved = true;
        final float wf = this.parentSize[0];
        final float hf = this.parentSize[1];
        final float baseScale = getScale();
        // Pixel center used by the off-screen render. A 0.5,0.5 center on 1080x1920 gives 540,960.
        final Point tempCenterPoint = new Point((int) (centerPointF[0] * wf), (int) (centerPointF[1] * hf));
        CaptionLiteObject bgobj = null;
        CaptionLiteObject textObj = null;
        /*
        支持序列帧分：文字文件帧 ，背景文件帧
         */
        if (frameList.size() > 1) {
            // With several frames, only the text is rendered to a bitmap. The background piece
            // reuses the first frame file and copies the text piece's area, angle and timeline,
            // then adds every later frame at the time MiscUtils.ms2s gives for it.
            textObj = draw2PNG(tempCenterPoint, baseScale, CaptionDrawView.SaveState.STATE_SAVE_TEXT, wf, hf);
            bgobj = new CaptionLiteObject(ContextProvider.getContext(), frameList.get(0).path);
            bgobj.setShowRectF(new RectF(textObj.getShowRectF()));
            bgobj.setAngle(textObj.getAngle());
            bgobj.setTimelineRange(textObj.getTimelineStart(), textObj.getTimelineEnd());
            bgobj.setCaptionAnimation(mImageAnim);
            for (int i = 1; i < frameList.size(); i++) {
                final FrameInfo fInfo = frameList.get(i);
                bgobj.addMediaFilePath(MiscUtils.ms2s(fInfo.time), fInfo.path);
            }
        } else if (frameList.size() == 1 && FileUtils.isExist(frameList.get(0).path)) {
            //只有一帧文件,代表为纯图片
            bgobj = draw2PNG(tempCenterPoint, baseScale, CaptionDrawView.SaveState.STATE_SAVE, wf, hf);
        }
        addSub(bgobj, textObj);
        // The pieces are new objects, so the custom animation list has to be applied to them
        // again.
        if (null != mAnimationObjectList && mAnimationObjectList.size() > 0) {
            applyAnimList(mAnimationObjectList);
        }
        isApplyEd = true;
        // Passing false builds the pieces without pushing them to the editor.
        if (autoApply) {
            if (null != mVirtualVideo) {
                updateCaption(mVirtualVideo);
            }
        }
    }

    /**
     * Builds a throwaway CaptionDrawView with the same settings as the editing view, in the same
     * order, draws it to a bitmap and releases it. The result is one piece whose area is the drawn
     * content in parent fractions.
     */
    private CaptionLiteObject draw2PNG(Point tempCenterPoint, float baseScale, CaptionDrawView.SaveState state, final float wf, final float hf) {
        CaptionDrawView mViewTmpview = new CaptionDrawView(ContextProvider.getContext(), 0, getText(), getTextColor(), getFontFilePath(), mStyleDisf, new Point(this.parentSize[0], this.parentSize[1]), new Point(tempCenterPoint), (int) getFontSize(), mStrokeColor, mBgPath, type, mTextRectF, lashen, onlyone, frameList, timeArrays, mCaptionType, new PointF(this.centerPointF[0], this.centerPointF[1]), mNinePitchF, getAlignment(), new Rect(mShowRect), mTextColorAlpha, mTextStrokeAlpha, mTextStrokeWidth, mBold, mItalic, mIsShadow, mShadowColor, mShadowWidth, mBGColor, bAutoWrap, 0);
        mViewTmpview.setSaveState(state);
        mViewTmpview.updateFrameParams(type, mTextRectF, frameList, timeArrays, lashen, onlyone, new PointF(this.centerPointF[0], this.centerPointF[1]), mNinePitchF, mShowRect, mStyleDisf, bAutoWrap, 0);
        updateText(mViewTmpview);
        mViewTmpview.setTextAlginTypeInvalidate(getAlignment());
        mViewTmpview.setInputTextColor(getTextColor());
        mViewTmpview.setDisf(baseScale);
        mViewTmpview.setCenterUpdate(tempCenterPoint);
        mViewTmpview.setRotateInvalidate(getRotateCaption());
        if (mFlower) {
            mViewTmpview.applyFlowerStyle(mFlowerTextColor, mPosition, mBitmap, mCenterColor, mOutermostColor, mBlurMask, mBackground, mBgColor, mBgStrokeColor, mBgNum, mBgDistance);
        }
        Rect test = new Rect(mViewTmpview.getLeft(), mViewTmpview.getTop(), mViewTmpview.getRight(), mViewTmpview.getBottom());
        // The display rect is refreshed from the off-screen view's bounds, which keeps it in step
        // with the saved render.
        mDisplayRectF.set(test.left / wf, test.top / hf, test.right / wf, test.bottom / hf);
        final boolean isTextOnly = state == CaptionDrawView.SaveState.STATE_SAVE_TEXT;
        Rect fsbox = new Rect();
        // drawToBitmap fills fsbox with the painted area relative to the view, used below to trim
        // the area to the drawn content.
        Bitmap bitmap = mViewTmpview.drawToBitmap(fsbox);
        mBackupListPointF = mViewTmpview.getListPoint();

        mViewTmpview.release();
        // Adds the content box to the view origin. A view left of 100 with fsbox.left 12 and width
        // 200 gives 112..312, which is about 0.104..0.289 of a 1080-wide parent.
        int left = test.left + fsbox.left;
        int top = test.top + fsbox.top;
        int right = left + fsbox.width();
        int bottom = top + fsbox.height();
        return createSubObject(bitmap, test, isTextOnly, wf, hf, new RectF(left / wf, top / hf, right / wf, bottom / hf));
    }
    /*
     *  指定输出预览尺寸
     */
    public void setNewPreviewSize(int mPreviewWidth, int mPreviewHeight) {
        // Video size used by createSubObject to map areas in expanding fit mode; zero means it is
        // read from the player instead.
        mOutVideoWidth = mPreviewWidth;
        mOutVideoHeight = mPreviewHeight;
    }

    private CaptionLiteObject createSubObject(final Bitmap tempBitmap, Rect test, boolean isTextOnly, float wf, float hf, RectF showRectF) {
        /* 缩放bitmap 进行优化*/
        Bitmap sbitmap = BitmapUtils.scaleBitmap(tempBitmap, maxWH);
        byte[] byteArr = BitmapUtils.bitmap2Bytes(sbitmap);
        CaptionLiteObject drawBgObj = new CaptionLiteObject(byteArr, sbitmap.getWidth(), sbitmap.getHeight());
        drawBgObj.setTimelineRange(getTimelineStart(), getTimelineEnd());
        if (sbitmap != tempBitmap) {
            sbitmap.recycle();
        }
        tempBitmap.recycle();
        RectF previewRectF = new RectF();
        // Only the expanding fit mode moves the area; every other mode, or no player, uses
        // showRectF as it is.
        if (null != mPlayer && mPlayer.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
            if (0 == mOutVideoWidth || 0 == mOutVideoHeight) {
                mOutVideoWidth = mPlayer.getVideoWidth();
                mOutVideoHeight = mPlayer.getVideoHeight();
            }
            // Compares the video's aspect ratio with the layout's, and when they differ finds the
            // size the video has when stretched to cover the layout.
            float videoR = (mOutVideoWidth + 0.0f) / (mOutVideoHeight);
            float wordlayoutR = (wf + 0.0f) / (hf);
            if (videoR != wordlayoutR) {
                float outw, outh;
                float r = wf / (mOutVideoWidth + 0.0f);
                float r2 = hf / (mOutVideoHeight + 0.0f);
                // For a 1080x1080 layout and a 1920x1080 video, r is 0.5625 and r2 is 1, so the
                // height branch gives outw 1920 and outh 1080, and scrollX becomes 420.
                if (r >= r2) {
                    //以宽为准
                    outh = wf / videoR;
                    outw = wf;
                } else {
                    //以高为准
                    outw = hf * videoR;
                    outh = hf;
                }
                final float halfDiff_w = (outw - wf);
                final float halfDiff_h = (outh - hf);
                final int scrollX = (int) (halfDiff_w / 2.0f);
                final int scrollY = (int) (halfDiff_h / 2.0f);
                // The area is shifted by the overflow and divided by the stretched size. A left of
                // 0.5 becomes 540 + 420 = 960, and 960/1920 = 0.5. When nothing overflows,
                // showRectF is used unchanged.
                if (scrollX > 0 || scrollY > 0) {
                    test = new Rect((int) (showRectF.left * wf) + scrollX, (int) (showRectF.top * hf) + scrollY, (int) (showRectF.right * wf) + scrollX, (int) (showRectF.bottom * hf) + scrollY);
                    previewRectF.set(test.left / outw, test.top / outh, test.right / outw, test.bottom / outh);
                } else {
                    previewRectF.set(showRectF);
                }
            } else {
                previewRectF.set(showRectF);
            }
        } else {
            previewRectF.set(showRectF);
        }
        // The text piece gets the text animation, and the combined or background piece gets the
        // image animation.
        if (isTextOnly) {
            drawBgObj.setCaptionAnimation(mTextAnim);
        } else {
            drawBgObj.setCaptionAnimation(mImageAnim);
        }
        drawBgObj.setShowRectF(previewRectF);
        // The angle is negated and rounded to whole degrees for the piece.
        drawBgObj.setAngle(-Math.round(mRotateCaption));

        return drawBgObj;
    }

    /**
     * 获取字幕列表
     */
    public ArrayList<CaptionLiteObject> getList() {
        // Returns the live list, so changes made by the caller affect what updateCaption sends.
        return list;
    }

    /**
     * Replaces the pieces and keeps the order background first, text second that setTextAnim and
     * setImageAnim depend on.
     */
    private void addSub(CaptionLiteObject bgobj, CaptionLiteObject textObj) {
        list.clear();
        if (bgobj != null) {
            list.add(bgobj);
        }

        if (textObj != null) {
            list.add(textObj);
        }
    }

    /**
     * 移动至草稿路径。
     * @param thumbDir 草稿目录
     */
    public void moveToDraft(String thumbDir) {
        // Each piece is swapped for the one returned by its moveToDraft. The old file is deleted
        // only when it had a path and the new piece is at a different path.
        final int size = list.size();
        for (int i = 0; i < size; i++) {
            final CaptionLiteObject obj = list.get(i);
            final String backup = obj.getPath();
            CaptionLiteObject temp = obj.moveToDraft(thumbDir);
            list.set(i,temp);
            if (!TextUtils.isEmpty(backup)) {
                if (null != temp && !backup.equals(temp.getPath())) {
                    FileUtils.deleteAll(backup);
                }
            }
        }
    }

    /**
     * Returns 0 when no player or word layout is bound, which turns fractional positions into
     * pixel 0.
     */
    private int getWordLayoutWidth() {
        int w = 0;
        if (mPlayer != null) {
            View view = mPlayer.getWordLayout();
            if (view != null) {
                w = view.getWidth();
            }
        }
        return w;
    }

    private int getWordLayoutHeight() {
        int h = 0;
        if (mPlayer != null) {
            View view = mPlayer.getWordLayout();
            if (view != null) {
                h = view.getHeight();
            }
        }
        return h;
    }

    /**
     * 设置字幕的时间线范围，单位秒
     */
    public void setTimelineRange(final float start, final float end) {
        // Updates the editor right away.
        setTimelineRange(start, end, true);
    }

    /**
     * 设置字幕的时间线范围，单位秒
     *
     * @param isUpdate 是否立即更新字幕
     */
    public void setTimelineRange(final float start, final float end, boolean isUpdate) {
        // An unchanged range returns early, without touching the pieces or updating the editor.
        if (this.mStartTimeline != start || this.mEndTimeline != end) {
            this.mStartTimeline = start;
            this.mEndTimeline = end;
            if (null != list) {
                final int size = list.size();
                for (int i = 0; i < size; i++) {
                    final CaptionLiteObject obj = list.get(i);
                    // Every piece gets the same range, so the background and text pieces stay in
                    // sync.
                    obj.setTimelineRange(this.mStartTimeline, this.mEndTimeline);
                }
                if (isUpdate) {
                    // updateCaption still does nothing before apply or while the player is
                    // playing.
                    updateCaption(mVirtualVideo);
                }
            }
        }
    }

    /**
     * @return 获取开始时间
     */
    public float getTimelineStart() {
        return mStartTimeline;
    }

    /**
     * @return 获取结束时间
     */
    public float getTimelineEnd() {
        return mEndTimeline;
    }

    /**
     * 设置文字
     */
    public void setText(String text) {
        // Clearing the styled text makes updateText use this string; null is stored as an empty
        // string.
        mCharSequence = null;
        if (text == null) {
            text = "";
        }
        mText = text;
        if (mView != null) {
            mView.setInputText(mText);
        }
    }

    /**
     * 设置缎带字幕
     */
    public void setFlower(boolean mFlower) {
        // Only toggles the flag; the colors and bitmap come from the other setFlower overload.
        this.mFlower = mFlower;
        if (null != mView) {
            mView.setFlower(mFlower);
        }
    }

    /**
     * 设置缎带字幕
     */
    public void setFlower(int[] colors, float[] position, Bitmap bitmap, int centerColor, int outermostColor, boolean maskChecked,boolean isShowBg, int bgColor, int bgStrokeColor, int bgNum, float[] bgDistance) {
        // Arrays and bitmap are stored by reference, so later changes made by the caller to them
        // show up in this caption.
        mFlower = true;
        mBitmap = bitmap;
        mFlowerTextColor = colors;
        mPosition = position;
        mCenterColor = centerColor;
        mOutermostColor = outermostColor;
        mBlurMask = maskChecked;
        mBackground = isShowBg;
        mBgColor = bgColor;
        mBgStrokeColor=bgStrokeColor;
        mBgNum = bgNum;
        mBgDistance = bgDistance;
        if (null != mView) {
            mView.applyFlowerStyle(colors, position, bitmap, centerColor, outermostColor, maskChecked, isShowBg, bgColor, bgStrokeColor,bgNum, bgDistance);
        }
    }

    /**
     * 设置缎带字幕颜色
     */
    public void setFlowerColor(int flowerTextColor) {
        // Ignored unless the flower style is on. A single color becomes a two-stop gradient of
        // that color at positions 0 and 1.
        if (mFlower) {
            mFlowerTextColor = new int[]{flowerTextColor, flowerTextColor};
            mPosition = new float[]{0.0f, 1f};
            if (null != mView) {
                mView.setFlowerColor(flowerTextColor);
            }
        }
    }

    /**
     * 设置文字
     */
    public void setText(CharSequence text) {
        // The styled text is kept for rendering. A null value stores an empty mText but is passed
        // to the view as null.
        mCharSequence = text;
        if (text != null) {
            this.mText = mCharSequence.toString();
        } else {
            mText = "";
        }
        if (null != mView) {
            mView.setInputText(text);
        }
    }

    /**
     * 获取文字
     */
    public String getText() {
        return mText;
    }

    /**
     * 设置对齐
     */
    public void setTextAlignment(final int align) {
        // Clamps to 0..2: 5 becomes 2 and -1 becomes 0.
        mTextAlign = Math.max(0, Math.min(2, align));
        if(null!=mView) {

            mView.setTextAlginTypeInvalidate(getAlignment());
        }
    }

    /**
     * ALIGN_NORMAL and ALIGN_OPPOSITE follow the text direction, so left and right swap for
     * right-to-left text.
     */
    private Layout.Alignment getAlignment() {
        Layout.Alignment align = Layout.Alignment.ALIGN_CENTER;
        if (mTextAlign == 0) {
            align = Layout.Alignment.ALIGN_NORMAL;
        } else if (mTextAlign == 2) {
            align = Layout.Alignment.ALIGN_OPPOSITE;
        }
        return align;
    }

    /**
     * 获取文字对齐方式
     */
    public int getTextAlignment() {
        return mTextAlign;
    }

    /**
     * 设置阴影效果
     */
    public void setShadow(boolean isShow) {
        mIsShadow = isShow;
        if (null != mView) {
            mView.setShadow(isShow);
        }
    }

    /**
     * 是否显示阴影
     */
    public boolean getShadow() {
        return mIsShadow;
    }

    /**
     * 设置粗体效果
     */
    public void setBold(boolean isBold) {
        mBold = isBold;
        if (null != mView) {
            mView.setBold(isBold);
        }
    }

    /**
     * 是否显示粗体
     */
    public boolean getBold() {
        return mBold;
    }

    /**
     * 设置斜体
     */
    public void setItalic(boolean isItalic) {
        mItalic = isItalic;
        if (null != mView) {
            mView.setItalic(isItalic);
        }
    }

    /**
     * 是否显示斜体
     */
    public boolean getItalic() {
        return mItalic;
    }

    /**
     * 设置字体颜色
     *
     * @see Color
     */
    public void setTextColor(int color) {
        mTextColor = color;
        if (null != mView) {
            mView.setInputTextColor(color);
        }
    }

    /**
     * 设置文字透明度
     */
    public void setTextColorAlpha(int alpha) {
        mTextColorAlpha = alpha;
        if (null != mView) {

            mView.setInputTextColorAlpha(alpha);
        }
    }

    /**
     * 设置描边颜色透明度
     *
     * @param alpha 0-255
     */
    public void setTextStrokeAlpha(int alpha) {
        mTextStrokeAlpha = alpha;
        if (null != mView) {
            mView.setInputTextStrokeAlpha(alpha);
        }
    }

    /**
     * 设置描边宽度
     *
     * @param width 描边宽度
     */
    public void setTextStrokeWidth(float width) {
        mTextStrokeWidth = width;
        if (null != mView) {
            mView.setInputTextStrokeWidth(width);
        }
    }


    /**
     * 获取字幕颜色
     */
    public int getTextColor() {
        return mTextColor;
    }

    /**
     * 获取字体 透明度
     *
     * @return 返回0-255 ，255 为完全不透明
     */
    public int getTextColorAlpha() {
        return mTextColorAlpha;
    }

    /**
     * 字体描边颜色透明度 范围 0 - 255,255 为完全不透明
     *
     * @return 0-255
     */
    public int getTextStrokeAlpha() {
        return mTextStrokeAlpha;
    }

    /**
     * 字体描边宽度
     */
    public float getTextStrokeWidth() {
        return mTextStrokeWidth;
    }

    /**
     * 设置描边颜色
     *
     * @see Color
     */
    public void setStrokeColor(int color) {
        mStrokeColor = color;
        if (null != mView) {
            mView.setStrokeColor(color);
        }
    }

    /**
     * 获取描边颜色
     */
    public int getStrokeColor() {
        return mStrokeColor;
    }

    /**
     * 设置字幕阴影颜色
     */
    public void setShadowColor(int color) {
        mShadowColor = color;
        if (null != mView) {
            mView.setShadowColor(color);
        }
    }

    /**
     * 设置自动换行
     */
    public void setAutoWrap(boolean autoWrap) {
        // Not forwarded to an open view; it takes effect at the next editCaptionMode or apply.
        bAutoWrap = autoWrap;
    }

    /**
     * 设置字幕背景色
     */
    public void setBackground(int color) {
        mBGColor = color;
        if (null != mView) {
            mView.setBGColor(color);
        }
    }

    /**
     * 获取字幕背景色
     */
    public int getBackground() {
        return mBGColor;
    }

    /**
     * 设置阴影宽度，最大为20
     */
    public void setShadowWidth(float shadowPx) {
        // Caps the width at 20 (30 becomes 20) with no lower bound, and the view receives the
        // capped value.
        mShadowWidth = Math.min(shadowPx, 20);
        if (null != mView) {
            mView.setShadowWidth(mShadowWidth);
        }
    }

    /**
     * 获取阴影宽度
     */
    public float getShadowWidth() {
        return mShadowWidth;
    }

    /**
     * 获取阴影色值
     */
    public int getShadowColor() {
        return mShadowColor;
    }

    private float getFontSize() {
        return mFontSize;
    }

    /**
     * 通过路径设置字体
     */
    public void setFontByFilePath(String filepath) {
        mFontPath = filepath;
        if (null != mView) {
            mView.setTTFLocal(filepath);
        }
    }

    /**
     * Only stores the value; it reaches the view on the next editCaptionMode, draw2PNG or
     * setFrameArray.
     */
    public void updateStyleDisf(float sdisf) {
        mStyleDisf = sdisf;
    }

    /**
     * 设置字幕区域时间线
     *
     * @see TimeArray
     */
    @Deprecated
    public void setFrameArray(int layoutId, RectF showRectF, RectF filldRectF, SparseArray<FrameInfo> arry, ArrayList<TimeArray> times, boolean islashen, RectF ninePitch, boolean onlyOne) throws InvalidArgumentException {
        // Keeps the current style scale as the scale to use.
        setFrameArray(layoutId, showRectF, filldRectF, arry, times, islashen, ninePitch, onlyOne, mStyleDisf);
    }

    /**
     * 设置字幕区域时间线
     *
     * @see TimeArray
     */
    public void setFrameArray(int layoutId, RectF showRectF, RectF filldRectF, SparseArray<FrameInfo> arry, ArrayList<TimeArray> times, boolean islashen, RectF ninePitch, boolean onlyOne, float mDisf) throws InvalidArgumentException {
        // Null or empty areas and an empty frame array are rejected before any field changes. A
        // stretched style also needs a non-empty nine-patch rect.
        if (showRectF == null || filldRectF == null || arry == null) {
            throw new InvalidArgumentException("setFrameArray 参数不能为null");
        }
        if (showRectF.isEmpty() || filldRectF.isEmpty() || arry.size() == 0) {
            throw new InvalidArgumentException("setFrameArray 参数异常");
        }
        if (islashen && (ninePitch == null || ninePitch.isEmpty())) {
            throw new InvalidArgumentException("setFrameArray 拉伸区域异常");
        }
        pid = 0;
        // The scale is reset to the style's own value, which drops any earlier user zoom.
        mScale = mDisf;
        updateStyleDisf(mDisf);
        mShowRectF = new RectF(showRectF);
        type = layoutId;
        mTextRectF = new RectF(filldRectF);
        mNinePitchF = new RectF(ninePitch);
        // Frames are taken in SparseArray key order, and their keys are dropped.
        frameList = new ArrayList<>();
        if (null != arry) {
            int size = arry.size();
            for (int i = 0; i < size; i++) {
                frameList.add(arry.valueAt(i));
            }
        }
        if (frameList.size() > 0) {
            mBgPath = frameList.get(0).path;
        }
        // The time entries are replaced rather than appended, and a null times argument leaves the
        // list empty.
        if (timeArrays == null) {
            timeArrays = new ArrayList<>();
        } else {
            timeArrays.clear();
        }
        if (times != null) {
            int size = times.size();
            for (int i = 0; i < size; i++) {
                timeArrays.add(times.get(i));
            }
        }
        lashen = islashen;
        onlyone = onlyOne;
        // Saving the view bounds before applyParams lets a moved caption keep its center when the
        // style changes.
        saveDisplay();
        applyParams();
        if (null != mView) {
            mView.updateFrameParams(type, mTextRectF, frameList, timeArrays, lashen, onlyone, new PointF(this.centerPointF[0], this.centerPointF[1]), mNinePitchF, mShowRect, mStyleDisf, bAutoWrap, 0);
            // The pixel center is rebuilt from parentSize, not from the layout size, before it is
            // sent to the view.
            mImageCenterPoint = new Point((int) (parentSize[0] * centerPointF[0]), (int) (parentSize[1] * centerPointF[1]));
            mView.setCenterUpdate(new Point(mImageCenterPoint));
        }
    }

    /**
     * 设置单帧位图字幕
     */
    public void setFrameArray(int layoutId, RectF showRectF, RectF filldRectF, String peth, boolean islashen, RectF ninePitch, boolean onlyOne, float mDisf) throws InvalidArgumentException {
        // One frame at time 0 with the given file, and no time entries.
        SparseArray<FrameInfo> arry = new SparseArray<>();
        arry.put(0, new FrameInfo(0, peth));
        setFrameArray(layoutId, showRectF, filldRectF, arry, null, islashen, ninePitch, onlyOne, mDisf);
    }

    /**
     * 根据预览容器尺寸计算显示区域与中心点
     */
    private void applyParams() {
        // Does nothing without a player, so mShowRect keeps its previous pixels.
        if (mPlayer != null) {
            final int w = getWordLayoutWidth();
            final int h = getWordLayoutHeight();
            // A show rect from 0.3 to 0.6 on a 1080-wide layout gives pixels 324 to 648.
            mShowRect = new Rect((int) (mShowRectF.left * w),
                    (int) (mShowRectF.top * h),
                    (int) (mShowRectF.right * w),
                    (int) (mShowRectF.bottom * h));
            // Once moved, the center comes from the saved display bounds; otherwise it is the
            // middle of the style's show rect.
            if (isMoved && mDisplayRectF != null && !mDisplayRectF.isEmpty()) {
                centerPointF[0] = mDisplayRectF.centerX();
                centerPointF[1] = mDisplayRectF.centerY();
                return;
            }
            centerPointF[0] = mShowRectF.centerX();
            centerPointF[1] = mShowRectF.centerY();

        }
    }

    /**
     * 获取字幕的字体文件路径
     */
    public String getFontFilePath() {
        return mFontPath;
    }

    /**
     * 获取字幕旋转角度
     */
    public float getRotateCaption() {
        return mRotateCaption;
    }

    /**
     * 旋转字幕,角度
     *
     * @see #getRotateCaption()
     */
    public void rotateCaption(float angle) {
        mRotateCaption = angle;
        if (null != mView) {
            mView.setRotateInvalidate(angle);
        }
    }

    /**
     * 初始化字幕中心点
     *
     * @see #offSetCenter(float, float)
     */
    public void setCenter(PointF point) {
        // Takes a fractional point and converts it with the word-layout size. 0.25,0.5 on
        // 1080x1920 gives 270,960. isMoved is set only when a view is open and the pixel point
        // changed.
        if (null != point) {
            final int w = getWordLayoutWidth();
            final int h = getWordLayoutHeight();
            int x = (int) (point.x * w);
            int y = (int) (point.y * h);
            centerPointF[0] = point.x;
            centerPointF[1] = point.y;
            if (!mImageCenterPoint.equals(x, y)) {
                mImageCenterPoint.set(x, y);
                if (null != mView) {
                    isMoved = true;
                    mView.setCenterUpdate(new Point(mImageCenterPoint));
                }
            }
        }
    }

    /**
     * 获取二维中心点
     */
    public PointF getCenter() {
        return new PointF(centerPointF[0], centerPointF[1]);
    }

    /**
     * 更新字幕显示区域
     */
    public void updateDisplayRectF(RectF rect) {
        // A null or empty rect is ignored; otherwise the center follows the middle of the new
        // rect.
        if (rect != null && !rect.isEmpty()) {
            mDisplayRectF.set(rect);
            setCenter(new PointF(rect.centerX(), rect.centerY()));
        }
    }

    /**
     * 应用字幕的位置变换
     */
    public void applyPosition() {
        applyPosition(false);
    }

    /**
     * When pieces exist they are pushed again, through the extended editor for bound captions when
     * isVeEditor is set and through updateCaption otherwise; when there are none, a full apply
     * builds them.
     */
    public void applyPosition(boolean isVeEditor) {
        if (list != null && list.size() > 0) {
            if (isVeEditor && null != mBindInternalObject) {
                mVirtualVideo.getExtVirtualVideo().setCaption(this);
            } else {
                updateCaption(mVirtualVideo);
            }
        } else {
            try {
                apply();
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 设置字幕显示区域
     *
     * @param dst 相对显示区域
     */
    public void setShowRectF(RectF dst) {
        // The display rect and center are updated first, and then the pieces are resized only when
        // the new scale stays in range.
        updateDisplayRectF(dst);
        if (list != null && list.size() > 0) {
            RectF old = getShowRectF();
            // The new scale is the width ratio times the current scale. An old width of 0.2 and a
            // new one of 0.3 at scale 1 give about 1.5.
            float temptf = dst.width() / old.width() * getScale();
            if (temptf >= MIN_SCALE && temptf <= MAX_SCALE) {
                setScale(temptf);
                for (CaptionLiteObject liteObject : list) {
                    liteObject.setShowRectF(dst);
                    liteObject.setAngle(-Math.round(mRotateCaption));
                }
            } else {
                // Out of range, the pieces and scale stay as they were, although the display rect
                // and center were already updated above.
                LogUtil.w(TAG, "setShowRectF: Zoom ratio is out of range :  " + temptf);
            }
        } else {
            try {
                apply();
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 获取相对区域
     */
    public RectF getShowRectF() {
        // Reports the first piece's area once pieces exist; before apply it falls back to the view
        // or saved display bounds.
        if (list != null && list.size() > 0) {
            return list.get(0).getShowRectF();
        }
        return getCaptionDisplayRectF();
    }

    /**
     * 初始化字幕中心点，偏移初始的默认值
     *
     * @see #setCenter(PointF)
     */
    public void offSetCenter(float x, float y) {
        // Offsets are fractions of the parent. 0.1 on a 1080-wide parent moves an open view by 108
        // pixels.
        if (0f != x || 0f != y) {
            centerPointF[0] += x;
            centerPointF[1] += y;
            if (null != mView) {
                isMoved = true;
                mView.offsetCenter((int) (x * this.parentSize[0]), (int) (y * this.parentSize[1]));
            }
        }
    }

    /**
     * 更新字幕到虚拟视频
     *
     * @param mVeMediaEditor 虚拟视频
     */
    public void updateCaption(VirtualVideo mVeMediaEditor) {
        // The editor is stored even when nothing is pushed. An update is sent only after apply,
        // with a bound player that is not playing.
        mVirtualVideo = mVeMediaEditor;
        if (isApplyEd) {
            if (null != mVeMediaEditor) {
                //引擎在播放时，禁止更新
                if (null != mPlayer && !mPlayer.isPlaying()) {
                    mVeMediaEditor.updateCaption(mPlayer, this);
                }
            }
        }
    }

    /**
     * 设置新文字,进行更新状态
     */
    private void updateText(CaptionDrawView viewSimple) {
        // Styled text takes priority so that spans set through setText(CharSequence) survive a
        // re-render.
        if (null != viewSimple) {
            if (null != mCharSequence) {
                viewSimple.setInputText(mCharSequence);
            } else {
                viewSimple.setInputText(getText());
            }
        }
    }

    /**
     * 描述
     *
     * @return 描述
     */
    @Override
    public int describeContents() {
        // Reports no special contents such as file descriptors.
        return 0;
    }

    /**
     * 写入序列化版本
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // The tag and version come first, followed by the blocks newest first and then the shared
        // tail; the order has to stay identical to the Parcel constructor's reads.
        parcel.writeString(VER_TAG);// using tag
        parcel.writeInt(VER);
        parcel.writeFloatArray(centerPointF);
        parcel.writeIntArray(this.parentSize);
        parcel.writeTypedList(frameList);
        parcel.writeByte(mFlower ? (byte) 1 : (byte) 0);
        parcel.writeIntArray(mFlowerTextColor);
        parcel.writeFloatArray(mPosition);
        parcel.writeInt(mCenterColor);
        parcel.writeInt(mOutermostColor);
        // The flower bitmap is written as an encoded byte array.
        parcel.writeByteArray(BitmapUtils.bitmap2Bytes(mBitmap));
        parcel.writeByte(mBlurMask ? (byte) 1 : (byte) 0);
        parcel.writeTypedList(mAnimationObjectList);
        parcel.writeByte(bAutoWrap ? (byte) 1 : (byte) 0);
        parcel.writeTypedList(mBackupListPointF);
        parcel.writeInt(mShadowColor);
        parcel.writeFloat(mShadowWidth);
        parcel.writeInt(mBGColor);
        parcel.writeFloat(mStartTimeline);
        parcel.writeFloat(mEndTimeline);
        parcel.writeParcelable(mTextAnim, i);
        parcel.writeParcelable(mImageAnim, i);
        // -1 marks a null type, matching the reader's check.
        parcel.writeInt(mCaptionType == null ? -1 : mCaptionType.ordinal());
        parcel.writeParcelable(mBasePoint, i);
        parcel.writeParcelable(mDisplayRectF, i);
        parcel.writeFloat(mScale);
        parcel.writeParcelable(mShowRectF, i);
        parcel.writeParcelable(mShowRect, i);
        parcel.writeTypedList(list);
        parcel.writeString(mText);
        parcel.writeInt(mTextAlign);
        parcel.writeByte(mIsShadow ? (byte) 1 : (byte) 0);
        parcel.writeByte(mBold ? (byte) 1 : (byte) 0);
        parcel.writeByte(mItalic ? (byte) 1 : (byte) 0);
        parcel.writeInt(mTextColor);
        parcel.writeInt(mTextColorAlpha);
        parcel.writeInt(mTextStrokeAlpha);
        parcel.writeFloat(mTextStrokeWidth);
        parcel.writeInt(mStrokeColor);
        parcel.writeFloat(mFontSize);
        parcel.writeString(mFontPath);
        parcel.writeParcelable(mTextRectF, i);
        parcel.writeSparseArray(frameArray);
        parcel.writeList(timeArrays);
        parcel.writeInt(type);
        parcel.writeByte(lashen ? (byte) 1 : (byte) 0);
        parcel.writeByte(onlyone ? (byte) 1 : (byte) 0);
        parcel.writeParcelable(mCenterPoint, i);
        parcel.writeParcelable(mTextRect, i);
        parcel.writeInt(mTextHeight);
        parcel.writeParcelable(mNinePitch, i);
        parcel.writeParcelable(mNinePitchF, i);
        parcel.writeString(mBgPath);
        parcel.writeInt(pid);
        parcel.writeFloat(mScaleCaption);
        parcel.writeFloat(mRotateCaption);
        parcel.writeParcelable(mImageCenterPoint, i);
        parcel.writeByte(isApplyEd ? (byte) 1 : (byte) 0);
        parcel.writeByte(isMoved ? (byte) 1 : (byte) 0);
        parcel.writeFloat(mStyleDisf);
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // Clears the bitmap reference before the superclass finalizer runs, which happens even
            // when release throws.
            release();
        } finally {
            super.finalize();
        }
    }

    /**
     * Drops the reference to the flower bitmap when this object is finalized. The bitmap may be
     * shared with copies or the caller, so it is not recycled here.
     */
    private void release() {
        if (null != this.mBitmap) {
            mBitmap = null;
        }
    }

    /**
     * 字幕类型
     */
    public enum CaptionType {
        /**
         * Stored in parcels by ordinal, so adding constants anywhere but at the end changes how
         * saved data decodes.
         */
        sub,/* 普通字幕 */

        /**
         * 多个普通字幕合并成一个 CaptionObject 的类型
         */
        special

    }
}
