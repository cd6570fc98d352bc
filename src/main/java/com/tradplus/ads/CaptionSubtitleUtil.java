/*
 * Converts caption models into renderer scene objects and binds each result back onto the caption
 * it came from. convertCaption picks a branch by runtime type: a lite caption becomes a list of
 * SEO, a full caption object becomes a map holding one SEO list per lite entry, and an extended
 * caption becomes one CaptionSeo, which also fills the group of any applied scene.
 * collectCaptionSeos runs convertCaption in batch mode over many captions and flattens every shape
 * into one list. buildBlendVisuals separately gathers lite captions that carry filters into a
 * single blend visual.
 */
package com.tradplus.ads;

import android.util.Log;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.caption.CaptionSeo;
import com.alvaza.models.internal.new_;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CaptionSubtitleUtil {

    /**
     * Returns null when seo is none of the three handled caption types, so callers must check the
     * runtime type of the result, as collectCaptionSeos does.
     */
    public static Object convertCaption(new_ seo, BaseVirtual.Size canvasSize, CaptionSeoConverter captionCfg, boolean applyGlobalSettings, boolean batchMode) {
        Object result = null;
        if (seo instanceof CaptionLiteObject) {
            CaptionLiteObject liteObject = (CaptionLiteObject) seo;
            List<SEO> seoList = SeoUtils.createSeoList(liteObject, canvasSize);
            liteObject.bindInternalObject(seoList);
            result = seoList;
        } else if (seo instanceof CaptionObject) {
            CaptionObject captionObject = (CaptionObject) seo;
            HashMap<String, List<SEO>> seoMap = new HashMap<>();
            for (CaptionLiteObject liteObject : captionObject.getList()) {
                // Entries animated by an animation list go through SeoUtils, and the rest through
                // captionCfg. A CaptionObject holding any entry of the second kind therefore needs
                // a non-null captionCfg.
                List<SEO> seoList = liteObject.isAnimTypeByAnimationList()
                        ? SeoUtils.createSeoList(liteObject, canvasSize)
                        : captionCfg.buildSeos(liteObject);
                // An entry whose key equals an earlier entry's key replaces that list in the map,
                // so only the last one is bound and returned.
                seoMap.put(CaptionBindingManager.keyOf(liteObject), seoList);
            }
            captionObject.bindInternalObject(seoMap);
            result = seoMap;
        } else if (seo instanceof CaptionExtObject) {
            CaptionExtObject withScene = (CaptionExtObject) seo;
            CaptionSeo captionSeo = CaptionSeoUtils2.createCaptionSeo(withScene, canvasSize, applyGlobalSettings, batchMode);
            // The scene's group is populated only when a scene is applied; otherwise the
            // CaptionSeo is just bound and returned.
            if (withScene.getApplyScene() != null) {
                MGroup mGroup = withScene.getApplyScene().getExtScene().getMGroup();
                new CaptionGroupPopulator().populateGroup(mGroup, captionSeo);
            }
            withScene.bindInternalObject(captionSeo);
            result = captionSeo;
        }
        return result;
    }

    /**
     * Only lite captions with a non-empty filter list add an SEO. The filter config used is the
     * first filter of the last such caption. For example, with A (filter F1) then B (filter F2),
     * both SEOs go into one group under F2.
     */
    public static List<BlendVisualM> buildBlendVisuals(List<CaptionLiteObject> captionList, BaseVirtual.Size canvasSize) {
        List<BlendVisualM> sceneList = new ArrayList<>();
        if (captionList.size() > 0) {
            MGroup mGroup = new MGroup().t(false);
            VisualFilterConfig builder = null;
            for (CaptionLiteObject lite : captionList) {
                if (lite.getFilterList() != null && lite.getFilterList().size() > 0) {
                    builder = (VisualFilterConfig) lite.getFilterList().get(0);
                    SEO seo = SeoUtils.createSeo(lite, canvasSize);
                    mGroup.a(seo);
                }
            }
            // With empty input, or when no caption has filters, no blend visual is built and the
            // returned list is empty.
            if (builder != null && mGroup.T() > 0) {
                BlendVisualM blendVisualM = new BlendVisualM(4, mGroup);
                blendVisualM.c(builder.getId(), builder.build());
                sceneList.add(blendVisualM);
            }
        }
        return sceneList;
    }

    public static List<Object> collectCaptionSeos(List<new_> seoList, BaseVirtual.Size canvasSize, CaptionSeoConverter captionCfg, boolean applyGlobalSettings){
        List<Object> result = new ArrayList<>();
        // The canvas size is set on captionCfg before any buildSeos call that convertCaption makes
        // through it.
        captionCfg.setCanvasSize(canvasSize);
        for (new_ seo : seoList) {
            Object resultObj = convertCaption(seo,canvasSize,captionCfg,applyGlobalSettings,true);
            if (resultObj instanceof List) {
                result.addAll((List<? extends Object>) resultObj);
            } else if (resultObj instanceof HashMap) {
                // HashMap iteration order decides where each entry's SEOs land, so they need not
                // follow the order of the CaptionObject's list.
                for (Map.Entry<String, List<SEO>> entry : ((HashMap<String, List<SEO>>) resultObj).entrySet()) {
                    result.addAll(entry.getValue());
                }
            } else if (resultObj instanceof CaptionSeo) {
                result.add((CaptionSeo) resultObj);
            } else {
                // A null result from an unhandled caption type is logged and skipped rather than
                // added.
                Log.e("SEOUtil", "applySubtitleObject: " + resultObj);
            }
        }
        return result;
    }
}
