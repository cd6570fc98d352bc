/*
 * Turns a project's scenes into a list of visual layers and collects the audio that goes with
 * them. buildVisuals walks the scenes in order and keeps a running start time. Each scene goes
 * through buildScene, which places its media and wraps them with an optional background in one
 * MGroup. In linear mode each media starts where the previous one ended; in combination mode all
 * media start together at the scene start. buildMedia picks a segment builder by media type,
 * animation groups and time effects, and returns the span the media takes. Along the way, audio
 * for animated videos is added to audioObjects and unmuted videos with sound are added to
 * audioVideos.
 */
package com.alvaza.utils.render;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.PermutationMode;
import com.alvaza.models.Scene;
import com.alvaza.models.internal.AETimeLineInfo;
import com.alvaza.models.internal.AudioMixCallback;
import com.alvaza.models.internal.EffectItem;
import com.alvaza.models.internal.common.AnimationHost;
import com.alvaza.models.internal.common.SegmentResult;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.render.model.AnimationResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Fields are set once in the constructor. The build methods append to audioObjects and audioVideos
 * as media are built.
 */
public class BuildHelper {
    private final String tag = "BuildHelper";
    private List<AudioObject> audioObjects;

    private List<Scene> scenes;
    private List<EffectItem> effects;
    /**
     * Target output aspect. fixRect compares each scene's aspect with it, and a value of -1
     * disables keepAspect in the crop.
     */
    private float aspectRatio;
    private boolean keepAspect;
    private AudioMixCallback config;
    private EnhanceVideoEditor.Size editor;
    /**
     * Besides bounding the running total in buildVisuals, this value is forwarded to every
     * ImageObjectBuilder segment call.
     */
    private int limit;
    private AeTimelineBuilder options;
    /**
     * The project's video list, shared with the caller. buildImageGroup appends unmuted video
     * objects that have audio, and the list is also handed to the background and video segment
     * builders.
     */
    private List<VideoObject> audioVideos;

    public BuildHelper(Context context, EnhanceVideoEditor.Size editor, float aspectRatio,
                       boolean keepAspect, int limit, List<AudioObject> audioObjects,
                       AeTimelineBuilder options,
                       List<EffectItem> effects, TimelineProject ext) {
        this.context = context;
        this.editor = editor;
        this.aspectRatio = aspectRatio;
        this.keepAspect = keepAspect;
        this.limit = limit;
        audioVideos = ext.getVideoObjects();
        this.config = ext.getAudioMixCallback();
        this.audioObjects = audioObjects;
        this.scenes = ext.getScenes();
        this.options = options;
        this.effects = effects;

        // Resets each media's internal object before any build method writes its order, group,
        // animated flag and line range into it. A null scene list or null media list is skipped
        // here.
        if (scenes != null)
            for (Scene scene : scenes) {
                List<MediaObject> medias = scene.getAllMedia();
                if (medias != null)
                    for (MediaObject media : medias) {
                        media.getInternalObj().reset();
                    }
            }
    }

    public static final int MIN_DURATION = MiscUtils.s2ms(0.05f);
    private Context context;

    /**
     * Crops rect in place so that it fits the given aspect inside the editor size. It is left
     * alone when the aspect is within 0.001 of the target, so 0.5625 against 0.5625 keeps the full
     * editor rect. keepAspect only counts when the target is not -1.
     */
    private void fixRect(float aspect, Rect rect) {
        // 比例相同时无需裁剪
        if (!(Math.abs(aspect - aspectRatio) <= 0.001)) {
            MiscUtils.fixClipRect(aspect, editor.width, editor.height, rect, keepAspect && aspectRatio != -1);
        }

    }

    /**
     * Returns the top-level layers in scene order. duration carries the start time for the next
     * scene, and each buildScene return becomes both the next start and the new total.
     */
    public List<VisualM> buildVisuals(boolean preview) {
        List<VisualM> result = new ArrayList<>();
        int total = 0;
        int duration = 0;
        int len = scenes.size();
        for (int i = 0; i < len; i++) {
            Scene scene = scenes.get(i);

            // A nonzero limit stops the loop once the accumulated total reaches it; zero means no
            // limit. total follows the end of each built scene.
            if (limit != 0 && limit <= total) {
                break;
            }

            List<MediaObject> medias = scene.getAllMedia();
            // Only the first scene reads its first AE fragment. With trim-to-media the fragment's
            // start time is used, otherwise its end time, and that time becomes the start for what
            // follows.
            if (i == 0) {
                if (medias == null || medias.size() == 0) {
                    List<AETimeLineInfo> aes = scene.getAllAEFragmentList();
                    if (aes != null && aes.size() > 0) {
                        AETimeLineInfo ae = aes.get(0);
                        if (options.isTrimToMedia()) {
                            duration = MiscUtils.s2ms(ae.getStartTime());
                        } else {
                            duration = MiscUtils.s2ms(ae.getEndTime());
                        }
                        // An empty first scene still takes up its AE time: an end time of 2 makes
                        // s2ms(2) the next scene's start and the running total.
                        total += duration;
                    }
                    continue;
                } else {
                    // When the first scene has media, the AE time only shifts where this scene
                    // starts. total is not raised here because the end returned by buildScene
                    // already includes the shift.
                    List<AETimeLineInfo> aes = scene.getAllAEFragmentList();
                    if (aes != null && aes.size() > 0) {
                        AETimeLineInfo ae = aes.get(0);
                        if (ae != null) {
                            if (options.isTrimToMedia()) {
                                duration = MiscUtils.s2ms(ae.getStartTime());
                            } else {
                                duration = MiscUtils.s2ms(ae.getEndTime());
                            }
                        }
                    }
                }
            } else {
                // Later scenes with no media are skipped, leaving duration and total unchanged.
                if (medias == null || medias.size() == 0) {
                    continue;
                }
            }

            duration = buildScene(scene, total, preview, duration, result);
            total = duration;
        }

//        时间特效
        for (EffectItem item : effects) {
            // Only the first project-level effect whose type lies in the SLOW..REVERSE ordinal
            // range is applied, to the whole result, with no media and aspect 0. The range test
            // depends on the enum's declaration order.
            if (item.getEffectType().ordinal() >= EffectType.SLOW.ordinal() && item.getEffectType().ordinal() <= EffectType.REVERSE.ordinal()) {
                TimeEffectUtils.parseEffect(null, 0, item, result, item.getExtraArgs());
                break;
            }
        }


        return result;
    }

    /**
     * Builds one scene starting at duration and returns its end time, which the caller uses as the
     * next start. Per-media groups built in linear mode go into clips. Loose segments, including
     * time-effect output, go into group.
     */
    public int buildScene(Scene scene, int total, boolean preview, int duration, List<VisualM> result) {
        PermutationMode mode = scene.getPermutationMode();
        Rect clip = new Rect(0, 0, editor.width, editor.height);
        if (mode == PermutationMode.COMBINATION_MODE) {
            // Only combination mode crops the scene rect to its display aspect. The same rect is
            // stored on the scene and passed to every media builder and to the background object.
            fixRect(scene.getDisAspectRatio(), clip);
        }
        scene.getExtScene().setSceneRect(clip);

        List<VisualM> group = new ArrayList<>();

        List<MediaObject> medias = scene.getAllMedia();
        int len = medias.size();
        List<VisualM> clips = new ArrayList<>();

        int linearWidth = 0;
        boolean isLinear = mode == PermutationMode.LINEAR_MODE;
        for (int i = 0; i < len; i++) {
            MediaObject media = medias.get(i);
            // In linear mode each media starts where the previous one ended. Spans of 3000 and
            // 2000 give offsets 0 and 3000 and a width of 5000. Combination mode keeps the offset
            // at 0, and the width is the longest span.
            int offset = isLinear ? linearWidth : 0;
            // The start passed in includes the offset, while add is the bare scene start.
            // maxSegment receives the same offset, and mediaDuration is always 0 from here.
            int currentWidth = buildMedia(media, duration + offset, isLinear, mode, 0, preview, clip, clips, offset, group, duration, result);
            media.getInternalObj().updateExtraDrawBindings();
            if (mode == PermutationMode.COMBINATION_MODE) {
                linearWidth = Math.max(linearWidth, currentWidth);
            } else {
                linearWidth += currentWidth;
            }
        }
        int max;

        // group takes precedence: when it holds any item, only group is wrapped and added, and
        // clips is not added to result.
        if (group.size() > 0) {
            // When a background object is created, it is placed at index 0 ahead of the media.
            // allSameSource then sees it as the first element.
            ImageObject object = scene.getExtScene().createBGColorImageObject(preview, 0, linearWidth, clip, mode, audioVideos, config);
            if (object != null) {
                group.add(0, object);
            }
            MGroup mGroup = new MGroup(group);

            mGroup.setNested(allSameSource(group));

            // The timeline runs from the scene start across the summed or longest width. For
            // example, a duration of 1000 plus a width of 5000 ends at 6000.
            max = duration + linearWidth;
            mGroup.setTimeline(duration, max);
            // In preview the group is returned but not stored on the scene.
            if (!preview) {
                scene.getExtScene().setMGroup(isLinear, mGroup);
            }
            result.add(mGroup);


        } else if (clips.size() > 0) {
            ImageObject object = scene.getExtScene().createBGColorImageObject(preview, 0, linearWidth, clip, mode, audioVideos, config);
            if (object != null) {
                clips.add(0, object);
            }
            MGroup mGroup = new MGroup(clips);
            // In this branch the end comes from the largest child timeline end shifted by the
            // scene start, not from linearWidth.
            max = maxEnd(clips) + duration;
            mGroup.setTimeline(duration, max);
            if (!preview) {
                // The first media also points at the scene group, which replaces any group it was
                // given during buildMedia.
                medias.get(0).getInternalObj().setGroup(mGroup);
                scene.getExtScene().setMGroup(isLinear, mGroup);
            }
            result.add(mGroup);
        } else {
            // Neither list got any items, so the scene takes no time and its start is returned
            // unchanged.
            Log.e(tag, "doScene: >> " + group.size());
            max = duration;
        }

        return max;


    }

    /**
     * Returns true only when there are at least two items, the first is a VideoObject, and every
     * item has the same media path as the first. It returns false for one item or for a non-video
     * first item.
     */
    private boolean allSameSource(List<VisualM> group) {
        int len = group.size();
        if (len > 1) {
            VisualM firstVisual = group.get(0);
            if (firstVisual instanceof VideoObject) {
                String source = firstVisual.getMediaPath();
                for (int i = 1; i < len; i++) {
                    if (!source.equals(group.get(i).getMediaPath())) {
                        return false;
                    }
                }
                return true;
            }
        }
        return false;
    }

    /**
     * @param mediaObject 素材
     * @param duration    当前时长
     * @param isLinear    是否为线性
     * @param mode        联合|线性
     * @param preview     是否预览
     * @param clip        裁剪大小
     */
    private int buildMedia(MediaObject mediaObject, int duration, boolean isLinear, PermutationMode mode,
                           int mediaDuration, boolean preview, Rect clip, List<VisualM> list, int maxSegment, List<VisualM> group, int add, List<VisualM> result) {
        // Returns the span this media occupies, which buildScene adds up or takes the maximum of.
        // list receives per-media linear groups, group receives loose segments for the scene
        // group, and result is the top-level list. add is the scene start, and maxSegment is the
        // media's offset within the scene.
        mediaObject.getInternalObj().setOrder(0);
        List<AnimationGroup> animationGroups = mediaObject.getAnimGroupList();
        boolean noAnim = animationGroups == null || animationGroups.size() == 0;

        // More than one animation group, or linear placement, makes the media's group take
        // timeline bounds of its own in addGroup.
        boolean isUnionGroup = !noAnim && animationGroups.size() > 1;


        isUnionGroup = isLinear || isUnionGroup;

        ArrayList<EffectInfo> effectInfos = mediaObject.getEffectInfos();

        boolean hasEffect = false;
        // The labeled block stops the scan at the first effect in the SLOW..REVERSE range. Such a
        // media is then built flat into its own effect list, with its animation groups ignored and
        // linear grouping turned off.
        n:
        {
            if (effectInfos != null) {
                int size = effectInfos.size();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        EffectInfo info = effectInfos.get(i);
                        EffectType effectType = info.getEffectType();
                        if (effectType != null && effectType.ordinal() >= EffectType.SLOW.ordinal() && effectType.ordinal() <= EffectType.REVERSE.ordinal()) {
                            hasEffect = true;
                            break n;
                        }
                    }
                }
            }
        }
        List<VisualM> effect = null;
        if (hasEffect) {
            effect = new ArrayList<>();
            noAnim = true;
            isLinear = false;
        }

        int imageSize;
        int end;
        Rect measure = new Rect(0, 0, editor.width, editor.height);
        // In linear mode without a time effect, the media becomes one MGroup whose span is the
        // media duration, starting at 0 relative to that group.
        if (mode == PermutationMode.LINEAR_MODE && isLinear) {
            MGroup mediaGroup = new MGroup();

            AnimationResult animation = buildImageGroup(preview, mediaObject, clip, measure, mediaGroup, audioVideos);
            imageSize = mediaGroup.getTimelineEnd();
            // mode is LINEAR here, so end is always duration plus the span.
            end = mode == PermutationMode.LINEAR_MODE ? duration + imageSize : duration;
            VisualTransformUtils.applyTransform(mediaObject, imageSize, mediaGroup, animation.getRect(), !mediaObject.getInternalObj().isAnimated());

            // Blend is applied at group level only when buildAnimation reports no animation.
            if (!animation.isAnimated()) {
                GroupLinker.applyBlendToGroup(mediaObject, mediaGroup);
            }
            // Preview builds leave the media's internal object untouched.
            if (!preview) {
                mediaObject.getInternalObj().setAnimated(animation.isAnimated());
                mediaObject.getInternalObj().setGroup(mediaGroup);
                mediaObject.getInternalObj().updateExtraDrawBindings();
            }
            list.add(mediaGroup);

        } else {
            if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                if (noAnim) {
                    if (isLinear) {
                        ArrayList<VisualM> imageGroup = new ArrayList<>();
                        SegmentResult segmentResult = ImageObjectBuilder.createImageSegment(context, imageGroup, mode, mediaObject, duration, limit, mediaDuration, true, preview, clip, measure, maxSegment);
                        imageSize = segmentResult.getIndex();
                        if (mode == PermutationMode.LINEAR_MODE) {
                            maxSegment += imageSize;
                            end = duration + imageSize;
                        } else {
                            end = duration;
                        }
                        addGroup(isUnionGroup, isLinear, !isLinear ? result : list, imageGroup, end, maxSegment, mediaObject, mode, imageSize, segmentResult.getRect());

                    } else {
                        // Time-effect segments are kept apart in effect so that the media's
                        // time-effect spans can be parsed into them before they join group.
                        if (hasEffect) {
                            imageSize = ImageObjectBuilder.createImageSegment(context, effect, mode, mediaObject, duration, limit, mediaDuration, false, preview, clip, measure, maxSegment).getIndex();
                            // A simple animation is linked only to the last segment built, using
                            // that segment's own length.
                            if (mediaObject.hasSimpleAnimation() && effect.size() > 0) {
                                linkAnimation(mediaObject, effect.get(effect.size() - 1));
                            }
                        } else {
                            SegmentResult nodes = ImageObjectBuilder.createImageSegment(context, group, mode, mediaObject, duration, limit, mediaDuration, false, preview, clip, measure, maxSegment);
                            imageSize = nodes.getIndex();
                            if (mediaObject.hasSimpleAnimation() && group.size() > 0) {
                                linkAnimation(mediaObject, group.get(group.size() - 1));
                            }

                        }

                        // Outside linear mode the media adds no length, so end equals the start.
                        // This is what leaves the line range open below.
                        end = mode == PermutationMode.LINEAR_MODE ? duration + imageSize : duration;
                    }

                } else {
                    int animationSize = animationGroups.size();

                    ArrayList<VisualM> imageGroup = new ArrayList<>();
                    imageSize = 0;

                    for (int aniIndex = 0; aniIndex < animationSize; aniIndex++) {
                        AnimationGroup ag = animationGroups.get(aniIndex);
                        if (ag.isValid()) {
                            int time;
                            // The first animation object alone decides which builder handles the
                            // whole animation group.
                            boolean showByRectF = ag.getAnimationObjectList().get(0).isShowByRectF();
                            if (!showByRectF) {
                                time = ImageObjectBuilder.createImageGroupSegment(preview, isLinear ? imageGroup : group,
                                        mode, mediaObject, ag, limit, mediaDuration, isLinear, duration,
                                        maxSegment, clip);
                            } else {
                                time = ImageObjectBuilder.createImageAnimSegments(preview, isLinear ? imageGroup : group,
                                        mode, mediaObject, ag, isLinear, maxSegment, clip);
                            }
                            // Animation groups overlap instead of chaining: the media's span is
                            // the longest one, so spans of 1500 and 2500 give 2500.
                            imageSize = Math.max(imageSize, time);

                        }

                    }

                    if (mode == PermutationMode.LINEAR_MODE) {
                        // maxSegment is advanced to this media's end offset before addGroup, which
                        // counts back by imageSize from it.
                        maxSegment += imageSize;
                        end = duration + imageSize;
                    } else {
                        end = duration;
                    }

                    addGroup(isUnionGroup, isLinear, list, imageGroup, end, maxSegment, mediaObject, mode,
                            imageSize, null);

                }

            } else {
                if (noAnim) {
                    if (isLinear) {
                        ArrayList<VisualM> videoGroup = new ArrayList<>();
                        SegmentResult segmentResult = ImageObjectBuilder.createVideoSegment(context, videoGroup, audioVideos,
                                mode, mediaObject, duration, limit, mediaDuration,
                                true, preview, maxSegment, clip, measure, config);

                        imageSize = segmentResult.getIndex();
                        addGroup(isUnionGroup, isLinear, isLinear ? list : result,
                                videoGroup, duration, maxSegment, mediaObject, mode, imageSize, segmentResult.getRect());

                    } else {
                        if (hasEffect) {
                            imageSize = ImageObjectBuilder.createVideoSegment(context, effect, audioVideos, mode,
                                    mediaObject, duration, limit, mediaDuration, false,
                                    preview, maxSegment, clip, measure, config).getIndex();
                            if (mediaObject.hasSimpleAnimation() && effect.size() > 0) {
                                linkAnimation(mediaObject, effect.get(effect.size() - 1));
                            }
                        } else {
                            imageSize = ImageObjectBuilder.createVideoSegment(context, group, audioVideos, mode,
                                    mediaObject, duration, limit, mediaDuration, false,
                                    preview, maxSegment, clip, measure, config).getIndex();
                            if (mediaObject.hasSimpleAnimation() && group.size() > 0) {
                                linkAnimation(mediaObject, group.get(group.size() - 1));
                            }
                        }
                    }
                    // Same end rule as for images: the span counts only in linear mode.
                    end = mode == PermutationMode.LINEAR_MODE ? duration + imageSize : duration;


                } else {
                    int animationSize = animationGroups.size();

                    ArrayList<VisualM> imageGroup = new ArrayList<>();
                    boolean audioMute = mediaObject.isAudioMute();
                    imageSize = 0;
                    int time;
                    for (int aniIndex = 0; aniIndex < animationSize; aniIndex++) {
                        AnimationGroup ag = animationGroups.get(aniIndex);
                        if (ag.isValid()) {
                            boolean showByRectF = ag.getAnimationObjectList().get(0).isShowByRectF();
                            if (!showByRectF) {
                                time = ImageObjectBuilder.createVideoGroupSegment(preview, isLinear ? imageGroup : group,
                                        audioVideos, mode, mediaObject, ag, duration, limit, mediaDuration, isLinear,
                                        maxSegment, clip);
                            } else {
                                time = ImageObjectBuilder.createVideoAnimSegments(preview, isLinear ? imageGroup : group,
                                        audioVideos, mode, mediaObject, ag, isLinear, maxSegment, clip);
                            }

                            imageSize = Math.max(imageSize, time);

                        }

                    }

                    // Only animated, unmuted video gets a separate AudioObject here. Other video
                    // audio is handled inside the segment builders or buildImageGroup.
                    if (!audioMute) {
                        AudioObject audioObject;
                        // A set timeline range is shifted by the scene start: with add 2000 and
                        // s2ms giving 1000 and 3000, the audio spans 3000 to 5000. Otherwise the
                        // audio runs from the scene start plus the offset over the media span.
                        if (mediaObject.getTimelineFrom() < mediaObject.getTimelineTo()) {
                            audioObject = createAudio(mediaObject, add + MiscUtils.s2ms(mediaObject.getTimelineFrom()),
                                    add + MiscUtils.s2ms(mediaObject.getTimelineTo()));
                        } else {
                            int start = add + maxSegment;
                            audioObject = createAudio(mediaObject, start, start + imageSize);
                        }

                        if (audioObject != null) {
                            audioObjects.add(audioObject);
                        }
                    }

                    if (mode == PermutationMode.LINEAR_MODE) {
                        maxSegment += imageSize;
                        end = duration + imageSize;
                    } else {
                        end = duration;
                    }

                    addGroup(isUnionGroup, isLinear, list, imageGroup, end, maxSegment, mediaObject, mode,
                            imageSize, null);

                }

            }
        }


        // Stores the media range in seconds. In combination mode, end equals duration, so the
        // range is left open (lineTo 0) and the media's effects are not clipped away.
        mediaObject.getInternalObj().setLineRange(MiscUtils.ms2s(duration), end > duration ? MiscUtils.ms2s(end) : 0);

        if (hasEffect) {
            List<EffectItem> effects = mediaObject.getInternalObj().getEffectSpans();
            if (effects != null) {
                int size = effects.size();
                if (size > 0) {
                    // The clip aspect is passed to each time effect. A 1080 by 1920 clip gives
                    // 0.5625.
                    float aspect = (float) (clip.width()) / (clip.height());
                    for (int i = 0; i < size; i++) {
                        EffectItem effectItem = effects.get(i);
                        if (effectItem.getEffectType().ordinal() >= EffectType.SLOW.ordinal() && effectItem.getEffectType().ordinal() <= EffectType.REVERSE.ordinal()) {
                            TimeEffectUtils.parseEffect(mediaObject, aspect, effectItem, effect, effectItem.getExtraArgs());
                        }
                    }
                }

            }

            // The effect segments join the scene's loose segments only after the time effects have
            // been parsed into them.
            group.addAll(effect);
        }

        // This span is returned even when end was not advanced, as in combination mode.
        return imageSize;

    }

    /**
     * Returns null when the path does not produce an AudioObject. The trim range sets the clip,
     * and from and to set where it plays on the timeline.
     */
    private AudioObject createAudio(MediaObject mediaObject, int from, int to) {
        M mediaItem = EnhanceVideoEditor.createMediaItem(null, mediaObject.getMediaPath(), true);
        if (mediaItem instanceof AudioObject) {
            AudioObject audioObject = (AudioObject) mediaItem;
            audioObject.setClipRange(MiscUtils.s2ms(mediaObject.getTrimStart()),
                    MiscUtils.s2ms(mediaObject.getTrimEnd()));
            audioObject.setTimeline(from,
                    to);

            // Filter, mix factor, speed, speed curve and full volume are set only for a forward
            // range, or for a range that is zero at both ends.
            if (audioObject.getTimelineStart() < audioObject.getTimelineEnd() || (audioObject.getTimelineEnd() == audioObject.getTimelineStart()) && audioObject.getTimelineStart() == 0) {
                MusicFilterUtils.applyFilter(audioObject, mediaObject, config);
                audioObject.setFactor(mediaObject.getMixFactor());
                audioObject.setSpeed(mediaObject.getSpeed(), mediaObject.getSpeedHoldPitch());
                audioObject.setSpeedCurve(mediaObject.getSpeedCurvePoints());
                audioObject.setVolumeRange(100, 100);
            }


            // The object is returned even when the range check fails, just without those settings.
            return audioObject;
        }

        return null;

    }

    /**
     * Builds a single-media group and returns the animation result, whose rect and animated flag
     * buildMedia uses for the transform and blend.
     */
    private AnimationResult buildImageGroup(boolean preview, MediaObject mediaObject,
                                            Rect clip, Rect measure,
                                            MGroup mediaGroup, List<VideoObject> audioVideos) {

        ImageObject imageObject = MediaObjectBuilder.build(preview, mediaObject, clip, measure, 0, false);
        AnimationResult animation = MediaObjectBuilder.buildAnimation(preview, mediaObject, imageObject, clip, measure, mediaGroup);

        // An animated media rotates its image around pivot 0. Otherwise the whole group takes the
        // media's show angle.
        if (mediaObject.getInternalObj().isAnimated()) {
            imageObject.setPivotCenter(0);
        } else {
            mediaGroup.setPivotCenter(mediaObject.getShowAngle());
        }

        mediaGroup.addChild(imageObject);
        // The group timeline is relative, from 0 to the media duration. buildMedia uses its end as
        // the span.
        mediaGroup.setTimeline(0, MiscUtils.s2ms(mediaObject.getDuration()));

        // Sound is kept only for a video object. Unmuted ones get filter and mix factor and are
        // added to the shared video list.
        if (mediaObject.isHasAudio() && imageObject instanceof VideoObject) {
            VideoObject object = (VideoObject) imageObject;
            object.setAudioMuted(mediaObject.isAudioMute());
            if (!mediaObject.isAudioMute()) {
                object.intToBytes(2);
                MusicFilterUtils.applyFilter(object, mediaObject, config);
                object.setFactor(mediaObject.getMixFactor());

                audioVideos.add(object);
            }
        }


        return animation;
    }

    /**
     * Does nothing unless isLinear is set and items is non-empty. It wraps items in an MGroup,
     * chooses the group's timeline, and adds it to result and to the media.
     */
    private void addGroup(boolean isUnionGroup, boolean isLinear, List<VisualM> result, List<VisualM> items,
                          int startTimeMs, int durationMs, MediaObject mediaObject, PermutationMode mode, int imageSize, RectF bounds) {
        if (isLinear) {
            if (items != null && items.size() > 0) {

                float lineDuration = mediaObject.getLineDuration();

                // A positive line duration replaces the built span as the group length.
                if (lineDuration > 0)
                    imageSize = MiscUtils.s2ms(lineDuration);

                MGroup mGroup = new MGroup(items);


                // Only a video split into more than one segment is marked nested.
                mGroup.setNested(mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE && items.size() > 1);

                // A union group uses its own timeline bounds in combination mode. Otherwise,
                // without a line duration, it counts back from durationMs.
                if (isUnionGroup) {
                    if (mode == PermutationMode.COMBINATION_MODE) {
                        if (mediaObject.getTimelineFrom() < mediaObject.getTimelineTo()) {
                            mGroup.setTimeline(MiscUtils.s2ms(mediaObject.getTimelineFrom()),
                                    MiscUtils.s2ms(mediaObject.getTimelineTo()));
                        } else {
                            mGroup.setTimeline(0, imageSize);
                        }
                    } else {
                        if (lineDuration > 0) {
                            mGroup.setTimeline(MiscUtils.s2ms(mediaObject.getTimelineFrom()), MiscUtils.s2ms(mediaObject.getTimelineTo()));

                        } else {
                            // Callers pass maxSegment, already advanced by the span, as
                            // durationMs. An offset of 3000 and a span of 2000 give 3000 to 5000.
                            mGroup.setTimeline(durationMs - imageSize, durationMs);

                        }
                    }

                } else {
                    if (mode == PermutationMode.COMBINATION_MODE) {
                        if (mediaObject.getTimelineFrom() < mediaObject.getTimelineTo()) {
                            // In combination mode a set timeline range is shifted by the start, so
                            // a start of 1000 and a range of 0.5 to 2 s gives 1000 plus s2ms of
                            // each end.
                            mGroup.setTimeline(MiscUtils.s2ms(mediaObject.getTimelineFrom()) + startTimeMs, startTimeMs + MiscUtils.s2ms(mediaObject.getTimelineTo()));
                        } else {
                            mGroup.setTimeline(startTimeMs, imageSize + startTimeMs);

                        }
                    } else {
                        if (lineDuration > 0) {
                            mGroup.setTimeline(MiscUtils.s2ms(mediaObject.getTimelineFrom()), MiscUtils.s2ms(mediaObject.getTimelineTo()));
                        } else {
                            // startTimeMs is the media's end here, so counting back by imageSize
                            // gives the range from its start to its end.
                            mGroup.setTimeline(startTimeMs - imageSize, startTimeMs);

                        }
                    }

                }

                // A null or empty bounds rect leaves the group's show rect unchanged.
                if (bounds != null && !bounds.isEmpty()) {
                    mGroup.setShowRect(bounds);
                }
                VisualTransformUtils.applyFlip(mGroup, mediaObject);

                if (mediaObject.hasSimpleAnimation()) {
                    linkAnimation(mediaObject, mGroup);
                }
                mGroup.setPivotCenter(mediaObject.getShowAngle());

                mediaObject.getInternalObj().setGroup(mGroup);
                result.add(mGroup);
            } else {
                com.alvaza.utils.Log.e(tag, "onMediaGroupImp:  list：" + items);
            }
        }

    }

    private void linkAnimation(MediaObject mediaObject, VisualM object) {
        // mediaObject is cast to AnimationHost, so a media that does not implement it throws
        // ClassCastException. The animation length is the object's timeline length.
        CaptionAnimationUtils.applyAnimations((AnimationHost) mediaObject, object, object.getTimelineEnd() - object.getTimelineStart());
    }

    /**
     * Largest timeline end among the items, or 0 for an empty list.
     */
    private int maxEnd(List<VisualM> list) {
        int size = list.size();
        int result = 0;
        for (int i = 0; i < size; i++) {
            result = Math.max(result, list.get(i).getTimelineEnd());
        }

        return result;
    }

}
