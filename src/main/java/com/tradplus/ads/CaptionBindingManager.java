/*
 * Keeps captions and the SEO effect objects bound to them in step with an editor. Adding a caption
 * builds its SEO list through SeoUtils, stores it on the caption, hands each SEO with a valid time
 * span to the editor and adds the caption's bound audio; releasing undoes this and empties the
 * list. For a whole CaptionObject the bindings live in a map keyed by keyOf, and restore, clear
 * and rebuild all walk that map. Extension objects (mask caption, caption list, labels) are
 * applied and removed through the same editor calls. The size set by setSize is passed to every
 * SeoUtils and CaptionSeoUtils2 call that builds or updates an SEO.
 */
package com.tradplus.ads;

import android.graphics.RectF;
import android.text.TextUtils;

import com.alvaza.BaseVirtual;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.caption.CaptionSeo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * @描述：字幕操作和特效的绑定
 */
public class CaptionBindingManager {
    /**
     * Applies, lays out and builds SEO lists for captions, and is also passed into
     * CaptionSeoUtils2.applyExt; it is set only in the constructor.
     */
    private CaptionFrameBuilder helper;

    /**
     * Canvas size handed to every SEO computation; it stays null until setSize is called.
     */
    private BaseVirtual.Size size;

    public CaptionBindingManager(CaptionFrameBuilder helper) {
        this.helper = helper;
    }

    public void setSize(BaseVirtual.Size size) {
        this.size = size;
    }

    /**
     * 更新绑定
     */
    private void updateBindings(CaptionLiteObject object, boolean caption, boolean isBind) {
        // A null caption or a caption with no bound list is left alone. With isBind, each SEO is
        // reset through b and recomputed from the caption and size; otherwise only the caption's
        // flip type is applied. Both branches end by handing the whole list to the helper.
        if (object == null) return;
        List<SEO> keyFrames = object.getBindInternalObject();
        if (keyFrames == null) return;
        if (isBind) {
            for (SEO keyFrame1 : keyFrames) {
                // The cast selects the List overload of b rather than the boolean one used in
                // restoreBindings; it runs before updateSeo for every SEO.
                keyFrame1.b((List) null);
                SeoUtils.updateSeo(keyFrame1, object, size);
            }
        } else {
            for (SEO keyFrame1 : keyFrames) {
                SeoUtils.applyFlip(object.getFlipType(), keyFrame1);
            }
        }
        helper.applySeoList(object, keyFrames, caption);
    }

    /**
     * 重新计算并应用绑定对象
     */
    public void bindCaption(CaptionLiteObject object, boolean caption) {
        // Full recompute: every bound SEO is reset and rebuilt from the caption and the current
        // size before it is applied.
        updateBindings(object, caption, true);
    }

    /**
     * 按字幕的翻转类型更新绑定对象
     */
    public void unbindCaption(CaptionLiteObject object, boolean caption) {
        // Lighter path that keeps each SEO's computed state and reapplies only the caption's flip
        // type.
        updateBindings(object, caption, false);
    }

    /**
     * 布局绑定的特效对象
     */
    public void layoutBound(CaptionLiteObject object, RectF rect, int du, float scale) {
        if (object == null) return;
        List<SEO> binds = object.getBindInternalObject();
        if (binds == null) return;
        helper.layoutSeoList(binds, rect, du, scale);
    }

    /**
     * 释放与字幕绑定的对象
     */
    public static void releaseCaption(GroupEditor editor, CaptionLiteObject object, List<Object> binds) {
        // The caption's list is detached before its SEOs are released, so the caption no longer
        // points at them. Each SEO leaves binds and, if it passes the time-span test, the editor;
        // the list is then cleared in place, so any other holder of it sees it empty. Bound audio
        // is removed from the editor, but the caption's audio list itself is kept. object must be
        // non-null; only editor is checked.
        if (editor == null) return;
        List<SEO> keyFrames = object.getBindInternalObject();
        if (keyFrames != null) {
            object.bindInternalObject(null);
            for (SEO keyFrame : keyFrames) {
                releaseSeo(editor, binds, keyFrame);
            }
            if (binds != null) binds.remove(keyFrames);
            keyFrames.clear();
        }
        List<AudioObject> audios = object.getBindInternalAudioList();
        if (audios != null) {
            int count = audios.size();
            for (int i = 0; i < count; i++) {
                editor.removeAudio(audios.get(i));
            }
        }
    }

    /**
     * Null SEOs are ignored. The n() < o() test matches the one in applySeo, so the editor is
     * asked to remove only objects that pass the same test used when adding them.
     */
    private static void releaseSeo(GroupEditor editor, List<Object> binds, SEO keyFrame) {
        if (keyFrame != null) {
            if (binds != null) {
                binds.remove(keyFrame);
            }
            if (keyFrame.n() < keyFrame.o() && editor != null) {
                editor.removeObject(keyFrame, false);
            }
        }
    }

    /**
     * 还原字幕绑定的内部对象
     */
    public void restoreBindings(CaptionObject animate) {
        // Only a Map value is handled. Each key is matched back to a caption in animate's list
        // through keyOf, and keys with no matching caption are skipped. Animated captions get
        // their SEOs recomputed from the current size and b(false); other captions have their list
        // reapplied through the helper with caption set to false.
        Object obj = animate.getBindInternalObject();
        if (obj instanceof Map) {
            Map<String, List<SEO>> map = (Map<String, List<SEO>>) obj;
            for (Map.Entry<String, List<SEO>> entry : map.entrySet()) {
                CaptionLiteObject captionLiteObject = findCaption(animate.getList(), entry.getKey());
                if (captionLiteObject != null) {
                    if (isAnimated(captionLiteObject)) {
                        for (SEO keyFrame1 : entry.getValue()) {
                            SeoUtils.updateSeo(keyFrame1, captionLiteObject, size);
                            keyFrame1.b(false);
                        }
                    } else {
                        helper.applySeoList(captionLiteObject, entry.getValue(), false);
                    }
                }
            }
        }
    }

    /**
     * Linear scan that returns the first caption whose keyOf equals key. TextUtils.equals treats
     * two nulls as equal, so a null key can match a caption with neither bytes nor path; null
     * comes back when nothing matches.
     */
    private CaptionLiteObject findCaption(List<CaptionLiteObject> list, String key) {
        CaptionLiteObject object;
        String key2;
        int i = 0;
        for (int count = list.size(); i < count; i++) {
            object = list.get(i);
            key2 = keyOf(object);
            if (TextUtils.equals(key2, key)) {
                return object;
            }
        }
        return null;
    }

    /**
     * Picks the SeoUtils path (animated) or the helper path; restoreBindings and rebuildBindings
     * both branch on it.
     */
    private boolean isAnimated(CaptionLiteObject object) {
        return object.isAnimTypeByAnimationList();
    }

    /**
     * 添加字幕对象，并创建绑定对象
     */
    public void addCaption(final GroupEditor editor, CaptionLiteObject object, List<Object> binds, VisualM animate) {
        // The new list is built from the current size and recorded in binds and on the caption
        // before any SEO reaches the editor, so releaseCaption can find it later through the
        // caption.
        if (editor == null) return;
        final List<SEO> keyFrames = SeoUtils.createSeoList(object, size);
        if (binds != null) binds.addAll(keyFrames);
        object.bindInternalObject(keyFrames);
        for (SEO keyFrame : keyFrames) {
            applySeo(editor, keyFrame, animate);
        }
        List<AudioObject> audios = object.getBindInternalAudioList();
        if (audios != null) {
            int count = audios.size();
            for (int i = 0; i < count; i++) {
                editor.addAudio(audios.get(i));
            }
        }
        // One refresh covers all the SEOs and audio added above.
        editor.refresh();
    }

    private void applySeo(CaptionUpdater editor, SEO keyFrame, VisualM animate) {
        // Takes a CaptionUpdater, so GroupEditor callers and the extension methods share it;
        // LabelObject values also pass through here as SEOs.
        if (editor == null) return;
        // 仅添加有效时间段的对象
        if (keyFrame != null && keyFrame.n() < keyFrame.o()) {
            editor.addObject(keyFrame, animate, false, false);
        }
    }

    /**
     * 清除字幕中的所有绑定对象
     */
    public void clearBindings(final GroupEditor editor, CaptionObject animate, List<Object> binds) {
        // The map is detached from animate first. Then each list's SEOs are released from binds
        // and the editor, each list is emptied, and finally the map itself, so shared references
        // end up empty. Unlike releaseCaption, bound audio is not touched here.
        if (editor == null) return;
        HashMap<String, List<SEO>> map = animate.getBindInternalObject();
        if (map != null) {
            animate.bindInternalObject(null);
            for (Map.Entry<String, List<SEO>> list : map.entrySet()) {
                if (list != null) {
                    for (SEO keyFrame : list.getValue()) {
                        releaseSeo(editor, binds, keyFrame);
                    }
                    list.getValue().clear();
                }
            }
            map.clear();
        }
    }

    /**
     * 重建字幕的所有绑定对象
     */
    public void rebuildBindings(final GroupEditor editor, CaptionObject animate, List<Object> binds, VisualM visualM) {
        // Builds a fresh map from every caption in animate's list, using SeoUtils for animated
        // captions and the helper for the rest. Every new SEO also goes into binds, which must be
        // non-null here. The previous map on animate is replaced, and the new map is stored before
        // anything is added to the editor.
        if (editor == null) return;
        // Insertion order is kept by first key. For captions A (key k1), B (k2) and C (k1), the
        // map holds k1: A then C, and k2: B, so the editor receives A, C, B.
        LinkedHashMap<String, List<SEO>> map = new LinkedHashMap<>();
        List<CaptionLiteObject> list = animate.getList();
        String key;
        List<SEO> keyFrames;
        for (CaptionLiteObject object : list) {
            if (isAnimated(object)) {
                keyFrames = SeoUtils.createSeoList(object, size);
            } else {
                keyFrames = helper.buildSeoList(object);
            }
            key = keyOf(object);
            // Captions that share a key share one list in the map, so the SEOs of all of them are
            // added to the editor and released with it.
            List<SEO> shared = map.get(key);
            if (shared != null) {
                shared.addAll(keyFrames);
            } else {
                // Storing a copy means that appending a later caption's SEOs never changes the
                // keyFrames list itself.
                map.put(key, new ArrayList<>(keyFrames));
            }
            binds.addAll(keyFrames);
        }

        animate.bindInternalObject(map);
        for (Map.Entry<String, List<SEO>> entry : map.entrySet()) {
            if (entry != null) {
                for (SEO keyFrame : entry.getValue()) {
                    applySeo(editor, keyFrame, visualM);
                }
            }
        }
    }

    /**
     * Captions with a byte array are keyed by Arrays.toString of it, so bytes {1, 2} give "[1, 2]"
     * and equal contents give equal keys. Otherwise the path is the key, and that can be null.
     */
    public static String keyOf(CaptionLiteObject object) {
        if (object.getBytes() != null) {
            return Arrays.toString(object.getBytes());
        }
        return object.getPath();
    }

    /**
     * 应用拓展对象并刷新
     */
    public void bindExt(CaptionUpdater editor, CaptionExtObject ext) {
        // A null editor or ext is a no-op. The true flag passed here differs from the false used
        // by applyExt's global branch, and one refresh follows.
        if (editor == null || ext == null) return;
        CaptionSeoUtils2.applyExt(editor, ext, size, helper, true);
        editor.refresh();
    }

    /**
     * Asks getMaskLiteObject with true, where removeExt and clearMask pass false. When a mask
     * caption is returned, a new SEO list is built, bound to it, added to the editor and stored on
     * seo, so seo must be non-null in that case. No refresh runs here.
     */
    public void bindMask(CaptionUpdater editor, CaptionExtObject ext, CaptionSeo seo, VisualM bean) {
        if (editor == null || ext == null) return;
        CaptionLiteObject liteObject = ext.getMaskLiteObject(true);
        List<SEO> list;
        if (liteObject != null) {
            list = SeoUtils.createSeoList(liteObject, size);
            liteObject.bindInternalObject(list);
            for (SEO keyFrame : list) {
                applySeo(editor, keyFrame, bean);
            }
            seo.setMaskCaption(list);
        }
    }

    /**
     * 移除拓展属性
     */
    public void removeExt(CaptionUpdater editor, CaptionExtObject ext, List<Object> list) {
        // Tears down an extension in steps. The mask caption's SEOs, each extension caption's SEOs
        // and the labels are removed from the editor, with SEO lists detached and emptied. Then
        // the matching CaptionSeo is dropped from list. Unlike releaseSeo, there is no time-span
        // check before removal. ext and list must be non-null.
        if (editor == null) return;
        CaptionLiteObject liteObject = ext.getMaskLiteObject(false);
        List<SEO> keyFrames;
        if (liteObject != null) {
            keyFrames = liteObject.getBindInternalObject();
            if (keyFrames != null) {
                liteObject.bindInternalObject(null);
                for (SEO keyFrame : keyFrames) {
                    editor.removeObject(keyFrame, false);
                }
                keyFrames.clear();
            }
        }
        ArrayList<CaptionLiteObject> array = ext.getCaptionLiteList(false);
        if (array != null && array.size() > 0) {
            for (CaptionLiteObject object : array) {
                keyFrames = object.getBindInternalObject();

                if (keyFrames != null) {
                    object.bindInternalObject(null);
                    for (SEO keyFrame : keyFrames) {
                        editor.removeObject(keyFrame, false);
                    }
                    keyFrames.clear();
                }
            }
        }

        ArrayList<LabelObject> labels = ext.getLabelObjectList(false);
        if (labels != null && labels.size() > 0) {
            for (LabelObject liteObject1 : labels) {
                editor.removeObject(liteObject1, false);
            }
        }

        for (Object o : list) {
            if (o instanceof CaptionSeo) {
                CaptionSeo seo = (CaptionSeo) o;
                if (seo.getId().equals(ext.getId())) {
                    // Breaking right after the removal keeps the for-each loop from advancing over
                    // a modified list, so at most one CaptionSeo with the ext id is removed.
                    list.remove(seo);
                    break;
                }
            }
        }

    }

    /**
     * Same mask teardown as the first step of removeExt, but extension captions, labels and the
     * related list are untouched and no refresh runs.
     */
    public void clearMask(CaptionUpdater editor, CaptionExtObject ext) {
        if (editor == null) return;
        CaptionLiteObject liteObject = ext.getMaskLiteObject(false);
        List<SEO> keyFrames;
        if (liteObject != null) {
            keyFrames = liteObject.getBindInternalObject();
            if (keyFrames != null) {
                liteObject.bindInternalObject(null);
                for (SEO keyFrame : keyFrames) {
                    editor.removeObject(keyFrame, false);
                }
                keyFrames.clear();
            }
        }
    }

    /**
     * 应用拓展属性
     *
     * @param editor      应用的编辑器
     * @param ext         拓展对象
     * @param list        要被添加至的SEO关联列表
     */
    public void applyExt(CaptionUpdater editor, CaptionExtObject ext, List<Object> list, VisualM animone, boolean hasToglobal) {
        // With hasToglobal, the work goes to CaptionSeoUtils2.applyExt and nothing is added to
        // list. Otherwise a CaptionSeo is created, and its mask SEOs, caption SEOs and labels are
        // added to the editor in that order. The CaptionSeo is then appended to list, where
        // removeExt later finds it by id. Both paths end with one refresh.
        if (editor == null) return;
        if (hasToglobal) {
            CaptionSeoUtils2.applyExt(editor, ext, size, helper, false);
        } else {
            CaptionSeo seo = CaptionSeoUtils2.createCaptionSeo(ext, size, false, false);
            List<SEO> keyFrames = seo.getMaskCaption();
            if (keyFrames != null && keyFrames.size() > 0) {
                for (SEO keyFrame : keyFrames) {
                    applySeo(editor, keyFrame, animone);
                }
            }
            keyFrames = seo.getCaptionList();
            if (keyFrames != null && keyFrames.size() > 0) {
                for (SEO keyFrame : keyFrames) {
                    applySeo(editor, keyFrame, animone);
                }
            }

            ArrayList<LabelObject> labels = seo.getLabelObjectList();
            if (labels != null && labels.size() > 0) {
                for (LabelObject liteObject : labels) {
                    // Labels go through applySeo too, so the same time-span test decides whether
                    // they are added.
                    applySeo(editor, liteObject, animone);
                }
            }
            list.add(seo);
        }
        editor.refresh();
    }
}
