package com.pelvovik.model.template;

import android.text.TextUtils;

import com.alvaza.AlvaZaHelper;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.EffectType;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.customfilter.IAnimation;
import com.alvaza.models.customfilter.IEffect;
import com.alvaza.models.TransitionType;
import com.alvaza.models.customfilter.ITransition;
import com.pelvovik.R;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.RegisteredInfo;

import java.io.File;
import java.util.HashMap;

/**
 * Template helpers: the engine registration of a template's (or a downloaded item's) animation,
 * effect, mask and transition packages, each registered once per folder, and the paths of a
 * template's files.
 */
public class TemplateUtils {
    private static final HashMap<String, RegisteredInfo> ANIMS = new HashMap<>();
    private static final HashMap<String, Boolean> ANIM_SCREENS = new HashMap<>();
    private static final HashMap<String, Integer> EFFECTS = new HashMap<>();
    private static final HashMap<String, Integer> MASKS = new HashMap<>();
    private static final HashMap<String, Integer> TRANSITIONS = new HashMap<>();

    private TemplateUtils() {
    }

    /**
     * Registers the animation's package (once) and gives the animation the engine's id.
     *
     * @return false when its files are missing or the engine refuses them
     */
    public static boolean registeredAnim(AnimInfo info) {
        if (info == null || TextUtils.isEmpty(info.getPath())) {
            return false;
        }
        RegisteredInfo registered;
        synchronized (ANIMS) {
            registered = ANIMS.get(info.getPath());
            if (registered == null) {
                IAnimation animation = AlvaZaHelper.registerAnim(info.getPath());
                if (animation == null) {
                    return false;
                }
                ANIM_SCREENS.put(info.getPath(), animation.isApplyScreen());
                registered = new RegisteredInfo(animation.getId(), info.isKok(), animation.isPaintMode());
                ANIMS.put(info.getPath(), registered);
            }
            info.setApplyScreen(Boolean.TRUE.equals(ANIM_SCREENS.get(info.getPath())));
        }
        info.setAnimId(registered.getRegisterId(), registered.isKok());
        info.setPaintMode(registered.isPaintMode());
        return true;
    }

    /**
     * @return the registration of the animation's package, null when it was not registered
     */
    public static RegisteredInfo getRegisteredAnim(AnimInfo info) {
        if (info == null || TextUtils.isEmpty(info.getPath())) {
            return null;
        }
        synchronized (ANIMS) {
            return ANIMS.get(info.getPath());
        }
    }

    /**
     * @return the engine's id of the effect package in the folder, 0 when it is refused
     */
    public static int registeredEffect(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        synchronized (EFFECTS) {
            Integer id = EFFECTS.get(path);
            if (id == null) {
                IEffect effect = AlvaZaHelper.registerEffect(path);
                if (effect == null) {
                    return 0;
                }
                id = effect.getId();
                EFFECTS.put(path, id);
            }
            return id;
        }
    }

    /**
     * @return the engine's id of the mask package in the folder, 0 when it is refused
     */
    public static int registeredMask(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        synchronized (MASKS) {
            Integer id = MASKS.get(path);
            if (id == null) {
                id = AlvaZaHelper.registerMask(path);
                if (id <= 0) {
                    return 0;
                }
                MASKS.put(path, id);
            }
            return id;
        }
    }

    /**
     * @return for the transition package in the folder: the engine's id of its filter, or, when it
     * is one of the built-in kinds, that kind's index in TransitionType negated; 0 when it is
     * refused
     */
    public static int registeredTransition(String path) {
        if (TextUtils.isEmpty(path)) {
            return 0;
        }
        synchronized (TRANSITIONS) {
            Integer id = TRANSITIONS.get(path);
            if (id == null) {
                ITransition transition = AlvaZaHelper.registerTransition(path);
                if (transition == null) {
                    return 0;
                }
                TransitionType type = transition.getTransitionType();
                id = type == null || type == TransitionType.TRANSITION_CUSTOM_FILTER_ID
                        ? transition.getId() : -type.ordinal();
                TRANSITIONS.put(path, id);
            }
            return id;
        }
    }

    /**
     * @return a template file's path: the name as given when it is a path of its own, else the
     * name inside the template's folder; null for no name
     */
    public static String getPath(String folder, String name) {
        if (TextUtils.isEmpty(name)) {
            return null;
        }
        if (name.startsWith("/") || TextUtils.isEmpty(folder)) {
            return name;
        }
        return new File(folder, name).getAbsolutePath();
    }

    /**
     * Makes (if needed) the sub-folder of a template's folder.
     *
     * @return its path
     */
    public static String mkDir(String folder, String name) {
        File dir = new File(folder, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    // ---- the built-in kinds of a template's items, by their index in the template's json

    /** Mosaic kinds' names, in DewatermarkObject.Type's order. */
    private static final int[] MOSAIC_NAMES = {R.string.osd_rb_blur, R.string.osd_rb_pixl, R.string.osd_rb_osd};
    /** The template index of a mosaic filter (VisualFilterConfig.Pixelate). */
    private static final int FILTER_PIXELATE = 12;

    public static TransitionType getTransitionType(int index) {
        TransitionType[] types = TransitionType.values();
        return index >= 0 && index < types.length ? types[index] : TransitionType.TRANSITION_NULL;
    }

    public static int getTransitionIndex(TransitionType type) {
        return type == null ? 0 : type.ordinal();
    }

    public static EffectType getEffectType(int index) {
        EffectType[] types = EffectType.values();
        return types[index >= 0 && index < types.length ? index : 0];
    }

    public static int getEffectIndex(EffectType type) {
        return type == null ? 0 : type.ordinal();
    }

    /**
     * @return the name of the sound filter of that index, for MusicFilterType.valueOf
     */
    public static String getAudioFilterType(int index) {
        MusicFilterType[] types = MusicFilterType.values();
        return types[index >= 0 && index < types.length ? index : 0].name();
    }

    public static int getAudioIndex(MusicFilterType type) {
        return type == null ? 0 : type.ordinal();
    }

    /**
     * @return the mosaic kind of that index, null for none
     */
    public static DewatermarkObject.Type getMosaicsType(int index) {
        DewatermarkObject.Type[] types = DewatermarkObject.Type.values();
        return index >= 0 && index < types.length ? types[index] : null;
    }

    /**
     * @return the name the editor gives the mosaic kind of that index, null for none
     */
    public static String getMosaicsName(int index) {
        if (index < 0 || index >= MOSAIC_NAMES.length || CoreUtils.getContext() == null) {
            return null;
        }
        return CoreUtils.getContext().getString(MOSAIC_NAMES[index]);
    }

    /**
     * @return the index of the mosaic kind the editor names so, -1 for none
     */
    public static int getMosaicsIndex(String name) {
        if (TextUtils.isEmpty(name) || CoreUtils.getContext() == null) {
            return -1;
        }
        for (int i = 0; i < MOSAIC_NAMES.length; i++) {
            if (name.equals(CoreUtils.getContext().getString(MOSAIC_NAMES[i]))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return the filter of a template's filter index (12: the mosaic)
     */
    public static VisualFilterConfig filterTypeToId(int type) {
        return type == FILTER_PIXELATE ? new VisualFilterConfig.Pixelate() : new VisualFilterConfig(type);
    }

    public static int getFilterType(VisualFilterConfig config) {
        if (config == null) {
            return 0;
        }
        return config instanceof VisualFilterConfig.Pixelate ? FILTER_PIXELATE : config.getId();
    }
}
