package com.alvaza.models.caption;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * 字幕动画<br/>
 * 字幕CaptionObject的动画：位移、缩放、展开、淡入淡出
 *
 */
public final class CaptionAnimation implements Parcelable {
    /**
     * Used by CREATOR. Accepts every stream version that readFromParcel handles.
     */
    protected CaptionAnimation(Parcel in) {
        readFromParcel(in);
    }

    public CaptionAnimation(CaptionAnimationType animationType) {
        setAnimationType(animationType);
    }

    /**
     * Deep copy made by writing src to a parcel and reading it back. A null src keeps the field
     * defaults: fade in and out, durations 0.001, zoom 1.
     */
    public CaptionAnimation(CaptionAnimation src) {
        if (src != null) {
            Parcel parcel = Parcel.obtain();
            src.writeToParcel(parcel, 0);
            // Writing leaves the position at the end, so it must be rewound before reading.
            parcel.setDataPosition(0);
            readFromParcel(parcel);
            parcel.recycle();
        }
    }

    private CaptionAnimation() {
    }

    public static final Creator<CaptionAnimation> CREATOR = new Creator<CaptionAnimation>() {
        @Override
        public CaptionAnimation createFromParcel(Parcel in) {
            return new CaptionAnimation(in);
        }

        @Override
        public CaptionAnimation[] newArray(int size) {
            return new CaptionAnimation[size];
        }
    };

    /**
     * @return 淡入动画时长
     */
    public float getFadeIn() {
        return mFadeIn;
    }

    /**
     * @return 淡出动画时长
     */
    public float getFadeOut() {
        return mFadeOut;
    }

    /**
     * 设置字幕显示的位移动画效果
     *
     * @param startPointF   入场起始中心点坐标,x、y取值-1~1<br/>
     * @param inDuration    入场时长,秒,[0,~]<br/>
     * @param endPointF     出场结束中心点坐标,x、y取值-1~1<br/>
     * @param outDuration   出场时长,秒,[0,~]<br/>
     *                      <font color='blue'>坐标{bold}（-1，1）代表左上，（1，1）右上，（-1，-1）左下，（1，-1）右下</font>
     * @see #getPushStartPointF()
     * @see #getPushEndPointF()
     */
    public void setMove(PointF startPointF, float inDuration, PointF endPointF, float outDuration) {
        setMoveIn(startPointF, inDuration);
        setMoveOut(endPointF, outDuration);
    }

    /**
     * 设置字幕入场的位移动画效果
     *
     * @param pointF      起始中心点坐标,x、y取值-1~1<br/>
     * @param inDuration
     *                    入场时长,秒,[0,~]<br/>
     *                    <font color='blue'>坐标{bold}（-1，1）代表左上，（1，1）右上，（-1，-1）左下，（1，-1）右下</font>
     * @see #getPushStartPointF()
     * @see #getPushEndPointF()
     */
    public void setMoveIn(PointF pointF, float inDuration) {
        // A null point keeps the previous start point, but the duration is still replaced. The
        // point is copied, so later edits to the caller's PointF have no effect.
        if (pointF != null)
            this.mPushStartPointF = new PointF(pointF.x, pointF.y);
        // inDuration is shared by the move, zoom, expand and type setters. Whichever runs last
        // decides the entry length: setZoomIn(2f, 1f) followed by setExpandIn(0.5f, true) leaves
        // 0.5.
        this.inDuration = inDuration;
    }

    /**
     * 设置字幕出场的位移动画效果
     *
     * @param pointF      结束中心点坐标,x、y取值-1~1<br/>
     * @param outDuration
     *                    出场时长,秒,[0,~]<br/>
     *                    <font color='blue'>坐标{bold}（-1，1）代表左上，（1，1）右上，（-1，-1）左下，（1，-1）右下</font>
     * @see #getPushStartPointF()
     * @see #getPushEndPointF()
     */
    public void setMoveOut(PointF pointF, float outDuration) {
        if (pointF != null)
            this.mPushEndPointF = new PointF(pointF.x, pointF.y);
        this.outDuration = outDuration;
    }

    /**
     * 设置字幕显示的缩放效果
     *
     * @param zoomIn      入场缩放因子，[0.01f~3f],模板定义的大小为1 0.1f即缩小10倍，2f即放大2倍 <br>
     * @param inDuration  入场缩放效果持续时长,秒,[0,~] <br>
     * @param zoomOut     出场缩放因子，[0.01f~3f],模板定义的大小为1 0.1f即缩小10倍，2f即放大2倍 <br>
     * @param outDuration 出场缩放效果持续时长,秒,[0,~]
     */
    public void setZoom(float zoomIn, float inDuration, float zoomOut, float outDuration) {
        setZoomIn(zoomIn, inDuration);
        setZoomOut(zoomOut, outDuration);
    }

    /**
     * 设置字幕入场的缩放效果
     *
     * @param zoomIn     缩放因子，[0.01f~3f],模板定义的大小为1 0.1f即缩小10倍，2f即放大2倍 <br>
     * @param inDuration 入场缩放效果持续时长,秒,[0,~]
     * @see #setZoomOut(float, float)
     */
    public void setZoomIn(float zoomIn, float inDuration) {
        // Clamped to [0.01, 3]: 5f becomes 3f and 0f becomes 0.01f. The duration is not clamped.
        this.zoomIn = Math.min(3f, Math.max(.01f, zoomIn));
        this.inDuration = inDuration;
    }

    /**
     * 设置字幕出场的缩放效果
     *
     * @param zoomOut     缩放因子，[0.01f~3f],模板定义的大小为1 0.1f即缩小10倍，2f即放大2倍 <br>
     * @param outDuration 出场缩放效果持续时长,秒,[0,~]
     * @see #setZoomIn(float, float)
     */
    public void setZoomOut(float zoomOut, float outDuration) {
        this.zoomOut = Math.min(3f, Math.max(.01f, zoomOut));
        this.outDuration = outDuration;
    }

    /**
     * 设置字幕显示的淡入，淡出动画效果<br/>
     *
     * @param fadeInOut 废弃<br/>
     * @param fadeIn    淡入时长<br/>
     * @param fadeOut   淡出时长<br/>
     * @see #setFadeIn(float)
     * @see #setFadeOut(float)
     */
    public void setFadeInOut(boolean fadeInOut, float fadeIn, float fadeOut) {
        // The boolean argument is not stored, and isFade keeps its value.
        this.mFadeIn = fadeIn;
        this.mFadeOut = fadeOut;
    }

    /**
     * 设置字幕显示的淡入动画效果
     *
     * @param fadeIn 淡入时长<br/>
     * @see #getFadeIn()
     */
    public void setFadeIn(float fadeIn) {
        this.mFadeIn = fadeIn;
    }

    /**
     * 设置字幕显示的淡出动画效果
     *
     * @param fadeOut 淡出时长<br/>
     * @see #getFadeOut()
     */
    public void setFadeOut(float fadeOut) {
        this.mFadeOut = fadeOut;
    }


    /**
     * 设置字幕显示的展开动画效果
     *
     * @param expandIn    入场展开动画时长
     * @param expandOut   出场展开动画时长
     */
    public void setExpand(float expandIn, float expandOut) {

        // Both expand flags are cleared here; only the durations are taken.
        setExpandIn(expandIn, false);
        setExpandOut(expandOut, false);
    }

    /**
     * 设置字幕入场的展开动画效果
     *
     * @param expandIn   入场展开动画时长
     * @param inside     是否使用入场展开
     */
    public void setExpandIn(float expandIn, boolean inside) {

        // Negative durations become 0. The move and zoom setters do not clamp durations.
        this.inDuration = Math.max(0, expandIn);
        this.bExpandIn = inside;
    }

    /**
     * 设置字幕出场的展开动画效果
     *
     * @param expandOut   出场展开动画时长
     * @param inside      是否使用出场展开
     */
    public void setExpandOut(float expandOut, boolean inside) {

        this.outDuration = Math.max(0, expandOut);
        this.bExpandOut = inside;
    }

    /**
     * 是否使用入场展开的动画
     *
     * @return true:使用，否则不使用
     */
    public boolean isExpandIn() {
        return bExpandIn;
    }
    /**
     * 是否使用出场展开的动画
     *
     * @return true:使用，否则不使用
     */
    public boolean isExpandOut() {

        return bExpandOut;
    }

    /**
     * @return 出场动画类型
     */
    public CaptionAnimationType getAnimationTypeOut() {
        return mAnimationTypeOut;
    }

    /**
     * 1.中心点坐标X,-1~1!<br/>
     * 2.中心点坐标Y,-1~1!<br/>
     * <font color='blue'>坐标{bold}（-1，1）代表左上，（1，1）右上，（-1，-1）左下，（1，-1）右下</font>
     *
     * @return 显示字幕的位移动画效果中点起始坐标
     * @see #setMove(PointF, float, PointF, float)
     */
    public PointF getPushStartPointF() {
        // Returns the internal instance, not a copy. It is null until a start point is set.
        return mPushStartPointF;
    }

    /**
     * 1.中心点坐标X,-1~1!<br/>
     * 2.中心点坐标Y,-1~1!<br/>
     * <font color='blue'>坐标{bold}（-1，1）代表左上，（1，1）右上，（-1，-1）左下，（1，-1）右下</font>
     *
     * @return 显示字幕的位移动画效果中点结束坐标
     * @see #setMove(PointF, float, PointF, float)
     */
    public PointF getPushEndPointF() {
        return mPushEndPointF;
    }

    /**
     * @return CaptionAnimationType 字幕动画类型:CaptionAnimationType.*<br/>
     * @see CaptionAnimationType
     */
    public CaptionAnimationType getAnimationType() {
        return mAnimationType;
    }

    /**
     * 设置字幕入场和出场的动画效果
     *
     * @param captionType CaptionAnimationType 字幕动画类型:CaptionAnimationType.*<br/>
     * @see CaptionAnimationType
     */
    public void setAnimationType(CaptionAnimationType captionType) {
        setAnimationTypeIn(captionType);
        setAnimationTypeOut(captionType);

    }

    /**
     * 设置字幕入场的动画效果，沿用当前入场时长
     *
     * @param captionType CaptionAnimationType 字幕动画类型CaptionAnimationType.*<br/>
     * @see CaptionAnimationType
     */
    public void setAnimationTypeIn(CaptionAnimationType captionType) {
        // Reuses the current inDuration. With no earlier setter, the constructor leaves 0.001.
        setAnimationTypeIn(captionType, inDuration);
    }
    /**
     * 设置字幕入场的动画效果
     *
     * @param captionType CaptionAnimationType 字幕动画类型CaptionAnimationType.*，为null时入场时长置0<br/>
     * @param inDuration  入场时长
     * @see CaptionAnimationType
     */
    public void setAnimationTypeIn(CaptionAnimationType captionType, float inDuration) {
        this.mAnimationType = captionType;
        // A null type forces the entry duration to 0 regardless of the argument.
        if (mAnimationType == null)
            this.inDuration = 0f;
        else
            this.inDuration = inDuration;
    }
    /**
     * 设置字幕出场的动画效果，沿用当前出场时长
     *
     * @param captionType CaptionAnimationType 字幕动画类型:CaptionAnimationType.* <br/>
     * @see CaptionAnimationType
     */
    public void setAnimationTypeOut(CaptionAnimationType captionType) {
        setAnimationTypeOut(captionType, outDuration);
    }

    /**
     * 设置字幕出场的动画效果
     * @param captionType    字幕动画，为null时出场时长置0
     * @param outDuration    出场时长<br/>
     */
    public void setAnimationTypeOut(CaptionAnimationType captionType, float outDuration) {

        this.mAnimationTypeOut = captionType;
        if (mAnimationTypeOut == null)
            this.outDuration = 0f;
        else
            this.outDuration = outDuration;
    }

    /**
     * @return 获取入场时缩放因子，xy相同，[0.01f~3f]<br/>
     * @see #setZoom(float, float, float, float)
     * @see #setZoomIn(float, float)
     */
    public float getZoomIn() {
        return zoomIn;
    }

    /**
     * @return 获取出场时缩放因子，xy相同，[0.01f~3f]<br/>
     * @see #setZoom(float, float, float, float)
     * @see #setZoomOut(float, float)
     */
    public float getZoomOut() {
        return zoomOut;
    }

    /**
     * @return 入场动画时长
     */
    public float getInDuration() {
        return inDuration;
    }

    /**
     * @return 出场动画时长
     */
    public float getOutDuration() {
        return outDuration;
    }

    /**
     * @return 字幕CaptionAnimation的一份拷贝
     */
    public CaptionAnimation copy() {
        // The private constructor skips setAnimationType, and every field is then overwritten from
        // the parcel.
        CaptionAnimation tempAni = new CaptionAnimation();
        Parcel parcel = Parcel.obtain();
        writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        tempAni.readFromParcel(parcel);
        parcel.recycle();
        return tempAni;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written.
        return 0;
    }

    @Deprecated
    private transient boolean isFade = true;
    private float mFadeIn = 0f;
    private float mFadeOut = 0f;
    private boolean bExpandIn = false;
    private boolean bExpandOut = false;
    private CaptionAnimationType mAnimationType = CaptionAnimationType.MO_ANIMATION_TYPE_FADE,
            mAnimationTypeOut = CaptionAnimationType.MO_ANIMATION_TYPE_FADE;
    private PointF mPushStartPointF, mPushEndPointF;
    private float zoomIn = 1f, inDuration = 0.001f, outDuration = 0.001f, zoomOut = 1f;

    /**
     * Marker checked in readFromParcel. If it changes, every stored parcel is read as the untagged
     * v0 layout.
     */
    private static final String VER_TAG = "191226CaptionAnimationObj";
    private static final int VER = 2;

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order must mirror readFromParcel exactly: tag, version, expand flags, exit type,
        // then the v0 fields in their original order.
        dest.writeString(VER_TAG);
        dest.writeInt(VER);
        dest.writeByte((byte) (bExpandIn ? 1 : 0));             //bExpandIn
        dest.writeByte((byte) (bExpandOut ? 1 : 0));             //bExpandOut
        // Types are stored by ordinal, with -1 for null. Reordering or inserting enum constants
        // changes what stored data decodes to.
        dest.writeInt(mAnimationTypeOut == null ? -1 : mAnimationTypeOut.ordinal());
        dest.writeByte((byte) (isFade ? 1 : 0));             //isFade
        dest.writeFloat(mFadeIn);
        dest.writeFloat(mFadeOut);
        dest.writeInt(mAnimationType == null ? -1 : mAnimationType.ordinal());
        dest.writeParcelable(mPushStartPointF, flags);
        dest.writeParcelable(mPushEndPointF, flags);
        dest.writeFloat(zoomIn);
        dest.writeFloat(inDuration);
        dest.writeFloat(outDuration);
        dest.writeFloat(zoomOut);
    }

    private void readFromParcel(Parcel in) {
        // Untagged v0 data starts with the isFade byte. The position is saved so it can be rewound
        // after readString consumes those bytes.
        int backPos = in.dataPosition();
        String tag = in.readString();
        int ver = 0;
        boolean firstOrderSig = false;
        if (VER_TAG.equals(tag)) {
            ver = in.readInt();
            // Version 1 data has no expand flags, so they keep their defaults of false.
            if (ver >= 2) {
                bExpandIn = in.readByte() != 0;
                bExpandOut = in.readByte() != 0;
            }
            // A tagged version-0 stream has no exit type. It is copied from the entry type once
            // that has been read.
            if (ver < 1) {
                firstOrderSig = true; // 旧版本:出场动画与入场动画相同
            } else {
                int mo = in.readInt();
                // An ordinal outside the enum, such as one written by a build with more constants,
                // throws ArrayIndexOutOfBoundsException.
                mAnimationTypeOut = mo == -1 ? null
                        : CaptionAnimationType.values()[mo];
            }
        } else {
            in.setDataPosition(backPos); // v0
        }
        isFade = in.readByte() != 0; // isFade
        mFadeIn = in.readFloat(); // mFadeIn
        mFadeOut = in.readFloat(); // mFadeOut
        int o = in.readInt();
        mAnimationType = o == -1 ? null : CaptionAnimationType.values()[o];
        // Must come after mAnimationType is read, or the exit type would copy the old value.
        if (firstOrderSig)
            mAnimationTypeOut = mAnimationType;
        // Either point may be null if it was never set by setMoveIn or setMoveOut.
        mPushStartPointF = in.readParcelable(PointF.class.getClassLoader()); // mPushStartPointF
        mPushEndPointF = in.readParcelable(PointF.class.getClassLoader()); // mPushEndPointF
        zoomIn = in.readFloat(); // zoomIn
        inDuration = in.readFloat(); // inDuration
        outDuration = in.readFloat();// outDuration
        zoomOut = in.readFloat(); // zoomOut
    }


    @Override
    public String toString() {
        return "CaptionAnimation{" +
                "isFade=" + isFade +
                ", mFadeIn=" + mFadeIn +
                ", mFadeOut=" + mFadeOut +
                ", bExpandIn=" + bExpandIn +
                ", bExpandOut=" + bExpandOut +
                ", mAnimationType=" + mAnimationType +
                ", mAnimationTypeOut=" + mAnimationTypeOut +
                ", mPushStartPointF=" + mPushStartPointF +
                ", mPushEndPointF=" + mPushEndPointF +
                ", zoomIn=" + zoomIn +
                ", inDuration=" + inDuration +
                ", outDuration=" + outDuration +
                ", zoomOut=" + zoomOut +
                '}';
    }

    /**
     * Persisted by ordinal, so new constants may only be appended at the end.
     */
    public enum CaptionAnimationType {
        MO_ANIMATION_TYPE_MOVE,
        MO_ANIMATION_TYPE_ZOOM,
        MO_ANIMATION_TYPE_EXPAND,
        MO_ANIMATION_TYPE_FADE
    }

}
