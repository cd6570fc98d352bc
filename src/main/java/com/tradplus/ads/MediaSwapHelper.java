package com.tradplus.ads;

import android.graphics.RectF;
import android.text.TextUtils;

import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.pelvovik.model.WordInfoExt;

import java.util.List;

/**
 * A clip replaced in the editors: the new media takes the old one's settings and place, and the
 * texts bound to a replaced scene follow the new scene.
 */
public class MediaSwapHelper {

    /**
     * Texts bound to a scene are bound again to the scene that now carries its identifier (a
     * replaced scene keeps its predecessor's).
     */
    public static void rebindWords(List<WordInfoExt> words, List<Scene> scenes) {
        if (words == null || scenes == null) {
            return;
        }
        for (WordInfoExt word : words) {
            String id = word.getIdentifierScene();
            if (!word.isBindScene() || TextUtils.isEmpty(id)) {
                continue;
            }
            for (Scene scene : scenes) {
                if (TextUtils.equals(id, scene.identifier)) {
                    word.setApplyScene(scene, true);
                    break;
                }
            }
        }
    }

    /**
     * media takes over old's settings (MediaObjectCopier) and its place: its corners when old is
     * placed by corners, else fitted with its own
     * aspect inside old's show rect, centred, in an output of width/height proportion (0: the
     * output follows old's aspect). An old clip without a show rect (shown full) leaves media's
     * rect to the engine, unless keepPlace asks for it to be fitted in the whole frame.
     */
    public static void takeOver(MediaObject media, MediaObject old, float proportion, boolean keepPlace) {
        MediaObjectCopier.copyAttributes(media, old);
        if (!old.isShowByRectF()) {
            // old is placed by its corners, which the copy handed on.
            return;
        }
        RectF area = old.getShowRectF();
        if (area == null || area.isEmpty()) {
            if (!keepPlace) {
                return;
            }
            area = new RectF(0, 0, 1, 1);
        }
        float aspect = MediaShowRectHelper.getAspect(media);
        if (aspect <= 0) {
            media.setShowRectF(new RectF(area));
            return;
        }
        float frame = proportion;
        if (frame <= 0) {
            float oldAspect = MediaShowRectHelper.getAspect(old);
            frame = oldAspect > 0 ? oldAspect * area.height() / area.width() : 1f;
        }
        // In units of the output's height: the area is area.width() * frame wide.
        float areaW = area.width() * frame;
        float areaH = area.height();
        float w;
        float h;
        if (aspect > areaW / areaH) {
            w = areaW;
            h = areaW / aspect;
        } else {
            h = areaH;
            w = areaH * aspect;
        }
        float fw = w / frame / 2f;
        float fh = h / 2f;
        media.setShowRectF(new RectF(area.centerX() - fw, area.centerY() - fh, area.centerX() + fw, area.centerY() + fh));
    }
}
