/*
 * Lays out the palette in rows of at most eight equal square cells across the width and measures
 * its height from the row count. It draws each colour as a dot, rings the checked one, and maps a
 * lifted finger back to a cell. setColorArr and setCheckId keep checkId inside the palette or at
 * -1. onDraw, onMeasure and onTouchEvent share the cell math of columns and cellSize.
 */
package com.dalrivio.publik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A panel of colour swatches, up to eight to a row; tapping one checks it and tells the listener
 * its colour and place in the palette.
 */
public class ExtColorPicker extends View {
    /**
     * With fewer colours than this, a row holds only as many cells as there are colours, so the
     * cells grow.
     */
    private static final int MAX_COLUMNS = 8;
    /**
     * Default palette, replaced wholesale by setColorArr.
     */
    private int[] colors = new int[]{
            Color.parseColor("#ffffff"), Color.parseColor("#cccccc"), Color.parseColor("#888888"),
            Color.parseColor("#484848"), Color.parseColor("#000000"), Color.parseColor("#fe7978"),
            Color.parseColor("#ff0015"), Color.parseColor("#ad1a17"), Color.parseColor("#ff9e78"),
            Color.parseColor("#ff610f"), Color.parseColor("#d44b19"), Color.parseColor("#ff78ad"),
            Color.parseColor("#ff0094"), Color.parseColor("#cc1960"), Color.parseColor("#ffeb77"),
            Color.parseColor("#ffee15"), Color.parseColor("#e8ce6b"), Color.parseColor("#f9b73c"),
            Color.parseColor("#b2f27a"), Color.parseColor("#3ccc3c"), Color.parseColor("#1a8a35"),
            Color.parseColor("#7ae0f2"), Color.parseColor("#1fb0ef"), Color.parseColor("#0a7fd6"),
            Color.parseColor("#1550d6"), Color.parseColor("#0b2a8a"), Color.parseColor("#b98cf2"),
            Color.parseColor("#8a3cf0"), Color.parseColor("#5a1a9e"), Color.parseColor("#c69c6d"),
            Color.parseColor("#8b5a2b"), Color.parseColor("#4e3320")};
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * -1 means no swatch is checked.
     */
    private int checkId = -1;
    private ColorPicker.ColorChangeListener listener;

    public ExtColorPicker(Context context) {
        this(context, null);
    }

    public ExtColorPicker(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
        ringPaint.setColor(Color.parseColor("#ffb400"));
    }

    public void setColorArr(int[] colors) {
        // A null array becomes empty, and a check past the new end is cleared so onDraw never
        // rings a missing swatch.
        this.colors = colors == null ? new int[0] : colors;
        if (checkId >= this.colors.length) {
            checkId = -1;
        }
        // The row count may change, so the height is measured again.
        requestLayout();
        invalidate();
    }

    public void setColorListener(ColorPicker.ColorChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Checks the swatch at position (-1 or a place outside the palette checks none).
     */
    public void setCheckId(int position) {
        checkId = position >= 0 && position < colors.length ? position : -1;
        invalidate();
    }

    public int getCheckId() {
        return checkId;
    }

    private int columns() {
        // At least 1, so an empty palette never divides by zero.
        return Math.max(1, Math.min(MAX_COLUMNS, colors.length));
    }

    private float cellSize() {
        return (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) columns();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // Rows round up, e.g. 32 colours in 8 columns make 4 rows and 9 colours make 2.
        int rows = (colors.length + columns() - 1) / columns();
        // Height is rows times the cell width, so cells are square, e.g. 400 px wide with no
        // padding and 4 rows wants 200 px.
        int wanted = (int) ((width - getPaddingLeft() - getPaddingRight()) / (float) columns() * rows)
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(wanted, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cell = cellSize();
        // Dots fill 70% of a cell; the ring sits 1.5 stroke widths outside the dot.
        float radius = cell * 0.35f;
        for (int i = 0; i < colors.length; i++) {
            // Row-major placement: colour 10 with 8 columns lands in column 2 of row 1.
            float cx = getPaddingLeft() + (i % columns() + 0.5f) * cell;
            float cy = getPaddingTop() + (i / columns() + 0.5f) * cell;
            paint.setColor(colors[i]);
            canvas.drawCircle(cx, cy, radius, paint);
            if (i == checkId) {
                canvas.drawCircle(cx, cy, radius + ringPaint.getStrokeWidth() * 1.5f, ringPaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the up picks a swatch; other actions are consumed so the rest of the gesture still
        // comes here.
        if (event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        float cell = cellSize();
        // Before layout the width is 0, so no cell can be found.
        if (cell <= 0) {
            return true;
        }
        int column = (int) ((event.getX() - getPaddingLeft()) / cell);
        int row = (int) ((event.getY() - getPaddingTop()) / cell);
        int position = row * columns() + column;
        // Rejects touches past the last column, above the first row or beyond the last swatch of a
        // short final row.
        if (column >= 0 && column < columns() && row >= 0 && position < colors.length) {
            checkId = position;
            invalidate();
            if (listener != null) {
                listener.getColor(colors[position], position);
            }
        }
        return true;
    }
}
