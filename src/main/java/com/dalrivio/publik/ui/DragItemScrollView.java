/*
 * Draws a horizontal row of equal square items labelled from a styled text array and lets the user
 * drag or tap a larger white selection box along the row, snapping it onto one item. The
 * constructor prepares the paints and the middle start index. onLayout computes every item
 * rectangle and the selection's starting rectangle, so layout must run before drawing or
 * setCheckIndex. Touches pass first through a GestureDetector whose handler moves the selection
 * and re-matches it to an item. Releasing, flinging or tapping snaps the box, may rescale the
 * stored duration by powers of two against a minimum, and notifies the CheckedChangedListener.
 */
package com.dalrivio.publik.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.publik.R;
import com.dalrivio.publik.utils.DialogToastHelper;

public class DragItemScrollView extends View {
    /**
     * Padding in dp that seeds startX in the constructor; onLayout later replaces startX with the
     * centred row's left edge.
     */
    private final int padding = 30;
    /**
     * 选择框
     */
    private Rect selectionRect;
    /**
     * Black 4 px stroke for the outline, which is drawn around the selection only while a touch is
     * in progress.
     */
    private Paint selectionPaint = new Paint();

    private Paint selectedFillPaint = new Paint();
    private Paint selectedTextPaint = new Paint();
    private Rect selectedDrawRect = new Rect();
    /**
     * 选择之后的边框
     */
    private Rect outlineRect = new Rect();
    /**
     * Index of the chosen item; the constructor resets it to the middle item, e.g. ceil(5/2 - 1) =
     * 2 for five labels or 1 for four.
     */
    private int checkIndex = 3;

    private Paint itemBackPaint = new Paint();
    private Paint itemTextPaint = new Paint(); // 未选中

    private CharSequence[] labels = null;
    /**
     * One rectangle per label, all null until onLayout fills them.
     */
    private Rect[] itemRects = null;
    private int itemTextY; // 普通项目的文字 Y坐标
    private int selectedTextY; // 选中的项目的文字Y坐标
    /**
     * Offset from an item's vertical centre to the text baseline that centres the normal label;
     * selectedTextBaseline does the same for the large label.
     */
    private int itemTextBaseline;
    private int startX = 60;
    private int itemSizeNormal = 0; //平时
    private int itemSizeSelected = 0; // 大的时候

    private int halfItemSize;
    private int itemSize;
    private final int itemGap = 4;
    /**
     * 内缩
     */
    private int selectionInset = 0;

    /**
     * Set by onDown and cleared by finishDrag; it makes onDraw add the outline and stops
     * onTouchEvent from finishing a drag that a fling or tap already finished.
     */
    private boolean touching = false;
    /**
     * X of the latest scroll or tap; finishDrag centres the selection on it.
     */
    private float lastTouchX = -1;
    private GestureDetector gestureDetector;// 手势
    /**
     * Result of the last duration check in updateIndex; it keeps its value until a later matching
     * item is checked against a non-zero minDuration.
     */
    private boolean durationTooShort; //是否时间太短了
    private float duration;//当前时间
    /**
     * Zero turns the duration check in updateIndex off.
     */
    private float minDuration = 0;//最小时间

    public void setMinDuration(float duration) {
        minDuration = duration;
    }

    public DragItemScrollView(Context context) {
        this(context, null);
    }

    public DragItemScrollView(Context context,
                              @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragItemScrollView(Context context,
                              @Nullable AttributeSet attrs,
                              int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Labels come from the sArrays attribute, and their count fixes the size of itemRects.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.vepub_extdragarray);
        labels = typedArray.getTextArray(R.styleable.vepub_extdragarray_sArrays);
        typedArray.recycle();
        checkIndex = (int) Math.ceil(labels.length / 2d - 1d);
        itemRects = new Rect[labels.length];
        selectionPaint.setAntiAlias(true);
        selectionPaint.setColor(getResources().getColor(R.color.black));
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setStrokeWidth(4);
        itemBackPaint.setAntiAlias(true);
        itemBackPaint.setColor(getResources().getColor(R.color.vepub_speed_line_button_back_color));
        itemTextPaint.setAntiAlias(true);
        itemTextPaint.setColor(getResources().getColor(R.color.vepub_speed_line_button_text_color));
        itemTextPaint.setTextSize(getResources().getDimension(
                R.dimen.text_size_16));
        Paint.FontMetrics fm = itemTextPaint.getFontMetrics();
        // Half of ascent plus leading plus descent, minus the descent, so adding this to a box's
        // vertical centre gives a baseline that roughly centres the glyphs on it.
        itemTextBaseline = (int) ((Math.abs(fm.ascent) + Math.abs(fm.leading) + Math.abs(fm.descent)) / 2 - Math
                .abs(fm.descent));
        selectedTextPaint.setAntiAlias(true);
        selectedTextPaint.setColor(getResources().getColor(R.color.vepub_public_menu_back_color));
        selectedTextPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.text_size_30));
        fm = selectedTextPaint.getFontMetrics();
        selectedTextBaseline = (int) ((Math.abs(fm.ascent) + Math.abs(fm.leading) + Math.abs(fm.descent)) / 2 - Math
                .abs(fm.descent));
        startX = CoreUtils.dpToPixel(padding);
        gestureDetector = new GestureDetector(context, new GestureHandler());
        itemSizeNormal = getResources().getDimensionPixelSize(R.dimen.speed_item_size_n);
        itemSizeSelected = getResources().getDimensionPixelSize(R.dimen.speed_item_size_p);
        // Half the size difference, so growing an item rectangle by this on every side makes it
        // itemSizeSelected wide, e.g. sizes 100 and 140 give an inset of 20.
        selectionInset = (itemSizeSelected - itemSizeNormal) / 2;
    }

    private int selectedTextBaseline;

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        for (int i = 0, len = itemRects.length; i < len; i++) {
            Rect r = itemRects[i];
            canvas.drawRect(r, itemBackPaint);
            final String text = (String) labels[i];
            int tWidth = (int) itemTextPaint.measureText(text);
            // (2 * right - itemSize) / 2 is the item's horizontal centre, because each rect is
            // exactly itemSize wide; the label is then shifted left by half its width.
            int rightTemp = r.right + r.right - itemSize;
            canvas.drawText(text, (rightTemp) / 2 - tWidth / 2,
                    itemTextY, itemTextPaint);
        }
        // The box is drawn around selectionRect grown by selectionInset, so it overlaps its
        // neighbours while selectionRect itself keeps the normal item size that updateIndex
        // matches against.
        selectedDrawRect.set(
                selectionRect.left - selectionInset,
                selectionRect.top - selectionInset,
                selectionRect.right + selectionInset,
                selectionRect.bottom + selectionInset
        );
        if (touching) {
            outlineRect.set(selectedDrawRect.left - 4,
                    selectedDrawRect.top - 4,
                    selectedDrawRect.right + 4,
                    selectedDrawRect.bottom + 4);
            canvas.drawRect(outlineRect,
                    selectionPaint);
        }
        // Drawn after the items so the box and its label sit on top of any items it overlaps.
        canvas.drawRect(selectedDrawRect, selectedFillPaint);
        {
            final String text = (String) labels[checkIndex];
            int tWidth = (int) selectedTextPaint.measureText(text);
            canvas.drawText(text, (selectedDrawRect.left
                            + (selectedDrawRect.width() - tWidth) / 2),
                    selectedTextY, selectedTextPaint);
        }
    }

    /**
     * 设置时间
     *
     * @param duration
     */
    public void setDuration(float duration) {
        this.duration = duration;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int len = labels.length;
        itemSize = itemSizeNormal;
        // Centres the whole row: width 1000, five items of 100 and gaps of 4 give (1000 - 16 -
        // 500) / 2 = 242 as the first left edge.
        int rowLeft = (getWidth() - ((len - 1) * itemGap) - itemSize * len) / 2;
        startX = rowLeft;
        halfItemSize = itemSize / 2;
        int currLeft = rowLeft;
        for (int i = 0; i < len; i++) {
            int itemTop = (getHeight() - itemSize) / 2;
            int itemBottom = itemTop + itemSize;
            Rect rect = new Rect(currLeft, itemTop, currLeft + itemSize,
                    itemBottom);
            itemRects[i] = rect;
            currLeft += (itemSize + itemGap);
        }
        int centerY = 0;
        // All items share one height and top, so the text Y taken from the checked item serves
        // every label.
        itemTextY = centerY + itemRects[checkIndex].height() / 2
                + itemTextBaseline + itemRects[checkIndex].top;
        // A copy, so dragging moves the selection without moving the item rectangle.
        selectionRect = new Rect(itemRects[checkIndex]);
        this.selectedTextY = this.selectionRect.height() / 2 + centerY
                + selectedTextBaseline + selectionRect.top;

        this.selectedFillPaint.setColor(getResources().getColor(R.color.white));

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector runs first, so a fling or tap-up has already called finishDrag and cleared
        // touching before the ACTION_UP check below; only a release that no detector callback
        // finished is finished here.
        gestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (touching) {
                lastTouchX = event.getX();
                finishDrag();
            }
        }
        this.invalidate();
        // Returning true keeps the whole gesture coming to this view.
        return true;
    }

    private void finishDrag() {
        // Centres the selection on the last touch x before matching it to an item.
        selectionRect.offsetTo((int) lastTouchX - itemSize / 2,
                selectionRect.top);
        touching = false;

        updateIndex(true, true);
    }

    private void updateIndex(boolean check, boolean fix) {
        for (int index = 0, len = itemRects.length; index < len; index++) {
            Rect rect = itemRects[index];
            // Because selectionRect is exactly itemSize wide, this matches when its left edge lies
            // within half an item of the item's left edge; the first such item wins.
            if (selectionRect.left >= rect.left - halfItemSize
                    && selectionRect.right < rect.right + halfItemSize) {
                if (minDuration != 0) {
                    // softNumber becomes 2 to the power of the index step: two items right divides
                    // the duration by 4, two items left multiplies it by 4.
                    int sub = index - checkIndex;
                    float softNumber = 1;
                    if (sub > 0) {
                        for (int i = 0; i < sub; i++) {
                            softNumber *= 2;
                        }
                    } else {
                        for (int i = 0; i < Math.abs(sub); i++) {
                            softNumber /= 2;
                        }
                    }
                    // E.g. duration 10 and minDuration 3: one step right gives 5 and is accepted,
                    // two steps give 2.5 and are refused, leaving checkIndex unchanged.
                    if (duration / softNumber < minDuration) {
                        durationTooShort = true;
                        break;
                    }
                    durationTooShort = false;
                    // The duration is divided in place relative to the previously checked index,
                    // so each accepted change, including those while scrolling, rescales it again.
                    duration /= softNumber;
                }
                checkIndex = index;
                break;
            }
        }
        // Only releases pass true here: they may show the too-short toast, snap the box back onto
        // the checked item and notify the listener; scrolling passes false and only tracks the
        // index.
        if (check) {
            if (durationTooShort)
                DialogToastHelper.showToastRes(getContext(), 0, R.string.video_speed_duration_too_short_to_change, 2000);
            setLocation(fix);
        }
    }

    /**
     * itemRects is filled only in onLayout, so this must run after layout; out-of-range indexes
     * fall back to the middle item, and the listener is not notified.
     */
    public void setCheckIndex(int checkIndex) {
        this.checkIndex = checkIndex;
        if (checkIndex >= labels.length || checkIndex < 0)
            this.checkIndex = (int) Math.ceil(labels.length / 2d - 1d);
        selectionRect = new Rect(itemRects[this.checkIndex]);
        invalidate();
    }

    private void setLocation(boolean fix) {
        Rect rect = itemRects[checkIndex];
        // Replacing selectionRect with a copy of the item rectangle snaps the dragged box back
        // onto the grid.
        selectionRect = new Rect(rect);
        if (checkedListener != null) {
            checkedListener.onCheckedChanged(fix, checkIndex);
        }

    }

    private class GestureHandler extends
            GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Marks the touch so onDraw adds the outline.
            touching = true;
            DragItemScrollView.this.invalidate();
            return true;
        }

        /*
         * (non-Javadoc)
         * @see android.view.GestureDetector.SimpleOnGestureListener#onFling(android.view.MotionEvent,
         * android.view.MotionEvent, float, float)
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {
            // Finishes at lastTouchX, the last scroll position, not where the fling would carry on
            // to.
            finishDrag();
            return true;
        }

        /*
         * (non-Javadoc)
         * @see android.view.GestureDetector.SimpleOnGestureListener#onScroll(android.view.MotionEvent,
         * android.view.MotionEvent, float, float)
         */
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2,
                                float distanceX, float distanceY) {
            // Moves are ignored while the finger is within half an item of either edge of the
            // view, but lastTouchX is still updated.
            if (e2.getX() > (itemSize / 2)
                    && e2.getX() < getWidth() - (itemSize / 2)) {
                // distanceX is the previous minus the current x, so it is negated to move with the
                // finger.
                selectionRect.offset(-(int) distanceX, 0);
                updateIndex(false, true);
            }
            lastTouchX = e2.getX();
            return true;
        }

        /*
         * (non-Javadoc)
         * @see android.view.GestureDetector.SimpleOnGestureListener#onSingleTapUp(android.view.MotionEvent)
         */
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // A tap snaps the selection straight to the tapped item.
            lastTouchX = e.getX();
            finishDrag();
            // finishDrag has already cleared touching, so onTouchEvent does not finish again for
            // this same ACTION_UP.
            return false;
        }

    }

    private CheckedChangedListener checkedListener;

    public void setCheckedChangedListener(CheckedChangedListener listener) {
        this.checkedListener = listener;
    }

    /**
     * Receives the checked index after each release; fix is always true for calls from this view.
     */
    public interface CheckedChangedListener {
        public void onCheckedChanged(boolean fix, int checkIndex);
    }
}
