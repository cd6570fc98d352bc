package com.pelvovik.manager;

import android.content.Context;
import android.text.TextUtils;

import com.alvaza.AlvaZaHelper;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectKeyFrame;
import com.alvaza.models.UniformParam;
import com.alvaza.models.customfilter.IEffect;
import com.pelvovik.R;
import com.dalrivio.camera.model.EffectManager2;
import com.pelvovik.model.AdjustMenu;
import com.pelvovik.model.ItemEffectRepeat;
import com.pelvovik.model.EffectFilterInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The special effects registered with the engine: each effect package (by its download address)
 * is registered once, and its engine id, colour and length are kept for the lists and the drafts.
 */
public class EffectManager {
    private static final EffectManager INSTANCE = new EffectManager();
    /** Download address to engine id. */
    private final HashMap<String, Integer> registered = new HashMap<>();
    private final ArrayList<EffectFilterInfo> filterList = new ArrayList<>();

    public static EffectManager getInstance() {
        return INSTANCE;
    }

    private EffectManager() {
    }

    /**
     * @return the engine's id of the effect from that address, 0 when it is not registered
     */
    public synchronized int getRegistered(String file) {
        if (TextUtils.isEmpty(file)) {
            return 0;
        }
        Integer id = registered.get(file);
        return id == null ? 0 : id;
    }

    public synchronized void add(String file, int coreId) {
        if (!TextUtils.isEmpty(file) && coreId != 0) {
            registered.put(file, coreId);
        }
    }

    /**
     * Registers the effect from its unpacked package and gives it the engine's id, colour and
     * length.
     *
     * @return false when its package is missing or the engine refuses it
     */
    public synchronized boolean init(EffectFilterInfo info) {
        if (info == null || TextUtils.isEmpty(info.getLocalPath())) {
            return false;
        }
        int id = getRegistered(info.getFile());
        if (id == 0) {
            IEffect effect = AlvaZaHelper.registerEffect(info.getLocalPath());
            if (effect == null) {
                return false;
            }
            id = effect.getId();
            info.setColor(effect.getColor());
            info.setDuration(effect.getDuration());
            add(info.getFile(), id);
        } else {
            EffectFilterInfo known = getRegisterFilterInfo(id);
            if (known != null) {
                info.setColor(known.getColor());
                info.setDuration(known.getDuration());
            }
        }
        info.setCoreFilterId(id);
        if (!filterList.contains(info)) {
            filterList.add(info);
        }
        return true;
    }

    /**
     * @return the effect of the list with that engine id, null for none
     */
    public synchronized EffectFilterInfo getRegisterFilterInfo(int coreId) {
        for (EffectFilterInfo info : filterList) {
            if (info.getCoreFilterId() == coreId) {
                return info;
            }
        }
        return null;
    }

    /**
     * The effects the lists show (their engine ids, colours and lengths are looked up here).
     */
    public synchronized void setFilterList(List<EffectFilterInfo> list) {
        filterList.clear();
        if (list != null) {
            filterList.addAll(list);
        }
    }

    /**
     * @return the effect package's float params (its config's uniformParams), as the camera's
     * effect list reads them
     */
    public ArrayList<UniformParam> getParamList(String path) {
        return EffectManager2.getInstance().getParamList(path);
    }

    /**
     * @return the package's repeated items (its config's repeatArray)
     */
    public ArrayList<ItemEffectRepeat> getRepeatParamList(String path) {
        return EffectManager2.getInstance().getEffectRepeats(path);
    }

    /**
     * The adjust panel's rows for an effect: its speed (mark "0"), then each of its params (a
     * param of two frames gives two rows, marked by its name and 1 or 2; the full-screen blend's
     * size as a share of its default).
     */
    public static ArrayList<AdjustMenu> getAdjustMenuList(Context context, EffectInfo effect) {
        return menus(context, effect.getSpeed(), effect.getUniformParamList());
    }

    /**
     * The same rows for a key frame of an effect.
     */
    public static ArrayList<AdjustMenu> getAdjustMenuList(Context context, EffectKeyFrame keyFrame) {
        return menus(context, keyFrame.getSpeed(), keyFrame.getUniformParamList());
    }

    private static ArrayList<AdjustMenu> menus(Context context, float speed, List<UniformParam> params) {
        ArrayList<AdjustMenu> list = new ArrayList<>();
        list.add(new AdjustMenu("0", context.getString(R.string.edit_menu_speed), speed));
        if (params == null) {
            return list;
        }
        for (UniformParam param : params) {
            List<UniformParam.Frame> frames = param.getFrameArray();
            if (frames.size() == 1) {
                list.add(new AdjustMenu(param.getMark(), param.getParamName(), frames.get(0).value));
            } else if (frames.size() == 2) {
                boolean share = "fullBlendTexSize".equals(param.getParamName());
                for (int i = 0; i < 2; i++) {
                    UniformParam.Frame frame = frames.get(i);
                    float value = share && frame.getDefaultValue() != 0 ? frame.value / frame.getDefaultValue() : frame.value;
                    list.add(new AdjustMenu(param.getMark() + (i + 1), param.getParamName() + " " + (i + 1), value));
                }
            }
        }
        return list;
    }
}
