package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.models.AnimationGroup;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Pip;
import com.alvaza.models.Scene;
import com.dalrivio.publik.ui.SubInfo;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A picture-in-picture (or watermark) clip over the video: the clip, where it is on the
 * timeline, and what the editor keeps about it (the text pictures it was made from, its bound
 * scene, its layer, the times of its timeline thumbnails).
 */
public class CollageInfo extends BasePictureText implements Parcelable, IPip, Comparable<CollageInfo> {
    private int id;
    private MediaObject mediaObject;
    private String thumbPath;
    private SubInfo subInfo;
    private int level;
    private int themeId;
    private boolean visible = true;
    private float alpha = 1f;
    private float disf = 1f;
    private List<AnimationGroup> animationList;
    private transient Scene bindScene;
    private String bindSceneId;
    /** See {@link #setThumbTime(int)}; not saved. */
    private transient int thumbOffset;
    private boolean importMorph;
    private ArrayList<Integer> time = new ArrayList<>();
    /** Identifies the clip among a template's replaceable media. */
    public String identifier;

    public CollageInfo(MediaObject mediaObject, String thumbPath, SubInfo subInfo) {
        this.id = TimeUtils.newId();
        this.subInfo = subInfo;
        setMedia(mediaObject, thumbPath);
    }

    public CollageInfo(CollageInfo info) {
        this(info, true);
    }

    /**
     * @param keepId whether the copy keeps the id (an undo record) or gets a new one
     */
    public CollageInfo(CollageInfo info, boolean keepId) {
        super(info);
        id = keepId ? info.id : TimeUtils.newId();
        mediaObject = info.mediaObject == null ? null : info.mediaObject.copy();
        thumbPath = info.thumbPath;
        subInfo = info.subInfo;
        level = info.level;
        themeId = info.themeId;
        visible = info.visible;
        alpha = info.alpha;
        disf = info.disf;
        animationList = info.animationList == null ? null : new ArrayList<>(info.animationList);
        bindScene = info.bindScene;
        bindSceneId = info.bindSceneId;
        thumbOffset = info.thumbOffset;
        importMorph = info.importMorph;
        time = new ArrayList<>(info.time);
        identifier = info.identifier;
    }

    protected CollageInfo(Parcel in) {
        id = in.readInt();
        mediaObject = in.readParcelable(MediaObject.class.getClassLoader());
        thumbPath = in.readString();
        level = in.readInt();
        themeId = in.readInt();
        visible = in.readByte() != 0;
        alpha = in.readFloat();
        disf = in.readFloat();
        readPictureText(in);
        bindSceneId = in.readString();
        importMorph = in.readByte() != 0;
        time = new ArrayList<>();
        in.readList(time, Integer.class.getClassLoader());
        identifier = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeParcelable(mediaObject, flags);
        dest.writeString(thumbPath);
        dest.writeInt(level);
        dest.writeInt(themeId);
        dest.writeByte((byte) (visible ? 1 : 0));
        dest.writeFloat(alpha);
        dest.writeFloat(disf);
        writePictureText(dest, flags);
        dest.writeString(bindSceneId);
        dest.writeByte((byte) (importMorph ? 1 : 0));
        dest.writeList(time);
        dest.writeString(identifier);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CollageInfo> CREATOR = new Creator<CollageInfo>() {
        @Override
        public CollageInfo createFromParcel(Parcel in) {
            return new CollageInfo(in);
        }

        @Override
        public CollageInfo[] newArray(int size) {
            return new CollageInfo[size];
        }
    };

    @Override
    public CollageInfo copy() {
        return new CollageInfo(this, true);
    }

    /**
     * Puts another clip (or the same one changed) in this picture-in-picture.
     *
     * @param thumbPath its thumbnail, or null to keep none
     */
    public void setMedia(MediaObject mediaObject, String thumbPath) {
        this.mediaObject = mediaObject;
        this.thumbPath = thumbPath;
        if (mediaObject != null) {
            alpha = mediaObject.getAlpha();
        }
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public MediaObject getMediaObject() {
        return mediaObject;
    }

    @Override
    public Pip getPip() {
        return mediaObject;
    }

    /**
     * @return the start on the timeline in milliseconds
     */
    @Override
    public int getStart() {
        return mediaObject == null ? 0 : TimeUtils.s2ms(mediaObject.getTimelineFrom());
    }

    /**
     * @return the end on the timeline in milliseconds
     */
    @Override
    public int getEnd() {
        return mediaObject == null ? 0 : TimeUtils.s2ms(mediaObject.getTimelineTo());
    }

    /**
     * Puts the clip at the timeline range (seconds).
     */
    public void updateLineTime(float start, float end) {
        if (mediaObject != null) {
            mediaObject.setTimelineRange(start, end);
        }
    }

    /**
     * The timeline range (seconds) as the editors cut or stretch the clip: the same as
     * {@link #updateLineTime}.
     */
    public void fixMediaLine(float start, float end) {
        updateLineTime(start, end);
    }

    /**
     * The clip's ends dragged on the timeline to [start, end] seconds: it keeps its place in its
     * source, so the part of the source it shows grows or shrinks with its ends (at its speed).
     */
    public void updateTrimTime(float start, float end) {
        if (mediaObject == null) {
            return;
        }
        float speed = mediaObject.getSpeed() <= 0 ? 1f : mediaObject.getSpeed();
        float trimStart = mediaObject.getTrimStart() + (start - mediaObject.getTimelineFrom()) * speed;
        float trimEnd = mediaObject.getTrimEnd() + (end - mediaObject.getTimelineTo()) * speed;
        mediaObject.setTimeRange(Math.max(0, trimStart), trimEnd);
        mediaObject.setTimelineRange(start, end);
    }

    /**
     * The timeline range in milliseconds, as the editors split and trim the clip.
     */
    public void updateMixInfo(int start, int end) {
        updateLineTime(TimeUtils.ms2s(start), TimeUtils.ms2s(end));
    }

    /**
     * Moves the clip along the timeline by the seconds given.
     */
    public void offset(float seconds) {
        if (mediaObject != null) {
            mediaObject.setTimelineRange(mediaObject.getTimelineFrom() + seconds,
                    mediaObject.getTimelineTo() + seconds);
        }
    }

    /**
     * Fits the timeline range to the clip's length after its speed changed.
     */
    public void updateSpeed() {
        if (mediaObject != null) {
            float start = mediaObject.getTimelineFrom();
            mediaObject.setTimelineRange(start, start + mediaObject.getDuration());
        }
    }

    public void updateSpeed(float speed, boolean holdPitch) {
        if (mediaObject != null) {
            mediaObject.setSpeed(speed, holdPitch);
            updateSpeed();
        }
    }

    /**
     * @param time milliseconds into the clip's place on the timeline
     * @return the time in the source file (milliseconds) to take its thumbnail from
     */
    public int getThumbTime(int time) {
        return thumbOffset + getSourceTime(time);
    }

    private int getSourceTime(int time) {
        if (mediaObject == null) {
            return time;
        }
        return TimeUtils.s2ms(mediaObject.getTrimStart()) + (int) (time * mediaObject.getSpeed());
    }

    /**
     * @param offset where the clip's whole source starts (milliseconds) in the video the
     *               thumbnails are taken from, which joins the sources of all clips
     */
    public void setThumbTime(int offset) {
        thumbOffset = offset;
    }

    /**
     * @return the key of the thumbnail at the time in the thumbnail cache
     */
    public String getKey(int time) {
        String path = mediaObject == null ? String.valueOf(id) : mediaObject.getMediaPath();
        return path + "_" + getSourceTime(time);
    }

    /**
     * @return the times (milliseconds into the clip) of its timeline thumbnails
     */
    public ArrayList<Integer> getTime() {
        return time;
    }

    public void setTime(ArrayList<Integer> time) {
        this.time = time == null ? new ArrayList<>() : time;
    }

    public String getThumbPath() {
        return thumbPath;
    }

    public SubInfo getSubInfo() {
        return subInfo;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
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

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /**
     * @return the size of a watermark relative to the video
     */
    public float getDisf() {
        return disf;
    }

    public void setDisf(float disf) {
        this.disf = disf;
    }

    public List<AnimationGroup> getAnimationList() {
        return animationList;
    }

    public void setAnimationList(List<AnimationGroup> animationList) {
        this.animationList = animationList;
    }

    /**
     * Binds the clip to a scene, so it moves with it; null unbinds it.
     */
    public void setBindScene(Scene scene) {
        bindScene = scene;
        bindSceneId = scene == null ? null : scene.identifier;
        if (mediaObject != null) {
            mediaObject.setBindScene(scene);
        }
    }

    public Scene getBindScene() {
        return bindScene;
    }

    public String getBindSceneId() {
        return bindSceneId;
    }

    public boolean isBindScene() {
        return bindScene != null || !TextUtils.isEmpty(bindSceneId);
    }

    public boolean isImportMorph() {
        return importMorph;
    }

    public void setImportMorph(boolean importMorph) {
        this.importMorph = importMorph;
    }

    /**
     * The timeline's lists keep their items in the order of their starts.
     */
    @Override
    public int compareTo(CollageInfo other) {
        return Integer.compare(getStart(), other.getStart());
    }
}
