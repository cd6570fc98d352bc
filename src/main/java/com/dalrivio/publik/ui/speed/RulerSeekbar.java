/*
 * Draws a ruler of tick marks with value labels and a draggable thumb bitmap, and maps the thumb's
 * position to a value taken piecewise-linearly from a list. onLayout builds the track and tick
 * rectangles from the view width. Touches go through a GestureDetector whose callbacks move
 * thumbX, and updateProgress turns thumbX into progress on the 0..max scale. valueToPosition and
 * positionToValue convert between progress and list values, giving each gap between adjacent
 * entries an equal share of the track. SeekListener hears the start of a drag, each move, and its
 * end.
 */
package com.dalrivio.publik.ui.speed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.publik.R;

import java.math.BigDecimal;
import java.util.ArrayList;

/**
 * 标尺尺规拖动条
 */
public class RulerSeekbar extends View {
    /**
     * Scale of progress; each gap between adjacent list values spans max/(size-1) units, 25 with
     * the defaults.
     */
    private int max;
    /**
     * 0 ~ max
     */
    private float progress;
    /**
     * Stays -1 until the first layout, which moves the thumb to the view's center.
     */
    private float thumbX;
    /**
     * x = ((seekbar.width-padding*2) - tickWidth) / (count - 1) * n + padding
     * x -> 小黑点的 left
     * n -> 可以理解成标尺的索引下标，从0开始，直到 (count-1)
     * count -> total ticks number
     */
    private final ArrayList<RectF> ticks;
    private final RectF trackRect;
    private final RectF guideRect;
    private final Paint tickPaint;
    private final Paint bitmapPaint;
    private final Paint textPaint;
    private final Rect textBounds;
    private SeekListener seekListener;
    private boolean dragging;
    private final GestureDetector gestureDetector;
    private final PaintFlagsDrawFilter drawFilter;
    private Bitmap thumbBitmap;
    private final int tickWidth;
    private final int trackTop;
    private final int majorTickHeight;
    private final int horizontalPadding;
    /**
     * Minor ticks per gap between list values. onDraw finds each label's tick with the literal
     * index i*10, so the two must agree.
     */
    private final int subdivisions = 10;
    /**
     * Must be ascending: both conversions walk it looking for the first entry at or above the
     * input.
     */
    private final ArrayList<Float> valueList;

    public RulerSeekbar(Context context) {
        this(context, null);
    }

    public RulerSeekbar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RulerSeekbar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ticks = new ArrayList<>();
        trackRect = new RectF();
        guideRect = new RectF();
        tickPaint = new Paint();
        bitmapPaint = new Paint();
        textPaint = new TextPaint();
        valueList = new ArrayList<>();
        max = 100;
        dragging = false;
        thumbX = -1;
        textBounds = new Rect();
        tickWidth = CoreUtils.dpToPixel(1.5f);
        trackTop = CoreUtils.dpToPixel(10);
        majorTickHeight = CoreUtils.dpToPixel(14);
        horizontalPadding = CoreUtils.dpToPixel(8);
        tickPaint.setAntiAlias(true);
        tickPaint.setColor(getResources().getColor(R.color.ruler_background_color));
        bitmapPaint.setAntiAlias(true);
        bitmapPaint.setColor(getResources().getColor(R.color.white));
        textPaint.setColor(getResources().getColor(R.color.vepub_ruler_text_color));
        textPaint.setTextSize(CoreUtils.dpToPixel(14));
        gestureDetector = new GestureDetector(context, new GestureListener());
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        valueList.add(0.25f);
        valueList.add(0.5f);
        valueList.add(1f);
        valueList.add(2f);
        valueList.add(4f);
        thumbBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.vepub_ic_drag_ball);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        for (int i = 0; i < ticks.size(); i++) {
            RectF rectF = ticks.get(i);
            // Every subdivisions-th tick starts a gap and sits under a label, so it gets the
            // stronger color.
            if (i % subdivisions == 0) {
                tickPaint.setColor(getResources().getColor(R.color.pad_btn_text_color));
            } else {
                tickPaint.setColor(getResources().getColor(R.color.pad_dark_grey));
            }
            canvas.drawRect(rectF, tickPaint);
        }

        for (int i = 0; i < valueList.size(); i++) {
            String text = labelFor(valueList.get(i));
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            // Centers the label on its major tick, but never starts it left of x = 0.
            float textX = Math.max(ticks.get(i*10).centerX() - textBounds.centerX(),0);
            // Only the last label is checked against the right edge and pulled back inside the
            // view.
            if (i == valueList.size() -1 && textX + textBounds.centerX() > getWidth())
                textX = getWidth() - textBounds.centerX();
            canvas.drawText(text, textX, trackRect.centerY() + CoreUtils.dpToPixel(40) + textBounds.centerY(), textPaint);
        }

        // thumb
        canvas.drawBitmap(thumbBitmap, thumbX - thumbBitmap.getWidth() / 2,
                trackRect.centerY() - thumbBitmap.getWidth() / 2, bitmapPaint);
    }

    /**
     * Label for an entry: unit fractions as "1/n", other values with an "x" suffix.
     */
    private String labelFor(float value) {
        // Treats a value as a unit fraction when 1/value is within 1e-4 of an integer: 0.25 gives
        // 1/4 = 4, so the label is "1/4".
        if (value > 0 && value < 1 && Math.abs(1 / value - Math.round(1 / value)) < 1e-4f) {
            return "1/" + Math.round(1 / value);
        }
        // Whole numbers drop the decimal ("2x"); anything else keeps it, e.g. 1.5 becomes "1.5x".
        if (value == Math.round(value)) {
            return Math.round(value) + "x";
        }
        return value + "x";
    }

    /**
     * Finds the first entry at or above value and interpolates inside that gap. With the defaults
     * and max 100, 1.5 falls between 1 and 2 at index 3, giving 25*2 + 25*(0.5/1) = 62.5.
     */
    private float valueToPosition(float value) {
        float posPer = max * 1f / (valueList.size() - 1);
        float pos = 0;

        Float left = valueList.get(0), right;
        for (int i = 1, count = valueList.size(); i < count; i++) {
            right = valueList.get(i);
            if (value <= right) {
                pos = posPer * (i - 1) + posPer * ((value - left) / (right - left));
                break;
            }
            left = right;
        }
        return pos;
    }

    /**
     * Inverse of valueToPosition: 62.5 lands in the gap ending at 75 and gives 1 + (2-1)*(12.5/25)
     * = 1.5. Positions past every gap keep the starting 1f before clamping.
     */
    private float positionToValue(float position) {
        float per = max * 1f / (valueList.size() - 1);
        float value = 1f;
        for (int i = 1, count = valueList.size(); i < count; i++) {
            if (position <= per * i) {
                Float left = valueList.get(i - 1), right = valueList.get(i);
                value = left + (right - left) * ((position - per * (i - 1)) / per);
                break;
            }
        }
        value = Math.max(valueList.get(0), value);
        value = Math.min(value, valueList.get(valueList.size() - 1));
        // Rounds to one decimal place, half up, so 12.5 interpolates to 0.375 and is reported as
        // 0.4, and exactly 0.25 comes out as 0.3.
        value = (float) new BigDecimal(value).setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();
        return value;
    }

    @SuppressLint("DrawAllocation")
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The track runs from padding to width-padding, which are the same bounds updateProgress
        // clamps thumbX to.
        trackRect.set(horizontalPadding, trackTop, getWidth() - horizontalPadding, trackTop * 2);
        ticks.clear();
        // value * n subdivisions
        int totalTicksNum = (valueList.size() - 1) * subdivisions + 1;
        // With 5 values there are 41 ticks and 40 gaps. Subtracting tickWidth puts the last tick's
        // right edge at width-padding.
        float per = (getWidth() - tickWidth - horizontalPadding * 2) / (float) (totalTicksNum - 1);
        float x = horizontalPadding;
        float tickTop;
        float tickBottom;
        for (int i = 0; i < totalTicksNum; i++) {
            if (i % subdivisions == 0) {
                // Centers major ticks on the minor ones: with 10dp and 14dp, majors span 8..22dp
                // and minors 10..20dp, both centered on 15dp.
                tickTop = trackTop - (majorTickHeight - trackTop) / 2;
                tickBottom = tickTop + majorTickHeight;
            } else {
                tickTop = trackTop;
                tickBottom = trackTop + tickTop;
            }

            RectF rectF = new RectF(x, tickTop, x + tickWidth, tickBottom);
            ticks.add(rectF);

            x += per;
        }

        float y = (getHeight() - majorTickHeight) / 2f + trackTop;
        guideRect.set(trackRect.left, y, trackRect.right, y);
        // Only the sentinel is replaced, so a later layout keeps the thumb where the user or
        // setValue put it.
        if (thumbX == -1) {
            thumbX = getWidth() / 2f;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first. A tap or fling on ACTION_UP already calls finishDrag, which
        // clears dragging, so the check below only ends drags that stop without a fling.
        gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP && dragging) {
            thumbX = event.getX();
            finishDrag();
        }
        invalidate();
        // Always consumes the event, so the view keeps getting the rest of the gesture.
        return true;
    }

    /**
     * Fixes the final thumb position into progress before reporting the rounded value to
     * onSeekEnd.
     */
    private void finishDrag() {
        updateProgress();
        dragging = false;
        if (seekListener != null) {
            seekListener.onSeekEnd(positionToValue(progress));
        }
    }

    /**
     * @param max 最大进度
     */
    public void setMax(int max) {
        this.max = max;
    }

    public void setOnSeekListener(SeekListener listener) {
        seekListener = listener;
    }

    /**
     * @param value 设置当前进度
     */
    public void setValue(float value) {
        progress = valueToPosition(value);
        // Uses trackRect, which onLayout fills, so the thumb position depends on the view having
        // been laid out.
        thumbX = trackRect.left + trackRect.width() * progress / max;
        invalidate();
    }

    public void setValueList(ArrayList<Float> list) {
        // Lists with fewer than two entries are ignored, since the conversions divide by size-1.
        // The relayout rebuilds the ticks for the new count.
        if (list != null && list.size() > 1) {
            valueList.clear();
            valueList.addAll(list);
            requestLayout();
        }
    }

    public float getValue() {
        return positionToValue(progress);
    }

    private void updateProgress() {
        // Clamps the thumb to the track ends so progress stays within 0..max.
        thumbX = Math.max(Math.min(thumbX, getWidth() - horizontalPadding), horizontalPadding);
        // For a 216px view with 8px padding, the track is 200px wide, and thumbX 108 gives
        // progress 100*100/200 = 50.
        progress = max * (thumbX - trackRect.left) / trackRect.width();
    }

    /**
     * Translates gestures into thumb moves: a press starts a drag, scrolls move it, and a fling or
     * a tap ends it.
     */
    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            dragging = true;
            thumbX = e.getX();
            updateProgress();
            invalidate();
            if (seekListener != null) {
                seekListener.onSeekStart(positionToValue(progress));
            }
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            finishDrag();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            thumbX = e2.getX();
            updateProgress();
            if (seekListener != null) {
                seekListener.onSeek(positionToValue(progress));
            }
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            thumbX = e.getX();
            finishDrag();
            return false;
        }
    }

    /**
     * Each callback gets positionToValue of the current progress, so every value reported is
     * clamped to the list range and rounded to one decimal.
     */
    public interface SeekListener {
        void onSeekStart(float value);

        void onSeek(float value);

        void onSeekEnd(float value);
    }
}
