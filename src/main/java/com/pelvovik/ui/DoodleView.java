/*
 * Records each touch gesture as a Stroke holding its own Path and Paint, and paints the strokes
 * list in order on every draw, and again into a bitmap on save. Each paint is built at touch-down
 * from the colour, width and eraser flag set at that moment, so later setter calls change only new
 * strokes. In GRAPH_MODE the path is rebuilt from the down point on each move; otherwise the
 * finger's points are joined. Touches are taken only while editable is set.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The graffiti canvas over the preview: free strokes, or a rectangle or an arrow dragged from the
 * touch point, each in the current colour and width (the eraser clears instead). Each finished
 * stroke is reported through {@link OnDrawClick}; revoke takes the last one back; save writes what
 * is drawn as a transparent PNG of the view's size.
 */
public class DoodleView extends View {

    public enum MODE {
        DOODLE_MODE, GRAPH_MODE
    }

    public enum GRAPH_TYPE {
        RECT, ARROW
    }

    public interface OnDrawClick {
        void onDraw();
    }

    /**
     * Pairs a path with the paint it was begun with, so a finished stroke keeps its look.
     */
    private static class Stroke {
        final Path path;
        final Paint paint;

        Stroke(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;
        }
    }

    /**
     * Order matters: an eraser stroke clears only what comes before it in the list, and revoke
     * removes from the end.
     */
    private final ArrayList<Stroke> strokes = new ArrayList<>();
    private MODE mode = MODE.DOODLE_MODE;
    private GRAPH_TYPE graphType = GRAPH_TYPE.RECT;
    private int paintColor = Color.RED;
    private float paintWidth = 5;
    private boolean eraser;
    private boolean editable;
    private Stroke current;
    private float downX, downY;
    private OnDrawClick onDrawClick;

    public DoodleView(Context context) {
        this(context, null);
    }

    public DoodleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A software layer gives the view a bitmap of its own, so the eraser's CLEAR mode clears
        // earlier strokes in that bitmap and leaves whatever lies beneath the view showing.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setMode(MODE mode) {
        this.mode = mode;
    }

    public void setGraphType(GRAPH_TYPE graphType) {
        this.graphType = graphType;
    }

    public void setEraser(boolean eraser) {
        this.eraser = eraser;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public float getPaintWidth() {
        return paintWidth;
    }

    public void setPaintWidth(float paintWidth) {
        this.paintWidth = paintWidth;
    }

    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
    }

    public void setOnDrawClick(OnDrawClick onDrawClick) {
        this.onDrawClick = onDrawClick;
    }

    public boolean isEmpty() {
        return strokes.isEmpty();
    }

    public int getRevokeSize() {
        return strokes.size();
    }

    /**
     * Takes the last stroke back.
     */
    public void revoke() {
        if (!strokes.isEmpty()) {
            // Removing an eraser stroke brings back what it cleared, since every remaining stroke
            // is drawn again.
            strokes.remove(strokes.size() - 1);
            invalidate();
        }
    }

    /**
     * Clears the canvas.
     */
    public void reset() {
        strokes.clear();
        current = null;
        invalidate();
    }

    /**
     * Writes the strokes as a transparent PNG of the view's size (the view's alpha is not in it).
     */
    public void save(String path) {
        // Bitmap.createBitmap throws on a zero size, so a view that has not been laid out still
        // gives a 1 by 1 picture.
        int width = Math.max(1, getWidth());
        int height = Math.max(1, getHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        drawStrokes(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            // A failed write only prints the trace and the caller gets no sign of it; the bitmap
            // is recycled either way.
            e.printStackTrace();
        } finally {
            bitmap.recycle();
        }
    }

    private Paint newPaint() {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeWidth(paintWidth);
        if (eraser) {
            // CLEAR ignores the colour, so none is set for the eraser.
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        } else {
            paint.setColor(paintColor);
        }
        return paint;
    }

    private void shapeTo(Path path, float x, float y) {
        // The shape is rebuilt from the down point on every call, so it follows the finger instead
        // of piling up.
        path.reset();
        if (graphType == GRAPH_TYPE.RECT) {
            // min and max put the corners in order, so a drag up or to the left still gives a
            // proper rect.
            path.addRect(Math.min(downX, x), Math.min(downY, y), Math.max(downX, x), Math.max(downY, y), Path.Direction.CW);
        } else {
            path.moveTo(downX, downY);
            path.lineTo(x, y);
            double angle = Math.atan2(y - downY, x - downX);
            // The two head lines lie 150 degrees to either side of the shaft and are at least 20
            // long: a drag from (0,0) to (100,0) with width 5 gives a head of 20, ending near
            // (82.7, 10) and (82.7, -10).
            float head = Math.max(paintWidth * 3, 20);
            for (double side : new double[]{Math.PI * 5 / 6, -Math.PI * 5 / 6}) {
                path.moveTo(x, y);
                path.lineTo((float) (x + head * Math.cos(angle + side)), (float) (y + head * Math.sin(angle + side)));
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false lets touches reach the views below while drawing is off.
        if (!editable) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                Path path = new Path();
                path.moveTo(x, y);
                current = new Stroke(path, newPaint());
                // The stroke joins the list at touch-down, so it shows while it grows and is
                // already counted by getRevokeSize.
                strokes.add(current);
                break;
            case MotionEvent.ACTION_MOVE:
                if (current == null) {
                    return false;
                }
                // With the eraser on, graph mode still erases freehand.
                if (mode == MODE.GRAPH_MODE && !eraser) {
                    shapeTo(current.path, x, y);
                } else {
                    current.path.lineTo(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (current == null) {
                    return false;
                }
                if (mode == MODE.GRAPH_MODE && !eraser) {
                    shapeTo(current.path, x, y);
                } else {
                    current.path.lineTo(x, y);
                }
                current = null;
                if (onDrawClick != null) {
                    onDrawClick.onDraw();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                // A cancelled stroke stays in the list as far as it was drawn, and onDrawClick is
                // not told.
                current = null;
                break;
            default:
                break;
        }
        invalidate();
        return true;
    }

    private void drawStrokes(Canvas canvas) {
        for (Stroke stroke : strokes) {
            canvas.drawPath(stroke.path, stroke.paint);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawStrokes(canvas);
    }
}
