/*
 * Applies time effects to a media object's visuals by looking up the TimeEffect registered for the
 * item's EffectType and calling it with the item's start and end times. Only slow and repeat are
 * registered. Package-level helpers find the first VideoObject in a group list and make a retimed,
 * unmuted copy of one.
 */
package com.alvaza.utils.render;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.internal.EffectItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeEffectUtils {

    private static String TAG = "TimeEffectUtils";

    /**
     * The flags are set on the object returned by copy(), not on vo.
     */
    static VideoObject prepareVideoObject(VideoObject vo) {

        VideoObject obj = (VideoObject) vo.copy();

        obj.setTimeEffectApplied(true);
        obj.setRetimed(true);
        obj.setAudioMuted(false);
        return obj;
    }

    /**
     * Looks only at the first entry and descends through at most two levels of MGroup via child 0;
     * returns null if no VideoObject is found there. An empty list throws
     * IndexOutOfBoundsException from get(0).
     */
    static VideoObject findVideoObject(List<VisualM> groups) {
        VideoObject result = null;
        Object group = groups.get(0);
        MGroup g = null;

        if (group instanceof MGroup) {
            g = (MGroup) group;
            VisualM visual = g.childAt(0);

            if (visual instanceof MGroup) {
                visual = ((MGroup) visual).childAt(0);
                if (visual instanceof VideoObject) {
                    result = (VideoObject) visual;
                }
            } else if (visual instanceof VideoObject) {

                result = (VideoObject) visual;
            }
        } else if (group instanceof VideoObject) {
            result = (VideoObject) group;

        }
        return result;
    }

    private static Map<EffectType, TimeEffect> effects = new HashMap<>();

    static {
        register(EffectType.SLOW, new SlowTimeEffect());
        register(EffectType.REPEAT, new RepeatTimeEffect());
    }

    private static void register(EffectType type, TimeEffect effect) {
        effects.put(type, effect);
    }

    /**
     * The binded image object is cleared only when an effect will run. For an unregistered type,
     * or a start not before the end, the method logs, returns null and leaves visualms as they
     * were.
     */
    public static List<VisualM> parseEffect(MediaObject mediaObject, float scale, EffectItem effectItem, List<VisualM> visualms, Object... args) {

        TimeEffect effect = effects.get(effectItem.getEffectType());
        if (effectItem.getStartTime() < effectItem.getEndTime() && effect != null) {
            if (mediaObject != null) {
                mediaObject.cleanBindedImageObjectInternal();
            }
            return effect.apply(mediaObject, scale, visualms, effectItem.getStartTime(), effectItem.getEndTime(), args);
        }
        LogUtil.i(TAG, "parseEffect: null");
        return null;
    }

    public interface TimeEffect {
        List<VisualM> apply(MediaObject mediaItem, float scale, List<VisualM> visualm, float start, float end, Object... param);
    }

}
