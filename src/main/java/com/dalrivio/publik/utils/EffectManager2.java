/*
 * Keeps a process-wide registry of effect filters: loadEffects reads every stored effect from
 * CloudEffectDao, registers each one's local file with AlvaZaHelper, and records the returned core
 * filter id under the effect's file name. registerEffect copies the color, duration and id
 * reported by the engine back onto the item, so the id map and the item list then serve the
 * lookups by name, path or core id. Callers reach the shared state through getInstance, and
 * loadEffects has to run before those lookups return anything. applyEffects and parseColor are
 * static helpers that use no registry state.
 */
package com.dalrivio.publik.utils;

import com.pelvovik.manager.EffectManager;
import android.content.Context;
import android.graphics.Color;

import com.tradplus.ads.CloudEffectDao;
import com.alvaza.AlvaZaHelper;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.customfilter.IEffect;
import com.dalrivio.publik.model.EffectFilterInfo2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

/***
 * 特效管理
 */
public class EffectManager2 {

    private final String tag = "EffectManager";

    /**
     * Maps an effect's file name, as written by loadEffects, to the core filter id from
     * registration; only effects that registered successfully get an entry.
     */
    private HashMap<String, Integer> effectIdMap = new HashMap<>();

    /**
     * Holds every effect item from the last load, including ones whose registration failed, and is
     * searched by findEffectByCoreId.
     */
    private List<EffectFilterInfo2> effectList = new ArrayList<>();

    /**
     * Volatile, so the double-checked locking in getInstance never hands out a reference to a
     * half-built instance.
     */
    private static volatile EffectManager2 instance = null;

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
     * Drops every entry whose filter id is -1 from the caller's list in place, walking from the
     * end so a removal does not shift the entries not yet visited; if nothing is left, the media
     * object's effects are not touched.
     */
    public static void applyEffects(MediaObject virtualMediaObject, ArrayList<EffectInfo> effectInfos) {
        if (null != effectInfos && effectInfos.size() > 0) {
            for (int i = effectInfos.size() - 1; i >= 0; i--) {
                final EffectInfo effectInfo = effectInfos.get(i);
                final int id = effectInfo.getFilterId();
                if (id == -1) {
                    effectInfos.remove(effectInfo);
                }
            }
            if (effectInfos.size() > 0)
                virtualMediaObject.setEffectInfos(effectInfos);
        }
    }

    public void putEffectId(String name, int id) {

        effectIdMap.put(name, id);
    }

    public void addEffect(EffectFilterInfo2 newEffect) {
        if(effectList == null){
            effectList = new ArrayList<EffectFilterInfo2>();
        }
        effectList.add(newEffect);
    }

    /**
     * Scans the entries for an equal key, which gives the same result as a direct map lookup; an
     * unknown name returns 0, not -1.
     */
    public int getEffectId(String name) {
        Set<Map.Entry<String, Integer>> set = effectIdMap.entrySet();
        if (null != set) {
            for (Map.Entry<String, Integer> entry : set) {
                if (entry.getKey().equals(name)) {
                    Integer id = entry.getValue();
                    if (id != null) {
                        return id;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Returns the first item whose core filter id matches, or null when none does, for example
     * before any load.
     */
    public EffectFilterInfo2 findEffectByCoreId(int coreId){
        EffectFilterInfo2 effectFilterInfo2 = null;
        int size = effectList.size();
        for(int i=0; i< size;i++){
            EffectFilterInfo2 temp = effectList.get(i);
            if(temp.getCoreFilterId() == coreId){
                effectFilterInfo2 = temp;
                break;
            }
        }

        return effectFilterInfo2;
    }
    /**
     * Direct map lookup with the same 0 fallback as getEffectId.
     */
    public int findEffectId(String assetPath) {
        Integer id = effectIdMap.get(assetPath);
        if (id == null) {
            id = 0;
        }
        return id;
    }
    /**
     * 转成颜色值
     */
    public static int parseColor(JSONArray array) {
        try {
            if (array != null) {
                // A 4-element array holds red, green and blue as 0–255 numbers and alpha as a 0–1
                // fraction, so [255, 0, 0, 0.5] gives alpha (int)127.5 = 127 on pure red.
                if (array.length() == 4) {
                    return Color
                            .argb((int) (array.getDouble(3) * 255),
                                    (int) (array.getDouble(0)), (int) (array.getDouble(1)),
                                    (int) (array.getDouble(2)));

                } else if (array.length() == 3) {

                    return Color.rgb((int) (array.getDouble(0)),
                            (int) (array.getDouble(1)), (int) (array.getDouble(2)));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A null array, any length other than 3 or 4, or a JSON read error all end up here as
        // green.
        return Color.GREEN;
    }

    /**
     * 清除缓存
     */
    private void clearCache() {

        effectIdMap.clear();

        effectList.clear();
    }

    public void loadEffects(Context context) {

        // Clears the previous load first, so ids of effects that are no longer stored do not
        // survive a reload.
        clearCache();

        CloudEffectDao.getEffects().init(context);
        List<EffectFilterInfo2> mEffectDefaultInfos = CloudEffectDao.getEffects().queryAll();

        if (mEffectDefaultInfos != null && mEffectDefaultInfos.size() > 0) {
            int size = mEffectDefaultInfos.size();
            for (int i = 0; i < size; i++) {
                EffectFilterInfo2 info = mEffectDefaultInfos.get(i);

                // Registration also writes the core id onto the item, so the id recorded next is
                // the one just assigned.
                if (getInstance().registerEffect(context, info)) {
                    getInstance().putEffectId(info.getFile(), info.getCoreFilterId());
                }
            }
            // The whole queried list becomes the effect list, failed registrations included, while
            // the id map holds only the successful ones.
            setEffectList(mEffectDefaultInfos);
        }
    }

    /**
     * 注册特效
     */
    public boolean registerEffect(Context context, EffectFilterInfo2 effectFilterInfo2) {
        // Returns false when registration fails; the item then keeps its previous color,
        // duration and core id.
        IEffect iEffect = AlvaZaHelper.registerEffect(effectFilterInfo2.getLocalPath());
        // On success the item takes on the engine's color, duration and id, which later lookups by
        // core id depend on.
        if (iEffect != null) {
            effectFilterInfo2.setColor(iEffect.getColor());
            effectFilterInfo2.setDuration(iEffect.getDuration());
            effectFilterInfo2.setCoreFilterId(iEffect.getId());
        }
        return iEffect != null;
    }

    /**
     * Replaces the list reference rather than copying, so later changes to the caller's list show
     * up here.
     */
    public synchronized void setEffectList(List<EffectFilterInfo2> list) {
        this.effectList = list;
    }

}
