package com.tradplus.ads;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.models.AnimationObject;
import com.alvaza.models.MediaObject;
import com.alvaza.utils.MiscUtils;

/**
 * Where the editors show a clip in the preview: its default place, and its key frames moved
 * with the clip's frame.
 */
public class MediaShowRectHelper {

    /**
     * The clip's default place in a preview of width x height: the largest rect of the clip's own
     * aspect (its crop, else its rotated size) centred in the preview, as fractions (0..1). Empty
     * when the clip or the preview has no size yet.
     */
    public static RectF getShowRect(MediaObject media, int width, int height) {
        RectF rect = new RectF();
        float aspect = getAspect(media);
        if (aspect > 0 && width > 0 && height > 0) {
            MiscUtils.fixShowRectF(aspect, width, height, rect);
        }
        return rect;
    }

    /**
     * Width over height of what the clip shows: its crop, else its size turned by its angle; 0
     * when unknown.
     */
    static float getAspect(MediaObject media) {
        Rect clip = media.getClipRect();
        if (clip != null && !clip.isEmpty()) {
            return clip.width() / (float) clip.height();
        }
        float w = media.getWidth();
        float h = media.getHeight();
        if (w <= 0 || h <= 0) {
            return 0;
        }
        return media.getAngle() % 180 != 0 ? h / w : w / h;
    }

    /**
     * Moves one key frame (the index-th of the clip's list) with the clip's frame: its box, with
     * its own rotation frameAngle undone, is scaled by scale about its centre and shifted by
     * offsetX/offsetY pixels in a preview of width x height, then turned by frameAngle +
     * angleOffset; the frame's corners are written to anim as fractions. Returns the frame's new
     * angle.
     */
    public static float moveKeyFrame(int index, AnimationObject anim, int offsetX, int offsetY, int width, int height,
                                     float angleOffset, float frameAngle, float scale) {
        float dstAngle = frameAngle + angleOffset;
        RectF box;
        if (anim.isShowByRectF() || anim.getLt() == null || anim.getRb() == null) {
            RectF r = anim.getRectPosition();
            if (r == null) {
                r = new RectF(0, 0, 1, 1);
            }
            box = new RectF(r.left * width, r.top * height, r.right * width, r.bottom * height);
        } else {
            float[] pts = {anim.getLt().x * width, anim.getLt().y * height, anim.getRb().x * width, anim.getRb().y * height};
            Matrix undo = new Matrix();
            undo.setRotate(-frameAngle, (pts[0] + pts[2]) / 2f, (pts[1] + pts[3]) / 2f);
            undo.mapPoints(pts);
            box = new RectF(pts[0], pts[1], pts[2], pts[3]);
        }
        float cx = box.centerX() + offsetX;
        float cy = box.centerY() + offsetY;
        float hw = box.width() * scale / 2f;
        float hh = box.height() * scale / 2f;
        // left-top, right-top, left-bottom, right-bottom
        float[] corners = {cx - hw, cy - hh, cx + hw, cy - hh, cx - hw, cy + hh, cx + hw, cy + hh};
        Matrix turn = new Matrix();
        turn.setRotate(dstAngle, cx, cy);
        turn.mapPoints(corners);
        anim.setShowPointFs(new PointF(corners[0] / width, corners[1] / height),
                new PointF(corners[2] / width, corners[3] / height),
                new PointF(corners[4] / width, corners[5] / height),
                new PointF(corners[6] / width, corners[7] / height));
        return dstAngle;
    }
}
