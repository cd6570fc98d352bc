/*
 * Builds editor Transition objects from TransitionInfo records and keeps a registry of transition
 * ids. loadTransitions reads every stored transition from TransitionDao, keeps the shader-style
 * (glsl/zip in the file name) and JSON ones that AlvaZaHelper registers, and maps each file name
 * to its core filter id. createTransition picks a built-in type, a registered core id, a type set
 * at registration, or a fallback, registering an item on demand when it has no id yet. Each result
 * carries a TransitionTagInfo with the loop count, bound filter id and path. Callers reach the
 * shared state through getInstance.
 */
package com.dalrivio.publik.utils;

import android.content.Context;

import com.tradplus.ads.TransitionDao;
import com.tradplus.ads.ResourceChecker;
import com.alvaza.AlvaZaHelper;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;
import com.alvaza.models.customfilter.ITransition;
import com.dalrivio.publik.R;
import com.pelvovik.model.TransitionInfo;
import com.pelvovik.model.TransitionTagInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/***
 * 转场管理
 */
public class TransitionManager2 {

    private final String tag = "TransitionManager";

    /**
     * Keys are file names from loadTransitions and from the shader branch of createTransition, but
     * local paths from its JSON branch.
     */
    private HashMap<String, Integer> transitionIdMap = new HashMap<>();

    private List<TransitionInfo> transitionList = new ArrayList<>();

    private static volatile TransitionManager2 instance = null;

    private TransitionManager2() {

    }

    /**
     * Double-checked locking on a volatile field, so only one instance is ever created and
     * published.
     */
    public static TransitionManager2 getInstance() {
        if (instance == null) {
            synchronized (TransitionManager2.class) {
                if (instance == null) {
                    instance = new TransitionManager2();
                }
            }
        }
        return instance;
    }

    /**
     * 清除缓存
     */
    private void clearCache() {

        transitionIdMap.clear();
        transitionList.clear();
    }

    public void putTransitionId(String name, int id) {

        transitionIdMap.put(name, id);
    }

    public Transition createDefaultTransition(Context context, TransitionInfo info, VirtualVideoView virtualVideoView) {

        // Shorthand for a single loop with bound filter id 0.
        return createTransition(context, info, 1, 0, virtualVideoView);
    }

    public Transition createTransition(Context context, TransitionInfo info, int loop, int bindFilterId, VirtualVideoView virtualVideoView) {

        // The tag records the loop count as sort id and the bound filter id, which travel with the
        // transition.
        TransitionTagInfo tagInfo = new TransitionTagInfo();
        tagInfo.setSortId(loop);
        tagInfo.setCoreFilterId(bindFilterId);

        TransitionType transitionType = null;
        // A null info gives a "none" transition whose title is the localized R.string.none text,
        // and that title is also used as the tag path.
        if (info == null) {
            transitionType = TransitionType.TRANSITION_NULL;
            Transition transition = new Transition(transitionType);
            transition.setTitle(context.getString(R.string.none));

            tagInfo.setPath(transition.getTitle());
            transition.setTag(tagInfo);
            return transition;
        } else {
            // ResourceChecker resolves the name to a built-in type; null means the resource is not
            // built in and has to come from its file.
            ResourceChecker resourceChecker = new ResourceChecker();
            transitionType = resourceChecker.getTransitionType(info.getName());
            if (transitionType == null) {   //当前不是系统自带资源时
                // A type already set on the item, for example by an earlier registration, wins
                // over any id.
                if (getInstance().isShaderTransition(info)) {
                    if (info.getType() != null) {
                        Transition transition = new Transition(info.getType());
                        tagInfo.setPath(info.getLocalPath());
                        tagInfo.setBuiltin(info.getType().name());
                        transition.setTag(tagInfo);
                        transition.setTitle(info.getName());
                        return transition;
                    }
                    // Registers lazily the first time; the id is recorded only if registration
                    // actually produced one, since registration may set a type instead.
                    if (info.getCoreFilterId() == -1) {
                        getInstance().registerTransition(info);
                        if (info.getCoreFilterId() != -1) {
                            getInstance().putTransitionId(info.getFile(), info.getCoreFilterId());
                        }
                    }
                    if (info.getCoreFilterId() != -1) {
                        Transition transition = new Transition(info.getCoreFilterId());    //使用动态id
                        tagInfo.setPath(info.getLocalPath());
                        transition.setTag(tagInfo);
                        transition.setTitle(info.getName());
                        return transition;
                    } else {
                        // Registration produced no id, so a type it set is used; if there is none
                        // either, the code falls through to the null transition below.
                        if (info.getType() != null) {
                            Transition transition = new Transition(info.getType());
                            tagInfo.setPath(info.getLocalPath());
                            tagInfo.setBuiltin(info.getType().name());
                            transition.setTag(tagInfo);
                            transition.setTitle(info.getName());
                            return transition;
                        }
                        transitionType = TransitionType.TRANSITION_NULL;
                    }
                } else if (getInstance().isJsonTransition(info)) {

                    // Unlike the shader branch, the id is recorded under the local path whether or
                    // not registration produced one, so -1 can be stored.
                    if (info.getCoreFilterId() == -1) {
                        getInstance().registerTransition(info);
                        getInstance().putTransitionId(info.getLocalPath(), info.getCoreFilterId());
                    }
                    if (info.getCoreFilterId() != -1) {
                        Transition transition = new Transition(info.getCoreFilterId());
                        tagInfo.setPath(info.getLocalPath());
                        transition.setTag(tagInfo);
                        transition.setTitle(info.getName());
                        return transition;
                    } else {
                        transitionType = TransitionType.TRANSITION_NULL;

                    }
                } else
                    transitionType = TransitionType.TRANSITION_GRAY;

            } else {
                // Built-in resources keep their resolved type on the item, then fall through to
                // the shared construction below.
                info.setType(transitionType);
            }
        }

        Transition transition;
        // Only the gray fallback, used for files that are neither shader nor JSON, is built with
        // the item's local path.
        if (transitionType == TransitionType.TRANSITION_GRAY)
            transition = new Transition(transitionType, info.getLocalPath());

        else
            transition = new Transition(transitionType);

        // Here the tag path is the item's name, not its local path as in the earlier branches.
        tagInfo.setPath(info.getName());
        tagInfo.setBuiltin(transitionType.name());

        transition.setTag(tagInfo);

        transition.setTitle(info.getName());
        return transition;
    }

    /**
     * Linear scan with the same result as a map lookup; an unknown name returns -1.
     */
    public int getTransitionId(String name) {
        Set<Map.Entry<String, Integer>> set = transitionIdMap.entrySet();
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
        return -1;
    }

    public void loadTransitions(Context context) {

        clearCache();

        TransitionDao.getInstance().init(context);
        List<TransitionInfo> mTransitionDefaultInfos = TransitionDao.getInstance().queryAll();

        List<TransitionInfo> transitionList = new ArrayList<>();

        if (mTransitionDefaultInfos != null && mTransitionDefaultInfos.size() > 0) {
            int size = mTransitionDefaultInfos.size();
            for (int i = 0; i < size; i++) {
                TransitionInfo info = mTransitionDefaultInfos.get(i);

                // Only shader or JSON files are tried, and only those that register are listed and
                // get an id, so the new list can be shorter than what the DAO returned.
                if (isJsonTransition(info) || isShaderTransition(info)) {
                    if (registerTransition(info)) {
                        transitionList.add(info);
                        getInstance().putTransitionId(info.getFile(), info.getCoreFilterId());
                    }
                }
            }
        }
        // The freshly built list replaces the old reference as a whole.
        setTransitionList(transitionList);
    }

    /**
     * Registration fills in exactly one of two fields: the transition type when the engine reports
     * one, otherwise the core filter id; it returns false only when the engine returns nothing.
     */
    public boolean registerTransition(TransitionInfo transitionItem) {
        ITransition iTransition = AlvaZaHelper.registerTransition(transitionItem.getLocalPath());
        if (iTransition == null) {
            return false;
        } else {
            TransitionType tType = iTransition.getTransitionType();
            if (tType != null) {
                transitionItem.setType(tType);
            } else {
                transitionItem.setCoreFilterId(iTransition.getId());
            }
            return true;
        }
    }

    public boolean isShaderTransition(TransitionInfo info) {

        // The file name has to be non-null, since toLowerCase is called on it; the match is a
        // substring test, so "a.glsl.bak" counts as well.
        String file = info.getFile();
        String fileLowCase = file.toLowerCase();
        return fileLowCase.contains("glsl".toLowerCase())
                || fileLowCase.contains("zip".toLowerCase());
    }

    public boolean isJsonTransition(TransitionInfo info) {

        String file = info.getFile();
        String fileLowCase = file.toLowerCase();
        // Also a substring test, so any file name containing "json" anywhere matches.
        return fileLowCase.contains("json".toLowerCase());

    }

    public synchronized void setTransitionList(List<TransitionInfo> list) {
        this.transitionList = list;
    }

}
