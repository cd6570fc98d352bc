/*
 * Holds one face's beauty settings on top of its detected geometry and turns them into engine
 * filters on demand. The big-eyes and face-lift levels live in two plain fields, while the fine
 * shape of the features lives in a BeautyFaceInfo that every feature getter and setter reads and
 * writes through. copy and copyValuesFrom move values between faces without moving a face's place.
 * The two filter getters return null when there is nothing to apply, so a caller can skip the
 * face.
 */
package com.tradplus.ads;

import android.graphics.PointF;
import android.graphics.RectF;

import com.alvaza.models.VisualFilterConfig;
import com.pelvovik.model.BeautyFaceInfo;

/**
 * A face of the beauty screens with what the user set for it: the big-eyes and face-lift levels
 * (0..1) and the fine shape of its features (-1..1 each, 0 unchanged). A face without points (the
 * screens' empty holders) only keeps values.
 */
public class BeautyFace extends FaceInfo {
    /**
     * Holds the fourteen fine-shape values that the feature accessors below delegate to; it is
     * final, so values are copied into it field by field rather than by swapping the object.
     */
    private final BeautyFaceInfo shape = new BeautyFaceInfo();
    private float bigEyes;
    /**
     * Feeds only the big-eyes and face-lift filter; it is separate from the face-lift value kept
     * inside shape, which getFaceLift and setFaceLift reach.
     */
    private float faceLiftLevel;

    public BeautyFace(int id, float scale, RectF rect, PointF[] points) {
        super(id, scale, rect, points);
    }

    /**
     * The same face with the same values, kept apart from this one.
     */
    public BeautyFace copy() {
        // The rect is copied into a new RectF, so moving the copy's rect leaves this face's rect
        // unchanged.
        BeautyFace face = new BeautyFace(getId(), getScale(), getRect() == null ? null : new RectF(getRect()), getPoints());
        face.copyValuesFrom(this);
        return face;
    }

    /**
     * Takes the other face's values (its place stays); null clears them.
     */
    public void copyValuesFrom(BeautyFace other) {
        // A null source clears both groups, so the level fields and every shape value return to 0.
        if (other == null) {
            resetFaceAdjustment();
            resetFiveSenses();
            return;
        }
        bigEyes = other.bigEyes;
        faceLiftLevel = other.faceLiftLevel;
        // Each shape field is copied one by one; a value added to BeautyFaceInfo needs its own
        // line here, or copies and copyValuesFrom silently drop it.
        BeautyFaceInfo src = other.shape;
        shape.setFaceLift(src.getFaceLift());
        shape.setForehead(src.getForehead());
        shape.setChinWidth(src.getChinWidth());
        shape.setChinHeight(src.getChinHeight());
        shape.setNoseWidth(src.getNoseWidth());
        shape.setNoseHeight(src.getNoseHeight());
        shape.setEyeTilt(src.getEyeTilt());
        shape.setEyeDistance(src.getEyeDistance());
        shape.setEyeWidth(src.getEyeWidth());
        shape.setEyeHeight(src.getEyeHeight());
        shape.setMouthUpper(src.getMouthUpper());
        shape.setMouthLower(src.getMouthLower());
        shape.setMouthWidth(src.getMouthWidth());
        shape.setSmile(src.getSmile());
    }

    /**
     * The engine's big-eyes and face-lift filter for this face, or null when it has no points or
     * both levels are 0.
     */
    public VisualFilterConfig.FaceAdjustment getFaceAdjustment() {
        // For example, with bigEyes 0.3 and faceLiftLevel 0 a filter is built, but with both at 0,
        // or on an empty holder without points, null is returned.
        if (getPoints() == null || (bigEyes == 0 && faceLiftLevel == 0)) {
            return null;
        }
        return new VisualFilterConfig.FaceAdjustment().setBigEyes(bigEyes).setFaceLift(faceLiftLevel)
                .setFacePoints(getPoints());
    }

    /**
     * The engine's fine-shape filter for this face, or null when it has no points or nothing is
     * changed.
     */
    public VisualFilterConfig.FaceAdjustmentExtra getFiveSensesConfig() {
        // isAdjust decides whether any shape value differs from unchanged.
        if (getPoints() == null || !shape.isAdjust()) {
            return null;
        }
        // The face's scale and points go to shape, so the filter is built for this face's size and
        // landmarks.
        return shape.getFiveSensesConfig(getScale(), getPoints());
    }

    public void resetFaceAdjustment() {
        bigEyes = 0;
        faceLiftLevel = 0;
    }

    public void resetFiveSenses() {
        shape.reset();
    }

    public float getBigEyes() {
        return bigEyes;
    }

    public void setBigEyes(float bigEyes) {
        this.bigEyes = bigEyes;
    }

    public float getFaceLiftLevel() {
        return faceLiftLevel;
    }

    public void setFaceLiftLevel(float faceLiftLevel) {
        this.faceLiftLevel = faceLiftLevel;
    }

    /**
     * This is shape's face-lift value, which feeds the fine-shape filter, not faceLiftLevel.
     */
    public float getFaceLift() {
        return shape.getFaceLift();
    }

    public void setFaceLift(float value) {
        shape.setFaceLift(value);
    }

    public float getForehead() {
        return shape.getForehead();
    }

    public void setForehead(float value) {
        shape.setForehead(value);
    }

    public float getChinWidth() {
        return shape.getChinWidth();
    }

    public void setChinWidth(float value) {
        shape.setChinWidth(value);
    }

    public float getChinHeight() {
        return shape.getChinHeight();
    }

    public void setChinHeight(float value) {
        shape.setChinHeight(value);
    }

    public float getNoseWidth() {
        return shape.getNoseWidth();
    }

    public void setNoseWidth(float value) {
        shape.setNoseWidth(value);
    }

    public float getNoseHeight() {
        return shape.getNoseHeight();
    }

    public void setNoseHeight(float value) {
        shape.setNoseHeight(value);
    }

    public float getEyeTilt() {
        return shape.getEyeTilt();
    }

    public void setEyeTilt(float value) {
        shape.setEyeTilt(value);
    }

    public float getEyeDistance() {
        return shape.getEyeDistance();
    }

    public void setEyeDistance(float value) {
        shape.setEyeDistance(value);
    }

    public float getEyeWidth() {
        return shape.getEyeWidth();
    }

    public void setEyeWidth(float value) {
        shape.setEyeWidth(value);
    }

    public float getEyeHeight() {
        return shape.getEyeHeight();
    }

    public void setEyeHeight(float value) {
        shape.setEyeHeight(value);
    }

    public float getMouthUpper() {
        return shape.getMouthUpper();
    }

    public void setMouthUpper(float value) {
        shape.setMouthUpper(value);
    }

    public float getMouthLower() {
        return shape.getMouthLower();
    }

    public void setMouthLower(float value) {
        shape.setMouthLower(value);
    }

    public float getMouthWidth() {
        return shape.getMouthWidth();
    }

    public void setMouthWidth(float value) {
        shape.setMouthWidth(value);
    }

    public float getSmile() {
        return shape.getSmile();
    }

    public void setSmile(float value) {
        shape.setSmile(value);
    }
}
