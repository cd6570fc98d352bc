package com.dalrivio.lite.demo.editpicture.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A sticker laid on the picture: its bitmap, centre (in the picture's stored units), scale,
 * rotation (degrees) and whether it is selected. A new sticker starts at the picture's centre.
 */
public class StickerInfo2 {
    private final Bitmap bitmap;
    private float centerX;
    private float centerY;
    private float scale = 1f;
    private float rotate;
    private boolean selected;
    private final Matrix matrix = new Matrix();

    /**
     * @param width  the picture's stored width
     * @param height the picture's stored height
     */
    public StickerInfo2(Bitmap bitmap, float width, float height) {
        this.bitmap = bitmap;
        centerX = width / 2f;
        centerY = height / 2f;
    }

    private StickerInfo2(StickerInfo2 other) {
        bitmap = other.bitmap;
        centerX = other.centerX;
        centerY = other.centerY;
        scale = other.scale;
        rotate = other.rotate;
        selected = other.selected;
    }

    public StickerInfo2 copy() {
        return new StickerInfo2(this);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * The bitmap drawn on the picture.
     */
    public Bitmap getDisplayBitmap() {
        return bitmap;
    }

    /**
     * Draws the bitmap scaled and turned about its centre, the centre placed at the sticker's
     * centre; all times canvasScale (view or output pixels per stored unit).
     */
    public Matrix getMatrix(float canvasScale) {
        matrix.reset();
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postScale(scale * canvasScale, scale * canvasScale);
        matrix.postRotate(rotate);
        matrix.postTranslate(centerX * canvasScale, centerY * canvasScale);
        return matrix;
    }

    public float getCenterX() {
        return centerX;
    }

    public void setCenterX(float centerX) {
        this.centerX = centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public void setCenterY(float centerY) {
        this.centerY = centerY;
    }

    public void setCenter(float x, float y) {
        centerX = x;
        centerY = y;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getRotate() {
        return rotate;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
