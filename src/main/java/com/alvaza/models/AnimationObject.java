/*
 * Describes one keyframe for a clip: its time, anchor point, rotation, scale, alpha and
 * interpolation, and its placement either as a RectF or as four corner points, chosen by
 * showByRectF. It also carries an optional clip rectangle, visual filters, a free tag, and
 * optional mask and blur keyframes. Setters return this for chaining, and the two placement
 * setters switch showByRectF. It travels through Parcel behind a string marker and a version
 * number, and a layout without the marker is read by readLegacy. copy() duplicates the geometry,
 * filters and nested keyframes but shares the tag.
 */
package com.alvaza.models;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.models.MaskObject.KeyFrame;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 关键帧是动画中最重要的帧，其它帧根据关键帧来创建。
 * 关键帧的创建有序供动画在这一帧有不一样的变化。您可以定义对象的起始关键帧和另一帧中的结束关键帧。
 */
public class AnimationObject implements Parcelable {

    /**
     * 当前帧播放时间点（绝对时间<相对于mAnimationGroup.mTrimStart>）
     */
    private float atTime;

    /**
     * 当前帧坐标点获取(相对于视频宽高1920*1080,播放控件的视图大小无关)（根据范围,可以计算出来控件内的相对坐标）（已考虑锚点）
     */
    private PointF anchorPoint;

    /**
     * 旋转角度,以anchorPoint为轴点
     */
    private int rotate;

    /**
     * The item's scale at this frame (the rect already holds it; kept so the item's size can be
     * recovered from the frame)
     */
    private float scale = 1f;

    /**
     * Version written after the marker. The reader skips keyFrame below 3, the tag below 2 and
     * scale below 5.
     */
    private final int currentVersion = 5;
    /**
     * Both nested keyframes are kept as private copies: setters store a copy, and getters stamp
     * atTime onto the stored one and return another copy.
     */
    private KeyFrame keyFrame;
    private BlurKeyframe blurKeyframe;

    /**
     * {@link #atTime}==0为第一帧
     * 位于第几帧
     *
     */
    public AnimationObject(float atTime) {
        this.atTime = atTime;
    }

    public AnimationObject setAtTime(float atTime) {
        this.atTime = atTime;
        return this;
    }

    @Override
    public String toString() {
        return "AnimationObject{" +
                "atTime=" + atTime +
                ", rotate=" + rotate +
                ", mShowRectF=" + showRectF +
                '}';
    }

    /**
     * The tag survives parceling only when it is Parcelable or Serializable; see writeToParcel.
     */
    public Object getTAG() {
        return tag;
    }

    public void setTAG(Object tag) {
        this.tag = tag;
    }

    /**
     * Null configs are ignored, and the list is created on the first add, so
     * getVisualFilterConfigList returns null until one is added.
     */
    public void addVisualFilterConfig(VisualFilterConfig config) {
        if (config != null) {
            if (visualFilterConfigs == null) {
                visualFilterConfigs = new ArrayList<>();
            }
            visualFilterConfigs.add(config);
        }
    }

    public List<VisualFilterConfig> getVisualFilterConfigList() {
        return visualFilterConfigs;
    }

    //附加
    private Object tag;

    /**
     * 当前帧播放范围 (相对于视频宽高1920*1080,播放控件的视图大小无关)(若show为false，可以获取右slider坐标)
     */
    private RectF showRectF = null;

    /**
     * 在原始尺寸上裁剪
     * <p>
     * 请注意裁剪并不改变原始比例(例如32：9)
     * <p>
     * 1080 *1920坐标系
     */

    private Rect clipRect = null;
    /**
     * 当前播放范围 透明度 0~1.0f
     */
    private float alpha = 1.0f;

    /**
     * true  使用getShowRectF
     * false 使用getOnSliderPoints参数
     */
    private boolean showByRectF = true;
    /**
     * Corner points, set together by setShowPointFs and used when showByRectF is false.
     */
    private PointF lt;
    private PointF rt;
    private PointF lb;
    private PointF rb;

    /**
     * 差值器类型
     */
    private AnimationInterpolation interpolation;
    private List<VisualFilterConfig> visualFilterConfigs;

    public AnimationObject() {
    }

    protected AnimationObject(Parcel in) {
        //利用tag 构造版本
        int prePos = in.dataPosition();
        // If the first string is not the marker, the read position is rewound to where it started
        // and the whole object is read in the older marker-less layout.
        if (! "180724AnimObj".equals (in.readString ())){
            //reset
            in.setDataPosition (prePos);
            readLegacy (in);
            return;
        }
        // Each field added after the first version is read only when the version shows the writer
        // included it; blurKeyframe needs version 4.
        int ver = in.readInt ();
        if (ver >= 4)
            blurKeyframe = in.readParcelable(BlurKeyframe.class.getClassLoader());
        if (ver>=3)
            keyFrame = in.readParcelable(KeyFrame.class.getClassLoader());
        if (ver >= 2){
            // -200 means a Parcelable tag read with this class's loader and -201 a Serializable
            // one; any other code, including the -202 written for other tags, leaves the tag null.
            int keyType = in.readInt ();
            if (keyType==-200)
                tag = in.readParcelable (getClass ().getClassLoader ());
            else if (keyType == -201)
                tag = in.readSerializable ();
            else{
                tag = null;
            }
        }
        atTime = in.readFloat();
        anchorPoint = in.readParcelable(PointF.class.getClassLoader());
        rotate = in.readInt();
        showRectF = in.readParcelable(RectF.class.getClassLoader());
        alpha = in.readFloat();
        int mInterpolation = in.readInt();

        // -1 and any ordinal past the end of the enum both give null instead of an index error.
        interpolation = mInterpolation == -1 || mInterpolation >= AnimationInterpolation.values().length ?
                null :
                AnimationInterpolation.values()[mInterpolation];
        lt = in.readParcelable(PointF.class.getClassLoader());
        rt = in.readParcelable(PointF.class.getClassLoader());
        lb = in.readParcelable(PointF.class.getClassLoader());
        rb = in.readParcelable(PointF.class.getClassLoader());
        showByRectF = in.readByte() != 0;
        // Filters, clip rect and then scale follow the older fields, in the same order
        // writeToParcel writes them.
        visualFilterConfigs = in.createTypedArrayList(VisualFilterConfig.CREATOR);
        clipRect = in.readParcelable (Rect.class.getClassLoader ());
        if (ver >= 5)
            scale = in.readFloat();
    }

    /**
     * 在原始尺寸上裁剪
     * <p>
     * 请注意裁剪并不改变原始比例(例如32：9)
     * <p>
     * 1080 *1920坐标系
     */
    public AnimationObject setClipRect(Rect clipRect) {
        // Stores a copy, so later changes to the caller's Rect do not move this clip.
        this.clipRect = new Rect (clipRect);
        return this;
    }
    public boolean clipIsValid(){
        // Valid only when set and non-empty; Rect.isEmpty is true when the width or height is zero
        // or negative.
        return clipRect != null && !clipRect.isEmpty ();
    }

    public Rect getClipRect() {
        return clipRect;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        // Clamped to 0..1: 1.3 becomes 1.0 and -0.2 becomes 0.0.
        this.alpha = Math.min(1.0f, Math.max(0.0f, alpha));
    }

    public AnimationInterpolation getAnimationInterpolation() {
        return interpolation;
    }

    /**
     * 异或关键帧时使用
     *
     * @param interpolation
     * @return
     */
    public AnimationObject setAnimationInterpolation(AnimationInterpolation interpolation) {
        this.interpolation = interpolation;
        return this;
    }

    public float getAtTime() {
        return atTime;
    }


    public PointF getAnchorPoint() {
        return anchorPoint;
    }

    /**
     * 不得小于0
     *
     * @param anchorPoint
     */
    public AnimationObject setAnchorPoint(PointF anchorPoint) {
        this.anchorPoint = anchorPoint;
        return this;
    }

    public int getRotate() {
        return rotate;
    }

    /**
     * 旋转角度
     *
     * @param rotate
     */
    public AnimationObject setRotate(int rotate) {
        this.rotate = rotate;
        return this;
    }

    public float getScale() {
        return scale;
    }

    public AnimationObject setScale(float scale) {
        this.scale = scale;
        return this;
    }

    public RectF getRectPosition() {
        return showRectF;
    }

    /**
     * @param showRectF 显示区域
     */
    public AnimationObject setRectPosition(RectF showRectF) {
        // Copied, unlike the corner points, and switches placement to rect mode.
        this.showRectF = new RectF (showRectF);
        showByRectF = true;
        return this;
    }

    /**
     * 全局画布坐标
     *
     * @param lt
     * @param rt
     * @param lb
     * @param rb
     * @return
     */
    public AnimationObject setShowPointFs(PointF lt, PointF rt, PointF lb, PointF rb) {
        // Keeps the caller's PointF objects as they are and switches placement to corner mode; the
        // rect stays stored but is no longer selected.
        this.lt = lt;
        this.rt = rt;
        this.lb = lb;
        this.rb = rb;
        showByRectF = false;
        return this;
    }

    public PointF getLt() {
        return lt;
    }

    public PointF getRt() {
        return rt;
    }

    public PointF getLb() {
        return lb;
    }

    public PointF getRb() {
        return rb;
    }

    public boolean isShowByRectF() {
        return showByRectF;
    }

    /**
     * 所有接口 keyFrame execute only
     * @return
     */
    public KeyFrame getKeyFrame() {
        if (keyFrame != null) {
            // Writes this object's atTime into the stored keyframe before copying, so the returned
            // copy carries the current time even if setAtTime ran after setKeyFrame.
            keyFrame.setAtTime(atTime);
            return keyFrame.copy ();
        }
        return null;
    }

    /**
     * 注意他的atTime由{@link AnimationObject#atTime}决定
     * @param keyFrame
     */
    public void setKeyFrame(KeyFrame keyFrame) {
        // Null clears the keyframe; otherwise a copy is stored, so the caller's object stays
        // independent.
        if (keyFrame == null)
            this.keyFrame = null;
        else
            this.keyFrame = keyFrame.copy ();
    }

    /**
     * The clip's blur at this keyframe; like {@link #getKeyFrame()}, its time is this object's
     * atTime and a copy is returned.
     */
    public BlurKeyframe getBlurKeyframe() {
        if (blurKeyframe != null) {
            blurKeyframe.setAtTime(atTime);
            return blurKeyframe.copy();
        }
        return null;
    }

    public void setBlurKeyframe(BlurKeyframe blurKeyframe) {
        this.blurKeyframe = blurKeyframe == null ? null : blurKeyframe.copy();
    }

    public static final Creator<AnimationObject> CREATOR = new Creator<AnimationObject>() {
        @Override
        public AnimationObject createFromParcel(Parcel in) {
            return new AnimationObject(in);
        }

        @Override
        public AnimationObject[] newArray(int size) {
            return new AnimationObject[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The marker and version come first because the constructor checks them before anything
        // else, and every field after them must keep this order.
        dest.writeString ("180724AnimObj");
        dest.writeInt (currentVersion);
        dest.writeParcelable(blurKeyframe, flags);
        dest.writeParcelable(keyFrame, flags);
        // Parcelable is tested first, so a tag that is both takes the Parcelable path; any other
        // non-null tag is written as -202 and comes back as null.
        if (tag instanceof Parcelable){
            dest.writeInt (-200);
            dest.writeParcelable ((Parcelable)tag,flags);
        }else if (tag instanceof Serializable){
            dest.writeInt (-201);
            dest.writeSerializable ((Serializable)tag);
        }else
            dest.writeInt (-202);
        dest.writeFloat(atTime);
        dest.writeParcelable(anchorPoint, flags);
        dest.writeInt(rotate);
        dest.writeParcelable(showRectF, flags);
        dest.writeFloat(alpha);
        // The ordinal, or -1 for no interpolation; reordering the enum constants would change what
        // a stored parcel reads back as.
        dest.writeInt(interpolation == null ? -1 : interpolation.ordinal());
        dest.writeParcelable(lt, flags);
        dest.writeParcelable(rt, flags);
        dest.writeParcelable(lb, flags);
        dest.writeParcelable(rb, flags);
        dest.writeByte(showByRectF ? (byte) 1 : 0);
        dest.writeTypedList(visualFilterConfigs);
        dest.writeParcelable (clipRect,flags);
        // Scale must stay the final field, since the reader takes it after clipRect.
        dest.writeFloat(scale);
    }

    public AnimationObject copy() {
        // Built field by field; points, rects and filter configs get new instances.
        AnimationObject keyFrame = new AnimationObject();
        keyFrame.atTime = atTime;
        if (anchorPoint != null)
            keyFrame.anchorPoint = new PointF(anchorPoint.x, anchorPoint.y);
        keyFrame.rotate = rotate;
        keyFrame.scale = scale;
        if (showRectF != null)
            keyFrame.showRectF = new RectF(showRectF);
        keyFrame.showByRectF = showByRectF;
        keyFrame.alpha = alpha;
        keyFrame.interpolation = interpolation;
        if (lt != null)
            keyFrame.lt = new PointF(lt.x, lt.y);
        if (rt != null)
            keyFrame.rt = new PointF(rt.x, rt.y);
        if (lb != null)
            keyFrame.lb = new PointF(lb.x, lb.y);
        if (rb != null)
            keyFrame.rb = new PointF(rb.x, rb.y);
        if (visualFilterConfigs != null)
            if (visualFilterConfigs.size () > 0) {
                for (int i = 0, z = visualFilterConfigs.size (); i < z; i++)
                    keyFrame.addVisualFilterConfig (visualFilterConfigs.get (i).copy ());
            }
        if (clipRect!= null)
            keyFrame.clipRect = new Rect (clipRect);

        // The tag is shared by reference, not copied.
        if (tag != null)
            keyFrame.tag = tag;

        // The local named keyFrame shadows the field, hence this.keyFrame; setKeyFrame copies it
        // again.
        if (this.keyFrame != null)
            keyFrame.setKeyFrame (this.keyFrame.copy ());
        // setBlurKeyframe copies, so the new object gets its own blur keyframe.
        if (blurKeyframe != null)
            keyFrame.setBlurKeyframe(blurKeyframe);
        return keyFrame;
    }
    @Override
    public int describeContents() {
        return 0;
    }
    @Deprecated
    private void readLegacy(Parcel in) {
        // The marker-less layout holds only these fields in this order; scale, clip, filters, tag
        // and nested keyframes keep their defaults.
        atTime = in.readFloat();
        anchorPoint = in.readParcelable(PointF.class.getClassLoader());
        rotate = in.readInt();
        showRectF = in.readParcelable(RectF.class.getClassLoader());
        alpha = in.readFloat();
        int mInterpolation = in.readInt();
        // Here -1 maps to null and any other value indexes values() directly.
        interpolation = mInterpolation == -1 ? null : AnimationInterpolation.values()[mInterpolation];
        lt = in.readParcelable(PointF.class.getClassLoader());
        rt = in.readParcelable(PointF.class.getClassLoader());
        lb = in.readParcelable(PointF.class.getClassLoader());
        rb = in.readParcelable(PointF.class.getClassLoader());
        showByRectF = in.readByte() != 0;
    }
    /**
     * 动画差值器
     */
    public enum AnimationInterpolation {
        /**
         * 线性
         */
        LINER,
        /**
         * 先加速后减速
         */
        ACCELERATE_DECELERATE,
        /**
         * 加速
         */
        ACCELERATE,
        /**
         * 减速
         */
        DECELERATE,
        /**
         * 循环
         */
        CYCLE;
        /**
         * Indexes values() directly, so type must be 0 to 4, or an ArrayIndexOutOfBoundsException
         * is thrown.
         */
        public static AnimationInterpolation valueOf(int type) {
            return values()[type];
        }
    }
}
