/*
 * Works out where a media object is drawn on the canvas and which part of its source is shown, and
 * hands both to the image object before returning the bounds. In rectangle mode without a clip,
 * the display rectangle is built in canvas pixels from the object's normalized show rectangle, its
 * fit mode and its show angle. A source crop matching that display aspect is then derived. In
 * rectangle mode with a clip, the display rectangle follows the clip's aspect. In point mode, the
 * four corner points come from the object and the display rectangle is the whole canvas. An
 * anti-shake grade then trims the crop evenly on all sides.
 */
package com.tradplus.ads;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.internal.ExtMediaObject;
import com.alvaza.utils.MiscUtils;

public class MediaRectLayoutHelper {

    /**
     * Returns the bounds and, as side effects, sets values on imageObject and, for non-video
     * media, on the object's internal object. off matters only for KEEP_ASPECTRATIO with no clip,
     * where it keeps the stored show rectangle.
     */
    public static BoundsResult computeShowRect(
            boolean isVideo,
            MediaObject ob,
            ImageObject imageObject,
            boolean off,
            Rect canvasRect,
            Rect sRectFull
    ) {
        int screenW = canvasRect.width();
        int screenH = canvasRect.height();
        // Starts as the whole canvas in pixels and stays so when no branch below replaces it.
        RectF showRectD = new RectF(canvasRect);
        RectF clipRectF = ob.getClipRectF();
        Rect cli;
        // A null or empty clip counts as no clip, and the crop then covers the full source size.
        boolean hasCli = clipRectF != null
                && !clipRectF.isEmpty();
        if (hasCli) {
            //裁剪
            cli = TransitionFactory.toRect(clipRectF);
        } else {
            cli = new Rect(0, 0, ob.getWidth(), ob.getHeight());
        }
        AspectRatioFitMode ratioFitMode = ob.getAspectRatioFitMode();
        BoundsResult result;
        // true once showRectD is final and must not be mapped from result1 again
        boolean zoomIn = false;
        //展现
        if (ob.isShowByRectF()) {
            // Copy, so the normalized edits below do not touch the object's own rectangle.
            RectF showRectF = new RectF(ob.getShowRectF());
            if (!hasCli) {
                RectF result1 = showRectF;
                RectF result3;

                // Canvas aspect, width over height, despite the name; e.g. 1080x1920 gives 0.5625.
                float srcW_S = (float) canvasRect.width() / (float) canvasRect.height();
                if (ratioFitMode == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
                    // An empty show rectangle becomes the whole canvas in 0..1 units before it is
                    // replaced.
                    if (result1.isEmpty()) {
                        result1 = new RectF(0, 0, 1, 1);
                    }
                    RectF result4;
                    float scr_s = (float) canvasRect.width() / (float) canvasRect.height();
                    if (ob.getShowAngle() == 0) {
                        // With a quarter-turn rotation, the inverted canvas aspect is fitted; e.g.
                        // 0.5625 becomes about 1.78.
                        float dis_s = ob.checkIsLandRotate() || ob.getAngle() == 90 || ob.getAngle() == 270 ? 1f / scr_s : scr_s;
                        result4 = new RectF(MaskImageHelper.getFitRect(dis_s, canvasRect));
                        // The fit rect in pixels is turned into fractions of canvas size, which
                        // are mapped back to pixels after the branch.
                        result1.left = result4.left / (float) canvasRect.width();
                        result1.right = result4.right / (float) canvasRect.width();
                        result1.top = result4.top / (float) canvasRect.height();
                        result1.bottom = result4.bottom / (float) canvasRect.height();
                    } else if (ob.getShowAngle() == 90 || ob.getShowAngle() == 270) {
                        result4 = new RectF(MaskImageHelper.getFitRect(scr_s, canvasRect));
                        showRectD.set(result4);
                        // The fit rect is scaled by the larger of these ratios so the rotated
                        // picture covers the canvas. If it is the full 1080x1920 canvas, w_s is
                        // about 1.78 and h_s is 0.5625, so it grows by about 1.78.
                        float w_s = canvasRect.height() / showRectD.width();
                        float h_s = canvasRect.width() / showRectD.height();
                        float max = Math.max(w_s, h_s);
                        showRectD = MiscUtils.zoomRectF(showRectD, max, max);
                        zoomIn = true;
                    } else {
                        result4 = new RectF(MaskImageHelper.getFitRect(scr_s, canvasRect));
                        result1.left = result4.left / (float) canvasRect.width();
                        result1.right = result4.right / (float) canvasRect.width();
                        result1.top = result4.top / (float) canvasRect.height();
                        result1.bottom = result4.bottom / (float) canvasRect.height();
                        MaskImageHelper.mapToRect(result1, canvasRect);
                        showRectD.set(result1);
                        zoomIn = true;
                    }
                } else if (ratioFitMode == AspectRatioFitMode.KEEP_ASPECTRATIO && off) {
                    if (result1.isEmpty()) {
                        result1 = new RectF(0, 0, 1, 1);
                    }
                } else if (ratioFitMode == AspectRatioFitMode.KEEP_ASPECTRATIO
                        && result1.isEmpty()) {
                    float dis_s = ob.getShowAsp();
                    if (ob.getShowAngle() == 0) {
                        if (ob.checkIsLandRotate() || ob.getAngle() == 90 || ob.getAngle() == 270) {
                            dis_s = 1f / dis_s;
                        }
                        // Show aspects within 0.0234375 of the canvas aspect snap to it; e.g. 0.55
                        // against 0.5625 differs by 0.0125 and becomes 0.5625.
                        dis_s = checkWs(dis_s, srcW_S) ? srcW_S : dis_s;
                        result3 = new RectF(MaskImageHelper.getFitRect(dis_s, canvasRect));
                        result1.left = result3.left / (float) canvasRect.width();
                        result1.right = result3.right / (float) canvasRect.width();
                        result1.top = result3.top / (float) canvasRect.height();
                        result1.bottom = result3.bottom / (float) canvasRect.height();
                    } else if (ob.getShowAngle() == 90 || ob.getShowAngle() == 270) {
                        Rect tRect = new Rect(canvasRect);
                        // Fits the source aspect, then scales by the smaller ratio so the rotated
                        // picture stays inside the canvas.
                        result3 = new RectF(MaskImageHelper.getFitRect(ob.getSrcAsp(), tRect));
                        showRectD.set(result3);
                        float w_s = canvasRect.height() / showRectD.width();
                        float h_s = canvasRect.width() / showRectD.height();
                        float min = Math.min(w_s, h_s);
                        showRectD = MiscUtils.zoomRectF(showRectD, min, min);
                        zoomIn = true;
                    } else {
                        result3 = new RectF(MaskImageHelper.getFitRect(dis_s, canvasRect));
                        result1.left = result3.left / (float) canvasRect.width();
                        result1.right = result3.right / (float) canvasRect.width();
                        result1.top = result3.top / (float) canvasRect.height();
                        result1.bottom = result3.bottom / (float) canvasRect.height();
                        MaskImageHelper.mapToRect(result1, canvasRect);
                        showRectD.set(result1);
                        zoomIn = true;
                    }
                }

                // Maps the 0..1 rectangle to canvas pixels; an empty one leaves showRectD as the
                // whole canvas.
                if (!result1.isEmpty() && !zoomIn) {
                    MaskImageHelper.mapToRect(result1, canvasRect);
                    showRectD.set(result1);
                }

                // In expanding mode the crop is cut from the source to the display aspect; for a
                // 90 or 270 angle, the source width and height are passed swapped.
                if (ob.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
                    cli = new Rect();
                    float w_s = showRectD.width() / (showRectD.height() + 0.0f);
                    int srcW = ob.getWidth();
                    int srcH = ob.getHeight();
                    if (ob.getAngle() != 90 && ob.getAngle() != 270) {
                        MiscUtils.fixClipRect(w_s, srcW, srcH, cli);
                    } else {
                        MiscUtils.fixClipRect(w_s, srcH, srcW, cli);
                    }
                } else if (ob.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO) {
                    cli = new Rect();
                    float cli_s = showRectD.width() / (showRectD.height() + 0.0f);
                    int srcW = ob.getWidth();
                    int srcH = ob.getHeight();
                    // Any show angle other than 0 uses the full source as the crop.
                    if (ob.getShowAngle() != 0) {
                        cli = new Rect(
                                0, 0, srcW, srcH
                        );
                    } else if (ob.getAngle() % 180 == 0) {
                        // Only exact float equality between the display and canvas aspects keeps
                        // the full source; any other value, however close, goes through
                        // fixClipRect.
                        if (cli_s == srcW_S) {
                            cli.set(0, 0, srcW, srcH);
                        } else {
                            MiscUtils.fixClipRect(cli_s, srcW, srcH, cli);
                        }
                    } else {
                        MiscUtils.fixClipRect(cli_s, srcH, srcW, cli);
                    }
                }
            } else {
                // With a clip, the display rectangle is derived from the clip's aspect rather than
                // the source's.
                RectF showR = new RectF();
                float w_s = (float) cli.width() / (float) (cli.height());
                if (ob.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
                    if (hasArea(showRectF)) {
                        // A stored non-empty rectangle is mapped into showRectD truncated to whole
                        // pixels.
                        MaskImageHelper.mapToRect(showRectF, new Rect((int) showRectD.left, (int) showRectD.top, (int) showRectD.right, (int) showRectD.bottom));
                        showRectD.set(showRectF);
                    } else {
                        MiscUtils.fixShowRectByExpanding(w_s, screenW, screenH, showR);
                        float left = showRectD.left;
                        float top = showRectD.top;
                        // showR is relative to the canvas origin, so the canvas left and top are
                        // added.
                        showRectD.set(showR.left + left, showR.top + top, left + showR.right, top + showR.bottom);
                    }
                } else if (ob.getAspectRatioFitMode() == AspectRatioFitMode.KEEP_ASPECTRATIO) {
                    if (hasArea(showRectF)) {
                        MaskImageHelper.mapToRect(showRectF, new Rect((int) showRectD.left, (int) showRectD.top, (int) showRectD.right, (int) showRectD.bottom));
                        showRectD.set(showRectF);
                    } else {
                        Rect showRs = new Rect();
                        MiscUtils.fixShowRect(w_s, screenW, screenH, showRs);
                        // The zoom to fit a rotated picture inside the canvas is applied only when
                        // checkIsLandRotate is true.
                        float w_zoom = (float) canvasRect.height() / showRs.width();
                        float h_zoom = (float) canvasRect.width() / (float) showRs.height();
                        float zoom = Math.min(w_zoom, h_zoom);
                        RectF tRect = new RectF(showRs);
                        showR.set(ob.checkIsLandRotate() ? MiscUtils.zoomRectF(tRect, zoom, zoom) : tRect);
                        float left = showRectD.left;
                        float top = showRectD.top;
                        showRectD.set(showR.left + left, showR.top + top, left + showR.right, top + showR.bottom);
                    }
                } else {
                    // The result is in fractions and is scaled here to pixels; e.g. a left of 0.25
                    // on a width of 1080 becomes 270.
                    MiscUtils.fixShowRectF(w_s, screenW, screenH, showR);
                    showR.set(showR.left * screenW, showR.top * screenH, showR.right * screenW, showR.bottom * screenH);
                    float left = showRectD.left;
                    float top = showRectD.top;
                    showRectD.set(showR.left + left, showR.top + top, left + showR.right, top + showR.bottom);
                }
            }
            result = new BoundsResult(showRectD);
        } else {
            // Point mode: the corners come from the object and the display rectangle is reset to
            // the whole canvas.
            PointF leftTop = new PointF();
            PointF rightTop = new PointF();
            PointF rightBottom = new PointF();
            PointF leftBottom = new PointF();
            ob.getShowPointFs(leftTop, rightTop, rightBottom, leftBottom);
            showRectD = new RectF(canvasRect);
            result = new BoundsResult(showRectD, leftTop, rightTop, rightBottom, leftBottom);
        }

        imageObject.c(new Rect(sRectFull));
        if (!isVideo) {
            ExtMediaObject ext = ob.getInternalObj();
            // Non-video media also receive the display rectangle as fractions of the canvas size;
            // e.g. a left of 270 on a width of 1080 gives 0.25.
            ext.a(new RectF(showRectD.left / (float) screenW, showRectD.top / (float) screenH, showRectD.right / (float) screenW, showRectD.bottom / (float) screenH));
        }
        imageObject.n(0);
        VisualFilterConfig.AntiShake shake = ob.getShakeConfig();
        // Grade 2 trims 1% and grade 3 trims 4% of the crop size from each side; other grades
        // leave it unchanged. E.g. a crop 1000 wide at grade 3 loses 40 on each side, leaving 40
        // to 960.
        if (shake != null) {
            int grade = shake.getGrade();
            int xOff = 0;
            int yOff = 0;
            if (grade == 2) {
                xOff = (int) (cli.width() * 0.01f);
                yOff = (int) (cli.height() * 0.01f);
            } else if (grade == 3) {
                xOff = (int) (cli.width() * 0.04f);
                yOff = (int) (cli.height() * 0.04f);
            }

            cli.left = cli.left + xOff;
            cli.top = cli.top + yOff;
            cli.right = cli.right - xOff;
            cli.bottom = cli.bottom - yOff;
        }

        // Receives the crop after any anti-shake trim.
        if (!imageObject.N()) {
            imageObject.b(cli);
        }
        imageObject.k(ob.getAngleInternal());
        return result;
    }

    /**
     * Used to snap a show aspect to the canvas aspect when the two are nearly equal.
     */
    private static boolean checkWs(float w_s, float src_s) {
        float d = Math.abs(w_s - src_s);
        return d < 0.0234375f;
    }

    private static boolean hasArea(RectF rect) {
        return !rect.isEmpty();
    }

}
