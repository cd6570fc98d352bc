/*
 * Renders text into a transparent bitmap the size of a TextLayout. createTextBitmap first splits
 * the text into lines: one character per line for vertical text, on newlines, or by greedy
 * wrapping to the padded box width. drawLines then sets the font size through setupPaint and
 * places each line in an equal share of the padded height, aligned left, right or centre. When the
 * layout has no font size, fitTextSize shrinks the size until the widest line fits its row. One
 * shared instance is created on first use.
 */
package com.tradplus.ads;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextUtils;

import com.alvaza.base.lib.utils.PaintUtils;
import com.alvaza.graphics.BitmapEx;
import com.alvaza.models.TextLayout;

import java.util.ArrayList;

/**
 * 文字渲染的适配类
 */

public class TextBitmapRenderer {
    private static TextBitmapRenderer instance;

    private TextBitmapRenderer() {
    }

    /**
     * 获取实例 <p> Get the instance.
     *
     * @return TextBitmapRenderer
     */
    public static TextBitmapRenderer getInstance() {
        // Created lazily on the first call and reused afterwards.
        if (instance == null) {
            instance = new TextBitmapRenderer();
        }
        return instance;
    }

    /**
     * 计算文字的宽度 (单字节字符 占1宽度, 双字节 占2宽度 )
     *
     * @param contents 文本内容
     * @return 宽度
     */
    private int measureWidth(String contents) {
        // Counts width units rather than pixels: code points 0..255 count 1 and any other counts
        // 2, so "ab中" measures 4.
        int width = 0;
        for (int i = 0; i < contents.length(); i++) {
            int cIndex = Character.codePointAt(contents, i);
            if (cIndex < 0 || cIndex > 255) {
                // Chinese characters
                width += 2;
            } else {
                // Ascii
                width++;
            }
        }
        return width;
    }

    /**
     * 设置画笔 <p> Set the brush.
     */
    private Paint setupPaint(TextLayout textLayout, ArrayList<String> lines, String contents,
                             Paint paint) {
        // An explicit font size wins. Otherwise the widest line is fitted into the layout box,
        // padding removed, with the height shared among all lines.
        if (textLayout.getFontSize() > 0) {
            paint.setTextSize(textLayout.getFontSize());
        } else {
            String longestString = longestLine(lines);
            fitTextSize(longestString,
                    new Rect(0, 0, textLayout.getWidth(), textLayout.getHeight()),
                    textLayout.getPadding(), paint, lines.size());
        }
        return paint;
    }

    /**
     * 获取最宽的行 <p>Get the widest line</p>
     */

    private String longestLine(ArrayList<String> lines) {
        // The >= comparison lets a later line win a tie, and an empty list returns null.
        String longest = null;
        int maxLen = 0;
        for (int i = 0, l = lines.size(); i < l; i++) {
            int temp = measureWidth(lines.get(i));
            if (temp >= maxLen) {
                longest = lines.get(i);
                maxLen = temp;
            }
        }
        return longest;
    }

    /**
     * 自动换行（会进行去空格处理） <p>
     *
     * @param paint  画笔
     * @param s      文本内容
     * @param width  渲染的内容框宽度
     * @param height 渲染的内容框高度
     * @return 各行文本
     */
    private ArrayList<String> wrapText(Paint paint, String s, int width, int height) {
        // Every space is removed, not only those at the ends, so words run together before
        // wrapping.
        s = s.replace(" ", "");
        s = s.trim();
        ArrayList<String> lines = new ArrayList<>();
        int l = s.length();
        if (l > 0) {
            // Each pass of the outer loop emits one line starting at i and moves i to that line's
            // end, until the whole string is used.
            for (int i = 0, j = l - 1; i < l; ) {
                for (int k = i; k < l; k++) {
                    // Greedy wrap: the piece grows until its pixel width exceeds the box, then is
                    // cut one character back, keeping at least one character.
                    if (PaintUtils.getWidth(paint, s.substring(i, k)) > width) {
                        k = Math.max(k - 1, i + 1);
                        lines.add(s.substring(i, k));
                        i = k;
                        break;
                    } else {
                        // Reaching the last index without overflowing means the rest fits, so the
                        // remainder becomes the final line.
                        if (k == j) {
                            lines.add(s.substring(i, l));
                            i = l;
                            break;
                        }
                    }
                }
            }
        }
        return lines;
    }

    private void drawLines(Canvas canvas, TextLayout textLayout, ArrayList<String> lines,
                           String contents, Paint paint, Paint shadowPaint) {

        // Sizes the paint first so that the font metrics and widths below use the final size. The
        // shadow paint copies that size so the two layers line up.
        setupPaint(textLayout, lines, contents, paint);
        if (shadowPaint != null) {
            shadowPaint.setTextSize(paint.getTextSize());
        }
        Rect padding = textLayout.getPadding();
        int canvasWidth = textLayout.getWidth();
        int canvasHeight = textLayout.getHeight();
        Paint.FontMetrics fm = paint.getFontMetrics();
        int[] h = PaintUtils.getHeight(paint);
        for (int i = 0, l = lines.size(); i < l; i++) {
            Rect bound = new Rect();
            String line = lines.get(i);
            paint.getTextBounds(line, 0, line.length(), bound);
            int lineWidth = PaintUtils.getWidth(paint, line);
            float dh = padding.top
                    + ((canvasHeight - padding.top - padding.bottom) / l)
                    * i
                    + ((canvasHeight - padding.top - padding.bottom) / l / 2 + (h[0] / 2
                            - fm.bottom));
            if (textLayout.getAlignment() == TextLayout.Alignment.left) {
                canvas.drawText(line, padding.left, dh, paint);
                // The shadow paint is drawn after the main paint at the same spot, so it lies on
                // top.
                if (shadowPaint != null) {
                    canvas.drawText(line, padding.left, dh, shadowPaint);
                }
            } else if (textLayout.getAlignment() == TextLayout.Alignment.right) {
                canvas.drawText(line, canvasWidth - padding.right - lineWidth, dh, paint);
                if (shadowPaint != null) {
                    canvas.drawText(line, canvasWidth - padding.right - lineWidth, dh, shadowPaint);
                }
            } else { // default center
                // Integer division centres the line within the padded width, rounding toward zero.
                float centerPos =
                        padding.left + (canvasWidth - padding.left - padding.right - lineWidth) / 2;
                canvas.drawText(line, centerPos, dh, paint);

                if (shadowPaint != null) {
                    canvas.drawText(line, centerPos, dh, shadowPaint);
                }
            }
        }
    }

    /**
     * Starts from the smaller of the padded width and height, capped at 200. It lowers the size in
     * steps of 3 while the line is at least as wide as the box or as tall as one row (height /
     * row). For example, a 400 x 150 inner box with 2 rows starts at 150 and shrinks until the
     * line is narrower than 400 and shorter than 75. The loop ends once the size falls below 3.
     */
    private void fitTextSize(String text, Rect rect, Rect padding, Paint paint, int row) {
        int width = rect.width();
        int height = rect.height();
        width = width - (padding.left + padding.right);
        height = height - (padding.bottom + padding.top);
        float textSize = Math.min(width, height);
        textSize = Math.min(textSize, 200);
        int widthOffset = 3;
        paint.setTextSize(textSize);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        while (PaintUtils.getWidth(paint, text) >= width || bounds.height() >= height / row) {
            paint.getTextBounds(text, 0, text.length(), bounds);
            if (textSize < widthOffset) {
                break;
            }
            textSize -= widthOffset;
            paint.setTextSize(textSize);
        }
    }

    /**
     * 根据文字特效及无drawText渲染 <p> Bitmap creation</p>
     *
     * @param textLayout  文字特效的基础参数
     * @param textContent 文字内容
     * @param paint       画笔
     * @param shadowPaint 渲染描边 (可选)
     * @return 文字bitmap
     */
    public Bitmap createTextBitmap(TextLayout textLayout, String textContent, String filteredText,
                                   Paint paint, Paint shadowPaint) {
        int w = textLayout.getWidth();
        int h = textLayout.getHeight();

        boolean verticalText = textLayout.isVertical();
        ArrayList<String> lines = new ArrayList<>();

        if (verticalText) {
            for (int i = 0, l = textContent.length(); i < l; i++) {
                lines.add(textContent.substring(i, i + 1));
            }
        } else
        // 单行自动换行
        {
            // Text with explicit newlines, or with no font size, is split on newlines and empty
            // lines are dropped. Only sized text without newlines is wrapped to the box.
            if (textContent.contains("\n") || textLayout.getFontSize() == 0) {
                String[] lastTexts = textContent.split("\n");
                for (int i = 0; i < lastTexts.length; i++) {
                    if (!TextUtils.isEmpty(lastTexts[i])) {
                        lines.add(lastTexts[i]);
                    }
                }
            } else {
                int width = w - textLayout.getPadding().left - textLayout.getPadding().right;
                int height = h - textLayout.getPadding().top - textLayout.getPadding().bottom;
                paint.setTextSize(textLayout.getFontSize());
                lines.addAll(wrapText(paint, textContent, width, height));
            }
        }

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Colour 0 is fully transparent, so when there are no lines the result is an empty
        // transparent bitmap.
        canvas.drawColor(0);
        if (lines.size() > 0) {
            drawLines(canvas, textLayout, lines, filteredText, paint, shadowPaint);
        }
        return bitmap;
    }


    /**
     * 创建BitmapEx <p>Create BitmapEx</p>
     *
     * @param textLayout  文字特效的基础参数
     * @param textContent 文字内容
     * @param paint       画笔
     * @param shadowPaint 渲染描边 (可选)
     * @return BitmapEx
     */
    public BitmapEx createBitmapEx(TextLayout textLayout, String textContent,
            Paint paint, Paint shadowPaint) {
        // The intermediate Bitmap is recycled once BitmapEx.createBitmap has returned, so only the
        // BitmapEx reaches the caller.
        Bitmap bmp = createTextBitmap(textLayout, textContent, null, paint, shadowPaint);
        BitmapEx bmpEx = BitmapEx.createBitmap(bmp);
        bmp.recycle();
        return bmpEx;
    }


}
