/*
 * Keeps one text's editor state and mirrors most edits into a CaptionExtObject, which does the
 * drawing. Times are held in milliseconds and converted to seconds whenever they are pushed to the
 * caption, as setTimeline, refresh and prepare do. Style, place, text and animation setters
 * forward to the caption or its selected label, and most of them set modified. Entering, leaving
 * and repeated animations reach the selected label through applyAnim, while per-label animations
 * live in animList keyed by label index. setWordInfoExt, the copy constructor and the Parcel pair
 * move this state between instances.
 */
package com.pelvovik.model;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.Pip;
import com.alvaza.models.Scene;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionItem;
import com.dalrivio.publik.model.ICommon;
import com.dalrivio.publik.model.ZOrderOnTopBase;
import com.dalrivio.publik.model.flower.Flower;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.KeyFrameTracker;
import com.tradplus.ads.SubtitleStyleManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A text over a time range of the video (milliseconds): the engine's caption that draws it
 * (its labels' style, box, rotation and key frames), the bubble style it came from, its
 * animations, font, flower style and speech.
 */
public class WordInfoExt extends ZOrderOnTopBase implements Parcelable, IPip, ICommon, Comparable<WordInfoExt>, KeyFrameTracker {
    private int id;
    private int level;
    private int themeId;
    private int groupId;
    private int start;
    private int end;
    private int styleId;
    private String category;
    private String resourceId;
    private String bubblePath;
    private String identifierScene;
    private String identifier;
    private String speechPath;
    /**
     * Width over height of the preview the box was last laid out for; fixAsp and correctScale
     * update it.
     */
    private float previewAsp;
    private float recoverScale = 1f;
    private float tempAlpha = 1f;
    private int kokColor;
    private boolean bindScene;
    private boolean cv;
    private boolean template;
    private boolean coverTemplate;
    private boolean enableTracking;
    private RectF trackRectF;
    private boolean fontSize;
    private boolean hideDashed;
    private boolean extractWord;
    private boolean autoRecognized;
    private boolean tencentAI;
    /**
     * Set by most edits and by setWordInfoExt; only setModified can clear it.
     */
    private boolean modified;
    private AnimInfo animIn;
    private AnimInfo animOut;
    private AnimInfo animGroup;
    private AnimInfo recoverInAnim;
    private AnimInfo recoverOutAnim;
    /**
     * Label index to that label's own animation; setWordInfoExt builds a fresh map, so two texts
     * never share one.
     */
    private HashMap<Integer, AnimInfo> animList = new HashMap<>();
    private Flower flower;
    private FontInfo fontInfo;
    /**
     * Created empty with the object; the Parcel constructor replaces a null read with a new one.
     */
    private CaptionExtObject caption = new CaptionExtObject();

    public WordInfoExt() {
        id = TimeUtils.newId();
    }

    /**
     * setWordInfoExt runs first but copies no id and, since this caption is still the empty one
     * from the field initializer, refills it label by label; the next two lines then set the id
     * and replace the caption with a full copy of the other's. modified ends up true.
     */
    public WordInfoExt(WordInfoExt info) {
        setWordInfoExt(info);
        id = info.id;
        caption = info.caption.copy();
        setLatestZOrderOnTopTime(info.getZOrderOnTopTime());
    }

    /**
     * Takes the other text's style, place, time and animations; the caption keeps its own id.
     */
    public void setWordInfoExt(WordInfoExt info) {
        // A null source leaves every field unchanged and does not set modified.
        if (info == null) {
            return;
        }
        level = info.level;
        themeId = info.themeId;
        groupId = info.groupId;
        start = info.start;
        end = info.end;
        styleId = info.styleId;
        category = info.category;
        resourceId = info.resourceId;
        bubblePath = info.bubblePath;
        identifierScene = info.identifierScene;
        identifier = info.identifier;
        speechPath = info.speechPath;
        previewAsp = info.previewAsp;
        recoverScale = info.recoverScale;
        tempAlpha = info.tempAlpha;
        kokColor = info.kokColor;
        bindScene = info.bindScene;
        cv = info.cv;
        template = info.template;
        coverTemplate = info.coverTemplate;
        enableTracking = info.enableTracking;
        fontSize = info.fontSize;
        hideDashed = info.hideDashed;
        extractWord = info.extractWord;
        autoRecognized = info.autoRecognized;
        tencentAI = info.tencentAI;
        // Animations and flower are deep-copied so later edits on either text do not reach the
        // other; fontInfo below is shared by reference.
        animIn = copyOf(info.animIn);
        animOut = copyOf(info.animOut);
        animGroup = copyOf(info.animGroup);
        recoverInAnim = copyOf(info.recoverInAnim);
        recoverOutAnim = copyOf(info.recoverOutAnim);
        animList = new HashMap<>();
        for (Map.Entry<Integer, AnimInfo> entry : info.animList.entrySet()) {
            animList.put(entry.getKey(), copyOf(entry.getValue()));
        }
        flower = info.flower == null ? null : info.flower.copy();
        fontInfo = info.fontInfo;
        // Skipped when both share one caption object, since clearing its labels first would lose
        // the source. Otherwise the source caption is copied and detached with
        // setVirtualVideo(null, null) before its labels are copied in, and this caption object
        // itself stays in place.
        if (caption != info.caption && caption != null) {
            CaptionExtObject other = info.caption.copy();
            other.setVirtualVideo(null, null);
            // Labels are replaced, not merged: e.g. three labels here and two in the source leaves
            // two.
            caption.getCaptionAll().clear();
            for (CaptionItem item : other.getCaptionAll()) {
                caption.addLabel(item.copy());
            }
            caption.setIndex(other.getIndex());
            caption.refreshShowRectF(other.getShowRectF(), false);
            caption.setRotateCaption(other.getRotateCaption());
            caption.setScale(other.getScale());
            caption.setAutoSize(other.isAutoSize());
            caption.setKeyAnimate(other.getKeyFrameAnimateList());
            // Pushed after start and end were copied above, converted from ms to seconds.
            caption.setTimelineRange(TimeUtils.ms2s(start), TimeUtils.ms2s(end));
        }
        modified = true;
    }

    /**
     * Null-tolerant deep copy used for every AnimInfo taken from another text.
     */
    private static AnimInfo copyOf(AnimInfo info) {
        return info == null ? null : info.copy();
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; changing one side without the
     * other misaligns every later value.
     */
    protected WordInfoExt(Parcel in) {
        id = in.readInt();
        level = in.readInt();
        themeId = in.readInt();
        groupId = in.readInt();
        start = in.readInt();
        end = in.readInt();
        styleId = in.readInt();
        category = in.readString();
        resourceId = in.readString();
        bubblePath = in.readString();
        identifierScene = in.readString();
        identifier = in.readString();
        speechPath = in.readString();
        previewAsp = in.readFloat();
        recoverScale = in.readFloat();
        kokColor = in.readInt();
        bindScene = in.readByte() != 0;
        cv = in.readByte() != 0;
        template = in.readByte() != 0;
        coverTemplate = in.readByte() != 0;
        enableTracking = in.readByte() != 0;
        fontSize = in.readByte() != 0;
        extractWord = in.readByte() != 0;
        autoRecognized = in.readByte() != 0;
        animIn = in.readParcelable(AnimInfo.class.getClassLoader());
        animOut = in.readParcelable(AnimInfo.class.getClassLoader());
        animGroup = in.readParcelable(AnimInfo.class.getClassLoader());
        // animList arrives as a count followed by that many key and value pairs, e.g. count 2 then
        // 0, anim, 3, anim for labels 0 and 3.
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            int key = in.readInt();
            animList.put(key, (AnimInfo) in.readParcelable(AnimInfo.class.getClassLoader()));
        }
        flower = in.readParcelable(Flower.class.getClassLoader());
        fontInfo = in.readParcelable(FontInfo.class.getClassLoader());
        caption = in.readParcelable(CaptionExtObject.class.getClassLoader());
        // A null caption in the parcel is replaced by an empty one, so caption is not null when
        // this constructor returns.
        if (caption == null) {
            caption = new CaptionExtObject();
        }
        // The z-order time is the last value written, so it is read last.
        setLatestZOrderOnTopTime(in.readLong());
        // A restored text gets its animations back once their files are there again.
        recoverInAnim = copyOf(animIn);
        recoverOutAnim = copyOf(animOut);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(level);
        dest.writeInt(themeId);
        dest.writeInt(groupId);
        dest.writeInt(start);
        dest.writeInt(end);
        dest.writeInt(styleId);
        dest.writeString(category);
        dest.writeString(resourceId);
        dest.writeString(bubblePath);
        dest.writeString(identifierScene);
        dest.writeString(identifier);
        dest.writeString(speechPath);
        dest.writeFloat(previewAsp);
        dest.writeFloat(recoverScale);
        dest.writeInt(kokColor);
        dest.writeByte((byte) (bindScene ? 1 : 0));
        dest.writeByte((byte) (cv ? 1 : 0));
        dest.writeByte((byte) (template ? 1 : 0));
        dest.writeByte((byte) (coverTemplate ? 1 : 0));
        dest.writeByte((byte) (enableTracking ? 1 : 0));
        dest.writeByte((byte) (fontSize ? 1 : 0));
        dest.writeByte((byte) (extractWord ? 1 : 0));
        dest.writeByte((byte) (autoRecognized ? 1 : 0));
        dest.writeParcelable(animIn, flags);
        dest.writeParcelable(animOut, flags);
        dest.writeParcelable(animGroup, flags);
        // The size goes before the entries so the reader knows how many pairs follow.
        dest.writeInt(animList.size());
        for (Map.Entry<Integer, AnimInfo> entry : animList.entrySet()) {
            dest.writeInt(entry.getKey());
            dest.writeParcelable(entry.getValue(), flags);
        }
        dest.writeParcelable(flower, flags);
        dest.writeParcelable(fontInfo, flags);
        dest.writeParcelable(caption, flags);
        dest.writeLong(getZOrderOnTopTime());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WordInfoExt> CREATOR = new Creator<WordInfoExt>() {
        @Override
        public WordInfoExt createFromParcel(Parcel in) {
            return new WordInfoExt(in);
        }

        @Override
        public WordInfoExt[] newArray(int size) {
            return new WordInfoExt[size];
        }
    };

    @Override
    public WordInfoExt copy() {
        return new WordInfoExt(this);
    }

    // ---- the caption

    public CaptionExtObject getCaption() {
        return caption;
    }

    /**
     * The caption itself is handed out as the Pip, so picture-in-picture code works on the same
     * object getCaption returns.
     */
    @Override
    public Pip getPip() {
        return caption;
    }

    /**
     * @return the selected label of the caption
     */
    public CaptionItem getCaptionItem() {
        return caption.getCaptionItem();
    }

    /**
     * Starts the caption with one label of the text given.
     */
    public void initCaption(String text) {
        // Drops all existing labels, leaving exactly one that holds the text.
        caption.getCaptionAll().clear();
        CaptionItem item = new CaptionItem();
        item.setTextContent(text);
        caption.addLabel(item);
    }

    public void initDefault(String text) {
        initDefault(text, text, 0, false);
    }

    /**
     * A new text of one label: its text and hint, its size as a scale of the auto size (0 keeps
     * the scale), and whether it gets the highlight (karaoke) colour.
     */
    public void initDefault(String text, String hint, float textSize, boolean highlight) {
        // The label comes from initCaption, so the steps below work on a caption of one label.
        initCaption(text);
        CaptionItem item = caption.getCaptionItem();
        item.setHintContent(hint);
        // A textSize of 0 or below keeps the caption's scale and leaves fontSize false; e.g. 1.5
        // sets the scale to 1.5 and fontSize to true.
        if (textSize > 0) {
            caption.setScale(textSize);
        }
        // The highlight colour is applied only when a nonzero kokColor is already held; 0 means
        // none.
        if (highlight && kokColor != 0) {
            item.setKtvColor(kokColor);
        }
        fontSize = textSize > 0;
    }

    public void setVirtualVideo(VirtualVideo virtualVideo, VirtualVideoView player) {
        caption.setVirtualVideo(virtualVideo, player);
    }

    public void setParentSize(int width, int height) {
        caption.setParentSize(width, height);
    }

    /**
     * Draws the text again.
     *
     * @param onlyPosition only move what is drawn to its place and time
     */
    public void refresh(boolean onlyPosition) {
        // The ms range is pushed first, so a draw uses the current start and end, e.g. 1500–4000
        // ms becomes 1.5–4.0 s.
        caption.setTimelineRange(TimeUtils.ms2s(start), TimeUtils.ms2s(end));
        caption.refresh(onlyPosition, false);
    }

    public void update() {
        refresh(false);
    }

    public void updateCaption() {
        refresh(false);
    }

    public void prepare() {
        // Pushes the range and then the animations to the selected label, without drawing.
        caption.setTimelineRange(TimeUtils.ms2s(start), TimeUtils.ms2s(end));
        applyAnim();
    }

    public void refreshMeasuring() {
        caption.refreshMeasuring();
    }

    public void refreshSize() {
        caption.refreshSize();
    }

    /**
     * Puts the box at the place given (0..1 of the preview) and draws the text there.
     */
    public void refreshShow(RectF showRectF) {
        caption.refreshShowRectF(showRectF, true);
    }

    /**
     * Measures the text again and tells the receivers registered on the caption.
     */
    public void registeredCaption() {
        caption.measureImmediately();
    }

    /**
     * Takes the text's pictures off the video and draws them again over the other layers.
     */
    @Override
    public void applyZOrderOnTop(VirtualVideo virtualVideo) {
        super.applyZOrderOnTop(virtualVideo);
        caption.removeListLiteObject();
        refresh(false);
    }

    /**
     * Takes the text off the video.
     */
    public void onReset() {
        caption.removeListLiteObject();
    }

    // ---- place

    public RectF getShowRectF() {
        return caption.getShowRectF();
    }

    public void setShowRectF(RectF rectF) {
        // Passes false where refreshShow passes true; unlike refreshShow, this one also marks the
        // text modified.
        caption.refreshShowRectF(rectF, false);
        modified = true;
    }

    public float getAngle() {
        return caption.getRotateCaption();
    }

    public void setAngle(float angle) {
        caption.setRotateCaption(angle);
        modified = true;
    }

    public float getPreviewAsp() {
        return previewAsp;
    }

    public void setPreviewAsp(float previewAsp) {
        this.previewAsp = previewAsp;
    }

    /**
     * Keeps the box's shape on the screen when the preview's aspect ratio (width/height) changes
     * from the first to the second.
     */
    public void fixAsp(float oldAsp, float newAsp) {
        // Non-positive or equal ratios change nothing.
        if (oldAsp <= 0 || newAsp <= 0 || oldAsp == newAsp) {
            return;
        }
        RectF rect = new RectF(caption.getShowRectF());
        // Only the height is scaled, about the same centre; e.g. a box 0.4–0.6 high going from
        // aspect 2 to 1 becomes 0.1 high at 0.45–0.55, while its left and right stay put.
        float height = rect.height() * newAsp / oldAsp;
        float cy = rect.centerY();
        rect.top = cy - height / 2;
        rect.bottom = cy + height / 2;
        caption.refreshShowRectF(rect, false);
        // previewAsp is updated only when the box was adjusted.
        previewAsp = newAsp;
    }

    /**
     * Measures the text for a preview of the size given and gives the box that size.
     */
    public void correctScale(int width, int height) {
        // A zero or negative size is ignored, leaving the parent size and previewAsp unchanged.
        if (width <= 0 || height <= 0) {
            return;
        }
        caption.setParentSize(width, height);
        // Float division; e.g. 1080 by 1920 gives 0.5625.
        previewAsp = width / (float) height;
        caption.refreshSize(false);
    }

    public float getRecoverScale() {
        return recoverScale;
    }

    /**
     * Also becomes the caption's scale, the same value getTextSize returns.
     */
    public void setRecoverScale(float recoverScale) {
        this.recoverScale = recoverScale;
        caption.setScale(recoverScale);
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

    public int getTimeLineFrom() {
        return start;
    }

    public int getTimeLineTo() {
        return end;
    }

    /**
     * @return the milliseconds the text shows
     */
    public int getDuration() {
        // In ms, unlike the seconds the caption holds; negative if end lies before start.
        return end - start;
    }

    /**
     * The move methods and setTimelineRange all come through here, so the caption's range in
     * seconds follows start and end.
     */
    public void setTimeline(int start, int end) {
        this.start = start;
        this.end = end;
        caption.setTimelineRange(TimeUtils.ms2s(start), TimeUtils.ms2s(end));
        modified = true;
    }

    public void setTimelineRange(int start, int end) {
        setTimeline(start, end);
    }

    /**
     * Moves the text along the timeline by the seconds given.
     */
    public void offset(float seconds) {
        // Seconds become ms through TimeUtils.s2ms before the shift; both ends move by the same
        // amount, so the duration is kept.
        offTimeLine(TimeUtils.s2ms(seconds));
    }

    /**
     * Moves the text along the timeline by the milliseconds given.
     */
    public void offTimeLine(int ms) {
        // E.g. 1000–3000 moved by -500 gives 500–2500; no lower bound is applied, so start can go
        // below 0.
        setTimeline(start + ms, end + ms);
    }

    // ---- key frames and scene

    public List<AnimationObject> getKeyFrames() {
        return caption.getKeyFrameAnimateList();
    }

    public void clearAllKeyFrame() {
        caption.setKeyAnimate(null);
        modified = true;
    }

    /**
     * The box the tracking panel follows, in fractions of the preview.
     */
    public void setTrackRectF(RectF rectF) {
        // Stores a copy, so later changes to the caller's RectF do not move the tracked box.
        trackRectF = rectF == null ? null : new RectF(rectF);
    }

    public RectF getTrackRectF() {
        return trackRectF;
    }

    /**
     * A key frame of the caption at curTime (seconds from its start): its box moved as the tracked
     * box moved from trimRect to rect, and scaled with it.
     */
    public void addFrameRect(float curTime, RectF trimRect, RectF rect, float scaleX, float scaleY) {
        // The new place comes from KeyFrameTracker.follow on the caption's current box, the
        // tracked box's start and current positions, and the scales.
        RectF place = KeyFrameTracker.follow(caption.getShowRectF(), trimRect, rect, scaleX, scaleY);
        AnimationObject frame = new AnimationObject(curTime).setRectPosition(place);
        // The frame stores the caption's angle rounded to whole degrees with its sign flipped;
        // e.g. 30.6 becomes -31.
        frame.setRotate(-Math.round(caption.getRotateCaption()));
        // Appended to the list the caption holds, so frames stay in call order with no sorting or
        // duplicate-time check here.
        caption.getKeyFrameAnimateList().add(frame);
        modified = true;
    }

    /**
     * Draws the caption with its key frames in the video again.
     */
    public void trackerRefresh(VirtualVideo virtualVideo) {
        refresh(false);
    }

    public boolean isBindScene() {
        return bindScene;
    }

    /**
     * Binds the text to a scene (it moves with it), or frees it with null.
     */
    public void setApplyScene(Scene scene, boolean refresh) {
        caption.setApplyScene(scene);
        // bindScene and identifierScene follow the argument, so null clears both.
        bindScene = scene != null;
        identifierScene = scene == null ? null : scene.identifier;
        if (refresh) {
            refresh(false);
        }
    }

    public String getIdentifierScene() {
        return identifierScene;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    // ---- text and style

    public String getText() {
        return caption.getText();
    }

    public void setText(String text) {
        caption.setText(text);
        modified = true;
    }

    public String getHintText() {
        return caption.getCaptionItem().getHintContent();
    }

    public float getTextSize() {
        return caption.getScale();
    }

    public void setTextSize(float textSize) {
        caption.setScale(textSize);
    }

    public boolean isFontSize() {
        return fontSize;
    }

    public int getStyleId() {
        return styleId;
    }

    public void setStyleId(int styleId) {
        this.styleId = styleId;
    }

    public String getCategory() {
        return category;
    }

    public String getResourceId() {
        return resourceId;
    }

    /**
     * The bubble style by its network ids and the local folder of its files.
     */
    public void setBubble(String category, String resourceId, String localPath) {
        this.category = category;
        this.resourceId = resourceId;
        this.bubblePath = localPath;
    }

    /**
     * Takes a bubble style: its ids, the labels' area in the box and the default colour and hint.
     */
    public void setBubble(StyleInfo style, boolean refresh) {
        // A null style is ignored and nothing changes, not even modified.
        if (style == null) {
            return;
        }
        setBubble(style.category, style.resourceId, style.mlocalpath);
        styleId = style.pid;
        CaptionItem item = caption.getCaptionItem();
        RectF textRect = style.getTextRect();
        // An empty or null text area, a default colour of 0 and an empty hint each leave the
        // label's current value.
        if (textRect != null && !textRect.isEmpty()) {
            item.setShowRect(textRect);
        }
        if (style.getTextDefaultColor() != 0) {
            item.setTextColor(style.getTextDefaultColor());
        }
        if (!TextUtils.isEmpty(style.getHint())) {
            item.setHintContent(style.getHint());
        }
        modified = true;
        if (refresh) {
            refresh(false);
        }
    }

    /**
     * Gives a restored text its bubble style again, when the style is known.
     */
    public void recoverBubble() {
        // Needs a resourceId, so a text without one keeps what it has.
        if (TextUtils.isEmpty(resourceId)) {
            return;
        }
        StyleInfo style = SubtitleStyleManager.getInstance().getStyleByResourceId(resourceId);
        if (style != null) {
            // The text is read before setBubble and set again afterwards, so the restored text
            // keeps its words.
            String text = getText();
            setBubble(style, false);
            caption.setText(text);
        }
    }

    public FontInfo getFontInfo() {
        return fontInfo;
    }

    public void setFontInfo(FontInfo fontInfo) {
        this.fontInfo = fontInfo;
        // A null fontInfo passes a null font file to the selected label.
        caption.getCaptionItem().setFontFile(fontInfo == null ? null : fontInfo.getLocalPath());
        modified = true;
    }

    public Flower getFlower() {
        return flower;
    }

    public void setFlower(Flower flower) {
        this.flower = flower;
        modified = true;
    }

    /**
     * The highlight colour of a karaoke text.
     */
    public void setKokColor(int color) {
        kokColor = color;
        // Only the selected label gets the colour now; initDefault applies the stored colour to a
        // new label when asked for highlight.
        caption.getCaptionItem().setKtvColor(color);
    }

    public float getTempAlpha() {
        return tempAlpha;
    }

    // ---- animations

    public AnimInfo getAnimIn() {
        return animIn;
    }

    public AnimInfo getAnimOut() {
        return animOut;
    }

    public AnimInfo getAnimGroup() {
        return animGroup;
    }

    public AnimInfo getRecoverInAnim() {
        return recoverInAnim;
    }

    public AnimInfo getRecoverOutAnim() {
        return recoverOutAnim;
    }

    /**
     * The entering, leaving and repeated animations (null for none); a repeated one replaces the
     * other two.
     */
    public void setAnim(AnimInfo in, AnimInfo out, AnimInfo group) {
        animIn = in;
        animOut = out;
        animGroup = group;
        // The saved recover copies are dropped, so getRecoverInAnim and getRecoverOutAnim return
        // null after any explicit set.
        recoverInAnim = null;
        recoverOutAnim = null;
        applyAnim();
        modified = true;
    }

    private void applyAnim() {
        CaptionItem item = caption.getCaptionItem();
        // Text length in seconds, e.g. 1000–4000 ms gives 3.0.
        float duration = TimeUtils.ms2s(getDuration());
        // A group animation wins over in and out: the in slot gets the group's id with the whole
        // text length and, in the position the in and out calls fill with the cycle duration, the
        // group's own duration, while the out slot gets id 0.
        if (animGroup != null) {
            item.setAnimation(CaptionItem.ANIM_IN, animGroup.getAnimId(), duration, animGroup.getAnimDuration(), animGroup.isKok());
            item.setAnimation(CaptionItem.ANIM_OUT, 0, 0, animGroup.getAnimDuration(), animGroup.isKok());
            return;
        }
        if (animIn != null) {
            item.setAnimation(CaptionItem.ANIM_IN, animIn.getAnimId(), animIn.getAnimDuration(), animIn.getCycleDuration(), animIn.isKok());
        } else {
            // A missing animation clears its slot with id 0 and zero times rather than leaving an
            // older one.
            item.setAnimation(CaptionItem.ANIM_IN, 0, 0, 0, false);
        }
        if (animOut != null) {
            item.setAnimation(CaptionItem.ANIM_OUT, animOut.getAnimId(), animOut.getAnimDuration(), animOut.getCycleDuration(), animOut.isKok());
        } else {
            item.setAnimation(CaptionItem.ANIM_OUT, 0, 0, 0, false);
        }
    }

    /**
     * @return the animations of the caption's labels by label index
     */
    public HashMap<Integer, AnimInfo> getAnimList() {
        return animList;
    }

    public void setAdvanceAnim(Integer index, AnimInfo info) {
        // A null info removes the entry; a non-null one adds or replaces it.
        AnimInfo removed = null;
        if (info == null) {
            removed = animList.remove(index);
        } else {
            animList.put(index, info);
        }
        List<CaptionItem> items = caption.getCaptionAll();
        // The map changes even when the index is null or past the last label, but only the index
        // of an existing label touches the caption; the null check also keeps null from being
        // unboxed.
        if (index != null && index >= 0 && index < items.size()) {
            CaptionItem item = items.get(index);
            if (info == null) {
                // The slot cleared follows the removed entry's type: TYPE_OUT clears the out slot,
                // and any other type, or no entry at all, clears the in slot.
                item.setAnimation(removed != null && removed.getAnimType() == AnimInfo.TYPE_OUT ? CaptionItem.ANIM_OUT : CaptionItem.ANIM_IN,
                        0, 0, 0, false);
            } else {
                item.setAnimation(info.getAnimType() == AnimInfo.TYPE_OUT ? CaptionItem.ANIM_OUT : CaptionItem.ANIM_IN,
                        info.getAnimId(), info.getAnimDuration(), info.getCycleDuration(), info.isKok());
            }
        }
        modified = true;
    }

    public void resetAdvanceAnim() {
        // The keys are copied first because setAdvanceAnim removes from animList, which would
        // break iteration over the live key set.
        for (Integer index : new java.util.ArrayList<>(animList.keySet())) {
            setAdvanceAnim(index, null);
        }
    }

    // ---- flags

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

    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

    public int getGroupId() {
        return groupId;
    }

    /**
     * @return whether the text is dubbed (read out by the speech engine)
     */
    public boolean isCV() {
        return cv;
    }

    public void setCV(boolean cv) {
        this.cv = cv;
    }

    public void setSpeechPath(String speechPath) {
        this.speechPath = speechPath;
    }

    public String getSpeechPath() {
        return speechPath;
    }

    public boolean isTemplate() {
        return template;
    }

    public void setTemplate(boolean template) {
        this.template = template;
    }

    public boolean isCoverTemplate() {
        return coverTemplate;
    }

    public void setCoverTemplate(boolean coverTemplate) {
        this.coverTemplate = coverTemplate;
    }

    public boolean isEnableTracking() {
        return enableTracking;
    }

    public void setEnableTracking(boolean enableTracking) {
        this.enableTracking = enableTracking;
    }

    public boolean isHideDashed() {
        return hideDashed;
    }

    public boolean getIsExtractWord() {
        return extractWord;
    }

    public void setIsExtractWord(boolean extractWord) {
        this.extractWord = extractWord;
    }

    public void setAutoRecognized(boolean autoRecognized) {
        this.autoRecognized = autoRecognized;
    }

    public boolean isAutoRecognized() {
        return autoRecognized;
    }

    public boolean isTencentAI() {
        return tencentAI;
    }

    public void setTencentAI(boolean tencentAI) {
        this.tencentAI = tencentAI;
    }

    public boolean isModified() {
        return modified;
    }

    public void setModified(boolean modified) {
        this.modified = modified;
    }

    /**
     * By start (the subtitle panel sorts its list so).
     */
    @Override
    public int compareTo(WordInfoExt other) {
        // Integer.compare avoids the overflow a subtraction could hit; equal starts compare as 0
        // whatever the other fields hold.
        return Integer.compare(getStart(), other.getStart());
    }
}
