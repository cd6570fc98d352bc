/*
 * Draws a text string onto a CanvasObject during a time window, animating its box, rotation and
 * scale from keyframe data. draw() reads the primary KeyFrame and draws nothing when the time
 * falls outside that keyframe's window. Otherwise it turns the keyframe's fractional rects into
 * canvas pixels and interpolates between them by the elapsed fraction. It then builds one matrix,
 * rotating and then scaling about the anchor, and may add a rotation from a second KeyFrame active
 * at the same moment. The matrix is applied between canvas.save() and restore(), so it affects
 * only this layer's text.
 */
package com.dalrivio.lite.model.layer;

import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.graphics.Matrix;
import com.alvaza.models.CanvasObject;
import com.alvaza.models.TextLayout;

/**
 * 区间文字
 */
public class TextLayer {
    /**
     * Stored from the constructor and returned by the getters; draw sizes everything from the
     * canvas instead.
     */
    private final int width;
    private final int height;
    private String layerName = "TextLayer";
    /**
     * One matrix is reused across draws and reset at the start of each one.
     */
    private Matrix matrix = null;
    private KeyFrame keyFrame;
    /**
     * Optional; it adds only an extra rotation, and only while the time is inside its own window.
     */
    private KeyFrame secondKeyFrame;
    /**
     * Passed unchanged to every TextLayout built in draw; draw's local variable named bounds hides
     * this field, which is why it is reached there as this.bounds.
     */
    private Rect bounds;
    private String text;
    private int color;
    /**
     * Reused for every draw and reset each time before its colour is set.
     */
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextLayout.Alignment alignment;

    /**
     * @param width  width
     * @param height height
     */
    public TextLayer(int width, int height, Rect bounds, String text, int color, TextLayout.Alignment alignment) {
        this.width = width;
        this.height = height;
        this.bounds = bounds;
        this.text = text;
        this.color = color;
        this.alignment = alignment;
        matrix = new Matrix();
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setKeyFrame(KeyFrame keyFrame) {
        this.keyFrame = keyFrame;
    }

    public void draw(CanvasObject canvas, float time) {
        KeyFrame kf = keyFrame;
        if (kf == null) {
            return;
        }

        // The window is half-open, so a time equal to endTime is not drawn, and endTime is always
        // greater than startTime below, which keeps the division safe.
        if (!(kf.startTime <= time && time < kf.endTime)) {
            return;
        }

        matrix.reset();
        // Keyframe rects are fractions of the canvas size; for example, left 0.25 on an
        // 800-pixel-wide canvas becomes 200.
        RectF bounds = keyFrame.startRect;
        int width = canvas.getWidth();
        int height = canvas.getHeight();


        // Saving first lets the restore at the end undo the matrix set for this layer.
        canvas.save();


        Rect sr = new Rect(
                (int) (bounds.left * width),
                (int) (bounds.top * height),
                (int) (bounds.right * width),
                (int) (bounds.bottom * height)
        );
        bounds = keyFrame.endRect;
        Rect er = new Rect(
                (int) (bounds.left * width),
                (int) (bounds.top * height),
                (int) (bounds.right * width),
                (int) (bounds.bottom * height)
        );

        // This is the elapsed fraction of the window, in the range [0, 1); for example, start 2,
        // end 6 and time 3 give 0.25.
        float scale = (time - keyFrame.startTime) / (keyFrame.endTime - keyFrame.startTime);


        if (keyFrame.rotationDelta != 0 || keyFrame.rotation != 0) {
            int rotation;
            if (keyFrame.rotationDelta == 0) {
                rotation = keyFrame.rotation;
            } else {
                // For example, rotation 30, delta 60 and fraction 0.25 give 45; the cast truncates
                // toward zero.
                rotation = (int) (keyFrame.rotation + keyFrame.rotationDelta * scale);
            }
            // The anchor is a fraction of the canvas, so the default (0.5, 0.5) rotates about the
            // canvas centre.
            int centerX = (int) (keyFrame.getAnchor().x * width);
            int centerY = (int) (keyFrame.getAnchor().y * height);
            if (keyFrame.rotateMode == 1) {
                matrix.postRotate((rotation) % 360, centerX, centerY);
            } else {
                matrix.postRotate((rotation) % 360, centerX, centerY);
            }

        }

        // Scale is applied only when start and end differ on some axis; for example, 1 to 2 at
        // fraction 0.5 gives 1.5, posted after the rotation.
        if (keyFrame.getScaleDeltaX() != 0 || keyFrame.getScaleDeltaY() != 0) {
            float scaleX = keyFrame.startScaleX + keyFrame.getScaleDeltaX() * scale;
            float scaleY = keyFrame.startScaleY + keyFrame.getScaleDeltaY() * scale;
            matrix.postScale(scaleX, scaleY, (int) (keyFrame.getAnchor().x * width), (int) (keyFrame.getAnchor().y * height));
        }

        Rect rect = sr;
        // Rects are interpolated only when they differ; for example, a left of 200 moving to 400
        // at fraction 0.25 gives 250.
        if (!keyFrame.startRect.equals(keyFrame.endRect)) {
            rect = new Rect(
                    rect.left + (int) ((er.left - rect.left) * scale),
                    rect.top + (int) ((er.top - rect.top) * scale),
                    rect.right + (int) ((er.right - rect.right) * scale),
                    rect.bottom + (int) ((er.bottom - rect.bottom) * scale)
            );
        }

        KeyFrame secondKeyFrame = this.secondKeyFrame;
        if (secondKeyFrame != null && (secondKeyFrame.startTime <= time && time < secondKeyFrame.endTime)) {
            if (secondKeyFrame.rotationDelta != 0 || secondKeyFrame.rotation != 0) {
                // The second keyframe uses its own elapsed fraction, and its rotation is posted
                // after the first keyframe's rotation and scale.
                float secondScale = (time - secondKeyFrame.startTime) / (secondKeyFrame.endTime - secondKeyFrame.startTime);
                int rotation;
                if (secondKeyFrame.rotationDelta == 0) {
                    rotation = secondKeyFrame.rotation;
                } else {
                    rotation = (int) (secondKeyFrame.rotation + secondKeyFrame.rotationDelta * secondScale);
                }
                int centerX = (int) (width * secondKeyFrame.getAnchor().x);
                int centerY = (int) (height * secondKeyFrame.getAnchor().y);
                matrix.postRotate((rotation) % 360, centerX, centerY);
            }

        }

        canvas.setMatrix(matrix);

        // The layout takes the size of the interpolated rect and is drawn at that rect's top-left
        // corner.
        TextLayout textLayout = new TextLayout(rect.width(), rect.height(), text, this.bounds, alignment);
        // Resetting returns the paint to its defaults, so anti-aliasing and colour are set again
        // on every draw.
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(color);
        canvas.drawText(textLayout, rect.left, rect.top, paint);

        canvas.restore();
    }

    public void setSecondKeyFrame(KeyFrame secondKeyFrame) {
        this.secondKeyFrame = secondKeyFrame;
    }

    /**
     * 关键帧
     */
    public static class KeyFrame {
        float startTime;
        float endTime;
        RectF startRect;
        RectF endRect;
        private PointF anchor = new PointF(0.5f, 0.5f);
        int rotation;
        int rotationDelta;

        int rotateMode = 0;

        /**
         * Scales default to 1 at both ends, so both deltas stay zero unless setScale is called.
         */
        float startScaleX = 1;
        float startScaleY = 1;
        private float endScaleX = 1;
        private float endScaleY = 1;

        public KeyFrame(float startTime, float endTime, RectF startRect, RectF endRect) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.startRect = startRect;
            this.endRect = endRect;
        }

        /**
         * Returns this so it can be chained after the constructor; the anchor given here replaces
         * the centred default.
         */
        public KeyFrame setRotation(int start, int delta, PointF anchor) {
            this.rotation = start;
            this.rotationDelta = delta;
            this.anchor = anchor;
            return this;
        }

        public PointF getAnchor() {
            return anchor;
        }

        /**
         * 缩放
         */
        public KeyFrame setScale(float startScaleX, float startScaleY, float endScaleX, float endScaleY) {
            this.startScaleX = startScaleX;
            this.startScaleY = startScaleY;
            this.endScaleX = endScaleX;
            this.endScaleY = endScaleY;
            return this;
        }

        float getScaleDeltaX() {
            return endScaleX - startScaleX;
        }

        float getScaleDeltaY() {
            return endScaleY - startScaleY;
        }

        public void setRotateMode(int type) {
            rotateMode = type;
        }
    }

}
