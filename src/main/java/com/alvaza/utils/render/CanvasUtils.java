/*
 * Draws timeline objects onto a canvas inside an offscreen layer bounded by a clip rectangle, then
 * restores the canvas to the save count taken before that layer. drawCustomObject binds a canvas
 * wrapper to the custom object before drawing, while drawRenderable first fits bitmap-backed
 * renderers to the canvas with fitCanvas. Both pass progress as the time elapsed since the
 * object's start divided by its duration.
 */
package com.alvaza.utils.render;

import android.graphics.Rect;

import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.models.CanvasObject;
import com.alvaza.models.CustomDrawObject;
import com.alvaza.models.internal.BitmapRenderable;
import com.alvaza.models.internal.TimelineRenderer;

public class CanvasUtils {
	public static void drawCustomObject(Canvas canvas,
										TimelineProject timelineProject, CustomDrawObject c,
										float time, Rect clip, Paint paint) {
		CanvasObject object = c.getCanvasObject();
		// A non-null canvas object is assumed to be a CanvasWrapper; any other type fails the
		// cast.
		if (object == null) {
			// Only when the custom object has no canvas object yet is a new wrapper created around
			// this call's canvas.
			object = new CanvasWrapper(canvas);
		} else {
			((CanvasWrapper) object).setCanvas(canvas);
		}
		// Binding runs on every call, so the object draws through a wrapper that points at the
		// current canvas.
		c.bindCanvasObjectInternal(object, timelineProject);

		final int row = canvas.saveLayer(clip.left, clip.top, clip.right, clip.bottom ,paint);
		// Progress example: time 3.0, timelineFrom 2.0 and duration 4.0 give 0.25; a zero duration
		// gives Infinity or NaN from float division.
		c.draw(object, (time - c.getTimelineFrom()) / c.getDuration());
		canvas.restoreToCount(row);
	}

    /**
     * Fits a bitmap renderer uniformly and centres it; for example a 400x200 bitmap on an 800x800
     * canvas gets scale min(2, 4) = 2, draws 800x400, dx 0, dy 200. Other renderer types leave the
     * canvas unchanged.
     */
    public static void fitCanvas(Canvas canvas, TimelineRenderer object) {
        if (object instanceof BitmapRenderable) {
            BitmapRenderable bitmapRenderable = (BitmapRenderable) object;
            int width = bitmapRenderable.getBitmap().getWidth();
            int height = bitmapRenderable.getBitmap().getHeight();
            float canvasWidth = canvas.getWidth() * 1.0f;
            float canvasHeight = canvas.getHeight() * 1.0f;
            float scale = Math.min(canvasWidth / width, canvasHeight / height);
            int drawWidth = (int) (width * scale);
            int drawHeight = (int) (height * scale);
            float dx = (canvasWidth - drawWidth) / 2.0f;
            float dy = (canvasHeight - drawHeight) / 2.0f;
            // The translate comes before the scale, so the offsets are canvas pixels rather than
            // scaled units; both offsets are truncated to whole pixels.
            canvas.translate((int) dx, (int) dy);
            canvas.scale(scale, scale);
        }
    }

    /**
     * 在裁剪区域的图层中按进度绘制对象
     */
    public static void drawRenderable(Canvas canvas, TimelineRenderer renderableObject, float time, Rect clip, Paint paint) {
        final int row = canvas.saveLayer(clip.left, clip.top, clip.right, clip.bottom, paint);
        // The fit transform is applied after saveLayer, so it sits inside the layer that
        // restoreToCount(row) closes.
        fitCanvas(canvas, renderableObject);
        renderableObject.draw(canvas, (time - renderableObject.getStartTime()) / renderableObject.getDuration());
        canvas.restoreToCount(row);
    }
}
