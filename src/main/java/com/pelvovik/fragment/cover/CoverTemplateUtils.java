/*
 * Builds cover template data for the current aspect ratio. It first picks the template config for
 * that aspect. If the template's own aspect differs, it draws a letterbox mask, saves it as a
 * temporary PNG, and uses the mask's normalized clip rectangle to place every word and sticker
 * rectangle inside the content area. Word entries are copied, bound to the editor and preview
 * view, and given the 0..duration timeline. Stickers are copied, mapped, scaled to pixel size and
 * exported. refreshCoverWordFonts later re-registers and refreshes captions of existing cover
 * words.
 */
package com.pelvovik.fragment.cover;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.pelvovik.model.CoverConfig;
import com.pelvovik.model.CoverTemplateInfo;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.template.bean.TemplateSticker;
import com.pelvovik.model.template.bean.TemplateWordExt;
import com.pelvovik.utils.StoragePaths;
import com.tradplus.ads.StickerExportHandler;
import com.tradplus.ads.CoverTemplateResult;
import com.tradplus.ads.CropResult;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

public class CoverTemplateUtils {
    /**
     * 生成封面模版数据
     */
    public static CoverTemplateResult buildCoverTemplate(float aspect, int duration, VirtualVideo editor, VirtualVideoView cover, CoverTemplateInfo mMediaTemplateInfo, int width, int height) {
        List<WordInfoExt> wordInfoExtList = new ArrayList<>();
        List<StickerInfo> stickerInfoList = new ArrayList<>();
        CoverConfig coverConfig = mMediaTemplateInfo.getDst(aspect);
        CropResult cropResult = createLetterboxMask(aspect, coverConfig);
        String shadowPath = null;
        RectF shadowRect = null;
        // Null when the template and target aspects match, so no mask file is written and
        // rectangles are used unmapped.
        if (cropResult != null) {
            Bitmap bitmap = cropResult.getBitmap();
            shadowPath = StoragePaths.getTempFilePath("temp_shadow", "png");
            try {
                BitmapUtils.saveBitmapToFile(bitmap, true, 100, shadowPath);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The bitmap is recycled right after saving; only the file path and the normalized
            // clip rect are kept.
            bitmap.recycle();
            shadowRect = cropResult.getClipRect();
        }
        List<TemplateWordExt> list = coverConfig.getWordExtList();
        for (int i = 0, size = list.size(); i < size; i++) {
            TemplateWordExt wordExt = list.get(i);
            WordInfoExt wordInfoExt = wordExt.getData(mMediaTemplateInfo.getPath()).copy();
            wordInfoExt.setCoverTemplate(true);
            wordInfoExt.setVirtualVideo(editor, cover);
            wordInfoExt.registeredCaption();
            wordInfoExt.setTimeline(0, duration);
            wordInfoExt.setPreviewAsp(aspect);
            wordInfoExt.recoverBubble();

            wordInfoExt.getCaptionItem().setDuration(0);

            // Word rectangles are normalized template coordinates, so they are squeezed into the
            // mask's clip area rather than the whole frame.
            if (shadowRect != null) {
                RectF rect = mapRect(shadowRect, wordInfoExt.getShowRectF());
                wordInfoExt.refreshShow(new RectF(rect));
            }

            wordInfoExtList.add(wordInfoExt);
        }
        List<TemplateSticker> stickerList = coverConfig.getStickerList();
        int stickerSize = stickerList.size();
        if (stickerSize > 0) {
            for (int j = 0; j < stickerSize; j++) {
                TemplateSticker sticker = stickerList.get(j);
                StickerInfo stickerInfo = sticker.getData(mMediaTemplateInfo.getPath()).copy();
                stickerInfo.setTimelineRange(0, duration);
                stickerInfo.setPreviewAsp(aspect);

                RectF showRect = stickerInfo.getRectOriginal();
                RectF dst;
                if (shadowRect != null) {
                    dst = mapRect(shadowRect, showRect);
                } else {
                    dst = new RectF(showRect);
                }
                // Normalized coordinates become pixels, e.g. dst (0.1, 0.2, 0.5, 0.6) with width
                // 1280 and height 720 gives (128, 144, 640, 432).
                stickerInfo.setRectOriginal(new RectF(dst.left * width, dst.top * height, dst.right * width, dst.bottom * height));
                stickerInfo.setParent(width, height);
                stickerInfoList.add(stickerInfo);
            }
            // Export runs only when the template has at least one sticker, after every sticker has
            // its pixel rectangle and parent size.
            new StickerExportHandler(cover.getContext(), stickerInfoList, width, height).export(editor);
        }
        return new CoverTemplateResult(shadowPath, wordInfoExtList, stickerInfoList);
    }

    /**
     * Maps a 0..1 rectangle relative to clip into 0..1 frame space, e.g. clip (0, 0.125, 1, 0.875)
     * and src (0.5, 0.5, 1, 1) give (0.5, 0.5, 1, 0.875).
     */
    private static RectF mapRect(RectF clip, RectF src) {
        return new RectF(clip.left + src.left * clip.width(), clip.top + src.top * clip.height(),
                clip.left + src.right * clip.width(), clip.top + src.bottom * clip.height());
    }

    public static void refreshCoverWordFonts(MediaCoverInfo mediaCoverInfo) {
        List<WordInfoExt> list = mediaCoverInfo.getCoverTemplateWordExtList();
        if (list == null) {
            return;
        }
        for (int i = 0, size = list.size(); i < size; i++) {
            WordInfoExt wordInfoExt = list.get(i);
            // Only entries whose isFontSize() is true are re-registered and refreshed; others keep
            // their current caption.
            if (wordInfoExt.isFontSize()) {
                wordInfoExt.registeredCaption();
                wordInfoExt.getCaption().refresh(false, true);
            }
        }
    }


    /**
     * Returns null for a missing config or an exactly equal aspect (plain float comparison);
     * otherwise returns a bitmap with black bars outside the content area and that area normalized
     * to 0..1.
     */
    public static CropResult createLetterboxMask(float asp, CoverConfig coverConfig) {
        if (coverConfig == null) {
            return null;
        }
        float srcAsp = coverConfig.getAsp();
        if (asp == srcAsp) {
            return null;
        }
        // Landscape targets use width 1280 and others 720, with height = width / asp truncated,
        // e.g. asp 0.5625 gives 720 x 1280.
        Bitmap bitmap = asp > 1.0f ? Bitmap.createBitmap(1280, (int) (1280.0f / asp), Bitmap.Config.ARGB_8888) : Bitmap.createBitmap(720, (int) (720.0f / asp), Bitmap.Config.ARGB_8888);
        Rect rect = new Rect();
        // rect receives the pixel area for the template's source aspect inside this bitmap;
        // everything outside it becomes a bar.
        MiscUtils.fixClipRect(srcAsp, bitmap.getWidth(), bitmap.getHeight(), rect);

        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.TRANSPARENT);

        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setAntiAlias(true);

        // Each bar is drawn only where rect leaves space; the top and bottom bars span the full
        // width, so corners may be painted twice with the same color.
        if (rect.left > 0) {
            canvas.drawRect(new Rect(0, 0, rect.left, bitmap.getHeight()), paint);
        }
        if (rect.right < bitmap.getWidth()) {
            canvas.drawRect(new Rect(rect.right, 0, bitmap.getWidth(), bitmap.getHeight()), paint);
        }
        if (rect.top > 0) {
            canvas.drawRect(new Rect(0, 0, bitmap.getWidth(), rect.top), paint);
        }
        if (rect.bottom < bitmap.getHeight()) {
            canvas.drawRect(new Rect(0, rect.bottom, bitmap.getWidth(), bitmap.getHeight()), paint);
        }
        // Pixel edges become fractions of the bitmap size, e.g. left 160 in a 1280-wide bitmap
        // becomes 0.125.
        return new CropResult(bitmap, new RectF(rect.left * 1.0f / bitmap.getWidth(), rect.top * 1.0f / bitmap.getHeight(),
                rect.right * 1.0f / bitmap.getWidth(), rect.bottom * 1.0f / bitmap.getHeight()));
    }
}
