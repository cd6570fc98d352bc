/*
 * Holds a watermark's settings for subclasses that supply its view: a path, start and end times, a
 * display rectangle, and an alignment with x and y adjustments. Calling setGravity also switches
 * gravity mode on.
 */
package com.alvaza.models;

import android.graphics.RectF;
import android.view.Gravity;
import android.view.View;

/**
 * 
 * 水印
 * 
 */
public abstract class WatermarkBuilder {

	private String path;
	private float startTime = 0;
	private float endTime = 0;
	private RectF showRect = new RectF();

	/**
	 * Only setGravity sets this, and nothing resets it to false.
	 */
	private boolean gravityMode = false;
	private int yAdj = 0,xAdj;

	/**
	 * getGravity returns this top-left default even while gravity mode is still off.
	 */
	private int gravity = Gravity.TOP | Gravity.LEFT;

	/**
	 * @return 水印显示的视图
	 */
	public abstract View getView();

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public float getStartTime() {
		return startTime;
	}

	public void setStartTime(float startTime) {
		this.startTime = startTime;
	}

	public float getEndTime() {
		return endTime;
	}

	public void setEndTime(float endTime) {
		this.endTime = endTime;
	}

	public RectF getShowRect() {
		return showRect;
	}

	/**
	 * Keeps the caller's RectF itself, so later edits to it show through getShowRect.
	 */
	public void setShowRect(RectF showRect) {
		this.showRect = showRect;
	}

	public int getGravity() {
		return gravity;
	}

	public boolean isGravityMode() {
		return gravityMode;
	}

	/**
	 * 设置对齐方式，并启用对齐模式
	 * 
	 * @param gravity
	 *          {@link Gravity}
	 */
	public void setGravity(int gravity) {
		this.gravityMode = true;
		this.gravity = gravity;
	}
	 
	public void setXAdj(int xAdj) {
		this.xAdj = xAdj;
	}
	public void setYAdj(int yAdj) {
		this.yAdj = yAdj;
	}
	public int getXAdj() {
		return xAdj;
	}
	public int getYAdj() {
		return yAdj;
	}
}
