/*
 * Repairs a loaded short-video project so its stored references point at ids valid in the current
 * session. One pass runs in order: caption objects with no data are re-applied, and each scene's
 * transition is mapped from its saved path to a transition id. Then each media effect is resolved
 * by URL through the effect repository, and each media animation gets an id. Last, project-level
 * effects refresh their filter ids. Tags written by Gson come back as LinkedTreeMap, which is why
 * the code branches on the tag's runtime type.
 */
package com.dalrivio.publik.utils;

import com.pelvovik.manager.EffectManager;
import android.content.Context;
import android.text.TextUtils;

import com.google.gson.internal.LinkedTreeMap;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.dalrivio.publik.adapter.EffectsDataAdapter;
import com.dalrivio.publik.anim.repository.AnimRepository;
import com.dalrivio.publik.data.EffectRepository;
import com.pelvovik.model.AnimInfo;
import com.dalrivio.publik.model.EffectItem;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.TransitionTagInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ProjectDataFixer {

    public void fixProjectData(Context context, final ShortVideoInfoImp ve) {
        //处理字幕
        List<WordInfo> temp = ve.getWordInfoList();
        for (WordInfo wordInfo : temp) {
            CaptionObject captionObject = wordInfo.getCaptionObject();
            final ArrayList<CaptionLiteObject> list = captionObject.getList();
            if (list != null && list.size() > 0) {
                for (CaptionLiteObject captionLiteObject : list) {
                    // A lite object with neither bytes nor a path triggers apply(false) on its
                    // whole caption object; if apply throws, the exception is logged and the loop
                    // goes on.
                    if (captionLiteObject.getBytes() == null && TextUtils.isEmpty(captionLiteObject.getPath())) {
                        try {
                            captionObject.apply(false);
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        //处理转场特效信息
        List<Scene> list = ve.getSceneList();
        if (list != null && list.size() > 0) {
            int size = list.size();
            Scene tempScene;
            for (int i = 0; i < size; i++) {
                tempScene = list.get(i);
                Transition transition = tempScene.getTransition();
                if (transition != null) {
                    Object tag = transition.getTag();
                    if (tag instanceof LinkedTreeMap) {
                        LinkedTreeMap tag1 = (LinkedTreeMap) tag;
                        // String concatenation turns a missing key into the text "null", which the
                        // lookup then treats like any unknown path.
                        String path = "" + tag1.get("mPath");
                        int transitionId = TransitionManager.getInstance().getTransitionId(path);
                        // A result of -1 means the path is unknown, and the map-typed tag is then
                        // left unchanged.
                        if (-1 != transitionId) {
                            transition.setFilterId(transitionId);
                            try {
                                TransitionTagInfo transitionTagInfo = new TransitionTagInfo();
                                // Gson reads numbers as double, so the value goes through its
                                // string form and is truncated: 3.0 becomes "3.0", then 3.
                                double sortId = Double.parseDouble("" + tag1.get("mSortId"));
                                transitionTagInfo.setSortId((int) sortId);
                                transitionTagInfo.setPath(path);
                                transitionTagInfo.setCoreFilterId(transitionId);
                                transition.setTag(transitionTagInfo);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Any failure while building the typed tag drops the scene's
                                // transition entirely.
                                tempScene.setTransition(null);
                            }
                        }
                    } else if (tag instanceof String) {
                        String path = (String) tag;
                        int transitionId = TransitionManager.getInstance().getTransitionId(path);
                        if (-1 != transitionId) {
                            transition.setFilterId(transitionId);
                        } else {
                            // Unresolved paths with this asset prefix are dropped, while other
                            // unresolved string paths keep their old filter id.
                            if (path.startsWith("asset://transition/")) {
                                //过滤掉老版本的模板中的转场
                                tempScene.setTransition(null);
                            }
                        }
                    }
                }

                // 处理视频特效 片段特效问题
                List<MediaObject> mediaObjects = tempScene.getAllMedia();
                int count = mediaObjects.size();
                ArrayList<EffectInfo> effectArray;
                for (int index = 0; index < count; index++) {
                    MediaObject mediaObject = mediaObjects.get(index);
                    effectArray = mediaObject.getEffectInfos();
                    if (effectArray != null) {
                        int effectCount = effectArray.size();
                        if (effectCount > 0) {
                            EffectInfo info;
                            for (int i2 = 0; i2 < effectCount; i2++) {
                                info = effectArray.get(i2);
                                Object tag = info.getTag();
                                if (tag instanceof Map) {
                                    final String url = EffectsTag.getUrl((Map) tag);
                                    if (!TextUtils.isEmpty(url)) {
                                        EffectItem v = EffectRepository.getInstance().getByUrl(url);
                                        // Only items the adapter supports are reloaded; the effect
                                        // is loaded and its local path registered against its
                                        // filter id before the tag is replaced.
                                        if (v != null && EffectsDataAdapter.isSupportedType(v.getType())) {
                                            EffectManager.getInstance().loadEffect(context, v);
                                            EffectManager.getInstance().registerFilterId(v.getLocalPath(), v.getFilterId());
                                            final EffectsTag tags = new EffectsTag(v.getName(), v.getUrl(), v.getType(), v.getFilterId());
                                            info.setTag(tags);
                                            info.setFilterId(v.getFilterId());
                                            // continue skips the fallback below once the effect
                                            // has been rebuilt from the repository.
                                            continue;
                                        }

                                        // Falls back to fixEffectFilter, which acts only on tags
                                        // that are already EffectsTag instances.
                                        fixEffectFilter(info);
                                    }
                                }
                            }
                        }
                    }
                }

                // 处理动画
                for (MediaObject object : mediaObjects) {
                    if (object.getTag() instanceof VideoOb) {
                        AnimInfo mediaAnim = ((VideoOb) object.getTag()).getAnimInfo();
                        if (mediaAnim != null && mediaAnim.isValid()) {
                            // A new repository is created for each animation, and an unknown path
                            // is registered before its id is read back from mediaAnim.
                            AnimRepository mAnimRepository = new AnimRepository();
                            int mIndex = mAnimRepository.getAnimId(mediaAnim.getPath());
                            if (mIndex == -1) {
                                mAnimRepository.register(mediaAnim);
                            } else {
                                mediaAnim.setAnimId(mIndex);
                            }
                            object.setAnimation(1, mediaAnim.getAnimId(), mediaAnim.getDuration(), mediaAnim.getCycleDuration());
                        }
                    }
                }
            }
        }
        // Project-level effects skip the repository lookup and only get their filter id refreshed
        // from the URL.
        List<EffectInfo> arr = ve.getEffectInfos();
        if (arr != null) {
            int size = arr.size();
            for (int i = 0; i < size; i++) {
                EffectInfo effectInfo = arr.get(i);
                fixEffectFilter(effectInfo);
            }
        }
    }

    /**
     * Reads the filter id from EffectManager by the tag's URL and sets it directly; tags of other
     * types or with an empty URL leave the id as it was.
     */
    private void fixEffectFilter(EffectInfo info) {
        final Object tag = info.getTag();
        if (tag instanceof EffectsTag) {
            final EffectsTag tags = (EffectsTag) tag;
            if (!TextUtils.isEmpty(tags.getUrl())) {
                final int ve_filter_id = EffectManager.getInstance().getFilterId(tags.getUrl());
                info.setFilterId(ve_filter_id);
            }
        }
    }
}
