/*
 * Static helpers with no shared state, in three groups: bitmap building, 2D point geometry, and
 * text measuring and wrapping. makeTiledBorder cuts a bitmap into nine slices, grows the middle
 * strips by tiling, and joins the slices again; drawableToBitmap renders a Drawable at a set size.
 * rotatePoint and lineIntersection do integer point math, with rotatePoint using the private
 * degree/radian converters. The text helpers work on a caller's Paint or TextPaint and leave it
 * set to the size they chose, so the caller reads the result from the paint.
 */
package com.tradplus.ads;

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

import java.util.ArrayList;
import java.util.List;

import switch_.do_;

public class DrawUtils {


    /**
     * Text计算总的行数
     */
    public static int countLines(String str) {
        // Starts at 1 so a null or empty string still counts as one line.
        int count = 1;
        if (!TextUtils.isEmpty(str)) {
            String[] lines = str.split("\n");
            if (lines != null) {
                count = lines.length;
            }
        }

        // split drops trailing empty strings, so "\n\n" gives zero entries and "a\nb\n" gives two;
        // Math.max keeps the result at least one.
        count = Math.max(1, count);
        return count;
    }


    /**
     * Draws bmp stretched to width x height, cuts that into nine slices with rect's
     * left/top/right/bottom as inset sizes, and repeats (does not scale) the middle strips to grow
     * them by inc_width and inc_height. Corners keep their size, so the result is (width +
     * inc_width) x (height + inc_height). Every slice needs a positive size: all four insets above
     * 0, and left + right below width and top + bottom below height. Otherwise Bitmap.createBitmap
     * throws, or a later division by a strip's width or height hits zero.
     */
    public static Bitmap makeTiledBorder(int width, int height, do_.for_ state, Bitmap bmp, Rect rect, int inc_width, int inc_height)
    {
        Bitmap dst_bmp = null;
        dst_bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas cavas = new Canvas();
        cavas.setBitmap(dst_bmp);
        cavas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG
                | Paint.ANTI_ALIAS_FLAG));
        //背景
        if (state == do_.for_.STATE_SAVE
                || state == do_.for_.STATE_PREVIEW
                || state == do_.for_.STATE_SAVE_BG ) {
            // Only these three states paint the background; in any other state every slice is cut
            // from a fully transparent canvas.
            cavas.drawBitmap(bmp, null,
                    new Rect(0, 0, width,
                            height), null);
        }
        //1 角
        Bitmap topLeft = Bitmap.createBitmap(dst_bmp, 0,
                0, rect.left, rect.top);
        //需要拉伸 1
        Bitmap topMid = Bitmap.createBitmap(dst_bmp, rect.left,
                0, width - rect.left - rect.right, rect.top);
        //1角
        Bitmap topRight = Bitmap.createBitmap(dst_bmp, width - rect.right,
                0, rect.right, rect.top);
        //中 - 2
        Bitmap centerLeft = Bitmap.createBitmap(dst_bmp, 0,
                rect.top, rect.left, height - rect.top - rect.bottom);
        //中中 - 能拉伸 - 3
        Bitmap centerMid = Bitmap.createBitmap(dst_bmp, rect.left,
                rect.top, width - rect.left - rect.right, height - rect.top - rect.bottom);
        //中 - 2
        Bitmap centerRight = Bitmap.createBitmap(dst_bmp, width - rect.right,
                rect.top, rect.right, height - rect.top - rect.bottom);
        //下1角
        Bitmap bottomLeft = Bitmap.createBitmap(dst_bmp, 0,
                height - rect.bottom, rect.left, rect.bottom);
        //下中 - 能拉伸 - 3
        Bitmap bottomMid = Bitmap.createBitmap(dst_bmp, rect.left,
                height - rect.bottom, width - rect.left - rect.right, rect.bottom);
        //下1角
        Bitmap bottomRight = Bitmap.createBitmap(dst_bmp, width - rect.right,
                height - rect.bottom, rect.right, rect.bottom);


        dst_bmp.recycle();

        // Draws enough tiles to cover the widened strip; the last one is clipped at the bitmap
        // edge. For example, a 10 px strip with inc_width 25 gives (35 / 10) + 1 = 4 tiles
        // covering 40 px inside a 35 px bitmap.
        int countW = (topMid.getWidth() + inc_width) / topMid.getWidth() + 1;
        Bitmap top = Bitmap.createBitmap(topMid.getWidth() + inc_width, topMid.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(top);
        for (int i = 0; i < countW; i++) {
            canvas.drawBitmap(topMid, i * topMid.getWidth(), 0, null);
        }
        topMid.recycle();

        // Side strips keep their width, so this comes to one column; only the height is tiled,
        // like the top strip's width.
        countW = centerLeft.getWidth() / centerLeft.getWidth();
        int countH = (centerLeft.getHeight() + inc_height) / centerLeft.getHeight() + 1;

        Bitmap left = Bitmap.createBitmap(centerLeft.getWidth(), centerLeft.getHeight() + inc_height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(left);
        for (int i = 0; i < countW; i++) {
            for (int j = 0; j < countH; j++) {
                canvas.drawBitmap(centerLeft, i * centerLeft.getWidth(), j * centerLeft.getHeight(), null);
            }
        }
        centerLeft.recycle();

        // This gives two columns, but the second starts at x = strip width, outside the bitmap, so
        // only the first shows.
        countW = centerRight.getWidth() / centerRight.getWidth() + 1;
        countH = (centerRight.getHeight() + inc_height) / centerRight.getHeight() + 1;
        Bitmap right = Bitmap.createBitmap(centerRight.getWidth(), centerRight.getHeight() + inc_height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(right);
        for (int i = 0; i < countW; i++) {
            for (int j = 0; j < countH; j++) {
                canvas.drawBitmap(centerRight, i * centerRight.getWidth(), j * centerRight.getHeight(), null);
            }
        }
        centerRight.recycle();

        countW = (centerMid.getWidth() + inc_width) / centerMid.getWidth() + 1;
        countH = (centerMid.getHeight() + inc_height) / centerMid.getHeight() + 1;
        Bitmap center = Bitmap.createBitmap(centerMid.getWidth() + inc_width, centerMid.getHeight() + inc_height, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(center);
        for (int i = 0; i < countW; i++) {
            for (int j = 0; j < countH; j++) {
                canvas.drawBitmap(centerMid, i * centerMid.getWidth(), j * centerMid.getHeight(), null);
            }
        }
        centerMid.recycle();

        countW = (bottomMid.getWidth() + inc_width) / bottomMid.getWidth() + 1;
        countH = bottomMid.getHeight() / bottomMid.getHeight();
        Bitmap bottom = Bitmap.createBitmap(bottomMid.getWidth() + inc_width, bottomMid.getHeight(), Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bottom);
        for (int i = 0; i < countW; i++) {
            canvas.drawBitmap(bottomMid, i * bottomMid.getWidth(), 0, null);
        }
        bottomMid.recycle();

        // Width is rect.left + (width - left - right + inc_width) + rect.right = width +
        // inc_width; height works out the same way to height + inc_height.
        Bitmap result = Bitmap.createBitmap(
                topLeft.getWidth() + top.getWidth() + topRight.getWidth(),
                topLeft.getHeight() + left.getHeight() + bottomLeft.getHeight(),
                Bitmap.Config.ARGB_8888);
        canvas = new Canvas(result);
        // The centre goes at (rect.left, rect.top), the edges around it and the corners at the
        // four outer corners; no two pieces overlap.
        canvas.drawBitmap(center, topLeft.getWidth(), topLeft.getHeight(), null);
        canvas.drawBitmap(top, topLeft.getWidth(), 0, null);
        canvas.drawBitmap(left, 0, topLeft.getHeight(), null);
        canvas.drawBitmap(right, topLeft.getWidth() + top.getWidth(), topLeft.getHeight(), null);
        canvas.drawBitmap(bottom, topLeft.getWidth(), topLeft.getHeight() + left.getHeight(), null);
        canvas.drawBitmap(topLeft, 0, 0, null);
        canvas.drawBitmap(topRight, topLeft.getWidth() + top.getWidth(), 0, null);
        canvas.drawBitmap(bottomLeft, 0, topLeft.getHeight() + left.getHeight(), null);
        canvas.drawBitmap(bottomRight, topLeft.getWidth() + top.getWidth(), topLeft.getHeight() + left.getHeight(), null);

        // Every intermediate bitmap is recycled here, so only result stays alive; the bmp passed
        // in is not recycled and stays with the caller.
        topLeft.recycle();
        top.recycle();
        topRight.recycle();
        left.recycle();
        center.recycle();
        right.recycle();
        bottomLeft.recycle();
        bottom.recycle();
        bottomRight.recycle();

        return result;
    }

    /**
     * drawable 转换成bitmap
     */
    public static Bitmap drawableToBitmap(Drawable drawable, int w, int h) {
        //ARGB_8888 输出透明图
        Bitmap bitmap = Bitmap.createBitmap(w, h, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        // RGB_565 is used only when the drawable reports itself opaque, since it has no alpha
        // channel.
        Canvas canvas = new Canvas(bitmap);
        // This resets the caller's drawable bounds to 0,0,w,h, so it draws scaled to fill the
        // bitmap.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }


    /**
     * Rotates p about c by theta degrees, increasing the angle from +x toward +y. On a screen
     * whose y axis points down, a positive theta therefore looks clockwise. Example: c = (0,0), p
     * = (10,0), theta = 90 gives b = 0, so nt = pi/2 and the result is (0,10).
     */
    public static Point rotatePoint(Point c, Point p, float theta) {

        // This changes p itself, so after the call the caller's point is relative to c.
        p.x -= c.x; //change to coordinates relative to c
        p.y -= c.y;
        Point ret = new Point();
        double r = Math.sqrt(p.x * p.x + p.y * p.y);
        double b;
        // When p lies on c, c itself is returned, not a new Point.
        if (p.x == 0 && p.y == 0) {
            return c;
        }
        // Each branch turns the offset into a polar angle b in [0, 2pi) from an arcsine in its own
        // quadrant. Points on an axis take the first branch that matches, so (0,5) takes the first
        // branch and gets asin(1) = pi/2.
        if (p.x >= 0 && p.y >= 0) {
            //for all quadrants, solve for p \ r = sin(b)
            b = Math.asin(p.y / r);
        } else if (p.x <= 0 && p.y >= 0) {
            //Quadrant II value = sin(b)+90 = sin(b) + (pi \ 2)
            b = Math.asin(Math.abs(p.x) / r) + (Math.PI / 2);
        } else if (p.x <= 0 && p.y <= 0) {
            //Quadrant III value = sin(b)+180 = sin(b) + pi
            b = Math.asin(Math.abs(p.y) / r) + Math.PI;
        } else if (p.x >= 0 && p.y <= 0) {
            //Quadrant IV value = sin(b) + 270 = sin(b) + (3pi \ 2)
            b = Math.asin(p.x / r) + ((3 * Math.PI) / 2);
        } else {
            b = 0;
        }

        // theta is in degrees, so b is turned into degrees, theta is added, and the sum is turned
        // back into radians.
        double nt = toRadians(toDegrees(b) + theta);

        // Rounding to whole pixels means repeated small rotations can drift from the exact circle.
        ret.x = (int) Math.round(r * Math.cos(nt));
        ret.y = (int) Math.round(r * Math.sin(nt));
        ret.x += c.x;
        ret.y += c.y;

        return ret;
    }

    private static double toRadians(double angle) {
        return Math.PI * angle / 180.0;
    }

    private static double toDegrees(double angle) {
        return 180.0 * angle / Math.PI;
    }

    /**
     * AB 与 CD 的交点
     */
    public static Point lineIntersection(Point a, Point b, Point c, Point d) {
        // Treats AB and CD as infinite lines, not segments. Example: a=(0,0), b=(2,2), c=(0,2),
        // d=(2,0) gives cross = 4 and denominator = 8, so the result is (0 + 2*4/8, 2 - 2*4/8) =
        // (1,1). For parallel lines the denominator is 0, so the double division gives infinity or
        // NaN, and the int cast turns these into Integer.MAX_VALUE, Integer.MIN_VALUE or 0.
        Point result = new Point(0, 0);
        int dy1 = b.y - a.y;
        int dx1 = b.x - a.x;
        double cross = (a.x - c.x) * dy1 - (a.y - c.y) * dx1;
        int dx2 = d.x - c.x;
        int dy2 = d.y - c.y;
        double denominator = dy1 * dx2 - dx1 * dy2;
        result.x = (int) (c.x + dx2 * cross / denominator);
        result.y = (int) (c.y + dy2 * cross / denominator);
        return result;
    }


    /**
     * 将字符串分割成若干行，每行不超出指定范围
     *
     * @param content  字符串内容
     * @param textPain 画笔
     * @param maxWidth 最大宽度
     */
    public static List<String> wrapText(String content, Paint textPain, int maxWidth) {
        // 记录最后一行开始位置
        int lastLineNum = 1;
        // Keyed by output line number starting at 1; SparseArray keeps its keys sorted, so valueAt
        // order below is line order.
        SparseArray<String> strArray = new SparseArray<>();
        List<String> strArraySort = new ArrayList<>();
        // 将字符串按换行符进行分割，有n个换行符就有n+1行
        if (!TextUtils.isEmpty(content)) {
            String[] lines = content.split("\n");
            // 遍历每一行，截取每一行可显示的字符
            for (String line : lines) {
                // An empty source line skips the inner loop and stores nothing, so blank lines do
                // not appear in the result.
                int len = line.length();
                // 起始位置
                int startPos = 0;
                // 结束位置
                int endPos = len;
                // Each step measures the text from startPos through character i, one more
                // character each time, until it is wider than maxWidth.
                for (int i = 1; i <= len; i++) {
                    Rect rect = new Rect();
                    // 每次读取一个字符，判断其宽度，如果未超出区域则继续读取
                    textPain.getTextBounds(line, startPos, i, rect);
                    // 如果超出区域则截取字符到上一个字符
                    if (rect.width() > maxWidth) {
                        endPos = i - 1;
                        strArray.put(lastLineNum, line.substring(startPos, endPos));
                        lastLineNum++;
                        // 起始位置等于上个结束位置
                        startPos = endPos;
                        // After the loop's i++, the next measurement restarts with one character
                        // from the new startPos. Example: if three characters fit, "abcdefg"
                        // becomes "abc", "def", "g".
                        i = endPos;
                        // Reached when a single character alone is wider than maxWidth; an empty
                        // piece is stored and the rest of the line is skipped.
                        if (strArray.get(lastLineNum - 1).isEmpty()) {
                            break;
                        }
                    }

                    // 如果读到了最后一个字符且未超出区域则直接截取到最后一个字符
                    if (i == len) {
                        endPos = len;
                        strArray.put(lastLineNum, line.substring(startPos, endPos));
                    }
                }
                // 行数增加1
                lastLineNum++;
            }
            // Copies the pieces into a list in key order; empty or null content returns an empty
            // list.
            for (int i = 0; i < strArray.size(); i++) {
                strArraySort.add(strArray.valueAt(i));
            }
            strArray.clear();
        }
        return strArraySort;
    }


    /**
     * Tries sizes 350, 348, ... down to 4 and stops at the first one whose wrapped height fits.
     * For example, if 200 fits first, the final size is 198. If none fits, the loop exits at 2 and
     * the size is raised to MIN_TEXT_SIZE.
     */
    public static void fitTextSize(int width, int height, CharSequence text,
                                   TextPaint textPaint, Layout.Alignment align) {
        int BASE_TEXT_SIZE = 350;
        int MIN_TEXT_SIZE = 3;
        int bestSize;
        for (bestSize = BASE_TEXT_SIZE; bestSize > MIN_TEXT_SIZE; bestSize -= 2) {
            // Each trial size stays set on textPaint, so after the method the paint holds the
            // final size.
            textPaint.setTextSize(bestSize);
            // Wraps the text at width with line spacing multiplier 1, no extra spacing and no font
            // padding; only the total height is checked.
            StaticLayout layout = new StaticLayout(text, textPaint, width,
                    align, 1.0F, 0.0F, false);
            if (layout.getHeight() <= height) {
                break;
            }
        }
        // one step smaller than the first size that fits
        bestSize -= 2;
        textPaint.setTextSize(Math.max(bestSize, MIN_TEXT_SIZE));
    }


    public static void fitTextHeight(TextPaint paint, int height, Rect bounds) {
        // Grows the size by 1 from 0 until the two-character sample is taller than height, then
        // steps back one. bounds is an output parameter that ends with the sample's measurement at
        // the final size.
        float size = 0;
        while (true) {
            paint.setTextSize(size);
            paint.getTextBounds(
                    "\u65c1j", 0, 2, bounds);
            if (bounds.height() > height) {
                paint.setTextSize(size - 1);
                // Measures again so bounds matches the size actually kept, not the one that was
                // too tall.
                paint.getTextBounds("\u65c1j", 0, 2, bounds);
                break;
            } else {
                size += 1;
            }
        }
    }


    /**
     * Returns true only when every line has at most one character, empty lines included: "a\n\nb"
     * gives true and "ab" gives false. null or "" gives false, while "\n" splits into no entries
     * and gives true.
     */
    public static boolean isSingleCharLines(String str) {

        if (!TextUtils.isEmpty(str)) {
            String[] lines = str.split("\n");
            for (String line : lines) {
                if (!TextUtils.isEmpty(line) && line.length() > 1) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
