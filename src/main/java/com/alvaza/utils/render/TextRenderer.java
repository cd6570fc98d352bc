/*
 * Draws a string into a transparent ARGB_8888 bitmap of the layout's size. render first splits the
 * text into lines: one character per line when vertical, on newlines when there are any or the
 * font size is 0, and otherwise by greedy width-based wrapping. drawLines then sets the text size,
 * either fixed from the layout or shrunk to fit, and draws each line in an equal vertical slot
 * with left, right or centre alignment. The Paint objects passed in are changed in place: text
 * size, and typeface when a font path is given.
 */
package com.alvaza.utils.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.alvaza.base.lib.utils.PaintUtils;
import com.alvaza.graphics.BitmapEx;
import com.alvaza.models.TextLayout;

import java.util.ArrayList;

public class TextRenderer {


    private static TextRenderer instance;

    public static TextRenderer getInstance() {
        if (instance == null)
            instance = new TextRenderer();
        return instance;
    }

    private TextRenderer() {

    }

    /**
     * Passes no font path, so the paint's current typeface is used; the intermediate bitmap is
     * recycled after BitmapEx.createBitmap returns.
     */
    public BitmapEx renderEx(TextLayout layout, String content, Paint paint,
                             Paint strokePaint) {
        Bitmap bitmap = render(layout, content, null, paint, strokePaint);
        BitmapEx result = BitmapEx.createBitmap(bitmap);
        bitmap.recycle();
        return result;
    }


    public Bitmap render(TextLayout layout, String content, String fontPath,
                         Paint paint, Paint strokePaint) {
        int width = layout.getWidth();
        int height = layout.getHeight();
        boolean ver = layout.isVertical();
        ArrayList<String> lines = new ArrayList<>();
        if (ver) {
            int len = content.length();
            for (int i = 0; i < len; i++) {
                lines.add(content.substring(i, i + 1));
            }
        } else {
            // Empty pieces are dropped, so "a\n\nb" yields two lines.
            if (content.contains("\n") || layout.getFontSize() == 0) {
                String[] texts = content.split("\n");
                for (int i = 0, len = texts.length; i < len; i++) {
                    if (!TextUtils.isEmpty(texts[i]))
                        lines.add(texts[i]);
                }
            } else {
                // Wrapping uses the width inside the padding, and the text size is set first so
                // measurements match the fixed size drawLines will use.
                int maxWidth = width - layout.getPadding().left - layout.getPadding().right;
                int maxHeight = height - layout.getPadding().top - layout.getPadding().bottom;
                paint.setTextSize(layout.getFontSize());
                lines.addAll(wrapText(paint, content, maxWidth, maxHeight));
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        canvas.drawColor(Color.TRANSPARENT);
        // With no lines the bitmap is returned fully transparent.
        if (lines.size() > 0)
            drawLines(canvas, layout, lines, fontPath, paint, strokePaint);
        return bitmap;
    }

    private void drawLines(Canvas canvas, TextLayout layout,
                           ArrayList<String> lines, String fontPath, Paint paint, Paint strokePaint) {
        applyFontSize(layout, lines, fontPath, paint);
        if (strokePaint != null) {
            // The stroke is drawn over the fill at the same size and position so the outline lines
            // up.
            strokePaint.setTextSize(paint.getTextSize());
        }
        Rect rectPadding = layout.getPadding();
        int width = layout.getWidth();
        int height = layout.getHeight();
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        int[] h = PaintUtils.getHeight(paint);

        int layoutCount = lines.size();
        // The inner height is split evenly among the lines; for example, height 100 with top and
        // bottom padding 10 and 2 lines gives vSpace 40 by integer division.
        int vSpace = (height - rectPadding.top - rectPadding.bottom) / layoutCount;
        for (int i = 0; i < layoutCount; i++) {
            Rect rc = new Rect();
            String line = lines.get(i);
            paint.getTextBounds(line, 0, line.length(), rc);
            int lineWidth = PaintUtils.getWidth(paint, line);
            int padding;
            float centerH = rectPadding.top + i * vSpace + (vSpace / 2 + (h[0] / 2 - fontMetrics.bottom));
            if (layout.getAlignment() == TextLayout.Alignment.left) {
                padding = rectPadding.left;
                canvas.drawText(line, padding, centerH, paint);
                if (strokePaint != null)
                    canvas.drawText(line, padding, centerH, strokePaint);

            } else if (layout.getAlignment() == TextLayout.Alignment.right) {
                padding = width - rectPadding.right - lineWidth;
                canvas.drawText(line, padding, centerH, paint);
                if (strokePaint != null)
                    canvas.drawText(line, padding, centerH, strokePaint);
            } else {
                // Leftover inner width is split equally; for example, width 200, padding 10 on
                // each side and line width 80 give x = 10 + (200 - 20 - 80) / 2 = 60.
                padding = rectPadding.left + (width - rectPadding.left - rectPadding.right - lineWidth) / 2;
                canvas.drawText(line, padding, centerH, paint);
                if (strokePaint != null)
                    canvas.drawText(line, padding, centerH, strokePaint);
            }
        }

    }

    /**
     * Ties go to the later line because of >=; an empty list returns null.
     */
    private String longestLine(ArrayList<String> lines) {
        int len = lines.size();
        int maxWidth = 0;
        String maxLine = null;
        for (int i = 0; i < len; i++) {
            int width = textWidth(lines.get(i));
            if (width >= maxWidth) {
                maxLine = lines.get(i);
                maxWidth = width;
            }
        }
        return maxLine;
    }

    /**
     * Counts code points 0-255 as width 1 and anything else as 2, so "ab中" scores 4; this is a
     * rough score, not measured pixels.
     */
    private int textWidth(String text) {
        String self = text;
        int count = 0;
        for (int i = 0; i < self.length(); i++) {
            int ch = Character.codePointAt(self, i);
            if (ch >= 0 && ch <= 255)
                count++;
            else
                count += 2;
        }
        return count;
    }

    /**
     * A positive layout font size is used as is; otherwise the size is fitted to the line with the
     * highest textWidth score.
     */
    private Paint applyFontSize(TextLayout layout, ArrayList<String> lines,
                                String fontPath, Paint paint) {
        if (!TextUtils.isEmpty(fontPath)) {
            paint.setTypeface(Typeface.createFromFile(fontPath));
        }
        if (layout.getFontSize() > 0) {
            paint.setTextSize(layout.getFontSize());
        } else {
            String line = longestLine(lines);
            Rect rc = new Rect(0, 0, layout.getWidth(), layout.getHeight());
            fitTextSize(line, rc, layout.getPadding(), paint, lines.size());
        }
        return paint;
    }

    // fit text to the rectangle
    private void fitTextSize(String line, Rect outer, Rect rectPadding,
                             Paint paint, int divider) {
        int tryWidth = outer.width() - (rectPadding.left + rectPadding.right);
        int tryHeight = outer.height()
                - (rectPadding.bottom + rectPadding.top);
        float maxSize = 200;
        maxSize = Math.min(Math.min(tryWidth, tryHeight), maxSize);
        float size = maxSize;
        paint.setTextSize(size);
        Rect rc = new Rect();
        paint.getTextBounds(line, 0, line.length(), rc);

        while (PaintUtils.getWidth(paint, line) >= tryWidth
                || rc.height() >= (tryHeight / divider)) {
            paint.getTextBounds(line, 0, line.length(), rc);
            if (size < 3) {
                break;
            } else {
                size -= 3;
            }
            paint.setTextSize(size);
        }
    }


    private static final String SPACE_STR = " ";

    /**
     * All spaces are removed first, so words run together; a blank string gives an empty list.
     * substring(start, count) excludes the char at count, so the measured text is one char shorter
     * than count suggests.
     */
    private ArrayList<String> wrapText(Paint paint, String sourceText, int maxWidth, int maxHeight) {
        sourceText = sourceText.replace(SPACE_STR, "").trim();
        ArrayList<String> result = new ArrayList<>();
        int textLen = sourceText.length();
        if (textLen > 0) {
            int start = 0;
            int count = 0;
            // Runs until every char has been placed in a line.
            while (start < textLen) {
                count = start;
                while (count < textLen) {
                    float textW = PaintUtils.getWidth(paint, sourceText.substring(start, count));
                    if (textW > maxWidth) {
                        // Backs off one char once the width is exceeded, but always keeps at
                        // least one char in the line.
                        int end = Math.max(count - 1, start + 1);
                        result.add(sourceText.substring(start, end));
                        start = end;
                        break;
                    } else {
                        if (count == textLen - 1) {
                            result.add(sourceText.substring(start, textLen));
                            start = textLen;
                            break;
                        }
                    }
                    count++;
                }
            }
        }
        return result;
    }
}
