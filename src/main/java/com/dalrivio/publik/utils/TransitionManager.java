/*
 * Keeps a process-wide registry of transition effects and turns transition descriptions into
 * Transition objects for the video view. loadTransitions reloads the repository list, registers
 * each entry whose source path names a json, glsl or zip file with the engine, and keeps only the
 * successful ones along with a path-to-engine-id map. createTransitionWithTag later resolves one
 * description to a built-in type, an engine id or a fallback type, registering on demand and
 * adding to the same map. The map and list are plain collections shared by these methods.
 */
package com.dalrivio.publik.utils;

import android.content.Context;

import com.alvaza.AlvaZaHelper;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;
import com.alvaza.models.customfilter.ITransition;
import com.dalrivio.publik.R;
import com.dalrivio.publik.data.TransitionRepository;
import com.dalrivio.publik.effect.transition.TransitionTypeResolver;
import com.pelvovik.model.TransitionInfo;
import com.pelvovik.model.TransitionTagInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TransitionManager {
    private final String tag = "TransitionManager";
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly built
     * instance.
     */
    private static volatile TransitionManager instance;


    /**
     * Map<transitionName, transitionId>
     */
    private HashMap<String, Integer> transitionIdMap = new HashMap<>();

    private List<TransitionInfo> transitions = new ArrayList<>();

    private TransitionManager() {

    }

    public static TransitionManager getInstance() {

        if (instance == null) {
            synchronized (TransitionManager.class) {
                if (instance == null) {
                    instance = new TransitionManager();
                }
            }
        }

        return instance;
    }

    public void putTransitionId(String name, int id) {
        transitionIdMap.put(name, id);
    }

    /**
     * Linear scan comparing keys with equals; returns -1 when no key matches, the same marker used
     * for an unregistered core id.
     */
    public int getTransitionId(String name) {
        Set<Map.Entry<String, Integer>> sets = transitionIdMap.entrySet();
        if (sets != null) {
            for (Map.Entry<String, Integer> set : sets) {
                String key = set.getKey();
                if (key.equals(name)) {
                    Integer value = set.getValue();
                    if (value != null) {
                        return value;
                    }
                }
            }
        }

        return -1;
    }

    public synchronized void setTransitions(List<TransitionInfo> transitions) {
        this.transitions = transitions;
    }

    private void clearCache() {
        transitionIdMap.clear();
        transitions.clear();
    }

    /**
     * 加载转场
     */
    public void loadTransitions(Context context) {
        // Clears the map and the current list first, so an empty load leaves both empty.
        clearCache();
        TransitionRepository.getInstance().load(context);
        List<TransitionInfo> transitions = TransitionRepository.getInstance().getTransitions();
        List<TransitionInfo> resultList = new ArrayList<>();
        if (transitions != null && transitions.size() > 0) {
            int size = transitions.size();
            for (int index = 0; index < size; index++) {
                TransitionInfo info = transitions.get(index);

                boolean ret = false;
                // Matching is by substring of the lowercased source path; entries matching neither
                // test are dropped without registering.
                if (isJson(info) || isGlslOrZip(info)) {
                    ret = registerTransition(info);
                }

                if (ret) {
                    resultList.add(info);

                    // Keyed by source path, the key getTransitionId is later queried with.
                    putTransitionId(info.getSourcePath(), info.getCoreId());
                }
            }
        }
        setTransitions(resultList);
    }

    public boolean isGlslOrZip(TransitionInfo info) {
        // Substring test, so a path such as a/zipper.png also matches.
        String name = info.getSourcePath().toLowerCase();

        return name.contains("glsl".toLowerCase())
                || name.contains("zip".toLowerCase());
    }

    public boolean isJson(TransitionInfo info) {
        String name = info.getSourcePath().toLowerCase();

        return name.contains("json".toLowerCase());
    }

    /**
     * Returns false only when the engine gives no transition for the local path. A transition with
     * a built-in type records that type on info; otherwise its engine id is stored as the core id,
     * so exactly one of the two is updated.
     */
    public boolean registerTransition(TransitionInfo info) {
        ITransition ta = AlvaZaHelper.registerTransition(info.getLocalPath());

        if (ta != null) {
            TransitionType type = ta.getTransitionType();
            if (type != null) {
                info.setTransitionType(type);
            } else {
                info.setCoreId(ta.getId());
            }
        } else {
            return false;
        }
        return true;
    }

    public Transition createTransition(Context context, TransitionInfo fxInfo, VirtualVideoView mVirtualVideo) {
        // Defaults to sort id 1 and index 0.
        return createTransitionWithTag(context, fxInfo, 1, 0, mVirtualVideo);
    }

    public Transition createTransitionWithTag(Context context, TransitionInfo fxInfo, int sortId, int index, VirtualVideoView mVirtualVideo) {
        Transition mTransition = null;
        // The tag carries the sort id and the index as core filter id, plus the path and builtin
        // name set below.
        TransitionTagInfo tagInfo = new TransitionTagInfo();
        tagInfo.setSortId(sortId);
        tagInfo.setCoreFilterId(index);

        // A null description yields the TRANSITION_NULL placeholder titled with the none string.
        if (fxInfo == null) {
            mTransition = new Transition(TransitionType.TRANSITION_NULL);
            mTransition.setTitle(context.getString(R.string.none));
            tagInfo.setPath(mTransition.getTitle());
            mTransition.setTag(tagInfo);

            return mTransition;
        }

        TransitionType type;

        TransitionTypeResolver resolver = new TransitionTypeResolver();
        // Name-based resolution takes priority; a hit skips all registration and goes straight to
        // the final block.
        type = resolver.getTransitionType(fxInfo.getName());

        if (type == null) {
            if (getInstance().isGlslOrZip(fxInfo)) {
                // glsl transition.
                if (fxInfo.getTransitionType() != null) {
                    mTransition = new Transition(fxInfo.getTransitionType());

                    tagInfo.setPath(fxInfo.getLocalPath());
                    tagInfo.setBuiltin(fxInfo.getTransitionType().name());
                    mTransition.setTag(tagInfo);
                } else {

                    // -1 marks an unregistered entry; registration is tried once here and the id
                    // cached only if it succeeded.
                    if (fxInfo.getCoreId() == -1) {
                        registerTransition(fxInfo);
                        if (fxInfo.getCoreId() != -1) {

                            putTransitionId(fxInfo.getSourcePath(), fxInfo.getCoreId());
                        }
                    }

                    if (fxInfo.getCoreId() != -1) {
                        mTransition = new Transition(fxInfo.getCoreId());
                        tagInfo.setPath(fxInfo.getSourcePath());
                        mTransition.setTag(tagInfo);
                    } else {
                        if (fxInfo.getTransitionType() != null) {
                            mTransition = new Transition(fxInfo.getTransitionType());
                            tagInfo.setPath(fxInfo.getLocalPath());
                            tagInfo.setBuiltin(fxInfo.getTransitionType().name());
                            mTransition.setTag(tagInfo);
                        } else {
                            type = TransitionType.TRANSITION_NULL;
                        }
                    }
                }
            } else if (getInstance().isJson(fxInfo)) {

                if (fxInfo.getCoreId() == -1) {
                    registerTransition(fxInfo);
                    // JSON entries are keyed by local path here, unlike the source-path key used
                    // by loadTransitions and the glsl branch; the id is stored even if
                    // registration left it at -1.
                    putTransitionId(fxInfo.getLocalPath(), fxInfo.getCoreId());
                }

                if (fxInfo.getCoreId() != -1) {
                    mTransition = new Transition(fxInfo.getCoreId());
                    tagInfo.setPath(fxInfo.getLocalPath());
                    mTransition.setTag(tagInfo);
                } else {
                    type = TransitionType.TRANSITION_NULL;
                }
            } else {//unknown
                // Unknown types become a gray transition built from the local path in the block
                // below.
                type = TransitionType.TRANSITION_GRAY;
            }
        } else {
            fxInfo.setTransitionType(type);
        }

        // Reached with a non-null type for a name match, a NULL fallback or the gray case; for
        // example a json entry whose registration fails keeps core id -1, so type becomes
        // TRANSITION_NULL and the tag path is the name. Branches that already built a transition
        // leave type null and skip this.
        if (type != null) {
            if (type == TransitionType.TRANSITION_GRAY) {
                mTransition = new Transition(type, fxInfo.getLocalPath());
            } else {
                mTransition = new Transition(type);
            }

            tagInfo.setPath(fxInfo.getName());
            tagInfo.setBuiltin(type.name());
            mTransition.setTag(tagInfo);
        }

        // Every non-null description ends up titled with its name, whichever branch built it.
        mTransition.setTitle(fxInfo.getName());

        return mTransition;
    }

}
