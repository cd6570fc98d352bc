/*
 * Holds one editable video or picture clip: its source path, probed size, rotation and length,
 * plus the trim, timeline placement, speed or speed curve, audio, filter, mask, blend and
 * animation settings that callers build up through chained setters. Construction probes the file
 * once through EnhanceVideoEditor and releases the probe, after which only these fields describe
 * the media. The engine can bind render objects to it: a single ImageObject, a list of them, or
 * audio objects. While something is bound, many setters push their new value onto those objects at
 * once; otherwise only the field changes. Copies and drafts round-trip through writeToParcel and
 * readFromParcel, whose versioned layout lets parcels written by earlier revisions still be read.
 */
package com.alvaza.models;

import com.alvaza.doodle.Doodle;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.alvaza.AlvaZa;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InitializeException;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.internal.editor.modal.AspectRatioProvider;
import com.alvaza.internal.editor.utils.EditorUtils;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.internal.ExtMediaObject;
import com.alvaza.models.internal.SimpleAnimation;
import com.alvaza.models.internal.common.AnimationHost;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.render.GroupLinker;
import com.alvaza.utils.render.ContextProvider;
import com.alvaza.utils.render.MediaRefreshUtils;
import com.alvaza.utils.render.MusicFilterUtils;
import com.alvaza.utils.render.StoragePaths;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * 媒体对象
 * <p/>
 * - 视频/图片
 * - 时间,速度,音量
 * - 滤镜/动画
 */
public class MediaObject implements Parcelable, AspectRatioProvider, VisualFilterInterface, AnimationHost<MediaObject>, Pip {

    /**
     * VER_TAG marks a parcel that carries the versioned section, and VER is the revision written
     * now. readFromParcel reads each newer section only when the stored revision reaches the
     * number that section was added in.
     */
    private static final String VER_TAG = "181224mediaobj";
    public static final float DEFAULT_ALPHA = 1.0f;
    private static final int VER = 23;
    private static final String TAG = "MediaObject";
    public static final int DEFAULT_MIX_FACTOR = 100;
    /**
     * Companion engine-side object, created in every constructor and never replaced. The
     * selection, refresh and mark flags, the child group and the extra-draw listener used by
     * several methods here are all reached through it. It is transient and built fresh for each
     * instance, so a copy never shares the source's companion.
     */
    @SuppressWarnings("FieldCanBeLocal")
    private final transient ExtMediaObject mInternalObj;
    //外部入参
    private int mId;//慎用..最好不要给用户用, 不能界面直接显示
    private String mMediaPath;// 原始路径
    private String mMime = "image/jpeg";
    /**
     * Trim points are in seconds of the source. An end at or before the start, as for a still
     * picture where it is 0, makes getDurationNoneSpeed fall back to mIntrinsicDuration.
     */
    private float mTrimStart;// 素材剪-start , 属性与素材时间对应
    private float mTrimEnd;//素材剪-end

    /**
     * Placement on the output timeline in seconds, separate from the trim. For pictures,
     * setTimelineRange also rewrites the trim and intrinsic duration from this span.
     */
    private float mTimelineFrom;//时间线start, 属性与时间线时间对应
    private float mTimelineTo;//时间线end

    private float mAudioFadeIn;//in out 音频效果
    private float mAudioFadeOut;
    private int mixFactor = DEFAULT_MIX_FACTOR;
    private boolean mIndependentMixFactor;

    private float mAlpha = 1.0f;//透明度

    private float mSpeed = 1.0f;//速度
    private boolean mSpeedHoldPitch = false;//变速时是否不变调
    //变速曲线列表
    private List<SpeedCurvePoint> mSpeedCurvePoints;
    //变速曲线时对应的时长
    private float mDurationCurveSpeed;
    private boolean hasAudio;

    private AspectRatioFitMode aspectRatioFitMode = AspectRatioFitMode.KEEP_ASPECTRATIO;//素材适配模式

    private int mAngle = 0;//角度
    private int mOriginalAngle = 0;//原始角度
    private int mShowAngle = 0;//显示旋转角度
    private FlipType mFlipType = FlipType.FLIP_TYPE_NONE;

    /**
     * Display rect as fractions of the output frame, used while mShowByRectF is true.
     * getDisAspectRatio takes its shape first unless it is empty or exactly the full unit square.
     */
    private RectF mShowRectF = new RectF();//显示区域
    /**
     * Still written and read in the legacy parcel block so that block's field order stays fixed;
     * the crop itself is carried by mClipRect.
     */
    @Deprecated
    private transient RectF mClipRectF = new RectF();
    //对应源素材图片尺寸
    private Rect mClipRect = new Rect();

    private boolean mAudioMute = false;

    private MediaType mMediaType;
    private int mWidth;
    private int mHeight;
    /**
     * Source length in seconds from the probe. For a still picture it is the display time (3 s
     * after construction); for a motion picture shorter than 0.1 s it is forced to 1 s.
     */
    private float mIntrinsicDuration = 0;// 素材的原始时长,照片时表示默认时长

    private List<VisualFilterConfig> filterList;
    @Deprecated
    private List<AnimationObject> mAnimationObjects;
    private Object mTag = null;
    /**
     * The scene, doodle and bound render objects are transient and not parcelled, so copies and
     * reloaded media start without them. The copy constructor carries only the doodle over by
     * hand.
     */
    private transient Scene mBindScene;
    private transient Doodle mDoodle;
    private BeautyValue mBeautyValue;
    private int[] mSampleEQ;
    private float[] mGainEQ;

    private BlendFactorType mSrcFactor = BlendFactorType.BLEND_GL_SRC_ALPHA;
    private BlendFactorType mDstFactor = BlendFactorType.BLEND_GL_ONE_MINUS_SRC_ALPHA;
    private BlendEquationMode mMode = BlendEquationMode.EQUATION_GL_FUNC_ADD;
    private MaskObject mMaskObject;
    private VisualFilterConfig.AntiShake mShakeConfig;
    private MattingStrokeObject mMattingStroke;
    private VisualFilterConfig.BlurConfig mBlurConfig;
    private VisualFilterConfig.Panorama mPanoramaConfig;

    private boolean mBlendEnabled;
    private MusicFilterType mMusicFilterType = null; // 音效类型
    private MusicFilterType.MusicReverbOption[] mEchoParam = null;//回音参数
    private MusicFilterType.MusicReverbOption[] mReverbParam = null;//混响参数
    private float mPitch = 0.5f;//自定义音效
    /**
     * Quad corners used instead of mShowRectF when mShowByRectF is false. They are stored as the
     * caller's own PointF objects, so later changes to those points show through.
     */
    private PointF mLt, mRt, mLb, mRb;//对应素材图片上四个点
    private byte mMusicNsLevel;
    /**
     * Selects between mShowRectF and the four corner points. setShowRectF sets it true and
     * setShowPointFs sets it false, so whichever was called last decides.
     */
    private boolean mShowByRectF = true;
    /**
     * Bound render targets: either the single ImageObject or the list is in use, because binding
     * one clears the other. Setters such as setAlpha and setMixFactor push changes to whichever is
     * present.
     */
    private transient ImageObject mBindedImageObject;
    private transient List<AudioObject> mBindAEAudioList;//绑定的音频
    private transient List<ImageObject> mBindedImageList;
    private ArrayList<EffectInfo> mEffectInfos = null;
    private List<AnimationGroup> mAnimGroupList;
    private boolean clearImageDefaultAnimation = false;
    private boolean isMotionImage = false; // 是否为动图
    private boolean mEnableRepeat = false;
    private BlendParameters mBlendParameters;
    private boolean mBackgroundVisiable = false;
    /**
     * Background filter id. Only 65548 or 65547 pass setBackgroundFilterType, and the field starts
     * at the first.
     */
    private int mBackgroundFilterType = 65548;
    private float mBackgroundFilterParam = 0.1f;
    /**
     * In and out animations keyed by type 1 (in) and 2 (out), so each slot holds at most one.
     * Parcelled as a map from revision 13 on.
     */
    private HashMap<Integer, SimpleAnimation> mSimpleAnimationHashMap = new HashMap<>();
    private boolean mChildGroupEnabled = true;
    /**
     * Output aspect ratio given at bind time, passed through GroupLinker.roundFloat with a scale
     * of 2. It is 0 while nothing is bound.
     */
    private transient float mOutputAspectRatio = 0f;
    private boolean mForceSWDecoder = false;
    /**
     * Parcel entry point. createFromParcel goes through the private Parcel constructor, which
     * builds the companion and then calls readFromParcel.
     */
    public static final Creator<MediaObject> CREATOR = new Creator<MediaObject>() {
        @Override
        public MediaObject createFromParcel(Parcel source) {
            return new MediaObject(source);
        }

        @Override
        public MediaObject[] newArray(int size) {
            return new MediaObject[size];
        }
    };
    private VisualFilterConfig.ChromaKey mChromaKey;

    /**
     * 空对象构造
     */
    public MediaObject() {
        // Only the companion is created here; every other field keeps its declared default until
        // setters, applyMediaObjectParams or readFromParcel fill it.
        mInternalObj = new ExtMediaObject(this);
    }

    /**
     * Create a media object from an image or video file.
     *
     * @param context   app context
     * @param mediaPath media path
     */
    public MediaObject(Context context, String mediaPath) throws InvalidArgumentException {
        // Without AlvaZa initialized, the context provider is set up first so the media can still
        // be probed; if setup fails, this surfaces as an argument error.
        M media;
        if (AlvaZa.isInitialized()) {
            media = EnhanceVideoEditor.loadMediaItem(context, mediaPath);
        } else {
            try {
                ContextProvider.initializeAfterCrash(context);
                media = EnhanceVideoEditor.loadMediaItem(context, mediaPath);
            } catch (InitializeException e) {
                e.printStackTrace();
                throw new InvalidArgumentException("AlvaZa.isInitialized() is false , " + mediaPath);
            }
        }

        // The finally block releases the probe on every exit, including each
        // InvalidArgumentException thrown below, so a rejected path does not keep the probed item
        // open.
        try {
            if (media == null) {
                throw new InvalidArgumentException(mediaPath + " is not image or video");
            }
            mId = media.getId();
            // The probe reports milliseconds, so 12345 becomes 12.345 s. The trim starts out
            // covering the whole source.
            mIntrinsicDuration = media.getDuration() / 1000.0f;
            mTrimStart = 0f;
            mTrimEnd = mIntrinsicDuration;
            // The mime is lower-cased so the comparisons below also match upper-case forms such as
            // IMAGE/GIF.
            mMime = media.getMime().toLowerCase();

            if (media instanceof VideoObject) {
                mMediaType = MediaType.MEDIA_VIDEO_TYPE;
                // hasAudio takes whatever the VideoObject reports from isPitchPreserved.
                hasAudio = ((VideoObject) media).isPitchPreserved();
            } else if (media instanceof ImageObject) {
                mMediaType = MediaType.MEDIA_IMAGE_TYPE;
                isMotionImage = "image/gif".toLowerCase().equals(mMime);
                // Blending is switched on for GIF, WebP and PNG mimes, and for any path ending in
                // .webp whatever mime the probe reported.
                setBlendEnabled(isMotionImage || "image/webp".toLowerCase().equals(mMime)
                        || "image/png".toLowerCase().equals(mMime) || mediaPath.toLowerCase().endsWith(".webp"));
                if (isMotionImage || mediaPath.toLowerCase().endsWith(".webp")) {
                    setClearImageDefaultAnimation(true);
                }
                // A still picture gets a 3 s display time with trim end 0, so getDurationNoneSpeed
                // sees a span of 0 and returns the 3 s. A GIF keeps its probed length unless that
                // is under 0.1 s; in that case it repeats and counts as 1 s.
                if (!isMotionImage) {
                    mIntrinsicDuration = 3.0f;
                    mTrimEnd = 0f;
                } else {
                    if (mIntrinsicDuration < 0.1f) {
                        mEnableRepeat = true;
                        mIntrinsicDuration = 1;
                        mTrimEnd = 0f;
                    }
                }
            } else {
                throw new InvalidArgumentException(mediaPath + " is not image or video");
            }
            // Only video and picture probes reach this point, because any other kind was rejected
            // by the else branch above.
            mOriginalAngle = ((ImageObject) media).getRotation();
            mWidth = ((ImageObject) media).getWidth();
            mHeight = ((ImageObject) media).getHeight();
            // Media built by this constructor never has a zero or negative probed size, so
            // getSrcAsp and getDisAspectRatio have a non-zero divisor for it.
            if (mWidth <= 0 || mHeight <= 0) {
                throw new InvalidArgumentException("invalid video or image");
            }
        } finally {
            if (media != null) {
                media.release();
            }
        }
        // The path and companion are set only after every check has passed; a failed probe throws
        // before the object exists.
        mMediaPath = mediaPath;
        mInternalObj = new ExtMediaObject(this);
    }

    public MediaObject(String mediaPath) throws InvalidArgumentException {
        // Uses the context held by ContextProvider in place of one passed by the caller.
        this(ContextProvider.getContext(), mediaPath);
    }

    /**
     * A picture media from a bitmap, kept as a PNG in the engine's temp folder (the bitmap may be
     * recycled after).
     */
    public MediaObject(Bitmap bitmap) throws InvalidArgumentException {
        // The bitmap is written to a file first and that file is then probed like any other path,
        // so the media's path is the saved PNG.
        this(savePicture(bitmap));
    }

    private static String savePicture(Bitmap bitmap) throws InvalidArgumentException {
        if (bitmap == null || bitmap.isRecycled()) {
            throw new InvalidArgumentException("bitmap is null or recycled");
        }
        // The nanoTime stamp in the base name separates pictures saved in quick succession.
        String path = StoragePaths.timestampedPath("media_" + System.nanoTime(), "png");
        try {
            // Written at quality 100. An IOException is turned into InvalidArgumentException
            // naming the path, so callers handle a single exception type.
            BitmapUtils.saveBitmapToFile(bitmap, true, 100, path);
        } catch (java.io.IOException e) {
            throw new InvalidArgumentException("bitmap not saved: " + path);
        }
        return path;
    }

    /**
     * The companion must exist before reading, because readFromParcel may call setEffectInfos,
     * which goes through it.
     */
    private MediaObject(Parcel source) {
        mInternalObj = new ExtMediaObject(this);
        readFromParcel(source);
    }

    /**
     * @hide
     */
    public MediaObject(MediaObject o) {
        mInternalObj = new ExtMediaObject(this);
        // Deep copy by a Parcel round trip: everything writeToParcel writes is read back into this
        // new object, the source is left as it was, and the Parcel is recycled afterwards.
        Parcel parcel = Parcel.obtain();
        o.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        readFromParcel(parcel);
        parcel.recycle();
        // The doodle and child-group flag are not in the parcel, so they are copied by hand. The
        // doodle becomes a new Doodle built from the source's one, not the same instance.
        mDoodle = o.mDoodle == null ? null : new Doodle(o.mDoodle);
        mChildGroupEnabled = o.mChildGroupEnabled;
    }

    /**
     * @param extraDraw
     * @hide
     */
    public void setExtraDrawListener(ExtraDrawFrameListener extraDraw) {
        // Kept on the companion, which is where getExtraDrawFrameListener reads it back from.
        mInternalObj.setExtraDrawListener(extraDraw);
    }

    /**
     * The listener {@link #setExtraDrawListener} gave (the beauty panel finds its own on the media).
     */
    public ExtraDrawFrameListener getExtraDrawFrameListener() {
        return mInternalObj.getExtraDrawListener();
    }

    @Override
    public String toString() {
        // Includes hashCode because a copy has the same path and values as its source, and the
        // hash is the only thing that tells them apart in logs.
        return "MediaObject{" +
                "hash='" + hashCode() + '\'' +
                ", mMediaPath='" + mMediaPath + '\'' +
                ", mTrimStart=" + mTrimStart +
                ", mTrimEnd=" + mTrimEnd +
                ", mAngle=" + mAngle +
                ", mOriginalAngle=" + mOriginalAngle +
                ", mShowAngle=" + mShowAngle +
                ", mFlipType=" + mFlipType +
                ", mShowRectF=" + mShowRectF +
                ", mClipRect=" + mClipRect +
                ", mWidth=" + mWidth +
                ", mHeight=" + mHeight +
                ", mId=" + mId +
                ", mShowByRectF=" + mShowByRectF +
                ", getWidth()=" + getWidth() +
                ", getHeight()=" + getHeight() +
                ", mTimelineFrom=" + mTimelineFrom +
                ", mTimelineTo=" + mTimelineTo +
                '}';
    }

    public float getAudioFadeIn() {
        return mAudioFadeIn;
    }

    public float getAudioFadeOut() {
        return mAudioFadeOut;
    }

    /**
     * Set fadeIn audio effect time.Unit: seconds
     *
     * @param time time value
     */
    public void setAudioFadeIn(float time) {
        // Both fades are sent to the video together in milliseconds, so changing one also resends
        // the other's current value. Without a bound video, only the stored value changes.
        this.mAudioFadeIn = time;
        if (mBindedImageObject instanceof VideoObject) {
            ((VideoObject) mBindedImageObject).setOffset(MiscUtils.s2ms(time), MiscUtils.s2ms(mAudioFadeOut));
            mBindedImageObject.updateState();
        }
    }

    /**
     * Set fadeOut audio effect time.Unit: seconds
     *
     * @param time time value
     */
    public void setAudioFadeOut(float time) {
        this.mAudioFadeOut = time;
        if (mBindedImageObject instanceof VideoObject) {
            ((VideoObject) mBindedImageObject).setOffset(MiscUtils.s2ms(mAudioFadeIn), MiscUtils.s2ms(mAudioFadeOut));
            mBindedImageObject.updateState();
        }
    }

    public boolean isMotionImage() {
        return isMotionImage;
    }

    /**
     * 是否重复播放，仅对视频有效
     */
    public void enableRepeat(boolean enable) {
        // Repeat can be changed here only for video. Pictures keep the value set at construction
        // or read from a parcel; a motion picture under 0.1 s gets true at construction.
        if (getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            this.mEnableRepeat = enable;
        }
    }

    /**
     * @return
     * @see #enableRepeat(boolean)
     */
    public boolean isEnableRepeat() {
        return mEnableRepeat;
    }

    /**
     * 设置四点的位置
     */
    public MediaObject setShowPointFs(PointF lt, PointF rt,
                                      PointF lb, PointF rb) {
        // Only the references are stored; switching to point mode does not clear mShowRectF, it
        // just stops being the one used.
        this.mLt = lt;
        this.mRt = rt;
        this.mLb = lb;
        this.mRb = rb;
        mShowByRectF = false;
        return this;
    }

    public MediaObject getShowPointFs(PointF lt, PointF rt, PointF lb, PointF rb) {
        // Each out point is overwritten only when that corner has been set; an unset corner leaves
        // the caller's point unchanged.
        if (mLt != null) {
            lt.set(mLt);
        }
        if (mRt != null) {
            rt.set(mRt);
        }
        if (mLb != null) {
            lb.set(mLb);
        }
        if (mRb != null) {
            rb.set(mRb);
        }
        return this;
    }

    /**
     * Corners of the picture set by setShowPointFs (fractions of the frame); null when not set.
     */
    public PointF getLt() {
        return mLt;
    }

    public PointF getRt() {
        return mRt;
    }

    public PointF getLb() {
        return mLb;
    }

    public PointF getRb() {
        return mRb;
    }

    public boolean isShowByRectF() {
        return mShowByRectF;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public MediaObject setAlpha(float alpha) {
        // Clamped to [0,1], so 1.4 becomes 1 and -0.2 becomes 0.
        mAlpha = Math.min(1f, Math.max(0f, alpha));
        // Only one target receives the new alpha. The companion's child group comes first, but
        // only while the companion is not selected; otherwise the single bound object gets it,
        // otherwise each object of the bound list.
        MGroup g = mInternalObj.getChildGroup();
        if (null != g) {
            if (!mInternalObj.isSelected()) {
                GroupLinker.applyBlendToGroup(this, g);
                g.setDarkMode(true);
            }
        } else if (null != mBindedImageObject) {
            GroupLinker.applyBlend(this, mBindedImageObject);
            mBindedImageObject.updateState();
        } else if (null != mBindedImageList) {
            for (int i = 0; i < mBindedImageList.size(); i++) {
                ImageObject ii = mBindedImageList.get(i);
                GroupLinker.applyBlend(this, ii);
                ii.updateState();
            }
        }
        return this;
    }

    public boolean isBackgroundVisiable() {
        return mBackgroundVisiable;
    }

    public int getBackgroundFilterType() {
        return mBackgroundFilterType;
    }

    public float getBackgroundFilterParam() {
        return mBackgroundFilterParam;
    }

    public MediaObject setBackgroundVisiable(boolean visiable) {
        mBackgroundVisiable = visiable;
        return this;
    }

    public MediaObject setBackgroundFilterType(int color) {
        return setBackgroundFilterType(color, Float.NaN);
    }

    public MediaObject setBackgroundFilterType(int color, float param) {
        // Only the two ids 65548 and 65547 are accepted. Any other id is logged and leaves both
        // the type and the param unchanged.
        if (color != 65548 && color != 65547) {
            Log.e(TAG, "setBackgroundFilterType failed,only support FILTER_ID_GAUSSIAN_BLUR / FILTER_ID_DARK");
            return this;
        }
        mBackgroundFilterType = color;
        // NaN, which the one-argument form passes, is stored as is. Any other param is clamped to
        // [0,1], so 1.5 becomes 1.
        if (Float.isNaN(param)) {
            mBackgroundFilterParam = Float.NaN;
        } else {
            mBackgroundFilterParam = Math.min(1f, Math.max(param, 0f));
        }
        return this;
    }


    /**
     * 设置动画列表，替换已有的动画组
     *
     * @param objectList
     * @return MediaObject
     */
    @Override
    public MediaObject setAnimationList(List<AnimationObject> objectList) {
        // Leaves exactly one group or none: existing groups are dropped first, then a non-empty
        // list is wrapped as a single AnimationGroup.
        clearAnimationGroup();
        if (objectList != null && objectList.size() > 0) {
            mAnimGroupList.add(new AnimationGroup(objectList));
        }
        return this;
    }

    public MediaObject clearAnimationGroup() {
        // Also creates the list on first use, so mAnimGroupList is non-null after any call.
        if (mAnimGroupList == null) {
            mAnimGroupList = new ArrayList<>();
        } else {
            mAnimGroupList.clear();
        }
        return this;
    }

    /**
     * 获取动画组
     *
     * @return List<AnimationGroup>
     */
    public List<AnimationGroup> getAnimGroupList() {
        return mAnimGroupList;
    }

    public MediaObject addAnimationGroup(AnimationGroup group) {
        if (mAnimGroupList == null) {
            mAnimGroupList = new ArrayList<>();
        }
        // Null groups and groups whose isValid is false are dropped without notice.
        if (group != null && group.isValid()) {
            mAnimGroupList.add(group);
        }
        return this;
    }

    @Override
    public SimpleAnimation getAnimation(int type) {
        return mSimpleAnimationHashMap.get(type);
    }

    @Override
    public boolean hasSimpleAnimation() {
        return mSimpleAnimationHashMap != null && mSimpleAnimationHashMap.size() > 0;
    }

    /**
     * @return
     * @hide
     */
    public boolean hasScreenAnimation() {
        // Checks the in slot (1) first and then the out slot (2); a screen animation in either one
        // is enough.
        if (hasSimpleAnimation()) {
            SimpleAnimation in = getAnimation(1);
            if (in != null && in.isScreen()) {
                return true;
            }
            SimpleAnimation out = getAnimation(2);
            if (out != null && out.isScreen()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Set Single Animation
     *
     * @param animationType type of animation, 1 (in) or 2 (out)
     * @param duration      animation duration
     * @param startTime     in seconds
     * @return MediaObject
     */
    @Override
    public MediaObject setAnimation(int animationType, int duration, float startTime) {
        return setAnimation(animationType, duration, false, startTime);
    }

    public MediaObject setAnimation(int animationType, int duration, boolean loop, float startTime) {
        if (animationType != 1 && animationType != 2) {
            Log.w(TAG, "Set invalid animation, unsupport type:" + animationType);
            return this;
        } else {
            // A duration of 0 or less removes that slot's animation. A positive duration also
            // needs startTime above 0; otherwise a warning is logged and any existing animation
            // stays in place.
            if (duration <= 0) {
                mSimpleAnimationHashMap.remove(animationType);
            } else {
                if (startTime > 0) {
                    // startTime is capped at the current getDuration, so 7 s on a 5 s clip is
                    // stored as 5 s.
                    mSimpleAnimationHashMap.put(animationType, new SimpleAnimation(duration,
                            Math.min(getDuration(), startTime), loop));
                } else {
                    Log.w(TAG, "Set invalid animation ");
                }
            }
        }
        return this;
    }

    /**
     * An in (1) or out (2) animation placed on the media's own timeline: it runs from {@code from}
     * to {@code to} seconds after the media's start (an in animation need not start with the
     * media, nor an out animation end with it). {@code to} not after {@code from} removes it.
     */
    public MediaObject setAnimation(int animationType, int animId, float from, float to) {
        if (animationType != 1 && animationType != 2) {
            Log.w(TAG, "Set invalid animation, unsupport type:" + animationType);
        } else if (to <= from) {
            mSimpleAnimationHashMap.remove(animationType);
        } else {
            mSimpleAnimationHashMap.put(animationType, new SimpleAnimation(animId, to - from, false,
                    Math.max(0, from)));
        }
        return this;
    }

    /**
     * Whether a refresh may wrap the media's picture in a child group of its own (a flipped
     * picture is turned inside one); off, the picture is laid out in the media's group directly.
     */
    public MediaObject enableChildGroup(boolean enable) {
        mChildGroupEnabled = enable;
        return this;
    }

    public boolean isChildGroupEnabled() {
        return mChildGroupEnabled;
    }

    /**
     * 获取滤镜列表
     */
    @Override
    public List<VisualFilterConfig> getFilterList() {
        // Created on first use, so callers and writeToParcel always get a list, which is empty
        // when no filter was set.
        if (filterList == null) {
            initFilterList();
        }
        return filterList;
    }


    /**
     * 输出画面比例
     */
    public float getOutputAspectRatio() {
        return mOutputAspectRatio;
    }

    /**
     * 绑定对象
     */
    public void bindImageObjectInternal(ImageObject ii, float ar) {
        // A non-null single binding replaces any bound list. A null one clears only the single
        // binding and leaves a list in place.
        mBindedImageObject = ii;
        mOutputAspectRatio = GroupLinker.roundFloat(ar, 2);
        if (null != mBindedImageObject) {
            clearBindList();
        }
        // The current filters are pushed onto the new target right away, before the companion is
        // marked.
        applyFilterChangedForInternalObject();
        mInternalObj.setMarked(true);//打上标记
    }

    private void clearBindList() {
        if (mBindedImageList != null) {
            mBindedImageList.clear();
            mBindedImageList = null;
        }
    }

    /**
     * 清空
     */
    public void cleanBindedImageObjectInternal() {
        // Drops every binding, audio included, and resets the output ratio to 0. Afterwards
        // setters only update fields.
        if (mBindAEAudioList != null) {
            mBindAEAudioList.clear();
            mBindAEAudioList = null;
        }
        clearBindList();
        mBindedImageObject = null;
        mOutputAspectRatio = 0f;
    }

    /**
     * 合成素材使用
     */
    public void addBindedImageObjectInternal(ImageObject ii, float ar) {
        // List binding: each add replaces the stored output ratio with its own and clears the
        // single binding, so the two modes never coexist. A null object is ignored.
        if (ii != null) {
            if (null == mBindedImageList) {
                mBindedImageList = new ArrayList<>();
            }
            mBindedImageList.add(ii);
            mOutputAspectRatio = GroupLinker.roundFloat(ar, 2);
            mBindedImageObject = null;
        }
    }

    public ImageObject getBindedImageObject() {
        return mBindedImageObject;
    }

    /**
     * 更改滤镜
     */
    @Override
    public void changeFilterList(List<VisualFilterConfig> visualFilters) throws InvalidArgumentException {
        // Replaces rather than appends. The list is cleared first and null entries are skipped; a
        // null argument leaves no filters. The result is applied to bound objects even when the
        // list is empty.
        initFilterList();
        if (visualFilters != null) {
            final int size = visualFilters.size();
            for (int i = 0; i < size; i++) {
                VisualFilterConfig filterConfig = visualFilters.get(i);
                if (filterConfig != null) {
                    filterList.add(filterConfig);
                }
            }
        }
        applyFilterChangedForInternalObject();//同步对象
    }

    /**
     * 更改滤镜
     */
    @Override
    public void changeFilter(int filterType, float... params) throws InvalidArgumentException {
        // Replaces every existing filter with this one, built from the type and params.
        initFilterList();
        filterList.add(new VisualFilterConfig(filterType,params));
        applyFilterChangedForInternalObject();
    }

    public VisualFilterConfig.ChromaKey getChromaKey() {
        return mChromaKey;
    }

    public void setChromaKey(VisualFilterConfig.ChromaKey chromaKey) {
        this.mChromaKey = chromaKey;
        // A key turns blending on, but clearing the key with null does not turn blending off.
        if (chromaKey != null) {
            setBlendEnabled(true);
        }
        applyFilterChangedForInternalObject();
    }

    private void initFilterList() {
        if (filterList == null) {
            filterList = new ArrayList<>();
        } else {
            filterList.clear();
        }
    }

    /**
     * 更改滤镜
     */
    @Override
    public void changeFilter(VisualFilterConfig visualFilterConfig) throws InvalidArgumentException {
        // Replaces every existing filter; a null config leaves the list empty, which is still
        // applied.
        initFilterList();
        if (visualFilterConfig != null) {
            filterList.add(visualFilterConfig);
        }
        applyFilterChangedForInternalObject();
    }

    /**
     * 应用滤镜改变到已绑定的对象
     */
    private void applyFilterChangedForInternalObject() {
        // Gathers the single binding and the list into one list; GroupLinker.applyFilters is
        // called even when both are absent.
        List<ImageObject> objects = new ArrayList<>();
        if (mBindedImageObject != null) {
            objects.add(mBindedImageObject);
        }
        if (mBindedImageList != null) {
            objects.addAll(mBindedImageList);
        }
        GroupLinker.applyFilters(this, mOutputAspectRatio, objects);
    }

    /**
     * Get Media Id
     *
     * @return The id of the resource
     */
    public int getId() {
        return mId;
    }

    /**
     * Get the specific type of the current media resources。<br>
     * Supported Type is as follows:<br>
     * {@link MediaType#MEDIA_IMAGE_TYPE }<br>
     * {@link MediaType#MEDIA_VIDEO_TYPE }<br>
     *
     * @return MediaType
     * @see #getMediaPath
     */
    public MediaType getMediaType() {
        return mMediaType;
    }


    /**
     * Get visible rect of the media.
     *
     * @return show rect (unit use percent 1/1)
     * @see #setShowRectF
     */
    public RectF getShowRectF() {
        // Returns a copy, so changing it does not alter the stored rect; setShowRectF is the way
        // to change it.
        return new RectF(mShowRectF);
    }

    /**
     * Set visible rect of the media. A null or empty rect resets it to empty.
     * <p>
     * (unit use percent 1/1)
     *
     * @see #getShowRectF
     */
    public MediaObject setShowRectF(RectF showRectF) {
        // A null or empty rect stores all zeros, which getDisAspectRatio skips because isEmpty is
        // true. Either way, rect mode is switched on.
        if (showRectF != null && !showRectF.isEmpty()) {
            mShowRectF.set(showRectF);
        } else {
            mShowRectF.set(0f, 0f, 0f, 0f);
        }
        mShowByRectF = true;
        return this;
    }

    /**
     * @see #setClipRect(Rect)
     */
    public MediaObject setClipRectF(RectF clipRectF) {
        // The int casts truncate each edge, so left 10.7 becomes 10. A null rect gives an empty
        // Rect.
        return setClipRect(clipRectF != null ? new Rect((int) clipRectF.left, (int) clipRectF.top, (int) clipRectF.right, (int) clipRectF.bottom) : new Rect());
    }

    /**
     * clip rect of source image
     */
    public MediaObject setClipRect(Rect clipRect) {
        // Stored as a new Rect copied from the argument.
        mClipRect = new Rect(clipRect);
        return this;
    }

    /**
     * source clip rect
     */
    public RectF getClipRectF() {
        return new RectF(mClipRect);
    }

    /**
     * source clip rect
     *
     * @see #getClipRectF()
     */
    public Rect getClipRect() {
        // Unlike getClipRectF, this returns the stored Rect itself, so changing it changes this
        // media's crop.
        return mClipRect;
    }


    public int getAngle() {
        return mAngle;
    }

    public int getOriginalAngle() {
        return mOriginalAngle;
    }

    public int getAngleInternal() {
        // The sum of the user angle and the source rotation, not wrapped, so 270 plus 180 gives
        // 450.
        return mAngle + mOriginalAngle;
    }

    /**
     * Set rotation Angle of the media
     * <p/>
     * ignored when not a multiple of 90.
     *
     * @param angle Rotation Angle of the media
     */
    public MediaObject setAngle(int angle) {
        // Angles that are not a multiple of 90 are ignored. The rest are wrapped into [0,360) for
        // inputs from -360 up, so -90 becomes 270 and 450 becomes 90.
        if (angle % 90 == 0) {
            mAngle = (angle + 360) % 360;
        }
        return this;
    }

    public int getShowAngle() {
        return mShowAngle;
    }

    /**
     * Set rotation Angle of the media
     *
     * @param angle Rotation Angle of the media.
     */
    public MediaObject setShowAngle(int angle) {
        // Same wrapping as setAngle but any angle is accepted, so 30 stays 30 and -45 becomes 315.
        mShowAngle = (angle + 360) % 360;
        return this;
    }


    public FlipType getFlipType() {
        return mFlipType;
    }


    public MediaObject setFlipType(FlipType flipType) {
        mFlipType = flipType;
        return this;
    }


    public AspectRatioFitMode getAspectRatioFitMode() {
        return aspectRatioFitMode;
    }

    /**
     * Resource to build the ratio to set.
     */

    public void setAspectRatioFitMode(AspectRatioFitMode aspectRatioFitMode) {
        this.aspectRatioFitMode = aspectRatioFitMode;
    }

    /**
     * Set the mix factor of the media audio, applied to the bound objects.
     *
     * @return MediaObject
     */
    public MediaObject setMixFactor(int factor100) {
        // Stored, then pushed to every bound video (single or in the list) and to every bound
        // audio object. Pictures in the list that are not videos are skipped.
        this.mixFactor = factor100;
        if (mBindedImageObject instanceof VideoObject) {
            ((VideoObject) mBindedImageObject).setFactor(factor100);
        }
        if (null != mBindedImageList && mBindedImageList.size() > 0) {
            for (ImageObject ii : mBindedImageList) {
                if (ii instanceof VideoObject) {
                    ((VideoObject) ii).setFactor(factor100);
                }
            }
        }
        if (null != mBindAEAudioList && mBindAEAudioList.size() > 0) {
            for (AudioObject aa : mBindAEAudioList) {
                aa.setFactor(factor100);
            }
        }
        return this;
    }

    /**
     * Audio mute setting
     *
     * @param mute true is mute;false, non-mute;
     *             default is false
     * @return MediaObject
     */
    public MediaObject setAudioMute(boolean mute) {
        this.mAudioMute = mute;
        return this;
    }

    /**
     * Audio mute setting
     *
     * @return return true is mute; false, non-mute; default is false
     * @see #setAudioMute
     */
    public boolean isAudioMute() {
        return mAudioMute;
    }


    /**
     * Get media width.(Display Pixel Size)
     *
     * @return Media pixels width
     */
    public int getWidth() {
        // Width and height swap when the source rotation is not a multiple of 180. A 1920x1080
        // video rotated 90 reports 1080 wide and 1920 high. The user angle mAngle plays no part.
        if (mOriginalAngle % 180 == 0) {
            return mWidth;
        } else {
            return mHeight;
        }
    }

    /**
     * Get Media Height.(Display Pixel Size)
     *
     * @return Media pixels height
     */
    public int getHeight() {
        if (mOriginalAngle % 180 == 0) {
            return mHeight;
        } else {
            return mWidth;
        }
    }

    /**
     * Raw probed size, before the rotation swap applied by getWidth and getHeight.
     */
    public int getWidthInternal() {
        return mWidth;
    }

    public int getHeightInternal() {
        return mHeight;
    }

    public int getMixFactor() {
        return mixFactor;
    }

    /**
     * Get Src Path
     */
    public String getMediaPath() {
        return mMediaPath;
    }

    /**
     * Get MimeType
     * <p/>
     * 初始时构建, 初始时指定的图片/视频的类型
     *
     * @return mime type
     */
    public String getMime() {
        return mMime;
    }

    /**
     * 获取源素材的 时间裁剪起始时间
     */
    public float getTrimStart() {
        return mTrimStart;
    }

    /**
     * 获取源素材的 时间裁剪结束时间
     */
    public float getTrimEnd() {
        return mTrimEnd;
    }


    /**
     * Set tailor time . unit:s
     */
    public MediaObject setTimeRange(float startTime, float endTime) {
        // Both ends are capped at the intrinsic duration but are neither floored nor ordered, so
        // (2, 12) on a 10 s source stores 2..10. The curve duration is then recomputed for the new
        // span.
        mTrimStart = Math.min(getIntrinsicDuration(), startTime);
        mTrimEnd = Math.min(getIntrinsicDuration(), endTime);
        //update speedcurve data
        updateSpeedCurveData();
        return this;
    }

    /**
     * Set the effective interval time relative to the time line of {@link VirtualVideo}.
     * <p/>
     * 图片时会同时设置图片时长
     */
    public MediaObject setTimelineRange(float startTime, float endTime) {
        // For video, only the curve duration is recomputed. A picture with a positive span gets
        // that span as its length, so timeline 4..9 makes a 5 s picture trimmed 0..5. Other cases
        // store only the range.
        mTimelineFrom = startTime;
        mTimelineTo = endTime;
        final float duration = endTime - startTime;
        if (mMediaType == MediaType.MEDIA_IMAGE_TYPE) {
            if (duration > 0) {
                setIntrinsicDuration(duration);
            }
        } else if (mMediaType == MediaType.MEDIA_VIDEO_TYPE) {
            //update speedcurve data
            updateSpeedCurveData();
        }
        return this;
    }

    /**
     * Get the effective start time on the timeline relative to {@link VirtualVideo}.
     */
    public float getTimelineFrom() {
        return mTimelineFrom;
    }

    /**
     * Get the effective end time on the timeline relative to {@link VirtualVideo}.
     */
    public float getTimelineTo() {
        return mTimelineTo;
    }


    /**
     * Get effective time length on the timeline.
     *
     * @hide
     */
    public float getLineDuration() {
        float outDur = mTimelineTo - mTimelineFrom;
        // Rounded half-up to three decimals through BigDecimal, so a span of 1.23456 comes back as
        // 1.235.
        return new BigDecimal(outDur).setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    /**
     * Get the Multiple of the current rate
     *
     * @return current speed
     */
    public float getSpeed() {
        return mSpeed;
    }

    /**
     * Get whether the pitch is kept when the speed changes
     */
    public boolean getSpeedHoldPitch() {
        return mSpeedHoldPitch;
    }

    /**
     * Set the playback speed.
     */
    public MediaObject setSpeed(float newSpeed) {
        return setSpeed(newSpeed, false);
    }

    /**
     * Set the playback speed
     *
     * @param newSpeed   The Percentage of the original speed, 1.0 是原速
     * @param holdPitchP 是否保持音调
     */
    public MediaObject setSpeed(float newSpeed, boolean holdPitchP) {
        // Marks the companion for refresh. A constant speed drops any curve and its cached
        // duration, so getDuration goes back to the trim span divided by speed.
        mInternalObj.setNeedsRefresh(true);//打上标记
        mSpeed = newSpeed;
        mSpeedHoldPitch = holdPitchP;
        mSpeedCurvePoints = null;
        mDurationCurveSpeed = 0f;
        return this;
    }

    /**
     * 设置速度插值点列.
     * <p>
     * set speed Interpolation point list, timeFactor of each point must be in [0, 1]
     * </p>
     *
     * @param points Interpolation point list
     * @return MediaOject
     * @hide
     */
    public MediaObject setSpeed(List<SpeedCurvePoint> points) {
        // Curves apply only to video and motion pictures; for a still picture the call changes
        // nothing.
        if (getMediaType() == MediaType.MEDIA_VIDEO_TYPE || isMotionImage()) {
            if (points == null || points.size() <= 0) {
                mSpeedCurvePoints = null;
            } else {
                for (SpeedCurvePoint line : points) {
                    // A single point outside [0,1] discards the whole curve and returns before
                    // recomputing. getDuration then ignores the stale cached value because the
                    // list is null.
                    if (line.timeFactor < 0 || line.timeFactor > 1f) {
                        mSpeedCurvePoints = null;
                        return this;
                    }
                }
                // Copied, so later changes to the caller's list do not reach the curve.
                mSpeedCurvePoints = new ArrayList<>(points);
            }
            updateSpeedCurveData();
        }
        return this;
    }

    /**
     * get speed points
     *
     * @return speed points
     * @hide 获取速度插值点列
     */
    public List<SpeedCurvePoint> getSpeedCurvePoints() {
        if (mSpeedCurvePoints != null) {
            // Always a new list, empty when no curve is set.
            return new ArrayList<>(mSpeedCurvePoints);
        } else {
            return new ArrayList<>();
        }
    }


    /**
     * Get the duration of the media( trim-time/play-speed)
     *
     * @return media duration, unit seconds
     */
    public float getDuration() {
        // With a curve, the duration is the value cached by updateSpeedCurveData. Otherwise it is
        // span divided by speed: a 10 s trim at speed 2 lasts 5 s, and a 3 s still picture at
        // speed 1 lasts 3 s.
        if (mSpeedCurvePoints != null && mSpeedCurvePoints.size() > 0) {
            return mDurationCurveSpeed;
        } else {
            return getDurationNoneSpeed() / mSpeed;
        }
    }

    /**
     * Get the duration of the media , Not Considering speed.
     *
     * @return media duration, unit seconds
     */
    public float getDurationNoneSpeed() {
        float d = mTrimEnd - mTrimStart;
        // NaN or a span of zero or less (trim end 0 on a still picture, or an end before the
        // start) falls back to the intrinsic duration.
        if (Float.isNaN(d) || d <= 0) {
            return getIntrinsicDuration();
        } else {
            return d;
        }
    }

    public float getCurrentPosition() {
        // The bound video's position is converted from milliseconds to seconds. The result is NaN
        // when the media is not video or no VideoObject is bound.
        if (getMediaType() == MediaType.MEDIA_VIDEO_TYPE && mBindedImageObject instanceof VideoObject) {
            return ((VideoObject) mBindedImageObject).getCurrentPosition() / 1000f;
        } else {
            return Float.NaN;
        }
    }

    /**
     * @hide 设置图片时长
     */
    public MediaObject setIntrinsicDuration(float intrinsicDuration) {
        // Ignored for video, whose length comes from the source. For pictures, the trim becomes
        // the whole new duration.
        if (mMediaType == MediaType.MEDIA_IMAGE_TYPE) {
            mIntrinsicDuration = intrinsicDuration;
            mTrimStart = 0f;
            mTrimEnd = intrinsicDuration;
        }
        return this;
    }

    /**
     * get Intrinsic Duration
     * <p/>
     * 获取时长 ，视频代表本身时长 单位是秒
     *
     * @return media duration, unit seconds
     * @see #setIntrinsicDuration
     */
    public float getIntrinsicDuration() {
        return this.mIntrinsicDuration;
    }

    /**
     * The length of the source's own motion: a video's or an animated picture's intrinsic
     * duration (seconds); a still picture has none of its own and gives the time it is shown.
     */
    public float getMotionIntrinsicDuration() {
        // A still picture has no motion of its own, so it reports its shown time; a 3 s picture at
        // speed 1 gives 3.
        if (getMediaType() == MediaType.MEDIA_VIDEO_TYPE || isMotionImage()) {
            return getIntrinsicDuration();
        }
        return getDuration();
    }

    /**
     * is has audio
     * only use for input source
     *
     * @return ture has audio
     */
    public boolean isHasAudio() {
        return hasAudio;
    }


    /**
     * 设置遮罩对象
     */
    public MediaObject setMaskObject(MaskObject maskObject) {
        this.mMaskObject = maskObject;
        // The target depends on the companion's media type: 0x2 applies the mask to the single
        // bound object, and anything else applies it to the companion's child group, whatever each
        // currently holds.
        if (mInternalObj.getMediaType() == 0x2) {
            GroupLinker.applyMask(this, (VisualM) getBindedImageObject());
        } else {
            VisualM mMG = (VisualM) mInternalObj.getChildGroup();
            GroupLinker.applyMask(this, mMG);
        }
        return this;
    }

    /**
     * Sets the mask; refresh hands the clip on again at once (callers that refresh it themselves
     * after more changes pass false).
     */
    public MediaObject setMaskObject(MaskObject maskObject, boolean refresh) {
        setMaskObject(maskObject);
        // Applying the mask and handing the clip on are separate steps, so passing false lets
        // several changes share one later refresh.
        if (refresh) {
            refresh();
        }
        return this;
    }

    /**
     * 获取遮罩
     */
    public MaskObject getMaskObject() {
        return mMaskObject;
    }

    /**
     * Anti-shake of this clip ({@link VisualFilterConfig.AntiShake}); null for none.
     */
    public MediaObject setShakeConfig(VisualFilterConfig.AntiShake shakeConfig) {
        // Only stored here; nothing is pushed to bound objects. It is carried in parcels from
        // revision 19 on.
        this.mShakeConfig = shakeConfig;
        return this;
    }

    public VisualFilterConfig.AntiShake getShakeConfig() {
        return mShakeConfig;
    }

    /**
     * Outline around the subject cut out of this clip ({@link MattingStrokeObject}); null for none.
     */
    public MediaObject setMattingStrokeObject(MattingStrokeObject stroke) {
        this.mMattingStroke = stroke;
        return this;
    }

    /**
     * Blur of this clip ({@link VisualFilterConfig.BlurConfig}); null for none.
     */
    public MediaObject setBlurConfig(VisualFilterConfig.BlurConfig blurConfig) {
        this.mBlurConfig = blurConfig;
        return this;
    }

    public VisualFilterConfig.BlurConfig getBlurConfig() {
        return mBlurConfig;
    }

    /**
     * Shows this clip as a 360 degree panorama ({@link VisualFilterConfig.Panorama}); null for a
     * flat clip.
     */
    public MediaObject setPanoramaConfig(VisualFilterConfig.Panorama panoramaConfig) {
        this.mPanoramaConfig = panoramaConfig;
        return this;
    }

    public VisualFilterConfig.Panorama getPanoramaConfig() {
        return mPanoramaConfig;
    }

    /**
     * Hint set Blend enable
     *
     * @hide
     */
    public void setBlendEnabled(boolean blendEnabled) {
        // Also switched on by the path constructor for GIF, WebP and PNG sources, and by
        // setChromaKey.
        this.mBlendEnabled = blendEnabled;
    }

    /**
     * Hint Blend enable.
     *
     * @hide
     */
    public boolean isBlendEnabled() {
        return mBlendEnabled;
    }

    /**
     * Add a bound audio object
     *
     * @param aa AudioObject Object
     * @hide
     */
    public void addBindedAudioObjectInternal(AudioObject aa) {
        // Bound audio objects receive setMixFactor updates and are dropped by
        // cleanBindedImageObjectInternal.
        if (aa != null) {
            if (null == mBindAEAudioList) {
                mBindAEAudioList = new ArrayList<>();
            }
            mBindAEAudioList.add(aa);
        }
    }

    /**
     * @hide
     */
    public boolean setBlendParameters(BlendFactorType srcFactor,
                                      BlendFactorType dsrFactor) {
        return setBlendParameters(srcFactor, dsrFactor,
                BlendEquationMode.EQUATION_GL_FUNC_ADD);
    }

    /**
     * @hide
     */
    public boolean setBlendParameters(BlendFactorType srcFactor,
                                      BlendFactorType dsrFactor, BlendEquationMode mode) {
        // A null argument keeps the current value; the method always returns true.
        if (srcFactor != null) {
            mSrcFactor = srcFactor;
        }
        if (dsrFactor != null) {
            mDstFactor = dsrFactor;
        }
        if (mode != null) {
            mMode = mode;
        }
        return true;
    }

    /**
     * @hide
     */
    public MediaObject setBlendParameters(BlendParameters blend) {
        mBlendParameters = blend;
        return this;
    }

    /**
     * @hide
     */
    public BlendParameters getBlendParameters() {
        return mBlendParameters;
    }

    /**
     * Get the blend source factor
     *
     * @hide
     */
    public BlendFactorType getBlendSrcFactor() {
        return mSrcFactor;
    }

    /**
     * Get the blend destination factor
     *
     * @hide
     */
    public BlendFactorType getBlendDstFactor() {
        return mDstFactor;
    }

    /**
     * Get the blend mode
     *
     * @hide
     */
    public BlendEquationMode getBlendMode() {
        return mMode;
    }

    /**
     * set Tag。
     */
    public void setTag(Object obj) {
        // The tag survives copies and drafts only if it is Parcelable; writeToParcel writes null
        // for any other tag.
        mTag = obj;
    }

    /**
     * get Tag。
     */
    public Object getTag() {
        return mTag;
    }

    /**
     * Binds a picture-in-picture to a scene of the main track, which it moves with; null unbinds
     * it.
     */
    public void setBindScene(Scene scene) {
        mBindScene = scene;
    }

    /**
     * The scene this media moves with, or null.
     */
    public Scene getBindScene() {
        return mBindScene;
    }

    /**
     * Paints over this media (a picture-in-picture's own painting, which moves with it); null
     * takes it off.
     */
    public void setDoodle(Doodle doodle) {
        mDoodle = doodle;
    }

    public Doodle getDoodle() {
        return mDoodle;
    }

    /**
     * The face beauty and reshape amounts of this media (its frames go through the beauty frame
     * listener); null for none. Kept with copies and drafts.
     */
    public void setBeautyValue(BeautyValue beautyValue) {
        mBeautyValue = beautyValue;
    }

    public BeautyValue getBeautyValue() {
        return mBeautyValue;
    }

    /**
     * Whether to force software decoding. The default value is false for hardware decoding
     * <p>
     * if {@link AlvaZa#isForceSWDecoder} is true, returns true
     * </p>
     */
    public boolean isForceSWDecoder() {
        // The global switch wins, so a per-media false cannot turn software decoding off while it
        // is set.
        if (AlvaZa.isForceSWDecoder()) {
            return true;
        }
        return mForceSWDecoder;
    }

    /**
     * Set whether to force software decoding. Default value : false(Hardware decoding)
     *
     * @param swDecoder true means soft decoding
     */

    public MediaObject setForceSWDecoder(boolean swDecoder) {
        this.mForceSWDecoder = swDecoder;
        return this;
    }

    /**
     * @hide
     */
    public static void getClipSrcRect(int srcW, int srcH, float outW, Rect outH) {
        // Passes the same arguments straight to M.fitRectByRatio.
        M.fitRectByRatio(srcW, srcH, outW, outH);
    }

    @Override
    public float getDisAspectRatio(float aspectRatio) {
        // Sources in order of priority: the show rect, unless it is empty or exactly the full unit
        // square; then the source crop; then the display size, swapped when the user angle is a
        // quarter turn; otherwise the incoming ratio is kept. A show rect 0.5 wide and 1 high
        // gives 0.5 before rounding.
        if (!mShowRectF.isEmpty() && (mShowRectF.width() != mShowRectF.height() || mShowRectF.width() != 1.0f)) {
            aspectRatio = mShowRectF.width() / mShowRectF.height();
        } else if (!mClipRect.isEmpty()) {
            // Adding 0.f forces float division, so 1080 over 1920 gives 0.5625 instead of 0.
            aspectRatio = mClipRect.width() / (0.f + mClipRect.height());
        } else if (getWidth() != 0 && getHeight() != 0) {
            int angle = getAngle();
            float src;
            // With setAngle(90), a 1920x1080 display size gives 1080 over 1920, which is 0.5625.
            if (angle % 180 != 0) {
                src = getHeight();
            } else {
                src = getWidth();
            }
            float dst;
            if (angle % 180 != 0) {
                dst = getWidth();
            } else {
                dst = getHeight();
            }
            aspectRatio = src / dst;
        }
        // Every branch goes through GroupLinker.roundFloat with a scale of 2, the same rounding
        // used for the bound output ratio.
        return GroupLinker.roundFloat(aspectRatio, 2);
    }

    /**
     * @hide
     */
    public boolean isIndependentMixFactor() {
        return mIndependentMixFactor;
    }

    /**
     * @hide
     */
    public MediaObject setIndependentMixFactor(boolean independentMixFactor) {
        this.mIndependentMixFactor = independentMixFactor;
        return this;
    }

    /**
     * @hide
     */
    public MediaObject copy() {
        // A full copy through the Parcel constructor; bindings and scene are not carried over.
        return new MediaObject(this);
    }

    /**
     * @hide
     */
    public MediaObject moveToDraft(String outDir) {
        // Returns null when the draft folder does not exist.
        if (!FileUtils.isExist(outDir)) {
            return null;
        }
        // Media already inside outDir is only copied as an object. The trailing separator keeps a
        // sibling folder whose name starts the same way, such as /d/draft2 beside /d/draft, from
        // counting as inside.
        if (!new File(mMediaPath).getAbsolutePath()
                .startsWith(new File(outDir).getAbsolutePath() + File.separator)) {
            File newFile;
            File src;
            // Content URIs are first resolved to a file path through GroupLinker.queryDataPath.
            // The file keeps its own name in the draft folder.
            if (MiscUtils.isUri(mMediaPath)) {
                Uri uri = Uri.parse(mMediaPath);
                String path = GroupLinker.queryDataPath(ContextProvider.getContext(), uri, null,
                        null);
                src = new File(path);
                newFile = new File(outDir, src.getName());
            } else {
                src = new File(mMediaPath);
                newFile = new File(outDir, src.getName());
            }
            // The file is copied before the object. The returned media points at the copied file,
            // while this media keeps its original path.
            FileUtils.syncCopyFile(src, newFile, null);
            MediaObject rs = copy();
            rs.mMediaPath = newFile.getAbsolutePath();
            return rs;
        }
        return copy();
    }

    /**
     * @hide
     */
    public MusicFilterType.MusicReverbOption[] getEchoParam() {
        return mEchoParam;
    }

    /**
     * @hide
     */
    public MusicFilterType.MusicReverbOption[] getReverbParam() {
        return mReverbParam;
    }

    /**
     * @hide
     */
    public MusicFilterType getMusicFilterType() {
        return mMusicFilterType;
    }

    /**
     * @hide
     */
    public float getPitch() {
        return mPitch;
    }

    public void setMusicFilterType(MusicFilterType nMusicFilterType) {
        setMusicFilterType(nMusicFilterType, 0f);
    }

    public void setMusicFilterType(MusicFilterType nMusicFilterType, float pitch) {
        setMusicFilterType(nMusicFilterType, pitch, null, null);
    }

    public void setMusicFilterType(MusicFilterType nMusicFilterType, float pitch, MusicFilterType.MusicReverbOption[] echoOption, MusicFilterType.MusicReverbOption[] reverbOption) {
        // Only video sources take a sound filter; for pictures the call is ignored.
        if (getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            mMusicFilterType = nMusicFilterType;
            boolean isCustom = mMusicFilterType == MusicFilterType.MUSIC_FILTER_CUSTOM;
            // The custom type keeps the clamped pitch and both option arrays. Other types reset
            // the pitch to 0.5 and leave any previously stored arrays in place.
            if (isCustom) {
                mPitch = Math.min(1f, Math.max(0f, pitch));
                mEchoParam = echoOption;
                mReverbParam = reverbOption;
            } else {
                mPitch = 0.5f;
            }
            if (null != mBindedImageObject) {
                // A null type is sent as the ordinal of MUSIC_FILTER_NORMAL. Only the custom type
                // gets a curve, built from the pitch, echo and reverb values.
                int filter = mMusicFilterType != null ? mMusicFilterType.ordinal() : MusicFilterType.MUSIC_FILTER_NORMAL.ordinal();
                ((VideoObject) mBindedImageObject).setCurve(filter,
                        isCustom ? MusicFilterUtils
                                .createCurve(mPitch, mEchoParam,
                                        mReverbParam) : null);
            }
        }

    }

    /**
     * The sound's equalizer: each band's frequency (Hz) and its gain; null for none. Kept with
     * copies and drafts.
     */
    public void setMusicFilter(int[] sampleEQ, float[] gainEQ) {
        // The arrays are cloned on the way in, but the getters return the stored arrays
        // themselves.
        mSampleEQ = sampleEQ == null ? null : sampleEQ.clone();
        mGainEQ = gainEQ == null ? null : gainEQ.clone();
    }

    public int[] getSampleEQ() {
        return mSampleEQ;
    }

    public float[] getGainEQ() {
        return mGainEQ;
    }

    /**
     * Set the audio Noise reduction level (use for video)
     *
     * @param typeNum : User specified intensity （0-4）， where 4 is the strongest;
     *
     * @return false if the level is out of range
     */
    public boolean setMusicNsLevel(int typeNum) {
        // An out-of-range level returns false and changes nothing. An in-range level is stored
        // and, for video, pushed to the single bound object.
        if (typeNum < 0 || typeNum > 4) {
            return false;
        }
        mMusicNsLevel = (byte) typeNum;
        if (getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            if (null != mBindedImageObject) {
                ((VideoObject) mBindedImageObject).setType(mMusicNsLevel);
            }
        }
        return true;
    }

    /**
     * @hide
     */
    public int getMusicNsLevel() {
        return mMusicNsLevel;
    }

    /**
     * get a copy of the effect list
     *
     * @return current set EffectInfo
     * @see #setEffectInfos
     */
    public ArrayList<EffectInfo> getEffectInfos() {
        // A new list holding the same EffectInfo objects, empty when none were set.
        ArrayList<EffectInfo> copys = new ArrayList<>();
        if (this.mEffectInfos != null) {
            copys.addAll(this.mEffectInfos);
        }
        return copys;
    }

    /**
     * set ArrayList<EffectInfo>, replacing the current effects
     *
     * @param effect EffectInfoList
     * @see #getEffectInfos()
     */
    public void setEffectInfos(ArrayList<EffectInfo> effect) {
        // The store is created or emptied first, then the incoming list, the store and the single
        // bound object go to the companion's applyEffects.
        if (null == mEffectInfos) {
            mEffectInfos = new ArrayList<>();
        } else {
            mEffectInfos.clear();
        }
        mInternalObj.applyEffects(effect, mEffectInfos, mBindedImageObject);
    }

    /**
     * isClearImageDefaultAnimation
     *
     * @hide
     */
    public boolean isClearImageDefaultAnimation() {
        return clearImageDefaultAnimation;
    }

    /**
     * setClearImageDefaultAnimation
     *
     * @hide
     */
    public void setClearImageDefaultAnimation(boolean clearImageDefaultAnimation) {
        this.clearImageDefaultAnimation = clearImageDefaultAnimation;
    }


    /**
     * getCoreShowRectF
     *
     * @hide
     */
    public RectF getCoreShowRectF() {
        return mInternalObj.getCoreShowRect();
    }

    /**
     * refresh the bound objects of this MediaObject
     *
     * @hide
     */
    public void refresh() {
        // Passes both binding modes; MediaRefreshUtils gets the single object and the list as they
        // stand.
        MediaRefreshUtils.refreshMedia(this, mBindedImageObject, mBindedImageList);
    }

    /**
     * Refreshes the clip after a change of the given kind; the whole clip is handed on again, which
     * covers both kinds.
     */
    public void refresh(MediaRefreshType type) {
        // The type is not used, because a full refresh covers every kind of change.
        refresh();
    }

    /**
     * @hide
     */
    public float getSrcAsp() {
        // Uses the rotated display size, so a 1080x1920 source gives 0.5625.
        return (float) getWidth() / getHeight();
    }

    /**
     * @hide
     */
    public float getShowAsp() {
        float asp = getSrcAsp();
        // Inverted when the show angle is near a quarter turn, so 0.5625 becomes about 1.78.
        return checkIsLandRotate() ? 1f / asp : asp;
    }

    /**
     * @hide
     */
    public boolean checkIsLandRotate() {
        int angle = getShowAngle() % 360;
        // True within 45 degrees of 90 or 270, bounds included. 45, 100 and 300 count; 30 and 180
        // do not.
        return !(Math.abs(angle - 90) > 45 && Math.abs(angle - 270) > 45);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * {@hide}
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The tag and revision come first, then the sections from the newest revision down to
        // revision 2, then the effect infos, then the legacy block. readFromParcel must consume
        // them in exactly this order.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeIntArray(mSampleEQ);
        dest.writeFloatArray(mGainEQ);
        dest.writeFloatArray(mBeautyValue == null ? null : mBeautyValue.toArray());
        dest.writeParcelable(mMattingStroke, flags);
        dest.writeParcelable(mBlurConfig, flags);
        dest.writeParcelable(mPanoramaConfig, flags);
        dest.writeParcelable(mShakeConfig, flags);
        dest.writeString(mMime);
        dest.writeParcelable(mChromaKey, flags);
        // The crop goes here at the revision-16 position, while the old float rect still fills its
        // slot in the legacy block.
        dest.writeParcelable(mClipRect, flags);
        dest.writeInt(mSpeedHoldPitch ? 1 : 0);
        dest.writeTypedList(mSpeedCurvePoints);
        dest.writeFloat(mDurationCurveSpeed);
        dest.writeByte(mMusicNsLevel);
        dest.writeMap(mSimpleAnimationHashMap);
        dest.writeInt(mBlendEnabled ? 1 : 0);
        // Enums are written by ordinal, so reordering BlendFactorType or BlendEquationMode changes
        // how saved parcels read.
        dest.writeInt(mSrcFactor.ordinal());
        dest.writeInt(mDstFactor.ordinal());
        dest.writeInt(mMode.ordinal());
        dest.writeByteArray(mBlendParameters != null ? mBlendParameters.marshall() : null);
        dest.writeInt(mShowAngle);
        dest.writeFloat(mAudioFadeIn);
        dest.writeFloat(mAudioFadeOut);
        dest.writeByte((byte) (isMotionImage ? 1 : 0));
        dest.writeParcelableArray(mEchoParam, flags);
        dest.writeParcelableArray(mReverbParam, flags);
        dest.writeFloat(mPitch);
        dest.writeByte((byte) (mEnableRepeat ? 1 : 0));
        dest.writeByte((byte) (clearImageDefaultAnimation ? 1 : 0));
        dest.writeInt(mMusicFilterType == null ? -1 : mMusicFilterType.ordinal());
        dest.writeTypedList(mEffectInfos);

        // Legacy block, written in the same order in every revision and read whether or not the
        // tag was found.
        dest.writeString(mMediaPath);
        dest.writeFloat(mTrimStart);
        dest.writeFloat(mTrimEnd);

        dest.writeByte((byte) (hasAudio ? 1 : 0));
        dest.writeInt(mixFactor);


        dest.writeFloat(mSpeed);

        dest.writeInt(aspectRatioFitMode == null ? -1 : aspectRatioFitMode
                .ordinal());
        dest.writeInt(mAngle);
        dest.writeInt(mOriginalAngle);
        dest.writeInt(mFlipType == null ? -1 : mFlipType.ordinal());
        dest.writeParcelable(mShowRectF, flags);
        dest.writeParcelable(mClipRectF, flags);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeInt(mMediaType == null ? -1 : mMediaType.ordinal());
        dest.writeByte((byte) (mAudioMute ? 1 : 0));
        dest.writeInt(mId);
        dest.writeFloat(mIntrinsicDuration);

        dest.writeFloat(mTimelineFrom);
        dest.writeFloat(mTimelineTo);
        dest.writeFloat(mAlpha);
        // Goes through getFilterList, so a missing list is written as an empty one.
        dest.writeList(getFilterList());
        dest.writeTypedList(mAnimationObjects);
        // A tag that is not Parcelable is written as null.
        if (mTag instanceof Parcelable)
            dest.writeParcelable((Parcelable) mTag, flags);
        else
            dest.writeParcelable(null, flags);
        dest.writeParcelable(mMaskObject, flags);

        dest.writeParcelable(mLt, flags);
        dest.writeParcelable(mRt, flags);
        dest.writeParcelable(mLb, flags);
        dest.writeParcelable(mRb, flags);
        dest.writeByte((byte) (mShowByRectF ? 1 : 0));
        dest.writeByte((byte) (mBackgroundVisiable ? 1 : 0));
        dest.writeInt(mBackgroundFilterType);
        dest.writeFloat(mBackgroundFilterParam);
        dest.writeTypedList(mAnimGroupList);
    }

    @SuppressWarnings("unchecked")
    protected void readFromParcel(Parcel source) {
        // The position is remembered so the tag check can be undone for parcels that start
        // directly with the legacy block.
        int pos = source.dataPosition();
        int rev = 0;
        if (VER_TAG.equals(source.readString())) {
            rev = source.readInt();
            // Checks run from newest to oldest, matching writeToParcel. Data from revision r
            // contains exactly the sections whose thresholds are at or below r, so each check
            // consumes only what was written.
            if (rev >= 23) {
                mSampleEQ = source.createIntArray();
                mGainEQ = source.createFloatArray();
            }
            if (rev >= 22) {
                mBeautyValue = BeautyValue.fromArray(source.createFloatArray());
            }
            if (rev >= 21) {
                mMattingStroke = source.readParcelable(MattingStrokeObject.class.getClassLoader());
            }
            if (rev >= 20) {
                mBlurConfig = source.readParcelable(VisualFilterConfig.BlurConfig.class.getClassLoader());
                mPanoramaConfig = source.readParcelable(VisualFilterConfig.Panorama.class.getClassLoader());
            }
            if (rev >= 19) {
                mShakeConfig = source.readParcelable(VisualFilterConfig.AntiShake.class.getClassLoader());
            }
            if (rev >= 18) {
                mMime = source.readString();
            }
            if (rev >= 17) {
                mChromaKey = source.readParcelable(VisualFilterConfig.ChromaKey.class
                        .getClassLoader());
            }
            if (rev >= 16) {
                //use clip rect instead of mClipRectF read
                mClipRect = source.readParcelable(Rect.class.getClassLoader());
            }
            // Points are read into a new list, so from revision 15 on the curve list is non-null
            // but may be empty; getDuration checks the size as well.
            if (rev >= 15) {
                mSpeedHoldPitch = source.readInt() == 1;
                ArrayList<SpeedCurvePoint> points = new ArrayList<>();
                source.readTypedList(points, SpeedCurvePoint.CREATOR);
                mSpeedCurvePoints = points;
                mDurationCurveSpeed = source.readFloat();
            }
            if (rev >= 14) {
                mMusicNsLevel = source.readByte();
            }
            if (rev >= 13) {
                source.readMap(mSimpleAnimationHashMap, getClass().getClassLoader());
            }
            if (rev >= 11) {
                mBlendEnabled = source.readInt() == 1;
                // The stored ordinals index values(), so every saved number must exist in the
                // current enums.
                mSrcFactor = BlendFactorType.values()[source.readInt()];
                mDstFactor = BlendFactorType.values()[source.readInt()];
                mMode = BlendEquationMode.values()[source.readInt()];
            }
            if (rev >= 10) {
                byte bs[] = source.createByteArray();
                if (bs != null) {
                    mBlendParameters = BlendParameters.unmarshall(bs, 0, bs.length);
                }
            }
            if (rev >= 9) {
                mShowAngle = source.readInt();
            }
            if (rev >= 8) {
                mAudioFadeIn = source.readFloat();
                mAudioFadeOut = source.readFloat();
            }
            if (rev >= 7) {
                this.isMotionImage = source.readByte() == 1;
            }
            if (rev >= 6) {
                // readParcelableArray returns a Parcelable[], so copy into the typed array
                Parcelable[] echoParams = source.readParcelableArray(MusicFilterType.MusicReverbOption.class.getClassLoader());
                if (echoParams != null) {
                    mEchoParam = Arrays.copyOf(echoParams, echoParams.length, MusicFilterType.MusicReverbOption[].class);
                }
                Parcelable[] reverbParams = source.readParcelableArray(MusicFilterType.MusicReverbOption.class.getClassLoader());
                if (reverbParams != null) {
                    mReverbParam = Arrays.copyOf(reverbParams, reverbParams.length, MusicFilterType.MusicReverbOption[].class);
                }
            }
            if (rev >= 5) {
                mPitch = source.readFloat();
            }
            if (rev >= 4) {
                this.mEnableRepeat = source.readByte() == 1;
            }
            if (rev >= 3) {
                this.clearImageDefaultAnimation = source.readByte() == 1;
            }
            if (rev >= 2) {
                int tmp = source.readInt();
                mMusicFilterType = tmp == -1 ? null : MusicFilterType.values()[tmp];
            }
            // The effect infos follow the versioned sections whenever the tag is present, with no
            // revision check. They are applied through setEffectInfos, which needs the companion
            // created before this read.
            ArrayList<EffectInfo> cfs = source.createTypedArrayList(EffectInfo.CREATOR);
            if (cfs != null) {
                setEffectInfos(cfs);
                cfs.clear();
            }
        } else {
            // Without the tag, rev stays 0, the position is restored and only the legacy block is
            // read; effect infos end up null.
            mEffectInfos = null;
            source.setDataPosition(pos);
        }
        mMediaPath = source.readString();
        mTrimStart = source.readFloat();
        mTrimEnd = source.readFloat();

        hasAudio = source.readByte() != 0;
        this.mixFactor = source.readInt();


        this.mSpeed = source.readFloat();

        int tmpInt = source.readInt();
        this.setAspectRatioFitMode(tmpInt == -1 ? null
                : AspectRatioFitMode.values()[tmpInt]);

        this.mAngle = source.readInt();
        this.mOriginalAngle = source.readInt();
        tmpInt = source.readInt();
        this.mFlipType = tmpInt == -1 ? null : FlipType.values()[tmpInt];
        this.mShowRectF = source.readParcelable(RectF.class.getClassLoader());
        this.mClipRectF = source.readParcelable(RectF.class.getClassLoader());
        this.mWidth = source.readInt();
        this.mHeight = source.readInt();
        tmpInt = source.readInt();
        this.mMediaType = tmpInt == -1 ? null : MediaType.values()[tmpInt];
        this.mAudioMute = source.readByte() != 0;
        this.mId = source.readInt();
        this.mIntrinsicDuration = source.readFloat();

        this.mTimelineFrom = source.readFloat();
        this.mTimelineTo = source.readFloat();
        this.mAlpha = source.readFloat();
        // Before revision 12, filters were a typed list; from 12 on they are a generic list read
        // with the VisualFilterConfig class loader.
        if (rev >= 12) {
            filterList = new ArrayList<>();
            source.readList(filterList, VisualFilterConfig.class
                    .getClassLoader());
        } else {
            filterList = source.createTypedArrayList(VisualFilterConfig.CREATOR);
        }
        this.mAnimationObjects = source.createTypedArrayList(AnimationObject.CREATOR);
        this.mTag = source.readParcelable(getClass().getClassLoader());
        this.mMaskObject = source.readParcelable(MaskObject.class
                .getClassLoader());
        mLt = source.readParcelable(PointF.class.getClassLoader());
        mRt = source.readParcelable(PointF.class.getClassLoader());
        mLb = source.readParcelable(PointF.class.getClassLoader());
        mRb = source.readParcelable(PointF.class.getClassLoader());
        mShowByRectF = source.readByte() != 0;
        mBackgroundVisiable = source.readByte() != 0;
        mBackgroundFilterType = source.readInt();
        mBackgroundFilterParam = source.readFloat();
        mAnimGroupList = source.createTypedArrayList(AnimationGroup.CREATOR);
    }

    /**
     * Ordinals of these enums are stored in parcels, so new constants belong at the end.
     */
    public enum BlendFactorType {
        BLEND_GL_ZERO, BLEND_GL_ONE, BLEND_GL_SRC_ALPHA, BLEND_GL_ONE_MINUS_SRC_ALPHA
    }

    public enum BlendEquationMode {
        EQUATION_GL_FUNC_ADD
    }

    /**
     * recompute the duration for the speed curve
     */
    private void updateSpeedCurveData() {
        // The no-speed span goes to EditorUtils in milliseconds (4.5 s becomes 4500) and the
        // result comes back in seconds. Without points, the cached value is reset to 0.
        if (mSpeedCurvePoints != null && mSpeedCurvePoints.size() > 0) {
            mDurationCurveSpeed = EditorUtils.speedCurveTime(
                    mSpeedCurvePoints, (long) (getDurationNoneSpeed() * 1000)) / 1000f;
        } else {
            mDurationCurveSpeed = 0f;
        }
    }

    /**
     * 用于构建mediaobject
     */
    protected final void applyMediaObjectParams(MediaType mediaType, float duration, int width, int height, int angle) {
        // For subclasses that know the media without probing. It sets only the type, size, source
        // rotation and length, leaving the trim and everything else as before.
        this.mMediaType = mediaType;
        this.mWidth = width;
        this.mHeight = height;
        this.mOriginalAngle = angle;
        this.mIntrinsicDuration = duration;
    }

    public ExtMediaObject getInternalObj() {
        return mInternalObj;
    }

    /**
     * A picture-in-picture bound to a scene is drawn in it.
     */
    @Override
    public Scene getApplyScene() {
        return getBindScene();
    }

    @Override
    public Object getBindObject() {
        return mInternalObj;
    }

    /**
     * @return the group the media is drawn in once built, or null
     */
    @Override
    public VisualM getInsertAtImp() {
        return mInternalObj == null ? null : mInternalObj.getVisualM();
    }
}
