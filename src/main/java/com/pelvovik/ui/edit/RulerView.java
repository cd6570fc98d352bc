/*
 * Draws a vertical ruler strip along the left edge and a horizontal one along the top, plus dashed
 * guide lines from rulerInfo at fractional positions. Each strip shows rulerInfo's number of major
 * units, with four minor ticks between majors. A touch near a guide grabs it, and a touch on a
 * strip creates a new guide. Dragging moves the guide, and releasing it over its own strip removes
 * it; OnRulerListener.onChange fires on release. Touch and hover are ignored while rulerInfo is
 * locked or hidden.
 */
package com.pelvovik.ui.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelvovik.model.ruler.DottedInfo;
import com.pelvovik.model.ruler.RulerInfo;
import com.pelvovik.model.ruler.RulerType;
import com.pelvovik.utils.TimeUtils;

public class RulerView extends View {
    /**
     * setRulerInfo hands new data to setRuler on this instance rather than replacing the
     * reference.
     */
    private RulerInfo rulerInfo = new RulerInfo();
    private Paint backgroundPaint = new Paint();
    private Paint dottedLinePaint = new Paint();
    private Paint textPaint = new Paint();
    private Paint majorTickPaint = new Paint();
    private Paint minorTickPaint = new Paint();
    /**
     * Width of a two-digit label, used to size the vertical strip.
     */
    private float textWidth = 0;
    private float textHeight = 0;
    private float textBaseline = 0;
    /**
     * Both strips are recomputed in onDraw and reused for hit tests in onTouchEvent, so they stay
     * empty until the first draw.
     */
    private RectF horizontalRect = new RectF();
    private RectF verticalRect = new RectF();
    /**
     * The guide being dragged; chosen on ACTION_DOWN and updated by every later event of that
     * gesture.
     */
    private DottedInfo selectedDotted;
    private OnRulerListener listener = null;

    public RulerView(Context context) {
        this(context, null);
    }

    public RulerView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RulerView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

    @Override
    protected boolean dispatchHoverEvent(MotionEvent event) {
        if ( !rulerInfo.isLocking() && rulerInfo.isVisible() ) {
            return super.dispatchHoverEvent(event);
        }
        return false;
    }

    private void initPaints() {
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.parseColor("#33000000"));
        backgroundPaint.setStyle(Paint.Style.FILL);

        dottedLinePaint.setAntiAlias(true);
        dottedLinePaint.setColor(Color.WHITE);
        dottedLinePaint.setStyle(Paint.Style.STROKE);
        dottedLinePaint.setStrokeWidth(2);
        dottedLinePaint.setPathEffect(new DashPathEffect(new float[]{10, 5}, 0));
        dottedLinePaint.setShadowLayer(1, 1, 1, Color.GRAY);

        textPaint.setAntiAlias(true);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(30);

        majorTickPaint.setAntiAlias(true);
        majorTickPaint.setColor(Color.WHITE);
        majorTickPaint.setStrokeWidth(3);

        minorTickPaint.setAntiAlias(true);
        minorTickPaint.setColor(Color.WHITE);
        minorTickPaint.setStrokeWidth(2);

        textWidth = TimeUtils.getTextWidth(textPaint, "55");
        // The first entry is used as text height and the second as the baseline offset.
        float[] floats = TimeUtils.getTextMetrics(textPaint);
        textHeight = floats[0];
        textBaseline = floats[1];
    }

    @Override
    protected void onDraw(Canvas canvas) {

        if (!rulerInfo.isVisible()) {
            return;
        }
        super.onDraw(canvas);
        // Strip width is label width plus a 25 px major tick and a 10 px gap; the horizontal strip
        // starts where the vertical one ends.
        verticalRect.set(0, 0, textWidth + 25 + 10, getHeight());
        horizontalRect.set(verticalRect.right, 0, getWidth(), textHeight + 25 + 10);

        // Guides are drawn last so they sit over both strips.
        drawVerticalRuler(canvas);
        drawHorizontalRuler(canvas);
        drawDottedLines(canvas);
    }

    private void drawDottedLines(Canvas canvas) {
        for (DottedInfo info : rulerInfo.getDottedList()) {
            if (info.getType() == RulerType.VERTICAL) {
                float x = info.getValue() * getWidth();
                // A vertical guide runs from below the horizontal strip to the bottom of the view.
                canvas.drawLine(x, horizontalRect.height(), x, getHeight(), dottedLinePaint);
            } else {
                float y = info.getValue() * getHeight();
                canvas.drawLine(verticalRect.width(), y, getWidth(), y, dottedLinePaint);
            }
        }
    }

    private void drawHorizontalRuler(Canvas canvas) {
        canvas.drawRect(horizontalRect, backgroundPaint);

        // Each major unit has five steps. Example: width 1000 and 10 units give a 20 px step, with
        // minor ticks at 20, 40, 60 and 80 and a major tick at 100. Ticks left of the vertical
        // strip are skipped, and a skipped major tick also skips its label.
        float width = 1.0f * getWidth() / rulerInfo.getHorizontalNum() / 5;
        float accumulateWidth = 0;
        for (int i = 0; i < rulerInfo.getHorizontalNum(); i++) {
            for (int j = 0; j < 4; j++) {
                accumulateWidth += width;
                if (accumulateWidth < verticalRect.right) {
                    continue;
                }
                canvas.drawLine(accumulateWidth, 0, accumulateWidth, 10, minorTickPaint);
            }
            accumulateWidth += width;
            if (accumulateWidth < verticalRect.right) {
                continue;
            }
            canvas.drawLine(accumulateWidth, 0, accumulateWidth, 25, majorTickPaint);

            // The last label is shifted left by half its width so it stays inside the view.
            if (i == rulerInfo.getHorizontalNum() - 1) {
                canvas.drawText(
                        String.valueOf(i + 1),
                        accumulateWidth - textWidth / 2,
                        textBaseline + 25 + 5 + textHeight / 2,
                        textPaint);
            } else {
                canvas.drawText(
                        String.valueOf(i + 1),
                        accumulateWidth,
                        textBaseline + 25 + 5 + textHeight / 2,
                        textPaint);
            }
        }
    }

    private void drawVerticalRuler(Canvas canvas) {
        canvas.drawRect(verticalRect, backgroundPaint);
        // The zero mark and its label sit at the top of the vertical strip.
        canvas.drawLine(0, 0, 25, 0, majorTickPaint);
        canvas.drawText("0", 25 + 5 + textWidth / 2, textBaseline + textHeight / 2, textPaint);

        // Unlike the horizontal ruler, these ticks are not skipped where they overlap the
        // horizontal strip.
        float height = 1.0f * getHeight() / rulerInfo.getVerticalNum() / 5;
        float accumulateHeight = 0;
        for (int i = 0; i < rulerInfo.getVerticalNum(); i++) {
            for (int j = 0; j < 4; j++) {
                accumulateHeight += height;
                canvas.drawLine(0, accumulateHeight, 10, accumulateHeight, minorTickPaint);
            }

            accumulateHeight += height;
            canvas.drawLine(0, accumulateHeight, 25, accumulateHeight, majorTickPaint);
            // The last label is raised by half the text height so it stays inside the view.
            if (i == rulerInfo.getVerticalNum() - 1) {
                canvas.drawText(String.valueOf(i + 1),
                        25 + 5 + textWidth / 2,
                        textBaseline + accumulateHeight - textHeight / 2,
                        textPaint);
            } else {
                canvas.drawText(String.valueOf(i + 1),
                        25 + 5 + textWidth / 2,
                        textBaseline + accumulateHeight,
                        textPaint);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if ( rulerInfo.isLocking() || !rulerInfo.isVisible() ) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {//down select
            selectedDotted = null;
            // Guide values and the touch point are both fractions of the view size, compared along
            // the guide's own axis.
            float x = event.getX() / getWidth();
            float y = event.getY() / getHeight();
            for (DottedInfo info : rulerInfo.getDottedList()) {
                if (info.getType() == RulerType.VERTICAL) {
                    // The first guide within 0.05 wins. Example: a guide at 0.30 and a touch at x
                    // = 0.33 select that guide.
                    if (Math.abs(x - info.getValue()) < 0.05f) {
                        selectedDotted = info;
                        return true;
                    }
                    continue;
                }
                if (Math.abs(y - info.getValue()) < 0.05f) {
                    selectedDotted = info;
                    return true;
                }
            }
            // A new guide starts at value 0 and then follows the finger on later events.
            if (verticalRect.contains(event.getX(), event.getY())) {
                selectedDotted = new DottedInfo(RulerType.VERTICAL, 0);
                rulerInfo.addDottedInfo(selectedDotted);
                return true;
            }
            if (horizontalRect.contains(event.getX(), event.getY())) {
                selectedDotted = new DottedInfo(RulerType.HORIZONTAL, 0);
                rulerInfo.addDottedInfo(selectedDotted);
                return true;
            }
            // Returning false on a miss means this gesture delivers no further events.
            return false;
        }
        if (selectedDotted == null) {
            return false;
        }
        if (selectedDotted.getType() == RulerType.VERTICAL) {
            // Every event after the down, including the release, moves the guide to the pointer.
            selectedDotted.setValue(1.0f * event.getX() / getWidth());
        } else {
            selectedDotted.setValue(1.0f * event.getY() / getHeight());
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (selectedDotted.getType() == RulerType.VERTICAL) {
                // Releasing a vertical guide left of the vertical strip's right edge deletes it;
                // horizontal guides are tested against the horizontal strip's bottom.
                if (selectedDotted.getValue() < 1.0f * verticalRect.right / getWidth()) {
                    rulerInfo.removeDottedInfo(selectedDotted);
                }
            } else {
                if (selectedDotted.getValue() < 1.0f * horizontalRect.bottom / getHeight()) {
                    rulerInfo.removeDottedInfo(selectedDotted);
                }
            }
            // The listener is told only on release or cancel, not on each move.
            if (listener != null) {
                listener.onChange(rulerInfo);
            }
        }
        invalidate();
        return true;
    }

    public void setListener(OnRulerListener listener) {
        this.listener = listener;
    }

    /**
     * Redraws at once; the touch hit areas update on the next draw.
     */
    public void setRulerInfo(RulerInfo rulerInfo) {
        this.rulerInfo.setRuler(rulerInfo);
        this.invalidate();
    }

    public interface OnRulerListener {
        void onChange(RulerInfo info);
    }
}
