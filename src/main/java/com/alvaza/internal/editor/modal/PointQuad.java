/*
 * Holds four corner points and packs any one of them into a single long for subclasses or package
 * code. Each coordinate is scaled by 100000 and truncated, then stored in sign-magnitude form,
 * with x in the low 32 bits and y in the high 32 bits.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.PointF;

import java.util.Locale;

public class PointQuad {
	private PointF topLeft;
	private PointF topRight;
	private PointF bottomLeft;
	private PointF bottomRight;

	public PointQuad(PointF tl, PointF tr, PointF bl, PointF br) {
		this.topLeft = tl;
		this.topRight = tr;
		this.bottomLeft = bl;
		this.bottomRight = br;
	}

	/**
	 * A null point throws inside the try, so the catch leaves the result at 0.
	 */
	private long encodePoint(PointF point) {
		long value = 0;
		try {
			// Sign-magnitude: bits 0..29 hold the magnitude, bit 30 marks a negative value
			int ix = (int) (100000f * point.x);
			ix = ix < 0 ? (Math.abs(ix) & 0x3fffffff | 0x40000000) : (ix & 0x3fffffff);
			int iy = (int) (100000f * point.y);
			iy = iy < 0 ? (Math.abs(iy) & 0x3fffffff | 0x40000000) : (iy & 0x3fffffff);
			// ix never has bit 31 set, so widening it cannot spill sign bits into y; e.g. (0.5,
			// -0.25) gives x 50000 and y 25000 | 0x40000000.
			value = ix | ((long) iy << 32);
		} catch (Exception e) {
		}
		return value;
	}

	protected long encodeTopLeft() {
		return encodePoint(topLeft);
	}

	protected long encodeBottomRight() {
		return encodePoint(bottomRight);
	}

	protected long encodeBottomLeft() {
		return encodePoint(bottomLeft);
	}

	protected long encodeTopRight() {
		return encodePoint(topRight);
	}

	@Override
	public String toString() {
		return "Quad2: " + String.format(Locale.getDefault(), "tl:(%f,%f),tr:(%f,%f),bl:(%f,%f),br:(%f,%f)",
				topLeft.x,topLeft.y,topRight.x,topRight.y,bottomLeft.x,bottomLeft.y,bottomRight.x,bottomRight.y);
	}

}
