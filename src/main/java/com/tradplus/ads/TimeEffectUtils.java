/*
 * Sends time effects to handlers kept by effect type. The static block registers the slow and
 * repeat handlers once. applyTimeEffect looks up the handler for the effect's type, checks the
 * effect's range and clears the object's image bindings before delegating. cloneForTimeEffect and
 * findVideoObject are helpers for the handlers in this package.
 */
package com.tradplus.ads;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.internal.case_;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeEffectUtils {
    private static String tag = "TimeEffectUtils";

    /**
     * Only SLOW and REPEAT are registered, so any other type makes applyTimeEffect return null.
     */
    private static Map<EffectType, EffectHandler> handlers = new HashMap<>();

    static {
        registerHandler(EffectType.SLOW, new SlowEffectHandler());
        registerHandler(EffectType.REPEAT, new RepeatTimeEffectGenerator());
    }

    public interface EffectHandler {
        List<VisualM> apply(MediaObject object, float d, List<VisualM> list, float start, float end, Object... arg);
    }

    /**
     * Works on a clone so the caller's VideoObject is left unchanged.
     */
    static VideoObject cloneForTimeEffect(VideoObject obj) {
        VideoObject clone = (VideoObject) obj.clone();
        clone.p(true);
        clone.r(true);
        clone.s(false);
        return clone;
    }

    /**
     * Takes the first list element and goes down through the first child of up to two nested
     * groups. It returns the first VideoObject found, or null. An empty list throws on get(0).
     */
    static VideoObject findVideoObject(List<VisualM> list) {
        VideoObject object = null;
        VisualM m = list.get(0);
        if (m instanceof MGroup) {
            m = ((MGroup) m).p(0);
            if (m instanceof MGroup) {
                m = ((MGroup) m).p(0);
                if (m instanceof VideoObject) {
                    object = (VideoObject) m;
                }
            } else if (m instanceof VideoObject) {
                object = (VideoObject) m;
            }
        } else if (m instanceof VideoObject) {
            object = (VideoObject) m;
        }

        return object;
    }

    public static List<VisualM> applyTimeEffect(MediaObject object, float d, case_ effect, List<VisualM> list, Object... arg) {
        EffectHandler handler = handlers.get(effect.d());
        // effect.l() is passed as start and effect.k() as end, so start must be below end. An
        // equal or reversed range, or a missing handler, logs and returns null.
        if (effect.l() < effect.k() && handler != null) {
            if (object != null) {
                object.cleanBindImageObjectInternal();
            }
            return handler.apply(object, d, list, effect.l(), effect.k(), arg);
        } else {
            LogUtil.i(tag, "parseEffect: null");
        }

        return null;
    }

    private static void registerHandler(EffectType type, EffectHandler handler) {
        handlers.put(type, handler);
    }
}
