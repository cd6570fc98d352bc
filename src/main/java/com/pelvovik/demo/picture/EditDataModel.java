package com.pelvovik.demo.picture;

import android.graphics.Color;
import android.graphics.RectF;

import com.dalrivio.lite.demo.editpicture.model.SubtitleInfo;
import com.dalrivio.pro.picture.model.Doodle;
import com.dalrivio.pro.picture.model.ImageElement;

import java.util.ArrayList;

/**
 * The picture editor's state: the picture's pixel size, the crop rect in fractions of the
 * picture, the picture's centre offset (0.5 is no shift), scale, rotation in degrees, the two
 * flips and the background colour, with the doodles, subtitles and stickers drawn over it. CropView
 * and the editors read and write it. The centre is
 * read as getCenterX/Y by the crop view and as getOffsetX/Y by the editors; the horizontal flip
 * as isFlipX or isMirrorH, the vertical one as isFlipY or isFlipV: one value each.
 */
public class EditDataModel {
    private int width;
    private int height;
    private RectF cropRect;
    private float offsetX = 0.5f;
    private float offsetY = 0.5f;
    private float scale = 1f;
    private float rotation = 0f;
    private boolean flipX = false;
    private boolean flipY = false;
    private int backgroundColor = Color.BLACK;
    private final ArrayList<Doodle> doodles = new ArrayList<>();
    private final ArrayList<SubtitleInfo> subtitles = new ArrayList<>();
    private final ArrayList<ImageElement> stickers = new ArrayList<>();

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    /**
     * The whole picture (0,0,1,1) until a crop is set, and again after setCropRect(null).
     */
    public RectF getCropRect() {
        if (cropRect == null) {
            cropRect = new RectF(0, 0, 1, 1);
        }
        return cropRect;
    }

    public void setCropRect(RectF cropRect) {
        this.cropRect = cropRect;
    }

    public float getOffsetX() {
        return offsetX;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }

    public float getCenterX() {
        return offsetX;
    }

    public void setCenterX(float centerX) {
        this.offsetX = centerX;
    }

    public float getCenterY() {
        return offsetY;
    }

    public void setCenterY(float centerY) {
        this.offsetY = centerY;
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

    public boolean isFlipX() {
        return flipX;
    }

    public void setFlipX(boolean flipX) {
        this.flipX = flipX;
    }

    public boolean isMirrorH() {
        return flipX;
    }

    public void setMirrorH(boolean mirrorH) {
        this.flipX = mirrorH;
    }

    public boolean isFlipY() {
        return flipY;
    }

    public void setFlipY(boolean flipY) {
        this.flipY = flipY;
    }

    public boolean isFlipV() {
        return flipY;
    }

    public void setFlipV(boolean flipV) {
        this.flipY = flipV;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    /**
     * The part of the picture shown (the crop), in fractions of its size.
     */
    public RectF getShowRect() {
        return getCropRect();
    }

    public ArrayList<Doodle> getDoodlePaths() {
        return doodles;
    }

    /**
     * Keeps copies: the doodle view recycles its own paths when it is cleared.
     */
    public void setDoodleInfos(ArrayList<Doodle> list) {
        doodles.clear();
        if (list != null) {
            for (Doodle doodle : list) {
                doodles.add(new Doodle(doodle));
            }
        }
    }

    public ArrayList<SubtitleInfo> getSubtitles() {
        return subtitles;
    }

    public void setSubtitleInfos(ArrayList<SubtitleInfo> list) {
        subtitles.clear();
        if (list != null) {
            for (SubtitleInfo info : list) {
                subtitles.add(new SubtitleInfo(info));
            }
        }
    }

    public ArrayList<ImageElement> getStickers() {
        return stickers;
    }

    public void setStickers(ArrayList<ImageElement> list) {
        stickers.clear();
        if (list != null) {
            for (ImageElement sticker : list) {
                stickers.add(sticker.copy());
            }
        }
    }

    /**
     * The screen is done with the model: the doodles' paths are recycled, the lists emptied and
     * the crop goes back to the whole picture.
     */
    public void release() {
        for (Doodle doodle : doodles) {
            doodle.recycle();
        }
        doodles.clear();
        subtitles.clear();
        stickers.clear();
        cropRect = null;
    }

    public void clear() {
        release();
    }
}
