/*
 * Keeps an ordered list of MediaObject items for a scene and builds, rebuilds or removes each one
 * within it. Calls that touch the scene lock on the SceneSource and act only while
 * scene.getEditor() is non-null; list changes are synchronized on this helper. updateLayout must
 * run before build or insertAt, since it stores the size and settings those paths use. The list
 * order also decides neighbours for getNextInsertAt, getFirstInsertAt and getLastInsertAt.
 */
package com.tradplus.ads;

import android.content.Context;
import android.graphics.Rect;
import android.util.Log;

import com.alvaza.BaseVirtual;
import com.alvaza.annotation.Option;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Pip;
import com.alvaza.models.internal.for_;

import java.util.ArrayList;
import java.util.List;

public class PipMediaBuildHelper {
    private List<MediaObject> mediaList;
    private final SceneSource scene;
    private EnhanceVideoEditor.const_ size;
    private for_ settings;

    public PipMediaBuildHelper(SceneSource scene) {
        this.scene = scene;
        mediaList = new ArrayList<>();
    }

    /**
     * With removeList false the entry stays in the list so it can be built again, as build's
     * default branch does. Without an editor nothing is removed, not even from the list.
     */
    private synchronized void removeInternal(MediaObject media, boolean removeList, boolean isInput) {
        synchronized (scene) {
            if (scene.getEditor() != null) {
                MediaObjectHelper.removeFromScene(scene, media, isInput);
                if (removeList)
                    mediaList.remove(media);
            }
        }
    }

    /**
     * Calls E() and then d() on each internal object. With removeList true the list is emptied
     * first, which leaves refreshAll nothing to do.
     */
    private synchronized void releaseAll(boolean removeList) {
        for (MediaObject media : mediaList) {
            media.getInternalObj().E();
        }
        if (removeList) {
            mediaList.clear();
        }
        refreshAll();
    }

    public void refreshAll() {
        for (MediaObject media : mediaList) {
            media.getInternalObj().d();
        }
    }

    /**
     * Releases every item while keeping the list, then reapplies each item's keyframes against the
     * scene's current video objects and the new size and settings.
     */
    public void updateLayout(Context context, BaseVirtual.Size size, boolean defaultAudio) {
        this.size = size;
        List<VideoObject> videoObjects = scene.getVideoObjects();
        settings = scene.getSettings();
        releaseAll(false);
        int len = mediaList.size();
        for (int i = 0; i < len; i++) {
            MediaObject item = mediaList.get(i);
            KeyframeUtils.applyToMedia(item, videoObjects, this.size, settings);
        }
    }

    public synchronized void addIfAbsent(MediaObject item) {
        if (mediaList.contains(item)) return;
        mediaList.add(item);
    }

    /**
     * A negative index appends the item only if it is absent. A non-negative index inserts
     * unconditionally, so the same item can appear twice; the index must be no larger than the
     * list size.
     */
    public synchronized void insertAt(MediaObject item, VisualM insertAt, int index, boolean build, boolean isClip) {

        if (index >= 0) {
            mediaList.add(index, item);
        } else addIfAbsent(item);

        MediaObjectHelper.applyGroup(item, scene, size, settings, insertAt, build, isClip);
    }

    /**
     * pipBackType selects the path. A value of 1 redraws the background over the full output size,
     * onto the item's MGroup when p() returns one and onto its bound image otherwise. A value of 2
     * reapplies the insert point and doodle, and any other value rebuilds the item from scratch.
     */
    public synchronized void build(MediaObject item, VisualM insertAt, boolean build, @Option int pipBackType, boolean isClip) {
        addIfAbsent(item);
        synchronized (scene) {
            if (scene.getEditor() != null) {
                if (pipBackType == 1) {
                    MGroup control = item.getInternalObj().p();
                    // Both rects span from 0,0 to the stored size, for example 1080 by 1920; the
                    // second is a separate copy.
                    Rect targetRect = new Rect(0, 0, size.width, size.height);

                    if (control != null) {
                        PipBackgroundHelper.applyToGroup(item, control, item.getBindedImageObject(), targetRect, new Rect(targetRect));
                        control.b(true);
                    } else {
                        PipBackgroundHelper.applyToImage(item, item.getBindedImageObject(), targetRect, new Rect(targetRect));
                        item.getBindedImageObject().b(true);
                    }
                    MediaObjectHelper.refreshMaskOf(item);
                } else if (pipBackType == 2) {
                    MediaObjectHelper.applyInsertAt(scene, item, false);
                    MediaObjectHelper.applyDoodle(scene, item, size, insertAt, build, isClip);
                    MediaObjectHelper.refreshMaskOf(item);
                } else {
                    // The k() list is copied before removeInternal, so the filters are still there
                    // for applyAll to reapply; a null list stays null.
                    List cache = item.getInternalObj().k();
                    List filters = cache != null ? new ArrayList<>(cache) : cache;
                    removeInternal(item, false, false);
                    MediaObjectHelper.applyAll(scene, item, size, settings, insertAt, build, isClip, filters);
                }
            }
        }
    }

    public synchronized void remove(MediaObject item, boolean isInput) {
        removeInternal(item, true, isInput);
    }

    public boolean updateInsertAt(MediaObject item, VisualM insertAt, boolean build, boolean isClip) {
        synchronized (scene) {
            if (scene.getEditor() != null) {
                VisualM root = item.getInternalObj().w();
                if (root == null) {
                    Log.e("PIPMediaBuildHelper", "updateInsertAt: root is null ");
                    return false;
                }
                List cache = item.getInternalObj().k();
                List filters = cache != null ? new ArrayList<>(cache) : cache;
                item.getInternalObj().d();
                // A null insertAt places the item after the point from getInsertAtAfter(2), always
                // with build set to true.
                if (insertAt == null) {
                    root.a(scene.getInsertAtProvider().getInsertAtAfter(2), true, isClip);
                } else {
                    root.a(insertAt, build, isClip);
                }
                if (filters != null) {
                    MediaObjectHelper.applyAnimations(scene, filters, item, build, isClip);
                }
            }
            // Returns true even when there is no editor and nothing was done; false comes only
            // from a null w().
            return true;
        }
    }

    public int indexOf(MediaObject item) {
        return mediaList.indexOf(item);
    }

    public List<MediaObject> getList() {
        return mediaList;
    }

    public VisualM getNextInsertAt(MediaObject item) {
        if (item == null) {
            return null;
        }

        int index = mediaList.indexOf(item);
        // The upper bound keeps index+1 in range: with 3 items, only indexes 0 and 1 have a next
        // item. The last item, or one not in the list, gives null.
        if (index >= 0 && index <= mediaList.size() - 2) {
            return mediaList.get(index + 1).getInsertAtImp();
        }
        return null;
    }

    public List<MediaObject> getMediaList() {
        return mediaList;
    }

    public VisualM getLastInsertAt() {
        if (mediaList.size() == 0) {
            return null;
        }
        // For the last item, the insert point comes from its internal object's j() instead of
        // getInsertAtImp().
        Pip pip = mediaList.get(mediaList.size() - 1);
        if (pip instanceof MediaObject) {
            return ((MediaObject) pip).getInternalObj().j();
        }
        return pip.getInsertAtImp();
    }

    public VisualM getFirstInsertAt() {
        if (mediaList.size() == 0) {
            return null;
        }
        return mediaList.get(0).getInsertAtImp();
    }

    public MediaObject getFirst() {
        if (hasMedia()) {
            return mediaList.get(0);
        }
        return null;
    }

    public boolean hasMedia() {
        return mediaList.size() > 0;
    }

    public void clearAll() {
        releaseAll(true);
    }

}
