/*
 * Prepares a loaded short-video project by resolving stored tags into engine ids. It re-applies
 * captions whose lite objects have neither bytes nor a path, and converts captions to the extended
 * form for older JSON versions. It then walks each scene to resolve its transition, its media
 * effects and its media animations, and finally resolves the project-wide effects. LinkedTreeMap
 * tags are Gson's untyped maps, and they are replaced by typed tag objects where the lookup
 * succeeds. Transitions that cannot be resolved may be removed from their scene.
 */
package com.dalrivio.publik.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.internal.LinkedTreeMap;
import com.tradplus.ads.AnimationRegistry;
import com.tradplus.ads.CloudEffectDao;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.dalrivio.publik.adapter.EffectsDataAdapter;
import com.pelvovik.model.AnimInfo;
import com.dalrivio.publik.model.EffectFilterInfo2;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.TransitionTagInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordInfo;
import com.pelvovik.model.WordInfoExt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ShortVideoInfoApplier {

    /**
     * Acts only when the tag is an EffectsTag with a non-empty url, in which case the filter id is
     * looked up by that url; any other tag leaves the effect unchanged.
     */
    private void applyEffectFilter(EffectInfo effect) {
        Object tag = effect.getTag();
        if (tag instanceof EffectsTag) {
            EffectsTag effectsTag = (EffectsTag) tag;
            if (!TextUtils.isEmpty(effectsTag.getUrl())) {
                effect.setFilterId(EffectManager2.getInstance().getEffectId(effectsTag.getUrl()));
            }
        }
    }

    public void prepare(Context context, ShortVideoInfoImp shortVideoInfoImp) {
        List<WordInfo> oWordInfoList = shortVideoInfoImp.getWordList();
        if (null != oWordInfoList && oWordInfoList.size() > 0) {
            for (WordInfo wordInfo : oWordInfoList) {
                CaptionObject captionObject = wordInfo.getCaptionObject();
                ArrayList<CaptionLiteObject> list = captionObject.getList();
                if (null != list && list.size() > 0) {
                    for (CaptionLiteObject lite :
                            list) {
                        // When a lite object has neither bytes nor a path, the whole caption
                        // object is applied again. Each such lite object triggers one apply call,
                        // and a failing apply is only logged.
                        if (null == lite.getBytes() && TextUtils.isEmpty(lite.getPath())) {

                            try {
                                captionObject.apply(false);
                            } catch (InvalidArgumentException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }


        // Projects with a JSON version below 15 get their captions rebuilt as WordInfoExt; words
        // whose initFromWordInfo returns false are left out of the new list.
        if (null != oWordInfoList && oWordInfoList.size() > 0 && shortVideoInfoImp.getJsonVer() < 15) {
            ArrayList<WordInfoExt> list = new ArrayList<>();
            for (WordInfo w :
                    oWordInfoList) {
                WordInfoExt e = new WordInfoExt();
                if (e.initFromWordInfo(w)) {
                    list.add(e);
                }
            }
            shortVideoInfoImp.setWordInfoList(list);
        }
        List<Scene> sceneList = shortVideoInfoImp.getSceneList();
        Transition oTransition;
        if (null != sceneList && sceneList.size() > 0) {
            int len = sceneList.size();
            for (int index = 0; index < len; ) {
                Scene scene = sceneList.get(index);
                oTransition = scene.getTransition();
                if (null != oTransition) {
                    // 开始设置
                    Object tag = oTransition.getTag();
                    if (tag instanceof LinkedTreeMap) {
                        LinkedTreeMap map = (LinkedTreeMap) tag;
                        // Concatenating with an empty string turns a missing key into the text
                        // null instead of throwing.
                        String path = "" + map.get("mPath");
                        int filterId = TransitionManager2.getInstance().getTransitionId(path);
                        // A result of -1 from getTransitionId means the path is unknown, and the
                        // map tag is then left in place.
                        if (-1 != filterId) {
                            oTransition.setFilterId(filterId);
                            try {
                                TransitionTagInfo transitionTagInfo = new TransitionTagInfo();
                                transitionTagInfo.setSortId(
                                        (int) Double.parseDouble("" + map.get("mSortId"))
                                );
                                transitionTagInfo.setPath(path);
                                transitionTagInfo.setCoreFilterId(filterId);
                                oTransition.setTag(transitionTagInfo);
                            } catch (Exception e) {
                                e.printStackTrace();
                                scene.setTransition(null);
                            }
                        }
                    } else if (tag instanceof String) {
                        String path = (String) tag;
                        int filterId = TransitionManager2.getInstance().getTransitionId(path);
                        if (-1 != filterId) {
                            oTransition.setFilterId(filterId);
                        } else {
                            if (path.startsWith("asset://transition/")) {
                                scene.setTransition(null);
                            }
                        }
                    }
                }

                List<MediaObject> mediaObjectList = scene.getAllMedia();
                // getAllMedia must return a non-null list, since its size is read without a check.
                int size = mediaObjectList.size();
                for (int zero = 0; zero < size; zero++) {
                    ArrayList<EffectInfo> effectInfos = mediaObjectList.get(zero).getEffectInfos();
                    if (null != effectInfos) {
                        int len2 = effectInfos.size();
                        if (len2 > 0) {
                            int jLen = effectInfos.size();
                            for (int j = 0; j < jLen; j++) {
                                EffectInfo effectInfo = effectInfos.get(j);
                                Object objTag = effectInfo.getTag();
                                if (objTag instanceof Map) {
                                    Map map = (Map) objTag;
                                    String url = EffectsTag.getUrl(map);
                                    if (!TextUtils.isEmpty(url)) {
                                        // Map tags are looked up in the cloud effect store by url.
                                        // Only freeze-frame effects are registered with the effect
                                        // manager here, and they get a typed EffectsTag and a
                                        // filter id.
                                        EffectFilterInfo2 effectFilterInfo2 = CloudEffectDao.getEffects().findByUrl(url);
                                        if (null != effectFilterInfo2 && EffectsDataAdapter.isFreezeFrame(effectFilterInfo2.getType())) {
                                            EffectManager2.getInstance().registerEffect(context, effectFilterInfo2);
                                            EffectManager2.getInstance().putEffectId(effectFilterInfo2.getFile(), effectFilterInfo2.getCoreFilterId());
                                            effectInfo.setTag(new EffectsTag(effectFilterInfo2.getUrl(), effectFilterInfo2.getName(),
                                                    effectFilterInfo2.getType(), effectFilterInfo2.getCoreFilterId()));
                                            effectInfo.setFilterId(effectFilterInfo2.getCoreFilterId());
                                        } else {
                                            applyEffectFilter(effectInfo);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }

                //Anim
                for (MediaObject m :
                        mediaObjectList) {
                    if (m.getTag() instanceof VideoOb) {
                        VideoOb v = (VideoOb) m.getTag();
                        AnimInfo animInfo = v.getAnimInfo();
                        if (animInfo != null && animInfo.isValid()) {
                            // A new registry is created for each media object. An id of -1 means
                            // the key is not yet registered, so the animation is registered;
                            // otherwise the known id is stored on the AnimInfo before setAnimation
                            // reads getAnimId.
                            AnimationRegistry registry = new AnimationRegistry();
                            int id = registry.getAnimationId(animInfo.getKey());
                            if (id == -1) {
                                registry.registerAnimation(animInfo);
                            } else {
                                animInfo.setAnimId(id);
                            }

                            m.setAnimation(1, animInfo.getAnimId(), animInfo.getAnimStart(), animInfo.getAnimDuration());

                        }
                    }
                }
                // The index advances only here, at the end of the body, so each scene is visited
                // once and in order.
                index += 1;
            }
        }

        List<EffectInfo> effectInfoList = shortVideoInfoImp.getEffectInfos();
        if (null != effectInfoList) {
            int len = effectInfoList.size();
            if (len > 0) {
                for (int i = 0; i < len; i++) {
                    EffectInfo effectInfo = effectInfoList.get(i);
                    // Project-wide effects only get the url-based lookup of applyEffectFilter,
                    // without the cloud freeze-frame step used for per-media effects.
                    applyEffectFilter(effectInfo);
                }
            }
        }
    }

}
