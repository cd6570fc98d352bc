/*
 * Shows a discrete slider as a thin rounded track with a filled progress part up to a thumb
 * bitmap, and labels under evenly spaced positions. Item positions run from x 45 to width - 45; on
 * release the touch is snapped to the nearest item, stored as index and reported to the listener.
 * The background track is drawn even with no items, while progress, thumb and labels need at least
 * one, and a single item sits at the left end.
 */
package com.pelvovik.ui.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;

public class ListSeekBarView extends View {
    private final RectF trackRect = new RectF();
    private final RectF progressRect = new RectF();
    private final RectF thumbRect = new RectF();
    private Bitmap thumbBitmap;
    private Context context;
    private Paint textPaint;
    private Paint trackPaint;
    private final ArrayList<String> items = new ArrayList<>();
    private OnListSeekBarListener changeListener;
    private float textOffset;
    private int progressColor, textColor, bgColor;
    private int index = 0;
    /**
     * Static, so all instances share it and each init overwrites it with 70% of the thumb bitmap's
     * height; it sets the thumb size, the track's height and the label row.
     */
    private static int thumbSize = 10;
    private int separation = 0;
    private float touchX;
    /**
     * While true, the thumb and progress follow touchX instead of index.
     */
    private boolean touching = false;

    public ListSeekBarView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ListSeekBarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void drawLabel(Canvas canvas, int index, String s) {
        if (TextUtils.isEmpty(s)) return;
        // items.size() - 1 is zero for a single item, so that item is placed at the left inset, x
        // 45.
        float x = (items.size() > 1 ? index * 1f / (items.size() - 1) : 0) * (getWidth() - 90) + 45;
        // Labels sit below the thumb row: thumbSize plus the baseline offset plus the extra
        // separation.
        float y = thumbSize + textOffset + separation;
        textPaint.setColor(textColor);
        canvas.drawText(s, x, y, textPaint);
    }

    private void init(Context context) {
        this.context = context;
        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.seekbar_setting);
        thumbSize = (int) (thumbBitmap.getHeight() * 0.7);
        progressColor = getResources().getColor(R.color.white);
        textColor = getResources().getColor(R.color.setting_color);
        bgColor = Color.parseColor("#353535");
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(CoreUtils.dpToPixel(10));
        float textHeight = textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top;
        // Half the text height minus the font's bottom, so the text box is centered on thumbSize
        // plus separation.
        textOffset = textHeight / 2 - textPaint.getFontMetrics().bottom;
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.FILL);
    }

    public String getData() {
        return items.get(index);
    }

    public int getIndex() {
        return index;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        trackPaint.setColor(bgColor);
        // The track band runs from y (thumbSize - 5) / 2 to thumbSize / 2, a 2.5 px strip ending
        // at the thumb's vertical center.
        trackRect.set(45, (thumbSize - 5) / 2f, getWidth() - 45, thumbSize / 2f);
        canvas.drawRoundRect(trackRect, 5, 5, trackPaint);
        // The background track is drawn before this check, so an empty list still shows it.
        if (items.size() <= 0) return;
        // Clamped and written back so an index from setData or setIndex stays in range.
        index = Math.max(0, Math.min(index, items.size() - 1));
        trackPaint.setColor(progressColor);
        float percent = items.size() > 1 ? index * 1f / (items.size() - 1) : 0;
        progressRect.set(trackRect);
        float x;
        if (touching) {
            // Same bounds as the track ends, so the dragged thumb never leaves the track.
            x = Math.max(45, Math.min(touchX, getWidth() - 45));
        } else {
            float dx = trackRect.width() * percent;
            x = trackRect.left + dx;
        }
        // Progress fills from the track's left edge to the thumb center.
        progressRect.right = x;
        canvas.drawRoundRect(progressRect, 5, 5, trackPaint);
        // The thumb is a square of side thumbSize at the top of the view, centered on x.
        thumbRect.set(x - thumbSize / 2f, 0, x + thumbSize / 2f, thumbSize);
        canvas.drawBitmap(thumbBitmap, null, thumbRect, null);
        for (int i = 0; i < items.size(); i++) {
            drawLabel(canvas, i, items.get(i));
        }
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getPointerCount() == 1) {
            touchX = event.getX();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touching = true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                touching = false;
                int defIndex = 0;
                float defPos = 0;
                for (int i = 0; i < items.size(); i++) {
                    // Snap slots use the full width, while drawing uses the track inset by 45 px
                    // on each side.
                    float v = i * 1f / (items.size() - 1) * getWidth();
                    if (v < touchX) {
                        defPos = touchX - v;
                        defIndex = i;
                        continue;
                    }
                    // The right slot wins only when strictly closer; a tie keeps the left one.
                    // With 5 items on 800 px the slots are every 200 px, and a release at 300 is
                    // 100 from both neighbours, so index stays 1.
                    if (defPos - (v - touchX) > 0)
                        defIndex = i;
                    break;
                }
                this.index = defIndex;
                if (this.changeListener != null && !items.isEmpty())
                    this.changeListener.onChange(this.index, items.get(index));
            }
            invalidate();
            return true;
        } else {
            return false;
        }
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
        invalidate();
    }

    public void setData(ArrayList<String> list, int index) {
        items.clear();
        if (list != null && list.size() > 0) items.addAll(list);
        // index is stored unclamped; onDraw clamps it.
        this.index = index;
        invalidate();
    }

    public void setIndex(int index) {
        this.index = index;
        invalidate();
    }

    public void setListener(OnListSeekBarListener listener) {
        this.changeListener = listener;
    }

    public void setProColor(int color) {
        this.progressColor = color;
        invalidate();
    }

    public void setSeparation(int separation) {
        // No redraw is requested; the gap applies on the next draw.
        this.separation = separation;
    }

    public void setTextColor(int color) {
        this.textColor = color;
        invalidate();
    }

    public void setTextSize(int size) {
        this.textPaint.setTextSize(size);
        float textHeight = textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top;
        // Same offset formula as init, recomputed for the new size.
        this.textOffset = textHeight / 2 - textPaint.getFontMetrics().bottom;
        invalidate();
    }

    public interface OnListSeekBarListener {
        void onChange(int index, String data);
    }
}
