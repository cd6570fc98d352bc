package com.pelvovik.demo.splice;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.dalrivio.lite.model.SpliceGridMediaInfo;
import com.pelvovik.ui.DragZoomImageView;

/**
 * One cell of the splice over the whole frame: its children are laid out in the cell's rect
 * (fractions of the frame) and it takes only the touches that start there, so the cells can lie
 * one over another in the frame.
 */
public class VideoPreviewLayout extends FrameLayout {
    private final RectF customRect = new RectF(0, 0, 1, 1);
    private SpliceGridMediaInfo bindGrid;
    private DragZoomImageView dragZoomImageView;
    /**
     * Until the cell has been laid out once, its picture takes its first place there.
     */
    private boolean isFirst = true;

    public VideoPreviewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomRect(RectF rect) {
        customRect.set(rect);
        requestLayout();
    }

    /**
     * @return the cell's rect in pixels of this view
     */
    public Rect getCellRect() {
        int w = getWidth();
        int h = getHeight();
        return new Rect(Math.round(customRect.left * w), Math.round(customRect.top * h),
                Math.round(customRect.right * w), Math.round(customRect.bottom * h));
    }

    /**
     * @return the cell in its picture view's coordinates (the view fills the cell)
     */
    public RectF getVideoRectF() {
        Rect cell = getCellRect();
        return new RectF(0, 0, cell.width(), cell.height());
    }

    public void setIsFirst(boolean first) {
        isFirst = first;
    }

    public SpliceGridMediaInfo getBindGrid() {
        return bindGrid;
    }

    public void setBindGrid(SpliceGridMediaInfo bindGrid) {
        this.bindGrid = bindGrid;
    }

    public DragZoomImageView getDragZoomImageView() {
        return dragZoomImageView;
    }

    public void setDragZoomImageView(DragZoomImageView view) {
        dragZoomImageView = view;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        Rect cell = getCellRect();
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            child.measure(MeasureSpec.makeMeasureSpec(cell.width(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cell.height(), MeasureSpec.EXACTLY));
            child.layout(cell.left, cell.top, cell.right, cell.bottom);
        }
        if (isFirst && null != dragZoomImageView && cell.width() > 0) {
            isFirst = false;
            dragZoomImageView.setDefaultMatrix();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN
                && !getCellRect().contains((int) ev.getX(), (int) ev.getY())) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }
}
