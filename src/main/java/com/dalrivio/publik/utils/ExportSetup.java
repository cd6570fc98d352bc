/*
 * Sets a VirtualVideo up for export: background and extra music, sound filter, effects, collages,
 * watermark and trailer. Each static method changes the player it is given and can be called on
 * its own. Rejected music or effects are printed and skipped rather than aborting.
 * applyWatermarkAndTrailer picks a text watermark, an image watermark or none, checks the trailer
 * regardless of that choice, and returns the temp PNG path only for a text watermark.
 */
package com.dalrivio.publik.utils;

import com.pelvovik.utils.TimeUtils;
import android.content.Context;
import android.graphics.RectF;
import android.view.Gravity;

import com.alvaza.Music;
import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.Trailer;
import com.alvaza.models.Watermark;
import com.dalrivio.api.manager.ExportConfiguration;
import com.pelvovik.manager.TextWatermarkBuilder;
import com.pelvovik.model.CollageInfo;

import java.util.ArrayList;
import java.util.List;

public class ExportSetup {

    /**
     * 设置音乐参数
     */
    public static void applyMusic(VirtualVideo vvPlayer, Music bgMusic, List<Music> dynamicMusicList, boolean removeMvMusic, MusicSettings model) {
        //判断是否添加了背景音乐
        if (bgMusic != null) {
            // Each track has its own try, so one invalid track does not stop the tracks after it.
            // Background music is added first.
            try {
                vvPlayer.addMusic(bgMusic);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
        //添加其他配乐
        if (dynamicMusicList != null) {
            int size = dynamicMusicList.size();
            for (int i = 0; i < size; i++) {
                try {
                    vvPlayer.addMusic(dynamicMusicList.get(i));
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        //原音
        vvPlayer.removeMVMusic(removeMvMusic);
        //音效
        if (model.getSoundEffectId() != MusicFilterType.MUSIC_FILTER_NORMAL.ordinal()) {
            MusicFilterType type = MusicFilterType.valueOf(model.getSoundEffectId());
            if (type != null) {
                vvPlayer.setMusicFilter(type, type == MusicFilterType.MUSIC_FILTER_CUSTOM ? model.getMusicPitch() : 0f);
            }
        }
    }

    /**
     *  添加特效
     */
    public static void applyEffects(VirtualVideo vvPlayer, ArrayList<EffectInfo> effects) {
        //判断是否添加了特效
        if (effects != null && effects.size() > 0) {
            // Unlike music, one try wraps the whole loop, so the first rejected effect skips all
            // the effects after it.
            try {
                for (EffectInfo effectInfo : effects) {
                    vvPlayer.addEffect(effectInfo);
                }
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 添加拼贴
     */
    public static void applyCollage(VirtualVideo vvPlayer, List<CollageInfo> collageList) {
        CollageStorage.addCollages(vvPlayer, collageList);
    }

    /**
     * 设置水印和片尾，返回文字水印图片的路径（无文字水印时为 null）
     */
    public static String applyWatermarkAndTrailer(Context context, boolean enableWatermark, ExportConfiguration config,
                                                  int cutCustomVideo, VirtualVideo vvPlayer, float ratio) {
        String textWatermarkPath = null;
        // With watermarks off, both watermark branches are skipped, but the trailer below is still
        // checked.
        if (enableWatermark) {
            //添加文字水印
            if (config.enableTextWatermark) {
                // A new temp PNG path in saveDir is passed to the builder. It is returned below so
                // the caller knows where the rendered text image goes.
                String watermarkPath = PathManager.tempFilePath(config.saveDir, "png");
                TextWatermarkBuilder builder = new TextWatermarkBuilder(context, watermarkPath);
                builder.setWatermarkContent(config.textWatermarkContent);
                builder.setTextSize(config.textWatermarkSize);
                builder.setTextColor(config.textWatermarkColor);
                // 水印对齐方式及偏移
                if (config.isGravityMode) {
                    builder.setGravity(config.mWatermarkGravity);
                    builder.setXAdj(config.xAdj);
                    builder.setYAdj(config.yAdj);
                } else {
                    builder.setShowRect(config.watermarkShowRectF);
                }
                builder.setTextShadowColor(config.textWatermarkShadowColor);
                vvPlayer.setWatermark(builder);
                textWatermarkPath = watermarkPath;
            } else if (FileUtils2.isExist(context, config.getWatermarkPath())) {//设置图片水印  需判断图片是否存在
                RectF rectF = TimeUtils.calcWatermarkRect(context, config.getWatermarkPath(), cutCustomVideo, ratio, config.xAdj, config.yAdj);
                Watermark currentWatermark = new Watermark(config.getWatermarkPath());
                //右下角对齐时使用计算出的区域
                if (config.isGravityMode && config.mWatermarkGravity == Gravity.BOTTOM_RIGHT && rectF != null && !rectF.isEmpty()) {
                    currentWatermark.setShowRect(rectF);
                    currentWatermark.setUseLayoutRect(true);
                } else if (config.isGravityMode) {
                    // 水印对齐方式及偏移
                    currentWatermark.setGravity(config.mWatermarkGravity);
                    currentWatermark.setXAdj(config.xAdj);
                    currentWatermark.setYAdj(config.yAdj);
                } else {
                    // The show rect is set first as a plain rect. The layout rect chosen below
                    // replaces it whenever one is configured.
                    if (config.watermarkShowRectF != null) {
                        currentWatermark.setShowRect(config.watermarkShowRectF);
                        currentWatermark.setUseLayoutRect(false);
                    }
                    // ratio above 1 counts as landscape and prefers the land rect, falling back to
                    // the portrait one. 16:9 ≈ 1.78 takes land, and exactly 1 counts as portrait.
                    if (ratio > 1) {
                        //先赋值横屏rect
                        if (config.watermarkLandLayoutRectF != null) {
                            currentWatermark.setShowRect(config.watermarkLandLayoutRectF);
                            currentWatermark.setUseLayoutRect(true);
                        } else if (config.watermarkPortLayoutRectF != null) {
                            currentWatermark.setShowRect(config.watermarkPortLayoutRectF);
                            currentWatermark.setUseLayoutRect(true);
                        }
                    } else {//竖屏
                        if (config.watermarkPortLayoutRectF != null) {
                            currentWatermark.setShowRect(config.watermarkPortLayoutRectF);
                            currentWatermark.setUseLayoutRect(true);
                        } else if (config.watermarkLandLayoutRectF != null) {
                            currentWatermark.setShowRect(config.watermarkLandLayoutRectF);
                            currentWatermark.setUseLayoutRect(true);
                        }
                    }
                }
                // Show mode applies on every image-watermark path.
                currentWatermark.setShowMode(config.watermarkShowMode);
                vvPlayer.setWatermark(currentWatermark);
            }
        }
        // The trailer is set whenever its file exists, independent of enableWatermark.
        if (FileUtils2.isExist(config.trailerPath)) {
            vvPlayer.setTrailer(new Trailer(config.trailerPath, config.trailerDuration, config.trailerFadeDuration));
        }
        return textWatermarkPath;
    }

}
