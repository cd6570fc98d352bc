/*
 * Keeps a video's scene list and the parallel list of scene groups, with their timeline slots, in
 * step as scenes are inserted, updated or removed. Position i of visuals is kept as the group of
 * scene i. Inserting or removing a scene moves the groups after it by its duration in
 * milliseconds, less the part its transition overlaps, and rebuilds the transitions on either
 * side. Most steps pass rebuild false to the controller, and a public call ends with one view
 * refresh when rebuild is true. updateScene reuses removeScene and insertScene when a scene's
 * length, crop, rotation, flip or mark has changed.
 */
package com.alvaza.utils.render;

import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.TransitionM;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;
import com.alvaza.utils.MiscUtils;

import java.util.List;

public class SceneUpdater {

    private VirtualVideo virtualVideo;
    private PlaybackController playbackController;

    private VirtualVideoView videoView;
    private List<VisualM> visuals;

    /**
     * visuals is held by reference, so groups added or removed here also change the caller's list.
     */
    public SceneUpdater(VirtualVideo virtualVideo,VirtualVideoView videoView,
                        List<VisualM> visuals,
                        PlaybackController playbackController){
        this.virtualVideo = virtualVideo;
        this.playbackController = playbackController;
        this.visuals = visuals;
        this.videoView = videoView;
     }

    /**
     * Returns false, changing nothing, when the controller builds no group for the scene;
     * otherwise it returns true.
     */
    public boolean insertScene(Scene scene, int position, boolean rebuild) {
        MGroup currentGroup = playbackController.createSceneGroup(scene, position, false);
        if (currentGroup == null) {
            return false;
        }
        int visualCount = visuals.size();
        // Appending: the new group starts where the last visual ends (with overlap enabled, less
        // the part the last scene's transition overlaps, as removeScene counts it) and keeps its
        // own duration.
        if (position >= visualCount) {
            virtualVideo.addScene(scene);
            VisualM lastGroup = null;
            if (visualCount > 0) {
                lastGroup = visuals.get(visualCount - 1);
                // lastEnd reads scene visualCount - 1, the scene whose group is last in visuals.
                // Example: the last group spans 0 to 5000 and its transition overlaps 1000, so a
                // new 3000 ms group spans 4000 to 7000.
                int lastEnd = lastGroup.getTimelineEnd() - overlapOf(
                        virtualVideo.getExtVirtualVideo().getScenes().get(visualCount - 1).getTransition());
                int currentEnd = lastEnd
                        + (currentGroup.getTimelineEnd() - currentGroup
                        .getTimelineStart());
                currentGroup.setTimeline(lastEnd, currentEnd);
            }
            // The pair is linked with true here, when appending, and with false in the insert
            // branch below.
            linkVisuals(currentGroup, lastGroup, true, rebuild);
            visuals.add(currentGroup);
            // The previous scene's transition is rebuilt so that it runs into the new group.
            if (lastGroup != null) {
                applyTransition(visualCount - 1,
                        virtualVideo.getExtVirtualVideo().getScenes().get(visualCount - 1),
                        false);
            }
        } else {
            // The scene enters the list at position, and the previous scene's transition is
            // cleared because its next group changes.
            virtualVideo.getExtVirtualVideo().getScenes().add(position, scene);
            Scene lastScene = null;
            int lastPosition = position - 1;
            if (lastPosition >= 0) {
                lastScene = virtualVideo.getExtVirtualVideo().getScenes().get(lastPosition);
                clearTransition(lastScene, false);
            }
            // nextGroup is read before the insert, so it is the displaced group, which ends up at
            // position + 1.
            VisualM nextGroup = visuals.get(position);
            int nextstart = nextGroup.getTimelineStart();
            int currentDuration = currentGroup.getTimelineEnd()
                    - currentGroup.getTimelineStart();
            // The new group takes over the start time of the group it displaces, and everything
            // after it moves later by its duration; with overlap enabled, less the part its
            // transition overlaps (not the blink types), as removeScene pulls them back.
            currentGroup.setTimeline(nextstart, nextstart + currentDuration);
            linkVisuals(currentGroup, nextGroup, false, rebuild);
            visuals.add(position, currentGroup);
            // Scenes from position + 1 on, the displaced one included, move later and have their
            // transitions rebuilt by shiftGroups. Example: a 3000 ms scene with a 1000 ms
            // overlapping transition, inserted where a group started at 4000, spans 4000 to 7000,
            // and the groups after it move by 2000.
            shiftGroups(position + 1, currentDuration - overlapOf(scene.getTransition()));
            applyTransition(position, scene, false);
            // Last, the previous scene's transition is built to run into the new group now at
            // position.
            if (lastScene != null) {
                applyTransition(lastScene.getExtScene().getMGroup(),
                        visuals.get(position), lastScene, false);
            }
        }
        if (rebuild) {
            videoView.refresh();
        }
        return true;
    }


    /**
     * Moves every group from startFrom to the end of the scene list by offset ms, unlocks it and
     * clears its transition. The second pass then rebuilds the transition from each of those
     * scenes to the group after it in visuals, so each transition is built only after both its
     * groups have moved.
     */
    private void shiftGroups(int startFrom, int offset) {
        int countScenes = virtualVideo.getExtVirtualVideo().getScenes().size();
        for (int index = startFrom; index < countScenes; ++index) {
            Scene scene = virtualVideo.getExtVirtualVideo().getScenes().get(index);
            VisualM group = scene.getExtScene().getMGroup();
            group.setTimeline(group.getTimelineStart() + offset,
                    group.getTimelineEnd() + offset);
            group.setLocked(false);
            clearTransition(scene, false);
        }
        // An exception in this pass is printed and ends it, so the pairs after the failing one get
        // no transition.
        try {
            countScenes = virtualVideo.getExtVirtualVideo().getScenes().size();
            for (int i = startFrom; i < countScenes; ++i) {
                Scene scene = virtualVideo.getExtVirtualVideo().getScenes().get(i);
                int j = i + 1;
                if (j < visuals.size()) {
                    applyTransition(scene.getExtScene().getMGroup(), visuals.get(j), scene,
                            false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns false when the scene has no ext scene or no group; a scene missing from the list
     * changes nothing and still returns true.
     */
    public boolean updateScene(Scene scene, boolean rebuild) {
        if (scene.getExtScene() == null) {
            Log.e("ApplySceneHandler", "updateScene:  getExtScene() is null   ");
            return false;
        }
        int position = virtualVideo.getExtVirtualVideo().indexOfScene(scene);
        if (position >= 0) {
            MGroup oldGroup = scene.getExtScene().getMGroup();
            if (oldGroup == null) {
                return false;
            }

            int duration = MiscUtils.s2ms(scene.getTimeLineDuation());
            boolean clipEffected = false;
            // Only a single-child group is checked for visual changes. A non-empty clip rect that
            // differs from the old crop rect, a marked internal object, a changed rotation or a
            // flip that no longer matches each force a rebuild. The internal object is reset once
            // checked.
            if (oldGroup.childCount() == 1) {
                VisualM oldVisual = oldGroup.childAt(0);
                MediaObject mediaObject = scene.getAllMedia().get(0);
                Rect oldCropRect = oldVisual.getCropRect();
                RectF clipRectF = mediaObject.getClipRectF();
                if (!clipRectF.isEmpty()) {
                    clipEffected = !new RectF(oldCropRect)
                            .equals(clipRectF);
                } else {
                    clipEffected = false;
                }
                clipEffected |= mediaObject.getInternalObj().isMarked()
                        || clipEffected
                        || (oldVisual.getRotation() != mediaObject
                        .getShowAngle())
                        || !VisualTransformUtils.matchesFlip(
                        oldVisual.getFlip(),
                        mediaObject.getFlipType());
                mediaObject.getInternalObj().reset();
            }
            // A length change (seconds on the scene, ms on the group) or any visual change removes
            // the scene and inserts it again at the same position, which builds a fresh group and
            // moves the later ones. Otherwise only the background and the outgoing transition are
            // redone on the existing group.
            boolean timelineChanged = oldGroup.getTimelineEnd()
                    - oldGroup.getTimelineStart() != duration
                    || clipEffected;
            if (timelineChanged) {
                removeScene(scene, false);
                insertScene(scene, position, false);
            } else {
                clearTransition(scene, false);
                playbackController.applyBackground(scene, oldGroup, false);
                applyTransition(position, scene, false);

            }
            if (rebuild) {
                videoView.refresh();
            }
        }
        return true;
    }


    /**
     * Builds the transition from the group at index into the group at index + 1, only when the
     * scene has a transition and a next group exists; the last scene gets none.
     */
    private void applyTransition(int index, Scene currentScene, boolean rebuild) {
        int lastScene = index + 1;
        if (currentScene.getTransition() != null && lastScene < visuals.size()) {
            applyTransition(visuals.get(index), visuals.get(lastScene),
                    currentScene, rebuild);
        }
    }

    /**
     * The transition is built with the global overlap setting and is bound only when building
     * returns one.
     */
    private void applyTransition(VisualM current, VisualM last, Scene currentScene,
                                 boolean rebuild) {
        com.alvaza.internal.editor.modal.TransitionM transGroup = MediaLayoutUtils
                .buildTransition(currentScene, current, last,
                        currentScene.getTransition(), AlvaZa.isOverlap());
        if (transGroup != null) {
            bindTransition(transGroup, rebuild);
        }
    }

    /**
     * The stored transition is unbound and then set to null, so a second call does nothing.
     */
    private void clearTransition(Scene scene, boolean rebuild) {
        com.alvaza.internal.editor.modal.TransitionM ext = scene.getExtScene()
                .getTransition();
        if (ext != null) {
            unbindTransition(ext, rebuild);
            scene.getExtScene().setTransition(null);
        }
    }


    /**
     * Returns false for a null scene or one without a group; a scene missing from the list is left
     * alone and still returns true.
     */
    public boolean removeScene(Scene scene, boolean rebuild) {
        if (scene == null) {
            return false;
        }
        MGroup currentGroup = scene.getExtScene().getMGroup();
        if (currentGroup == null) {
            return false;
        }
        int position = virtualVideo.getExtVirtualVideo().indexOfScene(scene);
        if (position >= 0) {
            Scene lastScene = null;
            int lastPosition = position - 1;
            // Both the previous scene's transition, which ran into this group, and this scene's
            // own are cleared before the group goes.
            if (lastPosition >= 0) {
                lastScene = virtualVideo.getExtVirtualVideo().getScenes().get(lastPosition);
                clearTransition(lastScene, false);
            }
            clearTransition(scene, rebuild);
            // Only the duration that the transition does not overlap is pulled back from later
            // groups.
            int duration = currentGroup.getTimelineEnd()
                    - currentGroup.getTimelineStart() - overlapOf(scene.getTransition());
            // The group is released through the controller, dropped from visuals and released
            // itself before the scene leaves the list, so shiftGroups at the same position starts
            // with the scene that followed. Example: removing a group at 2000 to 6000 with a 1000
            // ms overlapping transition pulls a later group at 5000 to 9000 back to 2000 to 6000.
            releaseGroup(currentGroup, rebuild);
            visuals.remove(currentGroup);
            currentGroup.release();
            scene.getExtScene().setMGroup(false, null);
            virtualVideo.getExtVirtualVideo().removeScene(scene);
            shiftGroups(position, -duration);
            int nextPosition = position;
            // When both exist, the previous scene's transition is rebuilt to run into the group
            // that now sits at position.
            if (nextPosition < virtualVideo.getExtVirtualVideo().getScenes().size()) {
                Scene nextScene = virtualVideo.getExtVirtualVideo().getScenes().get(nextPosition);
                VisualM nextGroup = nextScene.getExtScene().getMGroup();
                if (lastScene != null && lastScene.getTransition() != null) {
                    applyTransition(lastScene.getExtScene().getMGroup(),
                            nextGroup, lastScene, false);
                }
            }
            if (rebuild) {
                videoView.refresh();
            }
        }
        return true;
    }

    /**
     * Hands the pair to the controller; insertScene passes true for position when appending and
     * false when inserting before an existing group.
     */
    private boolean linkVisuals(VisualM visual, VisualM parentVisual,
                                boolean position, boolean rebuild) {
        return playbackController.addVisualPair(visual, parentVisual,
                position, rebuild);

    }

    private boolean releaseGroup(VisualM visual, boolean rebuild) {
        return playbackController.releaseGroup(visual, rebuild);

    }

    private boolean bindTransition(TransitionM transition, boolean rebuild) {
        return playbackController.addTransition(transition, rebuild);

    }

    /**
     * Unbinding goes through the controller's addTransitionAndRelease.
     */
    private boolean unbindTransition(TransitionM transition, boolean rebuild) {
        return playbackController.addTransitionAndRelease(transition, rebuild);
    }

    /**
     * With overlap enabled, a transition shortens its scene's share of the timeline by its
     * duration (ms), except for the blink types; otherwise 0.
     */
    private static int overlapOf(Transition trans) {
        return trans != null
                && AlvaZa.isOverlap()
                && trans.getType() != TransitionType.TRANSITION_BLINK_BLACK
                && trans.getType() != TransitionType.TRANSITION_BLINK_WHITE ? MiscUtils
                .s2ms(trans.getDuration()) : 0;
    }

}
