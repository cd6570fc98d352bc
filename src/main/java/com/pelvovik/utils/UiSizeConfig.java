package com.pelvovik.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;

/**
 * The static fields keep their defaults until getInstance first runs. The constructor then
 * overwrites them with pixel values for this device.
 */
public class UiSizeConfig {
    public static int trackIconWidth = 60;
    public static int trackIconHeight = 60;
    public static int trackIconSmallWidth = 40;
    public static int trackIconSmallHeight = 40;

    /**
     * Default in pixels, replaced by the edit_menu_line_height dimension once the instance is
     * built.
     */
    public static int editMenuLineHeight = 80;//menu上面横线的高度

    public static int effectsColor;//画面特效颜色
    public static int masksColor;//蒙版颜色
    public static int deleteWatermarkColor;//去水印颜色
    public static int doodlesColor;//涂鸦颜色
    public static int graffitiColor;
    public static int stickersColor;//贴图颜色
    public static int textsColor;//字幕颜色
    public static int pipsColor;//画中画颜色
    public static int musicsColor;//配乐颜色
    public static int selectMusicsColor;//配乐选中颜色
    public static int fictitiousCvColor;//虚拟抠像颜色
    public static int filtersColor;//滤镜颜色
    public static int adjustColor;//调节颜色
    public static int textTemplatesColor;//字幕模板颜色
    public static int extractTextTemplatesColor;//识别字幕模板颜色
    public static int particleColor;//粒子颜色


    //缩放比例
    public static float scale = 1f;

    public static float maxRatio = 3f;
    public static float minRatio = 0.3f;

    public static int toolbarHeight;

    /** Height of one row (level) of the timeline's data rows, px. */
    public static int levelHeight = 90;
    /** Row height of the track rows (stickers, texts, pips), px. */
    public static int rowHeight = 90;
    public static int trackHeight = 90;
    /** Seconds one thumbnail of the timeline stands for (the zoom, scale), and its width in px (trackIconWidth). */
    public static float itemDuration = 1f;
    public static int itemWidth = 60;
    /** Width of a thumbnail and of one second of the timeline, px. */
    public static int thumbWidth = 150;
    public static int secondWidth = 150;
    /** Waveform pixels per second at zoom 1, and the zoom the beat editor opens at. */
    public static int pixelsPerSecond = 150;
    public static float defaultZoom = 1f;
    /** Screen width (px) and what the pad layout keeps aside from the preview. */
    public static int screenWidth = 1080;
    public static int padReservedWidth = 0;
    /** Left margin of the edit menu, px. */
    public static int menuMarginLeft = 0;
    /** Shortest item on the timeline, seconds, and the length of the ending text, seconds. */
    public static final float MIN_DURATION = 0.1f;
    public static float endingDuration = 2f;
    /** Colours of the sticker block and the picture-in-picture (primary, secondary) blocks. */
    public static int stickerColor = 0xFFFFB74D;
    public static int moPrimaryColor = 0xFF4FC3F7;
    public static int moSecondaryColor = 0xFF81D4FA;
    //调节时间选择初始时间
    public final static float[][] levelDurations = {
            {4f, 4.5f, 5f, 5.5f, 6f,},
            {8f, 9f, 10f, 13f, 14f},
            {14f, 15f, 16f, 20f, 23f},
            {20f, 21f, 25f, 30f, 35f}
    };
    private static volatile UiSizeConfig instance = null;

    private UiSizeConfig(Context context) {
        // Converts dp to px: 50dp at density 3.0 gives 150px.
        trackIconWidth = CoreUtils.dip2px(context, 50);
        trackIconHeight = CoreUtils.dip2px(context, 50);

        trackIconSmallWidth = CoreUtils.dip2px(context, 40);
        trackIconSmallHeight = CoreUtils.dip2px(context, 40);

        editMenuLineHeight = context.getResources().getDimensionPixelSize(R.dimen.edit_menu_line_height);


        effectsColor = ContextCompat.getColor(context, R.color.data_effects);
        masksColor = ContextCompat.getColor(context, R.color.data_masks);
        deleteWatermarkColor = ContextCompat.getColor(context, R.color.data_delete_watermark);
        doodlesColor = ContextCompat.getColor(context, R.color.data_doodles);
        graffitiColor = ContextCompat.getColor(context, R.color.data_graffiti);
        particleColor = ContextCompat.getColor(context, R.color.data_particle);
        stickersColor = ContextCompat.getColor(context, R.color.data_stickers);
        textsColor = ContextCompat.getColor(context, R.color.data_texts);
        pipsColor = ContextCompat.getColor(context, R.color.data_pips);
        musicsColor = ContextCompat.getColor(context, R.color.data_musics);
        selectMusicsColor = ContextCompat.getColor(context, R.color.data_select_musics);
        filtersColor = ContextCompat.getColor(context, R.color.data_filters);
        adjustColor = ContextCompat.getColor(context, R.color.data_adjust);
        textTemplatesColor = ContextCompat.getColor(context, R.color.data_text_templates);
        extractTextTemplatesColor = ContextCompat.getColor(context, R.color.data_extract_text_templates);
        fictitiousCvColor = ContextCompat.getColor(context, R.color.kk_data_fictitious_cv);

        // 104dp at density 2.0 gives 208px.
        toolbarHeight = CoreUtils.dip2px(context, 104);

        levelHeight = CoreUtils.dip2px(context, 30);
        rowHeight = levelHeight;
        trackHeight = levelHeight;
        itemWidth = CoreUtils.dip2px(context, 50);
        thumbWidth = itemWidth;
        secondWidth = itemWidth;
        pixelsPerSecond = itemWidth;
        screenWidth = context.getResources().getDisplayMetrics().widthPixels;
        menuMarginLeft = CoreUtils.dip2px(context, 12);
        stickerColor = stickersColor;
        moPrimaryColor = pipsColor;
        moSecondaryColor = (pipsColor & 0x00FFFFFF) | 0x99000000;
    }

    public static UiSizeConfig getInstance(Context context) {
        if (instance == null) {
            synchronized (UiSizeConfig.class) {
                if (instance == null) {
                    // Built once from the application context so no Activity is held. Later calls
                    // with another context reuse the first values.
                    instance = new UiSizeConfig(context.getApplicationContext());
                }
            }
        }

        return instance;
    }

    /**
     * Independent of getInstance; it can be set before the instance exists.
     */
    public static void setScale(float scale) {
        UiSizeConfig.scale = scale;
        itemDuration = scale;
    }
}
