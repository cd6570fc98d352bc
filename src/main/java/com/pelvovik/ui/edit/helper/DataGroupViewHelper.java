/*
 * Hands out a timeline row's colour and its tinted handle bitmaps, all made from the row info's
 * colour. Handle bitmaps are built once for each picture and colour and kept in a shared static
 * cache, so later calls for the same pair get the same bitmap object back.
 */
package com.pelvovik.ui.edit.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.SparseArray;

import com.pelvovik.R;
import com.pelvovik.model.timedata.TimeDataInfo;

/**
 * The look of a selected row on the overlays' timeline: its colour (the row's own) and its two
 * handles, drawn in that colour (lighter while a handle is dragged).
 */
public class DataGroupViewHelper {
    /**
     * Tinted handles keyed by picture and colour, shared across calls; only the synchronized
     * handle method reads or writes it.
     */
    private static final SparseArray<Bitmap> CACHE = new SparseArray<>();

    private DataGroupViewHelper() {
    }

    public static int getColor(Context context, TimeDataInfo info) {
        return info.getColor();
    }

    public static Bitmap getLeftHandBmp(Context context, TimeDataInfo info) {
        return handle(context, R.drawable.hand_left, info.getColor());
    }

    public static Bitmap getMoveLeftHandBmp(Context context, TimeDataInfo info) {
        return handle(context, R.drawable.hand_left, lighter(info.getColor()));
    }

    public static Bitmap getRightHand(Context context, TimeDataInfo info) {
        return handle(context, R.drawable.hand_right, info.getColor());
    }

    public static Bitmap getMoveRightBmp(Context context, TimeDataInfo info) {
        return handle(context, R.drawable.hand_right, lighter(info.getColor()));
    }

    /**
     * Moves each colour channel halfway to 255 and keeps alpha: a red of 100 becomes (100 + 255) /
     * 2 = 177.
     */
    private static int lighter(int color) {
        return Color.argb(Color.alpha(color), (Color.red(color) + 255) / 2, (Color.green(color) + 255) / 2,
                (Color.blue(color) + 255) / 2);
    }

    /**
     * The handle picture tinted in the colour, made once for each picture and colour.
     */
    private static synchronized Bitmap handle(Context context, int resId, int color) {
        int key = 31 * resId + color;
        Bitmap bitmap = CACHE.get(key);
        if (bitmap == null) {
            // A picture that cannot be decoded gives null and is not cached, so the next call
            // tries to decode it again.
            Bitmap source = BitmapFactory.decodeResource(context.getResources(), resId);
            if (source == null) {
                return null;
            }
            bitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            // SRC_IN keeps the source's alpha and fills it with the colour, so the handle's
            // outline stays and only its colour changes.
            paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            new Canvas(bitmap).drawBitmap(source, 0, 0, paint);
            CACHE.put(key, bitmap);
        }
        return bitmap;
    }
}
