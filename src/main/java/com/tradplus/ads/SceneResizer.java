package com.tradplus.ads;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

/**
 * The editors' preview changing size or aspect: each clip of a scene keeps its look, scaled by
 * the factor that fits the old preview into the new one about the preview's centre.
 */
public class SceneResizer {

    /**
     * oldSize and newSize are {width, height} of the preview before and after. Clips without a
     * place of their own (empty show rect) are left to the engine's fit.
     */
    public void resize(Context context, Scene scene, int[] oldSize, int[] newSize) {
        if (scene == null || oldSize[0] <= 0 || oldSize[1] <= 0 || newSize[0] <= 0 || newSize[1] <= 0) {
            return;
        }
        float scale = Math.min(newSize[0] / (float) oldSize[0], newSize[1] / (float) oldSize[1]);
        for (MediaObject media : scene.getAllMedia()) {
            if (media.isShowByRectF() || media.getLt() == null) {
                RectF rect = media.getShowRectF();
                if (rect == null || rect.isEmpty()) {
                    continue;
                }
                PointF lt = map(rect.left, rect.top, oldSize, newSize, scale);
                PointF rb = map(rect.right, rect.bottom, oldSize, newSize, scale);
                media.setShowRectF(new RectF(lt.x, lt.y, rb.x, rb.y));
            } else {
                media.setShowPointFs(map(media.getLt(), oldSize, newSize, scale), map(media.getRt(), oldSize, newSize, scale),
                        map(media.getLb(), oldSize, newSize, scale), map(media.getRb(), oldSize, newSize, scale));
            }
        }
    }

    private static PointF map(PointF p, int[] oldSize, int[] newSize, float scale) {
        return map(p.x, p.y, oldSize, newSize, scale);
    }

    /**
     * A point as fractions of the old preview to fractions of the new one.
     */
    private static PointF map(float x, float y, int[] oldSize, int[] newSize, float scale) {
        float px = newSize[0] / 2f + (x * oldSize[0] - oldSize[0] / 2f) * scale;
        float py = newSize[1] / 2f + (y * oldSize[1] - oldSize[1] / 2f) * scale;
        return new PointF(px / newSize[0], py / newSize[1]);
    }
}
