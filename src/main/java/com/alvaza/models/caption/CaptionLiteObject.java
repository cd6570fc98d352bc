/*
 * Models a picture laid over the video timeline, such as a subtitle or sticker, given by a file
 * path, by raw bytes, or by a size alone. Fluent setters record its timeline range, placement as a
 * rectangle or four corner points, rotation, flip, fades, filters, frame files, simple or listed
 * animations, and a sticker's sounds and time ranges, and getters hand them back. It is written to
 * a Parcel behind a tag and version, and reading checks that tag to choose between the versioned
 * layout and an older untagged one. copy() and moveToDraft both build new instances through the
 * copy constructor, which copies some members and shares others with the source.
 */
package com.alvaza.models.caption;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.alvaza.Music;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.FlipType;
import com.alvaza.models.Pip;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.VisualFilterInterface;
import com.alvaza.models.internal.IFrame;
import com.alvaza.models.internal.SimpleAnimation;
import com.alvaza.models.internal.common.AnimationHost;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.render.ContextProvider;
import com.alvaza.utils.render.GroupLinker;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/** 字幕Object
 */
public class CaptionLiteObject implements Parcelable, VisualFilterInterface, AnimationHost<CaptionLiteObject>, Pip {
    private static final String TAG = "CaptionLiteObject";
    /**
     * Written first by writeToParcel; the Parcel constructor compares the first string against it
     * to tell the versioned layout from the older one read by readSupportParcel.
     */
    private static final String VER_TAG = "180724SubObj";
    /**
     * Written right after the tag, and the reader gates each newer field on it, so a new field
     * must go at the front of both writeToParcel and the reading constructor, guarded by a
     * matching ver check.
     */
    private static final int VER = 8;
    /**
     * 旋转角度，0表示不旋转的正常状态
     */
    private int angle = 0;
    /**
     * Raw picture data from the byte-array constructor, kept as given; the copy constructor copies
     * it into a new array instead.
     */
    private transient byte[] mBytes;
    protected String mPath;
    private int width;
    private int height;
    /**
     * 开始时间
     */
    private float mStartTimeline;
    /**
     * 结束时间
     */
    private float mEndTimeline;
    /**
     * 指定显示区域
     * 在{@link #mShowByRectF} (是)true,有效 {@link #mShowByRectF}(否)false,无效
     */
    private RectF showRectF;
    /**
     * {@link #mShowByRectF}
     */
    private PointF mLt;
    /**
     * The other three corners; all four are set together by setShowPointFs, which also turns
     * mShowByRectF off.
     */
    private PointF mRt;
    private PointF mLb;
    private PointF mRb;
    /**
     * 是否按矩形显示,默认true
     */
    private boolean mShowByRectF;
    /**
     * 淡入时间
     */
    private float mFadeIn = 0;
    /**
     * 淡出时间
     */
    private float mFadeOut = 0;
    /**
     * Setting a non-null one through setCaptionAnimation clears bAnimTypeByAnimationList.
     */
    private CaptionAnimation mCaptionAnimation;
    /**
     * Null until one of the changeFilter methods runs; each of them replaces the whole list rather
     * than appending to it.
     */
    private List<VisualFilterConfig> mFilterList;
    private boolean mAppliedByMask;
    /**
     * Neither this nor the bound object is written to the parcel or carried over by the copy
     * constructor, so copies and parceled objects start with both null.
     */
    private transient Object mTagObject = null;
    private transient Object mBindInternalObject = null;
    /**
     * Frame files with their times, appended in call order by addMediaFilePath.
     */
    private List<IFrame> mFrameList;
    private FlipType mFlipType;
    /**
     * Keyed by animation type; setAnimation only ever stores keys 1 and 2.
     */
    private HashMap<Integer, SimpleAnimation> mSimpleAnimationHashMap;
    // true 时使用 mAnimationObjectList 中的动画
    private boolean bAnimTypeByAnimationList;
    private List<AnimationObject> mAnimationObjectList;
    // The sounds that play with the picture (a sticker's music) and the time ranges of its
    // picture sequence (see getTimeList).
    private List<Music> mAudioList;
    private List<TimeArray> mTimeList;

    /**
     * Sets the defaults: empty frame list, animation map and animation list, no flip, rectangle
     * display, simple rather than listed animation. Every constructor except the Parcel one runs
     * it first.
     */
    private CaptionLiteObject() {
        mFrameList = new ArrayList<>();
        mFlipType = FlipType.FLIP_TYPE_NONE;
        mSimpleAnimationHashMap = new HashMap<>();
        mShowByRectF = true;
        bAnimTypeByAnimationList = false;
        mAnimationObjectList = new ArrayList<>();
    }

    /**
     * 不设定字幕文件，这个宽高相当于视频宽高
     *
     * @param width
     * @param height
     */
    public CaptionLiteObject(int width, int height) {
        this();
        this.width = width;
        this.height = height;
    }

    /**
     * 设定字幕文件，宽高会自动读取素材自身宽高
     *
     * @param context
     * @param path    文件路径
     */
    public CaptionLiteObject(Context context, String path) {
        this();
        // Loads the file once only to read its size; the result is accepted only when it is a
        // VisualM, and it is released on both branches before returning or throwing.
        M item = EnhanceVideoEditor.loadMediaItem(context, path);
        if (item != null && (item instanceof VisualM)) {
            mPath = path;
            VisualM vm = (VisualM) item;
            width = vm.getWidth();
            height = vm.getHeight();
            item.release();
        } else {
            if (item != null) {
                item.release();
            }
            // Any other result, including null, throws, so no object ever exists for a path that
            // could not be loaded this way.
            throw new IllegalArgumentException("Invalid subtitle. path:" + path);
        }
    }

    protected CaptionLiteObject(Parcel in) {
        // Remembers the start so that a parcel in the older layout, whose first string is the path
        // rather than VER_TAG, can be rewound and read from the beginning by readSupportParcel.
        int pos = in.dataPosition();
        String tag = in.readString();
        if (VER_TAG.equals(tag)) {
            // Fields are read newest first, mirroring writeToParcel, and each block is skipped for
            // versions older than the one that added it; a version 6 parcel, for example, skips
            // the audio, time and byte blocks and starts at the flip ordinal.
            int ver = in.readInt();
            if (ver >= 8) {
                mAudioList = in.createTypedArrayList(Music.CREATOR);
                mTimeList = in.createTypedArrayList(TimeArray.CREATOR);
            }
            if (ver >= 7) {
                int len = in.readInt();
                if (len > 0) {
                    byte[] bytes = new byte[len];
                    in.readByteArray(bytes);
                }
            }
            if (ver >= 6) {
                int ordinal = in.readInt();
                // -1 is how writeToParcel marks a null flip type; any other value is an index into
                // FlipType.values().
                mFlipType = ordinal == -1 ? null : FlipType.values()[ordinal];
            }
            if (ver >= 5) {
                in.readMap(mSimpleAnimationHashMap, getClass().getClassLoader());
            }
            if (ver >= 4) {
                bAnimTypeByAnimationList = in.readByte() != 0;
            }
            if (ver >= 3) {
                mFrameList = in.createTypedArrayList(IFrame.CREATOR);
            }
            if (ver >= 2) {
                angle = in.readInt();
            }
            // The fields from here on are present in every versioned layout and follow the same
            // order writeToParcel uses.
            mPath = in.readString();
            width = in.readInt();
            height = in.readInt();
            mStartTimeline = in.readFloat();
            mEndTimeline = in.readFloat();
            showRectF = in.readParcelable(RectF.class.getClassLoader());
            mFadeIn = in.readFloat();
            mFadeOut = in.readFloat();
            mCaptionAnimation = in.readParcelable(CaptionAnimation.class.getClassLoader());
            mFilterList = in.createTypedArrayList(VisualFilterConfig.CREATOR);
            mAppliedByMask = in.readByte() != 0;
            mShowByRectF = in.readByte() != 0;
            mLt = in.readParcelable(PointF.class.getClassLoader());
            mRt = in.readParcelable(PointF.class.getClassLoader());
            mLb = in.readParcelable(PointF.class.getClassLoader());
            mRb = in.readParcelable(PointF.class.getClassLoader());
            mAnimationObjectList = in.createTypedArrayList(AnimationObject.CREATOR);
        } else {
            in.setDataPosition(pos);
            readSupportParcel(in);
        }
    }

    /**
     * 仅拷贝
     *
     * @param other other
     * @hide
     */
    public CaptionLiteObject(CaptionLiteObject other) {
        // Starts from the defaults, then takes each member from other. The bytes, corner points,
        // audio and time lists and filter list get new containers, and getAnimationList already
        // returns a new list, but the simple animation map, frame list, show rectangle and caption
        // animation are the very objects other holds, so changing them through one object shows in
        // both.
        this();
        //侧重不一样 这里byte可以copy
        if (other.mBytes != null) {
            mBytes = new byte[other.mBytes.length];
            System.arraycopy(other.mBytes, 0, mBytes, 0, other.mBytes.length);
        }
        mFlipType = other.mFlipType;
        mSimpleAnimationHashMap = other.mSimpleAnimationHashMap;
        bAnimTypeByAnimationList = other.bAnimTypeByAnimationList;
        mFrameList = other.mFrameList;
        mPath = other.getPath();

        width = other.getWidth();
        height = other.getHeight();
        mStartTimeline = other.getTimelineStart();
        mEndTimeline = other.getTimelineEnd();
        showRectF = other.getShowRectF();

        mFadeIn = other.getFadeInTime();
        mFadeOut = other.getFadeOutTime();
        mCaptionAnimation = other.getCaptionAnimation();
        mAnimationObjectList = other.getAnimationList();
        mAudioList = other.mAudioList == null ? null : new ArrayList<>(other.mAudioList);
        mTimeList = other.mTimeList == null ? null : new ArrayList<>(other.mTimeList);

        mShowByRectF = other.isShowByRectF();
        if (other.mLt != null) {
            mLt = new PointF(other.mLt.x, other.mLt.y);
        }
        if (other.mRt != null) {
            mRt = new PointF(other.mRt.x, other.mRt.y);
        }
        if (other.mLb != null) {
            mLb = new PointF(other.mLb.x, other.mLb.y);
        }
        if (other.mRb != null) {
            mRb = new PointF(other.mRb.x, other.mRb.y);
        }
        angle = other.getAngle();
        mAppliedByMask = other.isAppliedByMask();
        // changeFilterList puts the entries into this object's own list; its
        // InvalidArgumentException is only printed, so the copy still completes.
        try {
            changeFilterList(other.getFilterList());
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建一个静态字幕对象
     *
     * @param path   指定字幕文件路径,以asset开头或为已存在的文件
     * @param width  宽度，这是指字幕(素材)的原始宽度
     * @param height 高度，这是指字幕(素材)的原始高度
     */
    public CaptionLiteObject(String path, int width, int height) {
        this();
        // A null or empty path is refused; otherwise the path must start with "asset" or name an
        // existing file, and the size is taken as given rather than read from the file.
        if (TextUtils.isEmpty(path)) {
            throw new IllegalArgumentException("Invalid subtitle path.");
        } else if (path.startsWith("asset") || new File(path).exists()) {
            this.mPath = path;
            this.width = width;
            this.height = height;
        } else {
            throw new IllegalArgumentException("Invalid subtitle path.");
        }
    }

    /**
     * @param bytes  字幕数据
     * @param width  宽度，这是指字幕(素材)的原始宽度
     * @param height 高度，这是指字幕(素材)的原始高度
     */
    public CaptionLiteObject(byte[] bytes, int width, int height) {
        this();
        // Stores the caller's array itself, so later changes to it by the caller show here.
        mBytes = bytes;
        this.width = width;
        this.height = height;
    }

    public FlipType getFlipType() {
        return mFlipType;
    }

    public CaptionLiteObject setFlipType(FlipType flip) {
        mFlipType = flip;
        return this;
    }

    public List<IFrame> getFrameList() {
        return mFrameList;
    }

    public void addMediaFilePath(float ms, String path) {
        // The time goes through MiscUtils.s2ms before the frame is stored, and frames are appended
        // without sorting.
        mFrameList.add(new IFrame(MiscUtils.s2ms(ms), path));
    }

    /**
     * The sounds that play with this picture (a sticker's music, on its own time range); the
     * video mixes them in when it is built.
     */
    public List<Music> getAudioList() {
        return mAudioList;
    }

    public void setAudioList(List<Music> audioList) {
        // Keeps its own copy of the list so later changes to the caller's list do not show here;
        // null clears it.
        mAudioList = audioList == null ? null : new ArrayList<>(audioList);
    }

    /**
     * The time ranges (ms) of the picture sequence: with two, the first plays once and the second
     * repeats; with three, the last plays up to the picture's end (as TransitionUtils.findFrame
     * picks the frames).
     */
    public List<TimeArray> getTimeList() {
        return mTimeList;
    }

    public void setTimeList(List<TimeArray> timeList) {
        // Same copying rule as setAudioList: the caller's later changes do not show here, and null
        // clears it.
        mTimeList = timeList == null ? null : new ArrayList<>(timeList);
    }

    public byte[] getBytes() {
        return mBytes;
    }

    /**
     * 设置动画
     *
     * @param type      动画类型,只支持1和2
     * @param loopCount 循环次数,小于等于0表示不使用动画
     * @param duration  动画时长,不超过时间线范围
     */
    public CaptionLiteObject setAnimation(int type, int loopCount, float duration) {
        // Only types 1 and 2 are handled; others are logged and ignored. A loopCount of zero or
        // less removes that type, while a positive loopCount with a duration of zero or less only
        // logs and keeps any earlier entry. A positive duration is capped at the current timeline
        // length, so with a range of 1000 to 3000 a duration of 5000 is stored as 2000; call
        // setTimelineRange first, since the cap uses the range at call time.
        if (type == 1 || type == 2) {
            if (loopCount <= 0) {
                mSimpleAnimationHashMap.remove(type);
            } else {
                if (duration > 0) {
                    mSimpleAnimationHashMap.put(type, new SimpleAnimation(loopCount, Math.min(getTimelineEnd() - getTimelineStart(), duration), false));
                } else {
                    Log.w(TAG, "Set invalid animation ");
                }
            }
        } else {
            Log.w(TAG, "Set invalid animation, unsupport type:" + type);
        }
        return this;
    }

    /**
     * @hide
     */
    @Override
    public SimpleAnimation getAnimation(int type) {
        // Null when no animation is set for the type.
        return mSimpleAnimationHashMap.get(type);
    }

    /**
     * @hide
     */
    @Override
    public boolean hasSimpleAnimation() {
        return mSimpleAnimationHashMap != null && mSimpleAnimationHashMap.size() > 0;
    }

    @Override
    public String toString() {
        return "CaptionLiteObject{" +
                "mCaptionAnimation=" + mCaptionAnimation +
                ", mPath='" + mPath + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", mStartTimeline=" + mStartTimeline +
                ", mEndTimeline=" + mEndTimeline +
                ", showRectF=" + showRectF +
                ", mFadeIn=" + mFadeIn +
                ", mFadeOut=" + mFadeOut +
                ", mFilterList=" + mFilterList +
                ", mAppliedByMask=" + mAppliedByMask +
                ", mFrameList=" + mFrameList +
                ", mShowByRectF=" + mShowByRectF +
                ", mLt=" + mLt +
                ", mRt=" + mRt +
                ", mLb=" + mLb +
                ", mRb=" + mRb +
                '}';
    }

    /**
     * @return 是否是rect显示
     * @hide
     */
    public boolean isShowByRectF() {
        return mShowByRectF;
    }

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

    /**
     * Runs the path checks of the three-argument constructor, then makes a single filter of
     * effectType with the one parameter 0.2 the only entry in the filter list.
     */
    public CaptionLiteObject(String path, int width, int height, boolean appliedByMask, int effectType) throws InvalidArgumentException {
        this(path, width, height);
        mAppliedByMask = appliedByMask;
        changeFilter(effectType, 0.2f);
    }

    /**
     * 设置字幕在主轨的时间范围
     *
     * @param startMS 开始时间
     * @param endMS   结束时间
     * @return CaptionLiteObject
     * @see #getTimelineStart()
     * @see #getTimelineEnd()
     */
    public CaptionLiteObject setTimelineRange(float startMS, float endMS) {
        // Stored as given, with no check that start comes before end; animations already set keep
        // their duration as capped against the previous range.
        mStartTimeline = startMS;
        mEndTimeline = endMS;
        return this;
    }

    /**
     * 使用 replace {@link #setShowRectF(RectF)}
     *
     * @param showRect 字幕的RectF坐标
     * @return CaptionLiteObject
     */
    @Deprecated
    public CaptionLiteObject setShowRectangle(RectF showRect) {
        return setShowRectF(showRect);
    }

    /**
     * 提供RectF形式的坐标
     *
     * @param showRect 字幕的RectF坐标
     */
    public CaptionLiteObject setShowRectF(RectF showRect) {
        // Copies the rectangle so later changes to the caller's RectF do not move this object; the
        // display mode flag is left as it is.
        this.showRectF = new RectF(showRect);
        return this;
    }


    public int getAngle() {
        return angle;
    }

    /**
     * 设置角度
     *
     * @param angle 角度
     * @return CaptionLiteObject
     */
    public CaptionLiteObject setAngle(int angle) {
        this.angle = angle;
        return this;
    }

    /**
     * @param lt 左上
     * @param rt 右上
     * @param lb 左下
     * @param rb 右下
     * @return CaptionLiteObject
     * @hide
     */
    public CaptionLiteObject setShowPointFs(PointF lt, PointF rt,
                                            PointF lb, PointF rb) {
        // Stores the caller's points without copying them and switches to corner display, under
        // which, per the showRectF note, the rectangle no longer applies.
        mLt = lt;
        mRt = rt;
        mLb = lb;
        mRb = rb;
        mShowByRectF = false;
        return this;
    }

    /**
     * 淡化
     *
     * @param fadeIn 淡入
     * @param fadeOut 淡出
     */
    public CaptionLiteObject setFadeInOut(float fadeIn,float fadeOut) {
        // Both values are stored unchecked; nothing here compares them with the timeline length.
        mFadeIn = fadeIn;
        mFadeOut = fadeOut;
        return this;
    }

    /**
     * set动画效果
     *
     * @param captionAnimation
     * @return CaptionLiteObject
     */
    CaptionLiteObject setCaptionAnimation(CaptionAnimation captionAnimation) {
        // A non-null animation takes over from the animation list by clearing
        // bAnimTypeByAnimationList; null leaves the flag as it was.
        mCaptionAnimation = captionAnimation;
        if (mCaptionAnimation != null) {
            bAnimTypeByAnimationList = false;
        }
        return this;
    }

    public String getPath() {
        return mPath;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public float getTimelineStart() {
        return mStartTimeline;
    }

    public float getTimelineEnd() {
        return mEndTimeline;
    }

    public RectF getShowRectF() {
        return showRectF;
    }

    public float getFadeInTime() {
        return mFadeIn;
    }

    public float getFadeOutTime() {
        return mFadeOut;
    }

    public CaptionAnimation getCaptionAnimation() {
        return mCaptionAnimation;
    }

    /**
     * 是否被mask覆盖
     *
     * @return true 表示被mask覆盖
     */
    public boolean isAppliedByMask() {
        return mAppliedByMask;
    }

    /**
     * 是否被指定的mask覆盖
     *
     * @param appliedByMask 设置true 表示被mask覆盖  false 移除
     * @return CaptionLiteObject
     */
    public CaptionLiteObject setAppliedByMask(boolean appliedByMask) {
        mAppliedByMask = appliedByMask;
        return this;
    }

    @Override
    public void changeFilterList(List<VisualFilterConfig> filterList) throws InvalidArgumentException {
        // Replaces the whole list; a null or empty argument leaves it empty, and the entries
        // themselves are shared with the caller's list.
        if (mFilterList == null) {
            mFilterList = new ArrayList<>();
        } else {
            mFilterList.clear();
        }
        if (filterList != null && filterList.size() > 0) {
            mFilterList.addAll(filterList);
        }
    }

    @Override
    public void changeFilter(int type, float... params) throws InvalidArgumentException {
        // Wraps type and params in one VisualFilterConfig, which becomes the only filter.
        if (mFilterList == null) {
            mFilterList = new ArrayList<>();
        } else {
            mFilterList.clear();
        }
        mFilterList.add(new VisualFilterConfig(type, params));

    }

    @Override
    public void changeFilter(VisualFilterConfig filterConfig) throws InvalidArgumentException {
        // A null config leaves the list empty, which removes all filters.
        if (mFilterList == null) {
            mFilterList = new ArrayList<>();
        } else {
            mFilterList.clear();
        }
        if (filterConfig != null) {
            mFilterList.add(filterConfig);
        }
    }

    @Override
    public List<VisualFilterConfig> getFilterList() {
        // Returns the live list, so changes through it alter this object; null until a change
        // method first runs.
        return mFilterList;
    }

    /**
     * 外部可以用来存储非序列化对象
     *
     * @param obj 非序列化对象
     * @see #getTag()
     */
    public void setTag(Object obj) {
        mTagObject = obj;
    }

    /**
     * setTag获取的对象
     *
     * @hide
     */
    public Object getTag() {
        return mTagObject;
    }

    /**
     * 内部捆绑对象
     *
     * @hide
     */
    public void bindInternalObject(Object object) {
        mBindInternalObject = object;
    }

    /**
     * 获取内部捆绑对象
     *
     * @hide
     */
    public Object getBindInternalObject() {
        return mBindInternalObject;
    }

    /**
     * @return the pictures the project draws the subtitle with once built
     */
    @Override
    public Object getBindObject() {
        // The same object as getBindInternalObject returns.
        return mBindInternalObject;
    }

    public List<AnimationObject> getAnimationList() {
        // A new list each time, so changing it does not alter this object's animations.
        return new ArrayList<>(mAnimationObjectList);
    }

    /**
     * 设置动画列表，列表非空时改为按动画列表播放
     * @param animationList
     * @return
     */
    public CaptionLiteObject setAnimationList(List<AnimationObject> animationList) {
        // A non-empty list replaces the old one and switches playback to it; null or empty only
        // clears the list and leaves bAnimTypeByAnimationList as it was.
        if (mAnimationObjectList == null) {
            mAnimationObjectList = new ArrayList<>();
        } else {
            mAnimationObjectList.clear();
        }
        if (animationList != null && animationList.size() > 0) {
            bAnimTypeByAnimationList = true;
            mAnimationObjectList.addAll(animationList);
        }
        return this;
    }

    /**
     * 方便判断{@link #setAnimation(int, int, float)}使用
     * @return
     */
    public boolean isAnimTypeByAnimationList() {
        return bAnimTypeByAnimationList;
    }

    /** @return 始终为0. */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @param dest  Parcel
     * @param flags 传递mask
     * @hide
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The tag and version lead so the reading constructor can tell this layout from the older
        // one; after them fields go newest first, and this order must match the reading
        // constructor field for field or every later value is read wrong.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeTypedList(mAudioList);
        dest.writeTypedList(mTimeList);
        final int len = mBytes != null ? 1 : 0;
        dest.writeInt(len);
        if (len > 0) {
            byte[] bytes = new byte[1];
            dest.writeByteArray(bytes);
        }
        // -1 marks a null flip type, since a null has no ordinal.
        dest.writeInt(mFlipType == null ? -1 : mFlipType.ordinal());
        dest.writeMap(mSimpleAnimationHashMap);
        dest.writeByte((byte) (bAnimTypeByAnimationList ? 1 : 0));
        dest.writeTypedList(mFrameList);
        dest.writeInt(angle);
        dest.writeString(mPath);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeFloat(mStartTimeline);
        dest.writeFloat(mEndTimeline);
        dest.writeParcelable(showRectF, flags);
        dest.writeFloat(mFadeIn);
        dest.writeFloat(mFadeOut);
        dest.writeParcelable(mCaptionAnimation, flags);
        dest.writeTypedList(mFilterList);
        dest.writeByte((byte) (mAppliedByMask ? 1 : 0));
        dest.writeByte((byte) (mShowByRectF ? 1 : 0));
        dest.writeParcelable(mLt, flags);
        dest.writeParcelable(mRt, flags);
        dest.writeParcelable(mLb, flags);
        dest.writeParcelable(mRb, flags);
        dest.writeTypedList(mAnimationObjectList);
    }

    /**
     * Every rebuild goes through the Parcel constructor, which handles both the versioned and the
     * older layout.
     */
    public static final Parcelable.Creator<CaptionLiteObject> CREATOR = new Parcelable.Creator<CaptionLiteObject>() {
        @Override
        public CaptionLiteObject createFromParcel(Parcel source) {
            return new CaptionLiteObject(source);
        }

        @Override
        public CaptionLiteObject[] newArray(int size) {
            return new CaptionLiteObject[size];
        }
    };

    public CaptionLiteObject copy() {
        // Same as the copy constructor, including its sharing of the animation map, frame list,
        // show rectangle and caption animation.
        return new CaptionLiteObject(this);
    }

    @Deprecated
    private void readSupportParcel(Parcel in) {
        mPath = in.readString();
        width = in.readInt();
        height = in.readInt();
        mStartTimeline = in.readFloat();
        mEndTimeline = in.readFloat();
        showRectF = in.readParcelable(RectF.class.getClassLoader());
        mFadeIn = in.readFloat();
        mFadeOut = in.readFloat();
        // 旧格式中两个不再使用的字段
        in.readInt();
        in.readInt();
        mCaptionAnimation = in.readParcelable(CaptionAnimation.class.getClassLoader());
    }

    /**
     * 移动到草稿目录
     * <p>内部会先检查ss是否存在，是否在草稿目录</p>
     *
     * @param ss 草稿目录
     * @return new CaptionLiteObject
     * @hide
     */
    public CaptionLiteObject moveToDraft(String ss) {
        // Returns null when the draft directory ss does not exist.
        if (FileUtils.isExist(ContextProvider.getContext(), ss)) {
            // The path is compared with ss by absolute path plus a separator, so /a/draft2/x.png
            // is not taken as inside /a/draft.
            final String path = getPath();
            // A path already inside the draft directory, or an empty path, gives a plain copy
            // with the same path.
            if (!TextUtils.isEmpty(path) && !new File(path).getAbsolutePath()
                    .startsWith(new File(ss).getAbsolutePath() + File.separator)) {
                File file;
                if (MiscUtils.isUri(path)) {
                    Uri uri = Uri.parse(path);
                    // A URI path is resolved to a file path through GroupLinker; an empty result
                    // makes the whole call return null.
                    String toPath = GroupLinker.queryDataPath(ContextProvider.getContext(), uri, null, null);
                    if (!TextUtils.isEmpty(toPath)) {
                        file = new File(toPath);
                    } else {
                        return null;
                    }
                } else {
                    file = new File(path);
                }
                // The copy keeps the source file name inside ss, so two sources with the same name
                // map to the same target file.
                File toDestFile = new File(ss, file.getName());
                FileUtils.syncCopyFile(file, toDestFile, null);
                // Only the new instance points at the draft copy; this object keeps its original
                // path.
                final CaptionLiteObject newInstance = new CaptionLiteObject(this);
                newInstance.mPath = toDestFile.getAbsolutePath();
                return newInstance;
            } else {
                return new CaptionLiteObject(this);
            }
        }
        return null;
    }
}
