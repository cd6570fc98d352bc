/*
 * Sits over the preview and turns touches into focus taps and zoom gestures. Every event goes
 * first to the zoom handler. A lift with no second finger seen since the press, after
 * onCameraPrepared has been called, shows a focus square and reports the point. A delayed runnable
 * clears the square, and onDraw paints it along with the optional rule-of-thirds lines.
 */
package com.dalrivio.camera.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.tradplus.ads.CameraZoomController;

/**
 * Transparent layer over the camera preview: a tap asks the handler to focus there (and shows a
 * focus square), a pinch goes to the camera's zoom handler, and the nine-grid lines can be shown.
 */
public class GlTouchView extends View {

    public interface ViewHandler {
        void onFocus(int x, int y);
    }

    private static final long FOCUS_SHOW_MS = 800;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewHandler viewHandler;
    private CameraZoomController zoomHandler;
    private boolean enableLine = false;
    private boolean cameraPrepared = false;
    private boolean scaling = false;
    /**
     * -1 means no focus square; onDraw draws one only when focusX is 0 or more.
     */
    private float focusX = -1;
    private float focusY = -1;
    private final Runnable hideFocus = () -> {
        focusX = -1;
        focusY = -1;
        invalidate();
    };

    public GlTouchView(Context context) {
        this(context, null);
    }

    public GlTouchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2f);
    }

    public void setViewHandler(ViewHandler handler) {
        this.viewHandler = handler;
    }

    /**
     * Pinches go to handler, which reports the new zoom to listener.
     */
    public void setZoomHandler(CameraZoomController handler, CameraZoomController.ZoomListener listener) {
        this.zoomHandler = handler;
        if (handler != null) {
            handler.setZoomListener(listener);
        }
    }

    public void setEnableLine(Boolean enable) {
        // A null Boolean counts as off.
        enableLine = enable != null && enable;
        invalidate();
    }

    /**
     * Taps focus only once the camera is open.
     */
    public void onCameraPrepared() {
        cameraPrepared = true;
    }

    public void resetTouchState() {
        scaling = false;
        // Cancels any pending hide before clearing now, so the square goes at once and no later
        // hide is left queued.
        removeCallbacks(hideFocus);
        hideFocus.run();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any moment with two pointers marks the gesture as a pinch, so its final lift does not
        // also focus.
        if (event.getPointerCount() > 1) {
            scaling = true;
        }
        if (zoomHandler != null) {
            zoomHandler.onTouch(event);
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // A new press starts clean and drops any pinch flag left from before.
            scaling = false;
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            if (!scaling && cameraPrepared && viewHandler != null) {
                focusX = event.getX();
                focusY = event.getY();
                invalidate();
                // Removing before posting restarts the 800 ms timer on quick taps, so an earlier
                // tap's hide does not cut the new square short.
                removeCallbacks(hideFocus);
                postDelayed(hideFocus, FOCUS_SHOW_MS);
                viewHandler.onFocus((int) focusX, (int) focusY);
            }
            scaling = false;
        }
        // Consuming every event keeps the following move and up events coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (enableLine) {
            paint.setColor(0x80FFFFFF);
            for (int i = 1; i < 3; i++) {
                // i = 1 and 2 draw lines at one third and two thirds of each side, forming the
                // nine-grid.
                canvas.drawLine(w * i / 3f, 0, w * i / 3f, h, paint);
                canvas.drawLine(0, h * i / 3f, w, h * i / 3f, paint);
            }
        }
        if (focusX >= 0) {
            // Half the side of the square is a tenth of the shorter view side, e.g. 108 for a
            // 1080-wide view.
            float half = Math.min(w, h) / 10f;
            paint.setColor(0xFFFFC107);
            canvas.drawRect(focusX - half, focusY - half, focusX + half, focusY + half, paint);
        }
    }
}
