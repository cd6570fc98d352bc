package com.pelvovik.model;

import android.graphics.PointF;
import android.text.TextUtils;

import com.alvaza.models.caption.CaptionAnimation;
import com.alvaza.models.caption.CaptionObject;
import com.dalrivio.publik.model.ICommon;
import com.dalrivio.publik.model.IAnim;
import com.dalrivio.publik.model.ZOrderOnTopBase;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A subtitle of the older kind (the trailer's text among them) over a time range of the video in
 * milliseconds: the engine's caption that draws it, the bubble style and sort it came from, the
 * text as typed with its colours, its scale and angle, and its page animation (the in and out
 * animation ids and the timeline segments built from them).
 */
public class WordInfo extends ZOrderOnTopBase implements ICommon {
    private int id;
    private int styleId;
    private String sortId;
    private String resourceId;
    private int start;
    private int end;
    private String inputText;
    private int inputTextColor;
    private float inputTextColorAlpha = 1f;
    private float inputTextStrokeWidth;
    private float textStrokeAlpha = 1f;
    private float disf = 1f;
    private float rotateAngle;
    private int inID;
    private int outID;
    private String ttfLocalPath;
    private CaptionAnimation captionAnimation;
    private ArrayList<IAnim> animList = new ArrayList<>();
    private CaptionObject captionObject = new CaptionObject();

    public WordInfo() {
        id = TimeUtils.newId();
    }

    public WordInfo(WordInfo info) {
        id = info.id;
        styleId = info.styleId;
        sortId = info.sortId;
        resourceId = info.resourceId;
        start = info.start;
        end = info.end;
        inputText = info.inputText;
        inputTextColor = info.inputTextColor;
        inputTextColorAlpha = info.inputTextColorAlpha;
        inputTextStrokeWidth = info.inputTextStrokeWidth;
        textStrokeAlpha = info.textStrokeAlpha;
        disf = info.disf;
        rotateAngle = info.rotateAngle;
        inID = info.inID;
        outID = info.outID;
        ttfLocalPath = info.ttfLocalPath;
        captionAnimation = info.captionAnimation;
        animList = new ArrayList<>(info.animList);
        captionObject = info.captionObject == null ? new CaptionObject() : info.captionObject.copy();
        setLatestZOrderOnTopTime(info.getZOrderOnTopTime());
    }

    public WordInfo copy() {
        return new WordInfo(this);
    }

    public CaptionObject getCaptionObject() {
        return captionObject;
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

    public void setStart(int start) {
        this.start = start;
        captionObject.setTimelineRange(TimeUtils.ms2s(start), TimeUtils.ms2s(end));
    }

    @Override
    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
        captionObject.setTimelineRange(TimeUtils.ms2s(start), TimeUtils.ms2s(end));
    }

    /**
     * @param isUpdate whether the caption already in the video takes the new range at once
     */
    public void setTimelineRange(int start, int end, boolean isUpdate) {
        this.start = start;
        this.end = end;
        captionObject.setTimelineRange(TimeUtils.ms2s(start), TimeUtils.ms2s(end), isUpdate);
    }

    /**
     * Moves the range by milliseconds.
     */
    public void offTimeLine(int ms) {
        setTimelineRange(start + ms, end + ms, false);
    }

    /**
     * @return the length in seconds
     */
    public float getDuration() {
        return TimeUtils.ms2s(end - start);
    }

    // ---- style

    public int getStyleId() {
        return styleId;
    }

    public void setStyleId(int styleId) {
        this.styleId = styleId;
    }

    public String getSortId() {
        return sortId;
    }

    public void setSortId(String sortId) {
        this.sortId = sortId;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getTtfLocalPath() {
        return TextUtils.isEmpty(ttfLocalPath) ? captionObject.getFontFilePath() : ttfLocalPath;
    }

    public String getInputText() {
        return inputText;
    }

    /**
     * The text as typed; the caption shows it.
     */
    public void setInputText(String text) {
        inputText = text;
        captionObject.setText(text == null ? "" : text);
    }

    /**
     * @param text  the text as typed
     * @param shown the text the caption shows (the typed text with its line breaks)
     */
    public void setInputText(String text, String shown) {
        inputText = text;
        captionObject.setText(shown == null ? "" : shown);
    }

    public void setText(String text) {
        captionObject.setText(text);
    }

    public int getInputTextColor() {
        return inputTextColor;
    }

    public void setInputTextColor(int color) {
        inputTextColor = color;
        captionObject.setTextColor(color);
    }

    /**
     * @return 0 to 1
     */
    public float getInputTextColorAlpha() {
        return inputTextColorAlpha;
    }

    public void setInputTextColorAlpha(float alpha) {
        inputTextColorAlpha = alpha;
        captionObject.setTextColorAlpha((int) (alpha * 255));
    }

    public float getInputTextStrokeWidth() {
        return inputTextStrokeWidth;
    }

    public void setInputTextStrokeWidth(float width) {
        inputTextStrokeWidth = width;
        captionObject.setTextStrokeWidth(width);
    }

    /**
     * @return 0 to 1
     */
    public float getTextStrokeAlpha() {
        return textStrokeAlpha;
    }

    public void setTextStrokeAlpha(float alpha) {
        textStrokeAlpha = alpha;
        captionObject.setTextStrokeAlpha((int) (alpha * 255));
    }

    public int getStrokeColor() {
        return captionObject.getStrokeColor();
    }

    public void setStrokeColor(int color) {
        captionObject.setStrokeColor(color);
    }

    public int getShadowColor() {
        return captionObject.getShadowColor();
    }

    public void setShadowColor(int color) {
        captionObject.setShadowColor(color);
    }

    public float getShadowWidth() {
        return captionObject.getShadowWidth();
    }

    public void setShadowWidth(float width) {
        captionObject.setShadowWidth(width);
    }

    public boolean isShadow() {
        return captionObject.getShadow();
    }

    public void setShadow(boolean shadow) {
        captionObject.setShadow(shadow);
    }

    public boolean isBold() {
        return captionObject.getBold();
    }

    public void setBold(boolean bold) {
        captionObject.setBold(bold);
    }

    public boolean isItalic() {
        return captionObject.getItalic();
    }

    public void setItalic(boolean italic) {
        captionObject.setItalic(italic);
    }

    public int getBackground() {
        return captionObject.getBackground();
    }

    public void setBackground(int color) {
        captionObject.setBackground(color);
    }

    // ---- place

    /**
     * @return the scale of the caption's box
     */
    public float getDisf() {
        return disf;
    }

    public void setDisf(float disf) {
        this.disf = disf;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public void setRotateAngle(float angle) {
        rotateAngle = angle;
        captionObject.rotateCaption(angle);
    }

    /**
     * @return the corners of the caption's box
     */
    public List<PointF> getListPointF() {
        return captionObject.getListPoint();
    }

    // ---- animation

    public CaptionAnimation getCaptionAnimation() {
        return captionAnimation;
    }

    public int getInID() {
        return inID;
    }

    public int getOutID() {
        return outID;
    }

    /**
     * @param animation the page animation, null for none
     * @param inId      the in animation's id
     * @param outId     the out animation's id
     */
    public void setAnimType(CaptionAnimation animation, int inId, int outId) {
        captionAnimation = animation;
        inID = inId;
        outID = outId;
    }

    public List<IAnim> getAnimList() {
        return animList;
    }

    public void setAnimList(List<IAnim> list) {
        animList = list == null ? new ArrayList<>() : new ArrayList<>(list);
    }

    public void recycle() {
        animList.clear();
        captionObject.recycle();
    }
}
