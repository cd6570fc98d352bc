package com.pelvovik.model;

import android.graphics.RectF;

import java.util.ArrayList;

/**
 * One item shown by the multi-item edit overlay (EditAllDragView): its id, where it shows in
 * view pixels and at what angle, which corner controls it offers, the dashed areas inside it
 * (caption items) and which of them is checked. The frame and control rectangles are filled in
 * by the view when it draws, and read back by its hit tests.
 */
public class LocationInfo {

    private int id;
    private final RectF showRectF = new RectF();
    private float showAngle;
    private boolean show = true;
    private boolean showOther;
    private int checkedIndex = -1;
    private int textAlign;

    private boolean rotation = true;
    private boolean delete = true;
    private boolean edit;
    private boolean align;

    private final ArrayList<AreaInfo> areaList = new ArrayList<>();

    private final RectF frameRectF = new RectF();
    private final RectF rotationRectF = new RectF();
    private final RectF delRectF = new RectF();
    private final RectF editRectF = new RectF();
    private final RectF alignRectF = new RectF();

    public LocationInfo() {
    }

    public LocationInfo(int id, RectF showRectF, float showAngle) {
        this.id = id;
        setShowRectF(showRectF);
        this.showAngle = showAngle;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    /** Where the item shows, in the view's pixels. */
    public RectF getShowRectF() {
        return showRectF;
    }

    public void setShowRectF(RectF rectF) {
        if (rectF == null) {
            showRectF.setEmpty();
        } else {
            showRectF.set(rectF);
        }
    }

    /** Rotation in degrees, 0..360. */
    public float getShowAngle() {
        return showAngle;
    }

    public void setShowAngle(float showAngle) {
        this.showAngle = showAngle;
    }

    public void setShowAngle(int showAngle) {
        this.showAngle = showAngle;
    }

    /** Whether the item is the one being edited (its frame and controls are drawn). */
    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    /** Whether the dashed areas of {@link #getAreaList()} are drawn. */
    public boolean isShowOther() {
        return showOther;
    }

    public void setShowOther(boolean showOther) {
        this.showOther = showOther;
    }

    public int getCheckedIndex() {
        return checkedIndex;
    }

    public void setCheckedIndex(int checkedIndex) {
        this.checkedIndex = checkedIndex;
    }

    /** Text alignment the align control cycles through (0 left, 1 centre, 2 right). */
    public int getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(int textAlign) {
        this.textAlign = textAlign;
    }

    public boolean isRotation() {
        return rotation;
    }

    public void setRotation(boolean rotation) {
        this.rotation = rotation;
    }

    public boolean isDelete() {
        return delete;
    }

    public void setDelete(boolean delete) {
        this.delete = delete;
    }

    public boolean isEdit() {
        return edit;
    }

    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    public boolean isAlign() {
        return align;
    }

    public void setAlign(boolean align) {
        this.align = align;
    }

    /** Areas inside the item, each as 0..1 of its frame; the live list. */
    public ArrayList<AreaInfo> getAreaList() {
        return areaList;
    }

    public void setAreaList(ArrayList<AreaInfo> list) {
        areaList.clear();
        if (list != null) {
            areaList.addAll(list);
        }
    }

    public RectF getFrameRectF() {
        return frameRectF;
    }

    public RectF getRotationRectF() {
        return rotationRectF;
    }

    public RectF getDelRectF() {
        return delRectF;
    }

    public RectF getEditRectF() {
        return editRectF;
    }

    public RectF getAlignRectF() {
        return alignRectF;
    }
}
