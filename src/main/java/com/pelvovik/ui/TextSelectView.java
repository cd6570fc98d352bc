/*
 * Shows a horizontal row of twenty circular colour slots. Slots with a colour in colors are
 * filled, the rest are dashed empty rings, and one slot can be highlighted as selected. onMeasure
 * and onLayout size the row and place the slot rects. onTouchEvent feeds a GestureDetector whose
 * listener records the press; the press's end (tap, fling or lift) runs endPress, which hit-tests
 * touchRect against the slots. A hit on a filled slot updates selectedIndex and reports its colour
 * to mOnItemColorListener, while setIndex moves the selection without notifying.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;

import java.util.ArrayList;

//颜色选择控件

public class TextSelectView extends View {
    /**
     * Zero until the first onLayout, so a hit test before layout gets no slack.
     */
    private int hitTolerance;
    /**
     * Set on the canvas in onDraw to turn on anti-aliasing and bitmap filtering for every draw
     * call.
     */
    private PaintFlagsDrawFilter drawFilter;
    private final int itemWidth = CoreUtils.dpToPixel(32); // 每个可选项的宽度
    private final int itemGap = CoreUtils.dpToPixel(6); // 两个可选项之间的距离
    private final int circleSize = CoreUtils.dpToPixel(25);// 圆圈大小
    private final Paint outlinePaint = new Paint(); // 选中项边框的 Paint

    /**
     * Entry i fills slot i; slots at or past the list size count as empty and can't be selected.
     */
    protected ArrayList<Integer> colors = new ArrayList<>();; // 颜色列表
    private Paint fillPaint = new Paint();
    private Paint emptyPaint = new Paint();
    private GestureDetector gestureDetector; // 手势
    /**
     * Made in initPaints and positioned in onLayout; their count also fixes the measured width.
     */
    private Rect[] itemRects = null; // 所有可选项的区域

    /**
     * onDown centres it horizontally on the finger, and after a hit it is replaced by a copy of
     * the selected slot.
     */
    private Rect touchRect = new Rect(); // 触摸区域
    private final RectF circleBounds = new RectF();
    /**
     * True from onDown until endPress, so a tap already resolved in onSingleTapUp isn't resolved
     * again on ACTION_UP.
     */
    private boolean pressActive = false;
    // 手指按下的坐标：
    private float pressX = -1;
    // 已选 index (item position)
    private int selectedIndex = -1; // 被选 item
    private boolean scrolled = false; // 是否滑动了
    /**
     * Time of the last accepted ACTION_DOWN, used to refuse downs less than 400 ms apart.
     */
    private long lastTouchTime = 0;
    public OnItemCoorListener mOnItemColorListener;

    public interface OnItemCoorListener {
        void onColor(int color);
    }

    private void initPaints(Context context) {
        // 创建可选项的数组
        itemRects = new Rect[20];
        for (int i = 0; i < itemRects.length; i++) {
            itemRects[i] = new Rect();
        }
        fillPaint.setAntiAlias(true);
        emptyPaint.setAntiAlias(true);
        emptyPaint.setStyle(Paint.Style.STROKE);
        emptyPaint.setStrokeWidth(4);
        emptyPaint.setColor(getResources().getColor(R.color.setting_color));
        // Empty slots are dashed rings: 8 px dashes, 8 px gaps, stroke width 4.
        PathEffect effects = new DashPathEffect(new float[]{8, 8}, 0);
        emptyPaint.setPathEffect(effects);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // Outer ring of the selected slot; onDraw replaces its colour with that slot's colour
        // before use.
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(5);
        outlinePaint.setColor(ContextCompat.getColor(context, R.color.color_drag));
        gestureDetector = new GestureDetector(context, new pressGestureListener());

    }

    /**
     * Recentres touchRect on pressX at its current height and hit-tests it; clearing pressActive
     * stops the same press being resolved twice.
     */
    private void endPress() {
        pressActive = false;
        touchRect.offsetTo((int) pressX - itemWidth / 2, touchRect.top);
        findSelectedItem();
    }

    private void findSelectedItem() {
        int i;
        for (i = 0; i < itemRects.length; i++) {

            // touchRect is one item wide and centred where the finger lifted. hitTolerance, half an
            // item width, lets it overhang an item on each side. The first matching slot wins.
            if (touchRect.left >= itemRects[i].left - hitTolerance && touchRect.right < itemRects[i].right + hitTolerance) {
                // For example, with itemWidth 32 px and itemGap 6 px slot 1 spans 39..69; a lift
                // at x=50 gives touchRect 34..66, which fails slot 0 (66 is not below 31+16) and
                // passes slot 1 (34 ≥ 23, 66 < 85).
                selectedIndex = i;
                // A hit on an empty slot clears the selection instead of reporting a colour.
                if (selectedIndex >= colors.size()) {
                    selectedIndex = -1;
                }
                if (selectedIndex >= 0) {
                    mOnItemColorListener.onColor(getColor());
                }
                break;
            }

        }
        // When nothing matched, selectedIndex keeps its old value and touchRect snaps back to that
        // slot.
        updateSelectionRect();
    }

    /**
     * Gives touchRect the selected slot's top and bottom for the next press; does nothing while no
     * slot is selected.
     */
    private void updateSelectionRect() {
        if (selectedIndex < 0) return;
        Rect selRect = itemRects[selectedIndex];
        touchRect = new Rect(selRect);
    }

    /**
     * Reads the colour at selectedIndex, so it only returns a value while a slot is selected.
     */
    public int getColor() {
        return colors.get(selectedIndex);
    }


    @SuppressWarnings("deprecation")
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        // 绘制可选区域
        for (int i = 0, length = itemRects.length; i < length; i++) {
            circleBounds.set(itemRects[i]);
            // The selected slot is skipped here and painted last, with its ring, on top.
            if (i < colors.size()) {
                if (i != selectedIndex) {
                    fillPaint.setColor(colors.get(i));
                    canvas.drawCircle(circleBounds.centerX(), circleBounds.centerY(), circleSize / 2f, fillPaint);
                }
            } else {
                canvas.drawCircle(circleBounds.centerX(), circleBounds.centerY(), circleSize / 2f, emptyPaint);
            }
        }
        // 绘制被选区域
        if (selectedIndex >= 0 && selectedIndex < colors.size()) {
            // 颜色为 0 时不绘制选中项
            if (colors.get(selectedIndex) == 0) {
                return;
            }
            if (selectedIndex < itemRects.length) {
                circleBounds.set(itemRects[selectedIndex]);

                // Ring of radius circleSize/2 with stroke 5, plus an inner disc 10 px smaller in
                // radius, both in the slot colour.
                outlinePaint.setColor(colors.get(selectedIndex));
                fillPaint.setColor(colors.get(selectedIndex));
                canvas.drawCircle(circleBounds.centerX(), circleBounds.centerY(), circleSize / 2f, outlinePaint);
                canvas.drawCircle(circleBounds.centerX(), circleBounds.centerY(), circleSize / 2f - 10, fillPaint);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        int x = 0;
        hitTolerance = itemWidth / 2;
        // Slot i starts at i * (itemWidth + itemGap) and is inset by itemGap/4 on each side over
        // the full height; with 32 px items and a 6 px gap, slot 1 spans 39..69.
        for (int i = 0, count = itemRects.length; i < count; i++) {
            itemRects[i].set(x + itemGap / 4, itemGap / 4, x + itemWidth - itemGap / 4, getHeight() - itemGap / 4);
            x += itemWidth + itemGap;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width fits all twenty slots whatever the parent offers; the height is taken from the
        // spec as given.
        int width = (itemWidth + itemGap) * itemRects.length;
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Returning false on this down drops the rest of the gesture, so a quick second tap
            // selects nothing.
            if (System.currentTimeMillis() - lastTouchTime < 400)
                return false;
            lastTouchTime = System.currentTimeMillis();
        }
        // The detector runs first, so on a tap or fling endPress has already run before the
        // ACTION_UP case below.
        gestureDetector.onTouchEvent(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                performClick();
                // Still active when the gesture ended without a tap or fling, such as after a
                // scroll; the lift point then decides the slot.
                if (pressActive) {
                    pressX = event.getX();
                    endPress();
                }
                scrolled = false;
                break;
        }
        invalidate();
        return true;
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    public TextSelectView(Context context) {
        this(context, null);
    }

    public TextSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints(context);
    }

    private class pressGestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Centres touchRect horizontally on the finger, keeping its previous top and bottom.
         */
        @Override
        public boolean onDown(MotionEvent e) {
            scrolled = false;
            pressActive = true;
            pressX = e.getX();
            touchRect.set((int) pressX - itemWidth / 2, touchRect.top, (int) pressX - itemWidth / 2 + itemWidth, touchRect.bottom);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // A fling resolves the selection where the finger left, at the fling's end event.
            pressX = e2.getX();
            endPress();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            scrolled = true;
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            pressX = e.getX();
            endPress();
            return false;
        }
    }


    /**
     * 添加颜色
     *
     * @param color
     */
    public void setColor(int color) {
        // New colours go to the front and shift the others one slot right; selectedIndex is
        // unchanged, so it now points at whatever colour moved into that slot.
        this.colors.add(0, color);
        invalidate();
    }

    public void setIndex(int index) {
        // Sets the selection directly, with no range check and no listener call.
        this.selectedIndex = index;
        invalidate();
    }

    public void setOnItemColorListener(OnItemCoorListener mOnItemColorListener) {
        this.mOnItemColorListener = mOnItemColorListener;
    }
}
