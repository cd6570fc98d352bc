package com.pelvovik.manager;

import android.content.Context;
import android.text.TextUtils;

import com.alvaza.AlvaZaHelper;
import com.alvaza.models.MaskObject;
import com.pelvovik.utils.StoragePaths;

import java.util.HashMap;

/**
 * The masks (shapes a clip is cut to) registered with the engine, by name: a mask's package is
 * kept unpacked in the mask folder under its name (StoragePaths.getMaskPath) and registered once.
 */
public class MaskManager {
    private static final MaskManager INSTANCE = new MaskManager();
    private final HashMap<String, Integer> registered = new HashMap<>();

    public static MaskManager getInstance() {
        return INSTANCE;
    }

    private MaskManager() {
    }

    /**
     * @return the engine's id of the mask of that name, 0 when it is not registered
     */
    public synchronized int getRegistered(String name) {
        if (TextUtils.isEmpty(name)) {
            return 0;
        }
        Integer id = registered.get(name);
        return id == null ? 0 : id;
    }

    /**
     * Registers the mask of that name from its package and gives the mask its id.
     *
     * @return false when its package is missing or the engine refuses it
     */
    public synchronized boolean init(Context context, String name, MaskObject maskObject) {
        if (TextUtils.isEmpty(name)) {
            return false;
        }
        int id = AlvaZaHelper.registerMask(StoragePaths.getMaskPath(name));
        if (id <= 0) {
            return false;
        }
        registered.put(name, id);
        if (maskObject != null) {
            maskObject.setMaskId(id);
        }
        return true;
    }
}
