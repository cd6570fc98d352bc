/*
 * Shows a discrete slider over a list of labels: a horizontal track inset 45 px on each side, with
 * a major tick at every item and lineNum minor ticks between neighbours, labels below it and a
 * thumb bitmap on top. While a finger is down the thumb follows it freely; on release the touch x
 * snaps to the nearest item, index is set and the listener gets the index and label. Drawing needs
 * at least two items, and index is clamped into range only when the thumb is drawn.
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

public class ListSeekBar2View extends View {
    private final RectF trackRect = new RectF();
    private final RectF thumbRect = new RectF();
    private Paint linePaint;
    private Paint tickPaint;
    private Bitmap thumbBitmap;
    private Paint textPaint;
    /**
     * Number of minor ticks drawn between each pair of neighbouring items.
     */
    private int lineNum = 9;
    private final ArrayList<String> items = new ArrayList<>();
    private OnListSeekBarListener changeListener;
    private float textOffset;
    /**
     * Selected item; setters store it as given and drawThumb clamps it.
     */
    private int index = 0;
    /**
     * Extra vertical gap in pixels between the track and the labels.
     */
    private int separation = 0;
    private float touchX;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL; while set, the thumb is drawn at
     * touchX rather than at index.
     */
    private boolean touching = false;
    private int textColor;

    public ListSeekBar2View(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ListSeekBar2View(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void drawTicks(Canvas canvas) {
        // Each of the items.size() - 1 sections is cut into lineNum + 1 gaps; with a 910 px track,
        // 3 items and lineNum 9, a section is 455 px and a gap 45.5 px.
        float width = trackRect.width() / (items.size() - 1);
        float gap = width / (lineNum + 1);

        // 绘制主刻度及次刻度
        float left = trackRect.centerY() - 15;
        // Major ticks span 30 px around the track center and minor ones 20 px; left and right hold
        // the major tick's top and bottom y.
        float lTick = trackRect.centerY() - 10;
        float right = trackRect.centerY() + 15;
        float rTick = trackRect.centerY() + 10;
        float pos = trackRect.left;
        // 绘制左边
        canvas.drawLine(pos, left, pos, right, linePaint);

        // 绘制中间及右边
        for (int i = 1; i < items.size(); i++) {
            for (int j = 0; j < lineNum; j++) {
                pos += gap;
                canvas.drawLine(pos, lTick, pos, rTick, tickPaint);
            }
            // After lineNum minor ticks the last gap lands on the next item's major tick, so pos
            // ends at trackRect.right.
            pos += gap;
            canvas.drawLine(pos, left, pos, right, linePaint);
        }
    }

    private void drawThumb(Canvas canvas) {
        float x;
        if (touching) {
            // Clamped so a drag past either end leaves the thumb at that end of the track.
            x = Math.max(trackRect.left, Math.min(touchX, trackRect.right));
        } else {
            // The clamp is written back to index, so an out-of-range value set earlier becomes
            // valid after a draw.
            index = Math.max(0, Math.min(index, items.size() - 1));
            float dx = index * 1f / (items.size() - 1) * trackRect.width();
            x = trackRect.left + dx;
        }
        // The bitmap width is used for both sides, drawing the thumb as a square centered on the
        // track.
        thumbRect.set(x - thumbBitmap.getWidth() / 2f,
                trackRect.centerY() - thumbBitmap.getWidth() / 2f,
                x + thumbBitmap.getWidth() / 2f,
                trackRect.centerY() + thumbBitmap.getWidth() / 2f);
        canvas.drawBitmap(thumbBitmap, null, thumbRect, null);
    }

    private void drawLabels(Canvas canvas) {
        for (int i = 0; i < items.size(); i++) {
            String s = items.get(i);
            if (TextUtils.isEmpty(s)) continue;
            // Same mapping as the track: width - 90 spans from 45 to width - 45, so each label
            // sits under its major tick.
            float x = i * 1f / (items.size() - 1) * (getWidth() - 90) + 45;
            float y = trackRect.bottom + textOffset + separation;
            textPaint.setColor(textColor);
            canvas.drawText(s, x, y, textPaint);
        }
    }

    private void init() {
        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.config_sbar_thumb_p);
        textColor = getResources().getColor(R.color.setting_color);
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(CoreUtils.dpToPixel(10));
        float textHeight = textPaint.getFontMetrics().bottom - textPaint.getFontMetrics().top;
        // Puts the baseline one and a half text heights below the track, minus the font's bottom.
        textOffset = textHeight / 2 * 3 - textPaint.getFontMetrics().bottom;

        linePaint = new Paint();
        linePaint.setAntiAlias(true);
        linePaint.setStyle(Paint.Style.FILL);
        linePaint.setStrokeWidth(4);
        linePaint.setColor(Color.parseColor("#cccccc"));

        tickPaint = new Paint();
        tickPaint.setAntiAlias(true);
        tickPaint.setStyle(Paint.Style.FILL);
        tickPaint.setStrokeWidth(4);
        tickPaint.setColor(Color.parseColor("#3c3c3c"));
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
        // Returns with fewer than two items, since the tick and thumb math divides by items.size()
        // - 1.
        if (items.size() <= 1) return;
        // The track is 40 px tall from the top, inset 45 px at both sides.
        trackRect.set(45, 0, getWidth() - 45, 40);
        drawTicks(canvas);
        drawLabels(canvas);
        // The thumb is drawn last so it covers ticks and labels.
        drawThumb(canvas);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Multi-touch events are refused; with one pointer every action, moves included, updates
        // touchX and redraws.
        if (event.getPointerCount() == 1) {
            touchX = event.getX();
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touching = true;
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
                touching = false;
                int defIndex = 0;
                float defPos = 0;
                for (int i = 0; i < items.size(); i++) {
                    // Snap slots span the full view width, not the inset track.
                    float v = i * 1f / (items.size() - 1) * getWidth();
                    if (v < touchX) {
                        defPos = touchX - v;
                        defIndex = i;
                        continue;
                    }
                    // At the first slot at or right of the touch, it wins only if closer than the
                    // previous one. With width 900 and 3 items the slots are 0, 450 and 900; a
                    // release at 600 is 150 from slot 1 and 300 from slot 2, so index becomes 1.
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

    public void setData(ArrayList<String> list, int index) {
        items.clear();
        if (list != null && list.size() > 0) items.addAll(list);
        // index is stored unclamped; drawThumb clamps it on the next draw.
        this.index = index;
        invalidate();
    }

    public void setIndex(int index) {
        this.index = index;
        invalidate();
    }

    public void setLineNum(int num) {
        this.lineNum = num;
        invalidate();
    }

    public void setListener(OnListSeekBarListener listener) {
        this.changeListener = listener;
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
        this.textOffset = textHeight / 2 * 3 - textPaint.getFontMetrics().bottom;
        invalidate();
    }


    public interface OnListSeekBarListener {
        void onChange(int index, String data);
    }
}
