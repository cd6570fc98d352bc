/*
 * Shows a horizontal strip of 20 fixed slots, filled from the left with the values in colors;
 * slots past the end of the list are drawn as dashed empty circles. A tap or the end of a drag
 * moves a one-slot-wide selection rect to the finger, and snapToNearestItem picks the slot that
 * contains it and passes that slot's color to the listener. onLayout computes the slot rects and
 * hitSlop that snapping relies on, so selection only works after layout. The selected slot is
 * drawn last, as a ring with an inner dot in its color.
 */
package com.dalrivio.lite.ui.color;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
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

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.lite.R;

import java.util.ArrayList;

public class TextSelectView extends View {

    /**
     * fillPaint draws the filled circles; strokePaint draws the dashed outlines of empty slots.
     */
    private Paint fillPaint = new Paint();
    private Paint strokePaint = new Paint();
    private GestureDetector gestureDetector;
    /**
     * 选中tab记录
     */
    private int selectedIndex = -1;
    private final Paint borderPaint = new Paint();
    /**
     * 每个色块的大小
     */
    private final int itemSize;
    /**
     * 色块之间的间隔
     */
    private final int itemSpacing;
    /**
     * 圆形直径
     */
    private final int circleDiameter;
    /**
     * 色块集合
     */
    protected ArrayList<Integer> colors = new ArrayList<Integer>();
    /**
     * 色块位置信息
     */
    private Rect[] itemRects = null;
    /**
     * Turns on anti-aliasing and bitmap filtering for everything drawn on the canvas.
     */
    private PaintFlagsDrawFilter drawFilter;
    /**
     * 当前选中的色块位置
     */
    private Rect selectedRect = new Rect();
    /**
     * Reused for every slot in onDraw to get circle centers.
     */
    private final RectF tempRect = new RectF();

    /**
     * Tolerance added to each side of a slot when snapping; it is half of itemSize and stays 0
     * until the first layout.
     */
    private int hitSlop;

    /**
     * True from onDown until finishDrag, so ACTION_UP snaps only when a fling or single tap-up has
     * not already done so.
     */
    private boolean pressed = false;
    /**
     * 按下时的x轴坐标
     */
    private float downX = -1f;

    /**
     * 是否正在滑动
     */
    private boolean scrolling = false;

    /**
     * Feeds gestures into the selection: fling and single tap-up finish at the event's x, and
     * scroll only marks the state.
     */
    private class ItemGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            scrolling = false;
            pressed = true;
            downX = e.getX();
            // Centres a one-slot-wide selection rect horizontally on the finger.
            // snapToNearestItem later reads this position.
            selectedRect.set((int) downX - itemSize / 2, selectedRect.top, (int) downX - itemSize / 2 + itemSize, selectedRect.bottom);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // Only the fling's end x is used; its velocity is ignored.
            downX = e2.getX();
            finishDrag();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            // The selection does not follow the scroll; it moves when the finger lifts.
            scrolling = true;
            return true;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            downX = e.getX();
            finishDrag();
            // onTouchEvent ignores this result; pressed is now false, so the following ACTION_UP
            // does not snap a second time.
            return false;
        }

    }

    public TextSelectView(Context context) {
        this(context, null);
    }

    public TextSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // dp sizes are converted to pixels once and fixed for the life of the view.
        itemSize = CoreUtils.dpToPixel(32);
        itemSpacing = CoreUtils.dpToPixel(6);
        circleDiameter = CoreUtils.dpToPixel(25);
        init(context);
    }

    private void init(Context context) {
        /**
         * 假设最多有20个item
         */
        itemRects = new Rect[20];
        // Slot count is fixed at 20; colors past index 19 are never drawn, and onMeasure sizes the
        // width for 20 slots.
        for (int i = 0; i < itemRects.length; i++) {
            itemRects[i] = new Rect();
        }
        fillPaint.setAntiAlias(true);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(4);
        strokePaint.setColor(getResources().getColor(R.color.velite_setting_color));
        // Dashes of 8 px separated by 8 px gaps.
        PathEffect effects = new DashPathEffect(new float[]{8, 8}, 0);
        strokePaint.setPathEffect(effects);
        drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(5);
        borderPaint.setColor(ContextCompat.getColor(context, R.color.velite_color_drag));

        gestureDetector = new GestureDetector(context, new ItemGestureListener());
    }

    private void finishDrag() {
        pressed = false;
        // Recenter the rect on the final x, keeping its top and bottom, as onDown does.
        selectedRect.offsetTo((int) downX - itemSize / 2, selectedRect.top);
        snapToNearestItem();
    }

    /**
     * 将选中的item和手势拖动放下的item对齐
     */
    private void snapToNearestItem() {
        // If no slot matches, selectedIndex is left unchanged and the rect jumps back to the
        // previously selected slot.
        for (int i = 0; i < itemRects.length; i++) {
            final Rect item = itemRects[i];
            // The first slot, scanning left to right, whose edges widened by hitSlop contain the
            // selection rect wins. Example with itemSize 64 and itemSpacing 12: slot 1 spans
            // 79..137. A 64 px rect moved to a touch at x 100 (68..132) fails slot 0, whose right
            // limit is 93, and matches slot 1.
            if (selectedRect.left >= item.left - hitSlop && selectedRect.right < item.right + hitSlop) {
                selectedIndex = i;
                // Landing on an empty slot past the color list clears the selection and sends no
                // callback.
                if (selectedIndex >= colors.size()) {
                    selectedIndex = -1;
                }
                if (selectedIndex >= 0) {
                    // The listener must be set before the user can select, because it is called
                    // here without a check.
                    itemColorListener.onColor(getColor());
                }
                break;
            }
        }
        updateSelectionRect();
    }

    private void updateSelectionRect() {
        // With no selection, selectedRect keeps the finger-centered position.
        if (selectedIndex < 0) {
            return;
        }
        final Rect item = itemRects[selectedIndex];
        // A new Rect is used, so later offsetTo calls move the selection without moving the slot
        // rect.
        selectedRect = new Rect(item);
    }

    public int getColor() {
        // Throws IndexOutOfBoundsException when selectedIndex is -1 or not below colors.size().
        return colors.get(selectedIndex);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        int size = itemRects.length;
        for (int i = 0; i < size; i++) {
            tempRect.set(itemRects[i]);
            // The selected slot is skipped here and painted after the loop.
            if (i < colors.size()) {//实心圈
                if (i != selectedIndex) {
                    fillPaint.setColor(colors.get(i));
                    canvas.drawCircle(tempRect.centerX(), tempRect.centerY(), circleDiameter / 2.0f, fillPaint);
                }
            } else {//空心圈
                canvas.drawCircle(tempRect.centerX(), tempRect.centerY(), circleDiameter / 2.0f, strokePaint);
            }
        }
        // A selected color of Color.TRANSPARENT leaves its slot blank; the itemRects bound matters
        // because setIndex accepts any index.
        if (selectedIndex >= 0 && selectedIndex < colors.size() && colors.get(selectedIndex) != Color.TRANSPARENT && selectedIndex < itemRects.length) {
            tempRect.set(itemRects[selectedIndex]);
            borderPaint.setColor(colors.get(selectedIndex));
            fillPaint.setColor(colors.get(selectedIndex));
            canvas.drawCircle(tempRect.centerX(), tempRect.centerY(), circleDiameter / 2.0f, borderPaint);
            // The ring is stroked 5 px wide at the full radius and the dot is 10 px smaller; with
            // a diameter of 50 that is radius 25 for the ring and 15 for the dot.
            canvas.drawCircle(tempRect.centerX(), tempRect.centerY(), circleDiameter / 2.0f - 10, fillPaint);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        hitSlop = itemSize / 2;
        final int size = itemRects.length;
        int xPosition = 0;
        for (int i = 0; i < size; i++) {
            final Rect rect = itemRects[i];
            // Slots are inset by a quarter of itemSpacing: with itemSize 64 and itemSpacing 12 the
            // inset is 3 px, so slot 0 spans 3..61 and each later slot starts 76 px further right.
            int itemSpacing = this.itemSpacing / 2;
            rect.set(itemSpacing / 2 + xPosition, itemSpacing / 2, xPosition + itemSize - itemSpacing / 2,
                    getHeight() - itemSpacing / 2);
            xPosition += itemSize + this.itemSpacing;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width spec is ignored; the width is always one itemSize plus itemSpacing per slot.
        setMeasuredDimension((itemSize + itemSpacing) * itemRects.length, MeasureSpec.getSize(heightMeasureSpec));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A DOWN within 400 ms of the last accepted DOWN returns false, so the rest of that
            // gesture never reaches this view or the detector.
            if (System.currentTimeMillis() - lastClickTime < 400) {
                return false;
            } else {
                lastClickTime = System.currentTimeMillis();
            }
        }
        gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Lets accessibility services treat the release as a click.
            performClick();
            // Snap on release only if no fling or single tap-up has already done it.
            if (pressed) {
                downX = event.getX();
                finishDrag();
            }
            scrolling = false;
        }
        // Redraw on every event, since selection state may have changed.
        invalidate();
        return true;
    }

    /**
     * Time of the last accepted ACTION_DOWN, used by the 400 ms guard.
     */
    private long lastClickTime = 0;

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * 添加一个颜色
     */
    public void setColor(int color) {
        // The color is prepended, shifting existing colors one slot right; selectedIndex is not
        // adjusted, so it now refers to whichever color sits in that slot.
        colors.add(0, color);
        invalidate();
    }

    /**
     * 设置选中的颜色下标
     */
    public void setIndex(int index) {
        // No range check and no listener call; an out-of-range index draws no selection but makes
        // getColor throw.
        selectedIndex = index;
        invalidate();
    }

    /**
     * snapToNearestItem calls this without a null check.
     */
    public ItemColorListener itemColorListener;

    /**
     * 颜色监听
     */
    public void setOnItemColorListener(ItemColorListener itemColorListener) {
        this.itemColorListener = itemColorListener;
    }

    /**
     * 颜色监听
     */
    public interface ItemColorListener {
        void onColor(int color);
    }

}
