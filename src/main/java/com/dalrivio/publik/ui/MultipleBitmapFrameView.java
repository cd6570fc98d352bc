package com.dalrivio.publik.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The splice screen's "play together" view: the pictures of all its media side by side in one
 * row, each fitted into an equal cell with a frame round it. The pictures stay their owners'.
 */
public class MultipleBitmapFrameView extends View {
    private final List<Bitmap> bitmaps = new ArrayList<>();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF cell = new RectF();
    private final RectF dst = new RectF();
    private final float gap;

    public MultipleBitmapFrameView(Context context) {
        this(context, null);
    }

    public MultipleBitmapFrameView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = 4 * getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(gap / 2);
        framePaint.setColor(Color.WHITE);
    }

    public void setList(List<Bitmap> list) {
        bitmaps.clear();
        if (list != null) {
            bitmaps.addAll(list);
        }
        invalidate();
    }

    /**
     * Lets go of the pictures (their owners recycle them).
     */
    public void release() {
        bitmaps.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = bitmaps.size();
        if (count == 0) {
            return;
        }
        float width = (getWidth() - gap * (count + 1)) / count;
        float height = getHeight() - 2 * gap;
        for (int i = 0; i < count; i++) {
            float left = gap + i * (width + gap);
            cell.set(left, gap, left + width, gap + height);
            Bitmap bitmap = bitmaps.get(i);
            if (bitmap != null && !bitmap.isRecycled() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
                float scale = Math.min(cell.width() / bitmap.getWidth(), cell.height() / bitmap.getHeight());
                float w = bitmap.getWidth() * scale;
                float h = bitmap.getHeight() * scale;
                dst.set(cell.centerX() - w / 2, cell.centerY() - h / 2, cell.centerX() + w / 2, cell.centerY() + h / 2);
                canvas.drawBitmap(bitmap, null, dst, null);
            }
            canvas.drawRect(cell, framePaint);
        }
    }
}
