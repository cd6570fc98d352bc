/*
 * Static helpers that build bitmaps, fit text and work with integer point geometry. They make a
 * stretched nine-slice image from a source bitmap, count lines, wrap text by pixels, run two
 * text-size searches that write their result into the given paint, turn a drawable into a bitmap,
 * and find line intersections and rotated points. No method keeps state between calls. The wrap
 * and the size searches measure through the caller's Paint, so its typeface and other settings
 * shape the result, and fitTextSize also leaves the final bounds in the caller's Rect.
 */
package com.alvaza.utils.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alvaza.render.RenderMode;

import java.util.ArrayList;
import java.util.List;

public class BitmapTextUtils {

	/**
	 * 生成九宫格图片
	 * 
	 * @param tarWidth
	 *            宽
	 * @param tarHeight
	 *            高
	 * @param state
	 *            RenderMode.State
	 * @param srcBmp
	 *            源位图
	 * @param srcNinaPatch
	 *            九宫格
	 * @param xSpace
	 *            左右重复的拉伸空间
	 * @param ySpace
	 *            上下重复的拉伸空间
	 * @return A Bitmap
	 */
	public static Bitmap tileBitmap(int tarWidth, int tarHeight, RenderMode.State state, Bitmap srcBmp,
			Rect srcNinaPatch, int xSpace, int ySpace) {
		// The source is first scaled to exactly tarWidth by tarHeight, and the nine slices are cut
		// from this scaled copy, so srcNinaPatch holds border thicknesses in target pixels, not
		// source coordinates.
		Bitmap tileBgBmp = Bitmap.createBitmap(tarWidth, tarHeight, Bitmap.Config.ARGB_8888);
		Canvas tileCanvas = new Canvas();
		tileCanvas.setBitmap(tileBgBmp);
		tileCanvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
		// For any other state nothing is drawn, so every slice and the result stay fully
		// transparent.
		if (state == RenderMode.State.STATE_SAVE || state == RenderMode.State.STATE_PREVIEW
				|| state == RenderMode.State.STATE_SAVE_BG) {
			tileCanvas.drawBitmap(srcBmp, null, new Rect(0, 0, tarWidth, tarHeight), null);
		}
		// Left and right are column widths and top and bottom are row heights. Every inset and
		// both middle sizes (tarWidth - left - right, tarHeight - top - bottom) must be positive,
		// because createBitmap rejects empty regions and the repeat counts below divide by the
		// middle sizes.
		Bitmap leftTopCorner = Bitmap.createBitmap(tileBgBmp, 0, 0, srcNinaPatch.left, srcNinaPatch.top);
		Bitmap topCorner = Bitmap.createBitmap(tileBgBmp, srcNinaPatch.left, 0, tarWidth - srcNinaPatch.left
				- srcNinaPatch.right, srcNinaPatch.top);
		Bitmap rightTopCorner = Bitmap.createBitmap(tileBgBmp, tarWidth - srcNinaPatch.right, 0, srcNinaPatch.right,
				srcNinaPatch.top);
		Bitmap leftCorner = Bitmap.createBitmap(tileBgBmp, 0, srcNinaPatch.top, srcNinaPatch.left, tarHeight
				- srcNinaPatch.top - srcNinaPatch.bottom);
		Bitmap centerCorner = Bitmap.createBitmap(tileBgBmp, srcNinaPatch.left, srcNinaPatch.top, tarWidth
				- srcNinaPatch.left - srcNinaPatch.right, tarHeight - srcNinaPatch.top - srcNinaPatch.bottom);
		Bitmap rightCorner = Bitmap.createBitmap(tileBgBmp, tarWidth - srcNinaPatch.right, srcNinaPatch.top,
				srcNinaPatch.right, tarHeight - srcNinaPatch.top - srcNinaPatch.bottom);
		Bitmap leftBottomCorner = Bitmap.createBitmap(tileBgBmp, 0, tarHeight - srcNinaPatch.bottom, srcNinaPatch.left,
				srcNinaPatch.bottom);
		Bitmap bottomCorner = Bitmap.createBitmap(tileBgBmp, srcNinaPatch.left, tarHeight - srcNinaPatch.bottom,
				tarWidth - srcNinaPatch.left - srcNinaPatch.right, srcNinaPatch.bottom);
		Bitmap rightBottomCorner = Bitmap.createBitmap(tileBgBmp, tarWidth - srcNinaPatch.right, tarHeight
				- srcNinaPatch.bottom, srcNinaPatch.right, srcNinaPatch.bottom);
		// All nine slices are taken before the full-size bitmap is recycled; only the slices are
		// used from here on.
		tileBgBmp.recycle();

		// (xSpace + w) / w + 1 copies of width w always reach at least w + xSpace. Example: a 60
		// px strip with xSpace 50 gives 110 / 60 + 1 = 2 copies, at x = 0 and 60, which cover 120
		// px, and the bitmap clips the last 10 px.
		int leftAndRightCount = (xSpace + topCorner.getWidth()) / topCorner.getWidth() + 1;
		Bitmap paddingTopCorner = Bitmap.createBitmap(topCorner.getWidth() + xSpace,
				topCorner.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas topTileCanvas = new Canvas(paddingTopCorner);
		for (int index = 0; index < leftAndRightCount; index++) {
			topTileCanvas.drawBitmap(topCorner, topCorner.getWidth() * index, 0, null);
		}
		topCorner.recycle();

		// The left strip keeps its width, so this count works out to one column; only its height
		// grows by ySpace.
		leftAndRightCount = leftCorner.getWidth() / leftCorner.getWidth();
		int topBottomCount = (ySpace + leftCorner.getHeight()) / leftCorner.getHeight() + 1;
		Bitmap paddingLeftCorner = Bitmap.createBitmap(leftCorner.getWidth(), leftCorner.getHeight() + ySpace,
				Bitmap.Config.ARGB_8888);
		Canvas leftTileCanvas = new Canvas(paddingLeftCorner);
		for (int index = 0; index < leftAndRightCount; index++) {
			for (int j = 0; j < topBottomCount; j++) {
				leftTileCanvas.drawBitmap(leftCorner, index * leftCorner.getWidth(), j * leftCorner.getHeight(), null);
			}
		}
		leftCorner.recycle();

		// The right strip also keeps its width; of the two columns counted here, the second lands
		// at x = width, outside the bitmap.
		leftAndRightCount = rightCorner.getWidth() / rightCorner.getWidth() + 1;
		topBottomCount = (ySpace + rightCorner.getHeight()) / rightCorner.getHeight() + 1;
		Bitmap paddingRightCorner = Bitmap.createBitmap(rightCorner.getWidth(), rightCorner.getHeight() + ySpace,
				Bitmap.Config.ARGB_8888);
		Canvas rightTileCanvas = new Canvas(paddingRightCorner);
		for (int index = 0; index < leftAndRightCount; index++) {
			for (int j = 0; j < topBottomCount; j++) {
				rightTileCanvas.drawBitmap(rightCorner, rightCorner.getWidth() * index, j * rightCorner.getHeight(),
						null);
			}
		}
		rightCorner.recycle();

		// The center grows both ways, so it repeats in a grid, with each count found as for the
		// top strip.
		leftAndRightCount = (xSpace + centerCorner.getWidth()) / centerCorner.getWidth() + 1;
		topBottomCount = (ySpace + centerCorner.getHeight()) / centerCorner.getHeight() + 1;
		Bitmap paddingCenterCorner = Bitmap.createBitmap(centerCorner.getWidth() + xSpace, centerCorner.getHeight()
				+ ySpace, Bitmap.Config.ARGB_8888);
		Canvas centerTileCanvas = new Canvas(paddingCenterCorner);
		for (int index = 0; index < leftAndRightCount; index++) {
			for (int j = 0; j < topBottomCount; j++) {
				centerTileCanvas.drawBitmap(centerCorner, centerCorner.getWidth() * index, j * centerCorner.getHeight(),
						null);
			}
		}
		centerCorner.recycle();

		// The bottom strip keeps its height and repeats only sideways, in one row at y = 0.
		leftAndRightCount = (xSpace + bottomCorner.getWidth()) / bottomCorner.getWidth() + 1;
		topBottomCount = bottomCorner.getHeight() / bottomCorner.getHeight();
		Bitmap paddingBottomCorner = Bitmap.createBitmap(bottomCorner.getWidth() + xSpace,
				bottomCorner.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas bottomTileCanvas = new Canvas(paddingBottomCorner);
		for (int index = 0; index < leftAndRightCount; index++) {
			bottomTileCanvas.drawBitmap(bottomCorner, bottomCorner.getWidth() * index, 0, null);
		}
		bottomCorner.recycle();

		// The output measures tarWidth + xSpace by tarHeight + ySpace. Corners keep their size,
		// the top, bottom and center grow by xSpace, and the left, right and center grow by
		// ySpace. Example: 100 x 80 with insets of 20 each, xSpace 50 and ySpace 10 gives 20 + 110
		// + 20 = 150 by 20 + 50 + 20 = 90.
		Bitmap avatarBmp = Bitmap.createBitmap(
				leftTopCorner.getWidth() + paddingTopCorner.getWidth() + rightTopCorner.getWidth(),
				leftTopCorner.getHeight() + paddingLeftCorner.getHeight() + leftBottomCorner.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(avatarBmp);
		// Pieces are placed by the top-left corner's size: the middle column starts at its width,
		// the right column after the widened top strip, and the bottom row after the widened left
		// strip.
		canvas.drawBitmap(paddingCenterCorner, leftTopCorner.getWidth(), leftTopCorner.getHeight(), null);
		canvas.drawBitmap(paddingTopCorner, leftTopCorner.getWidth(), 0, null);
		canvas.drawBitmap(paddingLeftCorner, 0, leftTopCorner.getHeight(), null);
		canvas.drawBitmap(paddingRightCorner, leftTopCorner.getWidth() + paddingTopCorner.getWidth(),
				leftTopCorner.getHeight(), null);
		canvas.drawBitmap(paddingBottomCorner, leftTopCorner.getWidth(), leftTopCorner.getHeight()
				+ paddingLeftCorner.getHeight(), null);
		canvas.drawBitmap(leftTopCorner, 0, 0, null);
		canvas.drawBitmap(rightTopCorner, leftTopCorner.getWidth() + paddingTopCorner.getWidth(), 0, null);
		canvas.drawBitmap(leftBottomCorner, 0, leftTopCorner.getHeight() + paddingLeftCorner.getHeight(), null);
		canvas.drawBitmap(rightBottomCorner, leftTopCorner.getWidth() + paddingTopCorner.getWidth(),
				leftTopCorner.getHeight() + paddingLeftCorner.getHeight(), null);

		// Every intermediate bitmap is recycled; only avatarBmp is returned, and the caller owns
		// it.
		leftTopCorner.recycle();
		paddingTopCorner.recycle();
		rightTopCorner.recycle();
		paddingLeftCorner.recycle();
		paddingCenterCorner.recycle();
		paddingRightCorner.recycle();
		leftBottomCorner.recycle();
		paddingBottomCorner.recycle();
		rightBottomCorner.recycle();
		return avatarBmp;
	}

	/**
	 * 统计文本行数
	 * 
	 * @param src
	 *            源文本
	 * @return 行数
	 */
	public static int countLines(String src) {
		// Null and empty input count as one line. split drops trailing empty strings, so "a\nb"
		// gives 2 and "a\n\n" gives 1, while "\n" yields an empty array that max raises to 1.
		if (!TextUtils.isEmpty(src)) {
			String[] lines = src.split("\n");
			if (null != lines) {
				return Math.max(1, lines.length);
			}
		}
		return 1;
	}

	/**
	 * 判断字符串非空且每一行都不超过一个字符
	 * 
	 * @param src
	 *            判断的字符串
	 * @return true则每行最多一个字符，false则为空或存在多字符的行
	 */
	public static boolean isSingleCharLines(String src) {
		// Empty lines pass, so "a\n\nb" is true while "ab" is false; null or empty input is false.
		// Input made only of newlines splits to an empty array, so the loop checks nothing and the
		// result is true.
		if (!TextUtils.isEmpty(src)) {
			String[] lines = src.split("\n");
			for (String line : lines) {
				if (!TextUtils.isEmpty(line) && line.length() > 1) {
					return false;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * 根据宽度来得到换行后的文本行列表
	 * 
	 * @param src
	 *           源文本
	 * @param paint
	 *            对应画笔
	 * @param wrapWidth
	 *            需要换行到多宽，px单位
	 * @return 换行后的文本行
	 */
	public static List<String> wrapLines(String src, Paint paint, int wrapWidth) {
		// Pieces are keyed by a running line number, and a SparseArray keeps its keys in ascending
		// order, so reading by position at the end yields the pieces in source order.
		SparseArray<String> mLinesMap = new SparseArray<>();
		String line;
		int lineNum = 1;
		List<String> paths = new ArrayList<>();
		// Null or empty input returns an empty list.
		if (!TextUtils.isEmpty(src)) {
			String[] lines = src.split("\n");
			for (String temp : lines) {
				// An empty source line never enters the loop body, so it adds no entry and drops
				// out of the result: "ab\n\ncd" wraps to "ab" and "cd".
				int length = temp.length();
				int offset = 0;
				// The line grows one character at a time and its pixel bounds are measured each
				// time; when the width of more than one character goes past wrapWidth, everything
				// before the last character becomes a line, and the same index is measured again
				// from the new offset. A single character wider than wrapWidth stays on its own line.
				for (int index = 1; index <= length; index++) {
					Rect bounds = new Rect();
					// getTextBounds measures the ink bounds of the glyphs from offset up to index,
					// not their advance width. Example with wrapWidth 20 and each glyph adding 8
					// px: in "abcd", "abc" measures 24, so "ab" is stored and offset becomes 2;
					// then "cd" measures 16 and is stored when index reaches 4.
					paint.getTextBounds(temp, offset, index, bounds);
					if (bounds.width() > wrapWidth && index - offset > 1) {
						line = temp.substring(offset, index - 1);
						mLinesMap.put(lineNum, line);
						offset = index-1;
						lineNum++;
						index--;
						// A split needs at least two characters, so index stays positive here.
						if (index <= 0) {
							break;
						}
					}
					if (index == length) {
						line = temp.substring(offset);
						mLinesMap.put(lineNum, line);
					}
				}
				// Moving the key past this source line's last piece keeps the next line's first
				// piece from overwriting it; the gaps this leaves between keys do not matter.
				lineNum++;
			}
			for (int j = 0; j < mLinesMap.size(); j++) {
				paths.add(mLinesMap.valueAt(j));
			}
			mLinesMap.clear();
		}

		return paths;
	}

	/**
	 * 找到合适的文字字号
	 * 
	 * @param paint
	 *            对应的TextPaint
	 * @param targetH
	 *            对应截取的图像高度
	 * @param textBounds
	 *            存储找到的边框矩形
	 */
	public static void fitTextSize(TextPaint paint, int targetH, Rect textBounds) {
		// Sizes are tried upward from 0 in steps of 1 until the sample's height exceeds targetH;
		// the paint then goes back one step, and textBounds holds the bounds measured at that
		// final size. Example: if sizes 11 and 12 measure 12 and 14 px and targetH is 12, size 12
		// ends the loop and 11 is kept. The loop ends only once some size exceeds targetH.
		float sizeF = 0.0f;
		while (true) {
			paint.setTextSize(sizeF);
			// The sample pairs a CJK glyph with a letter that has a descender, so the measured
			// height takes in both.
			paint.getTextBounds("旁j", 0, 2, textBounds);
			if (textBounds.height() > targetH) {
				paint.setTextSize(sizeF - 1);
				paint.getTextBounds("旁j", 0, 2, textBounds);
				break;
			}
			sizeF++;
		}
	}

	/**
	 * 找到合适的StaticLayout的文字字号
	 * 
	 * @param width
	 *            文本能绘制的宽度
	 * @param targetHeight
	 *            文本能绘制的高度
	 * @param text
	 *            对应的文本内容
	 * @param paint
	 *            对应的TextPaint
	 * @param align
	 *            对齐方式
	 */
	public static void fitStaticLayout(int width, int targetHeight, CharSequence text, TextPaint paint,
			Layout.Alignment align) {
		// Sizes run down from 125 in steps of 2 and stop at the first whose wrapped layout is no
		// taller than targetHeight; the layout uses line spacing 1, no extra spacing and no font
		// padding. The result is written only to paint.
		float sp;
		for (sp = 125f; sp > 3f; sp -= 2f) {
			paint.setTextSize(sp);
			StaticLayout layout = new StaticLayout(text, paint, width, align,
					1f, 0f, false);
			if (layout.getHeight() <= targetHeight) {
				break;
			}
		}
		// The chosen size drops by another 2 before it is set, so a fit at 125 gives 123. If
		// nothing down to 5 fits, the loop exits at 3 and the paint gets 1.
		sp-=2;
		paint.setTextSize(sp);
	}

	/**
	 * 将drawable转换成Bitmap
	 * 
	 * @param drawable
	 *            源drawable
	 * @param width
	 *            宽
	 * @param height
	 *            高
	 * @return 生成的位图
	 */
	public static Bitmap drawableToBitmap(Drawable drawable, int width, int height) {
		// An opaque drawable gets the 16-bit RGB_565 config, which has no alpha channel; any other
		// opacity gets ARGB_8888.
		Bitmap bitmap = Bitmap.createBitmap(width, height,
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		// The drawable's bounds are changed to fill the bitmap and stay that way after the call.
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 通过四个点，确定一个交点，直线P1P2与P3P4的交点
	 * 
	 * @param p1
	 *            p2是同一条直线上的
	 * @param p2
	 * @param p3
	 *            p4是同一条直线上的
	 * @param p4
	 * @return 交点
	 */
	public static Point intersection(Point p1, Point p2, Point p3, Point p4) {
		Point intersectPnt = new Point(0, 0);
		// x and y are cross products with the p1-p2 direction; x / y is the fraction t along p3 to
		// p4 where the lines meet, and the result p3 + t(p4 - p3) is truncated to int. Example: p1
		// (0,0), p2 (10,10), p3 (0,10) and p4 (10,0) give x = 100, y = 200, t = 0.5 and (5,5). For
		// parallel lines y is 0, and the double division yields infinity or NaN before the cast.
		double x = ((p2.y - p1.y) * (p1.x - p3.x) - (p2.x - p1.x) * (p1.y - p3.y));
		double y = ((p2.y - p1.y) * (p4.x - p3.x) - (p2.x - p1.x) * (p4.y - p3.y));
		intersectPnt.x = (int) (p3.x + (p4.x - p3.x) * x / y);
		intersectPnt.y = (int) (p3.y + (p4.y - p3.y) * x / y);
		return intersectPnt;
	}

	/**
	 * rotate - 获取旋转后的点坐标
	 * 
	 * @param rotateCenter
	 *            the point of the center for rotation.
	 * @param mpoint
	 *            the marker point, shifted in place to be relative to the center.
	 * @param angle
	 *            the rotation angle in degrees.
	 * @return the rotated point of mpoint
	 */
	public static Point rotatePoint(Point rotateCenter, Point mpoint, float angle) {
		// mpoint itself is shifted to coordinates relative to the center and is not restored, so
		// the caller sees it changed.
		mpoint.x -= rotateCenter.x;
		mpoint.y -= rotateCenter.y;
		Point newPoint = new Point();
		double length = Math.sqrt(mpoint.x * mpoint.x + mpoint.y * mpoint.y);
		double arc;

		// A point on the center returns the rotateCenter object itself, not a new Point.
		if (mpoint.x == 0 && mpoint.y == 0) {
			return rotateCenter;
		} else if (mpoint.x >= 0 && mpoint.y >= 0) {
			arc = Math.asin(mpoint.y / length);
		} else if (mpoint.x <= 0 && mpoint.y >= 0) {
			arc = Math.PI / 2.0 + Math.asin(Math.abs(mpoint.x) / length);
		} else if (mpoint.x <= 0 && mpoint.y <= 0) {
			arc = Math.PI + Math.asin(Math.abs(mpoint.y) / length);
		} else if (mpoint.x >= 0 && mpoint.y <= 0) {
			arc = 3 * Math.PI / 2.0 + Math.asin(mpoint.x / length);
		} else {
			arc = 0;
		}

		// 转为角度叠加旋转角后再转回弧度
		arc = toRadians(toDegrees(arc) + angle);
		// Example: center (10,10), point (20,10) and angle 90 give offset (10,0), arc π/2 and the
		// result (10,20). With y pointing down, as on a canvas, a positive angle turns clockwise
		// on screen.
		newPoint.x = (int) Math.round(length * Math.cos(arc));
		newPoint.y = (int) Math.round(length * Math.sin(arc));

		// 平移回旋转中心
		newPoint.x += rotateCenter.x;
		newPoint.y += rotateCenter.y;
		return newPoint;
	}

	private static double toDegrees(double angle) {
		return angle * 180.0d / Math.PI;
	}

	private static double toRadians(double angle) {
		return angle * Math.PI / 180.0d;
	}

}
