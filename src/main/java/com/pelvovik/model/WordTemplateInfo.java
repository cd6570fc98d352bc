/*
 * Keeps one timed text template on the video in step with the engine caption it owns. Start and
 * end are kept in milliseconds and handed to the caption in seconds through TimeUtils.ms2s. Three
 * maps keyed by label index hold the labels' animations, which refreshAnim pushes into the
 * caption's items. The whole state can be copied through the copy constructor, or written to and
 * read from a Parcel in one fixed field order that both sides must keep. Setting the url also
 * derives the local folder that isDown inspects.
 */
package com.pelvovik.model;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.Pip;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionItem;
import com.dalrivio.publik.model.ICommon;
import com.dalrivio.publik.model.ZOrderOnTopBase;
import com.pelvovik.model.subtitle.SubTemplateInfo;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TimeUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A text template over a time range of the video (milliseconds): a downloaded design (url, icon,
 * the folder it is unpacked in) whose labels the engine's caption draws, with an entering,
 * leaving and repeated animation for each label.
 */
public class WordTemplateInfo extends ZOrderOnTopBase implements Parcelable, IPip, ICommon {
    /**
     * A fresh id comes from TimeUtils.newId() in the no-argument constructor; the copy constructor
     * and the Parcel keep it, so a copy reports the same getId().
     */
    private int id;
    /**
     * start and end are milliseconds on the timeline; setTimeline and refresh pass them to the
     * caption as seconds.
     */
    private int start;
    private int end;
    private String url;
    private String icon;
    private String category;
    private String resourceId;
    private String localPath;
    private String identifierScene;
    private String speechPath;
    private float previewAsp;
    private boolean bindScene;
    private boolean cv;
    private boolean fontSize;
    /**
     * Keys are indexes into caption.getCaptionAll(). A missing key means that label has no
     * animation of that kind, and an entry in animGroupList makes refreshAnim ignore the in and
     * out maps for that label.
     */
    private HashMap<Integer, AnimInfo> animInList = new HashMap<>();
    private HashMap<Integer, AnimInfo> animOutList = new HashMap<>();
    private HashMap<Integer, AnimInfo> animGroupList = new HashMap<>();
    /**
     * Never null: every constructor either makes one, copies one, or replaces a null read from the
     * Parcel with a new one.
     */
    private CaptionExtObject caption = new CaptionExtObject();

    public WordTemplateInfo() {
        id = TimeUtils.newId();
    }

    /**
     * @param url  where the template's package is downloaded from
     * @param icon its picture in the lists
     */
    public WordTemplateInfo(String url, String icon) {
        // this() runs first, so the id is assigned before setUrl derives the local folder.
        this();
        setUrl(url, icon);
    }

    /**
     * The three maps are rebuilt with copyOf, so adding or removing entries on the copy leaves the
     * source's maps alone. The caption goes through its own copy().
     */
    public WordTemplateInfo(WordTemplateInfo info) {
        id = info.id;
        start = info.start;
        end = info.end;
        url = info.url;
        icon = info.icon;
        category = info.category;
        resourceId = info.resourceId;
        localPath = info.localPath;
        identifierScene = info.identifierScene;
        speechPath = info.speechPath;
        previewAsp = info.previewAsp;
        bindScene = info.bindScene;
        cv = info.cv;
        fontSize = info.fontSize;
        animInList = copyOf(info.animInList);
        animOutList = copyOf(info.animOutList);
        animGroupList = copyOf(info.animGroupList);
        caption = info.caption.copy();
        setLatestZOrderOnTopTime(info.getZOrderOnTopTime());
    }

    /**
     * Null values stay null instead of having copy() called on them.
     */
    private static HashMap<Integer, AnimInfo> copyOf(HashMap<Integer, AnimInfo> map) {
        HashMap<Integer, AnimInfo> copy = new HashMap<>();
        for (Map.Entry<Integer, AnimInfo> entry : map.entrySet()) {
            copy.put(entry.getKey(), entry.getValue() == null ? null : entry.getValue().copy());
        }
        return copy;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A field added on one side
     * without the other shifts every later read. Each boolean is one byte, and any nonzero byte
     * means true.
     */
    protected WordTemplateInfo(Parcel in) {
        id = in.readInt();
        start = in.readInt();
        end = in.readInt();
        url = in.readString();
        icon = in.readString();
        category = in.readString();
        resourceId = in.readString();
        localPath = in.readString();
        identifierScene = in.readString();
        speechPath = in.readString();
        previewAsp = in.readFloat();
        bindScene = in.readByte() != 0;
        cv = in.readByte() != 0;
        fontSize = in.readByte() != 0;
        readMap(in, animInList);
        readMap(in, animOutList);
        readMap(in, animGroupList);
        // A caption written as null reads back as null, which the next check replaces.
        caption = in.readParcelable(CaptionExtObject.class.getClassLoader());
        if (caption == null) {
            caption = new CaptionExtObject();
        }
        setLatestZOrderOnTopTime(in.readLong());
    }

    /**
     * The format is a count followed by that many pairs of an int key and a parcelable value.
     * Entries go into the field's existing map, which is empty because field initializers run
     * before the constructor body.
     */
    private static void readMap(Parcel in, HashMap<Integer, AnimInfo> map) {
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            int key = in.readInt();
            map.put(key, (AnimInfo) in.readParcelable(AnimInfo.class.getClassLoader()));
        }
    }

    private static void writeMap(Parcel dest, HashMap<Integer, AnimInfo> map, int flags) {
        // The count is written first so readMap knows how many pairs follow.
        dest.writeInt(map.size());
        for (Map.Entry<Integer, AnimInfo> entry : map.entrySet()) {
            dest.writeInt(entry.getKey());
            // A null value is written as a null parcelable and reads back as null in readMap.
            dest.writeParcelable(entry.getValue(), flags);
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(start);
        dest.writeInt(end);
        dest.writeString(url);
        dest.writeString(icon);
        dest.writeString(category);
        dest.writeString(resourceId);
        dest.writeString(localPath);
        dest.writeString(identifierScene);
        dest.writeString(speechPath);
        dest.writeFloat(previewAsp);
        dest.writeByte((byte) (bindScene ? 1 : 0));
        dest.writeByte((byte) (cv ? 1 : 0));
        dest.writeByte((byte) (fontSize ? 1 : 0));
        writeMap(dest, animInList, flags);
        writeMap(dest, animOutList, flags);
        writeMap(dest, animGroupList, flags);
        dest.writeParcelable(caption, flags);
        // The z-order time is written last, matching the final read in the Parcel constructor.
        dest.writeLong(getZOrderOnTopTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WordTemplateInfo> CREATOR = new Creator<WordTemplateInfo>() {
        @Override
        public WordTemplateInfo createFromParcel(Parcel in) {
            return new WordTemplateInfo(in);
        }

        @Override
        public WordTemplateInfo[] newArray(int size) {
            return new WordTemplateInfo[size];
        }
    };

    @Override
    public WordTemplateInfo copy() {
        return new WordTemplateInfo(this);
    }

    // ---- the design

    public String getUrl() {
        return url;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * The package's address and icon; the folder it unpacks into is named after the address.
     */
    public void setUrl(String url, String icon) {
        this.url = url;
        this.icon = icon;
        // An empty or null url keeps the previous localPath. Otherwise the folder name is the hex
        // of url.hashCode(): a hash of 255 gives "template_ff", and a negative hash such as -1
        // gives "template_ffffffff".
        if (!TextUtils.isEmpty(url)) {
            localPath = new File(StoragePaths.getSubsDir(),
                    "template_" + Integer.toHexString(url.hashCode())).getAbsolutePath();
        }
    }

    public void setNetworkId(String category, String resourceId) {
        this.category = category;
        this.resourceId = resourceId;
    }

    public String getCategory() {
        return category;
    }

    public String getResourceId() {
        return resourceId;
    }

    /**
     * @return the folder the package is unpacked in
     */
    public String getLocalPath() {
        return localPath;
    }

    /**
     * @return whether the package is downloaded and unpacked
     */
    public boolean isDown() {
        // File.list() returns null when the path is not a directory or cannot be read. The method
        // therefore returns true only for an existing directory with at least one entry.
        if (TextUtils.isEmpty(localPath)) {
            return false;
        }
        File dir = new File(localPath);
        String[] files = dir.list();
        return dir.isDirectory() && files != null && files.length > 0;
    }

    // ---- the caption

    public CaptionExtObject getCaption() {
        return caption;
    }

    @Override
    public Pip getPip() {
        // The IPip view of this template is its caption object itself.
        return caption;
    }

    public void setVirtualVideo(VirtualVideo virtualVideo, VirtualVideoView player) {
        caption.setVirtualVideo(virtualVideo, player);
    }

    public void refresh() {
        refresh(false);
    }

    /**
     * Draws the template again.
     *
     * @param onlyPosition only move what is drawn to its place and time
     */
    public void refresh(boolean onlyPosition) {
        // The current range is sent in seconds before every redraw, so the caption draws with this
        // object's start and end.
        caption.setTimelineRange(TimeUtils.ms2s(start), TimeUtils.ms2s(end));
        caption.refresh(onlyPosition, false);
    }

    public void refreshMeasuring() {
        caption.refreshMeasuring();
    }

    public void refreshSize() {
        caption.refreshSize();
    }

    public void refreshShow(RectF showRectF) {
        caption.refreshShowRectF(showRectF, true);
    }

    public void registeredCaption() {
        caption.measureImmediately();
    }

    /**
     * Makes the caption of the template's labels (their text style, place and fonts); a label's
     * text already typed is kept.
     */
    public void setTemplateInfo(SubTemplateInfo info) {
        if (info == null) {
            return;
        }
        // Typed texts carry over by index, and only for indexes present in both lists. With 3 old
        // labels and 2 fresh ones, the first two texts carry over and the third is dropped. An
        // empty old text leaves the fresh label's own content.
        List<CaptionItem> labels = caption.getCaptionAll();
        List<CaptionItem> fresh = info.createLabels();
        for (int i = 0; i < fresh.size() && i < labels.size(); i++) {
            String text = labels.get(i).getTextContent();
            if (!TextUtils.isEmpty(text)) {
                fresh.get(i).setTextContent(text);
            }
        }
        // The old labels are cleared only after their texts have been read, since the copy loop
        // needs them.
        labels.clear();
        for (CaptionItem item : fresh) {
            caption.addLabel(item);
        }
    }

    /**
     * For a template read back from a draft: each label whose font file is gone takes the font of
     * the template's label in its place.
     */
    public void recoverTemplate(SubTemplateInfo info) {
        if (info == null) {
            return;
        }
        List<CaptionItem> labels = caption.getCaptionAll();
        for (int i = 0; i < labels.size(); i++) {
            CaptionItem label = labels.get(i);
            String font = label.getFontFile();
            // A font counts as gone when its path is empty or no file exists there. The
            // replacement is the template label at the same index.
            if (TextUtils.isEmpty(font) || !new File(font).exists()) {
                label.setFontFile(info.getFontFile(i));
            }
        }
    }

    @Override
    public void applyZOrderOnTop(VirtualVideo virtualVideo) {
        // The caption's drawn objects are removed and then drawn again by refresh, which adds the
        // template back after super has updated the z-order state.
        super.applyZOrderOnTop(virtualVideo);
        caption.removeListLiteObject();
        refresh(false);
    }

    /**
     * Takes the template off the video.
     */
    public void onReset() {
        caption.removeListLiteObject();
    }

    // ---- text

    /**
     * @return the text of the first label
     */
    public String getText() {
        return caption.getText();
    }

    /**
     * @param text the text of the selected label; null shows its hint
     */
    public void setText(String text) {
        caption.setText(text);
    }

    public String getHintText() {
        return caption.getCaptionItem().getHintContent();
    }

    public boolean isFontSize() {
        return fontSize;
    }

    public void setCv(boolean cv) {
        this.cv = cv;
    }

    public boolean isCv() {
        return cv;
    }

    public void setSpeechPath(String speechPath) {
        this.speechPath = speechPath;
    }

    public String getSpeechPath() {
        return speechPath;
    }

    // ---- animations of the labels, by label index

    public HashMap<Integer, AnimInfo> getAnimInList() {
        return animInList;
    }

    public HashMap<Integer, AnimInfo> getAnimOutList() {
        return animOutList;
    }

    public HashMap<Integer, AnimInfo> getAnimGroupList() {
        return animGroupList;
    }

    /**
     * Gives each label its animations again: a repeated one over the whole time, else the
     * entering and leaving ones.
     */
    public void refreshAnim() {
        List<CaptionItem> items = caption.getCaptionAll();
        // The whole range in seconds; for example, 2000 to 5000 ms gives 3 seconds.
        float duration = TimeUtils.ms2s(getDuration());
        for (int i = 0; i < items.size(); i++) {
            CaptionItem item = items.get(i);
            AnimInfo group = animGroupList.get(i);
            // A repeated animation becomes the ANIM_IN slot, with the whole duration as its length
            // and the group's animDuration as the third argument. ANIM_OUT is cleared with id 0,
            // and continue skips the in and out maps for this label.
            if (group != null) {
                item.setAnimation(CaptionItem.ANIM_IN, group.getAnimId(), duration, group.getAnimDuration(), group.isKok());
                item.setAnimation(CaptionItem.ANIM_OUT, 0, 0, group.getAnimDuration(), group.isKok());
                continue;
            }
            AnimInfo in = animInList.get(i);
            AnimInfo out = animOutList.get(i);
            // A missing entry passes id 0 and zero durations, which clears that slot. Here the
            // third argument is the entry's cycleDuration, whereas the group branch passes
            // animDuration.
            item.setAnimation(CaptionItem.ANIM_IN, in == null ? 0 : in.getAnimId(), in == null ? 0 : in.getAnimDuration(),
                    in == null ? 0 : in.getCycleDuration(), in != null && in.isKok());
            item.setAnimation(CaptionItem.ANIM_OUT, out == null ? 0 : out.getAnimId(), out == null ? 0 : out.getAnimDuration(),
                    out == null ? 0 : out.getCycleDuration(), out != null && out.isKok());
        }
    }

    // ---- place

    public RectF getShowRectF() {
        return caption.getShowRectF();
    }

    public void setShowRectF(RectF rectF) {
        caption.refreshShowRectF(rectF, false);
    }

    public float getAngle() {
        return caption.getRotateCaption();
    }

    public void setAngle(float angle) {
        caption.setRotateCaption(angle);
    }

    public void setPreviewAsp(float previewAsp) {
        this.previewAsp = previewAsp;
    }

    public float getPreviewAsp() {
        return previewAsp;
    }

    public boolean isBindScene() {
        return bindScene;
    }

    public void setApplyScene(Scene scene, boolean refresh) {
        caption.setApplyScene(scene);
        // bindScene and identifierScene follow the scene given; passing null clears both.
        bindScene = scene != null;
        identifierScene = scene == null ? null : scene.identifier;
        if (refresh) {
            refresh(false);
        }
    }

    public String getIdentifierScene() {
        return identifierScene;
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

    public int getDuration() {
        // The result is in milliseconds, computed from the stored fields with no check.
        return end - start;
    }

    public void setTimeline(int start, int end) {
        this.start = start;
        this.end = end;
        // This only hands the range to the caption. Nothing is redrawn until refresh is called.
        caption.setTimelineRange(TimeUtils.ms2s(start), TimeUtils.ms2s(end));
    }

    /**
     * Moves the template along the timeline by the seconds given.
     */
    public void offset(float seconds) {
        // Both ends move by the same number of milliseconds, so the duration is unchanged. If s2ms
        // gives 1500, a range of 2000 to 5000 becomes 3500 to 6500.
        int ms = TimeUtils.s2ms(seconds);
        setTimeline(start + ms, end + ms);
    }
}
