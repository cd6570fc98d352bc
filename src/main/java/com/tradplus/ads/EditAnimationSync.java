package com.tradplus.ads;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.pelvovik.listener.EditorHost;
import com.pelvovik.model.AreaInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.FilterInfo;
import com.dalrivio.publik.model.IAnim;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.WordTemplateInfo;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.ui.edit.EditDragMediaView;
import com.pelvovik.ui.edit.EditDragView;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.face.FaceView;
import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.BlurKeyframe;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectKeyFrame;
import com.alvaza.models.MaskObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.VisualFilterConfigKeyFrame;
import com.alvaza.models.caption.CaptionAnimation;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionItem;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Each instance holds mutable scratch state (containerSize, showRect, rotateAngle) that the sync
 * and refresh calls overwrite. A sync call's result depends on values it loaded just before the
 * private update runs, so one instance's calls must not interleave.
 */
public class EditAnimationSync {
    /**
     * Two seconds converted to milliseconds by TimeUtils.s2ms. applyCaptionAnimation adds it to
     * the in and out times as room for the static middle segment, and scales both times down in
     * proportion when the sum reaches the caption length.
     */
    public static final int FRAME_GAP = TimeUtils.s2ms(2f);
    /**
     * Pixel size of the editor container, refreshed from EditorHost.getContainer() before
     * conversions. Keyframe rects and corner points are stored normalized to 0..1, multiplied by
     * this width and height for drawing, and divided by them again when an interpolated pose is
     * written back.
     */
    private final BaseVirtual.Size containerSize = new BaseVirtual.Size(0, 0);
    /**
     * Supplies the playhead through getCurrentPosition(), in the same milliseconds as the items'
     * getStart() and getEnd(), plus the container view and the editor video. Every sync method
     * measures keyframe offsets from this playhead.
     */
    private final EditorHost editorListener;
    /**
     * Normalized position that the next keyframe built by an update method receives. The sync
     * methods set it from the item's current show rect just before calling the update method.
     */
    private RectF showRect = new RectF();
    /**
     * Rotation stamped on new keyframes by the update methods. The media, collage and doodle paths
     * store it as it is, while the caption, sticker and overlay paths store its negation.
     */
    private int rotateAngle = 0;

    /**
     * The host sits in a final field, so it is the same for the instance's whole life. The refresh
     * methods still test it for null before using it.
     */
    public EditAnimationSync(EditorHost listener) {
        editorListener = listener;
    }

    /**
     * 修剪关键帧, 裁剪掉视频长度以外的关键帧
     */
    public static void trimMediaAnimation(MediaObject mediaObject) {
        // Works on the first animation group only and measures against getDuration(), in the same
        // units as the frames' atTime. With no group or no frame list, the media is left
        // untouched.
        if (mediaObject == null) return;
        List<AnimationGroup> animGroupList = mediaObject.getAnimGroupList();
        List<AnimationObject> animationObjectList = null;
        if (animGroupList != null && animGroupList.size() > 0)
            animationObjectList = animGroupList.get(0).getAnimationObjectList();
        if (animationObjectList == null) return;
        // trimAnimationList builds a new list. An empty result, meaning no interior frame falls
        // inside the duration, is stored as an empty list rather than null.
        mediaObject.setAnimationList(trimAnimationList(animationObjectList, mediaObject.getDuration()));
    }

    /**
     * Drops volume points at or past the sound's duration.
     */
    public static void trimSoundMixPoints(SoundInfo info) {
        if (info == null) return;
        List<Music.MixFactorPoint> points = info.getMixFactorPoints();
        if (points == null) return;
        List<Music.MixFactorPoint> newPoints = new ArrayList<>();
        // Stops at the first point at or past duration, so the points must be sorted by time.
        for (int i = 0; i < points.size(); i++) {
            Music.MixFactorPoint tmpPoint = points.get(i);
            if (tmpPoint.time < info.getDuration()) {
                newPoints.add(tmpPoint);
            } else {
                break;
            }
        }
        // The kept prefix replaces the point list even when it is empty. For example, points at 1,
        // 3 and 6 with a duration of 5 become [1, 3].
        info.setMixFactorPoints(newPoints);
    }

    /**
     * Trims the caption object's keyframes against the caption's getDuration() passed without
     * conversion. The sticker, template and extended-caption paths instead convert a millisecond
     * duration with ms2s.
     */
    public static void trimWordAnimations(WordInfo info) {
        if (info == null) return;
        List<AnimationObject> animationList = info.getCaptionObject().getAnimationObjectList();
        if (animationList == null) return;
        info.getCaptionObject().setAnimList(trimAnimationList(animationList, info.getDuration()));
    }

    /**
     * Each caption lite object of the sticker is trimmed on its own against the sticker's duration
     * converted from milliseconds to seconds. Objects whose frame list is null or empty are
     * skipped.
     */
    public static void trimStickerAnimations(StickerInfo info) {
        if (info == null) return;
        List<CaptionLiteObject> captionLiteObjects = info.getList();
        for (CaptionLiteObject captionLiteObject : captionLiteObjects) {
            List<AnimationObject> animationList = captionLiteObject.getAnimationList();
            if (animationList != null && animationList.size() > 0) {
                captionLiteObject.setAnimationList(trimAnimationList(animationList, TimeUtils.ms2s(info.getDuration())));
            }
        }
    }

    /**
     * Same trimming for a template caption's keyframe animate list, whose duration comes in
     * milliseconds and is converted with ms2s before the comparison.
     */
    public static void compactTemplateKeyAnimate(WordTemplateInfo info) {
        if (info == null) {
            return;
        }
        List<AnimationObject> animationList = info.getCaption().getKeyFrameAnimateList();
        if (animationList == null) {
            return;
        }
        info.getCaption().setKeyAnimate(trimAnimationList(animationList, TimeUtils.ms2s(info.getDuration())));
    }

    /**
     * Same trimming for an extended caption's keyframe animate list, again against ms2s of its
     * millisecond duration.
     */
    public static void compactCaptionKeyAnimate(WordInfoExt info) {
        if (info == null) {
            return;
        }
        List<AnimationObject> animationList = info.getCaption().getKeyFrameAnimateList();
        if (animationList == null) {
            return;
        }
        info.getCaption().setKeyAnimate(trimAnimationList(animationList, TimeUtils.ms2s(info.getDuration())));
    }

    /**
     * Rebuilds a sorted keyframe list for a new duration in seconds. Index 0 and the last entry
     * are treated as boundary frames and dropped, and interior frames are kept up to the first one
     * at or past the duration. The kept run is then wrapped in copies of its first and last frames
     * placed at 0 and at the duration. For example, frames at 0, 1, 3, 5, 8 with duration 4 keep 1
     * and 3 and give [copy@0, 1, 3, copy@4].
     */
    private static List<AnimationObject> trimAnimationList(List<AnimationObject> animationList, float duration) {
        List<AnimationObject> tmpList = new ArrayList<>();
        // Starting at 1 and stopping before size - 1 skips the old boundary frames, whose times
        // belong to the old duration.
        for (int i = 1; i < animationList.size() - 1; i++) {
            AnimationObject obj = animationList.get(i);
            if (obj.getAtTime() < duration) {
                tmpList.add(obj);
            } else {
                // The frames are taken as sorted by time, so the first frame at or past the
                // duration ends the scan and later ones are not examined.
                break;
            }
        }
        if (tmpList.size() > 0) {
            AnimationObject beginObj = tmpList.get(0);
            // copy() is taken before setAtTime, so the interior frame kept in the list keeps its
            // own time while the copy moves to 0. The end copy below works the same way.
            beginObj = beginObj.copy();
            beginObj.setAtTime(0);
            AnimationObject endObj = tmpList.get(tmpList.size() - 1);
            endObj = endObj.copy();
            endObj.setAtTime(duration);
            tmpList.add(0, beginObj);
            tmpList.add(endObj);
        }
        return tmpList;
    }

    /**
     * 所有动画关键帧的透明度同步为媒体的透明度
     */
    public static void syncAnimationAlpha(MediaObject mediaObject) {
        // Unlike the trim methods, this walks every animation group rather than only the first.
        // mediaObject must be non-null, because it is dereferenced before any check.
        List<AnimationGroup> animGroupList = mediaObject.getAnimGroupList();
        if (animGroupList != null) {
            for (AnimationGroup group : animGroupList) {
                List<AnimationObject> animationObjectList = group.getAnimationObjectList();
                if (animationObjectList != null && animationObjectList.size() > 0) {
                    for (AnimationObject animationObject : animationObjectList) {
                        animationObject.setAlpha(mediaObject.getAlpha());
                    }
                }
            }
        }
    }

    /**
     * 字幕特效
     *
     * @param inID  入效果
     * @param outID 出效果
     */
    private CaptionAnimation buildCaptionAnimation(RectF rectF, int inID, int outID) {
        // Maps in and out ids 0 to 7 to caption animation types. 0 clears that direction, 1 to 4
        // are moves to or from a point just outside the border, 5 is zoom, 6 expand and 7 fade.
        // Any other id leaves whatever the constructor set. Each effect setter receives the
        // argument 2. The rect passed in is the normalized show rect, so the move points are in
        // 0..1 units.
        CaptionAnimation captionAnimation = new CaptionAnimation(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
        if (inID == 0) {
            captionAnimation.setAnimationTypeIn(null);
        } else if (inID == 1) {
            captionAnimation.setAnimationTypeIn(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
            // In normalized units, a centre x of width/2 + 1 puts the rect's left edge exactly on
            // 1, the right border. For example, width 0.4 gives centre 1.2, half width 0.2 and
            // left edge 1.0.
            captionAnimation.setMoveIn(new PointF(rectF.width() / 2f + 1, rectF.centerY()), 2);
        } else if (inID == 2) {
            captionAnimation.setAnimationTypeIn(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
            // A centre x of -(width/2) puts the rect's right edge on 0, the left border, so ids 1
            // and 2 start from opposite sides at the rect's own vertical centre.
            captionAnimation.setMoveIn(new PointF(-(rectF.width() / 2f), rectF.centerY()), 2);
        } else if (inID == 3) {
            captionAnimation.setAnimationTypeIn(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
            // The vertical moves apply the same rule on the y axis with the rect's height:
            // height/2 + 1 puts the top edge on 1, and -(height/2) puts the bottom edge on 0.
            captionAnimation.setMoveIn(new PointF(rectF.centerX(), rectF.height() / 2f + 1), 2);
        } else if (inID == 4) {
            captionAnimation.setAnimationTypeIn(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
            captionAnimation.setMoveIn(new PointF(rectF.centerX(), -(rectF.height() / 2f)), 2);
        } else if (inID == 5) {
            captionAnimation.setAnimationTypeIn(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_ZOOM);
            captionAnimation.setZoomIn(0, 2);
        } else if (inID == 6) {
            captionAnimation.setAnimationTypeIn(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_EXPAND);
            // Expand takes a boolean that is false for the in direction here and true for the out
            // direction below.
            captionAnimation.setExpandIn(2, false);
        } else if (inID == 7) {
            captionAnimation.setAnimationTypeIn(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_FADE);
            captionAnimation.setFadeIn(2);
        }

        // The out ids mirror the in ids. Out 1 ends at the left-border point that in 2 starts
        // from, and out 2 at the right-border point of in 1. Out 3 and out 4 swap the vertical
        // pair in the same way.
        if (outID == 0) {
            captionAnimation.setAnimationTypeOut(null);
        } else if (outID == 1) {
            captionAnimation.setAnimationTypeOut(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
            captionAnimation.setMoveOut(new PointF(-(rectF.width() / 2f), rectF.centerY()), 2);
        } else if (outID == 2) {
            captionAnimation.setAnimationTypeOut(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
            captionAnimation.setMoveOut(new PointF(rectF.width() / 2f + 1, rectF.centerY()), 2);
        } else if (outID == 3) {
            captionAnimation.setAnimationTypeOut(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
            captionAnimation.setMoveOut(new PointF(rectF.centerX(), -(rectF.height() / 2f)), 2);
        } else if (outID == 4) {
            captionAnimation.setAnimationTypeOut(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE);
            captionAnimation.setMoveOut(new PointF(rectF.centerX(), rectF.height() / 2f + 1), 2);
        } else if (outID == 5) {
            captionAnimation.setAnimationTypeOut(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_ZOOM);
            captionAnimation.setZoomOut(0, 2);
        } else if (outID == 6) {
            captionAnimation.setAnimationTypeOut(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_EXPAND);
            captionAnimation.setExpandOut(2, true);
        } else if (outID == 7) {
            captionAnimation.setAnimationTypeOut(CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_FADE);
            captionAnimation.setFadeOut(2);
        }
        return captionAnimation;
    }

    /**
     * 媒体动画设置
     *
     * @param times 开始、结束时间 at ms
     */
    private void updateMediaAnimation(MediaObject mediaObject, MaskObject.KeyFrame keyFrame, BlurKeyframe blurKeyframe, int[] times,
                                      boolean isSet) {
        // Adds, replaces or removes the main-track keyframe at the playhead. times holds the
        // clip's [start, end] in milliseconds. isSet true updates frames that already exist and
        // creates nothing on an empty list; false toggles, deleting the frame under the playhead
        // or inserting one. On the normal path the list ends up either empty, or sorted with
        // boundary frames at 0 and at the clip span, and the mask and blur keyframe lists are
        // rebuilt from the interior frames.
        List<AnimationGroup> animGroupList = mediaObject.getAnimGroupList();
        List<AnimationObject> animationObjectList = null;
        // Only the first animation group carries the keyframes this method edits. Any later groups
        // are neither read nor written.
        if (animGroupList != null && animGroupList.size() > 0) {
            animationObjectList = animGroupList.get(0).getAnimationObjectList();
        }
        // The keyframe path runs when frames already exist or when the call toggles. An isSet call
        // on a clip without frames falls through to the else-if at the bottom, which writes the
        // mask keyframe straight into the mask object.
        if (animationObjectList != null && animationObjectList.size() > 0 || !isSet) {
            int index = 1;
            AnimationObject oldObj = null;
            // A toggle on media without a list starts a new one. It is stored on the media at the
            // end through setAnimationList.
            if (animationObjectList == null) {
                animationObjectList = new ArrayList<>();
            }
            //查找相同时间轴的关键帧
            float frameAt = 0;
            // Only interior indices are searched, so the boundary frames at 0 and at the clip end
            // are not matched, edited or removed by this lookup.
            for (int i = 1; i < animationObjectList.size() - 1; i++) {
                oldObj = animationObjectList.get(i);
                frameAt = oldObj.getAtTime();
                //关键帧时间轴与指针重叠
                if (Math.abs(editorListener.getCurrentPosition() - TimeUtils.s2ms(frameAt) - times[0]) < 100) {
                    index = i;
                    break;
                }
                // Resetting on a miss means oldObj is non-null after the loop only if the loop
                // broke on a match.
                oldObj = null;
            }
            if (oldObj == null) {
                // With no match, the new frame's time is the playhead's offset into the clip in
                // seconds. For example, a playhead at 4500 and a clip start of 2000 give 2.5.
                frameAt = TimeUtils.ms2s(editorListener.getCurrentPosition() - times[0]);
            }
            // Clamping to 0.01 s inside each end keeps an inserted frame off the boundary frames
            // at 0 and at the duration. A playhead exactly on the clip start yields 0.01.
            if (frameAt <= 0) {
                frameAt = 0.01F;
            } else if (frameAt >= mediaObject.getDuration()) {
                frameAt = mediaObject.getDuration() - 0.01F;
            }
            AnimationObject animationObject = new AnimationObject(frameAt);
            // Rect-mode media store showRect. Otherwise each of the four corners is copied into a
            // new PointF, so the frame holds its own point objects rather than the media's.
            if (mediaObject.isShowByRectF()) {
                animationObject.setRectPosition(showRect);
            } else {
                PointF lt = new PointF();
                lt.set(mediaObject.getLt());
                PointF rt = new PointF();
                rt.set(mediaObject.getRt());
                PointF lb = new PointF();
                lb.set(mediaObject.getLb());
                PointF rb = new PointF();
                rb.set(mediaObject.getRb());

                animationObject.setShowPointFs(lt, rt, lb, rb);
            }
            // The new frame takes the scratch rotation, the media's current alpha, and whatever
            // mask and blur keyframes the caller passed, either of which may be null.
            animationObject.setRotate(rotateAngle);
            animationObject.setKeyFrame(keyFrame);
            animationObject.setBlurKeyframe(blurKeyframe);
            animationObject.setAlpha(mediaObject.getAlpha());

            // For an unmatched frame this condition matches the outer guard, so the frame is
            // appended. Its final position is set by the sort below.
            if (oldObj == null) {
                if (animationObjectList.size() > 0 || !isSet) {
                    animationObjectList.add(animationObject);
                }
            } else {
                if (isSet) {
                    // An existing frame keeps its mask keyframe when the caller passes none or one
                    // whose atTime is -1, so a position-only update does not drop the frame's mask
                    // data. Blur follows the same rule.
                    if (keyFrame == null || keyFrame.getAtTime() == -1) {
                        animationObject.setKeyFrame(oldObj.getKeyFrame());
                    }
                    if (blurKeyframe == null || blurKeyframe.getAtTime() == -1) {
                        animationObject.setBlurKeyframe(oldObj.getBlurKeyframe());
                    }
                    // The replacement goes into the matched frame's slot, and the sort below keeps
                    // it in time order.
                    animationObjectList.set(index, animationObject);
                } else {
                    // 如果相同时间轴的是第一个关键帧或者最后一个，则不处理
                    if (oldObj.getAtTime() <= 0 || oldObj.getAtTime() >= mediaObject.getDuration()) {
                        return;
                    }
                    // Toggling on an existing interior frame deletes it. The boundary rebuild
                    // below then refreshes the end frames from their new neighbours.
                    animationObjectList.remove(index);
                }
            }
            //只有一个动画，必须添加首尾动画
            if (animationObjectList.size() == 1) {
                // 首
                AnimationObject beginObj = new AnimationObject(0);
                if (mediaObject.isShowByRectF()) {
                    beginObj.setRectPosition(showRect);
                } else {
                    PointF lt = new PointF();
                    lt.set(mediaObject.getLt());
                    PointF rt = new PointF();
                    rt.set(mediaObject.getRt());
                    PointF lb = new PointF();
                    lb.set(mediaObject.getLb());
                    PointF rb = new PointF();
                    rb.set(mediaObject.getRb());

                    beginObj.setShowPointFs(lt, rt, lb, rb);
                }
                beginObj.setRotate(rotateAngle);
                beginObj.setAlpha(mediaObject.getAlpha());
                // The end frame sits at the clip span, end minus start, converted to seconds. For
                // example, times [2000, 7000] give 5.0. After these two are appended the list is
                // [new, begin, end] until the sort.
                AnimationObject endObj = new AnimationObject(TimeUtils.ms2s(times[1] - times[0]));
                if (mediaObject.isShowByRectF()) {
                    endObj.setRectPosition(showRect);
                } else {
                    PointF lt = new PointF();
                    lt.set(mediaObject.getLt());
                    PointF rt = new PointF();
                    rt.set(mediaObject.getRt());
                    PointF lb = new PointF();
                    lb.set(mediaObject.getLb());
                    PointF rb = new PointF();
                    rb.set(mediaObject.getRb());

                    endObj.setShowPointFs(lt, rt, lb, rb);
                }
                endObj.setRotate(rotateAngle);
                endObj.setAlpha(mediaObject.getAlpha());
                // Begin and end are appended behind the new frame, and the sort below moves them
                // to the two ends.
                animationObjectList.add(beginObj);
                animationObjectList.add(endObj);
            }
            // More than two frames means at least one interior frame remains. Otherwise only
            // boundary frames, or none, are left and the list is cleared.
            if (animationObjectList.size() > 2) {
                // The comparator orders by atTime and returns 0 only when one of the frames is
                // null.
                Collections.sort(animationObjectList,
                        (o1, o2) -> {
                            if (o1 != null && o2 != null) {
                                return o1.getAtTime() < o2.getAtTime() ? -1 : 1;
                            }
                            return 0;
                        });

                //更新首关键帧，若是添加首关键帧则默认值为第2个关键帧的值，若是第一个首关键帧则可添加
                if (animationObjectList.size() >= 3) {
                    AnimationObject tmpObj = null;
                    //非首关键帧编辑
                    float oldAt = -1;
                    // The begin frame is rebuilt from the first interior frame only after an
                    // existing frame was edited or removed (oldAt > 0); after an insert, oldAt
                    // stays -1 and the begin frame is kept. The end frame is rebuilt from the
                    // penultimate frame whenever oldAt is below the duration, which includes every
                    // insert.
                    if (oldObj != null) {
                        oldAt = oldObj.getAtTime();
                    }
                    if (oldAt > 0) {
                        tmpObj = new AnimationObject(0);
                        AnimationObject secondObj = animationObjectList.get(1);
                        // A null second frame returns before anything below runs, so no mask, blur
                        // or list store happens on that path.
                        if (secondObj == null) return;
                        if (mediaObject.isShowByRectF()) {
                            tmpObj.setRectPosition(secondObj.getRectPosition());
                        } else {
                            // Missing corners fall back to the unit square: (0,0) for left-top,
                            // (1,0) for right-top, (0,1) for left-bottom and (1,1) for
                            // right-bottom.
                            PointF lt = new PointF();
                            if (secondObj.getLt() != null) {
                                lt.set(secondObj.getLt());
                            }
                            PointF rt = new PointF(1, 0);
                            if (secondObj.getRt() != null) {
                                rt.set(secondObj.getRt());
                            }
                            PointF lb = new PointF(0, 1);
                            if (secondObj.getLb() != null) {
                                lb.set(secondObj.getLb());
                            }
                            PointF rb = new PointF(1, 1);
                            if (secondObj.getRb() != null) {
                                rb.set(secondObj.getRb());
                            }
                            tmpObj.setShowPointFs(lt, rt, lb, rb);
                        }
                        // The rebuilt begin frame takes its rotation and position from the first
                        // interior frame, but its alpha from the media's current alpha.
                        tmpObj.setRotate(animationObjectList.get(1).getRotate());
                        tmpObj.setAlpha(mediaObject.getAlpha());
                    }
                    //更新尾关键帧，若是添加尾关键帧则默认值为倒数第2个关键帧的值，若是尾关键帧则可添加
                    AnimationObject endObj = null;
                    if (oldAt < mediaObject.getDuration()) {
                        // The rebuilt end boundary sits at the clip span from times, the same time
                        // as the end frame created when the first keyframe was added.
                        endObj = new AnimationObject(TimeUtils.ms2s(times[1] - times[0]));
                        AnimationObject penultimateObj = animationObjectList.get(animationObjectList.size() - 2);
                        if (mediaObject.isShowByRectF()) {
                            endObj.setRectPosition(animationObjectList.get(animationObjectList.size() - 2).getRectPosition());
                        } else {
                            PointF lt = new PointF();
                            if (penultimateObj.getLt() != null) {
                                lt.set(penultimateObj.getLt());
                            }
                            PointF rt = new PointF(1, 0);
                            if (penultimateObj.getRt() != null) {
                                rt.set(penultimateObj.getRt());
                            }
                            PointF lb = new PointF(0, 1);
                            if (penultimateObj.getLb() != null) {
                                lb.set(penultimateObj.getLb());
                            }
                            PointF rb = new PointF(1, 1);
                            if (penultimateObj.getRb() != null) {
                                rb.set(penultimateObj.getRb());
                            }
                            endObj.setShowPointFs(lt, rt, lb, rb);
                        }
                        endObj.setRotate(animationObjectList.get(animationObjectList.size() - 2).getRotate());
                        endObj.setAlpha(mediaObject.getAlpha());
                    }
                    // Slots 0 and size-1 hold the boundaries after the sort, because interior
                    // frames are clamped strictly inside (0, duration).
                    if (tmpObj != null) animationObjectList.set(0, tmpObj);
                    if (endObj != null)
                        animationObjectList.set(animationObjectList.size() - 1, endObj);
                }
            } else {
                // For example, removing the only interior frame from [begin, k, end] leaves two
                // frames, and clearing them leaves the media with an empty keyframe list.
                animationObjectList.clear();
            }

            // 遮罩关键帧同步
            if (animationObjectList.size() > 2) {
                // Mask keyframes follow the position keyframes, one per interior frame. The run is
                // wrapped in copies at 0 and at the clip span before it replaces the mask's frame
                // list.
                MaskObject maskObject = mediaObject.getMaskObject();
                if (maskObject != null) {
                    ArrayList<MaskObject.KeyFrame> keyFrames = new ArrayList<>();

                    // Only interior frames are visited here; the begin and end mask keyframes are
                    // added afterwards as copies.
                    for (int i = 1; i < animationObjectList.size() - 1; i++) {
                        AnimationObject animationObject1 = animationObjectList.get(i);
                        MaskObject.KeyFrame keyFrame1 = animationObject1.getKeyFrame();
                        if (keyFrame1 == null) {
                            // A frame without mask data gets a snapshot of the mask's current
                            // size, angle, feather, points, centre, corner radius, disf, edge,
                            // name and invert at the frame's own time, and keeps it on the frame.
                            keyFrame1 = new MaskObject.KeyFrame();

                            keyFrame1.setAtTime(animationObject1.getAtTime());
                            keyFrame1.setSize(maskObject.getSize());
                            keyFrame1.setAngle(maskObject.getAngle());
                            keyFrame1.setFeather(maskObject.getFeather());
                            keyFrame1.setPointFList(maskObject.getPointFList());
                            keyFrame1.setCenter(maskObject.getCenter());

                            keyFrame1.setCornerRadius(maskObject.getCornerRadius());
                            keyFrame1.setDisf(maskObject.getDisf());
                            keyFrame1.setEdgeColor(maskObject.getEdgeColor());
                            keyFrame1.setEdgeSize(maskObject.getEdgeSize());
                            keyFrame1.setName(maskObject.getName());
                            keyFrame1.setInvert(maskObject.isInvert());

                            animationObject1.setKeyFrame(keyFrame1);
                        }
                        // When an existing frame was edited with a mask keyframe, every interior
                        // mask keyframe within 100 ms of the old frame's mask keyframe takes the
                        // new invert and feather values.
                        if (oldObj != null && keyFrame != null) {
                            MaskObject.KeyFrame oldKeyFrame = oldObj.getKeyFrame();
                            if (oldKeyFrame != null) {
                                boolean sameTime = Math.abs(TimeUtils.s2ms(oldKeyFrame.getAtTime()
                                        - keyFrame1.getAtTime())) < 100;
                                if (sameTime) {
                                    keyFrame1.setInvert(keyFrame.isInvert()).setFeather(keyFrame.getFeather());
                                }
                            }
                        }
                        keyFrames.add(keyFrame1);
                    }
                    if (keyFrames.size() != 0) {
                        // The begin copy is made from the first interior mask keyframe before the
                        // insert, and the end copy from the last one after it. Both are copies, so
                        // the interior keyframes keep their times.
                        MaskObject.KeyFrame beginKeyFrame = keyFrames.get(0).copy();
                        beginKeyFrame.setAtTime(0);
                        keyFrames.add(0, beginKeyFrame);

                        MaskObject.KeyFrame endKeyFrame = keyFrames.get(keyFrames.size() - 1).copy();
                        endKeyFrame.setAtTime(TimeUtils.ms2s(times[1] - times[0]));
                        keyFrames.add(endKeyFrame);

                        maskObject.setFrameList(keyFrames);
                    }
                    mediaObject.setMaskObject(maskObject, false);
                }

                // Blur keyframes are gathered only from interior frames that carry one. Frames
                // without blur data add nothing, so the blur list can be shorter than the position
                // list.
                VisualFilterConfig.BlurConfig blurConfig = mediaObject.getBlurConfig();
                if (blurConfig != null) {
                    ArrayList<BlurKeyframe> keyFrames = new ArrayList<>();
                    BlurKeyframe blurKeyframe2;
                    for (int i = 1; i < animationObjectList.size() - 1; i++) {
                        AnimationObject animationObject1 = animationObjectList.get(i);
                        blurKeyframe2 = animationObject1.getBlurKeyframe();
                        if (blurKeyframe2 != null) {
                            // The frame's blur keyframe object itself is stamped with the config's
                            // blur type before it joins the list.
                            blurKeyframe2.setBlurType(blurConfig.getBlurType());

                            keyFrames.add(blurKeyframe2);
                        }
                    }

                    if (keyFrames.size() != 0) {
                        BlurKeyframe beginKeyFrame = keyFrames.get(0)
                                .copy();
                        beginKeyFrame.setAtTime(0);
                        keyFrames.add(0, beginKeyFrame);

                        BlurKeyframe endKeyFrame = keyFrames.get(keyFrames.size() - 1)
                                .copy();
                        endKeyFrame.setAtTime(TimeUtils.ms2s(times[1] - times[0]));
                        keyFrames.add(endKeyFrame);

                        blurConfig.setFrameList(keyFrames);
                    }

                    mediaObject.setBlurConfig(blurConfig);
                }
            } else {
                // With no interior frames left, the mask and blur keyframe lists are set to null
                // together with the cleared position list.
                MaskObject maskObject = mediaObject.getMaskObject();
                if (maskObject != null) {
                    maskObject.setFrameList(null);
                    mediaObject.setMaskObject(maskObject, false);
                }

                VisualFilterConfig.BlurConfig blurConfig = mediaObject.getBlurConfig();
                if (blurConfig != null) {
                    blurConfig.setFrameList(null);
                }
            }
            // Frames without a position get the full-frame default: rect (0,0)-(1,1), or the
            // unit-square corners. The corner case is decided by testing getRt() alone.
            if (animationObjectList.size() > 0) {
                for (AnimationObject animationObject1 : animationObjectList) {
                    if (mediaObject.isShowByRectF()) {
                        if (animationObject1.getRectPosition() == null) {
                            animationObject1.setRectPosition(new RectF(0, 0, 1, 1));
                        }
                    } else {
                        if (animationObject1.getRt() == null) {
                            animationObject1.setShowPointFs(new PointF(0, 0), new PointF(1, 0), new PointF(0, 1),
                                    new PointF(1, 1));
                        }
                    }
                }
            }
            mediaObject.setAnimationList(animationObjectList);
        } else if(keyFrame != null) {
            MaskObject maskObject = mediaObject.getMaskObject();
            if (maskObject != null) {
                maskObject.setFeather(keyFrame.getFeather()).setEdgeSize(keyFrame.getEdgeSize())
                        .setEdgeColor(keyFrame.getEdgeColor()).setPointFList(keyFrame.getPointFList())
                        .setInvert(keyFrame.isInvert());
                if (keyFrame.getAtTime() != -1) {
                    // 关键帧带有时间时同步全部遮罩参数
                    maskObject.setFeather(keyFrame.getFeather()).setEdgeSize(keyFrame.getEdgeSize())
                            .setEdgeColor(keyFrame.getEdgeColor()).setPointFList(keyFrame.getPointFList())
                            .setInvert(keyFrame.isInvert()).setAngle(keyFrame.getAngle())
                            .setCenter(keyFrame.getCenter()).setSize(keyFrame.getSize()).setCornerRadius(keyFrame.getCornerRadius());

                }
                mediaObject.setMaskObject(maskObject, false);
            }

        }

    }

    /**
     * Picture-in-picture counterpart of updateMediaAnimation, taking the clip range from
     * item.getStart() and getEnd() in milliseconds. Differences: a blur keyframe is inherited only
     * when null, and the rebuilt end and the mask and blur end copies sit at getDuration(). The
     * begin copy also takes alpha from the first interior frame. The list is stored before the
     * mask sync, and the editor video is notified unless an existing frame was replaced.
     */
    private void updateCollageAnimation(
            CollageInfo item, MaskObject.KeyFrame keyFrame,
            BlurKeyframe blurKeyframe,
            boolean isSet) {
        final MediaObject mediaObject = item.getMediaObject();
        List<AnimationGroup> animGroupList = mediaObject.getAnimGroupList();
        List<AnimationObject> animationObjectList = null;
        if (animGroupList != null && animGroupList.size() > 0) {
            animationObjectList = animGroupList.get(0).getAnimationObjectList();
        }
        // Same entry rule as the main track: frames exist, or the call toggles. An isSet call
        // without frames goes to the direct mask update at the bottom.
        if (animationObjectList != null && animationObjectList.size() > 0 || !isSet) {
            int index = 1;
            AnimationObject oldObj = null;
            if (animationObjectList == null) {
                animationObjectList = new ArrayList<>();
            }
            //查找相同时间轴的关键帧
            float frameAt = 0;
            for (int i = 1; i < animationObjectList.size() - 1; i++) {
                oldObj = animationObjectList.get(i);
                frameAt = oldObj.getAtTime();
                //关键帧时间轴与指针重叠
                if (Math.abs(editorListener.getCurrentPosition() - TimeUtils.s2ms(frameAt) - item.getStart()) < 100) {
                    index = i;
                    break;
                }
                oldObj = null;
            }
            if (oldObj == null) {
                frameAt = TimeUtils.ms2s(editorListener.getCurrentPosition() - item.getStart());
            }
            // Same 0.01 s inset from both ends as the main track, against the media's duration.
            if (frameAt <= 0) {
                frameAt = 0.01F;
            } else if (frameAt >= item.getMediaObject().getDuration()) {
                frameAt = item.getMediaObject().getDuration() - 0.01F;
            }
            AnimationObject animationObject = new AnimationObject(frameAt);
            if (mediaObject.isShowByRectF()) {
                animationObject.setRectPosition(showRect);
            } else {
                PointF lt = new PointF();
                lt.set(mediaObject.getLt());
                PointF rt = new PointF();
                rt.set(mediaObject.getRt());
                PointF lb = new PointF();
                lb.set(mediaObject.getLb());
                PointF rb = new PointF();
                rb.set(mediaObject.getRb());

                animationObject.setShowPointFs(lt, rt, lb, rb);
            }
            animationObject.setRotate(rotateAngle);
            animationObject.setKeyFrame(keyFrame);
            animationObject.setBlurKeyframe(blurKeyframe);
            animationObject.setAlpha(item.getMediaObject().getAlpha());

            if (oldObj == null) {
                if (animationObjectList.size() > 0 || !isSet) {
                    animationObjectList.add(animationObject);
                }
            } else {
                if (isSet) {
                    if (keyFrame == null || keyFrame.getAtTime() == -1) {
                        animationObject.setKeyFrame(oldObj.getKeyFrame());
                    }
                    // Only a null blur keyframe inherits the old one here, whereas a mask keyframe
                    // also inherits when its atTime is -1.
                    if (blurKeyframe == null) {
                        animationObject.setBlurKeyframe(oldObj.getBlurKeyframe());
                    }
                    animationObjectList.set(index, animationObject);
                } else {
                    // 如果相同时间轴的是第一个关键帧或者最后一个，则不处理
                    if (oldObj.getAtTime() <= 0 || oldObj.getAtTime() >= item.getMediaObject()
                            .getDuration()) {
                        return;
                    }
                    animationObjectList.remove(index);
                }
            }
            //只有一个动画，必须添加首尾动画
            if (animationObjectList.size() == 1) {
                // 首
                AnimationObject beginObj = new AnimationObject(0);
                if (mediaObject.isShowByRectF()) {
                    beginObj.setRectPosition(showRect);
                } else {
                    PointF lt = new PointF();
                    lt.set(mediaObject.getLt());
                    PointF rt = new PointF();
                    rt.set(mediaObject.getRt());
                    PointF lb = new PointF();
                    lb.set(mediaObject.getLb());
                    PointF rb = new PointF();
                    rb.set(mediaObject.getRb());

                    beginObj.setShowPointFs(lt, rt, lb, rb);
                }
                beginObj.setRotate(rotateAngle);
                beginObj.setAlpha(item.getMediaObject()
                        .getAlpha());
                // The initial end frame sits at the collage span, end minus start, in seconds. The
                // rebuild below resets it to the media's duration when it runs.
                AnimationObject endObj = new AnimationObject(TimeUtils.ms2s(item.getEnd() - item.getStart()));
                if (mediaObject.isShowByRectF()) {
                    endObj.setRectPosition(showRect);
                } else {
                    PointF lt = new PointF();
                    lt.set(mediaObject.getLt());
                    PointF rt = new PointF();
                    rt.set(mediaObject.getRt());
                    PointF lb = new PointF();
                    lb.set(mediaObject.getLb());
                    PointF rb = new PointF();
                    rb.set(mediaObject.getRb());

                    endObj.setShowPointFs(lt, rt, lb, rb);
                }
                endObj.setRotate(rotateAngle);
                endObj.setAlpha(item.getMediaObject()
                        .getAlpha());
                animationObjectList.add(beginObj);
                animationObjectList.add(endObj);
            }
            if (animationObjectList.size() > 2) {
                Collections.sort(animationObjectList,
                        (o1, o2) -> {
                            if (o1 != null && o2 != null) {
                                return o1.getAtTime() < o2.getAtTime() ? -1 : 1;
                            }
                            return 0;
                        });

                //更新首关键帧，若是添加首关键帧则默认值为第2个关键帧的值，若是第一个首关键帧则可添加
                if (animationObjectList.size() >= 3) {
                    AnimationObject tmpObj = null;
                    //非首关键帧编辑
                    float oldAt = -1;
                    if (oldObj != null) {
                        oldAt = oldObj.getAtTime();
                    }
                    if (oldAt > 0) {
                        tmpObj = new AnimationObject(0);
                        AnimationObject secondObj = animationObjectList.get(1);
                        if (mediaObject.isShowByRectF()) {
                            tmpObj.setRectPosition(secondObj.getRectPosition());
                        } else {
                            PointF lt = new PointF();
                            if (secondObj.getLt() != null) {
                                lt.set(secondObj.getLt());
                            }
                            PointF rt = new PointF(1, 0);
                            if (secondObj.getRt() != null) {
                                rt.set(secondObj.getRt());
                            }
                            PointF lb = new PointF(0, 1);
                            if (secondObj.getLb() != null) {
                                lb.set(secondObj.getLb());
                            }
                            PointF rb = new PointF(1, 1);
                            if (secondObj.getRb() != null) {
                                rb.set(secondObj.getRb());
                            }
                            tmpObj.setShowPointFs(lt, rt, lb, rb);
                        }
                        tmpObj.setRotate(animationObjectList.get(1).getRotate());
                        // The begin copy takes alpha from the first interior frame, not from the
                        // media's current alpha.
                        tmpObj.setAlpha(animationObjectList.get(1)
                                .getAlpha());
                    }
                    //更新尾关键帧，若是添加尾关键帧则默认值为倒数第2个关键帧的值，若是尾关键帧则可添加
                    AnimationObject endObj = null;
                    if (oldAt < item.getMediaObject()
                            .getDuration()) {
                        // The rebuilt end boundary uses the media's duration rather than the
                        // start/end span used for the first end frame.
                        endObj = new AnimationObject(item.getMediaObject()
                                .getDuration());
                        AnimationObject penultimateObj = animationObjectList.get(animationObjectList.size() - 2);
                        if (mediaObject.isShowByRectF()) {
                            endObj.setRectPosition(penultimateObj.getRectPosition());
                        } else {
                            PointF lt = new PointF();
                            if (penultimateObj.getLt() != null) {
                                lt.set(penultimateObj.getLt());
                            }
                            PointF rt = new PointF(1, 0);
                            if (penultimateObj.getRt() != null) {
                                rt.set(penultimateObj.getRt());
                            }
                            PointF lb = new PointF(0, 1);
                            if (penultimateObj.getLb() != null) {
                                lb.set(penultimateObj.getLb());
                            }
                            PointF rb = new PointF(1, 1);
                            if (penultimateObj.getRb() != null) {
                                rb.set(penultimateObj.getRb());
                            }
                            endObj.setShowPointFs(lt, rt, lb, rb);
                        }
                        endObj.setRotate(animationObjectList.get(animationObjectList.size() - 2).getRotate());
                        endObj.setAlpha(animationObjectList.get(animationObjectList.size() - 2)
                                .getAlpha());
                    }
                    if (tmpObj != null) animationObjectList.set(0, tmpObj);
                    if (endObj != null)
                        animationObjectList.set(animationObjectList.size() - 1, endObj);
                }
            } else {
                animationObjectList.clear();
            }
            if (animationObjectList.size() > 0) {
                for (AnimationObject animationObject1 : animationObjectList) {
                    if (mediaObject.isShowByRectF()) {
                        if (animationObject1.getRectPosition() == null) {
                            animationObject1.setRectPosition(new RectF(0, 0, 1, 1));
                        }
                    } else {
                        if (animationObject1.getRt() == null) {
                            animationObject1.setShowPointFs(new PointF(0, 0), new PointF(1, 0), new PointF(0, 1),
                                    new PointF(1, 1));
                        }
                    }
                }
            }
            // The list is stored before the mask and blur lists are rebuilt. The mask sync below
            // reads the same list object and may attach new mask keyframes to its frames.
            mediaObject.setAnimationList(animationObjectList);

            // 遮罩关键帧同步
            if (animationObjectList.size() > 2) {
                MaskObject maskObject = mediaObject.getMaskObject();
                if (maskObject != null) {
                    ArrayList<MaskObject.KeyFrame> keyFrames = new ArrayList<>();

                    for (int i = 1; i < animationObjectList.size() - 1; i++) {
                        AnimationObject animationObject1 = animationObjectList.get(i);
                        MaskObject.KeyFrame keyFrame1 = animationObject1.getKeyFrame();
                        if (keyFrame1 == null) {
                            keyFrame1 = new MaskObject.KeyFrame();

                            keyFrame1.setAtTime(animationObject1.getAtTime());
                            keyFrame1.setSize(maskObject.getSize());
                            keyFrame1.setAngle(maskObject.getAngle());
                            keyFrame1.setFeather(maskObject.getFeather());
                            keyFrame1.setPointFList(maskObject.getPointFList());
                            keyFrame1.setCenter(maskObject.getCenter());

                            keyFrame1.setCornerRadius(maskObject.getCornerRadius());
                            keyFrame1.setDisf(maskObject.getDisf());
                            keyFrame1.setEdgeColor(maskObject.getEdgeColor());
                            keyFrame1.setEdgeSize(maskObject.getEdgeSize());
                            keyFrame1.setName(maskObject.getName());
                            keyFrame1.setInvert(maskObject.isInvert());

                            animationObject1.setKeyFrame(keyFrame1);
                        }
                        if (oldObj != null && keyFrame != null) {
                            MaskObject.KeyFrame oldKeyFrame = oldObj.getKeyFrame();
                            if (oldKeyFrame != null) {
                                boolean sameTime = Math.abs(TimeUtils.s2ms(oldKeyFrame.getAtTime()
                                        - keyFrame1.getAtTime())) < 100;
                                if (sameTime) {
                                    keyFrame1.setInvert(keyFrame.isInvert()).setFeather(keyFrame.getFeather());
                                }
                            }
                        }
                        keyFrames.add(keyFrame1);
                    }
                    if (keyFrames.size() != 0) {
                        MaskObject.KeyFrame beginKeyFrame = keyFrames.get(0).copy();
                        beginKeyFrame.setAtTime(0);
                        keyFrames.add(0, beginKeyFrame);

                        MaskObject.KeyFrame endKeyFrame = keyFrames.get(keyFrames.size() - 1).copy();
                        endKeyFrame.setAtTime(item.getMediaObject()
                                .getDuration());
                        keyFrames.add(endKeyFrame);

                        maskObject.setFrameList(keyFrames);
                    }
                    mediaObject.setMaskObject(maskObject);
                }

                VisualFilterConfig.BlurConfig blurConfig = mediaObject.getBlurConfig();
                if (blurConfig != null) {
                    ArrayList<BlurKeyframe> keyFrames = new ArrayList<>();
                    for (int i = 1; i < animationObjectList.size() - 1; i++) {
                        AnimationObject animationObject1 = animationObjectList.get(i);
                        BlurKeyframe blurKeyframe2 = animationObject1.getBlurKeyframe();
                        if (blurKeyframe2 != null) {
                            blurKeyframe2.setBlurType(blurConfig.getBlurType());

                            keyFrames.add(blurKeyframe2);
                        }
                    }

                    if (keyFrames.size() != 0) {
                        BlurKeyframe beginKeyFrame = keyFrames.get(0).copy();
                        beginKeyFrame.setAtTime(0);
                        keyFrames.add(0, beginKeyFrame);

                        BlurKeyframe endKeyFrame = keyFrames.get(keyFrames.size() - 1).copy();
                        endKeyFrame.setAtTime(item.getMediaObject()
                                .getDuration());
                        keyFrames.add(endKeyFrame);

                        blurConfig.setFrameList(keyFrames);
                    }

                    mediaObject.setBlurConfig(blurConfig);
                }
            } else {
                MaskObject maskObject = mediaObject.getMaskObject();
                if (maskObject != null) {
                    maskObject.setFrameList(null);
                    mediaObject.setMaskObject(maskObject);
                }

                VisualFilterConfig.BlurConfig blurConfig = mediaObject.getBlurConfig();
                if (blurConfig != null) {
                    blurConfig.setFrameList(null);
                }
            }
            // The editor video receives the media after inserts and removals. An isSet call that
            // replaced an existing frame skips this call.
            if (oldObj == null || !isSet) {
                editorListener.getEditorVideo()
                        .updatePIPMediaObject(item.getMediaObject());
            }
        } else if(keyFrame != null) {
            // Same direct mask update as the main-track path when an isSet call finds no
            // keyframes. The full geometry is copied only when the keyframe carries a time other
            // than -1.
            MaskObject maskObject = mediaObject.getMaskObject();
            if (maskObject != null) {
                maskObject.setFeather(keyFrame.getFeather()).setEdgeSize(keyFrame.getEdgeSize())
                        .setEdgeColor(keyFrame.getEdgeColor()).setPointFList(keyFrame.getPointFList())
                        .setInvert(keyFrame.isInvert());
                if (keyFrame.getAtTime() != -1) {
                    // 关键帧带有时间时同步全部遮罩参数
                    maskObject.setFeather(keyFrame.getFeather()).setInvert(keyFrame.isInvert()).setAngle(keyFrame.getAngle())
                            .setCenter(keyFrame.getCenter()).setSize(keyFrame.getSize()).setEdgeSize(keyFrame.getEdgeSize())
                            .setEdgeColor(keyFrame.getEdgeColor()).setPointFList(keyFrame.getPointFList()).setCornerRadius(keyFrame.getCornerRadius());

                }
                mediaObject.setMaskObject(maskObject, false);
            }
        }
    }

    /**
     * Keyframe editing for a plain caption on its caption object's list. It runs the same match,
     * insert, replace or remove, and boundary-rebuild sequence as the media paths. Times clamp to
     * [0, duration] with no 0.01 inset, stored angles are -rotateAngle, and a removal is refused
     * only for frames outside that range.
     */
    private void updateWordAnimation(WordInfo wordInfo, boolean isSet) {
        // 关键帧情况不做字幕动画
        wordInfo.setAnimType(null, 0, 0);
        wordInfo.setAnimList(new ArrayList<>());
        List<AnimationObject> animationObjectList = wordInfo.getCaptionObject().getAnimationObjectList();
        if (animationObjectList == null) {
            animationObjectList = new ArrayList<>();
        }
        int index = 1;
        AnimationObject oldObj = null;
        //查找相同时间轴的关键帧
        float frameAt = 0;
        for (int i = 1; i < animationObjectList.size() - 1; i++) {
            oldObj = animationObjectList.get(i);
            frameAt = oldObj.getAtTime();
            //关键帧时间轴与指针重叠
            if (Math.abs(editorListener.getCurrentPosition() - TimeUtils.s2ms(frameAt) - wordInfo.getStart()) < 100) {
                index = i;
                break;
            }
            oldObj = null;
        }
        if (oldObj == null) {
            frameAt = TimeUtils.ms2s(editorListener.getCurrentPosition() - wordInfo.getStart());
        }
        // Clamped to the caption's duration in seconds. Here a frame can sit exactly on 0 or on
        // the end, unlike the media paths.
        if (frameAt <= 0) {
            frameAt = 0;
        } else if (frameAt >= wordInfo.getDuration()) {
            frameAt = wordInfo.getDuration();
        }
        AnimationObject animationObject = new AnimationObject(frameAt);
        animationObject.setRectPosition(showRect);
        // 字幕角度取反
        animationObject.setRotate(-rotateAngle);
        if (oldObj == null) {
            if (animationObjectList.size() > 0 || !isSet) {
                animationObjectList.add(animationObject);
            }
        } else {
            if (isSet) {
                animationObjectList.set(index, animationObject);
            } else {
                // 如果相同时间轴的是第一个关键帧或者最后一个，则不处理
                if(oldObj.getAtTime() < 0 || oldObj.getAtTime() > wordInfo.getDuration()) {
                    return;
                }
                animationObjectList.remove(index);
            }
        }
        //只有一个动画，必须添加首尾动画
        if (animationObjectList.size() == 1) {
            // 首
            AnimationObject beginObj = new AnimationObject(0);
            beginObj.setRectPosition(showRect);
            // 字幕角度取反
            beginObj.setRotate(-rotateAngle);
            // The first end frame is at (end - start) in seconds, while the boundary rebuild below
            // places the end at getDuration().
            AnimationObject endObj = new AnimationObject(TimeUtils.ms2s(wordInfo.getEnd() - wordInfo.getStart()));
            endObj.setRectPosition(showRect);
            // 字幕角度取反
            endObj.setRotate(-rotateAngle);
            animationObjectList.add(beginObj);
            animationObjectList.add(endObj);
        }
        if (animationObjectList.size() > 2) {
            Collections.sort(animationObjectList,
                    (o1, o2) -> {
                        if (o1 != null && o2 != null) {
                            return o1.getAtTime() < o2.getAtTime() ? -1 : 1;
                        }
                        return 0;
                    });

            //更新首关键帧，若是添加首关键帧则默认值为第2个关键帧的值，若是第一个首关键帧则可添加
            if (animationObjectList.size() >= 3) {
                AnimationObject tmpObj = null;
                //非首关键帧编辑
                float oldAt = -1;
                if (oldObj != null) {
                    oldAt = oldObj.getAtTime();
                }
                if (oldAt > 0) {
                    tmpObj = new AnimationObject(0);
                    AnimationObject secondObj = animationObjectList.get(1);
                    tmpObj.setRectPosition(secondObj.getRectPosition());
                    tmpObj.setRotate(animationObjectList.get(1).getRotate());
                }
                //更新尾关键帧，若是添加尾关键帧则默认值为倒数第2个关键帧的值，若是尾关键帧则可添加
                AnimationObject endObj = null;
                if (oldAt < wordInfo.getDuration()) {
                    endObj = new AnimationObject(wordInfo.getDuration());
                    AnimationObject penultimateObj = animationObjectList.get(animationObjectList.size() - 2);
                    endObj.setRectPosition(penultimateObj.getRectPosition());
                    endObj.setRotate(animationObjectList.get(animationObjectList.size() - 2).getRotate());
                }
                if (tmpObj != null) animationObjectList.set(0, tmpObj);
                if (endObj != null)
                    animationObjectList.set(animationObjectList.size() - 1, endObj);
            }
        } else {
            animationObjectList.clear();
        }
        if (animationObjectList.size() > 0) {
            // 有关键帧则不使用页面动画
            wordInfo.setAnimType(null, 0, 0);
        }
        // The list object is stored even after clear(), so an emptied caption holds an empty list
        // rather than null.
        wordInfo.getCaptionObject().setAnimList(animationObjectList);
    }

    /**
     * Re-reads the container's current pixel size. Callers run it before scaling normalized
     * coordinates, so a layout change is picked up on the next call.
     */
    private void updateContainerSize() {
        int width = editorListener.getContainer().getWidth();
        int height = editorListener.getContainer().getHeight();
        containerSize.set(width, height);
    }

    /**
     * 按当前进度刷新涂鸦的编辑框
     */
    public void refreshDoodleView(int progress, EditDragView dragView, DoodleInfo info) {
        // Doodle timeline values are in seconds while progress is in milliseconds, so progress is
        // converted here for the range check and again inside the loop.
        float progressAt = TimeUtils.ms2s(progress);
        if (editorListener != null && info != null && dragView != null && progressAt >= info.getTimeLineStart()
                && progressAt <= info.getTimeLineEnd()) {
            updateContainerSize();
            int width = containerSize.width;
            int height = containerSize.height;
            List<AnimationObject> keyFrameList = info.getDoodle().getKeyFrameList();
            if (keyFrameList != null && keyFrameList.size() > 0) {
                AnimationObject prevObj = null;
                AnimationObject lastObj = null;
                AnimationObject nextObj = null;
                for (int i = 0; i < keyFrameList.size(); i++) {
                    // Keyframe times are relative to the doodle's timeline start, which is added
                    // back to compare with the playhead.
                    float frameAt = keyFrameList.get(i).getAtTime() + info.getTimeLineStart();
                    // 指针与关键帧重叠
                    if (Math.abs(TimeUtils.s2ms(frameAt) - progress) < 50) {
                        AnimationObject current = keyFrameList.get(i);
                        RectF rectF = new RectF();
                        rectF.left = current.getRectPosition().left * containerSize.width;
                        rectF.right = current.getRectPosition().right * containerSize.width;
                        rectF.top = current.getRectPosition().top * containerSize.height;
                        rectF.bottom = current.getRectPosition().bottom * containerSize.height;
                        dragView.setData(rectF, current.getRotate());
                        return;
                    }
                    // The first frame after the playhead becomes next, and the one before it
                    // becomes prev. If the playhead lies before the first frame, prev stays null
                    // and nothing is drawn.
                    if (TimeUtils.ms2s(progress) < frameAt) {
                        nextObj = keyFrameList.get(i);
                        prevObj = lastObj;
                        break;
                    }
                    lastObj = keyFrameList.get(i);
                }
                if (prevObj != null && nextObj != null) {
                    RectF rectPosition = prevObj.getRectPosition();
                    RectF rectPosition1 = nextObj.getRectPosition();
                    // Linear ratio between the two frames. For example, prev at 1 s with left 0.2
                    // and next at 3 s with left 0.6, with the playhead 2 s into the doodle, give
                    // ratio 0.5 and left 0.4 times the container width.
                    float ratio = (TimeUtils.ms2s(progress) - info.getTimeLineStart() - prevObj.getAtTime())
                            / (nextObj.getAtTime() - prevObj.getAtTime());
                    RectF rectF = new RectF();
                    rectF.left = (rectPosition.left + (rectPosition1.left - rectPosition.left) * ratio) * containerSize.width;
                    rectF.right = (rectPosition.right + (rectPosition1.right - rectPosition.right) * ratio) * containerSize.width;
                    rectF.top = (rectPosition.top + (rectPosition1.top - rectPosition.top) * ratio) * containerSize.height;
                    rectF.bottom = (rectPosition.bottom + (rectPosition1.bottom - rectPosition.bottom) * ratio) * containerSize.height;
                    float angle = prevObj.getRotate() + (nextObj.getRotate() - prevObj.getRotate()) * ratio;
                    dragView.setData(rectF, angle);
                    // The interpolated pose is written back in normalized form, so the doodle's
                    // show rect and angle match what the drag view shows.
                    info.setShowRectF(new RectF(rectF.left / containerSize.width, rectF.top / containerSize.height,
                            rectF.right / containerSize.width, rectF.bottom / containerSize.height));
                    info.setShowAngle(angle);
                }
                // With keyframes present, the static fallback below is skipped even when no pair
                // of frames encloses the playhead.
                return;
            }
            // Without keyframes, the stored normalized rect is scaled to pixels and drawn at the
            // doodle's angle, without negation.
            RectF showRectF = info.getShowRectF();
            dragView.setData(new RectF(showRectF.left * width, showRectF.top * height, showRectF.right * width,
                    showRectF.bottom * height), info.getAngle());
        }
    }

    /**
     * 刷新遮罩的编辑框
     */
    public void refreshMaskView(EditDragView dragView, MaskObject maskObject) {
        // Draws the mask caption's normalized show rect in pixels at the mask angle and hides the
        // other-areas overlay. It then sets the caption's rotation to the mask angle. The
        // container size is read directly, not through containerSize.
        if (editorListener != null && maskObject != null && dragView != null) {
            CaptionExtObject caption = maskObject.getCaption();
            if (caption == null) {
                return;
            }
            int width = editorListener.getContainer().getWidth();
            int height = editorListener.getContainer().getHeight();
            dragView.setOtherShow(false);
            RectF showRectF = caption.getShowRectF();
            dragView.setData(new RectF(showRectF.left * width, showRectF.top * height, showRectF.right * width,
                    showRectF.bottom * height), maskObject.getAngle());
            caption.setRotateCaption(maskObject.getAngle());
        }
    }

    /**
     * 按当前进度刷新主媒体的编辑框
     *
     * @param times 开始、结束时间 at ms
     */
    public void refreshMediaView(int progress, MediaObject mediaObject, int[] times, EditDragMediaView dragView) {
        // Interpolates the main-track media's edit frame at progress (ms) between the keyframes
        // around it, with frame times offset by times[0]. Unlike the other refresh methods,
        // progress is not checked against times. With no group, or fewer than two frames, it
        // returns without touching the drag view.
        if (editorListener != null && mediaObject != null && dragView != null) {
            VideoOb videoOb = (VideoOb) mediaObject.getTag();
            // A VideoOb tag marked invisible hides the drag view. Media without a tag go on to the
            // keyframe lookup.
            if (videoOb != null && !videoOb.isVisible()) {
                dragView.setVisibility(View.GONE);
                return;
            }
            List<AnimationGroup> animGroupList = mediaObject.getAnimGroupList();
            if (animGroupList != null && animGroupList.size() > 0) {
                updateContainerSize();
                List<AnimationObject> animationObjectList = animGroupList.get(0).getAnimationObjectList();
                if (animationObjectList != null && animationObjectList.size() > 1) {
                    AnimationObject prevObj = null;
                    AnimationObject lastObj = null;
                    AnimationObject nextObj = null;
                    for (int i = 0; i < animationObjectList.size(); i++) {
                        float frameAt = animationObjectList.get(i).getAtTime() + TimeUtils.ms2s(times[0]);
                        // There is no exact-hit snap here. A playhead on a frame falls between
                        // that frame and the next, with ratio 0.
                        if (TimeUtils.ms2s(progress) < frameAt) {
                            nextObj = animationObjectList.get(i);
                            prevObj = lastObj;
                            break;
                        }
                        lastObj = animationObjectList.get(i);
                    }
                    if (prevObj != null && nextObj != null) {
                        float ratio = (TimeUtils.ms2s(progress - times[0]) - prevObj.getAtTime())
                                / (nextObj.getAtTime() - prevObj.getAtTime());
                        // 两个关键帧过近时直接取后一个
                        if (Math.abs(prevObj.getAtTime() - nextObj.getAtTime()) < TimeUtils.ms2s(100)) {
                            ratio = 1;
                        }
                        // The angle is interpolated once for both modes. The drag view gets it
                        // negated, while the media stores it positive and truncated to int.
                        float angle = prevObj.getRotate() + (nextObj.getRotate() - prevObj.getRotate()) * ratio;
                        if (mediaObject.isShowByRectF()) {
                            RectF rectPosition = prevObj.getRectPosition();
                            RectF rectPosition1 = nextObj.getRectPosition();
                            // A frame without a rect ends the refresh with nothing drawn and
                            // nothing written back.
                            if (rectPosition == null || rectPosition1 == null) {
                                return;
                            }
                            RectF rectF = new RectF();
                            rectF.left = (rectPosition.left + (rectPosition1.left - rectPosition.left) * ratio) * containerSize.width;
                            rectF.right = (rectPosition.right + (rectPosition1.right - rectPosition.right) * ratio) * containerSize.width;
                            rectF.top = (rectPosition.top + (rectPosition1.top - rectPosition.top) * ratio) * containerSize.height;
                            rectF.bottom = (rectPosition.bottom + (rectPosition1.bottom - rectPosition.bottom) * ratio) * containerSize.height;
                            dragView.setData(rectF, -angle);
                            mediaObject.setShowAngle((int) angle);
                            mediaObject.setShowRectF(new RectF(rectF.left / containerSize.width, rectF.top / containerSize.height,
                                    rectF.right / containerSize.width, rectF.bottom / containerSize.height));
                        } else {
                            // Corner mode interpolates each corner on its own. The drag view takes
                            // the corners in lt, rt, rb, lb order, while setShowPointFs takes lt,
                            // rt, lb, rb.
                            PointF lt = new PointF();
                            PointF rt = new PointF();
                            PointF rb = new PointF();
                            PointF lb = new PointF();
                            PointF prevLt = prevObj.getLt();
                            PointF nextLt = nextObj.getLt();
                            if (prevLt == null || nextLt == null) {
                                return;
                            }
                            lt.set((prevLt.x + (nextLt.x - prevLt.x) * ratio) * containerSize.width,
                                    (prevLt.y + (nextLt.y - prevLt.y) * ratio) * containerSize.height);
                            PointF prevRt = prevObj.getRt();
                            PointF nextRt = nextObj.getRt();
                            rt.set((prevRt.x + (nextRt.x - prevRt.x) * ratio) * containerSize.width,
                                    (prevRt.y + (nextRt.y - prevRt.y) * ratio) * containerSize.height);
                            PointF prevRb = prevObj.getRb();
                            PointF nextRb = nextObj.getRb();
                            rb.set((prevRb.x + (nextRb.x - prevRb.x) * ratio) * containerSize.width,
                                    (prevRb.y + (nextRb.y - prevRb.y) * ratio) * containerSize.height);
                            PointF prevLb = prevObj.getLb();
                            PointF nextLb = nextObj.getLb();
                            lb.set((prevLb.x + (nextLb.x - prevLb.x) * ratio) * containerSize.width,
                                    (prevLb.y + (nextLb.y - prevLb.y) * ratio) * containerSize.height);
                            ArrayList<PointF> pointList = new ArrayList<>();
                            pointList.add(lt);
                            pointList.add(rt);
                            pointList.add(rb);
                            pointList.add(lb);
                            dragView.setData(pointList, -angle);
                            mediaObject.setShowAngle((int) angle);
                            PointF showLt = new PointF();
                            showLt.set(lt.x / containerSize.width, lt.y / containerSize.height);
                            PointF showRt = new PointF();
                            showRt.set(rt.x / containerSize.width, rt.y / containerSize.height);
                            PointF showLb = new PointF();
                            showLb.set(lb.x / containerSize.width, lb.y / containerSize.height);
                            PointF showRb = new PointF();
                            showRb.set(rb.x / containerSize.width, rb.y / containerSize.height);
                            mediaObject.setShowPointFs(showLt, showRt, showLb, showRb);
                        }
                        // Blur is interpolated only when both frames carry blur keyframes:
                        // intensity, inner radius and the centre point, all with the same ratio.
                        // The values go to the media's blur config, or to a new config built from
                        // the previous frame's blur type when the media has none.
                        BlurKeyframe prevBlur = prevObj.getBlurKeyframe();
                        BlurKeyframe nextBlur = nextObj.getBlurKeyframe();
                        if (prevBlur != null && nextBlur != null) {
                            float intensity = prevBlur.getIntensity()
                                    + (nextBlur.getIntensity() - prevBlur.getIntensity()) * ratio;
                            float innerRadius = prevBlur.getInnerRadius()
                                    + (nextBlur.getInnerRadius() - prevBlur.getInnerRadius()) * ratio;
                            float centerX = prevBlur.getCenterPointF().x
                                    + (nextBlur.getCenterPointF().x - prevBlur.getCenterPointF().x) * ratio;
                            float centerY = prevBlur.getCenterPointF().y
                                    + (nextBlur.getCenterPointF().y - prevBlur.getCenterPointF().y) * ratio;
                            VisualFilterConfig.BlurConfig blurConfig = mediaObject.getBlurConfig();
                            (blurConfig == null ? new VisualFilterConfig.BlurConfig(prevBlur.getBlurType())
                                    : blurConfig).setInnerRadius(innerRadius).setIntensity(intensity).setCenterPointF(centerX, centerY);
                            return;
                        }
                    }
                    return;
                }
            }
        }
    }

    /**
     * 按当前进度刷新 MOInfo 的编辑框
     */
    public void refreshMOView(int progress, EditDragView dragView, MOInfo info) {
        // Overlay refresh with the same snap-and-interpolate scheme, drawing the angle negated.
        // When no pair of frames encloses the playhead, including before the first or after the
        // last frame, it falls through to the stored show rect drawn at angle 0.
        if (editorListener != null && info != null && dragView != null && progress >= info.getStart() && progress <= info.getEnd()) {
            updateContainerSize();
            List<AnimationObject> animationList = info.getObject().getAnimationList();
            if (animationList != null && animationList.size() > 0) {
                AnimationObject prevObj = null;
                AnimationObject lastObj = null;
                AnimationObject nextObj = null;
                for (int i = 0; i < animationList.size(); i++) {
                    float frameAt = animationList.get(i).getAtTime() + TimeUtils.ms2s(info.getStart());
                    // 指针与关键帧重叠
                    if (Math.abs(TimeUtils.s2ms(frameAt) - progress) < 50) {
                        AnimationObject current = animationList.get(i);
                        RectF rectF = new RectF();
                        rectF.left = current.getRectPosition().left * containerSize.width;
                        rectF.right = current.getRectPosition().right * containerSize.width;
                        rectF.top = current.getRectPosition().top * containerSize.height;
                        rectF.bottom = current.getRectPosition().bottom * containerSize.height;
                        dragView.setData(rectF, -current.getRotate());
                        return;
                    }
                    if (TimeUtils.ms2s(progress) < frameAt) {
                        nextObj = animationList.get(i);
                        prevObj = lastObj;
                        break;
                    }
                    lastObj = animationList.get(i);
                }
                if (prevObj != null && nextObj != null) {
                    RectF rectPosition = prevObj.getRectPosition();
                    RectF rectPosition1 = nextObj.getRectPosition();
                    // For example, start 1000 ms, progress 2500, prev at 1 s and next at 2 s give
                    // (1.5 - 1) / 1 = 0.5.
                    float ratio = (TimeUtils.ms2s(progress - info.getStart()) - prevObj.getAtTime())
                            / (nextObj.getAtTime() - prevObj.getAtTime());
                    RectF rectF = new RectF();
                    rectF.left = (rectPosition.left + (rectPosition1.left - rectPosition.left) * ratio) * containerSize.width;
                    rectF.right = (rectPosition.right + (rectPosition1.right - rectPosition.right) * ratio) * containerSize.width;
                    rectF.top = (rectPosition.top + (rectPosition1.top - rectPosition.top) * ratio) * containerSize.height;
                    rectF.bottom = (rectPosition.bottom + (rectPosition1.bottom - rectPosition.bottom) * ratio) * containerSize.height;
                    dragView.setData(rectF, -(prevObj.getRotate() + (nextObj.getRotate() - prevObj.getRotate()) * ratio));
                    return;
                }
            }
            RectF showRectF = info.getShowRectF();
            int width = containerSize.width;
            int height = containerSize.height;
            dragView.setData(new RectF(width * showRectF.left, height * showRectF.top,
                    width * showRectF.right, height * showRectF.bottom), 0);
        }
    }

    /**
     * 按当前进度刷新画中画的编辑框
     */
    public void refreshCollageView(int progress, CollageInfo info, EditDragMediaView dragView) {
        // Picture-in-picture refresh. It hides the drag view for invisible items; otherwise it
        // interpolates the first animation group as refreshMediaView does, or draws the media's
        // static pose when there is no group.
        if (editorListener != null && info != null && dragView != null && progress >= info.getStart() && progress <= info.getEnd()) {
            if (!info.isVisible()) {
                dragView.setVisibility(View.GONE);
                return;
            }
            updateContainerSize();
            List<AnimationGroup> animGroupList = info.getMediaObject().getAnimGroupList();
            // ratio starts at 1 and keeps that value when the two frames are under 100 ms apart,
            // so the later frame's pose is shown.
            float ratio = 1;
            if (animGroupList != null && animGroupList.size() > 0) {
                List<AnimationObject> animationObjectList = animGroupList.get(0).getAnimationObjectList();
                // With a group but fewer than two frames, nothing is drawn; the static branch runs
                // only when there is no group at all.
                if (animationObjectList != null && animationObjectList.size() > 1) {
                    AnimationObject prevObj = null;
                    AnimationObject lastObj = null;
                    AnimationObject nextObj = null;
                    for (int i = 0; i < animationObjectList.size(); i++) {
                        float frameAt = animationObjectList.get(i).getAtTime() + TimeUtils.ms2s(info.getStart());
                        if (TimeUtils.ms2s(progress) < frameAt) {
                            nextObj = animationObjectList.get(i);
                            prevObj = lastObj;
                            break;
                        }
                        lastObj = animationObjectList.get(i);
                    }
                    if (prevObj != null && nextObj != null) {
                        float progressRatio = (TimeUtils.ms2s(progress - info.getStart()) - prevObj.getAtTime())
                                / (nextObj.getAtTime() - prevObj.getAtTime());
                        // 两个关键帧过近时直接取后一个
                        if (!(Math.abs(prevObj.getAtTime() - nextObj.getAtTime()) < TimeUtils.ms2s(100))) {
                            ratio = progressRatio;
                        }
                        float angle = prevObj.getRotate() + (nextObj.getRotate() - prevObj.getRotate()) * ratio;
                        if (info.getMediaObject().isShowByRectF()) {
                            RectF rectPosition = prevObj.getRectPosition();
                            RectF rectPosition1 = nextObj.getRectPosition();
                            RectF rectF = new RectF();
                            rectF.left = (rectPosition.left + (rectPosition1.left - rectPosition.left) * ratio) * containerSize.width;
                            rectF.right = (rectPosition.right + (rectPosition1.right - rectPosition.right) * ratio) * containerSize.width;
                            rectF.top = (rectPosition.top + (rectPosition1.top - rectPosition.top) * ratio) * containerSize.height;
                            rectF.bottom = (rectPosition.bottom + (rectPosition1.bottom - rectPosition.bottom) * ratio) * containerSize.height;
                            dragView.setData(rectF, -angle);
                            info.getMediaObject().setShowAngle((int) angle);
                            RectF showRectF = new RectF(rectF.left / containerSize.width, rectF.top / containerSize.height,
                                    rectF.right / containerSize.width, rectF.bottom / containerSize.height);
                            info.getMediaObject().setShowRectF(showRectF);
                        } else {
                            PointF lt = new PointF();
                            PointF rt = new PointF();
                            PointF rb = new PointF();
                            PointF lb = new PointF();
                            PointF prevLt = prevObj.getLt();
                            PointF nextLt = nextObj.getLt();
                            lt.set((prevLt.x + (nextLt.x - prevLt.x) * ratio) * containerSize.width,
                                    (prevLt.y + (nextLt.y - prevLt.y) * ratio) * containerSize.height);
                            PointF prevRt = prevObj.getRt();
                            PointF nextRt = nextObj.getRt();
                            rt.set((prevRt.x + (nextRt.x - prevRt.x) * ratio) * containerSize.width,
                                    (prevRt.y + (nextRt.y - prevRt.y) * ratio) * containerSize.height);
                            PointF prevRb = prevObj.getRb();
                            PointF nextRb = nextObj.getRb();
                            rb.set((prevRb.x + (nextRb.x - prevRb.x) * ratio) * containerSize.width,
                                    (prevRb.y + (nextRb.y - prevRb.y) * ratio) * containerSize.height);
                            PointF prevLb = prevObj.getLb();
                            PointF nextLb = nextObj.getLb();
                            lb.set((prevLb.x + (nextLb.x - prevLb.x) * ratio) * containerSize.width,
                                    (prevLb.y + (nextLb.y - prevLb.y) * ratio) * containerSize.height);
                            ArrayList<PointF> pointList = new ArrayList<>();
                            pointList.add(lt);
                            pointList.add(rt);
                            pointList.add(rb);
                            pointList.add(lb);
                            dragView.setData(pointList, -angle);
                            info.getMediaObject().setShowAngle((int) angle);
                            PointF showLt = new PointF();
                            showLt.set(lt.x / containerSize.width, lt.y / containerSize.height);
                            PointF showRt = new PointF();
                            showRt.set(rt.x / containerSize.width, rt.y / containerSize.height);
                            PointF showLb = new PointF();
                            showLb.set(lb.x / containerSize.width, lb.y / containerSize.height);
                            PointF showRb = new PointF();
                            showRb.set(rb.x / containerSize.width, rb.y / containerSize.height);
                            info.getMediaObject().setShowPointFs(showLt, showRt, showLb, showRb);
                        }
                        // Same blur interpolation as the main-track refresh, using the ratio
                        // chosen above.
                        BlurKeyframe prevBlur = prevObj.getBlurKeyframe();
                        BlurKeyframe nextBlur = nextObj.getBlurKeyframe();
                        if (prevBlur != null && nextBlur != null) {
                            float intensity = prevBlur.getIntensity()
                                    + (nextBlur.getIntensity() - prevBlur.getIntensity()) * ratio;
                            float innerRadius = prevBlur.getInnerRadius()
                                    + (nextBlur.getInnerRadius() - prevBlur.getInnerRadius()) * ratio;
                            float centerX = prevBlur.getCenterPointF().x
                                    + (nextBlur.getCenterPointF().x - prevBlur.getCenterPointF().x) * ratio;
                            float centerY = prevBlur.getCenterPointF().y
                                    + (nextBlur.getCenterPointF().y - prevBlur.getCenterPointF().y) * ratio;
                            VisualFilterConfig.BlurConfig blurConfig = info.getMediaObject().getBlurConfig();
                            (blurConfig == null ? new VisualFilterConfig.BlurConfig(prevBlur.getBlurType())
                                    : blurConfig).setInnerRadius(innerRadius).setIntensity(intensity).setCenterPointF(centerX, centerY);
                            return;
                        }
                    }
                    return;
                }
            } else {
                containerSize.set(editorListener.getContainer().getWidth(), editorListener.getContainer().getHeight());
                MediaObject mediaObject = info.getMediaObject();
                if (mediaObject.isShowByRectF()) {
                    RectF showRectF = mediaObject.getShowRectF();
                    // An empty show rect is replaced with the full frame (0,0)-(1,1), stored on
                    // the media, and mediaObject.refresh() is called before drawing.
                    if (showRectF.isEmpty()) {
                        // 设置默认值
                        showRectF = new RectF(0, 0, 1, 1);
                        mediaObject.setShowRectF(showRectF);
                        mediaObject.refresh();
                    }
                    int width = containerSize.width;
                    int height = containerSize.height;
                    dragView.setData(new RectF(showRectF.left * width, showRectF.top * height,
                            showRectF.right * width, showRectF.bottom * height), -mediaObject.getShowAngle());
                } else {
                    // Corner mode draws the media's four normalized corners scaled to pixels in
                    // lt, rt, rb, lb order, at the negated show angle.
                    ArrayList<PointF> pointList = new ArrayList<>();
                    pointList.add(new PointF(mediaObject.getLt().x * containerSize.width, mediaObject.getLt().y * containerSize.height));
                    pointList.add(new PointF(mediaObject.getRt().x * containerSize.width, mediaObject.getRt().y * containerSize.height));
                    pointList.add(new PointF(mediaObject.getRb().x * containerSize.width, mediaObject.getRb().y * containerSize.height));
                    pointList.add(new PointF(mediaObject.getLb().x * containerSize.width, mediaObject.getLb().y * containerSize.height));
                    dragView.setData(pointList, -mediaObject.getShowAngle());
                }
            }
        }
    }

    /**
     * 按当前进度刷新贴纸的编辑框
     */
    public void refreshStickerView(int progress, EditDragView dragView, StickerInfo info) {
        // Sticker refresh driven by the first caption lite object's keyframes. The drawn pixel
        // rect and the negated angle are also stored on the sticker as rectOriginal and
        // rotateAngle, which refreshFaceView and this method's fallback read back.
        if (editorListener != null && info != null && dragView != null && progress >= info.getStart() && progress <= info.getEnd()) {
            updateContainerSize();
            ArrayList<CaptionLiteObject> captionLiteObjects = info.getList();
            if (captionLiteObjects.size() > 0) {
                List<AnimationObject> animationList = captionLiteObjects.get(0).getAnimationList();
                if (animationList != null && animationList.size() > 0) {
                    AnimationObject prevObj = null;
                    AnimationObject lastObj = null;
                    AnimationObject nextObj = null;
                    for (int i = 0; i < animationList.size(); i++) {
                        float frameAt = animationList.get(i).getAtTime() + TimeUtils.ms2s(info.getStart());
                        // 指针与关键帧重叠
                        if (Math.abs(TimeUtils.s2ms(frameAt) - progress) < 50) {
                            AnimationObject current = animationList.get(i);
                            RectF rectF = new RectF();
                            rectF.left = current.getRectPosition().left * containerSize.width;
                            rectF.right = current.getRectPosition().right * containerSize.width;
                            rectF.top = current.getRectPosition().top * containerSize.height;
                            rectF.bottom = current.getRectPosition().bottom * containerSize.height;
                            // On a snap, the stored rectOriginal is in pixels, not normalized, and
                            // the stored angle is the negated frame rotation.
                            dragView.setData(rectF, -current.getRotate());
                            info.setRectOriginal(rectF);
                            info.setRotateAngle(-current.getRotate());
                            return;
                        }
                        if (TimeUtils.ms2s(progress) < frameAt) {
                            nextObj = animationList.get(i);
                            prevObj = lastObj;
                            break;
                        }
                        lastObj = animationList.get(i);
                    }
                    if (prevObj != null && nextObj != null) {
                        RectF rectPosition = prevObj.getRectPosition();
                        RectF rectPosition1 = nextObj.getRectPosition();
                        float ratio = (TimeUtils.ms2s(progress - info.getStart()) - prevObj.getAtTime())
                                / (nextObj.getAtTime() - prevObj.getAtTime());
                        RectF rectF = new RectF();
                        rectF.left = (rectPosition.left + (rectPosition1.left - rectPosition.left) * ratio) * containerSize.width;
                        rectF.right = (rectPosition.right + (rectPosition1.right - rectPosition.right) * ratio) * containerSize.width;
                        rectF.top = (rectPosition.top + (rectPosition1.top - rectPosition.top) * ratio) * containerSize.height;
                        rectF.bottom = (rectPosition.bottom + (rectPosition1.bottom - rectPosition.bottom) * ratio) * containerSize.height;
                        float angle = -(prevObj.getRotate() + (nextObj.getRotate() - prevObj.getRotate()) * ratio);
                        dragView.setData(rectF, angle);
                        info.setRectOriginal(rectF);
                        info.setRotateAngle(angle);
                        return;
                    }
                }
            }
            // The fallback redraws whatever pixel rect and angle were last stored on the sticker.
            // This covers stickers without frames and playheads outside every frame pair.
            dragView.setData(info.getRectOriginal(), info.getRotateAngle());
        }
    }

    /**
     * 刷新贴纸的人脸框
     */
    public void refreshFaceView(int progress, FaceView faceView, StickerInfo info) {
        // Shows the face frame only while the sticker's alpha is non-zero. It places the frame on
        // the pixel rect and angle last stored by refreshStickerView, so for a given progress it
        // reflects that method's latest run.
        if (editorListener != null && info != null && faceView != null && progress >= info.getStart() && progress <= info.getEnd()) {
            if (info.getAlpha() == 0) {
                faceView.setVisibility(View.GONE);
            } else {
                faceView.setVisibility(View.VISIBLE);
            }
            updateContainerSize();
            faceView.setCoreRect(info.getRectOriginal(), info.getRotateAngle());
        }
    }

    /**
     * 同步主动媒体的模糊关键帧
     *
     * @param mediaObject 主对象
     */
    public void syncMediaBlurFrame(MediaObject mediaObject, BlurKeyframe blurKeyframe, int[] times) {
        // Records a blur keyframe for the main-track media at the playhead. It does nothing when
        // the playhead is outside times, when the tag carries a preset animation, or when
        // rect-mode media has an empty show rect. Otherwise it loads rotateAngle and showRect and
        // updates with isSet true, so blur is recorded only on media that already has keyframes.
        if (mediaObject == null || !(times[0] <= editorListener.getCurrentPosition() && times[1] >= editorListener.getCurrentPosition())) {
            return;
        }
        VideoOb videoOb = (VideoOb) mediaObject.getTag();
        if (videoOb != null && videoOb.getAnimInfo() != null) {
            return;
        }
        rotateAngle = mediaObject.getShowAngle();
        if (mediaObject.isShowByRectF()) {
            RectF rect = mediaObject.getShowRectF();
            if (!rect.isEmpty()) {
                showRect.set(rect);
            } else {
                return;
            }
        }
        // No mask keyframe is passed, so a replaced frame keeps its old mask keyframe.
        updateMediaAnimation(mediaObject, null, blurKeyframe, times, true);

        mediaObject.refresh();
    }

    /**
     * 同步画中画的编辑框
     */
    public void applyCollageRect(EditDragView editDragView, CollageInfo collageInfo) {
        // Draws the picture-in-picture media's stored normalized rect in pixels at the negated
        // show angle, without consulting keyframes.
        updateContainerSize();
        int width = containerSize.width;
        int height = containerSize.height;
        RectF rectF = collageInfo.getMediaObject().getShowRectF();
        RectF coreRect = new RectF(rectF.left * width, rectF.top * height, rectF.right * width, rectF.bottom * height);
        editDragView.setData(coreRect, -collageInfo.getMediaObject().getShowAngle());
    }

    /**
     * 同步主动媒体的遮罩关键帧
     *
     * @param mediaObject 主对象
     */
    public void syncMediaFrame(MediaObject mediaObject, MaskObject.KeyFrame keyFrame, int[] times, boolean isSet) {
        // Entry point for main-track mask and position keyframes at the playhead, with the same
        // inclusive [times[0], times[1]] range guard as the blur variant.
        if (mediaObject == null || !(times[0] <= editorListener.getCurrentPosition() && times[1] >= editorListener.getCurrentPosition())) {
            return;
        }
        VideoOb videoOb = (VideoOb) mediaObject.getTag();
        if (videoOb != null) {
            // A preset animation and keyframes are not kept together here. An isSet call leaves
            // the preset alone and returns, while a toggle clears the preset's info, params and
            // position list before the keyframe is added.
            if (videoOb.getAnimInfo() != null) {
                if (isSet) {
                    return;
                }
                videoOb.setAnimInfo(null);
                videoOb.setAnimParam(null);
                // 清空移动关键帧
                mediaObject.setAnimationList(null);
            }
            // An imported morph likewise has its flag cleared and its position list dropped, so
            // the update starts from an empty list.
            if (videoOb.isImportMorph()) {
                videoOb.setImportMorph(false);
                mediaObject.setAnimationList(null);
            }
        }
        rotateAngle = mediaObject.getShowAngle();
        if (mediaObject.isShowByRectF()) {
            RectF rect = mediaObject.getShowRectF();
            if (!rect.isEmpty()) {
                // Rect-mode media need a non-empty show rect to position the keyframe; an empty
                // one aborts before any change.
                showRect.set(rect);
            } else {
                return;
            }
        }

        updateMediaAnimation(mediaObject, keyFrame, null, times, isSet);

        mediaObject.refresh();
    }

    /**
     * 按当前进度刷新字幕的编辑框
     */
    public void refreshWordExtView(int progress, EditDragView dragView, WordInfoExt info) {
        // Refresh for extended captions. Lite captions that are not hiding dashes show every
        // caption item's area as other areas. The keyframe list is then interpolated with a 50 ms
        // snap, as in the overlay path, but with the angle not negated, and the result is written
        // back. With a non-empty list the method returns even when no pair of frames encloses the
        // playhead.
        if (editorListener != null && info != null && dragView != null && progress >= info.getStart() && progress <= info.getEnd()) {
            updateContainerSize();
            int width = containerSize.width;
            int height = containerSize.height;
            boolean captionLite = info.getCaption().isCaptionLite();
            if (captionLite && !info.isHideDashed()) {
                ArrayList<CaptionItem> captionAll = info.getCaption().getCaptionAll();
                if (captionAll != null) {
                    ArrayList<AreaInfo> areaList = new ArrayList<>();
                    for (CaptionItem item : captionAll) {
                        areaList.add(new AreaInfo(item.getShowRect(), item.getAngle()));
                    }
                    dragView.setOtherAreaList(areaList);
                    dragView.setOtherShow(true);
                } else {
                    dragView.setOtherShow(false);
                }
            } else {
                dragView.setOtherShow(false);
            }
            List<AnimationObject> keyFrameAnimateList = info.getCaption().getKeyFrameAnimateList();
            if (keyFrameAnimateList != null && keyFrameAnimateList.size() > 0) {
                AnimationObject prevObj = null;
                AnimationObject lastObj = null;
                AnimationObject nextObj = null;
                for (int i = 0; i < keyFrameAnimateList.size(); i++) {
                    float frameAt = keyFrameAnimateList.get(i).getAtTime() + TimeUtils.ms2s(info.getStart());
                    // 指针与关键帧重叠
                    if (Math.abs(TimeUtils.s2ms(frameAt) - progress) < 50) {
                        AnimationObject current = keyFrameAnimateList.get(i);
                        RectF rectF = new RectF();
                        rectF.left = current.getRectPosition().left * containerSize.width;
                        rectF.right = current.getRectPosition().right * containerSize.width;
                        rectF.top = current.getRectPosition().top * containerSize.height;
                        rectF.bottom = current.getRectPosition().bottom * containerSize.height;
                        dragView.setData(rectF, current.getRotate());
                        return;
                    }
                    if (TimeUtils.ms2s(progress) < frameAt) {
                        nextObj = keyFrameAnimateList.get(i);
                        prevObj = lastObj;
                        break;
                    }
                    lastObj = keyFrameAnimateList.get(i);
                }
                if (prevObj != null && nextObj != null) {
                    RectF rectPosition = prevObj.getRectPosition();
                    RectF rectPosition1 = nextObj.getRectPosition();
                    float ratio = (TimeUtils.ms2s(progress - info.getStart()) - prevObj.getAtTime())
                            / (nextObj.getAtTime() - prevObj.getAtTime());
                    RectF rectF = new RectF();
                    rectF.left = (rectPosition.left + (rectPosition1.left - rectPosition.left) * ratio) * containerSize.width;
                    rectF.right = (rectPosition.right + (rectPosition1.right - rectPosition.right) * ratio) * containerSize.width;
                    rectF.top = (rectPosition.top + (rectPosition1.top - rectPosition.top) * ratio) * containerSize.height;
                    rectF.bottom = (rectPosition.bottom + (rectPosition1.bottom - rectPosition.bottom) * ratio) * containerSize.height;
                    float angle = prevObj.getRotate() + (nextObj.getRotate() - prevObj.getRotate()) * ratio;
                    dragView.setData(rectF, angle);
                    info.setShowRectF(new RectF(rectF.left / containerSize.width, rectF.top / containerSize.height,
                            rectF.right / containerSize.width, rectF.bottom / containerSize.height));
                    info.getCaption().setRotateCaption(angle);
                }
                return;
            }
            // Without keyframes the show rect goes to pixels and back, so it is stored again equal
            // apart from float rounding. The caption's rotation is set to the info angle.
            RectF showRectF = info.getShowRectF();
            float w = width;
            float h = height;
            RectF rectF = new RectF(showRectF.left * w, showRectF.top * h, showRectF.right * w, showRectF.bottom * h);
            dragView.setData(rectF, info.getAngle());
            info.setShowRectF(new RectF(rectF.left / w, rectF.top / h, rectF.right / w, rectF.bottom / h));
            info.getCaption().setRotateCaption(info.getAngle());
        }
    }

    /**
     * 同步涂鸦关键帧
     */
    public void updateDoodleKeyFrames(DoodleInfo info, boolean isSet) {
        // Doodle keyframes work in seconds throughout. The playhead is converted once and compared
        // inclusively with the timeline start and end, and the match tolerance is 100 ms expressed
        // as ms2s(100).
        float current = TimeUtils.ms2s(editorListener.getCurrentPosition());
        if (info != null && !(info.getTimeLineStart() > current) && !(info.getTimeLineEnd() < current)) {
            updateContainerSize();
            // The angle is truncated to int before it is stamped on frames, and the rect is loaded
            // from the doodle's show rect.
            rotateAngle = (int) info.getAngle();
            showRect.set(info.getShowRectF());
            ArrayList<AnimationObject> keyFrameList = info.getDoodle().getKeyFrameList();
            // An isSet call on a doodle with a null or empty frame list changes nothing.
            if (isSet && (keyFrameList == null || keyFrameList.size() < 1)) {
                return;
            }
            if (keyFrameList == null) {
                keyFrameList = new ArrayList<>();
            }
            int index = 1;
            AnimationObject oldObj = null;
            //查找相同时间轴的关键帧
            for (int i = 1; i < keyFrameList.size() - 1; i++) {
                AnimationObject tmpObj = keyFrameList.get(i);
                //关键帧时间轴与指针重叠
                if (Math.abs(current - tmpObj.getAtTime() - info.getTimeLineStart()) < TimeUtils.ms2s(100)) {
                    oldObj = tmpObj;
                    index = i;
                    break;
                }
            }
            float frameAt;
            if (oldObj == null) {
                // Offset into the doodle measured from its timeline start, in seconds.
                frameAt = current - info.getTimeLineStart();
            } else {
                frameAt = oldObj.getAtTime();
            }
            float duration = info.getDuration();
            // Same 0.01 s inset from both ends as the media paths, against the doodle's duration.
            if (frameAt <= 0) {
                frameAt = 0.01F;
            } else if (frameAt >= duration) {
                frameAt = duration - 0.01F;
            }
            AnimationObject animationObject = new AnimationObject(frameAt);
            animationObject.setRectPosition(showRect);
            animationObject.setRotate(rotateAngle);
            if (oldObj == null) {
                if (keyFrameList.size() > 0 || !isSet) {
                    keyFrameList.add(animationObject);
                }
            } else {
                if (isSet) {
                    keyFrameList.set(index, animationObject);
                } else {
                    // 如果相同时间轴的是第一个关键帧或者最后一个，则不处理
                    if (oldObj.getAtTime() <= 0 || oldObj.getAtTime() >= duration) {
                        return;
                    }
                    keyFrameList.remove(index);
                }
            }
            //只有一个动画，必须添加首尾动画
            if (keyFrameList.size() == 1) {
                AnimationObject beginObj = new AnimationObject(0);
                beginObj.setRectPosition(showRect);
                beginObj.setRotate(rotateAngle);
                // The first end frame already sits at the doodle's duration, the same time the
                // rebuild below uses.
                AnimationObject endObj = new AnimationObject(duration);
                endObj.setRectPosition(showRect);
                endObj.setRotate(rotateAngle);
                keyFrameList.add(beginObj);
                keyFrameList.add(endObj);
            }
            if (keyFrameList.size() > 2) {
                Collections.sort(keyFrameList,
                        (o1, o2) -> {
                            if (o1 != null && o2 != null) {
                                return o1.getAtTime() < o2.getAtTime() ? -1 : 1;
                            }
                            return 0;
                        });

                //更新首尾关键帧
                if (keyFrameList.size() >= 3) {
                    float oldAt = -1;
                    if (oldObj != null) {
                        oldAt = oldObj.getAtTime();
                    }
                    AnimationObject beginObj = null;
                    if (oldAt > 0) {
                        beginObj = new AnimationObject(0);
                        beginObj.setRectPosition(keyFrameList.get(1).getRectPosition());
                        beginObj.setRotate(keyFrameList.get(1).getRotate());
                        // Doodle boundary frames also copy scale from their neighbour, besides
                        // position and rotation.
                        beginObj.setScale(keyFrameList.get(1).getScale());
                    }
                    AnimationObject endObj = null;
                    if (oldAt < duration) {
                        endObj = new AnimationObject(duration);
                        AnimationObject tmpObj = keyFrameList.get(keyFrameList.size() - 2);
                        endObj.setRectPosition(tmpObj.getRectPosition());
                        endObj.setRotate(tmpObj.getRotate());
                        endObj.setScale(tmpObj.getScale());
                    }
                    if (beginObj != null) keyFrameList.set(0, beginObj);
                    if (endObj != null)
                        keyFrameList.set(keyFrameList.size() - 1, endObj);
                }

                // 关键帧角度同步处理，使相邻角度连续
                int preRotate = 0;
                // Each frame's angle is shifted by one 360 step when it differs from the previous,
                // already adjusted, angle by more than 180, so interpolation takes the short way
                // round. For example, 170 then -170 gives a difference of -340, so -170 becomes
                // 190. The first frame is compared with 0, so 270 becomes -90.
                for (int i = 0; i < keyFrameList.size(); i++) {
                    int curRotate = keyFrameList.get(i).getRotate();
                    int dValue = curRotate - preRotate;
                    if (dValue > 180) {
                        preRotate = curRotate - 360;
                        keyFrameList.get(i).setRotate(preRotate);
                    } else if (dValue < -180) {
                        preRotate = curRotate + 360;
                        keyFrameList.get(i).setRotate(preRotate);
                    } else {
                        preRotate = curRotate;
                    }
                }
            } else {
                keyFrameList.clear();
            }
            // The list is stored back on the doodle whether it is new, edited or cleared.
            info.getDoodle().setKeyFrameList(keyFrameList);
        }
    }

    /**
     * 按当前进度刷新字幕的编辑框
     */
    public void refreshWordView(int progress, EditDragView dragView, WordInfo info) {
        // Plain caption refresh with three sources in order: keyframes (two or more), else the
        // page animation segment that contains progress, else the caption's static show rect and
        // rotate angle. It draws only when one of them produced a rect.
        if (editorListener != null && info != null && dragView != null && progress >= info.getStart() && progress <= info.getEnd()) {
            updateContainerSize();
            List<AnimationObject> animationObjectList = info.getCaptionObject().getAnimationObjectList();
            List<IAnim> animList = info.getAnimList();
            float angle = 0;
            RectF rectF = null;
            if (animationObjectList != null && animationObjectList.size() > 1) {
                AnimationObject prevObj = null;
                AnimationObject nextObj = null;
                // prev is the last frame at or before the playhead; there is no 50 ms snap. With
                // the playhead before the first frame, nothing is drawn.
                for (int i = 0; i < animationObjectList.size(); i++) {
                    float frameAt = animationObjectList.get(i).getAtTime() + TimeUtils.ms2s(info.getStart());
                    if (TimeUtils.ms2s(progress) < frameAt) {
                        nextObj = animationObjectList.get(i);
                        break;
                    }
                    prevObj = animationObjectList.get(i);
                }
                if (prevObj != null && nextObj != null) {
                    RectF rectPosition = prevObj.getRectPosition();
                    RectF rectPosition1 = nextObj.getRectPosition();
                    float ratio = (TimeUtils.ms2s(progress - info.getStart()) - prevObj.getAtTime())
                            / (nextObj.getAtTime() - prevObj.getAtTime());
                    rectF = new RectF();
                    rectF.left = (rectPosition.left + (rectPosition1.left - rectPosition.left) * ratio) * containerSize.width;
                    rectF.right = (rectPosition.right + (rectPosition1.right - rectPosition.right) * ratio) * containerSize.width;
                    rectF.top = (rectPosition.top + (rectPosition1.top - rectPosition.top) * ratio) * containerSize.height;
                    rectF.bottom = (rectPosition.bottom + (rectPosition1.bottom - rectPosition.bottom) * ratio) * containerSize.height;
                    angle = -(prevObj.getRotate() + (nextObj.getRotate() - prevObj.getRotate()) * ratio);
                }
            } else if (animList != null && animList.size() > 0) {
                int size = animList.size();
                for (int i = 0; i < size; i++) {
                    IAnim anim = animList.get(i);
                    // Segments are half-open [lineFrom, lineTo) in milliseconds, and the ratio is
                    // the elapsed part over anim.getDuration(). For example, lineFrom 1000,
                    // duration 500 and progress 1250 give 0.5.
                    if (anim.getLineFrom() <= progress && progress < anim.getLineTo()) {
                        float animRatio = (progress - anim.getLineFrom() + 0.0F) / anim.getDuration();
                        angle = anim.getCurrentAngle(animRatio);
                        rectF = anim.getCurrentRect(animRatio);
                        break;
                    }
                }
            } else {
                RectF showRectF = info.getCaptionObject().getShowRectF();
                int width = containerSize.width;
                int height = containerSize.height;
                rectF = new RectF(showRectF.left * width, showRectF.top * height,
                        showRectF.right * width, showRectF.bottom * height);
                angle = info.getRotateAngle();
            }
            if (rectF != null) {
                dragView.setData(rectF, angle);
            }
        }
    }

    /**
     * 按当前进度刷新样式字幕的编辑框
     */
    public void refreshTemplateView(int progress, EditDragView dragView, WordTemplateInfo info) {
        // Template caption refresh, identical to refreshWordExtView except that lite captions show
        // their other areas without a hide-dashed check.
        if (editorListener != null && info != null && dragView != null && progress >= info.getStart() && progress <= info.getEnd()) {
            updateContainerSize();
            int width = containerSize.width;
            int height = containerSize.height;
            boolean captionLite = info.getCaption().isCaptionLite();
            if (captionLite) {
                ArrayList<CaptionItem> captionAll = info.getCaption().getCaptionAll();
                if (captionAll != null) {
                    ArrayList<AreaInfo> areaList = new ArrayList<>();
                    for (CaptionItem item : captionAll) {
                        areaList.add(new AreaInfo(item.getShowRect(), item.getAngle()));
                    }
                    dragView.setOtherAreaList(areaList);
                    dragView.setOtherShow(true);
                } else {
                    dragView.setOtherShow(false);
                }
            } else {
                dragView.setOtherShow(false);
            }
            List<AnimationObject> keyFrameAnimateList = info.getCaption().getKeyFrameAnimateList();
            if (keyFrameAnimateList != null && keyFrameAnimateList.size() > 0) {
                AnimationObject prevObj = null;
                AnimationObject lastObj = null;
                AnimationObject nextObj = null;
                for (int i = 0; i < keyFrameAnimateList.size(); i++) {
                    float frameAt = keyFrameAnimateList.get(i).getAtTime() + TimeUtils.ms2s(info.getStart());
                    // 指针与关键帧重叠
                    if (Math.abs(TimeUtils.s2ms(frameAt) - progress) < 50) {
                        AnimationObject current = keyFrameAnimateList.get(i);
                        RectF rectF = new RectF();
                        rectF.left = current.getRectPosition().left * containerSize.width;
                        rectF.right = current.getRectPosition().right * containerSize.width;
                        rectF.top = current.getRectPosition().top * containerSize.height;
                        rectF.bottom = current.getRectPosition().bottom * containerSize.height;
                        dragView.setData(rectF, current.getRotate());
                        return;
                    }
                    if (TimeUtils.ms2s(progress) < frameAt) {
                        nextObj = keyFrameAnimateList.get(i);
                        prevObj = lastObj;
                        break;
                    }
                    lastObj = keyFrameAnimateList.get(i);
                }
                if (prevObj != null && nextObj != null) {
                    RectF rectPosition = prevObj.getRectPosition();
                    RectF rectPosition1 = nextObj.getRectPosition();
                    float ratio = (TimeUtils.ms2s(progress - info.getStart()) - prevObj.getAtTime())
                            / (nextObj.getAtTime() - prevObj.getAtTime());
                    RectF rectF = new RectF();
                    rectF.left = (rectPosition.left + (rectPosition1.left - rectPosition.left) * ratio) * containerSize.width;
                    rectF.right = (rectPosition.right + (rectPosition1.right - rectPosition.right) * ratio) * containerSize.width;
                    rectF.top = (rectPosition.top + (rectPosition1.top - rectPosition.top) * ratio) * containerSize.height;
                    rectF.bottom = (rectPosition.bottom + (rectPosition1.bottom - rectPosition.bottom) * ratio) * containerSize.height;
                    float angle = prevObj.getRotate() + (nextObj.getRotate() - prevObj.getRotate()) * ratio;
                    dragView.setData(rectF, angle);
                    info.setShowRectF(new RectF(rectF.left / containerSize.width, rectF.top / containerSize.height,
                            rectF.right / containerSize.width, rectF.bottom / containerSize.height));
                    info.getCaption().setRotateCaption(angle);
                }
                return;
            }
            RectF showRectF = info.getShowRectF();
            float w = width;
            float h = height;
            RectF rectF = new RectF(showRectF.left * w, showRectF.top * h, showRectF.right * w, showRectF.bottom * h);
            dragView.setData(rectF, info.getAngle());
            info.setShowRectF(new RectF(rectF.left / w, rectF.top / h, rectF.right / w, rectF.bottom / h));
            info.getCaption().setRotateCaption(info.getAngle());
        }
    }

    /**
     * 同步主动媒体的动画
     *
     * @param mediaObject 主对象
     */
    public void syncMediaKeyFrame(MediaObject mediaObject, int[] times, boolean isSet) {
        // Position-only main-track keyframe. A null mask keyframe is forwarded, so a replaced
        // frame keeps its mask data.
        syncMediaFrame(mediaObject, null, times, isSet);
    }

    /**
     * 同步画中画的模糊关键帧
     *
     * @param object 主对象
     */
    public void syncCollageBlur(CollageInfo object, BlurKeyframe blurKeyframe) {
        // Picture-in-picture blur keyframe at the playhead within [start, end]. An empty show rect
        // is first replaced with the full frame and stored; the update then runs with isSet true,
        // so only collages that already have frames take the blur.
        if (object == null || !(object.getStart() <= editorListener.getCurrentPosition() && object.getEnd() >= editorListener.getCurrentPosition())) {
            return;
        }
        final MediaObject mediaObject = object.getMediaObject();
        rotateAngle = mediaObject.getShowAngle();
        if (mediaObject.isShowByRectF()) {
            RectF rect = mediaObject.getShowRectF();
            if (rect.isEmpty()) {
                rect = new RectF(0, 0, 1, 1);
                mediaObject.setShowRectF(rect);
            }
            showRect.set(rect);
        }
        updateCollageAnimation(object, null, blurKeyframe, true);
    }

    /**
     * 同步画中画的遮罩关键帧
     *
     * @param object 主对象
     */
    public void syncCollageFrame(CollageInfo object, MaskObject.KeyFrame keyFrame, boolean isSet) {
        // Picture-in-picture mask and position keyframe entry, with the same range guard and
        // empty-rect default as the blur variant. An imported morph is dropped before the update,
        // so keyframes start from an empty list.
        if (object == null || !(object.getStart() <= editorListener.getCurrentPosition() && object.getEnd() >= editorListener.getCurrentPosition())) {
            return;
        }
        final MediaObject mediaObject = object.getMediaObject();
        rotateAngle = mediaObject.getShowAngle();
        if (mediaObject.isShowByRectF()) {
            RectF rect = mediaObject.getShowRectF();
            if (rect.isEmpty()) {
                rect = new RectF(0, 0, 1, 1);
                mediaObject.setShowRectF(rect);
            }
            showRect.set(rect);
        }
        if (object.isImportMorph()) {
            object.setImportMorph(false);
            // 清空移动关键帧
            object.getMediaObject().setAnimationList(null);
        }
        updateCollageAnimation(object, keyFrame, null, isSet);
    }

    /**
     * 同步主动媒体的动画
     *
     * @param object 主对象
     */
    public void syncCollageKeyFrame(CollageInfo object, boolean isSet) {
        // Forwards a null mask keyframe, giving a position-only keyframe for picture-in-picture.
        syncCollageFrame(object, null, isSet);
    }

    /**
     * 分割媒体时拆分关键帧
     *
     * @param mediaObject       分割前的媒体，保留前半部分的关键帧
     * @param destMediaObject   分割后生成的媒体
     */
    public void splitMediaAnimation(MediaObject mediaObject, MediaObject destMediaObject) {
        // 取第一个动画组
        List<AnimationGroup> animGroupList = mediaObject.getAnimGroupList();
        // Splits the first group's interior frames at mediaObject.getDuration(), taken as the
        // first part's length. Frames before it stay, and frames at or after it are shifted back
        // by that length for the new media. For example, duration 4 with frames at 1, 5 and 6
        // keeps [1] and moves [1, 2]. Each non-empty part is wrapped in frames at 0 and at its own
        // duration; an empty part gets null.
        if (animGroupList != null && animGroupList.size() > 0) {
            List<AnimationObject> animationList = animGroupList.get(0).getAnimationObjectList();
            List<AnimationObject> animationList1 = new ArrayList<>();
            List<AnimationObject> animationList2 = new ArrayList<>();
            for (int i = 1; i < animationList.size() - 1; i++) {
                AnimationObject animationObject = animationList.get(i);
                if (animationObject.getAtTime() >= mediaObject.getDuration()) {
                    // The frame object itself is shifted and moved into the second list, not
                    // copied.
                    animationObject.setAtTime(animationObject.getAtTime() - mediaObject.getDuration());
                    animationList2.add(animationObject);
                } else {
                    animationList1.add(animationObject);
                }
            }
            if (animationList1.size() > 0) {
                AnimationObject oldObj = animationList1.get(0);
                AnimationObject beginObj = new AnimationObject(0);
                if (mediaObject.isShowByRectF()) {
                    beginObj.setRectPosition(oldObj.getRectPosition());
                } else {
                    PointF lt = new PointF();
                    lt.set(oldObj.getLt());
                    PointF rt = new PointF();
                    rt.set(oldObj.getRt());
                    PointF lb = new PointF();
                    lb.set(oldObj.getLb());
                    PointF rb = new PointF();
                    rb.set(oldObj.getRb());

                    beginObj.setShowPointFs(lt, rt, lb, rb);
                }
                beginObj.setRotate(oldObj.getRotate());
                oldObj = animationList1.get(animationList1.size() - 1);
                AnimationObject endObj = new AnimationObject(mediaObject.getDuration());
                if (mediaObject.isShowByRectF()) {
                    endObj.setRectPosition(oldObj.getRectPosition());
                } else {
                    PointF lt = new PointF();
                    lt.set(oldObj.getLt());
                    PointF rt = new PointF();
                    rt.set(oldObj.getRt());
                    PointF lb = new PointF();
                    lb.set(oldObj.getLb());
                    PointF rb = new PointF();
                    rb.set(oldObj.getRb());

                    endObj.setShowPointFs(lt, rt, lb, rb);
                }
                endObj.setRotate(oldObj.getRotate());
                animationList1.add(0, beginObj);
                animationList1.add(endObj);
                mediaObject.setAnimationList(animationList1);
            } else {
                mediaObject.setAnimationList(null);
            }
            if (animationList2.size() > 0) {
                AnimationObject oldObj = animationList2.get(0);
                AnimationObject beginObj = new AnimationObject(0);
                if (mediaObject.isShowByRectF()) {
                    beginObj.setRectPosition(oldObj.getRectPosition());
                } else {
                    PointF lt = new PointF();
                    lt.set(oldObj.getLt());
                    PointF rt = new PointF();
                    rt.set(oldObj.getRt());
                    PointF lb = new PointF();
                    lb.set(oldObj.getLb());
                    PointF rb = new PointF();
                    rb.set(oldObj.getRb());

                    beginObj.setShowPointFs(lt, rt, lb, rb);
                }
                beginObj.setRotate(oldObj.getRotate());
                oldObj = animationList2.get(animationList2.size() - 1);
                AnimationObject endObj = new AnimationObject(destMediaObject.getDuration());
                // Both parts use the source media's display mode to choose between rect and
                // corners.
                if (mediaObject.isShowByRectF()) {
                    endObj.setRectPosition(oldObj.getRectPosition());
                } else {
                    PointF lt = new PointF();
                    lt.set(oldObj.getLt());
                    PointF rt = new PointF();
                    rt.set(oldObj.getRt());
                    PointF lb = new PointF();
                    lb.set(oldObj.getLb());
                    PointF rb = new PointF();
                    rb.set(oldObj.getRb());

                    endObj.setShowPointFs(lt, rt, lb, rb);
                }
                endObj.setRotate(oldObj.getRotate());
                animationList2.add(0, beginObj);
                animationList2.add(endObj);
                destMediaObject.setAnimationList(animationList2);
            } else {
                destMediaObject.setAnimationList(null);
            }
        }
    }

    /**
     * 更新 MOInfo 动画的关键帧
     */
    public void updateMOKeyFrames(MOInfo mo, boolean isSet) {
        // Overlay keyframe toggle or update at the playhead within [start, end]. Rotation is fixed
        // at 0 and the duration comes from TimeUtils.durationToSeconds(getDuration()). Offsets
        // clamp to [0, duration], and after the usual match, edit and boundary rebuild the angles
        // are unwrapped before the list is stored.
        if (mo != null && mo.getStart() <= editorListener.getCurrentPosition() && mo.getEnd() >= editorListener.getCurrentPosition()) {
            showRect.set(mo.getShowRectF());
            rotateAngle = 0;
            final List<AnimationObject> animationList = mo.getObject()
                    .getAnimationList();
            if (animationList != null && animationList.size() > 0 || !isSet) {
                int index = 1;
                AnimationObject oldObj = null;
                List<AnimationObject> objectList;
                if (animationList == null) {
                    objectList = new ArrayList<>();
                } else {
                    objectList = animationList;
                }

                //查找相同时间轴的关键帧
                float offset = 0;
                for (int i = 1; i < objectList.size() - 1; i++) {
                    oldObj = objectList.get(i);
                    offset = oldObj.getAtTime();
                    //关键帧时间轴与指针重叠
                    if (Math.abs(editorListener.getCurrentPosition() - TimeUtils.s2ms(offset) - mo.getStart()) < 100) {
                        index = i;
                        break;
                    }
                    oldObj = null;
                }
                if (oldObj == null) {
                    offset = TimeUtils.ms2s(editorListener.getCurrentPosition() - mo.getStart());
                }
                if (offset <= 0) {
                    offset = 0;
                } else if (offset >= TimeUtils.durationToSeconds(mo.getDuration())) {
                    offset = TimeUtils.durationToSeconds(mo.getDuration());
                }

                AnimationObject animationObject = new AnimationObject(offset);
                animationObject.setRectPosition(showRect);
                // 角度取反
                animationObject.setRotate(-rotateAngle);

                if (oldObj == null) {
                    if (objectList.size() > 0 || !isSet) {
                        objectList.add(animationObject);
                    }
                } else {
                    if (isSet) {
                        objectList.set(index, animationObject);
                    } else {
                        // 如果相同时间轴的是第一个关键帧或者最后一个，则不处理
                        if(oldObj.getAtTime() < 0 || oldObj.getAtTime() > TimeUtils.durationToSeconds(mo.getDuration())) {
                            return;
                        }
                        objectList.remove(index);
                    }
                }
                //只有一个动画，必须添加首尾动画
                if (objectList.size() == 1) {
                    // 首
                    AnimationObject beginObj = new AnimationObject(0);
                    beginObj.setRectPosition(showRect);
                    beginObj.setRotate(-rotateAngle);

                    // The first end frame is at (end - start) in seconds; the rebuild below then
                    // moves the end to the converted duration.
                    AnimationObject endObj = new AnimationObject(TimeUtils.ms2s(mo.getEnd() - mo.getStart()));
                    endObj.setRectPosition(showRect);
                    endObj.setRotate(-rotateAngle);

                    objectList.add(beginObj);
                    objectList.add(endObj);
                }
                if (objectList.size() > 2) {
                    Collections.sort(objectList,
                            (o1, o2) -> {
                                if (o1 != null && o2 != null) {
                                    return o1.getAtTime() < o2.getAtTime() ? -1 : 1;
                                }
                                return 0;
                            });

                    //更新首关键帧，若是添加首关键帧则默认值为第2个关键帧的值，若是第一个首关键帧则可添加
                    if (objectList.size() >= 3) {
                        AnimationObject tmpObj = null;
                        //非首关键帧编辑
                        float oldAt = -1;
                        if (oldObj != null) {
                            oldAt = oldObj.getAtTime();
                        }
                        if (oldAt > 0) {
                            tmpObj = new AnimationObject(0);
                            tmpObj.setRectPosition(objectList.get(1)
                                    .getRectPosition());
                            tmpObj.setRotate(objectList.get(1)
                                    .getRotate());
                        }
                        //更新尾关键帧，若是添加尾关键帧则默认值为倒数第2个关键帧的值，若是尾关键帧则可添加
                        AnimationObject endObj = null;
                        if (oldAt < TimeUtils.durationToSeconds(mo.getDuration())) {
                            endObj = new AnimationObject(TimeUtils.durationToSeconds(mo.getDuration()));
                            endObj.setRectPosition(objectList.get(objectList.size() - 2)
                                    .getRectPosition());
                            endObj.setRotate(objectList.get(objectList.size() - 2)
                                    .getRotate());
                        }
                        if (tmpObj != null) objectList.set(0, tmpObj);
                        if (endObj != null)
                            objectList.set(objectList.size() - 1, endObj);
                    }
                } else {
                    objectList.clear();
                }

                // 关键帧角度同步处理，使相邻角度连续
                int preRotate = 0;
                // Same single-step 360 unwrapping as the doodle path. New frames here carry
                // rotation 0, so only angles already in the list can be shifted.
                for (int i = 0; i < objectList.size(); i++) {
                    int curRotate = objectList.get(i)
                            .getRotate();
                    int dValue = curRotate - preRotate;
                    if (dValue > 180) {
                        preRotate = curRotate - 360;
                        objectList.get(i)
                                .setRotate(preRotate);
                    } else if (dValue < -180) {
                        preRotate = curRotate + 360;
                        objectList.get(i)
                                .setRotate(preRotate);
                    } else {
                        preRotate = curRotate;
                    }
                }

                mo.getObject()
                        .setAnimationList(objectList);
            }
        }
    }

    /**
     * Plain caption entry. After loading angle and rect, an isSet call on a caption with a page
     * animation rebuilds that animation instead of touching keyframes. A toggle, or an isSet call
     * with frames present, edits keyframes through updateWordAnimation; otherwise nothing happens.
     */
    public void updateWordKeyFrames(WordInfo mo, boolean isSet) {
        if (mo != null && mo.getStart() <= editorListener.getCurrentPosition() && mo.getEnd() >= editorListener.getCurrentPosition()) {
            rotateAngle = (int) mo.getRotateAngle();
            showRect.set(mo.getCaptionObject().getShowRectF());
            final List<AnimationObject> animationList = mo.getCaptionObject().getAnimationObjectList();
            if (isSet && mo.getCaptionAnimation() != null) {
                applyCaptionAnimation(mo);
            } else if (!isSet || animationList != null && animationList.size() > 0) {
                updateWordAnimation(mo, isSet);
            }
        }
    }

    /**
     * 同步字幕关键帧
     */
    public void updateWordExtKeyFrames(WordInfoExt wordInfo, boolean isSet) {
        // Extended caption keyframes follow the overlay scheme, with the caption's millisecond
        // duration converted by ms2s. Each frame records scale from the caption and alpha from its
        // caption item, and rebuilt boundaries copy both from their neighbours.
        if (wordInfo == null || !(wordInfo.getStart() <= editorListener.getCurrentPosition() && editorListener.getCurrentPosition() <= wordInfo.getEnd())) {
            return;
        }
        RectF showRectF = wordInfo.getShowRectF();
        if (showRectF.isEmpty()) {
            // 设置默认值
            showRectF = new RectF(0, 0, 1, 1);
            wordInfo.setShowRectF(showRectF);
        }
        showRect.set(showRectF);
        // rotateAngle holds the negated info angle truncated to int, so frames storing
        // -rotateAngle end up with the caption's angle. For example, 30.7 becomes -30 here and 30
        // on the frame.
        rotateAngle = (int) -wordInfo.getAngle();
        final List<AnimationObject> animationList = wordInfo.getCaption().getKeyFrameAnimateList();
        if (animationList != null && animationList.size() > 0 || !isSet) {
            int index = 1;
            AnimationObject oldObj = null;
            List<AnimationObject> objectList;
            if (animationList == null) {
                objectList = new ArrayList<>();
            } else {
                objectList = animationList;
            }

            //查找相同时间轴的关键帧
            float value = 0;
            for (int i = 1; i < objectList.size() - 1; i++) {
                oldObj = objectList.get(i);
                value = oldObj.getAtTime();
                //关键帧时间轴与指针重叠
                if (Math.abs(editorListener.getCurrentPosition() - TimeUtils.s2ms(value)
                        - wordInfo.getStart()) < 100) {
                    index = i;
                    break;
                }
                oldObj = null;
            }
            if (oldObj == null) {
                value = TimeUtils.ms2s(editorListener.getCurrentPosition() - wordInfo.getStart());
            }
            if (value <= 0) {
                value = 0;
            } else if (value >= TimeUtils.ms2s(wordInfo.getDuration())) {
                value = TimeUtils.ms2s(wordInfo.getDuration());
            }

            AnimationObject animationObject = new AnimationObject(value);
            animationObject.setRectPosition(showRect);
            // 角度取反
            animationObject.setRotate(-rotateAngle);
            // Scale and alpha are captured from the caption at edit time, so a replaced frame
            // takes the current values rather than keeping the old ones.
            animationObject.setScale(wordInfo.getCaption().getScale());
            animationObject.setAlpha(wordInfo.getCaptionItem().getAlpha());

            if (oldObj == null) {
                if (objectList.size() > 0 || !isSet) {
                    objectList.add(animationObject);
                }
            } else {
                if (isSet) {
                    objectList.set(index, animationObject);
                } else {
                    // 如果相同时间轴的是第一个关键帧或者最后一个，则不处理
                    if(oldObj.getAtTime() < 0 || oldObj.getAtTime() > TimeUtils.ms2s(wordInfo.getDuration())) {
                        return;
                    }
                    objectList.remove(index);
                }
            }
            //只有一个动画，必须添加首尾动画
            if (objectList.size() == 1) {
                // 首
                AnimationObject beginObj = new AnimationObject(0);
                beginObj.setRectPosition(showRect);
                beginObj.setRotate(-rotateAngle);
                beginObj.setScale(wordInfo.getCaption().getScale());
                beginObj.setAlpha(wordInfo.getCaptionItem().getAlpha());
                // The first end frame is at (end - start) in seconds; the rebuild below moves the
                // end to ms2s(getDuration()).
                AnimationObject endObj = new AnimationObject(TimeUtils.ms2s(wordInfo.getEnd() - wordInfo.getStart()));
                endObj.setRectPosition(showRect);
                endObj.setRotate(-rotateAngle);
                endObj.setScale(wordInfo.getCaption().getScale());
                endObj.setAlpha(wordInfo.getCaptionItem().getAlpha());
                objectList.add(beginObj);
                objectList.add(endObj);
            }
            if (objectList.size() > 2) {
                Collections.sort(objectList,
                        (o1, o2) -> {
                            if (o1 != null && o2 != null) {
                                return o1.getAtTime() < o2.getAtTime() ? -1 : 1;
                            }
                            return 0;
                        });

                //更新首关键帧，若是添加首关键帧则默认值为第2个关键帧的值，若是第一个首关键帧则可添加
                if (objectList.size() >= 3) {
                    AnimationObject tmpObj = null;
                    //非首关键帧编辑
                    float oldAt = -1;
                    if (oldObj != null) {
                        oldAt = oldObj.getAtTime();
                    }
                    if (oldAt > 0) {
                        tmpObj = new AnimationObject(0);
                        tmpObj.setRectPosition(objectList.get(1)
                                .getRectPosition());
                        tmpObj.setRotate(objectList.get(1)
                                .getRotate());
                        tmpObj.setScale(objectList.get(1)
                                .getScale());
                        tmpObj.setAlpha(objectList.get(1)
                                .getAlpha());
                    }
                    //更新尾关键帧，若是添加尾关键帧则默认值为倒数第2个关键帧的值，若是尾关键帧则可添加
                    AnimationObject endObj = null;
                    // The end boundary is rebuilt on any insert (oldAt -1) and on edits of frames
                    // before the end, copying the penultimate frame's position, rotation, scale
                    // and alpha.
                    if (oldAt < TimeUtils.ms2s(wordInfo.getDuration())) {
                        endObj = new AnimationObject(TimeUtils.ms2s(wordInfo.getDuration()));
                        endObj.setRectPosition(objectList.get(objectList.size() - 2)
                                .getRectPosition());
                        endObj.setRotate(objectList.get(objectList.size() - 2)
                                .getRotate());
                        endObj.setScale(objectList.get(objectList.size() - 2)
                                .getScale());
                        endObj.setAlpha(objectList.get(objectList.size() - 2)
                                .getAlpha());
                    }
                    if (tmpObj != null) objectList.set(0, tmpObj);
                    if (endObj != null)
                        objectList.set(objectList.size() - 1, endObj);
                }
            } else {
                objectList.clear();
            }

            // 关键帧角度同步处理，使相邻角度连续
            int preRotate = 0;
            for (int i = 0; i < objectList.size(); i++) {
                int curRotate = objectList.get(i)
                        .getRotate();
                int dValue = curRotate - preRotate;
                if (dValue > 180) {
                    preRotate = curRotate - 360;
                    objectList.get(i)
                            .setRotate(preRotate);
                } else if (dValue < -180) {
                    preRotate = curRotate + 360;
                    objectList.get(i)
                            .setRotate(preRotate);
                } else {
                    preRotate = curRotate;
                }
            }

            wordInfo.getCaption().setKeyAnimate(objectList);

        }
    }

    /**
     * 样式字幕关键帧同步
     */
    public void updateTemplateKeyFrames(WordTemplateInfo mo, boolean isSet) {
        // Template caption version of the extended-caption update. It is identical except that an
        // empty rect is set through refreshShow and frames carry scale but no alpha.
        if (mo == null || !(mo.getStart() <= editorListener.getCurrentPosition() && editorListener.getCurrentPosition() <= mo.getEnd())) {
            return;
        }
        RectF showRectF = mo.getShowRectF();
        if (showRectF.isEmpty()) {
            // 设置默认值
            showRectF = new RectF(0, 0, 1, 1);
            mo.refreshShow(showRectF);
        }
        showRect.set(showRectF);
        // Same negated, truncated angle as the extended caption, so stored frames hold the
        // template's own angle.
        rotateAngle = (int) -mo.getAngle();
        final List<AnimationObject> animationList = mo.getCaption().getKeyFrameAnimateList();
        if (animationList != null && animationList.size() > 0 || !isSet) {
            int index = 1;
            AnimationObject oldObj = null;
            List<AnimationObject> objectList;
            if (animationList == null) {
                objectList = new ArrayList<>();
            } else {
                objectList = animationList;
            }

            //查找相同时间轴的关键帧
            float value = 0;
            for (int i = 1; i < objectList.size() - 1; i++) {
                oldObj = objectList.get(i);
                value = oldObj.getAtTime();
                //关键帧时间轴与指针重叠
                if (Math.abs(editorListener.getCurrentPosition() - TimeUtils.s2ms(value)
                        - mo.getStart()) < 100) {
                    index = i;
                    break;
                }
                oldObj = null;
            }
            if (oldObj == null) {
                value = TimeUtils.ms2s(editorListener.getCurrentPosition() - mo.getStart());
            }
            if (value <= 0) {
                value = 0;
            } else if (value >= TimeUtils.ms2s(mo.getDuration())) {
                value = TimeUtils.ms2s(mo.getDuration());
            }

            AnimationObject animationObject = new AnimationObject(value);
            animationObject.setRectPosition(showRect);
            // 角度取反
            animationObject.setRotate(-rotateAngle);
            // Frames take the caption's current scale; the boundaries rebuilt below copy scale
            // from their neighbours.
            animationObject.setScale(mo.getCaption().getScale());

            if (oldObj == null) {
                if (objectList.size() > 0 || !isSet) {
                    objectList.add(animationObject);
                }
            } else {
                if (isSet) {
                    objectList.set(index, animationObject);
                } else {
                    // 如果相同时间轴的是第一个关键帧或者最后一个，则不处理
                    if(oldObj.getAtTime() < 0 || oldObj.getAtTime() > TimeUtils.ms2s(mo.getDuration())) {
                        return;
                    }
                    objectList.remove(index);
                }
            }
            //只有一个动画，必须添加首尾动画
            if (objectList.size() == 1) {
                // 首
                AnimationObject beginObj = new AnimationObject(0);
                beginObj.setRectPosition(showRect);
                beginObj.setRotate(-rotateAngle);
                beginObj.setScale(mo.getCaption().getScale());
                AnimationObject endObj = new AnimationObject(TimeUtils.ms2s(mo.getEnd() - mo.getStart()));
                endObj.setRectPosition(showRect);
                endObj.setRotate(-rotateAngle);
                endObj.setScale(mo.getCaption().getScale());
                objectList.add(beginObj);
                objectList.add(endObj);
            }
            if (objectList.size() > 2) {
                Collections.sort(objectList,
                        (o1, o2) -> {
                            if (o1 != null && o2 != null) {
                                return o1.getAtTime() < o2.getAtTime() ? -1 : 1;
                            }
                            return 0;
                        });

                //更新首关键帧，若是添加首关键帧则默认值为第2个关键帧的值，若是第一个首关键帧则可添加
                if (objectList.size() >= 3) {
                    AnimationObject tmpObj = null;
                    //非首关键帧编辑
                    float oldAt = -1;
                    if (oldObj != null) {
                        oldAt = oldObj.getAtTime();
                    }
                    if (oldAt > 0) {
                        tmpObj = new AnimationObject(0);
                        tmpObj.setRectPosition(objectList.get(1)
                                .getRectPosition());
                        tmpObj.setRotate(objectList.get(1)
                                .getRotate());
                        tmpObj.setScale(objectList.get(1)
                                .getScale());
                    }
                    //更新尾关键帧，若是添加尾关键帧则默认值为倒数第2个关键帧的值，若是尾关键帧则可添加
                    AnimationObject endObj = null;
                    if (oldAt < TimeUtils.ms2s(mo.getDuration())) {
                        endObj = new AnimationObject(TimeUtils.ms2s(mo.getDuration()));
                        endObj.setRectPosition(objectList.get(objectList.size() - 2)
                                .getRectPosition());
                        endObj.setRotate(objectList.get(objectList.size() - 2)
                                .getRotate());
                        endObj.setScale(objectList.get(objectList.size() - 2)
                                .getScale());
                    }
                    if (tmpObj != null) objectList.set(0, tmpObj);
                    if (endObj != null)
                        objectList.set(objectList.size() - 1, endObj);
                }
            } else {
                objectList.clear();
            }

            // 关键帧角度同步处理，使相邻角度连续
            int preRotate = 0;
            for (int i = 0; i < objectList.size(); i++) {
                int curRotate = objectList.get(i)
                        .getRotate();
                int dValue = curRotate - preRotate;
                if (dValue > 180) {
                    preRotate = curRotate - 360;
                    objectList.get(i)
                            .setRotate(preRotate);
                } else if (dValue < -180) {
                    preRotate = curRotate + 360;
                    objectList.get(i)
                            .setRotate(preRotate);
                } else {
                    preRotate = curRotate;
                }
            }

            mo.getCaption().setKeyAnimate(objectList);

        }
    }

    /**
     * 更新动效关键帧
     */
    public void updateEffectKeyFrames(ExtEffectInfo effectInfo, boolean isSet) {
        // Effect keyframes at the playhead. An EffectKeyFrame captures the effect's current
        // parameters via setParam, and offsets are in seconds from getStart(), clamped to [0, end
        // - start]. Matching and editing follow the other paths, but boundaries are copy()
        // duplicates of neighbour frames and sorting goes through KeyFrameSortHelper.
        if (effectInfo != null && effectInfo.getStart() <= editorListener.getCurrentPosition() && effectInfo.getEnd() >= editorListener.getCurrentPosition()) {
            List<EffectKeyFrame> keyFrames = effectInfo.getKeyFrames();
            if (keyFrames != null && keyFrames.size() > 0 || !isSet) {
                int index = 1;
                EffectKeyFrame oldObj = null;
                List<EffectKeyFrame> objectList;
                if (keyFrames == null) {
                    objectList = new ArrayList<>();
                } else {
                    objectList = keyFrames;
                }

                //查找相同时间轴的关键帧
                float offset = 0;
                for (int i = 1; i < objectList.size() - 1; i++) {
                    oldObj = objectList.get(i);
                    offset = oldObj.getAtTime();
                    //关键帧时间轴与指针重叠
                    if (Math.abs(editorListener.getCurrentPosition() - TimeUtils.s2ms(offset) - effectInfo.getStart()) < 100) {
                        index = i;
                        break;
                    }
                    oldObj = null;
                }
                // The span in seconds from getStart() and getEnd() bounds both the offset and the
                // boundary frames.
                float duration = TimeUtils.ms2s(effectInfo.getEnd() - effectInfo.getStart());
                if (oldObj == null) {
                    offset = TimeUtils.ms2s(editorListener.getCurrentPosition() - effectInfo.getStart());
                }
                if (offset <= 0) {
                    offset = 0;
                } else if (offset >= duration) {
                    offset = duration;
                }

                EffectKeyFrame keyFrame = new EffectKeyFrame(offset);
                // setParam takes the effect's parameters as they are at this call, so a replaced
                // frame gets the current values.
                keyFrame.setParam(effectInfo);

                if (oldObj == null) {
                    if (objectList.size() > 0 || !isSet) {
                        objectList.add(keyFrame);
                    }
                } else {
                    if (isSet) {
                        objectList.set(index, keyFrame);
                    } else {
                        // 如果相同时间轴的是第一个关键帧或者最后一个，则不处理
                        if(oldObj.getAtTime() < 0 || oldObj.getAtTime() > duration) {
                            return;
                        }
                        objectList.remove(index);
                    }
                }
                //只有一个动画，必须添加首尾动画
                if (objectList.size() == 1) {
                    EffectKeyFrame tempObj = objectList.get(0);
                    if (tempObj.getAtTime() > 0) {
                        // 首
                        keyFrame = new EffectKeyFrame(0);
                        keyFrame.resetValue(tempObj);

                        objectList.add(keyFrame);
                    }
                    if (tempObj.getAtTime() < duration) {
                        keyFrame = new EffectKeyFrame(duration);
                        keyFrame.resetValue(tempObj);

                        objectList.add(keyFrame);
                    }
                }
                if (objectList.size() > 2) {
                    KeyFrameSortHelper.sort(objectList);

                    //更新首关键帧，若是添加首关键帧则默认值为第2个关键帧的值，若是第一个首关键帧则可添加
                    if (objectList.size() >= 3) {
                        EffectKeyFrame tmpObj = null;
                        //非首关键帧编辑
                        float oldAt = -1;
                        if (oldObj != null) {
                            oldAt = oldObj.getAtTime();
                        }
                        if (oldAt > 0) {
                            // The begin boundary is a copy of the first interior frame moved to 0,
                            // made only after an existing frame was edited or removed.
                            tmpObj = objectList.get(1).copy();
                            tmpObj.setAtTime(0);
                        }
                        //更新尾关键帧，若是添加尾关键帧则默认值为倒数第2个关键帧的值，若是尾关键帧则可添加
                        EffectKeyFrame endObj = null;
                        if (oldAt < duration) {
                            endObj = objectList.get(objectList.size() - 2).copy();
                            endObj.setAtTime(duration);
                        }
                        if (tmpObj != null) objectList.set(0, tmpObj);
                        if (endObj != null)
                            objectList.set(objectList.size() - 1, endObj);
                    }
                } else {
                    objectList.clear();
                }
                // 按轨道时长修正关键帧
                EffectAdjustController.clampKeyFrames(objectList, effectInfo.getEndTime() - effectInfo.getStartTime());
                // The list is first passed to EffectAdjustController.clampKeyFrames with
                // getEndTime() minus getStartTime(), while the offsets above came from getStart()
                // and getEnd().
                effectInfo.setKeyFrames(objectList);
            }
        }
    }

    public static void resetFilterInfo(FilterInfo filterInfo) {
    }

    /**
     * 应用字幕动画的位置信息
     */
    private void applyCaptionAnimation(WordInfo wordInfo) {
        // Builds the caption's page animation as up to three IAnim segments on the timeline in
        // milliseconds: an in segment from the start, a static middle, and an out segment ending
        // at the caption's end. The caption object's keyframe list is emptied first.
        if (wordInfo == null || wordInfo.getCaptionAnimation() == null) {
            return;
        }
        wordInfo.getCaptionObject()
                .setAnimList(new ArrayList<>());
        RectF showRect = new RectF(wordInfo.getCaptionObject().getShowRectF());
        // The animation is built from a normalized copy of the show rect; only afterwards is that
        // copy scaled to pixels for the segments.
        CaptionAnimation captionAnimation = buildCaptionAnimation(showRect, wordInfo.getInID(), wordInfo.getOutID());
        int lineLength = TimeUtils.s2ms(wordInfo.getDuration());
        // lineAt is the caption's rotate angle as an int. It becomes the fixed start and end angle
        // of every segment.
        int lineAt = (int) wordInfo.getRotateAngle();
        List<IAnim> list = new ArrayList<IAnim>();
        // Fade keeps its own times, read through getFadeIn and getFadeOut; other types use
        // getInDuration and getOutDuration. All are converted from seconds to milliseconds.
        int inTime = captionAnimation.getAnimationType() == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_FADE ? TimeUtils.s2ms(captionAnimation.getFadeIn()) : TimeUtils.s2ms(captionAnimation.getInDuration());
        int outTime = captionAnimation.getAnimationType() == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_FADE ? TimeUtils.s2ms(captionAnimation.getFadeOut()) : TimeUtils.s2ms(captionAnimation.getOutDuration());
        int totalTime = inTime + outTime + FRAME_GAP;
        // When in + out + FRAME_GAP reaches the caption length, in and out are scaled by
        // length/total. For example, in 2000, out 2000, gap 2000 and length 3000 give total 6000,
        // so in and out become 1000 each and 1000 ms remain for the middle.
        if (totalTime >= lineLength) {
            inTime = inTime * lineLength / totalTime;
            outTime = lineLength * outTime / totalTime;
        }
        float scale = wordInfo.getDisf();
        int lineFrom = wordInfo.getStart();
        containerSize.set(editorListener.getContainer().getWidth(), editorListener.getContainer().getHeight());
        showRect.set(showRect.left * containerSize.width, showRect.top * containerSize.height,
                showRect.right * containerSize.width, showRect.bottom * containerSize.height);
        // The in segment is built only for a positive in time and a non-null type, and the middle
        // then starts where it ends.
        if (inTime > 0 && captionAnimation.getAnimationType() != null) {
            int lineTo = lineFrom + inTime;
            list.add(buildAnimSegment(lineAt, scale, captionAnimation, captionAnimation.getAnimationType(), true, showRect, lineFrom, lineTo));
            lineFrom = lineTo;
        }
        IAnim ap = createRotatedAnim(lineAt);
        ap.setScale(scale, scale);
        // Without an out type the middle runs to the caption end; with one, it stops outTime
        // earlier so the out segment fills the rest.
        if (captionAnimation.getAnimationTypeOut() != null)
            ap.setTimelineRange(lineFrom, wordInfo.getEnd() - outTime);
        else {
            ap.setTimelineRange(lineFrom, wordInfo.getEnd());
        }
        ap.setShowRectangle(showRect, showRect);
        list.add(ap);
        // The out segment covers [end - outTime, end]. Its start is recomputed from the caption
        // end, not from the middle's range.
        if (outTime > 0 && captionAnimation.getAnimationTypeOut() != null) {
            int lineTo = wordInfo.getEnd();
            lineFrom = lineTo - outTime;
            list.add(buildAnimSegment(lineAt, scale, captionAnimation, captionAnimation.getAnimationTypeOut(), false, showRect, lineFrom, lineTo));
        }
        wordInfo.setAnimType(captionAnimation, wordInfo.getInID(), wordInfo.getOutID());
        wordInfo.setAnimList(list);
    }

    private IAnim createRotatedAnim(int angle) {
        // Returns an IAnim whose start and end angle are both the given angle, so the segment does
        // not rotate.
        IAnim ap = new IAnim();
        ap.setShowAngle(angle, angle);
        return ap;
    }

    private RectF scaleRect(RectF originalRect, float scale) {
        // Scales the rect about its centre with an android Matrix, then grows any side under 1.6
        // px to 1.6, keeping the left and top edges. For example, a 100 by 40 rect at scale 0
        // collapses to its centre and becomes a 1.6 by 1.6 square starting there. A negative scale
        // returns an unscaled copy.
        if (scale >= 0) {
            Matrix matrix = new Matrix();
            matrix.postScale(scale, scale, originalRect.centerX(), originalRect.centerY());
            RectF newRect = new RectF();
            matrix.mapRect(newRect, originalRect);
            float pixel = 1.6f;
            float width = newRect.width();
            float height = newRect.height();
            if (width < pixel || height < pixel) {
                newRect.set(newRect.left, newRect.top, newRect.left + Math.max(pixel, width), newRect.top + Math.max(pixel, height));
            }
            return newRect;
        }
        return new RectF(originalRect);
    }


    private RectF moveRect(RectF rectF, PointF startPointF) {
        // Returns a rect of the same pixel size centred on a normalized point scaled by
        // containerSize. For example, point (1.2, 0.5) in a 1000 by 800 container centres it at
        // (1200, 400). A null point returns a copy.
        if (startPointF != null) {
            float w = rectF.width();
            float h = rectF.height();
            float centerX = startPointF.x * containerSize.width;
            float centerY = startPointF.y * containerSize.height;
            return new RectF(centerX - w / 2f, centerY - h / 2f, centerX + w / 2f, centerY + h / 2f);
        }
        return new RectF(rectF);
    }

    private IAnim buildAnimSegment(int angle, float defaultScale, CaptionAnimation captionAnimation, CaptionAnimation.CaptionAnimationType animationType, boolean isIn, RectF originalRect, int lineFrom, int lineTo) {
        // Builds one timed segment. Zoom runs between a zoomed rect and the original, with scale
        // going from 0 to default for in and from default to 0 for out. Move slides between a rect
        // centred on the push point and the original. Expand, fade and any other type keep the
        // rect still. In segments end on the original rect, and out segments start from it.
        IAnim ap = createRotatedAnim(angle);
        ap.setTimelineRange(lineFrom, lineTo);
        ap.setScale(defaultScale, defaultScale);
        if (animationType == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_ZOOM) {
            if (isIn) {
                RectF rect = scaleRect(originalRect, captionAnimation.getZoomIn());
                ap.setShowRectangle(rect, originalRect);
                ap.setScale(0, defaultScale);
            } else {
                ap.setScale(defaultScale, 0);
                RectF rect = scaleRect(originalRect, captionAnimation.getZoomOut());
                ap.setShowRectangle(originalRect, rect);
            }
        } else if (animationType == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_MOVE) {
            if (isIn) {
                PointF startPointF = captionAnimation.getPushStartPointF();
                // Without a push point the rect's own centre is used, so the segment does not
                // move.
                if (startPointF == null) {
                    startPointF = new PointF(originalRect.centerX() / containerSize.width, originalRect.centerY() / containerSize.height);
                }
                RectF rect = moveRect(originalRect, startPointF);
                ap.setShowRectangle(rect, originalRect);
            } else {
                PointF endPointF = captionAnimation.getPushEndPointF();
                if (endPointF == null) {
                    endPointF = new PointF(originalRect.centerX() / containerSize.width, originalRect.centerY() / containerSize.height);
                }
                RectF rect = moveRect(originalRect, endPointF);
                ap.setShowRectangle(originalRect, rect);
            }
        } else if (animationType == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_EXPAND) {
            ap.setShowRectangle(originalRect, originalRect);
        } else if (animationType == CaptionAnimation.CaptionAnimationType.MO_ANIMATION_TYPE_FADE) {
            ap.setShowRectangle(originalRect, originalRect);
        } else {
            ap.setShowRectangle(originalRect, originalRect);
        }

        return ap;
    }

    /**
     * 同步编辑滤镜关键帧
     */
    public void updateFilterKeyFrames(List<EffectInfo> keyFrame, boolean isSet) {
        // For each filter effect, adds, replaces or removes a filter keyframe at the playhead. The
        // offset is measured in seconds from the effect's start time and clamped to [0, end -
        // start]. New frames take the filter config's id and default value.
        float currentTime = TimeUtils.ms2s(editorListener.getCurrentPosition());

        for (EffectInfo info : keyFrame) {
            // For example, a playhead at 5.0 s with start 3.0 s and end 4.0 s gives 2.0, which
            // clamps to the span 1.0.
            float offset = currentTime - info.getStartTime();
            if (offset <= 0) {
                offset = 0;
            } else if (offset >= info.getEndTime() - info.getStartTime()) {
                offset = info.getEndTime() - info.getStartTime();
            }

            if (info.getFilterConfig() != null) {
                List<VisualFilterConfigKeyFrame> keyFrames = info.getFilterConfig()
                        .getKeyFrames();
                if (keyFrames != null && keyFrames.size() > 0) {
                    VisualFilterConfigKeyFrame oldFrame = null;

                    //查找相同时间轴的关键帧
                    int index = 0;
                    for (VisualFilterConfigKeyFrame frame : keyFrames) {
                        // Frames within 0.1 s of the offset match, and index counts the frames
                        // passed before the match.
                        if (Math.abs(frame.getAtTime() - offset) < 0.1F) {
                            oldFrame = frame;
                            break;
                        }
                        index++;
                    }

                    if (isSet) {
                        if (oldFrame != null) {
                            //替换上一个进度点
                            VisualFilterConfigKeyFrame newFrame = new VisualFilterConfigKeyFrame(info.getFilterConfig()
                                    .getId());
                            newFrame.setAtTime(offset);
                            newFrame.setDefaultValue(info.getFilterConfig()
                                    .getDefaultValue());

                            keyFrames.set(index, newFrame);
                        } else {
                            //添加进度节点
                            VisualFilterConfigKeyFrame newFrame = new VisualFilterConfigKeyFrame(info.getFilterConfig()
                                    .getId());
                            newFrame.setAtTime(offset);
                            newFrame.setDefaultValue(info.getFilterConfig()
                                    .getDefaultValue());

                            keyFrames.add(newFrame);
                        }
                    } else {
                        if (oldFrame != null) {
                            //删除进度节点
                            keyFrames.remove(oldFrame);

                            // If removing a frame leaves two, the list is cleared as well.
                            if (keyFrames.size() == 2) {
                                keyFrames.clear();
                            }
                        } else {
                            //添加进度节点
                            VisualFilterConfigKeyFrame newFrame = new VisualFilterConfigKeyFrame(info.getFilterConfig()
                                    .getId());
                            newFrame.setAtTime(offset);
                            newFrame.setDefaultValue(info.getFilterConfig()
                                    .getDefaultValue());

                            keyFrames.add(newFrame);
                        }
                    }

                } else {
                    // With no frames, a toggle creates the first frame plus begin and end frames
                    // at 0 and at the span. An isSet call leaves the list as it was.
                    if (!isSet) {
                        if (keyFrames == null) {
                            keyFrames = new ArrayList<>();
                        }
                        //添加进度节点
                        VisualFilterConfigKeyFrame newFrame = new VisualFilterConfigKeyFrame(info.getFilterConfig()
                                .getId());
                        newFrame.setAtTime(offset);
                        newFrame.setDefaultValue(info.getFilterConfig()
                                .getDefaultValue());

                        keyFrames.add(newFrame);

                        if (keyFrames.size() == 1) {
                            VisualFilterConfigKeyFrame beginFrame = new VisualFilterConfigKeyFrame(info.getFilterConfig()
                                    .getId());
                            beginFrame.setAtTime(0);
                            beginFrame.setDefaultValue(info.getFilterConfig()
                                    .getDefaultValue());

                            keyFrames.add(beginFrame);

                            VisualFilterConfigKeyFrame endFrame = new VisualFilterConfigKeyFrame(info.getFilterConfig()
                                    .getId());
                            endFrame.setAtTime(info.getEndTime() - info.getStartTime());
                            endFrame.setDefaultValue(info.getFilterConfig()
                                    .getDefaultValue());

                            keyFrames.add(endFrame);
                        }
                    }
                }

                if (keyFrames != null && keyFrames.size() > 1) {
                    Collections.sort(keyFrames, new Comparator<VisualFilterConfigKeyFrame>() {
                        @Override
                        public int compare(VisualFilterConfigKeyFrame o1, VisualFilterConfigKeyFrame o2) {
                            if (o1 != null && o2 != null) {
                                // The comparison runs in milliseconds through an int cast, so
                                // frames less than 1 ms apart compare as equal.
                                return (int) (o1.getAtTime() * 1000 - o2.getAtTime() * 1000);
                            }
                            return 0;
                        }
                    });
                }
                info.getFilterConfig()
                        .setKeyFrames(keyFrames);
            }
        }
    }

    /**
     * 设置音量点
     */
    public void updateSoundMixPoints(SoundInfo soundInfo, boolean isSet) {
        // Volume points for a sound at the playhead, with times stored in seconds. The offset in
        // ms from the sound's start is clamped to the duration, and points within 100 ms match.
        // isSet replaces the matched point's factor or adds a point; a toggle removes the match or
        // adds one.
        int currentTime = editorListener.getCurrentPosition();
        if (soundInfo != null && soundInfo.getStart() <= currentTime && soundInfo.getEnd() >= currentTime) {
            int offset = currentTime - soundInfo.getStart();
            if (offset <= 0) {
                offset = 0;
            } else if (offset >= TimeUtils.s2ms(soundInfo.getDuration())) {
                offset = TimeUtils.s2ms(soundInfo.getDuration());
            }

            List<Music.MixFactorPoint> points = soundInfo.getMixFactorPoints();
            if (points != null && points.size() > 0) {
                Music.MixFactorPoint oldPoint = null;

                //查找相同时间轴的关键帧
                int index = 0;
                for (Music.MixFactorPoint point : points) {
                    if (Math.abs(TimeUtils.s2ms(point.time) - offset) < 100) {
                        oldPoint = point;
                        break;
                    }
                    index++;
                }

                if (isSet) {
                    // A replaced point keeps its original time and takes the current mix factor.
                    if (oldPoint != null) {
                        //替换上一个进度点
                        points.set(index, new Music.MixFactorPoint(oldPoint.time, soundInfo.getMixFactor()));
                    } else {
                        //添加进度节点
                        points.add(new Music.MixFactorPoint(TimeUtils.ms2s(offset), soundInfo.getMixFactor()));
                    }
                } else {
                    if (oldPoint != null) {
                        //删除进度节点
                        points.remove(oldPoint);
                    } else {
                        //添加进度节点
                        points.add(new Music.MixFactorPoint(TimeUtils.ms2s(offset), soundInfo.getMixFactor()));
                    }
                }

            } else {
                // With no points, a toggle starts a list with a single point; no begin or end
                // points are added.
                if (!isSet) {
                    points = new ArrayList<>();
                    //添加进度节点
                    points.add(new Music.MixFactorPoint(TimeUtils.ms2s(offset), soundInfo.getMixFactor()));
                }
            }
            if (points != null && points.size() > 1) {
                Collections.sort(points, (o1, o2) -> {
                    if (o1 != null && o2 != null) {
                        return Double.compare(o1.time, o2.time);
                    }
                    return 0;
                });
            }
            // The list is stored back even when it stayed null or empty.
            soundInfo.setMixFactorPoints(points);
        }
    }

    /**
     * 设置音量点
     */
    public void updateMusicMixPoints(Music music, boolean isSet) {
        // Same logic for a Music track whose timeline start and end are seconds converted with
        // MiscUtils.s2ms. The offset is clamped at 0 only, since the range guard already keeps it
        // within the timeline.
        int currentTime = editorListener.getCurrentPosition();
        if (music != null && MiscUtils.s2ms(music.getTimelineStart()) <= currentTime && MiscUtils.s2ms(music
                .getTimelineEnd()) >= currentTime) {
            int offset = currentTime - MiscUtils.s2ms(music.getTimelineStart());
            if (offset <= 0) {
                offset = 0;
            }

            List<Music.MixFactorPoint> points = music.getMixFactorPoints();
            if (points != null && points.size() > 0) {
                Music.MixFactorPoint oldPoint = null;

                //查找相同时间轴的关键帧
                int index = 0;
                for (Music.MixFactorPoint point : points) {
                    if (Math.abs(TimeUtils.s2ms(point.time) - offset) < 100) {
                        oldPoint = point;
                        break;
                    }
                    index++;
                }

                if (isSet) {
                    if (oldPoint != null) {
                        //替换上一个进度点
                        points.set(index, new Music.MixFactorPoint(oldPoint.time, music.getMixFactor()));
                    } else {
                        //添加进度节点
                        points.add(new Music.MixFactorPoint(TimeUtils.ms2s(offset), music.getMixFactor()));
                    }
                } else {
                    if (oldPoint != null) {
                        //删除进度节点
                        points.remove(oldPoint);
                    } else {
                        //添加进度节点
                        points.add(new Music.MixFactorPoint(TimeUtils.ms2s(offset), music.getMixFactor()));
                    }
                }

            } else {
                if (!isSet) {
                    points = new ArrayList<>();
                    //添加进度节点
                    points.add(new Music.MixFactorPoint(TimeUtils.ms2s(offset), music.getMixFactor()));
                }
            }
            if (points != null && points.size() > 1) {
                Collections.sort(points, (o1, o2) -> {
                    if (o1 != null && o2 != null) {
                        return Double.compare(o1.time, o2.time);
                    }
                    return 0;
                });
            }
            music.setMixFactorPoints(points);
        }
    }

    /**
     * Sticker keyframes are edited per caption lite object with the caption scheme. Each object's
     * audio is then aligned to its timeline and gets volume points at the playhead with the same
     * isSet. An isSet call on an object without frames, or a refused removal, returns from the
     * whole method, so later objects are skipped.
     */
    public void updateStickerKeyFrames(StickerInfo object, boolean isSet) {
        if (object != null && object.getStart() <= editorListener.getCurrentPosition() && object.getEnd() >= editorListener.getCurrentPosition()) {
            List<CaptionLiteObject> captionLiteObjects = object.getList();
            for (CaptionLiteObject captionLiteObject : captionLiteObjects) {
                RectF rect = captionLiteObject.getShowRectF();
                // A non-empty rect is loaded as is; an empty one is replaced by the full frame and
                // stored on the object before use.
                if (!rect.isEmpty()) {
                    showRect.set(rect);
                } else {
                    // 设置默认值
                    rect = new RectF(0, 0, 1, 1);
                    captionLiteObject.setShowRectF(rect);
                    showRect.set(rect);
                }
                // 动画的角度跟当前贴纸角度相反
                rotateAngle = -captionLiteObject.getAngle();
                List<AnimationObject> animationList = captionLiteObject.getAnimationList();
                if (animationList != null && animationList.size() > 0 || !isSet) {
                    int index = 1;
                    AnimationObject oldObj = null;
                    if (animationList == null) {
                        animationList = new ArrayList<>();
                    }
                    //查找相同时间轴的关键帧
                    float offset = 0;
                    for (int i = 1; i < animationList.size() - 1; i++) {
                        oldObj = animationList.get(i);
                        offset = oldObj.getAtTime();
                        //关键帧时间轴与指针重叠
                        if (Math.abs(editorListener.getCurrentPosition() - TimeUtils.s2ms(offset) - object.getStart()) < 100) {
                            index = i;
                            break;
                        }
                        oldObj = null;
                    }
                    if (oldObj == null) {
                        offset = TimeUtils.ms2s(editorListener.getCurrentPosition() - object.getStart());
                    }
                    if (offset <= 0) {
                        offset = 0;
                    } else if (offset >= TimeUtils.ms2s(object.getDuration())) {
                        offset = TimeUtils.ms2s(object.getDuration());
                    }

                    AnimationObject animationObject = new AnimationObject(offset);
                    animationObject.setRectPosition(showRect);
                    // 角度取反
                    animationObject.setRotate(-rotateAngle);
                    // Frames also record the sticker's alpha, and the boundaries rebuilt below
                    // copy alpha from their neighbours.
                    animationObject.setAlpha(object.getAlpha());

                    if (oldObj == null) {
                        if (animationList.size() > 0 || !isSet) {
                            animationList.add(animationObject);
                        }
                    } else {
                        if (isSet) {
                            animationList.set(index, animationObject);
                        } else {
                            // 如果相同时间轴的是第一个关键帧或者最后一个，则不处理
                            if(oldObj.getAtTime() < 0 || oldObj.getAtTime() > TimeUtils.ms2s(object.getDuration())) {
                                return;
                            }
                            animationList.remove(index);
                        }
                    }
                    //只有一个动画，必须添加首尾动画
                    if (animationList.size() == 1) {
                        AnimationObject beginObj = new AnimationObject(0);
                        beginObj.setRectPosition(showRect);
                        beginObj.setRotate(-rotateAngle);
                        beginObj.setAlpha(object.getAlpha());
                        AnimationObject endObj = new AnimationObject(TimeUtils.ms2s(object.getEnd() - object.getStart()));
                        endObj.setRectPosition(showRect);
                        endObj.setRotate(-rotateAngle);
                        endObj.setAlpha(object.getAlpha());
                        animationList.add(beginObj);
                        animationList.add(endObj);
                    }
                    if (animationList.size() > 2) {
                        Collections.sort(animationList,
                                (o1, o2) -> {
                                    if (o1 != null && o2 != null) {
                                        return o1.getAtTime() < o2.getAtTime() ? -1 : 1;
                                    }
                                    return 0;
                                });

                        //更新首关键帧，若是添加首关键帧则默认值为第2个关键帧的值，若是第一个首关键帧则可添加
                        if (animationList.size() >= 3) {
                            AnimationObject tmpObj = null;
                            //非首关键帧编辑
                            float oldAt = -1;
                            if (oldObj != null) {
                                oldAt = oldObj.getAtTime();
                            }
                            if (oldAt > 0) {
                                tmpObj = new AnimationObject(0);
                                AnimationObject secondObj = animationList.get(1);
                                tmpObj.setRectPosition(secondObj.getRectPosition());
                                tmpObj.setRotate(animationList.get(1).getRotate());
                                tmpObj.setAlpha(animationList.get(1).getAlpha());
                            }
                            //更新尾关键帧，若是添加尾关键帧则默认值为倒数第2个关键帧的值，若是尾关键帧则可添加
                            AnimationObject endObj = null;
                            if (oldAt < TimeUtils.ms2s(object.getDuration())) {
                                AnimationObject penultimateObj = animationList.get(animationList.size() - 2);
                                endObj = new AnimationObject(TimeUtils.ms2s(object.getDuration()));
                                endObj.setRectPosition(penultimateObj.getRectPosition());
                                endObj.setRotate(penultimateObj.getRotate());
                                endObj.setAlpha(penultimateObj.getAlpha());
                            }
                            if (tmpObj != null) animationList.set(0, tmpObj);
                            if (endObj != null)
                                animationList.set(animationList.size() - 1, endObj);
                        }
                    } else {
                        animationList.clear();
                    }

                    // 关键帧角度同步处理，使相邻角度连续
                    int preRotate = 0;
                    for (int i = 0; i < animationList.size(); i++) {
                        int curRotate = animationList.get(i).getRotate();
                        int dValue = curRotate - preRotate;
                        if (dValue > 180) {
                            preRotate = curRotate - 360;
                            animationList.get(i).setRotate(preRotate);
                        } else if (dValue < -180) {
                            preRotate = curRotate + 360;
                            animationList.get(i).setRotate(preRotate);
                        } else {
                            preRotate = curRotate;
                        }
                    }

                    // The edited list is stored on this caption lite object before its audio is
                    // processed.
                    captionLiteObject.setAnimationList(animationList);
                    // 同步音频
                    List<Music> audios = captionLiteObject.getAudioList();
                    if (audios != null && audios.size() > 0) {
                        for (Music audio : audios) {
                            // Each audio follows its caption's timeline first, so
                            // updateMusicMixPoints measures the offset from that start.
                            audio.setTimelineRange(captionLiteObject.getTimelineStart(), captionLiteObject.getTimelineEnd());
                            // The sticker's point list is overwritten for each audio, so it ends
                            // up holding the last audio's points.
                            updateMusicMixPoints(audio, isSet);
                            // 更新贴纸的音量关键帧点
                            object.setPoints(audio.getMixFactorPoints());
                        }
                    }
                } else
                    return;
            }
        }
    }
}
