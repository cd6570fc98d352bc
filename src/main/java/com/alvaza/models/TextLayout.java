/*
 * Describes a block of text to draw, with its box size, content, padding, alignment and
 * orientation. TextRenderer reads it to produce a bitmap, and draw() places that bitmap on a
 * Canvas.
 */
package com.alvaza.models;

import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.graphics.BitmapEx;
import com.alvaza.graphics.Canvas;
import com.alvaza.utils.render.TextRenderer;

public final class TextLayout {
	private int width, height;
	private String textContent;
	private Alignment alignment;
	private Rect padding = new Rect();
	private int fontSize = 0;
	private boolean vertical;

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public Alignment getAlignment() {
		return alignment;
	}

	public enum Alignment {
		right, center, left
	}

	public TextLayout(int width, int height, String textContent,
			Rect padding, Alignment alignment) {
		super();
		this.width = width;
		this.height = height;
		this.textContent = textContent;
		// Replaces the default empty Rect with the caller's instance, which may be null;
		// getPadding returns that same instance.
		this.padding = padding;
		this.alignment = alignment;
	}

	public String getTextContent() {
		return this.textContent;
	}

	public boolean isVertical() {
		return vertical;
	}

	public void setVertical(boolean v) {
		vertical = v;
	}

	public Rect getPadding() {
		return padding;
	}

	public int getFontSize() {
		return fontSize;
	}

	public final void draw(final Canvas canvas, int left, int top, Paint paint) {
		draw(canvas, left, top, paint, null);
	}

	public final void draw(final Canvas canvas, int left, int top, Paint paint,
			Paint stroke) {

		// The bitmap is drawn unscaled with its top-left at (left, top) and recycled right after,
		// so each call renders anew; a null result draws nothing.
		BitmapEx bmp = TextRenderer.getInstance().renderEx(this,
				getTextContent(), paint, stroke);
		if (bmp != null) {
			canvas.drawBitmap(bmp, null, new RectF(left, top, left
					+ bmp.getWidth(), top + bmp.getHeight()), null);
			bmp.recycle();
		}
	}
}
