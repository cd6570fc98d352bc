/*
 * Holds one fillable slot of a template and moves it across Android components as a Parcelable.
 * The Parcel constructor and writeToParcel share one format: the base class's picture-text part
 * first, then every field in the same order, so the two must change together. Whether the slot is
 * closed to the user comes from two sources, the locking flag and the locking type, which
 * isLocking combines. A null locking type is turned into LockingNone when set, so that field is
 * never null.
 */
package com.pelvovik.model.template;

import com.alvaza.models.caption.CaptionObject;
import com.pelvovik.model.WordInfo;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.models.MediaObject;
import com.alvaza.models.Transition;
import com.pelvovik.model.BasePictureText;

/**
 * A slot of a template that the user fills with a media of their own: what kind of slot it is
 * (scene, picture-in-picture, watermark, text, cover, ending), the scene or layer it stands for,
 * which media it takes (picture, video or either) and how long, and the media put in it.
 */
public class ReplaceMedia extends BasePictureText implements Parcelable {
    /**
     * The slot's kind. It has no setter, so it is fixed at construction or when read from a
     * parcel.
     */
    private ReplaceType mediaType;
    private String identifier;
    private String scene_identifier;
    private String cover;
    private String name;
    private String text;
    /** Milliseconds the slot lasts. */
    private int duration;
    /** Milliseconds from the start where the slot begins. */
    private int timeLineStart;
    private int group;
    private int position;
    private int segment;
    private int mid;
    private boolean locking;
    /**
     * Defaults to taking a picture or a video. It is never null, since writeToParcel takes its
     * ordinal without a check.
     */
    private LockingType lockingType = LockingType.LockingNone;
    private MediaObject mediaObject;
    /**
     * Integer.MIN_VALUE stands for no background colour, so code reading it must compare against
     * that value rather than against zero.
     */
    private int backgroundColor = Integer.MIN_VALUE;
    private MediaObject backgroundMedia;
    private Transition transitionInfo;

    public ReplaceMedia(ReplaceType mediaType) {
        this.mediaType = mediaType;
    }

    /**
     * @param identifier the scene's or layer's identifier the slot stands for
     */
    public ReplaceMedia(String identifier, ReplaceType mediaType) {
        // Sets the type first. The identifier is the only extra field; the others keep their
        // defaults: zero, null, LockingNone and the MIN_VALUE colour.
        this(mediaType);
        this.identifier = identifier;
    }

    protected ReplaceMedia(Parcel in) {
        // The base class's part comes first, matching writePictureText in writeToParcel; reading
        // any field before it would misalign every value after.
        readPictureText(in);
        int type = in.readInt();
        // -1 stands for a null type. Any other value is an index into ReplaceType's declared
        // order, so writer and reader must use the same order of constants.
        mediaType = type < 0 ? null : ReplaceType.values()[type];
        identifier = in.readString();
        scene_identifier = in.readString();
        cover = in.readString();
        name = in.readString();
        text = in.readString();
        duration = in.readInt();
        timeLineStart = in.readInt();
        group = in.readInt();
        position = in.readInt();
        segment = in.readInt();
        mid = in.readInt();
        // The boolean travels as one byte, 1 for true and 0 for false.
        locking = in.readByte() != 0;
        // An index into LockingType's declared order. There is no -1 case because the writer never
        // holds a null locking type.
        lockingType = LockingType.values()[in.readInt()];
        // Each nested object is read with its own class's loader so the parcel can rebuild it; a
        // null written by writeParcelable reads back as null.
        mediaObject = in.readParcelable(MediaObject.class.getClassLoader());
        backgroundColor = in.readInt();
        backgroundMedia = in.readParcelable(MediaObject.class.getClassLoader());
        transitionInfo = in.readParcelable(Transition.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writePictureText(dest, flags);
        // Writes -1 for a null type so the reader can tell it apart from index 0, TypeScene.
        dest.writeInt(mediaType == null ? -1 : mediaType.ordinal());
        dest.writeString(identifier);
        dest.writeString(scene_identifier);
        dest.writeString(cover);
        dest.writeString(name);
        dest.writeString(text);
        dest.writeInt(duration);
        dest.writeInt(timeLineStart);
        dest.writeInt(group);
        dest.writeInt(position);
        dest.writeInt(segment);
        dest.writeInt(mid);
        dest.writeByte((byte) (locking ? 1 : 0));
        dest.writeInt(lockingType.ordinal());
        dest.writeParcelable(mediaObject, flags);
        dest.writeInt(backgroundColor);
        dest.writeParcelable(backgroundMedia, flags);
        dest.writeParcelable(transitionInfo, flags);
    }

    @Override
    public int describeContents() {
        // The flattened data holds no file descriptors, hence 0.
        return 0;
    }

    /**
     * Android's Parcelable contract looks up this static CREATOR field to rebuild single instances
     * and arrays of them.
     */
    public static final Creator<ReplaceMedia> CREATOR = new Creator<ReplaceMedia>() {
        @Override
        public ReplaceMedia createFromParcel(Parcel in) {
            return new ReplaceMedia(in);
        }

        @Override
        public ReplaceMedia[] newArray(int size) {
            return new ReplaceMedia[size];
        }
    };

    public ReplaceType getMediaType() {
        return mediaType;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getScene_identifier() {
        return scene_identifier;
    }

    public void setScene_identifier(String scene_identifier) {
        this.scene_identifier = scene_identifier;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getName() {
        return name;
    }

    public String getText() {
        return text;
    }

    /**
     * A text slot: the text it shows.
     */
    public void setWordInfo(WordInfo wordInfo) {
        // A null WordInfo, or one without a caption, clears the text to null instead of throwing.
        CaptionObject caption = wordInfo == null ? null : wordInfo.getCaptionObject();
        text = caption == null ? null : caption.getText();
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public int getTimeLineStart() {
        return timeLineStart;
    }

    public void setTimeLineStart(int timeLineStart) {
        this.timeLineStart = timeLineStart;
    }

    /**
     * @return the group of slots filled together (0 for none)
     */
    public int getGroup() {
        return group;
    }

    public void setGroup(int group) {
        this.group = group;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getPosition() {
        return position;
    }

    /**
     * @return the segmentation the slot's media gets (0 for none)
     */
    public int getSegment() {
        return segment;
    }

    public void setSegment(int segment) {
        this.segment = segment;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public int getMid() {
        return mid;
    }

    /**
     * @return whether the slot keeps the template's own media
     */
    public boolean isLocking() {
        // True when either source says locked. A slot with locking false but type Locking is
        // locked, and so is one with type LockingImage but locking true.
        return locking || lockingType == LockingType.Locking;
    }

    public void setLocking(boolean locking) {
        this.locking = locking;
    }

    public LockingType getLockingType() {
        return lockingType;
    }

    public void setLockingType(LockingType lockingType) {
        // Null falls back to LockingNone, which keeps the field non-null for writeToParcel's
        // ordinal call.
        this.lockingType = lockingType == null ? LockingType.LockingNone : lockingType;
    }

    /**
     * @return whether the slot takes a picture or a video alike
     */
    public boolean isNoneLimit() {
        // LockingNone_video also counts as no limit, since it only prefers a video and still
        // accepts a picture.
        return lockingType == LockingType.LockingNone || lockingType == LockingType.LockingNone_video;
    }

    public MediaObject getMediaObject() {
        return mediaObject;
    }

    public void setMediaObject(MediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    /**
     * @return the scene's background colour, Integer.MIN_VALUE for none
     */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public MediaObject getBackgroundMedia() {
        return backgroundMedia;
    }

    public void setBackgroundMedia(MediaObject backgroundMedia) {
        this.backgroundMedia = backgroundMedia;
    }

    public Transition getTransitionInfo() {
        return transitionInfo;
    }

    public void setTransitionInfo(Transition transitionInfo) {
        this.transitionInfo = transitionInfo;
    }
}
