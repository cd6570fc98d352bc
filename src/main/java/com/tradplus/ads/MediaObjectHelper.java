/*
 * Static helpers that attach a media object's group, doodle and animation effects to the editor of
 * a SceneSource, and later detach them. applyAll runs the group, doodle, animation and mask steps
 * in that order. removeFromScene removes the group and the doodle's insert-at object, taking a
 * different path depending on whether the internal object has a Scene.
 */
package com.tradplus.ads;

import com.alvaza.doodle.Doodle;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.internal.for_;

import java.util.List;

public class MediaObjectHelper {
    /**
     * Does nothing unless the object has a mask with a caption; the object's mask is refreshed
     * before the caption.
     */
    public static void refreshMaskOf(MediaObject object) {
        MaskObject mask = object.getMaskObject();
        if (null != mask) {
            if (null != mask.getCaption()) {
                object.refreshMask();
                mask.getCaption().refresh(false, false);
            }
        }
    }

    public static void applyGroup(MediaObject obj, SceneSource source, EnhanceVideoEditor.const_ size,
                                   for_ param, VisualM visualM, boolean refresh, boolean insert) {
        // The group is always created, but it is added to the editor only when the internal object
        // has no Scene. Otherwise b(true) is called on it when insert is set, and nothing more is
        // done with it here when insert is unset.
        MGroup mGroup = KeyframeUtils.createGroup(obj, source.getContext(), size, param);
        if (null == obj.getInternalObj().m()) {
            source.getEditor().add(mGroup, visualM, refresh, insert);
        } else if (insert) {
            mGroup.b(true);
        }
    }

    public static void applyDoodle(SceneSource source, MediaObject mediaObj, EnhanceVideoEditor.const_ size,
                                    VisualM visualM, boolean refresh, boolean nextLine) {
        // With no doodle this is a no-op. The preview size is set before the doodle object is
        // added, and the doodle's config is refreshed before the doodle itself.
        Doodle doodle = mediaObj.getDoodle();
        if (null != doodle) {
            doodle.setPreviewSize(size.width, size.height);
            source.getEditor().add(doodle.getDoodleObject(), visualM, refresh, nextLine);
            doodle.refreshConfig(false);
            doodle.refresh(true, nextLine);
        }
    }

    public static void applyAll(SceneSource source, MediaObject mediaObj, EnhanceVideoEditor.const_ size,
                                 for_ param, VisualM visualM, boolean refresh, boolean insert, List<AnimationEffects> animationEffects) {
        applyGroup(mediaObj, source, size, param, visualM, refresh, insert);
        Doodle doodle = mediaObj.getDoodle();
        if (null != doodle) {
            doodle.setPreviewSize(size.width, size.height);
            // Unlike applyDoodle, this passes the insert flag to the editor and always passes true
            // as the second refresh argument.
            source.getEditor().add(doodle.getDoodleObject(), visualM, refresh, insert);
            doodle.refreshConfig(false);
            doodle.refresh(true, true);
        }
        applyAnimations(source, animationEffects, mediaObj, refresh, insert);
        refreshMaskOf(mediaObj);
    }

    public static void applyInsertAt(SceneSource source, MediaObject mediaObj, boolean insert) {
        Doodle doodle = mediaObj.getDoodle();
        if (null != doodle && null != doodle.getInsertAtImp()) {
            source.getEditor().remove(doodle.getInsertAtImp(), insert);
        }
    }

    public static void applyAnimations(SceneSource source, List<AnimationEffects> animationEffects, MediaObject mediaObj, boolean refresh, boolean nextLine) {
        // A null list is skipped. Each effect is given p() of the internal object, recorded on
        // that object, then added to the editor at getInsertAt(3) of the source's layers.
        if (animationEffects != null) {
            final int count = animationEffects.size();
            AnimationEffects info;
            for (int i = 0; i < count; i++) {
                info = animationEffects.get(i);
                info.a(mediaObj.getInternalObj().p());
                mediaObj.getInternalObj().a(info);
                source.getEditor().add(info, source.getLayers().getInsertAt(3), refresh, nextLine);
            }
        }
    }

    public static void removeFromScene(SceneSource source, MediaObject mediaObject, boolean needRefresh) {
        // Without an editor, only the final d() call runs.
        if (source.getEditor() != null) {
            Scene s = mediaObject.getInternalObj().m();
            if (s == null) {
                MGroup old = mediaObject.getInternalObj().w();
                if (null != old) {
                    source.getEditor().remove(old, needRefresh);
                    // The cast selects the MGroup overload of b for the null argument.
                    mediaObject.getInternalObj().b((MGroup) null);
                    mediaObject.setChildGroup(null);
                    mediaObject.cleanBindImageObjectInternal();
                    old.s();
                }
            } else {
                MGroup mGroup = s.getExtScene().getMGroup();
                if (null != mGroup) {
                    mGroup.b(mediaObject.getInternalObj().p());
                    mediaObject.cleanBindImageObjectInternal();
                    mediaObject.getInternalObj().b((MGroup) null);
                    mediaObject.setChildGroup(null);
                    mGroup.b(needRefresh);
                }
            }
            // Runs after both branches to take the doodle's insert-at object out of the editor.
            applyInsertAt(source, mediaObject, needRefresh);
        }
        mediaObject.getInternalObj().d();
    }
}
