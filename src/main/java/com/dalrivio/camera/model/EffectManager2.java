package com.dalrivio.camera.model;

import android.text.TextUtils;

import com.alvaza.AlvaZaHelper;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.UniformParam;
import com.alvaza.models.customfilter.IEffect;
import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.model.ItemEffectRepeat;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * The camera's effects: each one registered with the engine from its unpacked folder, the engine
 * id bound to the effect's file, and the settings read from the folder's config.json.
 */
public class EffectManager2 {
    private static volatile EffectManager2 instance;
    private final HashMap<String, Integer> effectIds = new HashMap<>();
    private List<EffectFilterInfo> effects = new ArrayList<>();

    private EffectManager2() {
    }

    public static EffectManager2 getInstance() {
        if (instance == null) {
            synchronized (EffectManager2.class) {
                if (instance == null) {
                    instance = new EffectManager2();
                }
            }
        }
        return instance;
    }

    /**
     * Registers the effect's folder with the engine and copies the engine's colour, duration and
     * id into info. Returns false when the engine refuses it (info is left as it was).
     */
    public boolean registerEffect(EffectFilterInfo info) {
        IEffect effect = AlvaZaHelper.registerEffect(info.getLocalPath());
        if (effect == null) {
            return false;
        }
        info.setColor(effect.getColor());
        info.setDuration(effect.getDuration());
        info.setCoreFilterId(effect.getId());
        return true;
    }

    public void bindCoreFilterId(String file, int coreFilterId) {
        effectIds.put(file, coreFilterId);
    }

    /**
     * The engine id bound to the file, 0 when none is.
     */
    public int getEffectId(String file) {
        Integer id = effectIds.get(file);
        return id == null ? 0 : id;
    }

    public synchronized void updateEffects(List<EffectFilterInfo> list) {
        effects = new ArrayList<>(list);
    }

    /**
     * The first effect of the last list given whose engine id is coreFilterId, or null.
     */
    public synchronized EffectFilterInfo getEffectInfo(int coreFilterId) {
        for (EffectFilterInfo info : effects) {
            if (info.getCoreFilterId() == coreFilterId) {
                return info;
            }
        }
        return null;
    }

    /**
     * The float parameters of the config's "uniformParams", each with its frames ("frameArray":
     * time in seconds and value).
     */
    public ArrayList<UniformParam> getParamList(String path) {
        ArrayList<UniformParam> list = new ArrayList<>();
        JSONObject config = readConfig(path);
        JSONArray params = config == null ? null : config.optJSONArray("uniformParams");
        for (int i = 0; params != null && i < params.length(); i++) {
            JSONObject item = params.optJSONObject(i);
            if (item == null || !"float".equalsIgnoreCase(item.optString("type"))) {
                continue;
            }
            UniformParam param = new UniformParam(item.optString("paramName"), "float");
            JSONArray frames = item.optJSONArray("frameArray");
            for (int j = 0; frames != null && j < frames.length(); j++) {
                JSONObject frame = frames.optJSONObject(j);
                if (frame != null) {
                    param.addFrame(new UniformParam.Frame((float) frame.optDouble("time", 0),
                            (float) frame.optDouble("value", 0)));
                }
            }
            list.add(param);
        }
        return list;
    }

    /**
     * Whether the config marks the effect as repeating ("repeat": 1).
     */
    public boolean getRepeat(String path) {
        JSONObject config = readConfig(path);
        return config != null && config.optInt("repeat", 0) == 1;
    }

    /**
     * The config's "repeatArray": for each item its name and, for every other numeric key (but
     * "textureScale"), a float parameter with that value at time 0.
     */
    public ArrayList<ItemEffectRepeat> getEffectRepeats(String path) {
        ArrayList<ItemEffectRepeat> repeats = new ArrayList<>();
        JSONObject config = readConfig(path);
        JSONArray array = config == null ? null : config.optJSONArray("repeatArray");
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }
            ArrayList<UniformParam> params = new ArrayList<>();
            Iterator<String> keys = item.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (!"name".equals(key) && !"textureScale".equals(key)) {
                    UniformParam param = new UniformParam(key, "float");
                    param.addFrame(new UniformParam.Frame(0, (float) item.optDouble(key, 0)));
                    params.add(param);
                }
            }
            repeats.add(new ItemEffectRepeat(item.optString("name", ""), params));
        }
        return repeats;
    }

    private static JSONObject readConfig(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        String text = FileUtils.readTxtFile(new File(path, "config.json").getAbsolutePath());
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
