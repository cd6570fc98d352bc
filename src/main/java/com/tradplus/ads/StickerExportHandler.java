/*
 * Turns a sticker's saved project parameters into CaptionLiteObject entries for a VirtualVideo,
 * for either one sticker or a list. export recycles each sticker's old objects and looks up its
 * StyleInfo. applyStyle then lays the sticker out at the current view size and builds its object
 * with frames, filter, timeline range and music. Animation lists from the previous objects are
 * copied onto the new ones by index. Each new object is then pushed to the video with
 * updateSubtitleObject. Positions travel as fractions of the view width and height.
 */
package com.tradplus.ads;

import android.content.Context;
import android.graphics.Point;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.pelvovik.model.FrameInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.StyleInfo;
import com.dalrivio.publik.ui.SinglePointRotate;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.TimeArray;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 贴纸导出 工程参数  转化为导出参数
 */
public class StickerExportHandler {
    private final Context context;
    /**
     * 单个
     */
    private StickerInfo stickerInfo;
    /**
     * 多个
     */
    private List<StickerInfo> stickerList;
    /**
     * View size in pixels held as floats so viewWidth / viewHeight stays fractional; e.g. 1080 and
     * 1920 give 0.5625.
     */
    private final float viewWidth, viewHeight;

    /**
     * 多个
     */
    public StickerExportHandler(Context context, List<StickerInfo> stickerList, int viewWidth, int viewHeight) {
        this.context = context;
        // Leaves stickerInfo null, which makes export iterate this list.
        this.stickerList = stickerList;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    /**
     * 单个
     */
    public StickerExportHandler(Context context, StickerInfo stickerInfo, int viewWidth, int viewHeight) {
        this.context = context;
        // Leaves stickerList null, so export handles only this sticker.
        this.stickerInfo = stickerInfo;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }

    /**
     * 预览宽高与预览宽高比 不符合时
     */
    private void applyStyle(StickerInfo stickerInfo, StyleInfo styleInfo) {
        // True when the preview aspect differs from the view aspect by 0.05 or more. For example,
        // a preview of 0.5625 on a 1080x1080 view gives a gap of 0.4375 and forces a fresh layout,
        // while 0.56 against 0.5625 keeps the stored rectangle.
        boolean isNoEqualsScale = stickerInfo.getPreviewAsp() != (viewWidth / viewHeight) && !(Math.abs(stickerInfo.getPreviewAsp() - (viewWidth / viewHeight)) < 0.05f);
        // Center is stored as fractions of the view; e.g. (0.5, 0.25) on 1080x1920 gives x 540 and
        // y 480.
        int x = (int) (stickerInfo.getCenterxy()[0] * viewWidth);
        int y = (int) (stickerInfo.getCenterxy()[1] * viewHeight);
        RectF outRectF;

        // A zero-width stored rectangle means the sticker has no layout yet. This path needs
        // frameArray to hold at least one frame, since the first frame's picture drives the
        // layout.
        if (isNoEqualsScale || stickerInfo.getRectOriginal().width() == 0) {//不相等 或者 首次加载
            outRectF = new RectF();
            // Scales disf by the ratio between the current width and the width it was last laid
            // out in; e.g. parent 540 and view 1080 turn disf 2 into 4. A parent width of 0 leaves
            // it untouched.
            if (viewWidth != stickerInfo.getParentWidth() && stickerInfo.getParentWidth() != 0) {
                stickerInfo.setDisf(viewWidth / stickerInfo.getParentWidth() * stickerInfo.getDisf());//重新计算字体大小
            }
            layoutRotated(stickerInfo, styleInfo, styleInfo.frameArray.valueAt(0).pic, x, y, outRectF);

        } else {//相等
            // Aspect unchanged, so the stored pixel rectangle is reused and only rescaled to
            // fractions.
            outRectF = normalizeRect(stickerInfo);

        }
        // Per-frame step used to place animation frames on the timeline.
        int disc = styleInfo.getFrameDuration();
        CaptionLiteObject liteObject = null;
        VisualFilterConfig filterConfig = null;
        // A single frame gives a static object that may carry a filter; more frames give one
        // animated object.
        if (styleInfo.frameArray.size() == 1) {
            // Only pixelate and blur are handled; any other filter name falls back to the plain
            // frame picture.
            if (!TextUtils.isEmpty(styleInfo.filter) &&(styleInfo.filter.equals("pixelate")||styleInfo.filter.equals("blur") )) {
                filterConfig = styleInfo.filter.equals("pixelate") ? new VisualFilterConfig(65554)
                        : new VisualFilterConfig(65548);
                liteObject = createCaptionObject(stickerInfo, styleInfo.filterPng, outRectF);//设置滤镜预览的图片
            } else {
                liteObject = createObject(stickerInfo, styleInfo.frameArray.valueAt(0), outRectF);
            }
            liteObject.setTimelineRange(TimeUtils.toTimeline(stickerInfo.getStart()), TimeUtils.toTimeline(stickerInfo.getEnd()));
            if (null != filterConfig) {
                // If changeFilter throws InvalidArgumentException, setAppliedByMask is skipped and
                // the object is still added without the filter.
                try {
                    liteObject.changeFilter(filterConfig);
                    liteObject.setAppliedByMask(true);
                } catch (InvalidArgumentException e) {
                }
            }
            stickerInfo.addSubObject(liteObject);
        } else {
            int size = styleInfo.frameArray.size();
            // Only the first non-null frame creates the object, and every non-null frame then adds
            // its picture at index times disc. For example, disc 100 places frames 0, 1 and 2 at
            // 0, 100 and 200 before conversion. A null frame leaves its slot empty.
            for (int i = 0; i < size; i++) {
                FrameInfo frameInfo = styleInfo.frameArray.valueAt(i);
                if (null != frameInfo) {
                    if (liteObject == null) {
                        liteObject = createObject(stickerInfo, frameInfo, outRectF);
                    }
                    liteObject.addMediaFilePath(TimeUtils.toTimeline(i * disc), frameInfo.pic);//这里只是让图片序列
                }
            }
            // When every frame is null, no object is added for the sticker.
            if (liteObject != null) {
                // Time segments are copied into library TimeArray objects only when there are two
                // or more.
                if (styleInfo.timeArrays.size() > 1  ) {
                    List<TimeArray> arrays = new ArrayList<>();
                    for (int i = 0; i < styleInfo.timeArrays.size(); i++) {
                        com.pelvovik.model.TimeArray array = styleInfo.timeArrays.get(i);
                        arrays.add(new TimeArray(array.getBegin(), array.getEnd()));
                    }
                    liteObject.setTimeList(arrays);
                }
                liteObject.setTimelineRange(TimeUtils.toTimeline(stickerInfo.getStart()), TimeUtils.toTimeline(stickerInfo.getEnd()));
                stickerInfo.addSubObject(liteObject);
            }
        }


        // Music attaches only to the sticker's first lite object, after the objects above have
        // been added.
        List<String> musics = styleInfo.getMusicList();

        if (musics != null && musics.size() > 0) {//默认原声配乐

            List<CaptionLiteObject> liteObjects = stickerInfo.getList();
            if (liteObjects.size() > 0) {
                liteObject = liteObjects.get(0);
                List<Music> audioList = new ArrayList<>();
                for (String music : musics) {
                    // Start and end are milliseconds, which ms2s converts to seconds for the audio
                    // range. A file that createMusic rejects with a RuntimeException is printed
                    // and skipped, while the rest still attach.
                    try {
                        Music audio = BaseVirtual.createMusic(music);
                        if (audio != null) {
                            audio.setMixFactor(stickerInfo.getVolume());
                            audio.setTimelineRange(MiscUtils.ms2s(stickerInfo.getStart()), MiscUtils.ms2s(stickerInfo.getEnd()));
                            List<Music.MixFactorPoint> mixFactorPoints = stickerInfo.getPoints();
                            if (mixFactorPoints != null) {
                                audio.setMixFactorPoints(mixFactorPoints);
                            }
                            audioList.add(audio);
                        }
                    } catch (RuntimeException e) {
                        e.printStackTrace();
                    }
                }

                liteObject.setAudioList(audioList);
            }
        }
        // Records the view size so the next call can compare getParentWidth with the new viewWidth
        // when rescaling disf.
        stickerInfo.setParent(viewWidth, viewHeight);
    }

    /**
     * Converts the stored pixel rectangle to view fractions; e.g. left 270 on a 1080-wide view
     * becomes 0.25.
     */
    private RectF normalizeRect(StickerInfo stickerInfo) {
        RectF rectF = stickerInfo.getRectOriginal();
        return new RectF(rectF.left / viewWidth, rectF.top / viewHeight, rectF.right / viewWidth, rectF.bottom / viewHeight);

    }

    private CaptionLiteObject createObject(StickerInfo stickerInfo, FrameInfo frameInfo, RectF rectF) {
        return createCaptionObject(stickerInfo, frameInfo.pic, rectF);
    }

    /**
     * The rectangle is copied so later changes to the caller's outRectF do not move this object.
     * The angle is truncated and negated, e.g. 30.7 becomes -30.
     */
    private CaptionLiteObject createCaptionObject(StickerInfo stickerInfo, String pic, RectF rectF) {
        CaptionLiteObject liteObject = new CaptionLiteObject(context, pic);

        liteObject.setShowRectF(new RectF(rectF));
        liteObject.setAngle(-(int) stickerInfo.getRotateAngle());
        return liteObject;
    }


    /**
     * Builds a SinglePointRotate from the sticker's text (the style hint when empty), its color
     * (the style default when -1), font, disf, view size and center, then reads back its original
     * rectangle. Those pixel bounds are saved on the sticker for reuse and written into outRectF
     * as view fractions, and the layout is recycled afterwards.
     */
    private void layoutRotated(StickerInfo stickerInfo, StyleInfo styleInfo, String iconPath, final int x, final int y, RectF outRectF) {
        SinglePointRotate rotateLayout = new SinglePointRotate(context, stickerInfo.getRotateAngle(),
                TextUtils.isEmpty(stickerInfo.getText()) ? styleInfo.getHint() : stickerInfo.getText()
                , stickerInfo.getTextColor() == -1 ? styleInfo.getTextDefaultColor() : stickerInfo.getTextColor()
                , stickerInfo.getTtfLocalPath(), stickerInfo.getDisf(), new Point((int) viewWidth, (int) viewHeight)//传宽高

                , new Point(x, y), stickerInfo.getTextSize(), stickerInfo.getShadowColor(), styleInfo, iconPath);

        RectF rectF = rotateLayout.getOriginalRect();
        stickerInfo.setRectOriginal(rectF);
        outRectF.set(rectF.left / viewWidth, rectF.top / viewHeight, rectF.right / viewWidth, rectF.bottom / viewHeight);

        rotateLayout.recycle();
    }

    /**
     * 导出预览
     */
    public void export(VirtualVideo virtualVideo) {
        //这里多个的情况下
        if (stickerList != null) {
            // Each sticker's objects are copied before recycle so they stay reachable for moving
            // animation lists onto the rebuilt objects. A sticker whose style is not found is
            // logged and skipped.
            for (StickerInfo sticker : stickerList) {

                //数组浅拷贝
                @SuppressWarnings("unchecked")
                ArrayList<CaptionLiteObject> oldLiteObjects = new ArrayList<CaptionLiteObject>(sticker.getList());
                sticker.recycle();//回收
                StyleInfo style = StickerStyleManager.getInstance().getStyle(sticker.getStyleId(), sticker.getResourceId());
                if (style != null) {
                    applyStyle(sticker, style);//里面会成 修改旋转角度等操作
                    List<CaptionLiteObject> list = sticker.getList();
                    // Animations are matched by position and copied only when the old and new
                    // counts are equal; otherwise the new objects start without them.
                    if (list != null && oldLiteObjects.size() == list.size()) {
                        int size = list.size();
                        for (int i = 0; i < size; i++) {
                            //记录的动画
                            CaptionLiteObject objectNew = list.get(i);
                            CaptionLiteObject objectOld = oldLiteObjects.get(i);
                            objectNew.setAnimationList(objectOld.getAnimationList());
                        }
                    }
                    // With a null video, the sticker is rebuilt but nothing is pushed.
                    if (virtualVideo != null) {
                        List<CaptionLiteObject> sList = sticker.getList();
                        if (sList != null) {
                            int size = sList.size();
                            for (int i = 0; i < size; i++) {
                                virtualVideo.updateSubtitleObject(sList.get(i));
                            }
                        }
                    }
                } else {
                    Log.e("StickerExportHandler", "export: style is null ,stickerInfo:" + sticker);
                }
            }
        } else {
            //单个的情况下
            if (stickerInfo != null) {
                if (virtualVideo != null) {
                    // This path takes the sticker's current objects off the video before
                    // rebuilding.
                    stickerInfo.removeListLiteObject(virtualVideo);
                }
                @SuppressWarnings("unchecked")
                ArrayList<CaptionLiteObject> oldLiteObjects = new ArrayList<CaptionLiteObject>(stickerInfo.getList());
                stickerInfo.recycle();//回收
                StyleInfo style = StickerStyleManager.getInstance().getStyle(stickerInfo.getStyleId(), stickerInfo.getResourceId());
                // Even when the style is missing, the animation copy and the video updates below
                // still run on whatever list remains.
                if (style != null) {
                    applyStyle(stickerInfo, style);
                } else {
                    Log.e("StickerExportHandler", "export:  style is null ,mStickerInfo:" + stickerInfo);
                }

                List<CaptionLiteObject> nowList = stickerInfo.getList();
                if (nowList != null && oldLiteObjects.size() == nowList.size()) {
                    int size = nowList.size();
                    for (int i = 0; i < size; i++) {
                        //记录的动画
                        CaptionLiteObject objectNew = nowList.get(i);
                        CaptionLiteObject objectOld = oldLiteObjects.get(i);
                        objectNew.setAnimationList(objectOld.getAnimationList());
                    }
                }
                if (virtualVideo != null) {
                    List<CaptionLiteObject> sList = stickerInfo.getList();
                    if (sList != null) {
                        int size = sList.size();
                        for (int i = 0; i < size; i++) {
                            virtualVideo.updateSubtitleObject(sList.get(i));
                        }
                    }
                }

            }

        }
    }


}
