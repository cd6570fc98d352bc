package com.pelvovik.demo.splice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.alvaza.models.MediaObject;
import com.dalrivio.lite.model.SpliceGridMediaInfo;
import com.dalrivio.lite.model.SpliceStyle;
import com.dalrivio.publik.model.GridInfo;
import com.pelvovik.utils.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The splice's layouts and the sums between a cell, its media and the preview. Cell rects are
 * fractions of the output frame (0..1).
 */
public class SpliceHelper {
    /**
     * Longest side of a cell's picture.
     */
    private static final int THUMB_SIZE = 720;

    /**
     * The layouts for count media: side by side, one above the other, a grid (rows of the square
     * root's width, the last row's cells widened), and from three on one large cell beside or
     * above the others. The first is the default.
     */
    public List<SpliceStyle> getSpliceGroups(Context context, int count) {
        List<SpliceStyle> groups = new ArrayList<>();
        if (count < 1) {
            return groups;
        }
        groups.add(style(lines(count, 0, 0, 1, 1, true)));
        groups.add(style(lines(count, 0, 0, 1, 1, false)));
        int columns = (int) Math.ceil(Math.sqrt(count));
        int rows = (count + columns - 1) / columns;
        if (rows > 1) {
            List<GridInfo> grid = new ArrayList<>();
            for (int row = 0; row < rows; row++) {
                int inRow = Math.min(columns, count - row * columns);
                grid.addAll(lines(inRow, 0, row / (float) rows, 1, (row + 1) / (float) rows, true));
            }
            groups.add(style(grid));
        }
        if (count >= 3) {
            List<GridInfo> beside = new ArrayList<>();
            beside.add(new GridInfo(new RectF(0, 0, 0.5f, 1), null, null));
            beside.addAll(lines(count - 1, 0.5f, 0, 1, 1, false));
            groups.add(style(beside));
            List<GridInfo> above = new ArrayList<>();
            above.add(new GridInfo(new RectF(0, 0, 1, 0.5f), null, null));
            above.addAll(lines(count - 1, 0, 0.5f, 1, 1, true));
            groups.add(style(above));
        }
        return groups;
    }

    private static SpliceStyle style(List<GridInfo> grids) {
        return new SpliceStyle(null, null, grids);
    }

    /**
     * count cells in one line across (or down) the box.
     */
    private static List<GridInfo> lines(int count, float left, float top, float right, float bottom,
                                        boolean across) {
        List<GridInfo> list = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            RectF rect;
            if (across) {
                float w = (right - left) / count;
                rect = new RectF(left + w * i, top, i == count - 1 ? right : left + w * (i + 1), bottom);
            } else {
                float h = (bottom - top) / count;
                rect = new RectF(left, top + h * i, right, i == count - 1 ? bottom : top + h * (i + 1));
            }
            list.add(new GridInfo(rect, null, null));
        }
        return list;
    }

    /**
     * Gives the cell its media: the media's picture (its cover, at most THUMB_SIZE a side) and the
     * sizes clips are worked out in: left/top the media's, right/bottom the picture's. Any clip
     * of the media it held is dropped.
     */
    public void bindMedia(Context context, MediaObject media, SpliceGridMediaInfo grid) {
        String path = TimeUtils.createThumbnail(context, media);
        Bitmap bmp = null;
        if (!TextUtils.isEmpty(path)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            int side = Math.max(options.outWidth, options.outHeight);
            options.inJustDecodeBounds = false;
            options.inSampleSize = 1;
            while (side / options.inSampleSize > THUMB_SIZE) {
                options.inSampleSize *= 2;
            }
            bmp = BitmapFactory.decodeFile(path, options);
        }
        grid.setMediaAndThumb(media, bmp, path);
        grid.setSize(new Rect(media.getWidth(), media.getHeight(),
                null == bmp ? 0 : bmp.getWidth(), null == bmp ? 0 : bmp.getHeight()));
        grid.setClipRects(null, null);
        grid.setClipValue(null);
    }

    /**
     * The part of the frame a cell shows: its rect drawn in by the gap (pixels of a frame width x
     * height) on each side, so neighbours stand two gaps apart. A shaped cell keeps its whole
     * rect: its shape leaves the room.
     */
    public RectF getShowRectF(int width, int height, RectF gridRect, float gap, boolean shaped) {
        if (shaped || width <= 0 || height <= 0) {
            return new RectF(gridRect);
        }
        float gx = gap / width;
        float gy = gap / height;
        return new RectF(gridRect.left + gx, gridRect.top + gy, gridRect.right - gx, gridRect.bottom - gy);
    }

    /**
     * The part of a width x height source the cell shows, in its pixels.
     *
     * @param picture where the (turned) picture lies, in the cell view's coordinates
     * @param cell    the cell, in the same coordinates
     * @param angle   the picture's turn; at 90 and 270 the source lies on its side, so its sides
     *                swap
     */
    public RectF computeClipRectF(int width, int height, RectF picture, RectF cell, int angle) {
        RectF out = new RectF();
        if (null == picture || picture.isEmpty() || null == cell) {
            return out;
        }
        float left = fraction((cell.left - picture.left) / picture.width());
        float top = fraction((cell.top - picture.top) / picture.height());
        float right = fraction((cell.right - picture.left) / picture.width());
        float bottom = fraction((cell.bottom - picture.top) / picture.height());
        boolean onSide = angle % 180 != 0;
        float w = onSide ? height : width;
        float h = onSide ? width : height;
        out.set(left * w, top * h, right * w, bottom * h);
        return out;
    }

    private static float fraction(float value) {
        return Math.max(0f, Math.min(1f, value));
    }

    /**
     * The grey mask of a shaped cell (white shows), or null for a plain one.
     */
    public Bitmap loadShape(Context context, String path) {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }
}
