/*
 * Turns an already configured MediaObject into the render objects the editor uses. build creates
 * an ImageObject, or a VideoObject for video media, copies speed, trim and decoder settings onto
 * it and binds it back to the MediaObject. buildAnimation fills an MGroup with key frames from the
 * first AnimationGroup and works out the display rect. buildMediaAnimation applies trim and
 * timeline to the linked object first and then calls buildAnimation. The MediaObject's internal
 * object is shared state that these methods write crop, display, order, animated and show-rect
 * values into.
 */
package com.alvaza.utils.render;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.alvaza.VirtualVideo;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.PointQuad;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.render.model.AnimationResult;

import java.util.ArrayList;
import java.util.List;

public class MediaObjectBuilder {

    /**
     * Create the internal object (VideoObject / ImageObject) for a MediaObject
     *
     * @param keepIntrinsic keep intrinsic geometry instead of applying crop
     * @param mediaObject    已经设置好参数的 MediaObject
     * @return the created ImageObject or VideoObject
     */
    public static ImageObject build(boolean keepIntrinsic, MediaObject mediaObject, Rect inner, Rect crop, int index, boolean subtitle) {
        ImageObject imageObject;
        // When keepIntrinsic is true the internal object's existing crop and display rects are
        // left as they are, and only the order is updated.
        if (!keepIntrinsic) {
            mediaObject.getInternalObj().setCropRect(inner);
            mediaObject.getInternalObj().setDisplayRect(crop);
        }
        mediaObject.getInternalObj().setOrder(index);
        // Every media type other than MEDIA_VIDEO_TYPE gets a plain ImageObject. Its speed takes
        // no pitch setting and it gets no trim here.
        if (mediaObject.getMediaType() != MediaType.MEDIA_VIDEO_TYPE) {
            imageObject = new ImageObject(mediaObject.getMediaPath(), MiscUtils.s2ms(mediaObject.getIntrinsicDuration()), mediaObject.getWidthInternal(), mediaObject.getHeightInternal());
            imageObject.setAnimationType(VisualM.AnimationType.STATIC);
            imageObject.setSpeed(mediaObject.getSpeed());
        } else {
            imageObject = new VideoObject(mediaObject.getMediaPath(), MiscUtils.s2ms(mediaObject.getIntrinsicDuration()), mediaObject.getWidthInternal(), mediaObject.getHeightInternal(), false);
            imageObject.setAnimationType(VisualM.AnimationType.STATIC);
            VideoObject videoObject = (VideoObject) imageObject;
            videoObject.setForceSWDecoder(mediaObject.isForceSWDecoder());
            videoObject.setSpeed(mediaObject.getSpeed(), mediaObject.getSpeedHoldPitch());
            videoObject.setSpeedCurve(mediaObject.getSpeedCurvePoints());
            // A clip range is set only for a non-empty trim window. Equal values, such as both
            // zero, leave the whole source in use.
            if (mediaObject.getTrimStart() < mediaObject.getTrimEnd()) {
                imageObject.setClipRange(MiscUtils.s2ms(mediaObject.getTrimStart()), MiscUtils.s2ms(mediaObject.getTrimEnd()));
            }
        }

        if (subtitle) {
            GroupLinker.applyBlend(mediaObject, imageObject);
        }
        // The ratio handed to bindImageObjectInternal comes from inner; for example, 1920x1080
        // gives about 1.78. A null or empty rect falls back to 1.0, so there is never a division
        // by a zero height.
        float ratio = inner == null || inner.isEmpty() ? 1.0f : (float) inner.width() / inner.height();
        mediaObject.bindImageObjectInternal(imageObject, ratio);
        imageObject.setKeepRatio(true);
        imageObject.setSortWeight(0);//index always be 0
        return imageObject;
    }


    /**
     * Build animation information for media object, include key frame times & position
     *
     * @param keepIntrinsic do not store the calculated rect on the media object
     * @param mediaObject  mediaObject
     * @param linked       source object from #build
     * @param inner        media inner rect
     * @param crop         media crop rect
     * @return AnimationResult
     */
    public static AnimationResult buildAnimation(boolean keepIntrinsic, MediaObject mediaObject, ImageObject linked, Rect inner, Rect crop, MGroup dest) {
        List<AnimationGroup> mGroupList = mediaObject.getAnimGroupList();
        // Only a non-empty list turns animation on. Null and empty both leave the group without
        // key frames.
        boolean hasAnimation = mGroupList != null && mGroupList.size() > 0;
        RectF rectF = RectCalculator.calculate(keepIntrinsic, mediaObject, linked, false, inner, crop);
        mediaObject.getInternalObj().setAnimated(hasAnimation);
        // The group's key frames are cleared and refreshed before anything else, so a media object
        // whose animations were removed does not keep its old key frames.
        dest.setKeyFrames(null);
        dest.refresh();
        dest.setSizeFixed(true);

        AnimationResult result = new AnimationResult();
        if (hasAnimation) {
            // Only the first AnimationGroup is used, and any later groups are ignored.
            AnimationGroup animationGroup = mGroupList.get(0);
            List<AnimationObject> animationObjectList = animationGroup.getAnimationObjectList();
            int size = animationObjectList.size();
            // md is the time window that key frames must fall within. With a valid timeline, for
            // example from 2 to 7, md is 5. If the window is unset or inverted it falls back to
            // the group's line duration, and to the media duration when that is zero too.
            float md = (mediaObject.getTimelineFrom() >= 0) && (mediaObject.getTimelineTo() > mediaObject.getTimelineFrom()) ? mediaObject.getTimelineTo() - mediaObject.getTimelineFrom() : 0;
            if (md == 0) {
                float lineDuration = animationGroup.getLineDuration();//if is 0,find mediaobject
                if (lineDuration == 0) {
                    lineDuration = mediaObject.getDuration();
                }
                md = lineDuration;
            }


            // The first AnimationObject decides the mode for the whole list: rect-based key frames
            // or corner quads.
            if (animationObjectList.get(0).isShowByRectF()) {
                List<VisualM.KeyFrame> anims = new ArrayList<>();
                // Key frame rects are scaled against the size of the crop rect.
                VirtualVideo.Size ranges = new VirtualVideo.Size(crop.width(), crop.height());

                for (int i = 0; i < size; i++) {
                    AnimationObject animationObject = animationObjectList.get(i);
                    // The first key frame outside 0..md stops the loop, so it and every key frame
                    // after it are dropped while earlier ones are kept.
                    if (animationObject.getAtTime() < 0 || animationObject.getAtTime() > md) {
                        Log.e("BuildImp", "fixMediaAnim: please check  AnimationObject.setAtTime(float)！");
                        break;
                    }
                    RectF rectFF = CaptionAnimationUtils.scaleRect(animationObject.getRectPosition(), ranges);
                    VisualM.KeyFrame keyFrame = new VisualM.KeyFrame(MiscUtils.s2ms(animationObject.getAtTime()), rectFF, animationObject.getRotate());
                    // The alpha is converted to a transparency percent and carried in the key
                    // frame's order field.
                    keyFrame.setOrder(GroupLinker.toTransparencyPercent(animationObject.getAlpha()));
                    anims.add(keyFrame);
                }
                dest.setKeyFrames(anims);
                result.setAnimated(true);
            } else {
                // The first quad is set without checking its time against md; only later quads are
                // checked below.
                AnimationObject animationObject = animationObjectList.get(0);
                // Each corner goes through mapPoint against inner before the quad is built.
                PointF lt = mapPoint(animationObject.getLt(), inner);
                PointF rt = mapPoint(animationObject.getRt(), inner);
                PointF lb = mapPoint(animationObject.getLb(), inner);
                PointF rb = mapPoint(animationObject.getRb(), inner);
                PointQuad pointQuad = new PointQuad(lt, rt, lb, rb);
                int alpha = GroupLinker.toTransparencyPercent(animationObject.getAlpha());
                dest.setQuad(pointQuad, MiscUtils.s2ms(animationObject.getAtTime()), alpha);
                float endTime =  animationObjectList.get(size - 1).getAtTime();
                float movieSpeedFactor = mediaObject.getSpeed(); //擷取影片速度。
                for (int j = 1; j < size; j++) {
                    animationObject = animationObjectList.get(j);
                    lt = mapPoint(animationObject.getLt(), inner);
                    rt = mapPoint(animationObject.getRt(), inner);
                    lb = mapPoint(animationObject.getLb(), inner);
                    rb = mapPoint(animationObject.getRb(), inner);
                    pointQuad = new PointQuad(lt, rt, lb, rb);
                    alpha = GroupLinker.toTransparencyPercent(animationObject.getAlpha());
                    // A quad later than md is logged and skipped, and the loop goes on. The rect
                    // branch instead stops at the first bad time.
                    if (animationObject.getAtTime() <= md) {
                        endTime = animationObject.getAtTime();
                        movieSpeedFactor = mediaObject.getSpeed();
                        dest.setQuad(pointQuad, MiscUtils.s2ms(animationObject.getAtTime()), alpha);
                    } else {
                        Log.e("BuildImp", "fixMediaAnim: time error： atTime:" + animationObject.getAtTime() + ">> mo:" + mediaObject.getIntrinsicDuration() + ">>" + md);
                    }
                }
            }
        }
        // The calculated rect is always returned, but it is stored as the internal object's show
        // rect only when keepIntrinsic is false.
        if (!keepIntrinsic) {
            mediaObject.getInternalObj().setShowRect(rectF);
        }
        result.setRect(rectF);
        return result;
    }


    /**
     * Apply trim and timeline of the media object to its linked object and build its animation
     *
     * @param mediaObject   the MediaObject
     * @return the animation result
     */
    public static AnimationResult buildMediaAnimation(MediaObject mediaObject, MGroup dest, ImageObject linked, Rect inner, Rect crop) {
        // Trim is applied only to video objects and motion images, so a plain still image keeps
        // its full range.
        if (linked instanceof VideoObject || mediaObject.isMotionImage()) {
            if (mediaObject.getTrimStart() < mediaObject.getTrimEnd()) {
                linked.setClipRange(MiscUtils.s2ms(mediaObject.getTrimStart()), MiscUtils.s2ms(mediaObject.getTrimEnd()));
            }
        }
        //timeline
        int start = 0, end;
        // With a valid timeline window the end comes from the line duration, otherwise from the
        // media duration. The start is always 0, so the linked object's timeline is counted from
        // the media's own start.
        if ((mediaObject.getTimelineFrom() >= 0) && (mediaObject.getTimelineFrom() < mediaObject.getTimelineTo())) {
            end = MiscUtils.s2ms(mediaObject.getLineDuration());
        } else {
            end = MiscUtils.s2ms(mediaObject.getDuration());
        }
        linked.setTimeline(start, end);
        // keepIntrinsic is false here, so buildAnimation stores the calculated rect on the
        // internal object.
        return buildAnimation(false, mediaObject, linked, crop, inner, dest);
    }


    /**
     * Converts a point against inner by delegating to GroupLinker.toAbsolutePoint.
     */
    public static PointF mapPoint(PointF point, Rect inner) {
        return GroupLinker.toAbsolutePoint(point, inner);
    }


}
