/*
 * Holds the editable state of one picture: its pixel size, an edit area kept as ratios 0 to 1,
 * transform values (rotation, scale, pivot, colour, flips) and three overlay lists (stickers,
 * doodles, subtitles). The list getters and setters never hand out or keep the caller's list; they
 * build new lists and fill them through each element's copy() or copy constructor. The alias
 * accessors near the end read and write the same fields under other names, for example crop rect
 * for area and offset for pivot. release, or clear, must be the last call, because it sets the
 * doodle and subtitle lists to null.
 */
package com.dalrivio.pro.picture;

import android.graphics.Color;
import android.graphics.RectF;

import com.dalrivio.pro.picture.model.Doodle;
import com.dalrivio.pro.picture.model.ImageElement;
import com.dalrivio.lite.demo.editpicture.model.SubtitleInfo;

import java.util.ArrayList;

public class PictureData {
	/**
	 * Pixel size of the picture, set only as a pair through setSize; new stickers are built
	 * against it.
	 */
	private int width;
	private int height;
	/**
	 * 编辑区域，相对比例0~1
	 */
	private RectF area;

	/**
	 * 水平位移
	 */
	private float translateX = 0;
	/**
	 * 垂直位移
	 */
	private float translateY = 0;
	private int layerIndex = 0;
	/**
	 * 缩放
	 */
	private float zoom = 1;

	/**
	 * 拉伸
	 */
	private float skew = 0;

	/**
	 * x轴放大/缩小
	 */
	private float scaleX = 1;
	/**
	 * y轴放大/缩小
	 */
	private float scaleY = 1;

	/**
	 * z轴放大/缩小
	 */
	private float scaleZ = 1;
	/**
	 * x轴位移
	 */
	private float offsetX = 0;
	/**
	 * y轴位移
	 */
	private float offsetY = 0;
	/**
	 * z轴位移
	 */
	private float offsetZ = 0;
    /**
     * 贴纸数据
     */
	private ArrayList<ImageElement> stickers = new ArrayList<>();
    /**
     * 涂鸦数据
     */
	private ArrayList<Doodle> doodles = new ArrayList<>();
    /**
     * 字幕数据
     */
	private ArrayList<SubtitleInfo> subtitles = new ArrayList<>();
    /**
     * 旋转角度
     */
    private float rotation = 0;
    /**
     * 缩放
     */
	private float scale = 1;
    /**
     * 旋转中心点x
     */
	private float pivotX = 0.5f;  // 0~1
    /**
     * 旋转中心点y
     */
	private float pivotY = 0.5f;
    /**
     * 颜色
     */
	private int color = Color.BLACK;
    /**
     * 水平翻转
     */
	private boolean flipHorizontal = false;
    /**
     * 垂直翻转
     */
	private boolean flipVertical = false;

	/**
	 * Every default comes from the field initialisers: full area, zoom and scale 1, pivot at the
	 * centre, black colour, no flips.
	 */
	public PictureData() {

	}

	/**
	 * Recycles each doodle, then sets doodles, subtitles and area to null; stickers are left as
	 * they are. Afterwards getArea rebuilds a full area, but the doodle and subtitle accessors
	 * would dereference null, so nothing may use them after this.
	 */
	public void release() {
		for (int i = 0; i < doodles.size(); i++) {
			doodles.get(i).recycle();
		}
		doodles.clear();
		doodles = null;
		subtitles.clear();
		subtitles = null;
		area = null;
	}

	/**
	 * Returns a new list of copies, so adding to or removing from the result never changes the
	 * model; with no stickers it is empty.
	 */
	public ArrayList<ImageElement> getStickers() {
		ArrayList<ImageElement> tempStickers = new ArrayList<>();
		for (int i = 0; i < stickers.size(); i++) {
			tempStickers.add(stickers.get(i).copy());
		}
		return tempStickers;
	}

	public void setStickers(ArrayList<ImageElement> stickers) {
		// The old entries are cleared first, so a null argument leaves the model with no stickers.
		this.stickers.clear();
		if (stickers != null) {
			for (int i = 0; i < stickers.size(); i++) {
				this.stickers.add(stickers.get(i).copy());
			}
		}
	}

	public ArrayList<Doodle> getDoodles() {
		ArrayList<Doodle> tempDoodles = new ArrayList<Doodle>();
		for (int i = 0; i < doodles.size(); i++) {
			tempDoodles.add(new Doodle(doodles.get(i)));
		}
		return tempDoodles;
	}

	/**
	 * Old doodles are dropped without recycle(); only release recycles them.
	 */
	public void setDoodles(ArrayList<Doodle> doodles) {
		this.doodles.clear();
		if (doodles != null) {
			for (int i = 0; i < doodles.size(); i++) {
				this.doodles.add(new Doodle(doodles.get(i)));
			}
		}
	}

	public ArrayList<SubtitleInfo> getSubtitles() {
		ArrayList<SubtitleInfo> temp = new ArrayList<SubtitleInfo>();
		for (int i = 0; i < subtitles.size(); i++) {
			temp.add(new SubtitleInfo(subtitles.get(i)));
		}
		return temp;
	}

	public void setSubtitles(ArrayList<SubtitleInfo> subtitles) {
		this.subtitles.clear();
		// A null list and an empty list both leave the model with no subtitles.
		if (subtitles != null && subtitles.size() > 0) {
			for (int i = 0; i < subtitles.size(); i++) {
				this.subtitles.add(new SubtitleInfo(subtitles.get(i)));
			}
		}
	}

	/**
	 * 图片显示区域（比例值）
	 * @return 显示区域(比例值)
	 */
	public RectF getArea() {
		// Created on first use as the full area (0,0,1,1). The stored instance itself is returned,
		// so changing the result changes the model.
		if(area == null) {
			area = new RectF(0,0,1,1);
		}
		return area;
	}

	public void setArea(RectF rectF) {
		// Keeps the given rect as it is; null is accepted and becomes the full area on the next
		// getArea.
		this.area = rectF;
	}

	public float getRotation() {
		return rotation;
	}

	public void setRotation(float rotation) {
		// Float % keeps the sign: 450 becomes 90, -450 becomes -90 and 360 becomes 0.
		this.rotation = rotation%360;
	}

	public float getScale() {
		return scale;
	}

	public void setScale(float scale) {
		this.scale = scale;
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

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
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

	/*
	 * The same values under the names the picture editor of the demo module, its text-from-picture
	 * screen, its crop view and the doodle panel call: the crop is the area, the centre (offset)
	 * the pivot, the mirror the horizontal flip, the background colour the colour.
	 */
	public RectF getCropRect() {
		// Crop rect and show rect both return the same instance as getArea.
		return getArea();
	}

	public void setCropRect(RectF cropRect) {
		setArea(cropRect);
	}

	public RectF getShowRect() {
		return getArea();
	}

	/**
	 * Centre and offset accessors both read and write pivotX/pivotY, not the offsetX/offsetY
	 * fields.
	 */
	public float getCenterX() {
		return pivotX;
	}

	public void setCenterX(float centerX) {
		this.pivotX = centerX;
	}

	public float getCenterY() {
		return pivotY;
	}

	public void setCenterY(float centerY) {
		this.pivotY = centerY;
	}

	public float getOffsetX() {
		return pivotX;
	}

	public void setOffsetX(float offsetX) {
		this.pivotX = offsetX;
	}

	public float getOffsetY() {
		return pivotY;
	}

	public void setOffsetY(float offsetY) {
		this.pivotY = offsetY;
	}

	/**
	 * The background colour is the color field.
	 */
	public int getBackgroundColor() {
		return color;
	}

	public void setBackgroundColor(int backgroundColor) {
		this.color = backgroundColor;
	}

	/**
	 * FlipX and MirrorH both map to flipHorizontal; FlipY and FlipV both map to flipVertical.
	 */
	public boolean isFlipX() {
		return flipHorizontal;
	}

	public void setFlipX(boolean flipX) {
		this.flipHorizontal = flipX;
	}

	public boolean isMirrorH() {
		return flipHorizontal;
	}

	public void setMirrorH(boolean mirrorH) {
		this.flipHorizontal = mirrorH;
	}

	public boolean isFlipY() {
		return flipVertical;
	}

	public void setFlipY(boolean flipY) {
		this.flipVertical = flipY;
	}

	public boolean isFlipV() {
		return flipVertical;
	}

	public void setFlipV(boolean flipV) {
		this.flipVertical = flipV;
	}

	/**
	 * Returns copies, the same as getDoodles.
	 */
	public ArrayList<Doodle> getDoodlePaths() {
		return getDoodles();
	}

	public void setDoodleInfos(ArrayList<Doodle> doodles) {
		setDoodles(doodles);
	}

	public void setSubtitleInfos(ArrayList<SubtitleInfo> subtitles) {
		setSubtitles(subtitles);
	}

	/**
	 * The screen is done with the model (release).
	 */
	public void clear() {
		// Has the same effect as release, so the same last-call rule applies.
		release();
	}
}
