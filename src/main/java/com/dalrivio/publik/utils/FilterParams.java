/*
 * Holds the current image-adjustment values (brightness, contrast, saturation, sharpening and the
 * rest) for the filter settings screen and converts them between slider positions and stored
 * values. Float.NaN marks a value the user has not set. updateValueForMenu writes the value for
 * whichever menu is selected in menuStatue, the bind methods put stored values back onto sliders,
 * and loadFrom and saveTo copy everything to and from an IMediaParamImp. initDefaultProgress has
 * to be called before the bind methods, because it sets the slider centre they use as their
 * default.
 */
package com.dalrivio.publik.utils;

import com.dalrivio.camera.utils.IMediaParamImp;
import android.widget.SeekBar;

import com.dalrivio.camera.fragment.FilterConfigFragment.MenuStatue;
import com.dalrivio.publik.R;
import com.dalrivio.publik.ui.ExtFilterSeekBar;

/**
 * 滤镜调节参数
 */

public class FilterParams {

    /**
     * 亮度[-1,1] 默认0
     */
    public float brightness = Float.NaN;

    /**
     * [-1,1] 默认0
     */
    public float contrast = Float.NaN;

    /**
     * 饱和度
     * 值为0：饱和度正常。
     * 值大于0：饱和度增强。
     * 值小于0：饱和度降低。
     */
    public float saturation = Float.NaN;

    /**
     * 锐化[0,1] 默认0
     */
    public float sharpen = Float.NaN;

    /**
     * [-1,1] 默认0
     */
    public float temperature = Float.NaN;

    /**
     * 晕影
     * vignette[-1,1] 默认0
     * */
    public float vignette = Float.NaN;
    /**
     * [-1,1] 默认0
     */
    public float tint = Float.NaN;

    /**
     * 高光 [-1,1]
     */
    public float highlight = Float.NaN;
    /**
     * 阴影 [-1,1]
     */
    public float shadow = Float.NaN;

    /**
     * 颗粒[0,1]
     */
    public float graininess = Float.NaN;

    /**
     * Used only by getProgressOf, which scales stored values by 100.
     */
    private final int maxProgress = 100;

    /**
     * 光感 [-1,1] 默认0
     */
    public float lightSensation = Float.NaN;
    /**
     * 褪色[0,1]
     */
    public float fade = Float.NaN;
    /**
     * 曝光 [-1,1]默认0
     */
    public float exposure = Float.NaN;

    private void setVignetteValue(float progress) {
        // Maps a 0–1 fraction onto -1..1, for example 0.5 → 0 and 0.75 → 0.5; only a non-zero
        // vignette selects the effect id, and exactly 0 switches it back to -1.
        vignette = 2 * progress - 1;
        // 有晕影值时使用晕影特效id
        if (vignette != 0.0f)
            vignetteId = 65553;
        else vignetteId = -1;
    }

    /**
     * 晕影新增效果
     * 没有时候，就用-1
     */
    public int vignetteId = -1;

    /**
     * 当前调节的滤镜参数
     * 默认是重置状态
     */
    public MenuStatue menuStatue = MenuStatue.reset;

    /**
     * @return 当前菜单对应的进度
     */
    public int getCurrentProgress() {
        // Reads the value for whichever menu is currently selected.
        return getProgressOf(menuStatue);
    }

    /**
     * Returns the stored value times 100, truncated, not a slider position: brightness -0.35 gives
     * -35 and sharpen 0.4 gives 40. An unset NaN value also gives 0, because Java casts NaN to int
     * as 0.
     */
    public int getProgressOf(MenuStatue menuStatue) {
        float progress = 0f;
        switch (menuStatue) {
            case reset:
                break;
            case brightness:
                progress = brightness;
                break;
            case contrast:
                progress = contrast;
                break;
            case saturation:
                progress = saturation;
                break;
            case sharpen:
                progress = sharpen;
                break;
            case temperature:
                progress = temperature;
                break;
            case vignette:
                progress = vignette;
                break;
            case tint:
                progress = tint;
                break;
            case highlight:
                progress = highlight;
                break;
            case shadow:
                progress = shadow;
                break;
            case graininess:
                progress = graininess;
                break;
            case lightSensation:
                progress = lightSensation;
                break;
            case fade:
                progress = fade;
                break;
            case exposure:
                progress = exposure;
                break;
        }
        // The reset case and any case that was not matched keep progress at 0 here.
        progress *= maxProgress;
        return (int) progress;
    }

    /**
     * 更新当前菜单的值
     *
     * @return 返回当前名字
     */
    public int updateValueForMenu(float progress) {
        // The brightness title is also what comes back when menuStatue is reset or matches no
        // branch, and in that case no value changes.
        int currentTitle = R.string.filter_config_brightness;
        if (menuStatue == MenuStatue.brightness) {
            // Two-sided values turn the 0–1 slider fraction into -1..1: 0 → -1, 0.5 → 0, 1 → 1.
            brightness = 2 * progress - 1;
            currentTitle = R.string.filter_config_brightness;
        } else if (menuStatue == MenuStatue.contrast) {
            contrast = 2 * progress - 1;
            currentTitle = R.string.filter_config_contrast;
        } else if (menuStatue == MenuStatue.saturation) {
            saturation = 2 * progress - 1;
            currentTitle = R.string.filter_config_saturation;
        } else if (menuStatue == MenuStatue.sharpen) {
            // One-sided values such as sharpen, graininess and fade keep the 0–1 fraction as it
            // is.
            sharpen = progress;
            currentTitle = R.string.filter_config_sharpness;
        } else if (menuStatue == MenuStatue.temperature) {
            temperature = 2 * progress - 1;
            currentTitle = R.string.filter_config_temperature;
        } else if (menuStatue == MenuStatue.tint) { //色调
            tint = 2 * progress - 1;
            currentTitle = R.string.filter_config_tint;
        } else if (menuStatue == MenuStatue.vignette) {
            // Vignette goes through the helper so that vignetteId follows the new value.
            setVignetteValue(progress);
            currentTitle = R.string.filter_config_vignette;
        } else if (menuStatue == MenuStatue.highlight) { //高光
            highlight = 2 * progress - 1;
            currentTitle = R.string.filter_config_highlight;
        } else if (menuStatue == MenuStatue.shadow) {//阴影
            shadow = 2 * progress - 1;
            currentTitle = R.string.text_style_shadow;
        } else if (menuStatue == MenuStatue.graininess) {//颗粒
            graininess = progress;
            currentTitle = R.string.filter_config_graininess;
        } else if (menuStatue == MenuStatue.lightSensation) {//光感
            lightSensation = 2 * progress - 1;
            currentTitle = R.string.filter_config_light_sensation;
        } else if (menuStatue == MenuStatue.fade) {//褪色
            fade = progress;
            currentTitle = R.string.filter_config_fade;
        } else if (menuStatue == MenuStatue.exposure) {//曝光
            exposure = 2 * progress - 1;
            currentTitle = R.string.filter_config_exposure;
        }
        return currentTitle;
    }

    /**
     * 载入参数
     *
     * @param params 为空忽略
     */
    public void loadFrom(IMediaParamImp params) {
        // A null params object leaves every field as it was.
        if (params != null) {
            brightness = params.getBrightness();
            // Contrast is capped at 1 on the way in; the other values are copied unchanged, NaN
            // included.
            contrast = Math.min(1, params.getContrast());
            saturation = params.getSaturation();
            sharpen = params.getSharpen();
            temperature = params.getTemperature();
            vignette = params.getVignette();
            tint = params.getTintValue();
            highlight = params.getHighlightsValue();
            shadow = params.getShadowsValue();
            graininess = params.getGraininess();
            lightSensation = params.getLightSensation();
            fade = params.getFade();
            exposure = params.getExposure();
            vignetteId = params.getVignetteId();
        }
    }

    /**
     * 零点
     */
    public int defaultProgress;

    public void initDefaultProgress(SeekBar seekBar) {
        // Stores the slider midpoint, which is zero for the two-sided values: a max of 100 gives
        // 50. If this is never called, the bars are given a default of 0.
        defaultProgress = seekBar.getMax() / 2;
    }

    public void bindBrightness(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultProgress);
        // Inverse of 2*progress-1 in slider units: with max 100 and brightness 0.2, progress is
        // 100*1.2/2 = 60.
        float progress = seekBar.getMax() * (this.brightness - (-1f)) / 2;
        // An unset NaN value carries through the arithmetic, so the check is on the result: the
        // bar goes to its centre and is marked as not changed by hand.
        if (Float.isNaN(progress)) {
            progress = seekBar.getMax() / 2f;
            seekBar.setChangedByHand(false);
        } else seekBar.setChangedByHand(true);

        seekBar.setProgress((int) progress);
    }

    public void bindContrast(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultProgress);
        float progress = seekBar.getMax() * (this.contrast - (-1f)) / 2;
        if (Float.isNaN(progress)) {
            progress = seekBar.getMax() / 2f;
            seekBar.setChangedByHand(false);
        } else seekBar.setChangedByHand(true);

        seekBar.setProgress((int) progress);
    }

    public void bindSaturation(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultProgress);
        float progress = seekBar.getMax() * (this.saturation - (-1f)) / 2;
        if (Float.isNaN(progress)) {
            progress = seekBar.getMax() / 2f;
            seekBar.setChangedByHand(false);
        } else seekBar.setChangedByHand(true);

        seekBar.setProgress((int) progress);
    }

    public void bindSharpen(ExtFilterSeekBar seekBar) {
        // One-sided bars use 0 as their default. A NaN sharpen produces (int)NaN = 0, so an unset
        // value sits at the left end.
        seekBar.setDefaultValue(0);
        seekBar.setChangedByHand(!Float.isNaN(this.sharpen));
        // With max 100, sharpen 0.35 gives progress 35.
        seekBar.setProgress((int) (seekBar.getMax() * sharpen));
    }

    public void bindTint(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultProgress);
        float progress = seekBar.getMax() * (this.tint - (-1f)) / 2;
        if (Float.isNaN(progress)) {
            progress = seekBar.getMax() / 2f;
            seekBar.setChangedByHand(false);
        } else seekBar.setChangedByHand(true);

        seekBar.setProgress((int) progress);
    }

    public void bindHighlight(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultProgress);

        float progress = seekBar.getMax() * (this.highlight - (-1f)) / 2;
        if (Float.isNaN(progress)) {
            progress = seekBar.getMax() / 2f;
            seekBar.setChangedByHand(false);
        } else seekBar.setChangedByHand(true);

        seekBar.setProgress((int) progress);
    }

    public void bindShadow(ExtFilterSeekBar seekBar) {
        float progress;
        seekBar.setDefaultValue(defaultProgress);
        // Checks the field before computing rather than after; for NaN the outcome is the same as
        // in the other two-sided binds.
        if (Float.isNaN(this.shadow)) {
            progress = seekBar.getMax() / 2f;
            seekBar.setChangedByHand(false);
        } else {
            progress = seekBar.getMax() * (this.shadow - (-1f)) / 2;
            seekBar.setChangedByHand(true);
        }
        seekBar.setProgress((int) progress);
    }

    public void bindGraininess(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(0);
        seekBar.setChangedByHand(!Float.isNaN(this.graininess));
        // Same one-sided mapping as bindSharpen: NaN lands on 0 and is marked not changed by hand.
        seekBar.setProgress((int) (seekBar.getMax() * graininess));
    }

    public void bindLightSensation(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultProgress);

        float progress = seekBar.getMax() * (this.lightSensation - (-1f)) / 2;
        if (Float.isNaN(progress)) {
            progress = seekBar.getMax() / 2f;
            seekBar.setChangedByHand(false);
        } else seekBar.setChangedByHand(true);

        seekBar.setProgress((int) progress);
    }

    public void bindFade(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(0);
        seekBar.setChangedByHand(!Float.isNaN(this.fade));
        // Same one-sided mapping as bindSharpen, applied to fade.
        seekBar.setProgress((int) (seekBar.getMax() * fade));
    }

    public void bindExposure(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultProgress);

        float progress = seekBar.getMax() * (this.exposure - (-1f)) / 2;
        if (Float.isNaN(progress)) {
            progress = seekBar.getMax() / 2f;
            seekBar.setChangedByHand(false);
        } else seekBar.setChangedByHand(true);

        seekBar.setProgress((int) progress);
    }

    public void bindTemperature(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultProgress);

        float progress = seekBar.getMax() * (this.temperature - (-1f)) / 2;
        if (Float.isNaN(progress)) {
            progress = seekBar.getMax() / 2f;
            seekBar.setChangedByHand(false);
        } else seekBar.setChangedByHand(true);

        seekBar.setProgress((int) progress);
    }

    public void bindVignette(ExtFilterSeekBar seekBar) {
        float progress;
        seekBar.setDefaultValue(defaultProgress);
        // Same NaN-first check as bindShadow, applied to vignette.
        if (Float.isNaN(this.vignette)) {
            progress = seekBar.getMax() / 2f;
            seekBar.setChangedByHand(false);
        } else {
            progress = seekBar.getMax() * (this.vignette - (-1f)) / 2;
            seekBar.setChangedByHand(true);
        }
        seekBar.setProgress((int) progress);
    }

    /**
     * 保存参数
     *
     * @param params 为空忽略
     */
    public void saveTo(IMediaParamImp params) {
        // Writes every value, unset NaN ones included, so whoever reads the params has to treat
        // NaN as unset; a null target is ignored.
        if (params != null) {
            params.setBrightness(brightness);

            params.setContrast(contrast);

            params.setSaturation(saturation);

            params.setSharpen(sharpen);
            params.setTemperature(temperature);

            params.setTintValue(tint);
            params.setHighlightsValue(highlight);
            params.setShadowsValue(shadow);
            params.setGraininess(graininess);
            params.setLightSensation(lightSensation);
            params.setFade(fade);
            params.setVignette(vignette);
            params.setVignetteId(vignetteId);
            params.setExposure(exposure);

        }

    }

    /**
     * 恢复默认参数设置
     */
    public void reset() {
        // NaN here means unset, which the bind methods show as centred (two-sided) or zero
        // (one-sided) and not changed by hand; vignetteId -1 means no vignette effect.
        this.brightness = Float.NaN;
        this.contrast = Float.NaN;
        saturation = Float.NaN;
        sharpen = Float.NaN; //不锐化
        this.vignette = Float.NaN;
        temperature = Float.NaN;
        tint = Float.NaN;
        highlight = Float.NaN;
        shadow = Float.NaN;
        graininess = Float.NaN;
        lightSensation = Float.NaN;
        fade = Float.NaN;
        exposure = Float.NaN;
        vignetteId = -1;
    }

}
