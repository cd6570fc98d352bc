package com.dalrivio.publik.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.view.View;

import com.pelvovik.model.StyleInfo;

import java.io.File;

/**
 * A sticker or bubble text laid out around one point of its container (turned by the given
 * angle about that point): its box is the style's picture size (else the icon's, else the
 * text's) scaled by the sticker's factor and centred on the point.
 */
public class SinglePointRotate extends View {

    private final RectF originalRect = new RectF();
    private Bitmap icon;

    public SinglePointRotate(Context context, float angle, String text, int textColor, String ttf, float disf,
                             Point viewSize, Point center, int textSize, int shadowColor, StyleInfo style,
                             String iconPath) {
        super(context);
        setRotation(angle);
        float width = style != null ? style.w : 0;
        float height = style != null ? style.h : 0;
        if ((width <= 0 || height <= 0) && !TextUtils.isEmpty(iconPath) && new File(iconPath).exists()) {
            icon = BitmapFactory.decodeFile(iconPath);
            if (icon != null) {
                width = icon.getWidth();
                height = icon.getHeight();
            }
        }
        if ((width <= 0 || height <= 0) && !TextUtils.isEmpty(text)) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setTextSize(textSize > 0 ? textSize : 24);
            if (!TextUtils.isEmpty(ttf) && new File(ttf).exists()) {
                paint.setTypeface(Typeface.createFromFile(ttf));
            }
            Rect bounds = new Rect();
            paint.getTextBounds(text, 0, text.length(), bounds);
            width = paint.measureText(text);
            height = bounds.height();
        }
        float scale = disf > 0 ? disf : 1f;
        width *= scale;
        height *= scale;
        originalRect.set(center.x - width / 2, center.y - height / 2, center.x + width / 2, center.y + height / 2);
    }

    /**
     * The unturned box of the sticker in the container's pixels.
     */
    public RectF getOriginalRect() {
        return new RectF(originalRect);
    }

    public void recycle() {
        if (icon != null && !icon.isRecycled()) {
            icon.recycle();
        }
        icon = null;
    }
}
