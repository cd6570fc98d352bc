/*
 * Holds a sticker's timing, style, placement and animation settings, and owns the engine caption
 * objects that draw its pictures. The time, rotation and flip setters write the field and then
 * push it onto every object in list. Sending the objects to a VirtualVideo happens separately,
 * through applyLine, applyZOrderOnTop and removeListLiteObject. A changed flag is raised by the
 * time and placement setters and by addFrameRect, and stays up until resetChanged. Animations are
 * stored as in, out and group settings plus a key-frame list, and animInfoAll writes them onto the
 * objects again.
 */
package com.pelvovik.model;

import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.Music;
import com.alvaza.VirtualVideo;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.FlipType;
import com.alvaza.models.Pip;
import com.alvaza.models.caption.CaptionLiteObject;
import com.dalrivio.publik.model.ZOrderOnTopBase;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.KeyFrameTracker;

import java.util.ArrayList;
import java.util.List;

/**
 * A sticker over a time range of the video (milliseconds): its style and where it sits
 * (relative to the preview), and the engine objects (one for each picture of the sticker) that
 * draw it.
 */
public class StickerInfo extends ZOrderOnTopBase implements Parcelable, IPip, Comparable<StickerInfo>, KeyFrameTracker {
    private int id;
    private int level;
    private int themeId;
    /**
     * Timeline range in milliseconds; each object in list gets it converted with TimeUtils.ms2s.
     */
    private int start;
    private int end;
    private int styleId;
    private String resourceId;
    private String category;
    private String icon;
    private int stickerType;
    private String text;
    private String inputText;
    private int textColor = -1;
    private int textSize;
    private int shadowColor;
    private String ttfLocalPath;
    /**
     * Placement in preview pixels; setRectOriginal replaces null with an empty RectF, so it is not
     * left null.
     */
    private RectF rectOriginal = new RectF();
    /**
     * Centre as fractions of the preview, starting at the middle; setCenterxy always keeps exactly
     * two values.
     */
    private float[] centerxy = new float[]{0.5f, 0.5f};
    private float disf = 1f;
    private float rotateAngle;
    private FlipType flipType = FlipType.FLIP_TYPE_NONE;
    /**
     * Not pushed onto the objects by setAlpha; addFrameRect uses it as the alpha of each new key
     * frame.
     */
    private float alpha = 1f;
    private float parentWidth;
    private float parentHeight;
    private float previewAsp;
    /**
     * Boxed, so these can be null; writeValue and readValue carry null through the parcel.
     */
    private Double left;
    private Double top;
    private int mixFactor = 100;
    private boolean enableTracking;
    private RectF trackRectF;
    private boolean template;
    /**
     * Raised by time and placement edits and by addFrameRect; only resetChanged lowers it. It is
     * not in the parcel, so an unparcelled sticker starts with false.
     */
    private boolean changed;
    private String faceBitmapPath;
    private String faceKey;
    private String shelterId;
    private String identifierScene;
    private AnimInfo inAnimInfo;
    private AnimInfo outAnimInfo;
    private AnimInfo groupAnimInfo;
    /**
     * Sticker-level key frames. setAnimationList gives this same list to every object, while
     * addFrameRect appends to each object's own list instead.
     */
    private List<AnimationObject> animationList;
    /**
     * Engine objects, one per picture, kept in the order they were added.
     */
    private ArrayList<CaptionLiteObject> list = new ArrayList<>();
    /**
     * Final and never null; setPoints replaces its contents. It is not written to the parcel, so
     * it comes back empty.
     */
    private final List<Music.MixFactorPoint> points = new ArrayList<>();

    public StickerInfo() {
        // A new sticker gets a fresh id; copies and parcels keep the source id.
        id = TimeUtils.newId();
    }

    public StickerInfo(StickerInfo info) {
        id = info.id;
        level = info.level;
        themeId = info.themeId;
        start = info.start;
        end = info.end;
        styleId = info.styleId;
        resourceId = info.resourceId;
        category = info.category;
        icon = info.icon;
        stickerType = info.stickerType;
        text = info.text;
        inputText = info.inputText;
        textColor = info.textColor;
        textSize = info.textSize;
        shadowColor = info.shadowColor;
        ttfLocalPath = info.ttfLocalPath;
        // Geometry and objects are taken fresh: a new RectF, a cloned centre array and a new
        // CaptionLiteObject per picture, so moving the copy leaves the original's objects alone.
        // animationList and points get new lists holding the same element objects.
        rectOriginal = new RectF(info.rectOriginal);
        centerxy = info.centerxy.clone();
        disf = info.disf;
        rotateAngle = info.rotateAngle;
        flipType = info.flipType;
        alpha = info.alpha;
        parentWidth = info.parentWidth;
        parentHeight = info.parentHeight;
        previewAsp = info.previewAsp;
        left = info.left;
        top = info.top;
        mixFactor = info.mixFactor;
        points.addAll(info.points);
        enableTracking = info.enableTracking;
        template = info.template;
        faceBitmapPath = info.faceBitmapPath;
        faceKey = info.faceKey;
        shelterId = info.shelterId;
        identifierScene = info.identifierScene;
        inAnimInfo = info.inAnimInfo == null ? null : info.inAnimInfo.copy();
        outAnimInfo = info.outAnimInfo == null ? null : info.outAnimInfo.copy();
        groupAnimInfo = info.groupAnimInfo == null ? null : info.groupAnimInfo.copy();
        animationList = info.animationList == null ? null : new ArrayList<>(info.animationList);
        list = new ArrayList<>();
        for (CaptionLiteObject lite : info.list) {
            list.add(new CaptionLiteObject(lite));
        }
        // Keeps the source's z-order time.
        setLatestZOrderOnTopTime(info.getZOrderOnTopTime());
    }

    /**
     * Reads in the same order writeToParcel writes. trackRectF, points and changed are not in the
     * parcel, so they start null, empty and false.
     */
    protected StickerInfo(Parcel in) {
        id = in.readInt();
        level = in.readInt();
        themeId = in.readInt();
        start = in.readInt();
        end = in.readInt();
        styleId = in.readInt();
        resourceId = in.readString();
        category = in.readString();
        icon = in.readString();
        stickerType = in.readInt();
        text = in.readString();
        inputText = in.readString();
        textColor = in.readInt();
        textSize = in.readInt();
        shadowColor = in.readInt();
        ttfLocalPath = in.readString();
        rectOriginal = in.readParcelable(RectF.class.getClassLoader());
        centerxy = in.createFloatArray();
        disf = in.readFloat();
        rotateAngle = in.readFloat();
        // Flip is stored by ordinal, so reordering FlipType changes what saved parcels mean.
        flipType = FlipType.values()[in.readInt()];
        alpha = in.readFloat();
        parentWidth = in.readFloat();
        parentHeight = in.readFloat();
        previewAsp = in.readFloat();
        left = (Double) in.readValue(Double.class.getClassLoader());
        top = (Double) in.readValue(Double.class.getClassLoader());
        mixFactor = in.readInt();
        enableTracking = in.readByte() != 0;
        template = in.readByte() != 0;
        faceBitmapPath = in.readString();
        faceKey = in.readString();
        shelterId = in.readString();
        identifierScene = in.readString();
        inAnimInfo = in.readParcelable(AnimInfo.class.getClassLoader());
        outAnimInfo = in.readParcelable(AnimInfo.class.getClassLoader());
        groupAnimInfo = in.readParcelable(AnimInfo.class.getClassLoader());
        animationList = in.createTypedArrayList(AnimationObject.CREATOR);
        list = in.createTypedArrayList(CaptionLiteObject.CREATOR);
        // The z-order time is the last value in the parcel.
        setLatestZOrderOnTopTime(in.readLong());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(level);
        dest.writeInt(themeId);
        dest.writeInt(start);
        dest.writeInt(end);
        dest.writeInt(styleId);
        dest.writeString(resourceId);
        dest.writeString(category);
        dest.writeString(icon);
        dest.writeInt(stickerType);
        dest.writeString(text);
        dest.writeString(inputText);
        dest.writeInt(textColor);
        dest.writeInt(textSize);
        dest.writeInt(shadowColor);
        dest.writeString(ttfLocalPath);
        dest.writeParcelable(rectOriginal, flags);
        dest.writeFloatArray(centerxy);
        dest.writeFloat(disf);
        dest.writeFloat(rotateAngle);
        dest.writeInt(flipType.ordinal());
        dest.writeFloat(alpha);
        dest.writeFloat(parentWidth);
        dest.writeFloat(parentHeight);
        dest.writeFloat(previewAsp);
        dest.writeValue(left);
        dest.writeValue(top);
        dest.writeInt(mixFactor);
        dest.writeByte((byte) (enableTracking ? 1 : 0));
        dest.writeByte((byte) (template ? 1 : 0));
        dest.writeString(faceBitmapPath);
        dest.writeString(faceKey);
        dest.writeString(shelterId);
        dest.writeString(identifierScene);
        dest.writeParcelable(inAnimInfo, flags);
        dest.writeParcelable(outAnimInfo, flags);
        dest.writeParcelable(groupAnimInfo, flags);
        dest.writeTypedList(animationList);
        dest.writeTypedList(list);
        dest.writeLong(getZOrderOnTopTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<StickerInfo> CREATOR = new Creator<StickerInfo>() {
        @Override
        public StickerInfo createFromParcel(Parcel in) {
            return new StickerInfo(in);
        }

        @Override
        public StickerInfo[] newArray(int size) {
            return new StickerInfo[size];
        }
    };

    @Override
    public StickerInfo copy() {
        // Returns a copy with the same id and its own engine objects.
        return new StickerInfo(this);
    }

    // ---- the engine objects

    /**
     * @return the engine objects that draw the sticker, one for each of its pictures
     */
    public ArrayList<CaptionLiteObject> getList() {
        // Live list; adding to it directly skips the time range that addSubObject sets.
        return list;
    }

    /**
     * Returns null while list is empty.
     */
    @Override
    public Pip getPip() {
        // the sticker's first picture stands for its layer
        return list.isEmpty() ? null : list.get(0);
    }

    public void addSubObject(CaptionLiteObject object) {
        if (object != null) {
            // The object takes the sticker's current range before joining, so it matches the
            // others; a null object is ignored.
            object.setTimelineRange(TimeUtils.ms2s(start), TimeUtils.ms2s(end));
            list.add(object);
        }
    }

    /**
     * Takes the sticker's objects out of the video and lets go of them.
     */
    public void removeListLiteObject(VirtualVideo virtualVideo) {
        // The list is cleared even when virtualVideo is null, and in that case nothing is removed
        // from the video.
        if (virtualVideo != null) {
            for (CaptionLiteObject object : list) {
                virtualVideo.deleteSubtitleObject(object);
            }
        }
        list.clear();
    }

    /**
     * Puts the objects at the sticker's time range in the video.
     */
    public void applyLine(VirtualVideo virtualVideo) {
        // Objects get the range even without a video; the video is updated only when one is given.
        float from = TimeUtils.ms2s(start);
        float to = TimeUtils.ms2s(end);
        for (CaptionLiteObject object : list) {
            object.setTimelineRange(from, to);
            if (virtualVideo != null) {
                virtualVideo.updateSubtitleObject(object);
            }
        }
    }

    /**
     * Brings the sticker over the other texts and stickers.
     */
    @Override
    public void applyZOrderOnTop(VirtualVideo virtualVideo) {
        // Each object is deleted and then added again, in list order. With a null video only the
        // base class step runs.
        super.applyZOrderOnTop(virtualVideo);
        if (virtualVideo != null) {
            for (CaptionLiteObject object : list) {
                virtualVideo.deleteSubtitleObject(object);
                virtualVideo.addSubtitle(object);
            }
        }
    }

    /**
     * Gives the objects the sticker's in, out and repeated animations again.
     */
    public void animInfoAll() {
        // Both slots are reset with zero values first, then set again only where a setting has a
        // positive duration. The first argument 1 is used with the in and group animations and 2
        // with the out one. A positive group animation takes slot 1 and the in and out settings
        // are skipped. Its loop count is the sticker duration over the group duration, truncated
        // and at least 1: 5 over 2 gives 2 loops, and 1 over 2 gives 0, raised to 1.
        float duration = TimeUtils.ms2s(end - start);
        for (CaptionLiteObject object : list) {
            object.setAnimation(1, 0, 0);
            object.setAnimation(2, 0, 0);
            if (groupAnimInfo != null && groupAnimInfo.getAnimDuration() > 0) {
                int loops = Math.max(1, (int) (duration / groupAnimInfo.getAnimDuration()));
                object.setAnimation(1, loops, groupAnimInfo.getAnimDuration());
            } else {
                if (inAnimInfo != null && inAnimInfo.getAnimDuration() > 0) {
                    object.setAnimation(1, 1, inAnimInfo.getAnimDuration());
                }
                if (outAnimInfo != null && outAnimInfo.getAnimDuration() > 0) {
                    object.setAnimation(2, 1, outAnimInfo.getAnimDuration());
                }
            }
            // A null key-frame list leaves each object's own key frames in place.
            if (animationList != null) {
                object.setAnimationList(animationList);
            }
        }
    }

    /**
     * Gives the objects their animations and key frames again and updates them in the video.
     */
    public void recoverAnimation(VirtualVideo virtualVideo) {
        // Animations are written first so that applyLine sends the updated objects to the video.
        animInfoAll();
        applyLine(virtualVideo);
    }

    /**
     * Drops the sticker's key frames.
     */
    public void clearAllKeyFrame() {
        // Clears both the sticker's list and every object's.
        animationList = null;
        for (CaptionLiteObject object : list) {
            object.setAnimationList(null);
        }
    }

    /**
     * The box the tracking panel follows, in fractions of the preview.
     */
    public void setTrackRectF(RectF rectF) {
        // Copied, so later edits to the caller's RectF don't move the tracked box.
        trackRectF = rectF == null ? null : new RectF(rectF);
    }

    public RectF getTrackRectF() {
        return trackRectF;
    }

    /**
     * A key frame of each picture at curTime (seconds from its start): the picture moved as the
     * tracked box moved from trimRect to rect, and scaled with it.
     */
    public void addFrameRect(float curTime, RectF trimRect, RectF rect, float scaleX, float scaleY) {
        // Each picture gets its own frame. Its current show rect is moved by
        // KeyFrameTracker.follow with the two boxes and scales, and the frame takes the object's
        // angle and the sticker's alpha. The frame is appended to the list the object returns,
        // which is then set back; the sticker's own animationList is not updated.
        for (CaptionLiteObject object : list) {
            RectF place = KeyFrameTracker.follow(object.getShowRectF(), trimRect, rect, scaleX, scaleY);
            AnimationObject frame = new AnimationObject(curTime).setRectPosition(place);
            frame.setRotate(object.getAngle());
            frame.setAlpha(alpha);
            List<AnimationObject> frames = object.getAnimationList();
            frames.add(frame);
            object.setAnimationList(frames);
        }
        changed = true;
    }

    /**
     * Puts the pictures with their key frames in the video again.
     */
    public void trackerRefresh(VirtualVideo virtualVideo) {
        // Same as applyLine; the key frames already live on the objects.
        applyLine(virtualVideo);
    }

    public void setAnimationList(List<AnimationObject> animationList) {
        // Every object shares this same list reference, so editing it changes all pictures at
        // once.
        this.animationList = animationList;
        for (CaptionLiteObject object : list) {
            object.setAnimationList(animationList);
        }
    }

    /**
     * Lets go of the engine objects.
     */
    public void recycle() {
        // Only empties the list; unlike removeListLiteObject it does not delete the objects from a
        // video.
        list.clear();
    }

    // ---- time

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int getStart() {
        return start;
    }

    @Override
    public int getEnd() {
        return end;
    }

    public void setStart(int start) {
        // setStart and setEnd go through setTimelineRange, so the objects follow and changed is
        // raised.
        setTimelineRange(start, end);
    }

    public void setEnd(int end) {
        setTimelineRange(start, end);
    }

    public int getTimeLineFrom() {
        return start;
    }

    public int getTimeLineTo() {
        return end;
    }

    /**
     * @return the milliseconds the sticker shows
     */
    public int getDuration() {
        // Negative if end is before start.
        return end - start;
    }

    public void setTimelineRange(long start, long end) {
        // The long values are narrowed to int, so they must stay within int range. The objects get
        // the range even when it is empty or reversed.
        this.start = (int) start;
        this.end = (int) end;
        changed = true;
        float from = TimeUtils.ms2s(this.start);
        float to = TimeUtils.ms2s(this.end);
        for (CaptionLiteObject object : list) {
            object.setTimelineRange(from, to);
        }
    }

    /**
     * Moves the sticker along the timeline by the milliseconds given.
     */
    public void offset(int ms) {
        // No clamping: a negative ms can move start below 0.
        setTimelineRange(start + ms, end + ms);
    }

    public void offTimeLine(int ms) {
        // Same as offset.
        offset(ms);
    }

    public boolean isChanged() {
        return changed;
    }

    public void resetChanged() {
        changed = false;
    }

    // ---- style and place

    public int getStyleId() {
        return styleId;
    }

    public void setStyleId(int styleId) {
        this.styleId = styleId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category, String icon) {
        this.category = category;
        this.icon = icon;
    }

    public String getIcon() {
        return icon;
    }

    public int getStickerType() {
        return stickerType;
    }

    public void setStickerType(int stickerType) {
        this.stickerType = stickerType;
    }

    public String getText() {
        return text;
    }

    public String getInputText() {
        return inputText;
    }

    public int getTextColor() {
        return textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public String getTtfLocalPath() {
        return ttfLocalPath;
    }

    /**
     * @return where the sticker sits in the preview, in its pixels (the centre is kept apart, as
     * fractions of the preview: getCenterxy)
     */
    public RectF getRectOriginal() {
        // Live object: editing it does not raise changed, unlike setRectOriginal.
        return rectOriginal;
    }

    public RectF getOriginalRectF() {
        return rectOriginal;
    }

    public void setRectOriginal(RectF rect) {
        // Copied; null resets to an empty rect.
        rectOriginal = rect == null ? new RectF() : new RectF(rect);
        changed = true;
    }

    public void setRectOriginal(Rect rect) {
        // The int Rect is converted to a RectF; null also resets.
        setRectOriginal(rect == null ? null : new RectF(rect));
    }

    public float[] getCenterxy() {
        // Live array; writing into it skips the changed flag.
        return centerxy;
    }

    public void setCenterxy(float[] centerxy) {
        // Ignored for null or fewer than two values. Only the first two values are kept, and
        // changed is raised only when they are.
        if (centerxy != null && centerxy.length >= 2) {
            this.centerxy = new float[]{centerxy[0], centerxy[1]};
            changed = true;
        }
    }

    public float getDisf() {
        return disf;
    }

    public void setDisf(float disf) {
        this.disf = disf;
        changed = true;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
        changed = true;
        // Objects get the angle cast to int, which drops the fraction: 37.8 becomes 37 and -37.8
        // becomes -37. The sticker itself keeps the float.
        for (CaptionLiteObject object : list) {
            object.setAngle((int) rotateAngle);
        }
    }

    public FlipType getFlipType() {
        return flipType;
    }

    public void setFlipType(FlipType flipType) {
        // null becomes FLIP_TYPE_NONE, so the field stays non-null for the ordinal in
        // writeToParcel; this setter does not raise changed.
        this.flipType = flipType == null ? FlipType.FLIP_TYPE_NONE : flipType;
        for (CaptionLiteObject object : list) {
            object.setFlipType(this.flipType);
        }
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
        // Raises changed but does not touch the objects.
        changed = true;
    }

    public float getParentWidth() {
        return parentWidth;
    }

    public float getParentHeight() {
        return parentHeight;
    }

    /**
     * The size of the preview the place is relative to.
     */
    public void setParent(float width, float height) {
        // Stored only; nothing here rescales rectOriginal.
        parentWidth = width;
        parentHeight = height;
    }

    public float getPreviewAsp() {
        return previewAsp;
    }

    public void setPreviewAsp(float previewAsp) {
        this.previewAsp = previewAsp;
    }

    public Double getLeft() {
        return left;
    }

    public void setLeft(Double left) {
        this.left = left;
    }

    public Double getTop() {
        return top;
    }

    public void setTop(Double top) {
        this.top = top;
    }

    // ---- sound, tracking, template

    public int getVolume() {
        // The volume is the stored mixFactor, starting at 100.
        return mixFactor;
    }

    public void setMixFactor(int mixFactor) {
        // Stored only; not pushed to any engine object here.
        this.mixFactor = mixFactor;
    }

    /**
     * @return the volume points of the sticker's sound, none while it has no sound
     */
    public List<Music.MixFactorPoint> getPoints() {
        return points;
    }

    public void setPoints(List<Music.MixFactorPoint> list) {
        // Copies the entries into the final list; null clears it.
        points.clear();
        if (list != null) {
            points.addAll(list);
        }
    }

    public boolean isEnableTracking() {
        return enableTracking;
    }

    public void setEnableTracking(boolean enableTracking) {
        this.enableTracking = enableTracking;
    }

    public boolean isTemplate() {
        return template;
    }

    public void setTemplate(boolean template) {
        this.template = template;
    }

    public String getFaceBitmapPath() {
        return faceBitmapPath;
    }

    public void setFaceBitmapPath(String faceBitmapPath) {
        this.faceBitmapPath = faceBitmapPath;
    }

    public String getFaceKey() {
        return faceKey;
    }

    public void setFaceKey(String faceKey) {
        this.faceKey = faceKey;
    }

    /**
     * @return the id of the face-cover preset it was made from
     */
    public String getShelterId() {
        // Falls back to resourceId while no shelter id has been set.
        return shelterId == null ? resourceId : shelterId;
    }

    public void setShelterId(String shelterId) {
        this.shelterId = shelterId;
    }

    public void setIdentifierScene(String identifierScene) {
        this.identifierScene = identifierScene;
    }

    public AnimInfo getInAnimInfo() {
        return inAnimInfo;
    }

    public void setInAnimInfo(AnimInfo inAnimInfo) {
        this.inAnimInfo = inAnimInfo;
    }

    public AnimInfo getOutAnimInfo() {
        return outAnimInfo;
    }

    public void setOutAnimInfo(AnimInfo outAnimInfo) {
        this.outAnimInfo = outAnimInfo;
    }

    public AnimInfo getGroupAnimInfo() {
        return groupAnimInfo;
    }

    public void setGroupAnimInfo(AnimInfo groupAnimInfo) {
        this.groupAnimInfo = groupAnimInfo;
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

    /**
     * The timeline's lists keep their items in the order of their starts.
     */
    @Override
    public int compareTo(StickerInfo other) {
        // Integer.compare avoids the overflow that subtracting two starts could hit; equal starts
        // compare as 0.
        return Integer.compare(getStart(), other.getStart());
    }
}
