/*
 * Holds a list of AnimationObject keyframes together with a timeline span from lineFrom to lineTo,
 * a trim range and a mute flag, and moves them through an Android Parcel. copy() builds a new
 * group with a new list that holds the same AnimationObject instances. The parcel constructor
 * reads fields in exactly the order writeToParcel writes them, so the two must change together.
 */
package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 动画组
 */
public class AnimationGroup implements Parcelable {
    /**
     * 视频轨道上面的起始值
     */
    private float lineFrom = 0;
    /**
     * 视频轨道上面的结束值
     */
    private float lineTo = 0;

    /**
     * 视频轨道上面的裁剪开始值
     */
    private float trimStart = 0;

    /**
     * 视频轨道上面的裁剪结束值
     */
    private float trimEnd = 0;

    private boolean mAudioMute = false;
    private List<AnimationObject> animationObjects;

    /**
     * The trim range stays at 0 with this constructor.
     */
    public AnimationGroup(float lineFrom, float lineTo, List<AnimationObject> animationObjects) {
        this.lineFrom = lineFrom;
        this.lineTo = lineTo;
        this.animationObjects = animationObjects;
    }

    public float getTrimStart() {
        return trimStart;
    }

    public float getTrimEnd() {
        return trimEnd;
    }

    /**
     * 是否静音
     */
    public boolean isAudioMute() {
        return mAudioMute;
    }

    /**
     * 设置是否静音
     *
     * @param audioMute
     */
    public void setAudioMute(boolean audioMute) {
        this.mAudioMute = audioMute;
    }

    @Override
    public String toString() {
        return "AnimationGroup{" +
                "lineFrom=" + lineFrom +
                ", lineTo=" + lineTo +
                ", trimStart=" + trimStart +
                ", trimEnd=" + trimEnd +
                ", mAudioMute=" + mAudioMute +
                '}';
    }

    public AnimationGroup copy() {
        List<AnimationObject> objects = new ArrayList<>();
        if (isValid()) {
            // Only the list is new; its AnimationObject elements are shared with this group, and a
            // null or empty list becomes an empty one in the copy.
            objects.addAll(animationObjects);
        }
        AnimationGroup group = new AnimationGroup(getLineFrom(), getLineTo(), getTrimStart()
                , getTrimEnd(), objects);
        group.setAudioMute(mAudioMute);
        return group;
    }

    public boolean isValid() {
        // True only for a non-null, non-empty keyframe list.
        return animationObjects != null && animationObjects.size() > 0;
    }

    public AnimationGroup(float lineFrom, float lineTo, float trimStart, float trimEnd, List<AnimationObject> animationObjects) {
        this.lineFrom = lineFrom;
        this.lineTo = lineTo;
        this.trimStart = trimStart;
        this.trimEnd = trimEnd;
        this.animationObjects = animationObjects;
    }

    public float getLineFrom() {
        return lineFrom;
    }

    public float getLineTo() {
        return lineTo;
    }

    public float getLineDuration() {
        float v = (lineTo - lineFrom);
        // Rounded half up to three decimals: lineFrom 1.2 and lineTo 3.4567 give 2.2567, returned
        // as 2.257.
        return new BigDecimal(v).setScale(3, BigDecimal.ROUND_HALF_UP).floatValue();
    }

    public List<AnimationObject> getAnimationObjectList() {
        return animationObjects;
    }

    /**
     * Leaves the line and trim values at 0.
     */
    public AnimationGroup(List<AnimationObject> animationObjects) {
        this.animationObjects = animationObjects;
    }

    protected AnimationGroup(Parcel in) {
        lineFrom = in.readFloat();
        lineTo = in.readFloat();
        trimStart = in.readFloat();
        trimEnd = in.readFloat();
        // Read with AnimationObject.CREATOR to match writeTypedList in writeToParcel, which runs
        // before the mute flag.
        animationObjects = in.createTypedArrayList(AnimationObject.CREATOR);
        mAudioMute = in.readByte() == 0x1;
    }

    public static final Creator<AnimationGroup> CREATOR = new Creator<AnimationGroup>() {
        @Override
        public AnimationGroup createFromParcel(Parcel in) {
            return new AnimationGroup(in);
        }

        @Override
        public AnimationGroup[] newArray(int size) {
            return new AnimationGroup[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(lineFrom);
        dest.writeFloat(lineTo);
        dest.writeFloat(trimStart);
        dest.writeFloat(trimEnd);
        dest.writeTypedList(animationObjects);
        // The mute flag is written last, after the keyframe list, matching the read order in the
        // parcel constructor.
        dest.writeInt(mAudioMute ? 1 : 0);
    }
}
