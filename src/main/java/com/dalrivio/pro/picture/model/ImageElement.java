package com.dalrivio.pro.picture.model;

import android.graphics.Bitmap;
import android.graphics.Matrix;

/**
 * A sticker on the cover picture: its bitmap, centre as a fraction of the picture (0..1), scale,
 * rotation (degrees) and whether it is selected. A new one starts at the picture's centre.
 */
public class ImageElement {
    private final Bitmap bitmap;
    private final float pictureWidth;
    private final float pictureHeight;
    private float centerX = 0.5f;
    private float centerY = 0.5f;
    private float scale = 1f;
    private float rotation;
    private boolean selected;
    private final Matrix matrix = new Matrix();

    /**
     * @param width  width of the picture the centre is a fraction of
     * @param height its height
     */
    public ImageElement(Bitmap bitmap, float width, float height) {
        this.bitmap = bitmap;
        pictureWidth = width;
        pictureHeight = height;
    }

    private ImageElement(ImageElement other) {
        bitmap = other.bitmap;
        pictureWidth = other.pictureWidth;
        pictureHeight = other.pictureHeight;
        centerX = other.centerX;
        centerY = other.centerY;
        scale = other.scale;
        rotation = other.rotation;
        selected = other.selected;
    }

    public ImageElement copy() {
        return new ImageElement(this);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * The bitmap drawn on the picture.
     */
    public Bitmap getDrawBitmap() {
        return bitmap;
    }

    /**
     * Draws the bitmap scaled and turned about its centre, the centre placed at its point of the
     * picture; all times scale (view or output pixels per picture pixel).
     */
    public Matrix getMatrix(float pixelScale) {
        matrix.reset();
        matrix.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        matrix.postScale(scale * pixelScale, scale * pixelScale);
        matrix.postRotate(rotation);
        matrix.postTranslate(centerX * pictureWidth * pixelScale, centerY * pictureHeight * pixelScale);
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

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
