package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alvaza.base.cache.ImageResizer;
import com.pelvovik.model.ImageItem;

/**
 * Carries a gallery item dragged out of the album over the editor: its thumbnail follows the
 * finger, and on release the listener learns what was dropped and whether it landed on the media
 * in the player (a picture-in-picture) or elsewhere (a new scene). A release where the drag began
 * drops nothing.
 */
public class DragLibraryView extends FrameLayout {
    private final ImageView thumbView;
    private final Paint pipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect pipRect = new Rect();
    private final int[] location = new int[2];
    private final int touchSlop;
    private final int thumbSize;
    private ImageResizer fetcher;
    private ItemOnClickListener listener;
    private ImageItem item;
    private boolean drawPip;
    private boolean overPip;
    private float downX, downY;
    private boolean moved;

    public DragLibraryView(Context context) {
        this(context, null);
    }

    public DragLibraryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        thumbSize = (int) (72 * context.getResources().getDisplayMetrics().density);
        thumbView = new ImageView(context);
        thumbView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbView.setAlpha(0.8f);
        addView(thumbView, new LayoutParams(thumbSize, thumbSize));
        pipPaint.setStyle(Paint.Style.STROKE);
        pipPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        pipPaint.setColor(Color.rgb(255, 196, 0));
    }

    public void setItemOnClickListener(ItemOnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Where the thumbnails of the dragged items come from.
     */
    public void setGalleryImageFetcher(ImageResizer fetcher) {
        this.fetcher = fetcher;
    }

    /**
     * The media's rect in the player, in screen coordinates: a drop there adds a picture-in-picture.
     */
    public void setPipMediaRect(int left, int top, int width, int height) {
        pipRect.set(left, top, left + width, top + height);
        invalidate();
    }

    /**
     * Whether a drop on the media adds a picture-in-picture (there is a scene to put it on).
     */
    public void setDrawPip(boolean drawPip) {
        this.drawPip = drawPip;
        invalidate();
    }

    /**
     * Starts a drag of the item, its thumbnail at the screen location it was picked up from.
     */
    public void setItem(ImageItem item, int[] location) {
        this.item = item;
        moved = false;
        overPip = false;
        if (fetcher != null && item != null) {
            fetcher.loadImage(item.image, thumbView);
        }
        if (location != null && location.length >= 2) {
            getLocationOnScreen(this.location);
            thumbView.setX(location[0] - this.location[0]);
            thumbView.setY(location[1] - this.location[1]);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float rawX = event.getRawX(), rawY = event.getRawY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = rawX;
                downY = rawY;
                moved = false;
                follow(rawX, rawY);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.abs(rawX - downX) > touchSlop || Math.abs(rawY - downY) > touchSlop) {
                    moved = true;
                }
                follow(rawX, rawY);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                boolean dropped = moved && event.getActionMasked() == MotionEvent.ACTION_UP;
                boolean pip = dropped && drawPip && pipRect.contains((int) rawX, (int) rawY);
                ImageItem dropItem = dropped ? item : null;
                item = null;
                drawPip = false;
                overPip = false;
                invalidate();
                if (listener != null) {
                    listener.onUp(dropItem, pip);
                }
                return true;
            default:
                return true;
        }
    }

    private void follow(float rawX, float rawY) {
        getLocationOnScreen(location);
        thumbView.setX(rawX - location[0] - thumbSize / 2f);
        thumbView.setY(rawY - location[1] - thumbSize / 2f);
        boolean over = drawPip && pipRect.contains((int) rawX, (int) rawY);
        if (over != overPip) {
            overPip = over;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (overPip && !pipRect.isEmpty()) {
            getLocationOnScreen(location);
            canvas.drawRect(pipRect.left - location[0], pipRect.top - location[1],
                    pipRect.right - location[0], pipRect.bottom - location[1], pipPaint);
        }
    }

    public interface ItemOnClickListener {
        /**
         * @param imageItem the item dropped, or null when the drag ended where it began
         * @param isPip     whether it was dropped on the media in the player
         */
        void onUp(ImageItem imageItem, boolean isPip);
    }
}
