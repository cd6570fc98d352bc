/*
 * Passes preview edits to the enhanced playback view. Visuals and transitions are forwarded at
 * once. Other items are queued by addItem and added as data sources in one pass by flush. Scene
 * groups are built through the virtual video's helper and then given the scene's bound image and a
 * background layer. createSceneGroup and applyBackground rely on the video set through
 * setVirtualVideo.
 */
package com.alvaza.utils.render;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.TransitionM;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.Scene;
import com.alvaza.models.internal.ExtScene;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>描述：负责处理预览时需要的具体动作</p>
 */
public class PlaybackController {
    private String viewTag = "ExtVirtualVideoView";
    /**
     * flush forwards these items without emptying the list, so clear must run between batches or
     * earlier items are sent again.
     */
    private List<M> pendingItems = new ArrayList<>();
    private final VirtualVideoView virtualVideoView;
    private EnhancePlaybackView mEnhancePlaybackView;
    private VirtualVideo mVirtualVideo;

    public PlaybackController(VirtualVideoView virtualVideoView, EnhancePlaybackView enhancePlaybackView) {
        this.virtualVideoView = virtualVideoView;
        this.mEnhancePlaybackView = enhancePlaybackView;
    }

    public void setVirtualVideo(VirtualVideo virtualVideo) {
        mVirtualVideo = virtualVideo;
    }

    public void addItem(M item) {
        pendingItems.add(item);
    }

    public void flush() {
        // The batch is added while holding the view's monitor, so other blocks synchronized on the
        // same view cannot interleave with it.
        synchronized (mEnhancePlaybackView) {
            for (M pendingItem : pendingItems) {
                mEnhancePlaybackView.addDataSource(pendingItem);
            }
        }
    }

    public boolean addVisual(VisualM visualM, boolean start) {
        // A single visual is sent with no group and a status of false.
        return mEnhancePlaybackView.updateVisual(visualM, null, false, start);
    }

    public boolean addVisualPair(VisualM visualM, VisualM group, boolean status, boolean start) {
        return mEnhancePlaybackView.updateVisual(visualM, group, status, start);
    }

    public boolean addTransition(TransitionM transition, boolean start) {
        return mEnhancePlaybackView.updateTransition(transition, start);
    }

    /**
     * The transition is released even when the update throws, so callers must not use it after
     * this call.
     */
    public boolean addTransitionAndRelease(TransitionM transition, boolean start) {
        try {
            return mEnhancePlaybackView.updateTransition(transition, start);
        } finally {
            transition.release();
        }
    }

    /**
     * Returns null early when the scene or the video is missing, so neither reaches buildScene.
     */
    public MGroup createSceneGroup(Scene scene, int skipTo4Track, boolean status) {
        if (scene == null || mVirtualVideo == null) {
            return null;
        }
        List<VisualM> visualMList = new ArrayList<>();
        // buildScene fills visualMList; its first entry is taken as the scene's group and must be
        // an MGroup.
        mVirtualVideo.helper.buildScene(scene, 0, false, 0, visualMList);
        MGroup outO = (MGroup) visualMList.get(0);
        applyBackground(scene, outO, status);
        return outO;
    }

    public void applyBackground(Scene scene, MGroup sceneGroup, boolean isPreviewVod) {
        if (sceneGroup == null) {
            return;
        }
        // The scene's duration is converted by s2ms into the millisecond length given to the
        // background layer.
        int contentMillisecond = MiscUtils.s2ms(scene.getDuration());
        ExtScene extScene = scene.getExtScene();
        ImageObject bindImageObject = extScene.getBindImageObject();
        if (bindImageObject != null) {
            sceneGroup.addChild(bindImageObject);
        }

        //背景层
        ImageObject imageObject = extScene.createBGColorImageObject(false, 0, contentMillisecond, extScene.getSceneRect(), scene.getPermutationMode(), mVirtualVideo.getExtVirtualVideo().getVideoObjects(), mVirtualVideo.getExtVirtualVideo().getAudioMixCallback());
        if (imageObject != null) {
            //主图层往后置为0
            sceneGroup.addChild(imageObject, sceneGroup.childAt(0));
        }
        // The recalculation flag simply mirrors isPreviewVod.
        sceneGroup.setRecalculated(isPreviewVod);
        if (bindImageObject != null) {
            // The bound image is released only after the group has taken it as a child and the
            // background has been built.
            bindImageObject.release();
        }
    }

    public void clear() {
        // Drops queued items only; whatever flush already handed to the view stays there.
        pendingItems.clear();
    }

    /**
     * Takes visual out of the playback timeline.
     */
    public boolean releaseGroup(VisualM visual, boolean start) {
        // Uses the two-argument updateVisual, unlike the four-argument call made by addVisual and
        // addVisualPair.
        return mEnhancePlaybackView.updateVisual(visual, start);
    }
}
