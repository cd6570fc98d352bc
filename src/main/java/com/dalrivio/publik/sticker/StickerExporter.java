/*
 * Turns stickers into caption lite objects positioned for an output of a given width and height.
 * Each sticker is recycled, its style fetched from ThumbnailCache, and its on-screen rectangle
 * normalized against the output size, either from the stored rectangle or from a fresh
 * SinglePointRotate layout when the preview aspect ratio differs. The style's frames are then
 * grouped into caption objects by its time segments and placed on the sticker's timeline through
 * addSubObject. For a single sticker, applyToVideo also swaps the old objects in the video for the
 * rebuilt ones; for a list, objects are only attached to each StickerInfo.
 */
package com.dalrivio.publik.sticker;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.CaptionLiteObject;
import com.dalrivio.publik.cache.ThumbnailCache;
import com.dalrivio.publik.model.FrameItem;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.StyleInfo;
import com.dalrivio.publik.model.TimeItem;
import com.dalrivio.publik.ui.SinglePointRotate;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;

/**
 * Builds the caption lite objects of stickers for an output of the given size.
 */
public class StickerExporter {
    private final String logTag = "StickerExportHandler";
    private Context context;
    private StickerInfo sticker;
    private ArrayList<StickerInfo> stickers;
    /**
     * Output size as floats, so dividing pixel coordinates by them gives fractions rather than
     * truncated integers.
     */
    private final float baseWidth;
    private final float baseHeight;

    /**
     * One constructor fills sticker and the other fills stickers; applyToVideo picks its branch by
     * whichever is non-null, checking the list first.
     */
    public StickerExporter(Context context, StickerInfo sticker, int width, int height) {
        this.context = context;
        this.sticker = sticker;
        this.baseWidth = width + 0f;
        this.baseHeight = height + 0f;
    }

    public StickerExporter(Context context, ArrayList<StickerInfo> stickers, int width, int height) {
        this.context = context;
        this.stickers = stickers;
        this.baseWidth = width + 0f;
        this.baseHeight = height + 0f;
    }

    public void applyToVideo(VirtualVideo videoEditor) {
        if (stickers != null) {
            // In this branch the editor is not used; styles missing from the cache are skipped.
            for (StickerInfo info : stickers) {
                info.recycle();
                StyleInfo styleInfo = ThumbnailCache.getInstance().getStyle(info.getStyleId());
                if (styleInfo != null) {
                    addStickerObjects(info, styleInfo);
                }
            }
        } else if (sticker != null) {
            if (videoEditor != null)
                sticker.removeListLiteObject(videoEditor);
            sticker.recycle();


            StyleInfo styleInfo = ThumbnailCache.getInstance().getStyle(sticker.getStyleId());
            if (styleInfo != null) {
                addStickerObjects(sticker, styleInfo);
            }
            // push the rebuilt caption objects to the video
            if (videoEditor != null) {
                ArrayList<CaptionLiteObject> list = sticker.getList();
                int size = list.size();
                for (int i = 0; i < size; i++) {
                    videoEditor.updateSubtitleObject(list.get(i));
                }
            }
        }
    }

    private RectF toNormalizedRect(StickerInfo info) {
        Rect rect = info.getRectOriginal();
        // For example rect (100, 50, 300, 150) on a 1000x500 output becomes (0.1, 0.1, 0.3, 0.3).
        return new RectF(rect.left / baseWidth, rect.top / baseHeight,
                rect.right / baseWidth, rect.bottom / baseHeight);
    }

    private void layoutRotated(StickerInfo sticker, StyleInfo style, String bg,
                               int cx, int cy, RectF outRect) {
        // An empty text falls back to the style hint and a white text color to the style default
        // color; the view is laid out at the output size around the given center.
        SinglePointRotate view = new SinglePointRotate(context,
                sticker.getRotateAngle(),
                TextUtils.isEmpty(sticker.getText()) ? style.getHint() : sticker.getText(),
                sticker.getTextColor() == Color.WHITE ? style.getTextDefaultColor() : sticker.getTextColor(),
                sticker.getTtfLocalPath(),
                sticker.getDisf(),
                new Point((int) baseWidth, (int) baseHeight), new Point(cx, cy),
                sticker.getTextSize(),
                sticker.getShadowColor(),
                style,
                bg);
        Rect rectOriginal = view.getOriginalRect();
        // The recomputed rectangle overwrites the sticker's stored one, so later calls on the same
        // sticker start from it.
        sticker.setRectOriginal(rectOriginal);
        outRect.set(rectOriginal.left / baseWidth, rectOriginal.top / baseHeight,
                rectOriginal.right / baseWidth, rectOriginal.bottom / baseHeight);
        view.recycle();
    }

    private void addStickerObjects(StickerInfo sticker, StyleInfo style) {
        float br = baseWidth / this.baseHeight;
        float prev0 = sticker.getPreviewAsp();
        // Ratios within 0.05 count as equal: a 1280x720 output gives 1.777, so a preview ratio of
        // 1.78 reuses the stored rectangle.
        boolean aspectEqual = prev0 == br || (Math.abs(sticker.getPreviewAsp() - br) < 0.05f);
        // center
        int cx = (int) (sticker.getCenterxy()[0] * baseWidth);
        // The stored center is a fraction of the output size; 0.5 on a 1280 wide output gives 640.
        int cy = (int) (sticker.getCenterxy()[1] * this.baseHeight);
        RectF frameRect;
        if (!aspectEqual) {
            RectF deltaRect = new RectF();
            // The scaled value is written back to the sticker; for example a 720 wide parent and a
            // 1280 wide output multiply disf by about 1.78.
            if (baseWidth != sticker.getParentWidth()) {
                float ratio = baseWidth / sticker.getParentWidth();
                sticker.setDisf(ratio * sticker.getDisf());
            }
            // The first frame's image path is passed as the layout background.
            layoutRotated(sticker, style, style.frameArray.valueAt(0).path, cx, cy, deltaRect);
            frameRect = new RectF(deltaRect);
        } else {
            frameRect = toNormalizedRect(sticker);
        }
        final int timeStep = style.getFrameDuration();
        final int start = 0;
        int end = (int) sticker.getEnd();
        int timeCount = style.timeArrays.size();
        // Two or three time segments mean an intro segment followed by further segments; any other
        // count is handled as one animation over the whole sticker.
        if (timeCount == 2 || timeCount == 3) {
            TimeItem t0 = style.timeArrays.get(0);
            // For example a first segment of 1000 with timeStep 100 gives 10 frames, indexes 0 to
            // 9.
            int count0 = t0.getDuration() / timeStep;
            CaptionLiteObject filterCpt = null;
            for (int i = 0; i < count0; i++) {
                FrameItem item = style.frameArray.valueAt(i);
                if (item != null) {
                    CaptionLiteObject obj = createFrameObject(sticker, item, frameRect);
                    // The first created object carries the animation and every later frame is
                    // added to it as another image at its own time offset.
                    if (filterCpt == null) {
                        filterCpt = obj;
                    } else {
                        filterCpt.addMediaFilePath(TimeUtils.toSeconds(item.time), obj.getPath());
                    }
                }
            }
            // The intro ends at the sticker start plus the first segment length, clipped to the
            // sticker end in the range below.
            int end0 = (int) (sticker.getStart() + t0.getDuration());
            if (filterCpt != null) {
                filterCpt.setTimelineRange(
                        TimeUtils.toSeconds(sticker.getStart()),
                        TimeUtils.toSeconds(Math.min(sticker.getEnd(), end0)));
                sticker.addSubObject(filterCpt);
            }
            // Later segments are built only when the sticker lasts longer than its intro.
            if (end0 < sticker.getEnd()) {
                TimeItem t1;
                if (timeCount == 2) {
                    end = (int) (sticker.getEnd() - end0);
                    t1 = style.timeArrays.get(1);
                    // For example start 1000, duration 500 and step 100 select frames 10 to 14,
                    // capped at the frame count.
                    int sFC = (int) (t1.getStart() / timeStep);
                    int dur = t1.getDuration();
                    double segment = Math.ceil(end / (double) dur);
                    int eFC = (int) (dur / timeStep);
                    eFC += sFC;
                    filterCpt = null;
                    for (int i = sFC; i < eFC && i < style.frameArray.size(); i++) {
                        FrameItem item = style.frameArray.valueAt(i);
                        if (item != null) {
                            CaptionLiteObject obj = createFrameObject(sticker, item, frameRect);
                            if (filterCpt == null) {
                                filterCpt = obj;
                            } else {
                                filterCpt.addMediaFilePath(TimeUtils.toSeconds((i - sFC) * timeStep), obj.getPath());
                            }
                        }
                    }
                    if (filterCpt != null) {
                        filterCpt.setTimelineRange(
                                TimeUtils.toSeconds(end0),
                                TimeUtils.toSeconds(sticker.getEnd()));
                        sticker.addSubObject(filterCpt);
                    }
                } else if (timeCount == 3) {
                    t1 = style.timeArrays.get(2);
                    // The last segment gets its own object only if it fits in the time left after
                    // the intro; otherwise the else branch stretches it.
                    if (t1.getDuration() < sticker.getEnd() - sticker.getStart() - style.timeArrays.get(0).getDuration()) {
                        int start1 = t1.getStart();
                        int sFC1 = start1 / timeStep;
                        int eFC1 = t1.getEnd() / timeStep;

                        // The last segment is pinned to the sticker end: end 5000 and duration 800
                        // place it from 4200 to 5000.
                        int end2_0 = (int) (sticker.getEnd() - t1.getDuration());
                        filterCpt = null;
                        for (int i = sFC1; i < eFC1; i++) {
                            FrameItem item = style.frameArray.valueAt(i);
                            if (item != null) {
                                CaptionLiteObject obj = createFrameObject(sticker, item, frameRect);
                                if (filterCpt == null) {
                                    filterCpt = obj;
                                } else {
                                    filterCpt.addMediaFilePath(TimeUtils.toSeconds((i - sFC1) * timeStep), obj.getPath());
                                }
                            }
                        }
                        if (filterCpt != null) {
                            filterCpt.setTimelineRange(
                                    TimeUtils.toSeconds(end2_0),
                                    TimeUtils.toSeconds(sticker.getEnd()));
                            sticker.addSubObject(filterCpt);
                        }
                        // timeArrays[1] frames between the first and the last segment
                        end2_0 = (int) (sticker.getEnd() - t1.getDuration());

                        // Continuing that example with an intro of 1000 from start 0, this middle
                        // animation runs from 1000 to 4200.
                        TimeItem t11 = style.timeArrays.get(1);
                        int duration = t11.getDuration();
                        int sfc0 = (int) (t11.getStart() / timeStep);
                        int eFC0 = (int) (duration / timeStep);
                        eFC0 += sfc0;
                        filterCpt = null;
                        for (int i = sfc0; i < eFC0; i++) {
                            FrameItem item = style.frameArray.valueAt(i);
                            if (item != null) {
                                CaptionLiteObject obj = createFrameObject(sticker, item, frameRect);
                                if (filterCpt == null) {
                                    filterCpt = obj;
                                } else {
                                    filterCpt.addMediaFilePath(TimeUtils.toSeconds((i - sfc0) * timeStep), obj.getPath());
                                }
                            }
                        }
                        if (filterCpt != null) {
                            filterCpt.setTimelineRange(
                                    TimeUtils.toSeconds(end0),
                                    TimeUtils.toSeconds(end2_0));
                            sticker.addSubObject(filterCpt);
                        }
                    } else {
                        // skip timeArrays[1]
                        end0 = (int) (sticker.getStart() + t0.getDuration());
                        int sFC2_0 = t1.getStart() / timeStep;
                        // The frame count comes from the time left: 500 left with step 100 takes 5
                        // frames from the segment start, skipping indexes past the frame array.
                        int eFC2_0 = sFC2_0 + (int) ((sticker.getEnd() - end0) / timeStep);

                        filterCpt = null;
                        int size0 = style.frameArray.size();
                        for (int i = sFC2_0; i < eFC2_0; i++) {
                            if (i < size0) {
                                FrameItem item = style.frameArray.valueAt(i);
                                if (item != null) {
                                    CaptionLiteObject obj = createFrameObject(sticker, item, frameRect);
                                    if (filterCpt == null) {
                                        filterCpt = obj;
                                    } else {
                                        filterCpt.addMediaFilePath(TimeUtils.toSeconds((i - sFC2_0) * timeStep), obj.getPath());
                                    }
                                }
                            }
                        }
                        if (filterCpt != null) {
                            filterCpt.setTimelineRange(
                                    TimeUtils.toSeconds(end0),
                                    TimeUtils.toSeconds((int) sticker.getEnd()));
                            sticker.addSubObject(filterCpt);
                        }
                    }
                }
            }
        } else {
            // A single frame style either becomes a masked filter overlay or one static image for
            // the whole sticker duration.
            if (style.frameArray.size() == 1) {
                VisualFilterConfig fx = null;
                if (!TextUtils.isEmpty(style.filter) && (style.filter.equals("pixelate") || style.filter.equals("blur"))) {
                    if (style.filter.equals("pixelate"))
                        fx = new VisualFilterConfig(65554); // pixelate
                    else if (style.filter.equals("blur"))
                        fx = new VisualFilterConfig(65548); // blur
                    CaptionLiteObject tmp = createCaptionObject(sticker, style.filterPng, frameRect);
                    if (tmp != null) {
                        tmp.setTimelineRange(
                                TimeUtils.toSeconds(sticker.getStart()),
                                TimeUtils.toSeconds(sticker.getEnd()));
                        // If changeFilter throws, the overlay is still added, without the filter.
                        if (fx != null) {
                            try {
                                tmp.changeFilter(fx);
                                tmp.setAppliedByMask(true);
                            } catch (InvalidArgumentException ignored) {
                            }
                        }
                        sticker.addSubObject(tmp);
                    }
                } else {
                    CaptionLiteObject tmp = createFrameObject(sticker, style.frameArray.valueAt(start), frameRect);
                    if (tmp != null) {
                        tmp.setTimelineRange(
                                TimeUtils.toSeconds(sticker.getStart()),
                                TimeUtils.toSeconds(sticker.getEnd()));
                        sticker.addSubObject(tmp);
                    }
                }
            } else {
                // Every frame is placed at its index times timeStep, so with step 100 frame 3
                // appears at offset 300 and the loop repeats over the sticker's range.
                CaptionLiteObject filterCpt = null;
                int size0 = style.frameArray.size();
                for (int i = 0; i < size0; i++) {
                    FrameItem item = style.frameArray.valueAt(i);
                    if (item != null) {
                        CaptionLiteObject obj = createFrameObject(sticker, item, frameRect);
                        if (filterCpt == null) {
                            filterCpt = obj;
                        } else {
                            filterCpt.addMediaFilePath(TimeUtils.toSeconds((i - start) * timeStep), obj.getPath());
                        }
                    }
                }
                if (filterCpt != null) {
                    filterCpt.setTimelineRange(
                            TimeUtils.toSeconds((int) sticker.getStart()),
                            TimeUtils.toSeconds(sticker.getEnd()));
                    sticker.addSubObject(filterCpt);
                }
            }
        }
        // Records the output size; a later pass compares its width with getParentWidth before
        // rescaling disf.
        sticker.setParent(baseWidth, baseHeight);
    }

    private CaptionLiteObject createFrameObject(StickerInfo sticker, FrameItem item, RectF frameRect) {
        return createCaptionObject(sticker, item.path, frameRect);
    }

    private CaptionLiteObject createCaptionObject(StickerInfo sticker, String imagePath, RectF frameRect) {
        CaptionLiteObject captionObject = new CaptionLiteObject(context, imagePath);
        // Each object gets its own copy of the shared rectangle.
        captionObject.setShowRectF(new RectF(frameRect));
        // The sticker angle is truncated to an int and negated, so 30.7 becomes -30.
        int angle = -((int) sticker.getRotateAngle());
        captionObject.setAngle(angle);
        return captionObject;
    }
}
