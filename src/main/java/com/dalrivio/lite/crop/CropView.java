package com.dalrivio.lite.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * The crop box over a video preview. The photo (the frame, in its own pixels) fills the view
 * keeping its shape; the box is drawn with a border, corner handles and third lines, and the rest
 * is shaded. Dragging a corner or an edge resizes the box within the photo (keeping the aspect
 * when one is set), dragging inside moves it, and a tap reports onPlayState. getCrop() gives the
 * box in photo pixels, getCropF() as fractions of the photo.
 */
public class CropView extends View {

    public interface ICropListener {

        /** The box was moved or resized. */
        void onMove();

        /** A tap on the view (play or pause). */
        void onPlayState();
    }

    private static final int NONE = 0;
    private static final int MOVE = 1;
    private static final int LEFT = 2;
    private static final int TOP = 4;
    private static final int RIGHT = 8;
    private static final int BOTTOM = 16;

    private final RectF photo = new RectF();
    private final RectF crop = new RectF();
    private final RectF shown = new RectF();
    private final RectF box = new RectF();
    private int angle;
    /** Width over height the box keeps; 0 is free. */
    private float aspect;
    private boolean canMove = true;
    private boolean lockSize;
    private String aspectText;
    private Bitmap stateBmp;
    private ICropListener listener;

    private final Paint shadePaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final int touchSlop;

    private int drag = NONE;
    private float downX;
    private float downY;
    private float lastX;
    private float lastY;
    private boolean moved;

    public CropView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        shadePaint.setColor(0x99000000);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(2 * density);
        borderPaint.setColor(Color.WHITE);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(density);
        linePaint.setColor(0x99FFFFFF);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setStrokeWidth(4 * density);
        cornerPaint.setColor(Color.WHITE);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(14 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setShadowLayer(2 * density, 0, 0, Color.BLACK);
    }

    /**
     * @param crop   the box, in photo pixels
     * @param bounds the photo, in its pixels; the box stays inside it
     * @param angle  the turn the photo is shown with; at 90 and 270 its width and height swap
     */
    public void initialize(RectF crop, RectF bounds, int angle) {
        this.angle = ((angle % 360) + 360) % 360;
        if (this.angle == 90 || this.angle == 270) {
            photo.set(bounds.left, bounds.top, bounds.left + bounds.height(), bounds.top + bounds.width());
        } else {
            photo.set(bounds);
        }
        this.crop.set(crop);
        if (!this.crop.intersect(photo) || this.crop.isEmpty()) {
            this.crop.set(photo);
        }
        drag = NONE;
        invalidate();
    }

    /** The box in photo pixels. */
    public RectF getCrop() {
        return new RectF(crop);
    }

    /** The box as fractions of the photo (0..1). */
    public RectF getCropF() {
        if (photo.isEmpty()) {
            return new RectF();
        }
        return new RectF((crop.left - photo.left) / photo.width(), (crop.top - photo.top) / photo.height(),
                (crop.right - photo.left) / photo.width(), (crop.bottom - photo.top) / photo.height());
    }

    /** The photo the box lies on, in its pixels. */
    public RectF getPhoto() {
        return new RectF(photo);
    }

    /** The box keeps width : height = w : h from the next drag on; the box itself stays. */
    public void setAspect(float w, float h) {
        aspect = (w > 0 && h > 0) ? w / h : 0;
    }

    /** The box takes width : height = w : h: the largest such box inside the current one, centred. */
    public void applyAspect(float w, float h) {
        setAspect(w, h);
        if (aspect > 0 && !crop.isEmpty()) {
            float cw = crop.width();
            float ch = cw / aspect;
            if (ch > crop.height()) {
                ch = crop.height();
                cw = ch * aspect;
            }
            float cx = crop.centerX();
            float cy = crop.centerY();
            crop.set(cx - cw / 2, cy - ch / 2, cx + cw / 2, cy + ch / 2);
        }
        invalidate();
        notifyMove();
    }

    /** The label drawn over the box (empty or null for none). */
    public void applyAspectText(String text) {
        aspectText = text;
        invalidate();
    }

    public void applySquareAspect() {
        applyAspect(1, 1);
    }

    public void applyFreeAspect() {
        aspect = 0;
        invalidate();
    }

    /** Whether dragging inside the box moves it. */
    public void setCanMove(boolean canMove) {
        this.canMove = canMove;
    }

    /** A locked box keeps its size: corners and edges don't resize it. */
    public void setLockSize(boolean lockSize) {
        this.lockSize = lockSize;
    }

    /** Ends a drag in progress: no corner or edge stays held (the view was hidden meanwhile). */
    public void setUnAbleBorder() {
        drag = NONE;
        moved = false;
        invalidate();
    }

    /** The play/pause mark drawn in the middle of the box; null for none. */
    public void setStatebmp(Bitmap bmp) {
        stateBmp = bmp;
        invalidate();
    }

    /** The colour of the shade outside the box. */
    public void setOverlayShadowColor(int color) {
        shadePaint.setColor(color);
        invalidate();
    }

    public void setIcropListener(ICropListener listener) {
        this.listener = listener;
    }

    /** View pixels per photo pixel, the photo centred in the view; fills shown. */
    private float mapPhoto() {
        float scale = Math.min(getWidth() / photo.width(), getHeight() / photo.height());
        float w = photo.width() * scale;
        float h = photo.height() * scale;
        float x = (getWidth() - w) / 2;
        float y = (getHeight() - h) / 2;
        shown.set(x, y, x + w, y + h);
        return scale;
    }

    private void mapCrop(float scale) {
        box.set(shown.left + (crop.left - photo.left) * scale, shown.top + (crop.top - photo.top) * scale,
                shown.left + (crop.right - photo.left) * scale, shown.top + (crop.bottom - photo.top) * scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (photo.isEmpty() || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        mapCrop(mapPhoto());
        int w = getWidth();
        int h = getHeight();
        canvas.drawRect(0, 0, w, box.top, shadePaint);
        canvas.drawRect(0, box.bottom, w, h, shadePaint);
        canvas.drawRect(0, box.top, box.left, box.bottom, shadePaint);
        canvas.drawRect(box.right, box.top, w, box.bottom, shadePaint);

        float tw = box.width() / 3;
        float th = box.height() / 3;
        for (int i = 1; i < 3; i++) {
            canvas.drawLine(box.left + tw * i, box.top, box.left + tw * i, box.bottom, linePaint);
            canvas.drawLine(box.left, box.top + th * i, box.right, box.top + th * i, linePaint);
        }
        borderPaint.setColor(drag != NONE && drag != MOVE ? 0xFFFFC53D : Color.WHITE);
        canvas.drawRect(box, borderPaint);
        if (!lockSize) {
            float len = Math.min(16 * density, Math.min(box.width(), box.height()) / 2);
            float[] xs = {box.left, box.right};
            float[] ys = {box.top, box.bottom};
            for (float x : xs) {
                float dx = x == box.left ? len : -len;
                for (float y : ys) {
                    float dy = y == box.top ? len : -len;
                    canvas.drawLine(x, y, x + dx, y, cornerPaint);
                    canvas.drawLine(x, y, x, y + dy, cornerPaint);
                }
            }
        }
        if (!TextUtils.isEmpty(aspectText)) {
            canvas.drawText(aspectText, box.centerX(), box.top + 20 * density, textPaint);
        }
        if (stateBmp != null && !stateBmp.isRecycled()) {
            canvas.drawBitmap(stateBmp, box.centerX() - stateBmp.getWidth() / 2f,
                    box.centerY() - stateBmp.getHeight() / 2f, null);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (photo.isEmpty() || getWidth() == 0 || getHeight() == 0) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mapCrop(mapPhoto());
                drag = hit(x, y);
                downX = lastX = x;
                downY = lastY = y;
                moved = false;
                invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!moved && Math.hypot(x - downX, y - downY) < touchSlop) {
                    return true;
                }
                moved = true;
                if (drag != NONE) {
                    float scale = mapPhoto();
                    dragBy(drag, (x - lastX) / scale, (y - lastY) / scale);
                    invalidate();
                    notifyMove();
                }
                lastX = x;
                lastY = y;
                return true;
            case MotionEvent.ACTION_UP:
                boolean tap = !moved;
                drag = NONE;
                moved = false;
                invalidate();
                if (tap && listener != null) {
                    listener.onPlayState();
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                drag = NONE;
                moved = false;
                invalidate();
                return true;
            default:
                return true;
        }
    }

    /** What a touch at (x, y) takes hold of: the sides near it, or the box to move. */
    private int hit(float x, float y) {
        if (!lockSize) {
            float reach = 24 * density;
            int sides = NONE;
            boolean inY = y > box.top - reach && y < box.bottom + reach;
            boolean inX = x > box.left - reach && x < box.right + reach;
            if (inY && Math.abs(x - box.left) < reach) {
                sides |= LEFT;
            } else if (inY && Math.abs(x - box.right) < reach) {
                sides |= RIGHT;
            }
            if (inX && Math.abs(y - box.top) < reach) {
                sides |= TOP;
            } else if (inX && Math.abs(y - box.bottom) < reach) {
                sides |= BOTTOM;
            }
            if (sides != NONE) {
                return sides;
            }
        }
        return canMove && box.contains(x, y) ? MOVE : NONE;
    }

    /** Moves the box or its held sides by (dx, dy) photo pixels, within the photo. */
    private void dragBy(int sides, float dx, float dy) {
        if (sides == MOVE) {
            dx = Math.max(photo.left - crop.left, Math.min(photo.right - crop.right, dx));
            dy = Math.max(photo.top - crop.top, Math.min(photo.bottom - crop.bottom, dy));
            crop.offset(dx, dy);
            return;
        }
        float min = Math.min(48 * density / mapPhoto(), Math.min(photo.width(), photo.height()));
        if (aspect > 0) {
            resizeKeepingAspect(sides, dx, dy, min);
            return;
        }
        if ((sides & LEFT) != 0) {
            crop.left = Math.max(photo.left, Math.min(crop.right - min, crop.left + dx));
        } else if ((sides & RIGHT) != 0) {
            crop.right = Math.min(photo.right, Math.max(crop.left + min, crop.right + dx));
        }
        if ((sides & TOP) != 0) {
            crop.top = Math.max(photo.top, Math.min(crop.bottom - min, crop.top + dy));
        } else if ((sides & BOTTOM) != 0) {
            crop.bottom = Math.min(photo.bottom, Math.max(crop.top + min, crop.bottom + dy));
        }
    }

    /**
     * A corner moves with the finger while the opposite corner stays; an edge moves while the
     * box keeps its middle line across it. The width : height stays the set aspect.
     */
    private void resizeKeepingAspect(int sides, float dx, float dy, float min) {
        boolean horizontal = (sides & (LEFT | RIGHT)) != 0;
        boolean vertical = (sides & (TOP | BOTTOM)) != 0;
        float w = crop.width() + ((sides & LEFT) != 0 ? -dx : (sides & RIGHT) != 0 ? dx : 0);
        float h = crop.height() + ((sides & TOP) != 0 ? -dy : (sides & BOTTOM) != 0 ? dy : 0);
        if (horizontal && vertical) {
            w = Math.max(w, h * aspect);
        } else if (vertical) {
            w = h * aspect;
        }
        // room the box may grow into on each axis
        float roomW;
        float roomH;
        if (horizontal) {
            roomW = (sides & LEFT) != 0 ? crop.right - photo.left : photo.right - crop.left;
        } else {
            roomW = 2 * Math.min(crop.centerX() - photo.left, photo.right - crop.centerX());
        }
        if (vertical) {
            roomH = (sides & TOP) != 0 ? crop.bottom - photo.top : photo.bottom - crop.top;
        } else {
            roomH = 2 * Math.min(crop.centerY() - photo.top, photo.bottom - crop.centerY());
        }
        w = Math.min(w, Math.min(roomW, roomH * aspect));
        w = Math.max(w, Math.min(Math.max(min, min * aspect), Math.min(roomW, roomH * aspect)));
        h = w / aspect;
        float cx = crop.centerX();
        float cy = crop.centerY();
        if ((sides & LEFT) != 0) {
            crop.left = crop.right - w;
        } else if ((sides & RIGHT) != 0) {
            crop.right = crop.left + w;
        } else {
            crop.left = cx - w / 2;
            crop.right = cx + w / 2;
        }
        if ((sides & TOP) != 0) {
            crop.top = crop.bottom - h;
        } else if ((sides & BOTTOM) != 0) {
            crop.bottom = crop.top + h;
        } else {
            crop.top = cy - h / 2;
            crop.bottom = cy + h / 2;
        }
    }

    private void notifyMove() {
        if (listener != null) {
            listener.onMove();
        }
    }
}
