package com.pelvovik.model.doodle;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.doodle.Doodle;
import com.alvaza.models.Pip;
import com.alvaza.models.caption.CaptionLiteObject;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.IPip;
import com.pelvovik.model.ISortApi;
import com.pelvovik.utils.TimeUtils;

/**
 * A painting over the video for a time on the timeline (seconds): the engine's doodle with its
 * strokes, undo and redo, the brush it is painted with, the place and rotation of its picture
 * over the preview, and its icon in the lists.
 * <p>
 * The picture editor keeps its strokes as plain paths instead: one path with the paint it was
 * drawn with ({@link #DoodleInfo(Path, Paint)}).
 */
public class DoodleInfo implements Parcelable, IPip {
    private int id;
    private int themeId;
    private String icon;
    private float angle;
    private RectF showRectF = new RectF(0, 0, 1, 1);
    private Doodle doodle = new Doodle();
    private DoodleInfoConfig config;
    private Path path;
    private Paint paint;

    public DoodleInfo() {
        id = TimeUtils.newId();
    }

    /**
     * A stroke of the picture editor: the path drawn and its paint.
     */
    public DoodleInfo(Path path, Paint paint) {
        this();
        this.path = path;
        this.paint = paint;
    }

    public DoodleInfo(DoodleInfo other) {
        id = other.id;
        themeId = other.themeId;
        icon = other.icon;
        angle = other.angle;
        showRectF = new RectF(other.showRectF);
        doodle = new Doodle(other.doodle);
        config = other.config;
        path = other.path == null ? null : new Path(other.path);
        paint = other.paint == null ? null : new Paint(other.paint);
    }

    protected DoodleInfo(Parcel in) {
        id = in.readInt();
        themeId = in.readInt();
        icon = in.readString();
        angle = in.readFloat();
        showRectF = in.readParcelable(RectF.class.getClassLoader());
        doodle = in.readParcelable(Doodle.class.getClassLoader());
        ISortApi sortApi = in.readParcelable(ISortApi.class.getClassLoader());
        ICategoryApi categoryApi = in.readParcelable(ICategoryApi.class.getClassLoader());
        if (sortApi != null || categoryApi != null) {
            config = new DoodleInfoConfig(sortApi, categoryApi);
        }
        if (showRectF == null) {
            showRectF = new RectF(0, 0, 1, 1);
        }
        if (doodle == null) {
            doodle = new Doodle();
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(themeId);
        dest.writeString(icon);
        dest.writeFloat(angle);
        dest.writeParcelable(showRectF, flags);
        dest.writeParcelable(doodle, flags);
        dest.writeParcelable(config == null ? null : config.getSortApi(), flags);
        dest.writeParcelable(config == null ? null : config.getCategoryApi(), flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<DoodleInfo> CREATOR = new Creator<DoodleInfo>() {
        @Override
        public DoodleInfo createFromParcel(Parcel in) {
            return new DoodleInfo(in);
        }

        @Override
        public DoodleInfo[] newArray(int size) {
            return new DoodleInfo[size];
        }
    };

    @Override
    public DoodleInfo copy() {
        return new DoodleInfo(this);
    }

    // ---- the picture editor's stroke

    public Path getPath() {
        return path;
    }

    public Paint getPaint() {
        return paint;
    }

    /**
     * Lets go of the painting's picture file (the strokes stay).
     */
    public void recycle() {
        doodle.recycle();
    }

    // ---- the painting

    public Doodle getDoodle() {
        return doodle;
    }

    @Override
    public Pip getPip() {
        return doodle;
    }

    public DoodleInfoConfig getConfig() {
        return config;
    }

    /**
     * The brush the next strokes are painted with.
     */
    public void setConfig(DoodleInfoConfig config) {
        this.config = config;
    }

    /**
     * Sets the brush of the next strokes: colour, size, opacity, hardness and shape
     * ({@link Doodle#SHAPE_FREE} for a free line).
     */
    public void initDoodle(int color, float size, float alpha, float hardness, int shape) {
        doodle.initDoodle(color, size, alpha, hardness, shape);
    }

    public void startPoint(float x, float y, float squarePixel, int pointerId) {
        doodle.startPoint(x, y, squarePixel, pointerId);
    }

    public void painting(float x, float y, float squarePixel, int pointerId) {
        doodle.painting(x, y, squarePixel, pointerId);
    }

    public void endPoint() {
        doodle.endPoint();
    }

    public boolean isRevoke() {
        return doodle.isRevoke();
    }

    public boolean isReduction() {
        return doodle.isReduction();
    }

    public void revoke() {
        doodle.revoke();
    }

    public void reduction() {
        doodle.reduction();
    }

    /**
     * Puts the painting's picture at its place, rotation and time.
     *
     * @param onlyPosition keep the picture drawn last instead of drawing the strokes again
     * @param timeline     also give the picture the painting's time
     */
    public void refresh(boolean onlyPosition, boolean timeline) {
        CaptionLiteObject picture = onlyPosition && doodle.getShownPicture() != null
                ? doodle.getShownPicture() : doodle.getPicture();
        if (picture == null) {
            return;
        }
        picture.setShowRectF(new RectF(showRectF));
        picture.setAngle((int) angle);
        if (timeline) {
            picture.setTimelineRange(doodle.getTimelineStart(), doodle.getTimelineEnd());
        }
    }

    /**
     * Takes the painting's picture off (the strokes stay).
     */
    public void onReset() {
        doodle.recycle();
    }

    // ---- place

    public RectF getShowRectF() {
        return showRectF;
    }

    public void setShowRectF(RectF rectF) {
        if (rectF != null) {
            showRectF = new RectF(rectF);
        }
    }

    public float getAngle() {
        return angle;
    }

    public void setShowAngle(float angle) {
        this.angle = angle;
    }

    // ---- time

    @Override
    public int getId() {
        return id;
    }

    /**
     * Gives the painting a new id (a copy's).
     */
    public void setId() {
        id = TimeUtils.newId();
    }

    @Override
    public int getStart() {
        return TimeUtils.s2ms(doodle.getTimelineStart());
    }

    @Override
    public int getEnd() {
        return TimeUtils.s2ms(doodle.getTimelineEnd());
    }

    public float getTimeLineStart() {
        return doodle.getTimelineStart();
    }

    public float getTimeLineEnd() {
        return doodle.getTimelineEnd();
    }

    /**
     * @return the seconds the painting shows
     */
    public float getDuration() {
        return doodle.getTimelineEnd() - doodle.getTimelineStart();
    }

    public void setTimeLine(float start, float end) {
        doodle.setTimeline(start, end);
    }

    /**
     * Moves the painting along the timeline by the seconds given.
     */
    public void offset(float seconds) {
        setTimeLine(doodle.getTimelineStart() + seconds, doodle.getTimelineEnd() + seconds);
    }

    /**
     * Moves the painting along the timeline by the milliseconds given.
     */
    public void offset(int ms) {
        offset(TimeUtils.ms2s(ms));
    }

    // ---- lists

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    public boolean isTheme() {
        return themeId != 0;
    }
}
