package com.pelvovik.manager;

import android.content.Context;
import android.text.TextUtils;

import com.alvaza.AlvaZaHelper;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.MaskObject;
import com.pelvovik.R;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.MaskConfig;
import com.pelvovik.model.MaskInfo;
import com.pelvovik.ui.mask.MaskRender;
import com.pelvovik.utils.StoragePaths;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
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

    /**
     * The name of the "no mask" type, the first of the list.
     */
    public String getNoneName() {
        return "none";
    }

    /**
     * The mask panel's types, "none" first. The order is the panel's: at 5 the text mask, which
     * takes neither invert nor feather. The pad shows the same types in its own rows.
     */
    public ArrayList<MaskInfo> getMaskList(Context context, boolean pad) {
        ArrayList<MaskInfo> list = new ArrayList<>();
        list.add(new MaskInfo(context.getString(R.string.mask_none), R.drawable.ic_mask_none, getNoneName(), null));
        list.add(new MaskInfo(context.getString(R.string.mask_line), R.drawable.ic_mask_line, "Line", new MaskRender(MaskRender.LINE)));
        list.add(new MaskInfo(context.getString(R.string.mask_mirror), R.drawable.ic_mask_mirror, "Mirror", new MaskRender(MaskRender.MIRROR)));
        list.add(new MaskInfo(context.getString(R.string.mask_circle), R.drawable.ic_mask_circle, "Circle", new MaskRender(MaskRender.CIRCLE)));
        list.add(new MaskInfo(context.getString(R.string.mask_rectangle), R.drawable.ic_mask_rectangle, "Rectangle", new MaskRender(MaskRender.RECTANGLE)));
        list.add(new MaskInfo(context.getString(R.string.mask_text), R.drawable.ic_mask_text, "text", new MaskRender(MaskRender.BOX)));
        list.add(new MaskInfo(context.getString(R.string.mask_heart), R.drawable.ic_mask_heart, "Heart", new MaskRender(MaskRender.HEART)));
        list.add(new MaskInfo(context.getString(R.string.mask_star), R.drawable.ic_mask_star, "Star", new MaskRender(MaskRender.STAR)));
        list.add(new MaskInfo(context.getString(R.string.mask_quadrilateral), R.drawable.ic_mask_quadrilateral, "Quadrilateral", new MaskRender(MaskRender.QUADRILATERAL)));
        list.add(new MaskInfo(context.getString(R.string.mask_shape), R.drawable.ic_mask_shape, "shape", new MaskRender(MaskRender.BOX)));
        list.add(new MaskInfo(context.getString(R.string.mask_portrait), R.drawable.ic_mask_portrait, "portrait", new MaskRender(MaskRender.BOX)));
        return list;
    }

    /**
     * Unpacks a downloaded shape package (once) into the mask folder under its file's name
     * (StoragePaths.getMaskPath) and reads it: its picture or video is the shape, its config.json
     * may say "repeat" for a moving one.
     *
     * @return null when the package is not there or holds no picture or video
     */
    public MaskConfig parsing(ICategoryApi categoryApi) {
        if (categoryApi == null || TextUtils.isEmpty(categoryApi.getFile())) {
            return null;
        }
        String folder = StoragePaths.getMaskPath(categoryApi.getFile());
        if (!FileUtils.isExist(folder)) {
            if (!FileUtils.isExist(categoryApi.getLocalPath())) {
                return null;
            }
            try {
                FileUtils.unzip(categoryApi.getLocalPath(), folder);
            } catch (IOException e) {
                FileUtils.deleteAll(folder);
                return null;
            }
        }
        String mediaPath = null;
        for (String suffix : new String[]{".png", ".jpg", ".jpeg", ".webp", ".gif", ".mp4"}) {
            mediaPath = StoragePaths.findFileByName(folder, suffix);
            if (mediaPath != null) {
                break;
            }
        }
        if (mediaPath == null) {
            return null;
        }
        boolean repeat = false;
        String json = StoragePaths.readTxtFileByName(folder, "config.json");
        if (!TextUtils.isEmpty(json)) {
            try {
                repeat = new JSONObject(json).optBoolean("repeat", false);
            } catch (Exception e) {
                repeat = false;
            }
        }
        return new MaskConfig(mediaPath, repeat);
    }
}
