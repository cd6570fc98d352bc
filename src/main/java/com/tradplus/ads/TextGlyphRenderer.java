/*
 * Answers byte-array requests decoded with ParcelSerializer. Id 1 returns font spacing and ascent,
 * id 2 returns a text bitmap with layout metrics, and id 3 returns arrays of points sampled along
 * the text outline. All three share one Paint, Path, PathMeasure, width buffer and Canvas, which
 * is why a and clearCache are synchronized. Bitmaps come from an LRU cache keyed by size and
 * config, so a bitmap returned earlier can be cleared and redrawn by a later request of the same
 * size. Bitmaps that leave the cache are recycled.
 */
package com.tradplus.ads;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.TextUtils;
import android.util.LruCache;
import android.util.SparseArray;

import com.alvaza.AlvaZa;
import com.alvaza.internal.editor.EnhanceVideoEditor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Renders text to bitmaps and contour point lists for the video editor.
 */
public class TextGlyphRenderer implements EnhanceVideoEditor.try_ {
    /**
     * Decided once per instance. When false, unionPath is never created and buildContourPoints
     * measures textPath directly.
     */
    private final boolean supportsUnion = MaskImageHelper.isPathOpSupported();
    private final Rect textBounds = new Rect();
    private final SparseArray<FontMetrics> fontMetricsCache = new SparseArray<>();
    private final Canvas drawCanvas = new Canvas();
    private Paint paint;
    private Path textPath;
    private PathMeasure pathMeasure;
    /**
     * Per-character advance widths reused across requests. ensureCharWidths grows the array and
     * zeroes it before each use.
     */
    private float[] charWidths;
    private Path unionPath;
    /**
     * The budget is 196000 bytes, measured with getByteCount. A null or recycled value counts as
     * 0.
     */
    private final LruCache<String, Bitmap> bitmapCache = new LruCache<String, Bitmap>((int) (1960 * 100)) {

        @Override
        protected int sizeOf(String key, Bitmap value) {
            if (value == null || value.isRecycled()) {
                return 0;
            } else {
                return value.getByteCount();
            }
        }

        @Override
        protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
            // The old bitmap is recycled whether it was evicted, removed or replaced by a put
            // under the same key.
            super.entryRemoved(evicted, key, oldValue, newValue);
            // Recycle unused bitmaps
            if (oldValue != null) {
                oldValue.recycle();
            }
        }
    };

    /**
     * The key joins width, height and config ordinal. A bitmap larger than the whole budget is
     * created but not cached. For example, 200 by 50 ALPHA_8 is 10000 bytes and is cached, while
     * 500 by 100 ARGB_8888 is 200000 bytes and is allocated fresh on every request.
     */
    private Bitmap obtainBitmap(int width, int height, Bitmap.Config config) {
        String key = String.format(Locale.getDefault(), "%d_%d_%d", width, height, config.ordinal());
        Bitmap bitmap = bitmapCache.get(key);
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(width, height, config);
            if (bitmap.getByteCount() <= bitmapCache.maxSize()) {
                bitmapCache.put(key, bitmap);
            }
        }
        return bitmap;
    }

    /**
     * Shared by all instances. Points are taken while sampling and all returned after copying; if
     * acquire returns null, a new PointF is made.
     */
    static SyncObjectPool<PointF> pointPool = new SyncObjectPool<>(500);
    /**
     * Reads typePath, size, mode, text and one discarded int, then an optional start and count.
     * Returns null for null text or when bit 0 of the mode is clear. The result is a float[][]
     * with one array of x,y pairs per contour.
     */
    private Object buildContourPoints(ParcelSerializer serializer) {
        String typePath = serializer.readString();
        float textSize = serializer.readFloat();
        int readerMode = serializer.readInt();
        String text = serializer.readString();
        serializer.readInt();
        if (text == null) {
            return null;
        }
        boolean bAntiAlias = (readerMode & 1) == 1;
        if (!bAntiAlias) {
            return null;
        }
        int startIndex = 0;
        int charCount = text.length();
        if (serializer.dataAvail() > 0) {
            startIndex = serializer.readInt();
            charCount = serializer.readInt();
        }
        // Clip mode applies to any request whose count differs from the text length. It only
        // measures widths and never fills textPath, so the zigzag branch below is taken.
        boolean clipMode = charCount != text.length();
        resetPaths();
        paint.setTypeface(AlvaZa.getTTFace(typePath));
        paint.setTextSize(textSize);
        textBounds.setEmpty();
        if (clipMode) {
            ensureCharWidths(text.length());
            paint.getTextWidths(text, charWidths);
            paint.getTextBounds(text, 0, text.length(), textBounds);
            // Bounds span 0 to the sum of the segment's advance widths, keeping the full text's
            // top and bottom. With widths 10, 12 and 8, start 1 and count 2 give right 20.
            textBounds.right = textBounds.left = 0;
            for (int i = startIndex; i < startIndex + charCount; i++) {
                textBounds.right += charWidths[i];
            }
        } else {
            paint.getTextBounds(text, 0, text.length(), textBounds);
            // Offsetting by -left and |top| puts the ink's left edge at x 0 and its top at y 0.
            paint.getTextPath(text, 0, text.length(), -textBounds.left, Math.abs(textBounds.top), textPath);
        }
        if (!textPath.isEmpty()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && supportsUnion) {
                // Union with the freshly reset unionPath merges overlapping glyph outlines, so
                // sampling follows the combined outline.
                unionPath.op(textPath, Path.Op.UNION);
                pathMeasure.setPath(unionPath, true);
            } else {
                pathMeasure.setPath(textPath, true);
            }
        } else {
            // No glyph path: trace a zigzag over the text bounds instead
            float maxWidth = textBounds.width();
            float maxHeight = textBounds.height();
            // Diagonals are drawn in steps of 10, first off the left and top edges, then off the
            // bottom and right edges. If either bound is 10 or less, only the line from the origin
            // to the bottom-right corner remains. Unlike glyph outlines, this path is measured as
            // open.
            textPath.lineTo(0.0f, 0.0f);
            float currWidth = 10.0f;
            float currHeight = 10.0f;
            while (currWidth < maxWidth && currHeight < maxHeight) {
                textPath.lineTo(0.0f, currHeight);
                textPath.lineTo(currWidth, 0.0f);
                currWidth += 10.0f;
                currHeight += 10.0f;
            }
            currWidth = 10.0f;
            currHeight = 10.0f;
            while (currWidth < maxWidth && currHeight < maxHeight) {
                textPath.lineTo(currWidth, maxHeight);
                textPath.lineTo(maxWidth, currHeight);
                currWidth += 10.0f;
                currHeight += 10.0f;
            }
            textPath.lineTo(maxWidth, maxHeight);
            pathMeasure.setPath(textPath, false);
        }
        List<List<PointF>> contourSet = new ArrayList<>();
        float[] pos = new float[2];
        float[] tan = new float[2];
        // Each contour is sampled at distances 0, 1, 2 and so on up to its length. For a length of
        // 3.5, contourLen is 5, distance 4 breaks the loop, and 4 points are kept.
        do {
            List<PointF> contour = new ArrayList<>();
            float pathLength = pathMeasure.getLength();
            int contourLen = (int) (pathLength + 2);
            for (int i = 0; i < contourLen; i++) {
                float distance = i * 1.0f;
                if (distance > pathLength) {
                    break;
                }
                pathMeasure.getPosTan(distance, pos, tan);
                PointF point = pointPool.acquire();
                if (point == null) {
                    point = new PointF(pos[0], pos[1]);
                } else {
                    point.set(pos[0], pos[1]);
                }
                contour.add(point);
            }
            if (contourLen > 0) {
                contourSet.add(contour);
            }
        } while (pathMeasure.nextContour());
        // The points are flattened into x,y arrays and handed back to the pool, so no pooled
        // PointF leaves this method.
        float[][] result = new float[contourSet.size()][];
        for (int i = 0; i < contourSet.size(); i++) {
            List<PointF> contour = contourSet.get(i);
            float[] points = new float[contour.size() * 2];
            result[i] = points;
            for (int j = 0; j < contour.size(); j++) {
                PointF point = contour.get(j);
                final int index = j * 2;
                points[index] = point.x;
                points[index + 1] = point.y;
                pointPool.release(point);
            }
        }
        return result;
    }

    /**
     * For a non-default typeface, spacing and ascent are each the larger of the default typeface's
     * value and the custom one's, so small-metric fonts still get default-sized lines. An empty
     * typePath uses a fixed key instead of a hash. Afterwards paint is left set to this typeface
     * and size.
     */
    private FontMetrics getFontMetrics(String typePath, float textSize) {
        int existing = TextUtils.isEmpty(typePath) ? 1544803905 : typePath.hashCode();
        FontMetrics fontMetrics = fontMetricsCache.get(existing);
        if (fontMetrics == null) {
            fontMetrics = new FontMetrics();
            fontMetrics.textSize = textSize;
            Typeface typeface = AlvaZa.getTTFace(typePath);
            paint.setTextSize(textSize);
            if (typeface != null && typeface != Typeface.DEFAULT) {
                paint.setTypeface(null);
                fontMetrics.spacing = paint.getFontSpacing();
                fontMetrics.ascent = Math.abs(paint.ascent());
            }
            paint.setTypeface(typeface);
            fontMetrics.spacing = Math.max(fontMetrics.spacing, paint.getFontSpacing());
            fontMetrics.ascent = Math.max(fontMetrics.ascent, Math.abs(paint.ascent()));
        }
        return fontMetrics;
    }

    private void ensureCharWidths(int count) {
        if (charWidths == null || charWidths.length < count) {
            charWidths = new float[count];
        }
        // The whole array is zeroed, including slots past count, so tail entries read as 0 when
        // renderText sums up to charWidths.length.
        Arrays.fill(charWidths, 0);
    }

    /**
     * Reads typePath, size, mode, text and a maximum render width, then an optional start and
     * count. Bit 0 of the mode selects an ALPHA_8 bitmap, otherwise ARGB_8888. Bit 2 selects which
     * neighbouring characters are shifted out in clip mode. Returns {bitmap, reply bytes}, or null
     * when the text is null or has no positive width or height.
     */
    private Object renderText(ParcelSerializer serializer) {
        String typePath = serializer.readString();
        float textSize = serializer.readFloat();
        int readerMode = serializer.readInt();
        String text = serializer.readString();
        if (text == null) {
            return null;
        }
        int renderWidth = serializer.readInt();
        int startIndex = 0;
        int charCount = text.length();
        if (serializer.dataAvail() > 0) {
            startIndex = serializer.readInt();
            charCount = serializer.readInt();
        }
        boolean bAntiAlias = (readerMode & 1) == 1;
        boolean bSegment = (readerMode & 4) == 4;
        boolean clipMode = charCount != text.length();
        FontMetrics fontMetrics = getFontMetrics(typePath, textSize);
        paint.setTypeface(AlvaZa.getTTFace(typePath));
        paint.setTextSize(textSize);
        textBounds.setEmpty();
        paint.getTextBounds(text, 0, text.length(), textBounds);
        float fullTextWidth = 0;
        int textWidth;
        int xOffset;
        if (clipMode) {
            ensureCharWidths(text.length());
            paint.getTextWidths(text, charWidths);
            for (int i = startIndex; i < startIndex + charCount; i++) {
                fullTextWidth += charWidths[i];
            }
            // The segment width is the rounded sum of its advance widths. xOffset is 0 because the
            // bitmap begins at the segment.
            textWidth = Math.round(fullTextWidth);
            xOffset = 0;
        } else {
            textWidth = textBounds.width();
            fullTextWidth = paint.measureText(text, 0, text.length());
            xOffset = textBounds.left;
        }
        // A leading full-width or ASCII space takes the advance width and line spacing as bounds
        if (text.charAt(0) == '\u3000' || text.charAt(0) == ' ') {
            textBounds.set(0, 0, (int) fullTextWidth, (int) fontMetrics.spacing);
            textWidth = textBounds.width();
        }
        if (textWidth <= 0 || textBounds.height() <= 0) {
            return null;
        }
        // The height is the rounded line spacing rather than the ink height, so it includes the
        // space above and below the glyphs.
        int height = Math.round(fontMetrics.spacing);
        float startX = -textBounds.left;
        // In clip mode startX goes back to 0 and the width is capped at the segment width. Without
        // bit 2, widths 10, 12 and 8 with start 1 and count 2 give startX -10, so the 20-wide
        // bitmap shows the second and third characters.
        if (clipMode) {
            startX += textBounds.left;
            renderWidth = Math.min(renderWidth, textWidth);
            if (bSegment) {
                // Shift left by the widths of the characters after the segment
                for (int i = startIndex + charCount; i < charWidths.length; i++) {
                    startX -= charWidths[i];
                }
            } else {
                // Shift left by the widths of the characters before the segment
                for (int i = 0; i < startIndex; i++) {
                    if (i >= charWidths.length) {
                        break;
                    }
                    startX -= charWidths[i];
                }
            }
        } else {
            // Otherwise the width is capped at whichever is larger, the rounded advance width or
            // the ink width.
            renderWidth = Math.min(renderWidth,
                    Math.max(Math.round(fullTextWidth), textBounds.width()));
        }
        Bitmap.Config config = bAntiAlias ? Bitmap.Config.ALPHA_8 : Bitmap.Config.ARGB_8888;
        Bitmap bitmap = obtainBitmap(renderWidth, height, config);
        drawCanvas.setBitmap(bitmap);
        // A cached bitmap still holds its last drawing, so it is cleared first. The baseline at
        // |top| puts the ink's top at y 0.
        drawCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        drawCanvas.drawText(text, startX, Math.abs(textBounds.top), paint);
        // The request buffer is reset and reused for the reply. Callers must read render width,
        // height, x offset, bounds top, text width and bounds height as ints, then the full
        // advance width as a float.
        serializer.reset();
        serializer.writeInt(renderWidth);
        serializer.writeInt(height);
        serializer.writeInt(xOffset);
        serializer.writeInt(textBounds.top);
        serializer.writeInt(textWidth);
        serializer.writeInt(textBounds.height());
        serializer.writeFloat(fullTextWidth);
        return new Object[]{bitmap, serializer.toBytes()};
    }

    /**
     * Created on first use. The color is white; on an ALPHA_8 bitmap only its alpha is kept.
     */
    private void ensurePaint() {
        if (paint == null) {
            paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
            paint.setColor(Color.WHITE);
        }
    }

    /**
     * Must run before each contour build. Otherwise textPath would still hold the previous
     * outline, and the union would also include the old unionPath.
     */
    private void resetPaths() {
        ensurePaint();
        if (textPath == null) {
            textPath = new Path();
        }
        textPath.reset();
        if (pathMeasure == null) {
            pathMeasure = new PathMeasure();
        }
        if (supportsUnion) {
            if (unionPath == null) {
                unionPath = new Path();
            }
            unionPath.reset();
        }
    }

    /**
     * Returns null for a non-byte-array argument, an unknown id, or any RuntimeException, which is
     * printed rather than thrown. The serializer is recycled in finally on every path.
     */
    @Override
    public synchronized Object a(int id, int event, Object arg) {
        Object result = null;
        ParcelSerializer serializer = ParcelSerializer.create();
        try {
            if (!(arg instanceof byte[])) {
                return result;
            }
            byte[] data = (byte[]) arg;
            ensurePaint();
            serializer.restore(data, 0, data.length);
            switch (id) {
                case 1: {
                    String typePath = serializer.readString();
                    float textSize = serializer.readFloat();
                    FontMetrics fontMetrics = getFontMetrics(typePath, textSize);
                    serializer.reset();
                    serializer.writeFloat(fontMetrics.spacing);
                    serializer.writeFloat(fontMetrics.ascent);
                    result = serializer.toBytes();
                }
                break;
                case 2:
                    result = renderText(serializer);
                    break;
                case 3:
                    result = buildContourPoints(serializer);
                    break;
                default:
                    break;
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
        } finally {
            serializer.recycle();
        }
        return result;
    }

    /**
     * Evicting the bitmaps recycles them through entryRemoved, so bitmaps returned by earlier
     * requests must not be drawn after this call.
     */
    public synchronized void clearCache(){
        fontMetricsCache.clear();
        bitmapCache.evictAll();
    }

    @Override
    public int a() {
        return 2;
    }

    /**
     * Holds the line spacing and the positive ascent, which id 1 returns and renderText uses for
     * height and for leading-space bounds.
     */
    private static class FontMetrics {
        float textSize;
        float spacing;
        float ascent;
    }
}
