/*
 * Holds the editable properties of one picture element and takes snapshots of them: transform
 * values, opacity, text and its alignment, shadow, flips, a time range, and lists of stickers,
 * doodles and subtitles. copy builds a new instance from this one, and copyFrom overwrites this
 * one from another. Both go through the setters, so the range rules of setTextAlign and
 * setRotation apply again and every list entry passes through its copy method or copy constructor.
 * The list getters hand out new lists, while getBounds returns the stored RectF itself. release
 * recycles the doodles and drops lists, so it must be the last call.
 */
package com.dalrivio.lite.demo.editpicture;

import android.graphics.Color;
import android.graphics.RectF;

import com.pelvovik.model.doodle.DoodleInfo;
import com.dalrivio.lite.demo.editpicture.model.StickerInfo2;
import com.dalrivio.lite.demo.editpicture.model.SubtitleInfo;

import java.util.ArrayList;

/**
 * 单个图片的编辑状态
 */
public class PictureEditState {
    private int elementId;
    private int layerIndex;
    private float offsetX = 0;
    private float offsetY = 0;
    private int textAlign = 0;

    private String text;
    private float scale = 1;//等比
    private float skew = 0;

    private float scaleX = 1;
    private float scaleY = 1;
    private float alpha = 1;


    private float shadowX = 0;
    private float shadowY = 0;
    private float shadowBlur = 0;

    private ArrayList<StickerInfo2> stickers = new ArrayList<>();
    private ArrayList<DoodleInfo> doodles = new ArrayList<>();
    private ArrayList<SubtitleInfo> subtitles = new ArrayList<>();

    private RectF bounds;

    //角度
    private float rotation = 0;

    //图片编辑用zoom
    private float zoom = 1;

    private float pivotX = 0.5F;
    private float pivotY = 0.5F;

    private int shadowColor = Color.BLACK;

    private boolean flipHorizontal = false;
    private boolean flipVertical = false;

    private int startTime;
    private int endTime;

    /**
     * Calls recycle on every doodle, then nulls the doodle list, subtitle list and bounds; after
     * this, getDoodles, setDoodles, getSubtitles and setSubtitles would dereference a null list,
     * so nothing may use the instance afterwards.
     */
    public void release() {
        for (int i = 0; i < doodles.size(); i++) {
            doodles.get(i).recycle();
        }
        doodles.clear();
        doodles = null;
        subtitles.clear();
        subtitles = null;
        bounds = null;
    }

    //快照
    public PictureEditState copy() {
        // The lists go through the setters, so the snapshot gets its own list objects filled with
        // copied entries; bounds is read via getBounds, which first supplies the unit default if
        // it is null, so the new RectF always has a source.
        PictureEditState editState = new PictureEditState();
        editState.setElementId(elementId);
        editState.setOffsetX(offsetX);
        editState.setLayerIndex(layerIndex);
        editState.setOffsetY(offsetY);
        editState.setTextAlign(textAlign);
        editState.setText(text);
        editState.setScale(scale);
        editState.setSkew(skew);
        editState.setScaleX(scaleX);
        editState.setScaleY(scaleY);
        editState.setAlpha(alpha);
        editState.setShadowX(shadowX);
        editState.setShadowY(shadowY);
        editState.setShadowBlur(shadowBlur);
        editState.setStickers(stickers);
        editState.setDoodles(doodles);
        editState.setSubtitles(subtitles);
        editState.setBounds(new RectF(getBounds()));
        editState.setRotation(rotation);
        editState.setZoom(zoom);
        editState.setPivotX(pivotX);
        editState.setPivotY(pivotY);
        editState.setShadowColor(shadowColor);
        editState.setFlipHorizontal(flipHorizontal);
        editState.setFlipVertical(flipVertical);
        editState.setTimeRange(startTime, endTime);
        return editState;
    }

    /**
     * Each list getter builds a new list before the matching setter clears the stored one, so
     * copyFrom(this) keeps its entries; every entry is copied twice on the way, once by the getter
     * and once by the setter.
     */
    public void copyFrom(PictureEditState state) {
        setElementId(state.getElementId());
        setOffsetX(state.getOffsetX());
        setLayerIndex(state.getLayerIndex());
        setOffsetY(state.getOffsetY());
        setTextAlign(state.getTextAlign());
        setText(state.getText());
        setScale(state.getScale());
        setSkew(state.getSkew());
        setScaleX(state.getScaleX());
        setScaleY(state.getScaleY());
        setAlpha(state.getAlpha());
        setShadowX(state.getShadowX());
        setShadowY(state.getShadowY());
        setShadowBlur(state.getShadowBlur());
        setStickers(state.getStickers());
        setDoodles(state.getDoodles());
        setSubtitles(state.getSubtitles());
        // Wrapped in a new RectF so the two states never share the bounds object that getBounds
        // hands out for editing.
        setBounds(new RectF(state.getBounds()));
        setRotation(state.getRotation());
        setZoom(state.getZoom());
        setPivotX(state.getPivotX());
        setPivotY(state.getPivotY());
        setShadowColor(state.getShadowColor());
        setFlipHorizontal(state.isFlipHorizontal());
        setFlipVertical(state.isFlipVertical());
        setTimeRange(state.getStartTime(), state.getEndTime());
    }

    public int getElementId() {
        return elementId;
    }

    public void setElementId(int elementId) {
        this.elementId = elementId;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public int getLayerIndex() {
        return layerIndex;
    }

    public void setLayerIndex(int layerIndex) {
        this.layerIndex = layerIndex;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public int getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(int textAlign) {
        // Only 0, 1 and 2 are kept; any other value, such as 3 or -1, becomes 0.
        this.textAlign = textAlign > 2 || textAlign < 0 ? 0 : textAlign;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getSkew() {
        return skew;
    }

    public void setSkew(float skew) {
        this.skew = skew;
    }

    public float getScaleX() {
        return scaleX;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    public float getShadowX() {
        return shadowX;
    }

    public void setShadowX(float shadowX) {
        this.shadowX = shadowX;
    }

    public float getShadowY() {
        return shadowY;
    }

    public void setShadowY(float shadowY) {
        this.shadowY = shadowY;
    }

    public float getShadowBlur() {
        return shadowBlur;
    }

    public void setShadowBlur(float shadowBlur) {
        this.shadowBlur = shadowBlur;
    }

    /**
     * Returns a new list of copied entries, so adding to or removing from the result leaves the
     * stored list unchanged.
     */
    public ArrayList<StickerInfo2> getStickers() {
        ArrayList<StickerInfo2> stickerInfo2s = new ArrayList<>();
        for (int i = 0; i < stickers.size(); i++) {
            StickerInfo2 newInfo = stickers.get(i).copy();
            stickerInfo2s.add(newInfo);
        }
        return stickerInfo2s;
    }

    /**
     * Null just empties the list; otherwise each entry is stored as its copy() rather than the
     * caller's object.
     */
    public void setStickers(ArrayList<StickerInfo2> list) {
        stickers.clear();
        if (null != list) {
            for (int i = 0; i < list.size(); i++) {
                StickerInfo2 newInfo = list.get(i).copy();
                stickers.add(newInfo);
            }
        }
    }

    /**
     * Same rule as the stickers, using the DoodleInfo copy constructor for each entry.
     */
    public ArrayList<DoodleInfo> getDoodles() {
        ArrayList<DoodleInfo> doodleInfos = new ArrayList<>();
        for (int i = 0; i < doodles.size(); i++) {
            DoodleInfo newInfo = new DoodleInfo(doodles.get(i));
            doodleInfos.add(newInfo);
        }
        return doodleInfos;
    }

    /**
     * Null empties the list; each entry is stored through the copy constructor.
     */
    public void setDoodles(ArrayList<DoodleInfo> list) {
        doodles.clear();
        if (null != list) {
            for (int i = 0; i < list.size(); i++) {
                DoodleInfo newInfo = new DoodleInfo(list.get(i));
                doodles.add(newInfo);
            }
        }
    }

    /**
     * Returns a new list built with the SubtitleInfo copy constructor.
     */
    public ArrayList<SubtitleInfo> getSubtitles() {
        ArrayList<SubtitleInfo> subtitleInfos = new ArrayList<>();
        for (int i = 0; i < subtitles.size(); i++) {
            SubtitleInfo newInfo = new SubtitleInfo(subtitles.get(i));
            subtitleInfos.add(newInfo);
        }
        return subtitleInfos;
    }

    /**
     * Null and an empty list both leave the stored list empty.
     */
    public void setSubtitles(ArrayList<SubtitleInfo> list) {
        subtitles.clear();
        if (null != list && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                SubtitleInfo newInfo = new SubtitleInfo(list.get(i));
                subtitles.add(newInfo);
            }
        }
    }

    /**
     * Defaults lazily to the unit rectangle (0, 0, 1, 1) and returns the stored object itself, so
     * edits to the result change this state.
     */
    public RectF getBounds() {
        if (null == bounds) {
            bounds = new RectF(0, 0, 1, 1);
        }
        return bounds;
    }

    /**
     * Stores the reference as given, without copying; null makes the next getBounds fall back to
     * the unit rectangle.
     */
    public void setBounds(RectF bounds) {
        this.bounds = bounds;
    }

    public float getRotation() {
        return rotation;
    }

    /**
     * Java's float remainder keeps the sign of the dividend: 370 becomes 10, -30 stays -30 and
     * -390 becomes -30, so stored values lie strictly between -360 and 360.
     */
    public void setRotation(float rotation) {
        this.rotation = rotation % 360;
    }

    public float getZoom() {
        return zoom;
    }

    public void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public float getPivotX() {
        return pivotX;
    }

    public void setPivotX(float pivotX) {
        this.pivotX = pivotX;
    }

    public float getPivotY() {
        return pivotY;
    }

    public void setPivotY(float pivotY) {
        this.pivotY = pivotY;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(int shadowColor) {
        this.shadowColor = shadowColor;
    }

    public boolean isFlipHorizontal() {
        return flipHorizontal;
    }

    public void setFlipHorizontal(boolean flipHorizontal) {
        this.flipHorizontal = flipHorizontal;
    }

    public boolean isFlipVertical() {
        return flipVertical;
    }

    public void setFlipVertical(boolean flipVertical) {
        this.flipVertical = flipVertical;
    }

    /**
     * Both ends are stored as given, with no check that start precedes end.
     */
    public void setTimeRange(int startTime, int endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }
}
