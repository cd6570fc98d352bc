/*
 * Turns each sticker and its style, looked up by style id, into caption lite objects. Each object
 * has a normalized position, a timeline range, an optional filter and optional audio, and is
 * attached back to the sticker. One constructor takes a list of stickers; the other takes a single
 * sticker, whose old objects are removed from a VirtualVideo and whose new ones are pushed to it.
 * apply is the entry point. Positions are fractions of the draw area given at construction.
 */
package com.tradplus.ads;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;

import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.TimeArray;
import com.alvaza.utils.MiscUtils;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.StyleInfo;
import com.dalrivio.publik.ui.SinglePointRotate;

import java.util.ArrayList;
import java.util.List;

/**
 * 贴纸的导出
 */
public class StickerExportHandler2 {
    private static final String tag = "StickerExportHandler";

    private Context context;
    private StickerInfo sticker;
    private ArrayList<StickerInfo> stickers;
    /**
     * Held as floats so the normalizing divisions below are not integer divisions.
     */
    private final float viewWidth, viewHeight;

    public StickerExportHandler2(Context context, ArrayList<StickerInfo> stickers, int drawWidth,
                                 int drawHeight) {
        this.context = context;
        this.stickers = stickers;
        viewWidth = drawWidth;
        viewHeight = drawHeight;
    }

    public StickerExportHandler2(Context context, StickerInfo sticker, int drawWidth, int drawHeight) {
        this.context = context;
        this.sticker = sticker;
        viewWidth = drawWidth;
        viewHeight = drawHeight;
    }

    /**
     * If the preview ratio is within 0.05 of the view ratio, the stored rectangle is just
     * rescaled. Otherwise the sticker is rendered again at its new centre with disf scaled by the
     * width ratio. For example a view width of 1080 against a parent of 720 gives dif 1.5.
     */
    private void applySticker(StickerInfo sticker, StyleInfo style) {
        float editAsp = viewWidth / viewHeight;
        final boolean isSameRatio = sticker.getPreviewAsp() == editAsp || (Math.abs(sticker
                .getPreviewAsp()
                - editAsp) < 0.05f);
        // The centre is stored as fractions, so (0.5, 0.25) on a 1080 by 1920 view gives (540,
        // 480).
        final int cx = (int) (sticker.getCenterxy()[0] * viewWidth);
        final int cy = (int) (sticker.getCenterxy()[1] * viewHeight);
        RectF rectF = null;
        if (isSameRatio) {
            rectF = normalizeRect(sticker);
        } else {
            rectF = new RectF();
            float dif = 1;
            if (viewWidth != sticker.getParentWidth()) {
                dif = viewWidth / sticker.getParentWidth();
                sticker.setDisf(dif * sticker.getDisf());
            }
            String oriImage =
                    style.frameArray.valueAt(0).pic;
            renderSticker(sticker, style, oriImage, cx, cy, rectF);
            rectF = new RectF(rectF);
        }

        final int duration = style.getFrameDuration();
        final int size = style.frameArray.size();

        VisualFilterConfig filterConfig = null;
        CaptionLiteObject co = null;
        // 特殊效果
        if (size == 1) {
            CaptionLiteObject litc = null;
            if (!TextUtils.isEmpty(style.filter) && (style.filter.equals("pixelate") ||
                    style.filter.equals("blur"))) {

                if (style.filter.equals("pixelate")) {
                    filterConfig = new VisualFilterConfig(65554);
                } else if (style.filter.equals("blur")) {
                    filterConfig = new VisualFilterConfig(65548);
                }
                litc = createLiteObject(sticker, style.filterPng, rectF);
            } else {
                litc = createObject(sticker,
                        style.frameArray.valueAt(0), rectF);
            }
            if (litc != null) {
                litc.setTimelineRange(com.pelvovik.utils.TimeUtils.toTimeline(sticker.getStart()),
                        com.pelvovik.utils.TimeUtils.toTimeline(sticker.getEnd()));
                if (filterConfig != null) {
                    try {
                        litc.changeFilter(filterConfig);
                        litc.setAppliedByMask(true);
                    } catch (InvalidArgumentException e) {
                    }
                }
                sticker.addSubObject(litc);
            }
        } else {
            // The first non-null frame becomes the base object, and each later frame is added as
            // an extra path at i times the frame duration. With duration 100, frame 3 is added at
            // the timeline value for 300.
            final int count = style.frameArray.size();
            for (int i = 0; i < count; i++) {
                com.pelvovik.model.FrameInfo subsection = style.frameArray.valueAt(i);
                if (subsection != null) {
                    CaptionLiteObject co1 = createObject(sticker, subsection, rectF);
                    if (null == co) {
                        co = co1;
                    } else {
                        co.addMediaFilePath(com.pelvovik.utils.TimeUtils.toTimeline(i * duration), co1.getPath());
                    }
                }
            }
            if (co != null) {
                // A time list is set only when the style has more than one time entry.
                if (style.timeArrays.size() > 1) {
                    List<TimeArray> contentList = new ArrayList<>();
                    for (int i = 0; i < style.timeArrays.size(); i++) {
                        com.pelvovik.model.TimeArray timeArray = style.timeArrays.get(i);
                        contentList.add(new TimeArray(timeArray.getBegin(), timeArray.getEnd()));
                    }
                    co.setTimeList(contentList);
                }
                co.setTimelineRange(com.pelvovik.utils.TimeUtils.toTimeline(sticker.getStart()),
                        com.pelvovik.utils.TimeUtils.toTimeline(sticker.getEnd()));
                sticker.addSubObject(co);
            }
        }

        // Audio is attached only to the first object in the sticker's list. Each path becomes a
        // Music with the sticker's volume, range and mix points, and a path that throws a
        // RuntimeException is skipped.
        List<String> musicList = style.getMusicList();
        if (null != musicList && musicList.size() > 0) {
            List<CaptionLiteObject> list = sticker.getList();
            if (list.size() > 0) {
                CaptionLiteObject captionObject = list.get(0);
                List<Music> audioList = new ArrayList<>();
                for (String structAudio : musicList) {
                    try {
                        Music music = BaseVirtual.createMusic(structAudio);
                        if (null != music) {
                            music.setMixFactor(sticker.getVolume());
                            music.setTimelineRange(MiscUtils.ms2s(sticker.getStart()), MiscUtils.ms2s(sticker.getEnd
                                    ()));
                            List<Music.MixFactorPoint> points = sticker.getPoints();
                            if (points != null) {
                                music.setMixFactorPoints(points);
                            }
                            audioList.add(music);
                        }
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }
                captionObject.setAudioList(audioList);
            }
        }
        sticker.setParent(viewWidth, viewHeight);
    }

    /**
     * Both axes are scaled by the width ratio, then divided by the view size. With parent width
     * 720, view width 1080 and left 360, the result is 360 × 1.5 / 1080 = 0.5.
     */
    private RectF normalizeRect(StickerInfo sticker) {
        Rect rect = sticker.getRectOriginal();
        float scale = viewWidth / sticker.getParentWidth();
        return new RectF(rect.left * scale / viewWidth, rect.top * scale / viewHeight, rect.right * scale / viewWidth, rect.bottom * scale / viewHeight);
    }

    private CaptionLiteObject createObject(StickerInfo sticker, com.pelvovik.model.FrameInfo subsection, RectF rectF) {
        return createLiteObject(sticker, subsection.pic, rectF);
    }

    private CaptionLiteObject createLiteObject(StickerInfo sticker, String image, RectF rectF) {
        CaptionLiteObject captionLiteObject = new CaptionLiteObject(context, image);
        captionLiteObject.setShowRectF(new RectF(rectF));
        // The stored angle is negated and cut to an int, so 30.7 becomes -30.
        captionLiteObject.setAngle(-(int) sticker.getRotateAngle());
        return captionLiteObject;
    }

    /**
     * Empty text falls back to the style's hint, and a text colour of -1 falls back to the style's
     * default. The rendered rectangle is stored back on the sticker and written into rectF as
     * fractions of the view.
     */
    private void renderSticker(StickerInfo sticker, StyleInfo style, String image, int cx, int cy,
                               RectF rectF) {
        SinglePointRotate singlePointRotate = new SinglePointRotate(context,
                sticker.getRotateAngle(),
                TextUtils.isEmpty(sticker.getText()) ? style.getHint() : sticker.getText(),
                        sticker.getTextColor() == -1 ? style.getTextDefaultColor() : sticker.getTextColor(),
                sticker.getTtfLocalPath(),
                sticker.getDisf(),
                new Point((int) viewWidth, (int) viewHeight), new Point(cx, cy), sticker.getTextSize(),
                sticker.getShadowColor(),
                style, image);

        Rect rect = singlePointRotate.getOriginalRect();
        sticker.setRectOriginal(rect);
        rectF.set(rect.left / viewWidth, rect.top / viewHeight, rect.right / viewWidth, rect.bottom / viewHeight);
        singlePointRotate.G();
    }

    /**
     * List mode ignores mVirtualVideo. Single mode removes the sticker's old objects from it
     * before recycling, then sends each new object back through updateSubtitleObject.
     */
    public void apply(VirtualVideo mVirtualVideo) {
        if (null != stickers) {
            for (StickerInfo sticker : stickers) {
                sticker.recycle();
                StyleInfo styleInfo = StyleRepository.getInstance().getStyle(sticker.getStyleId());
                if (null != styleInfo) {
                    applySticker(sticker, styleInfo);
                }
            }
        } else if (null != sticker) {
            if (null != mVirtualVideo) {
                sticker.removeListLiteObject(mVirtualVideo);
            }
            sticker.recycle();
            StyleInfo styleInfo = StyleRepository.getInstance().getStyle(sticker.getStyleId());
            if (null != styleInfo) {
                applySticker(sticker, styleInfo);
            }
            if (null != mVirtualVideo) {//细化到每个组合的 subtitle
                ArrayList<CaptionLiteObject> subtitleObjects = sticker.getList();
                for (int j = 0, len = subtitleObjects.size(); j < len; j++) {
                    mVirtualVideo.updateSubtitleObject(subtitleObjects.get(j));//更新subtitle 任务
                }
            }
        }
    }
}
