/*
 * Runs a fixed series of guard checks on a project's settings, and any failing check ends the call
 * early with null. Project-wide conditions come first: export effects, custom draws, a dependency,
 * required effects, music, a watermark builder and a trailer. Next it looks for exactly one scene
 * holding exactly one unmodified media object. Only for that candidate does it compare width,
 * ratio and duration and check the caption, overlay, focus, blend, animation, extra-draw and mask
 * lists.
 */
package com.alvaza.utils.render;

import com.alvaza.Music;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.CustomDrawObject;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.Trailer;
import com.alvaza.models.WatermarkBuilder;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.internal.EffectItem;
import com.alvaza.models.internal.AETimeLineInfo;

import java.util.List;

/**
 * Finds the only media object of a project when nothing else is applied to it;
 * returns null otherwise.
 */
public class SingleMediaResolver {
    public static MediaObject resolve(float ratio, int width, int dependency, boolean requiresEffect, List<Music> paths, WatermarkBuilder builder, Trailer trailer, List<Scene> scenes,
                                      int assign, List<CaptionLiteObject> captions, List<CaptionLiteObject> overlays, List<CaptionObject> captionObjects, List<DewatermarkObject> focus, List<BlendEffectObject> blendEffects, List<AnimationEffects> animationEffects, List<EffectItem> extraDrawEffects, List<AETimeLineInfo> mask, List<CustomDrawObject> customDraws, List<EffectItem> exportVideoEffects) {
        if (exportVideoEffects != null && exportVideoEffects.size() > 0) {
            return null;
        }
        if (customDraws != null && customDraws.size() > 0) {
            return null;
        }
        if (dependency != 0) {
            return null;
        }
        if (requiresEffect) {
            return null;
        }
        if (paths != null && paths.size() > 0) {
            return null;
        }
        if (builder != null) {
            return null;
        }
        if (trailer != null) {
            return null;
        }
        MediaObject mediaObject = null;
        // scenes must not be null. More than one scene, or a scene with zero or several media
        // objects, leaves the result null.
        if (scenes.size() == 1) {
            List<MediaObject> mediaObjects = scenes.get(0).getAllMedia();
            if (mediaObjects != null && mediaObjects.size() == 1) {
                mediaObject = mediaObjects.get(0);
                // A media object whose internal object does not report itself unmodified is
                // rejected.
                if (!mediaObject.getInternalObj().isUnmodified()) {
                    mediaObject = null;
                }
            }
        }

        if (mediaObject != null) {
            // The width must match exactly, and the aspect ratio is compared as an exact float. So
            // 1920x1080 passes only when ratio is that same quotient, about 1.7777778.
            if (mediaObject.getWidth() != width || (float) mediaObject.getWidth() / mediaObject.getHeight() != ratio) {
                return null;
            }
            // An assign of 0 places no duration requirement; any other value must equal the
            // intrinsic duration.
            if (assign != 0 && assign != mediaObject.getIntrinsicDuration()) {
                return null;
            }
            // Null and empty lists both count as having nothing applied.
            if (captions != null && captions.size() > 0) {
                return null;
            }
            if (overlays != null && overlays.size() > 0) {
                return null;
            }
            if (captionObjects != null && captionObjects.size() > 0) {
                return null;
            }
            if (focus != null && focus.size() > 0) {
                return null;
            }
            if (blendEffects != null && blendEffects.size() > 0) {
                return null;
            }
            if (animationEffects != null && animationEffects.size() > 0) {
                return null;
            }
            if (extraDrawEffects != null && extraDrawEffects.size() > 0) {
                return null;
            }
            if (mask != null && mask.size() > 0) {
                return null;
            }
        }
        return mediaObject;
    }
}
