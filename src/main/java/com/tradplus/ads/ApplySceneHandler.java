/*
 * Keeps an ordered list of scenes and a parallel list of timeline groups in step while scenes are
 * inserted, removed or re-timed. Each edit first clears the transitions the change breaks. It then
 * changes the groups through GroupEditor and moves every later group by the change in length.
 * Finally it rebuilds transitions between neighbouring groups. Entry i of groups is expected to
 * belong to entry i of sceneManager's scene list, and the public methods call editor.refresh()
 * once at the end when notify is true.
 */
package com.tradplus.ads;

import android.graphics.Rect;
import android.util.Log;

import com.alvaza.BaseVirtual;
import com.alvaza.AlvaZa;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.TransitionM;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;
import com.alvaza.models.internal.const_;
import com.alvaza.utils.MiscUtils;

import java.util.List;

public class ApplySceneHandler {
    /**
     * Read only in applyTransition, where its getInsertAt(1) decides whether a transition is
     * inserted relative to a group or appended.
     */
    private BaseVirtual video;

    private SceneSource sceneManager;
    private GroupEditor groupEditor;
    /**
     * The caller's list itself is kept, not a copy, so every add and remove here is visible to
     * whoever passed it in.
     */
    private List<VisualM> groups;
    private const_ editor;

    public ApplySceneHandler(BaseVirtual video, SceneSource sceneManager, const_ editor, List<VisualM> groups, GroupEditor groupEditor) {
        this.video = video;
        this.sceneManager = sceneManager;
        this.groupEditor = groupEditor;
        this.groups = groups;
        this.editor = editor;
    }

    /**
     * Moves the group of every scene from index from to the end, passing n()+shift and o()+shift
     * to c; for example shift 2000 turns 5000 and 8000 into 7000 and 10000. The second pass then
     * rebuilds transitions from each of those groups to the next entry in groups.
     */
    private void shiftGroups(int from, int shift) {
        final int size = sceneManager.getScenes().size();
        MGroup group;
        Scene scene;
        // Every transition in the range is dropped first so none is left pointing at the old
        // positions.
        for (int i = from; i < size; i++) {
            scene = sceneManager.getScenes().get(i);
            group = scene.getExtScene().getMGroup();
            group.c(group.n() + shift, group.o() + shift);
            group.b(false);
            clearTransition(scene, false);
        }
        int tSize = 0;
        try {
            tSize = sceneManager.getScenes().size();
            for (int tMin = from, tMax = tSize; tMin < tMax; tMin++) {
                Scene scene1 = sceneManager.getScenes().get(tMin);
                // The last scene has no next group, so it gets no transition.
                if (tMin + 1 < groups.size()) {
                    applyTransition(scene1.getExtScene().getMGroup(), groups.get(tMin + 1), scene1, false);//添加转场
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Links groups[index] to groups[index + 1], but only when the scene carries a Transition and a
     * following group exists.
     */
    private void applyTransitionAt(int index, Scene scene, boolean notify) {
        //更新转场 尾部
        if (scene.getTransition() != null && index + 1 < groups.size()) {
            applyTransition(groups.get(index), groups.get(index + 1), scene, notify);//添加转场
        }
    }

    /**
     * A null result from TransitionFactory adds nothing. Otherwise the transition is inserted
     * relative to video.getInsertAt(1) when that returns a group, and is added on its own when it
     * does not.
     */
    private void applyTransition(VisualM startGroup, VisualM endGroup, Scene scene, boolean notify) {

        final TransitionM t = TransitionFactory.create(scene, startGroup, endGroup, scene.getTransition(), AlvaZa.isOverlap());
        if (null != t) {
            final VisualM prevGroup = video.getInsertAt(1);
            if (null != prevGroup) {
                attachTransition(t, prevGroup, false, notify);
            } else {
                addTransition(t, notify);
            }
        }
    }

    /**
     * A VideoObject always gets both trim points. A motion image gets them only when trimStart <
     * trimEnd <= its intrinsic duration, so trimStart 3 with trimEnd 2, or trimEnd 5 with an
     * intrinsic 4, is skipped.
     */
    private void trimMedia(VisualM group, MediaObject media, int duration) {
        if (group instanceof VideoObject) {
            group.b(MiscUtils.s2ms(media.getTrimStart()), MiscUtils.s2ms(media.getTrimEnd()));
        } else if (media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE && media.isMotionImage()) {
            final float trimStart = media.getTrimStart();
            final float trimEnd = media.getTrimEnd();
            final float duationOrigin = media.getMotionIntrinsicDuration();
            if (trimStart < trimEnd && trimEnd <= duationOrigin) {
                group.b(MiscUtils.s2ms(trimStart), MiscUtils.s2ms(trimEnd));
            }
        }
    }

    /**
     * The stored reference is set to null after removal, so calling this twice on the same scene
     * removes the transition only once.
     */
    private void clearTransition(Scene scene, boolean notify) {
        final TransitionM t = scene.getExtScene().getTransition();
        if (null != t) {
            removeTransition(t, notify);
            scene.getExtScene().setTransition(null);
        }
    }

    /**
     * These five wrappers pass their arguments straight to groupEditor and return its result.
     */
    private boolean attachTransition(TransitionM transition, VisualM prev, boolean needRotateFx, boolean notify) {
        return groupEditor.insertTransition(transition, prev, needRotateFx, notify);
    }

    private boolean addTransition(TransitionM transition, boolean notify) {
        return groupEditor.addTransition(transition, notify);
    }

    private boolean insertGroup(VisualM insertGroup, VisualM nextSelfieGourp, boolean needRotateFx, boolean notify) {
        return groupEditor.insertGroup(insertGroup, nextSelfieGourp, needRotateFx, notify);
    }

    private boolean removeGroup(VisualM group, boolean notify) {
        return groupEditor.removeGroup(group, notify);
    }

    private boolean removeTransition(TransitionM transition, boolean notify) {
        return groupEditor.removeTransition(transition, notify);
    }

    /**
     * Returns false without touching either list when no group can be created. Appending rebuilds
     * only the previous scene's transition. Inserting in the middle clears the previous scene's transition, pushes later
     * groups back by the new group's length, then rebuilds transitions on both sides.
     */
    public boolean insertScene(Scene scene, int index, boolean notify) {

        MGroup mGroup = groupEditor.createGroup(scene, index, false);
        if (mGroup == null) {
            return false;
        }
        final int sceneCount = groups.size();
        // Any index at or past the current group count, not just the exact count, takes the append
        // path.
        if (index >= sceneCount) {//添加scene 到末尾 只更新前置scene 转场
            sceneManager.addScene(scene);

            VisualM insertAt;
            if (sceneCount > 0) {//首个场景没有转场
                insertAt = groups.get(sceneCount - 1);
                int start = insertAt.o();
                // The new group keeps its own length and starts where the last group ends: a last
                // group with o()=10000 and a new group with n()=0, o()=3000 gives c(10000, 13000).
                int end = mGroup.o() - mGroup.n() + start;
                mGroup.c(start, end);//设置新添加的场景为最后场景
            } else {
                // With no groups yet, the first scene is placed relative to the virtual's
                // getInsertAt(0) and gets no leading transition.
                insertAt = sceneManager.getVirtual().getInsertAt(0);
            }
            insertGroup(mGroup, insertAt, false, notify);
            // The group must be in the list before applyTransitionAt(sceneCount - 1) runs, because
            // that call reads groups[sceneCount] as the next group.
            groups.add(mGroup);
            if (sceneCount > 0) {//更新前置scene 转场
                final Scene preScene = sceneManager.getScenes().get(sceneCount - 1);
                clearTransition(preScene, false);
                applyTransitionAt(sceneCount - 1, preScene, false);
            }
        } else {//添加scene 到中间 需要更新转场
            // The scene goes into the list before shiftGroups runs, so positions index + 1 onward
            // are the scenes that were displaced.
            sceneManager.getScenes().add(index, scene);//先更新temp 里scene
            Scene preScene = null;
            if (index - 1 >= 0) { //有前置scene
                preScene = sceneManager.getScenes().get(index - 1);
                clearTransition(preScene, false);
            }

            // This is the group that held the target position, which the new group goes in front
            // of and whose n() it takes as its start.
            final VisualM insertAt = groups.get(index);//拿到前面的group

            final int start = insertAt.n();
            // The new group's length is also the distance every later group moves: n()=0 and
            // o()=2500 give shift 2500 and c(start, start + 2500).
            int shift = mGroup.o() - mGroup.n();
            mGroup.c(start, start + shift);
            insertGroup(mGroup, insertAt, false, notify);
            groups.add(index, mGroup);

            final int startIndex = index + 1;
            // Starts at index + 1, which now holds the group that used to be at index, so the
            // displaced group moves too.
            shiftGroups(startIndex, shift);

            applyTransitionAt(index, scene, false);//添加转场

            if (preScene != null) {//更新前置scene
                final int size = groups.size();
                if (size > index) {
                    // Links the previous scene's group to the newly inserted group at index.
                    applyTransition(preScene.getExtScene().getMGroup(), groups.get(index), preScene, false);
                } else {
                    Log.e("ApplySceneHandler", "addScene: size: " + size + ", insert:" + insertAt);
                }
            }
        }
        if (notify) {
            editor.refresh();
        }
        return true;
    }


    /**
     * Returns false for a null scene or a scene with no group. Returns true without changing
     * anything when sceneManager does not hold the scene.
     */
    public boolean removeScene(Scene scene, boolean notify) {
        if (scene == null) {
            return false;
        }

        final MGroup group = scene.getExtScene().getMGroup();
        if (null == group) {
            return false;
        }
        final int index = sceneManager.indexOf(scene);
        if (index >= 0) {

            Scene preScene = null;
            if (index - 1 >= 0) {
                preScene = sceneManager.getScenes().get(index - 1);
                clearTransition(preScene, false);//清除 前置 转场
            }

            // This is the only clearing step here that passes the caller's notify flag.
            clearTransition(scene, notify);

            int transitionDuration = 0;
            final Transition transition = scene.getTransition();
            if (null != transition) {
                // The transition's duration counts only when overlap is on and the type is neither
                // blink black nor blink white; in those other cases the later groups move back by
                // the full group length.
                if (!AlvaZa.isOverlap() || transition.getType() == TransitionType.TRANSITION_BLINK_BLACK
                        || transition.getType() == TransitionType.TRANSITION_BLINK_WHITE) {
                } else {
                    transitionDuration = MiscUtils.s2ms(scene.getTransition().getDuration());
                }
            }

            // Example: o() minus n() of 5000 with an overlapping 1000 transition gives shift 4000,
            // so later groups move 4000 earlier.
            final int shift = group.o() - group.n() - transitionDuration;

            // The group and the scene leave every list before shiftGroups runs, so position index
            // then holds the scene that followed.
            removeGroup(group, notify);//移除 main轨道
            groups.remove(group);
            group.s();
            scene.getExtScene().setMGroup(null);
            sceneManager.removeScene(scene);
            shiftGroups(index, -shift);//更新转场

            if (index < sceneManager.getScenes().size()) {
                final Scene follow = sceneManager.getScenes().get(index);
                final VisualM nextGroup = follow.getExtScene().getMGroup();//更新下一个转场
                // The previous scene is linked to the scene that moved into its neighbour's place,
                // but only if it has a Transition.
                if (preScene != null && preScene.getTransition() != null) {
                    applyTransition(preScene.getExtScene().getMGroup(), nextGroup, preScene, false);
                }
            }

            if (notify) {
                editor.refresh();
            }
            // 更新
            if (scene.getAllMedia().size() > 0) {
                final MediaObject mediaObject = scene.getAllMedia().get(0);
                mediaObject.getInternalObj().E();
            }
        }
        return true;
    }


    /**
     * 该场景更新 primitive event
     */
    public boolean updateScene(Scene scene, boolean notify) {

        if (scene.getExtScene() == null) {
            Log.e("ApplySceneHandler", "updateScene:  getExtScene() is null   ");
            return false;
        }

        // A scene not found by indexOf is skipped and still returns true.
        final int index = sceneManager.indexOf(scene);
        if (index >= 0) {
            final MGroup group = scene.getExtScene().getMGroup();
            if (group == null) {
                return false;
            }
            boolean isPrimitiveUpdated = false;

            final int primetiveDuration = MiscUtils.s2ms(scene.getTimeLineDuation());
            if (scene.getAllMedia().size() > 0) {
                final MediaObject mediaObject = scene.getAllMedia().get(0);
                // When A() is true on the first media's internal object, F() is called and a full
                // rebuild is forced.
                if (mediaObject.getInternalObj().A()) {//如果是合成的轨道 需要更新scene 到 轨道上
                    mediaObject.getInternalObj().F();
                    isPrimitiveUpdated = true;
                } else {
                    final int trackCount = group.T();
                    // With zero or several children no orientation or clip check is made, so only
                    // a change in length can force a rebuild.
                    if (trackCount != 1) {//多轨道时 不进行多维度判断 直接更新
                    } else {
                        int flip = -1, angle = -1;
                        VisualM targetGroup = null;
                        VisualM item = group.p(0);
                        // When the first child is a non-empty MGroup, flip and angle come from it
                        // but the rectangle comes from its own first child, one level down.
                        if (item instanceof MGroup) {
                            if (((MGroup) item).T() > 0) {
                                flip = item.C();
                                angle = item.I();
                                item = ((MGroup) item).p(0);//取第二层
                            } else {//child == null
                                flip = item.C();
                                angle = item.I();
                            }

                        } else {
                            flip = item.C();
                            angle = item.I();
                        }
                        targetGroup = item;
                        Rect groupRect = targetGroup.A();
                        Rect clipRect = mediaObject.getClipRect();
                        boolean isClipChanged = false;
                        // A null or empty clip rectangle never counts as a change by itself.
                        if (clipRect != null && !clipRect.isEmpty()) {
                            isClipChanged = (!groupRect.equals(clipRect));
                        }
                        if (targetGroup.x() != mediaObject.getAngleInternal()) {
                            isClipChanged = true;
                        } else if (!(angle == mediaObject.getShowAngle() && FlipAngleUtil.isSameFlip(flip, mediaObject.getFlipType()))) {
                            isClipChanged = true;
                        }
                        isPrimitiveUpdated = isClipChanged;
                    }
                }
            }

            final int start = group.n();
            final int end = group.o();
            final int groupDuration = end - start;

            // Rebuild means remove and reinsert at the same index, so later groups move back and
            // then forward again by the group's length.
            if ((groupDuration != primetiveDuration) || isPrimitiveUpdated) {
                // 持续时间不同 或者 primitiveUpdated
                removeScene(scene, false);
                insertScene(scene, index, false);
            } else {
                clearTransition(scene, false);//清除转场
                groupEditor.updateGroup(scene, group, false);
                applyTransitionAt(index, scene, false);
            }

            if (notify) {
                editor.refresh();
            }
        }
        return true;
    }


    /**
     * 该场景更新时间轴 primitive event
     */
    public boolean updateSceneTimeline(Scene scene, boolean notify) {

        if (scene.getExtScene() == null) {
            Log.e("ApplySceneHandler", "updateScene:  getExtScene() is null   ");
            return false;
        }

        final int index = sceneManager.indexOf(scene);
        if (index >= 0) {
            final MGroup group = scene.getExtScene().getMGroup();
            if (group == null) {
                Log.e("ApplySceneHandler", "updateSceneTimeline: group is null ");
                return false;
            }


            final int primetiveDuration = MiscUtils.s2ms(scene.getTimeLineDuation());//修改的时长

            final int start = group.n();
            final int end = group.o();
            final int groupDuration = end - start;//原来的

            if (groupDuration != primetiveDuration) {// 持续时间不同

                clearTransition(scene, false);//清除转场

                // Example: a group length of 4000 with a timeline duration of 6000 gives shift
                // 2000, which grows this group and moves each later group 2000 later.
                final int shift = primetiveDuration - groupDuration;// 变化的时长

                //去修改轨道的持续时间
                if (scene.getAllMedia().size() > 0) {
                    final MediaObject mediaObject = scene.getAllMedia().get(0);
                    final int duration = MiscUtils.s2ms(mediaObject.getDuration());
                    for (int i = 0, size = group.T(); i < size; i++) {
                        final VisualM textureGroup = group.p(i);
                        if (textureGroup instanceof MGroup) {//分割的情况下
                            for (int j = 0, cut = ((MGroup) textureGroup).T(); j < cut; j++) {
                                trimMedia(((MGroup) textureGroup).p(j), mediaObject, duration);
                            }
                            ((MGroup) textureGroup).c(0, duration);
                        } else {
                            textureGroup.c(0, duration);
                        }
                    }
                }

                //移动时间轴
                group.c(start, end + shift);
                group.b(false);
                final int startIndex = index + 1;
                shiftGroups(startIndex, shift);

                applyTransitionAt(index, scene, false);//修改转场
            } else {
                LogUtil.i("ApplySceneHandler", "updateSceneTimeline: " + groupDuration + "==" + primetiveDuration + "   " + index);
            }
            if (notify) {
                editor.refresh();
            }
        }
        return true;
    }


}
