/*
 * Builds and maintains the render tree for a timeline of media objects. Each MediaObject gets two
 * nested MGroups: an outer one carrying the timeline range and an inner one holding the visual and
 * its animations. The outer groups are kept in the same order as the media list. build rebuilds
 * every group and records the frame size that later attach and buildGroup calls read, so it must
 * run first; attach and removeMediaObject change single items while locking this manager and then
 * the shared TimelineProject.
 */
package com.alvaza.utils.render;

import android.content.Context;
import android.graphics.Rect;

import com.alvaza.VirtualVideo;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.MediaObject;
import com.alvaza.models.internal.AudioMixCallback;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.render.model.AnimationResult;

import java.util.ArrayList;
import java.util.List;

public class EffectTimelineManager {
    private final TimelineProject timeline;
    /**
     * Set by build; buildGroup and attach dereference it, so calling them before build fails on a
     * null size.
     */
    private VirtualVideo.Size size;
    private List<MediaObject> mediaObjects;
    private List<VisualM> groups;
    private AudioMixCallback mixContext;

    public EffectTimelineManager(final TimelineProject timeline) {
        this.timeline = timeline;
        mediaObjects = new ArrayList<>();
        groups = new ArrayList<>();
    }

    /**
     * Keeps the media list but resets each item and drops old groups before rebuilding them in
     * list order; audio-bearing videos are appended to the list returned by
     * timeline.getVideoObjects().
     */
    public List<VisualM> build(Context context, VirtualVideo.Size size, boolean initAudio) {

        this.size = size;
        List<VideoObject> audioObjects = timeline.getVideoObjects();
        mixContext = timeline.getAudioMixCallback();
        clearState(false);
        int count = mediaObjects.size();
        for (int i = 0; i < count; i++) {
            MediaObject mediaObject = mediaObjects.get(i);
            MGroup group = buildGroup(mediaObject, audioObjects);
            groups.add(group);
            mediaObject.getInternalObj().setVisualM(group);
        }
        return groups;

    }

    /**
     * Duplicates, as judged by equals, are ignored, so a media object appears at most once.
     */
    public synchronized void addMediaObject(MediaObject mediaObject) {
        if (!mediaObjects.contains(mediaObject))
            mediaObjects.add(mediaObject);
    }

    /**
     * With duration 1 the existing inner group is kept and only its animation is rebuilt. Any
     * other value tears the item down, rebuilds it, reinserts the new outer group at its old index
     * so group order still matches media order, and passes the group and diff to the video view.
     */
    public synchronized void attach(MediaObject bind, VisualM diff, boolean keepSticker, int duration, boolean swapVisual) {
        addMediaObject(bind);
        synchronized (timeline) {
            if (timeline.getVirtualVideo() == null) {
                return;
            }
            if (duration == 1) {
                MGroup linkedGroup = bind.getInternalObj().getGroup();
                Rect rect = new Rect(0, 0, size.width, size.height);
                MediaObjectBuilder.buildMediaAnimation(bind, linkedGroup, bind.getBindedImageObject(), rect, new Rect(rect));
                if (linkedGroup != null)
                    linkedGroup.setDarkMode(true);
                else {
                    bind.getBindedImageObject().setDirty(true);
                }
            } else {
                // The index must be read before detach, which removes the old group from the list.
                int index = groups.indexOf(bind.getInternalObj().getLinkedGroup());
                detach(bind, false);
                MGroup group = buildGroup(bind, timeline.getVideoObjects());
                if (group != null) {
                    bind.getInternalObj().setVisualM(group);
                    if (index >= 0)
                        groups.add(index, group);
                    else
                        groups.add(group);
                    timeline.getVideoView().getExtVirtualVideoView().addVisualPair(group, diff, keepSticker, swapVisual);
                }

            }
        }
    }

    public synchronized void removeMediaObject(MediaObject mediaItem) {
        detach(mediaItem, true);
    }

    /**
     * Releases the outer group from the view and clears every link the media object holds to it
     * before releasing the group itself; with clearTimeline false the media object stays listed so
     * it can be rebuilt.
     */
    private synchronized void detach(MediaObject media, boolean clearTimeline) {
        synchronized (timeline) {
            if (timeline.getVirtualVideo() == null) {
                return;
            }
            final MGroup linkedGroup = media.getInternalObj().getLinkedGroup();
            if (linkedGroup != null) {
                groups.remove(linkedGroup);
                timeline.getVideoView().getExtVirtualVideoView().releaseGroup(linkedGroup, false);
                media.getInternalObj().setLinkedGroup(null);
                media.getInternalObj().setGroup(null);
                media.getInternalObj().setVisualM(null);
                media.cleanBindedImageObjectInternal();
                linkedGroup.release();
            }
            if (clearTimeline) {
                mediaObjects.remove(media);
            }
        }
    }


    /**
     * Builds the visual, wires its audio, wraps it in an inner group with its preset animation and
     * transform, then wraps that in an outer group timed to the item's range. For example, a
     * 1280x720 size gives both groups an aspect ratio of 1280/720.0, about 1.78; adding 0.f avoids
     * integer division, which would give 1.
     */
    private MGroup buildGroup(MediaObject mediaObject, List<VideoObject> audioObjects) {
        ImageObject visualM;
        MGroup linked;
        boolean animated;

        Rect clipRect = new Rect(0, 0, size.width, size.height);
        Rect animateRect = new Rect(clipRect);


        // first create visual
        visualM = MediaObjectBuilder.build(false,
                mediaObject,
                clipRect,
                animateRect,
                1,
                false);
        List<AnimationGroup> animGroupList = mediaObject.getAnimGroupList();
        animated = animGroupList != null && animGroupList.size() > 0;

        if (mediaObject.isHasAudio() && visualM instanceof VideoObject) {
            VideoObject video = (VideoObject) visualM;

            // The value set here is overwritten with 2 below unless the audio is muted.
            video.intToBytes(mediaObject.isIndependentMixFactor() ? 2 : 0);
            video.setAudioMuted(mediaObject.isAudioMute());

            if (!mediaObject.isAudioMute()) {

                video.intToBytes(2);
                MusicFilterUtils.applyFilter(video, mediaObject, mixContext);
                video.setFactor(mediaObject.getMixFactor());

                video.setFadeRange(MiscUtils.s2ms(mediaObject.getAudioFadeIn()), MiscUtils.s2ms(mediaObject.getAudioFadeOut()));
                audioObjects.add(video);
            }
        }
        linked = new MGroup();
        linked.setRecalculated(true);
        linked.setAspectRatio(size.width / (size.height + 0.f));
        // Animated items get a centred pivot and a full-frame crop; applyTransform is later passed
        // !animated, so it skips its show-rect step for them.
        if (animated) {
            visualM.setPivotCenter(0);
            visualM.setCropRect(new Rect(animateRect), new Rect(animateRect));
        }

        AnimationResult presetResult = MediaObjectBuilder.buildMediaAnimation(mediaObject, linked, visualM, clipRect, animateRect);

        linked.addChild(visualM);

        mediaObject.getInternalObj().setGroup(null);
        int timeIn = MiscUtils.s2ms(mediaObject.getTimelineFrom());
        int timeOut = MiscUtils.s2ms(mediaObject.getTimelineTo());
        mediaObject.getInternalObj().setLineRange(mediaObject.getTimelineFrom(),
                mediaObject.getTimelineTo());
        mediaObject.getInternalObj().setNeedsRefresh(true);
        MGroup grp = new MGroup();
        grp.setAspectRatio(size.width / (size.height + 0.f));
        grp.setTimeline(timeIn, timeOut);
        VisualTransformUtils.applyTransform(mediaObject, timeOut - timeIn, linked, presetResult.getRect(), !animated);
        // Blend goes onto the inner group only when the preset produced no animation.
        if (!presetResult.isAnimated()) {
            GroupLinker.applyBlendToGroup(mediaObject, linked);
        }
        mediaObject.getInternalObj().setAnimated(presetResult.isAnimated());
        mediaObject.getInternalObj().setGroup(linked);
        grp.addChild(linked);
        mediaObject.getInternalObj().setLinkedGroup(grp);
        return grp;
    }

    public void reset() {
        clearState(true);
    }

    /**
     * Resets the internal state of each media object before clearing the groups; with
     * clearTimeline true the media list is emptied too.
     */
    private void clearState(boolean clearTimeline) {
        for (MediaObject mediaObject : mediaObjects) {
            mediaObject.getInternalObj().reset();
        }
        groups.clear();
        if (clearTimeline)
            mediaObjects.clear();
    }

    public List<MediaObject> getMediaObjects() {
        return mediaObjects;
    }

    public VisualM getFirstGroup() {
        VisualM result = null;
        if (groups.size() > 0)
            result = groups.get(0);
        return result;
    }

    /**
     * Returns null for a null item, an item not in the list, or the last item; for example, with
     * three items index 2 exceeds 3 - 2 = 1.
     */
    public VisualM getNextVisual(MediaObject mediaItem) {
        if (mediaItem == null) {
            return null;
        }
        int index = mediaObjects.indexOf(mediaItem);
        if (index < 0 || index > (mediaObjects.size() - 2)) {
            return null;
        }
        return mediaObjects.get(index + 1).getInternalObj().getVisualM();
    }

    public MediaObject getFirstMediaObject() {
        return hasMediaObjects() ? mediaObjects.get(0) : null;
    }

    public boolean hasMediaObjects() {
        return mediaObjects.size() > 0;
    }
}
