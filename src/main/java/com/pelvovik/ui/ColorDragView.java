/*
 * Draws a horizontal strip of round color swatches, one per palette entry, and lets the user pick
 * one by tapping or dragging. onLayout places the swatch cells left to right. onDraw paints them,
 * plus an optional rounded outline around the selected cell. Touches go through onTouchEvent into
 * a GestureDetector whose listener moves an invisible thumb rectangle to the finger. When the
 * gesture ends, endDrag matches the thumb against the cells, snaps it to the winner and, unless
 * the gesture scrolled, reports the color and index to the listener. setSelectColor and setIndex
 * change the selection from code without calling the listener.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.dalrivio.publik.ui.ColorPicker;
import com.alvaza.base.lib.utils.CoreUtils;

/**
 * 类说明：颜色拖动选择控件
 */
public class ColorDragView extends View {
    /**
     * Fill paint for the swatch circles; onDraw swaps its color for each swatch.
     */
    private final Paint circlePaint = new Paint();
    /**
     * Width of each swatch cell. Half of it becomes touchSlop in onLayout and the thumb's offset
     * from the finger in onDown.
     */
    private final int swatchWidth = CoreUtils.dpToPixel(32);
    /**
     * Diameter of the drawn circle, smaller than the cell so the circle sits inside the cell and
     * inside the selection outline.
     */
    private final int swatchSize = CoreUtils.dpToPixel(25);
    /**
     * Space between cells; onLayout also trims a quarter of it from every side of each cell
     * rectangle.
     */
    private final int swatchGap = CoreUtils.dpToPixel(6);
    /**
     * Corner radius of the selection outline drawn around the selected cell.
     */
    private final int cornerRadius = CoreUtils.dpToPixel(16);
    private final RectF tmpRect = new RectF();
    /**
     * One color per cell. swatchRects is sized from this once in initColors, and onDraw and
     * onLayout index the two arrays together, so their lengths must stay equal.
     */
    protected int[] colors;
    /**
     * Widening applied to each cell on both sides when matching the thumb; it stays zero until the
     * first onLayout sets it.
     */
    private int touchSlop;
    private PaintFlagsDrawFilter drawFilter;
    /**
     * Index into colors, starting at the fourth entry; -1 means no selection, which setSelectColor
     * sets on a miss.
     */
    private int selectedIndex = 3;
    private boolean showSelect = false;
    private final Paint strokePaint = new Paint();
    /**
     * Cell rectangles in view coordinates, filled in by onLayout and read by drawing and by thumb
     * matching.
     */
    private Rect[] swatchRects = null;
    /**
     * onDown centres this on the finger and snapThumb replaces it with a copy of the chosen cell;
     * matching reads only its left and right edges.
     */
    private Rect thumbRect = new Rect();
    /**
     * True from onDown until a tap, a fling or the final ACTION_UP ends the gesture; it keeps
     * ACTION_UP from resolving the same gesture twice.
     */
    private boolean dragging = false;
    private float touchX = -1;
    private GestureDetector gestureDetector;
    /**
     * Set once the gesture moves. snapThumb then skips the listener callback, and ACTION_UP clears
     * the flag.
     */
    private boolean scrolling = false;
    private ColorPicker.ColorChangeListener colorListener;
    /**
     * Half the display width in pixels, read once at construction rather than from the view's own
     * width; setSelectColor subtracts it to centre the chosen cell.
     */
    private int halfScreenWidth;
    /**
     * Time of the last accepted ACTION_DOWN, used to drop any down that arrives within 400 ms of
     * it.
     */
    private long lastTouchTime = 0;

    public ColorDragView(Context context) {
        this(context, null);
    }

    public ColorDragView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorDragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initColors(context);
    }

    /**
     * Fills the default palette when none is present, then creates one cell rectangle per color
     * and sets up the paints, draw filter and gesture detector.
     */
    private void initColors(Context context) {
        if (colors == null || colors.length == 0) {
            colors = new int[]{Color.parseColor("#ffffff"), Color.parseColor("#000000"),// 黑白

                    Color.parseColor("#fe7978"), Color.parseColor("#ff4947"),
                    Color.parseColor("#ff0015"),  Color.parseColor("#d6171a"),
                    Color.parseColor("#ad1a17"),// 红

                    Color.parseColor("#ff9e78"), Color.parseColor("#ff7348"), Color.parseColor("#ff610f"),
                    Color.parseColor("#e66a11"), Color.parseColor("#d44b19"),// 橙

                    Color.parseColor("#ff78ad"), Color.parseColor("#ff479a"),
                    Color.parseColor("#ff0094"),  Color.parseColor("#ed095f"),
                    Color.parseColor("#cc1960"),// 枚红色

                    Color.parseColor("#ffeb77"), Color.parseColor("#fedd6b"),
                    Color.parseColor("#ffee15"), Color.parseColor("#ffd313"), Color.parseColor("#eada20"),// 黄

                    Color.parseColor("#ace77c"), Color.parseColor("#89ff6b"),
                    Color.parseColor("#24ff11"), Color.parseColor("#92ff1d"), Color.parseColor("#3cc747"),// 绿

                    Color.parseColor("#5ff9fb"), Color.parseColor("#2ce7fd"),
                    Color.parseColor("#19ffe6"), Color.parseColor("#87f3e0"), Color.parseColor("#13add7"),// 青

                    Color.parseColor("#6aa4f9"), Color.parseColor("#7388ff"),
                    Color.parseColor("#061dff"), Color.parseColor("#3564fb"), Color.parseColor("#432efa"),// 蓝

                    Color.parseColor("#9e70f7"), Color.parseColor("#b773ff"),
                    Color.parseColor("#8911fa"), Color.parseColor("#9d20fb"), Color.parseColor("#ce19ff"),// 紫


                    Color.parseColor("#fee3ef"), Color.parseColor("#e7d3d7"), Color.parseColor("#e5c5d0"),
                    Color.parseColor("#ffcbdf"), Color.parseColor("#ffa3c3"),
                    Color.parseColor("#fee3e3"), Color.parseColor("#e7d6d2"), Color.parseColor("#e4c7c6"),
                    Color.parseColor("#f6b8b5"), Color.parseColor("#fea7a3"),
                    Color.parseColor("#ffeadb"), Color.parseColor("#faead3"), Color.parseColor("#e0b79e"),
                    Color.parseColor("#edae93"), Color.parseColor("#ffcca2"),
                    Color.parseColor("#ffffe5"), Color.parseColor("#e1dec5"), Color.parseColor("#e5e1a4"),
                    Color.parseColor("#eada84"), Color.parseColor("#f9ffa3"),
                    Color.parseColor("#e3ffda"), Color.parseColor("#c9d5c1"), Color.parseColor("#a5ccae"),
                    Color.parseColor("#92d29f"), Color.parseColor("#bdffa3"),
                    Color.parseColor("#e1fdff"), Color.parseColor("#c0d8d8"), Color.parseColor("#aad1d1"),
                    Color.parseColor("#80dcd8"), Color.parseColor("#a9f9fe"),
                    Color.parseColor("#e6eaff"), Color.parseColor("#c2c5d6"), Color.parseColor("#b2bfd5"),
                    Color.parseColor("#99afe4"), Color.parseColor("#a9d6ff"),
                    Color.parseColor("#f3e3ff"), Color.parseColor("#d5c1d5"), Color.parseColor("#b49ccc"),
                    Color.parseColor("#bd99e3"), Color.parseColor("#cea9ff"),

                    Color.parseColor("#bd605f"), Color.parseColor("#a53c3c"), Color.parseColor("#7f2b2c"),
                    Color.parseColor("#682f2e"), Color.parseColor("#69130f"),
                    Color.parseColor("#c07452"), Color.parseColor("#a55d3c"), Color.parseColor("#8b523f"),
                    Color.parseColor("#5e3520"), Color.parseColor("#4c2615"),
                    Color.parseColor("#bd607e"), Color.parseColor("#a53c70"), Color.parseColor("#7f2b61"),
                    Color.parseColor("#672147"), Color.parseColor("#69134e"),
                    Color.parseColor("#d1c02a"), Color.parseColor("#9d9237"), Color.parseColor("#938021"),
                    Color.parseColor("#645126"), Color.parseColor("#3d2e17"),
                    Color.parseColor("#61b254"), Color.parseColor("#559034"), Color.parseColor("#246d22"),
                    Color.parseColor("#22552b"), Color.parseColor("#24381c"),
                    Color.parseColor("#48a6b2"), Color.parseColor("#349089"), Color.parseColor("#2d6877"),
                    Color.parseColor("#225352"), Color.parseColor("#193847"),
                    Color.parseColor("#4960ac"), Color.parseColor("#29598a"), Color.parseColor("#3a4e77"),
                    Color.parseColor("#0c1765"), Color.parseColor("#000949"),
                    Color.parseColor("#8f5eb2"), Color.parseColor("#6a348b"), Color.parseColor("#552a60"),
                    Color.parseColor("#461c70"), Color.parseColor("#36035b"),


                    Color.parseColor("#c0c0c0"), Color.parseColor("#808080"), Color.parseColor("#3e3f3e")  // 灰色

            };
        }
        // Rectangles are allocated here but stay empty until onLayout positions them.
        swatchRects = new Rect[colors.length];
        for (int i = 0; i < swatchRects.length; i++) {
            swatchRects[i] = new Rect();
        }

        circlePaint.setAntiAlias(true);
        // Clears no paint flags and sets anti-aliasing and bitmap filtering on every paint drawn
        // through a canvas that uses this filter.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        // Outline width of 5 raw pixels, unlike the dp-based sizes above.
        strokePaint.setStrokeWidth(5f);
        strokePaint.setColor(ContextCompat.getColor(context, R.color.color_drag));

        halfScreenWidth = CoreUtils.getMetrics().widthPixels / 2;
        gestureDetector = new GestureDetector(context, new pressGestureListener());
    }

    /**
     * Gesture callbacks that move the thumb, decide when a gesture ends and record whether it
     * counted as a scroll.
     */
    private class pressGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            // A new gesture starts a drag with the scroll flag cleared.
            scrolling = false;
            dragging = true;
            touchX = e.getX();
            // Centres the thumb on the finger while keeping its width and top: a touch at x = 100
            // with 32 px cells puts its left edge at 84.
            thumbRect.offsetTo((int) touchX - swatchWidth / 2, thumbRect.top);
            // Returning true here lets the detector go on to report scroll, fling and tap events
            // for this gesture.
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling ends the gesture at once; onScroll has usually set scrolling by now, so
            // snapThumb reports nothing.
            endDrag();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Only flags the movement. The thumb stays where onDown put it, so a dragged gesture
            // is matched at its down position.
            scrolling = true;
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap resolves with scrolling still false, so the listener is told. endDrag clears
            // dragging, so ACTION_UP does not match again.
            touchX = e.getX();
            endDrag();
            // onTouchEvent ignores this return value.
            return false;
        }
    }

    private void endDrag() {
        dragging = false;
        updateSelectedIndex();
    }

    /**
     * Picks the first cell whose span, widened by touchSlop on both sides, holds both thumb edges.
     * With 32 px cells, 6 px gaps and touchSlop 16, cell i runs from 38i+1 to 38i+31, and a 30 px
     * thumb matches it when its left edge lies in [38i-15, 38i+17). A left edge of 84 fails cell 1
     * (114 is not below 85) and matches cell 2. A thumb in the 6 px band between two ranges
     * matches nothing, and the previous index stays.
     */
    private void updateSelectedIndex() {
        for (int i = 0; i < swatchRects.length; i++) {
            Rect rect = swatchRects[i];
            if (thumbRect.left >= rect.left - touchSlop && thumbRect.right < rect.right + touchSlop) {
                selectedIndex = i;
                break;
            }
        }
        // The thumb snaps even when nothing matched, which returns it to the cell already
        // selected.
        snapThumb();
    }

    /**
     * Replaces the thumb with a copy of the selected cell and notifies the listener only for
     * gestures that did not scroll. While the index is -1 it does nothing, so the thumb keeps its
     * last position.
     */
    private void snapThumb() {
        if (selectedIndex < 0) {
            return;
        }
        Rect rect = swatchRects[selectedIndex];
        // A fresh copy, so later offsetTo calls on the thumb never move the cell rectangle itself.
        thumbRect = new Rect(rect);
        if (colorListener != null && !scrolling)
            colorListener.getColor(colors[selectedIndex], selectedIndex);
    }

    /**
     * Falls back to black when no valid index is selected, for example after setSelectColor found
     * no match.
     */
    public int getColor() {
        return colors != null && selectedIndex >= 0 && colors.length > selectedIndex
                ? colors[selectedIndex] : Color.BLACK;
    }

    public int getIndex() {
        return selectedIndex;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Applies anti-aliasing and bitmap filtering to every paint used below; the thumb itself
        // is not drawn here.
        canvas.setDrawFilter(drawFilter);

        int count = swatchRects.length;
        for (int i = 0; i < count; i++) {
            tmpRect.set(swatchRects[i]);
            // Opaque black gets a white circle 1 px larger in radius underneath, leaving a thin
            // white ring around it.
            if (colors[i] == Color.BLACK) {
                circlePaint.setColor(Color.WHITE);
                canvas.drawCircle(tmpRect.centerX(), tmpRect.centerY(), swatchSize / 2f + 1f, circlePaint);
            }
            circlePaint.setColor(colors[i]);
            canvas.drawCircle(tmpRect.centerX(), tmpRect.centerY(), swatchSize / 2f, circlePaint);
        }
        if (showSelect) {
            // Skips -1 and any index from setIndex that lies beyond the palette.
            if (selectedIndex >= 0 && selectedIndex < swatchRects.length) {
                tmpRect.set(swatchRects[selectedIndex]);
                canvas.drawRoundRect(tmpRect, cornerRadius, cornerRadius, strokePaint);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int t, int r, int b) {
        super.onLayout(changed, left, t, r, b);
        // Half a cell width of tolerance on each side for thumb matching.
        touchSlop = swatchWidth / 2;
        int offsetx = 0;
        int count = colors.length;
        for (int i = 0; i < count; i++) {
            // Cells sit at a fixed pitch of swatchWidth + swatchGap and span the full height minus
            // gap/4 on each side; with 32 px cells and 6 px gaps, cell 2 spans 77 to 107 and is
            // inset 1 px top and bottom.
            swatchRects[i].set(swatchGap / 4 + offsetx, 0 + swatchGap / 4,
                    offsetx + swatchWidth - swatchGap / 4, getHeight() - swatchGap / 4);
            offsetx += swatchWidth + swatchGap;
        }
        // Index -1 gives the thumb the size of the first swatch. Any larger index must be inside
        // the palette, or this throws.
        if (swatchRects.length > 0)
            thumbRect.set(swatchRects[Math.max(selectedIndex, 0)]);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width gives every cell its full pitch plus three spare cell widths and one gap: ten
        // colors at 32 px with 6 px gaps give 380 + 96 + 6 = 482 px. The width spec is ignored,
        // and the height is the spec's size whatever its mode.
        setMeasuredDimension((swatchWidth + swatchGap) * colors.length + swatchWidth * 3 + swatchGap,
                MeasureSpec.getSize(heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Drops a gesture that starts within 400 ms of the last accepted one. Returning false on
        // ACTION_DOWN means the rest of that gesture is not delivered either.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (System.currentTimeMillis() - lastTouchTime < 400) {
                return false;
            }

            // Only accepted downs restart the 400 ms window.
            lastTouchTime = System.currentTimeMillis();
        }
        // The detector runs first so a tap or fling can end the drag before the ACTION_UP handling
        // below.
        gestureDetector.onTouchEvent(event);

        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Reports a click for accessibility on every release.
            performClick();
            // Still dragging means neither a tap nor a fling ended the gesture, as with a slow
            // drag, so it is resolved here. scrolling is cleared only afterwards, so a scrolled
            // drag is matched without a callback.
            if (dragging) {
                touchX = event.getX();
                endDrag();
            }
            scrolling = false;
        }
        // Redraws after every event so the outline follows the selection.
        invalidate();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * The listener receives the color and its index when snapThumb resolves a gesture that did not
     * scroll.
     */
    public void setColorChangedListener(ColorPicker.ColorChangeListener l) {
        colorListener = l;
    }

    /**
     * Stored as given; the thumb and listener are left alone. onDraw and getColor skip an
     * out-of-range value, and the next onLayout sizes the thumb from this cell.
     */
    public void setIndex(int index) {
        selectedIndex = index;
        invalidate();
    }

    /**
     * Exact int match, alpha included. Returns a scroll offset that puts the swatch near screen
     * centre: index 20 with 32 px swatches, 6 px gaps and a 540 px half screen gives 760 - 540 = 220. The
     * result is clamped at 0. With no match, the index becomes -1 but the offset is computed from
     * the previous index.
     */
    public int setSelectColor(int color) {
        int oldIndex = selectedIndex;
        // Reset first so a miss leaves -1: onDraw hides the outline, getColor returns black, and
        // snapThumb does nothing until a gesture or setIndex picks an index.
        selectedIndex = -1;
        for (int i = 0; i < colors.length; i++) {
            if (colors[i] == color) {
                selectedIndex = i;
                break;
            }
        }
        invalidate();
        int index = selectedIndex >= 0 ? selectedIndex * (swatchWidth + swatchGap) - halfScreenWidth : oldIndex * (swatchWidth + swatchGap) - halfScreenWidth;
        return Math.max(index, 0);
    }

    /**
     * Turns the outline around the selected cell on or off and redraws.
     */
    public void setShowSelect(boolean showSelect) {
        this.showSelect = showSelect;
        invalidate();
    }
}
