package com.pelvovik.model;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the editor keeps on a scene (Scene.setTag) beside the engine's own data: the background
 * behind the media (a colour, a picture, or the media itself blurred), the media's rotation and
 * where it shows in the frame, and the theme the scene belongs to when it was made by a theme's
 * head or foot.
 */
public class ExtSceneParam implements Parcelable {

    /** {@link #getBgBlur()} when the background is not blurred. */
    public static final float NO_BLUR = -1f;
    /** {@link #getThemeType()}: not a theme's scene, the theme's head, the theme's foot. */
    public static final int THEME_NONE = 0;
    public static final int THEME_HEAD = 1;
    public static final int THEME_FOOT = 2;

    private int color;
    private String bgPath;
    private float bgBlur = NO_BLUR;
    private float angle;
    private RectF mediaShowRectF;
    private int themeId;
    private int themeType = THEME_NONE;

    public ExtSceneParam() {
    }

    protected ExtSceneParam(Parcel in) {
        color = in.readInt();
        bgPath = in.readString();
        bgBlur = in.readFloat();
        angle = in.readFloat();
        mediaShowRectF = in.readParcelable(RectF.class.getClassLoader());
        themeId = in.readInt();
        themeType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(color);
        dest.writeString(bgPath);
        dest.writeFloat(bgBlur);
        dest.writeFloat(angle);
        dest.writeParcelable(mediaShowRectF, flags);
        dest.writeInt(themeId);
        dest.writeInt(themeType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ExtSceneParam> CREATOR = new Creator<ExtSceneParam>() {
        @Override
        public ExtSceneParam createFromParcel(Parcel in) {
            return new ExtSceneParam(in);
        }

        @Override
        public ExtSceneParam[] newArray(int size) {
            return new ExtSceneParam[size];
        }
    };

    public ExtSceneParam copy() {
        ExtSceneParam param = new ExtSceneParam();
        param.color = color;
        param.bgPath = bgPath;
        param.bgBlur = bgBlur;
        param.angle = angle;
        param.mediaShowRectF = mediaShowRectF == null ? null : new RectF(mediaShowRectF);
        param.themeId = themeId;
        param.themeType = themeType;
        return param;
    }

    /** Background colour, used when there is no background picture and no blur. */
    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /** Background picture, or null. */
    public String getBgPath() {
        return bgPath;
    }

    public void setBgPath(String bgPath) {
        this.bgPath = bgPath;
    }

    /** Blur strength of the background (0..1), or {@link #NO_BLUR}. */
    public float getBgBlur() {
        return bgBlur;
    }

    public void setBgBlur(float bgBlur) {
        this.bgBlur = bgBlur;
    }

    public void setBgBlur(int bgBlur) {
        this.bgBlur = bgBlur;
    }

    /** The media's rotation in degrees. */
    public float getAngle() {
        return angle;
    }

    public void setAngle(float angle) {
        this.angle = angle;
    }

    public void setAngle(int angle) {
        this.angle = angle;
    }

    /** Where the media shows in the frame, 0..1 of its width and height; null for the default fit. */
    public RectF getMediaShowRectF() {
        return mediaShowRectF;
    }

    public void setMediaShowRectF(RectF mediaShowRectF) {
        this.mediaShowRectF = mediaShowRectF == null ? null : new RectF(mediaShowRectF);
    }

    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public int getThemeType() {
        return themeType;
    }

    public void setThemeType(int themeType) {
        this.themeType = themeType;
    }

    /** Whether a theme made this scene (its head or foot). */
    public boolean isTheme() {
        return themeType != THEME_NONE;
    }

    public boolean isHead() {
        return themeType == THEME_HEAD;
    }

    public boolean isFoot() {
        return themeType == THEME_FOOT;
    }
}
