/*
 * Holds one set of colour and tone adjustments for a video clip and moves it between seek bars,
 * the currently selected menu item and a clip's media parameters. Each of the thirteen adjustment
 * floats starts as NaN, which means not set. setCurrentValue turns a 0..1 slider fraction into
 * -1..1 for most values and keeps 0..1 for sharpen, graininess and fade, storing it in whichever
 * field menuStatue selects. The bind methods turn a stored value back into seek bar progress, and
 * getCurrentValue reads it scaled by 100. copyFrom loads a clip's parameters, saveTo writes them
 * all back, and reset returns every value to unset.
 */
package com.tradplus.ads;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.SeekBar;

import com.pelvovik.R;
import com.dalrivio.publik.ui.ExtFilterSeekBar;
import com.dalrivio.camera.utils.IMediaParamImp;
import com.alvaza.models.VisualFilterConfig;

/**
 * 视频编辑参数配置
 */
public class FilterConfig {
    /**
     * NaN here and in the other adjustment fields means the user has not set the value. The bind
     * methods then show the slider at its default and mark it as not changed by hand.
     */
    public float brightness = Float.NaN;

    public float contrast = Float.NaN;


    public float saturation = Float.NaN;


    public float sharpen = Float.NaN;

    public float temperature = Float.NaN;
    /**
     * Kept in -1..1 like brightness. setVignette also updates vignetteMode so that the two stay in
     * step.
     */
    public float vignette = Float.NaN;

    public float tint = Float.NaN;
    public float highlight = Float.NaN;
    public float shadow = Float.NaN;
    public float graininess = Float.NaN;
    public float lightSensation = Float.NaN;
    public float fade = Float.NaN;


    public float exposure = Float.NaN;
    /**
     * Stays -1 while no vignette is applied. setVignette sets 65553 for any nonzero vignette, and
     * both reset and a zero vignette bring it back to -1.
     */
    public int vignetteMode = -1;
    /**
     * Half of the seek bar maximum once initDefault has run, else 0. It is used as the default
     * position for the signed sliders.
     */
    public int defaultProgress;

    /**
     * Selects which adjustment getCurrentValue reads and setCurrentValue writes. The initial reset
     * value matches no case in either, so reads give 0 and writes change nothing.
     */
    public com.dalrivio.camera.fragment.FilterConfigFragment.MenuStatue menuStatue = com.dalrivio.camera.fragment.FilterConfigFragment.MenuStatue.reset;

    /**
     * These three are null on a new instance and only get objects from reset, copyFrom or their
     * setters. saveTo passes them on as they are.
     */
    private VisualFilterConfig.HighLightShadow highLightShadow;

    private VisualFilterConfig.RGB rgb;
    private VisualFilterConfig.Hsl hsl;
    /**
     * Scale used by getValue to turn a stored fraction into a whole number, for example 0.5 into
     * 50.
     */
    private final int maxValue = 100;

    public FilterConfig() {
    }

    /**
     * @param v 0~1
     */
    private void setVignette(float v) {
        // Maps the 0..1 slider fraction to -1..1: 0 becomes -1, 0.5 becomes 0 and 1 becomes 1, so
        // the slider midpoint means no vignette.
        vignette = v * 2 - 1;
        if (vignette != 0) {
            this.vignetteMode = 65553;
        } else {
            this.vignetteMode = -1;
        }
    }

    public void bindBrightness(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultProgress);
        // Inverse of setCurrentValue's v * 2 - 1. With max 100 and brightness 0.5 the progress is
        // 100 * 1.5 / 2 = 75. A NaN field makes bias NaN, which is how the unset case is detected.
        float bias = seekBar.getMax() * (brightness - -1f) / 2f;
        if (Float.isNaN(bias)) {
            // Unset values sit at the midpoint, which equals defaultProgress after initDefault on
            // a bar with the same maximum.
            bias = seekBar.getMax() / 2f;
            seekBar.setChangedByHand(false);
        } else {
            seekBar.setChangedByHand(true);
        }
        // The cast truncates, so -1 gives 0, 1 gives max, and 0.33 with max 100 gives 66.5, shown
        // as 66.
        seekBar.setProgress((int) bias);
    }


    /**
     * Same mapping and unset handling as bindBrightness, applied to the contrast value.
     */
    public void bindContrast(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultProgress);
        float bias = seekBar.getMax() * (contrast - -1f) / 2f;
        if (Float.isNaN(bias)) {
            bias = seekBar.getMax() / 2f;
            seekBar.setChangedByHand(false);
        } else {
            seekBar.setChangedByHand(true);
        }
        seekBar.setProgress((int) bias);
    }

    public void bindSaturation(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultProgress);
        float bias = seekBar.getMax() * (saturation - -1f) / 2f;
        if (Float.isNaN(bias)) {
            bias = seekBar.getMax() / 2f;
            seekBar.setChangedByHand(false);
        } else {
            seekBar.setChangedByHand(true);
        }
        seekBar.setProgress((int) bias);
    }

    public void bindSharpen(ExtFilterSeekBar seekBar) {
        // Sharpen is unsigned, so progress is max times the stored 0..1 value and the default is
        // the left end. Casting NaN to int yields 0, so an unset value also lands at 0 and is
        // flagged as not changed by hand.
        seekBar.setDefaultValue(0);
        seekBar.setChangedByHand(!Float.isNaN(sharpen));
        seekBar.setProgress((int) (seekBar.getMax() * sharpen));
    }

    /**
     * Same 0..1 mapping and NaN handling as bindSharpen.
     */
    public void bindGraininess(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(0);
        seekBar.setChangedByHand(!Float.isNaN(graininess));
        seekBar.setProgress((int) (seekBar.getMax() * graininess));
    }

    public void bindFade(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(0);
        seekBar.setChangedByHand(!Float.isNaN(fade));
        seekBar.setProgress((int) (seekBar.getMax() * fade));
    }

    public void bindTemperature(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultProgress);
        float bias = seekBar.getMax() * (temperature - -1f) / 2f;
        if (Float.isNaN(bias)) {
            bias = seekBar.getMax() / 2f;
            seekBar.setChangedByHand(false);
        } else {
            seekBar.setChangedByHand(true);
        }
        seekBar.setProgress((int) bias);
    }

    public void bindTint(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultProgress);
        float bias = seekBar.getMax() * (tint - -1f) / 2f;
        if (Float.isNaN(bias)) {
            bias = seekBar.getMax() / 2f;
            seekBar.setChangedByHand(false);
        } else {
            seekBar.setChangedByHand(true);
        }
        seekBar.setProgress((int) bias);
    }

    public void bindVignette(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultProgress);
        float bias;
        // Tests the field instead of the computed bias, with the same outcome as the other signed
        // bind methods.
        if (Float.isNaN(vignette)) {
            bias = seekBar.getMax() / 2f;
            seekBar.setChangedByHand(false);
        } else {
            bias = seekBar.getMax() * (vignette - -1f) / 2f;
            seekBar.setChangedByHand(true);
        }
        seekBar.setProgress((int) bias);
    }

    public void bindHighlight(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultProgress);
        float bias = seekBar.getMax() * (highlight - -1f) / 2f;
        if (Float.isNaN(bias)) {
            bias = seekBar.getMax() / 2f;
            seekBar.setChangedByHand(false);
        } else {
            seekBar.setChangedByHand(true);
        }
        seekBar.setProgress((int) bias);
    }

    public void bindExposure(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultProgress);
        float bias = seekBar.getMax() * (exposure - -1f) / 2f;
        if (Float.isNaN(bias)) {
            bias = seekBar.getMax() / 2f;
            seekBar.setChangedByHand(false);
        } else {
            seekBar.setChangedByHand(true);
        }
        seekBar.setProgress((int) bias);
    }

    public void bindShadow(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultProgress);
        float bias = seekBar.getMax() * (shadow - -1f) / 2f;
        if (Float.isNaN(bias)) {
            bias = seekBar.getMax() / 2f;
            seekBar.setChangedByHand(false);
        } else {
            seekBar.setChangedByHand(true);
        }
        seekBar.setProgress((int) bias);
    }

    public void bindLightSensation(ExtFilterSeekBar seekBar) {
        seekBar.setDefaultValue(defaultProgress);
        float bias = seekBar.getMax() * (lightSensation - -1f) / 2f;
        if (Float.isNaN(bias)) {
            bias = seekBar.getMax() / 2f;
            seekBar.setChangedByHand(false);
        } else {
            seekBar.setChangedByHand(true);
        }
        seekBar.setProgress((int) bias);
    }

    /**
     * Scrolls the horizontal scroll view so that the given button is centred in its parent.
     *
     * @param view              the button to center.
     * @param orderScrollButton the scroll view holding the buttons.
     */
    public void scrollToCenter(View view, HorizontalScrollView orderScrollButton) {
        // Get the visible button part of the screen.
        Rect rootViewBound = new Rect();
        // Both rectangles are in screen coordinates, so their centres can be compared directly.
        view.getGlobalVisibleRect(rootViewBound);
        // 获取按钮父容器的可见边界
        Rect pannelViewBound = new Rect();
        ((ViewGroup) view.getParent()).getGlobalVisibleRect(pannelViewBound);
        // 分别获取button中心位置和父容器的中心位置
        int pannelViewCenter = (pannelViewBound.right - pannelViewBound.left) / 2 + pannelViewBound.left;
        // With the panel centre at 540 and the button centre at 700, visialDis is -160 and the
        // view scrolls by +160. That moves the content left until the button sits in the middle.
        int rootViewCenter = (rootViewBound.right - rootViewBound.left) / 2 + rootViewBound.left;
        // 虚拟距离
        int visialDis = pannelViewCenter - rootViewCenter;
        // 中心对齐
        orderScrollButton.smoothScrollBy(-visialDis, 0);
    }

    public void initDefault(SeekBar seekBar) {
        // Must run before the signed bind methods, otherwise their default is 0. With max 100 the
        // default becomes 50.
        defaultProgress = seekBar.getMax() / 2;
    }

    public int getCurrentValue() {
        return getValue(menuStatue);
    }

    /**
     * Returns the stored value times 100, truncated: brightness 0.5 gives 50 and -0.25 gives -25.
     * A NaN field gives 0, because casting NaN to int yields 0. A state with no case, such as
     * reset, also gives 0.
     */
    public int getValue(com.dalrivio.camera.fragment.FilterConfigFragment.MenuStatue make) {
        float valueReal = 0;
        switch (make) {

            case brightness:
                valueReal = brightness;
                break;
            case contrast:
                valueReal = contrast;
                break;
            case saturation:
                valueReal = saturation;
                break;
            case sharpen:
                valueReal = sharpen;
                break;
            case temperature:
                valueReal = temperature;
                break;
            case vignette:
                valueReal = vignette;
                break;
            case tint:
                valueReal = tint;
                break;
            case highlight:
                valueReal = highlight;
                break;
            case shadow:
                valueReal = shadow;
                break;
            case graininess:
                valueReal = graininess;
                break;
            case lightSensation:
                valueReal = lightSensation;
                break;
            case fade:
                valueReal = fade;
                break;
            case exposure:
                valueReal = exposure;
                break;
        }
        return (int) (valueReal * maxValue);

    }

    /**
     * Takes the slider fraction v in 0..1 and stores it in the field chosen by menuStatue. Signed
     * values are stored as v * 2 - 1, so v 0.75 gives 0.5; sharpen, graininess and fade are stored
     * unchanged. Returns a string resource id naming the edited value, falling back to the
     * brightness string when no branch matches.
     */
    public int setCurrentValue(float v) {
        int tipId = R.string.filter_config_brightness;
        if (menuStatue == com.dalrivio.camera.fragment.FilterConfigFragment.MenuStatue.brightness) {
            brightness = v * 2 - 1;
            tipId = R.string.filter_config_brightness;
        } else if (menuStatue == com.dalrivio.camera.fragment.FilterConfigFragment.MenuStatue.contrast) {
            contrast = v * 2 - 1;
            tipId = R.string.filter_config_contrast;
        } else if (menuStatue == com.dalrivio.camera.fragment.FilterConfigFragment.MenuStatue.saturation) {
            saturation = v * 2 - 1;
            tipId = R.string.filter_config_saturation;
        } else if (menuStatue == com.dalrivio.camera.fragment.FilterConfigFragment.MenuStatue.sharpen) {
            sharpen = v;
            tipId = R.string.filter_config_sharpness;
        } else if (menuStatue == com.dalrivio.camera.fragment.FilterConfigFragment.MenuStatue.temperature) {
            temperature = v * 2 - 1;
            tipId = R.string.filter_config_temperature;
        } else if (menuStatue == com.dalrivio.camera.fragment.FilterConfigFragment.MenuStatue.tint) {
            tint = v * 2 - 1;
            tipId = R.string.filter_config_tint;
        } else if (menuStatue == com.dalrivio.camera.fragment.FilterConfigFragment.MenuStatue.vignette) {
            // Goes through setVignette so that vignetteMode follows the new value.
            setVignette(v);
            tipId = R.string.filter_config_vignette;
        } else if (menuStatue == com.dalrivio.camera.fragment.FilterConfigFragment.MenuStatue.highlight) {
            highlight = v * 2 - 1;
            tipId = R.string.filter_config_highlight;
        } else if (menuStatue == com.dalrivio.camera.fragment.FilterConfigFragment.MenuStatue.shadow) {
            shadow = v * 2 - 1;
            tipId = R.string.text_style_shadow;
        } else if (menuStatue == com.dalrivio.camera.fragment.FilterConfigFragment.MenuStatue.graininess) {
            graininess = v;
            tipId = R.string.filter_config_graininess;
        } else if (menuStatue == com.dalrivio.camera.fragment.FilterConfigFragment.MenuStatue.lightSensation) {
            lightSensation = v * 2 - 1;
            tipId = R.string.filter_config_light_sensation;
        } else if (menuStatue == com.dalrivio.camera.fragment.FilterConfigFragment.MenuStatue.fade) {
            fade = v;
            tipId = R.string.filter_config_fade;
        } else if (menuStatue == com.dalrivio.camera.fragment.FilterConfigFragment.MenuStatue.exposure) {
            exposure = v * 2 - 1;
            tipId = R.string.filter_config_exposure;
        }
        return tipId;

    }

    /**
     * 保存配置的filterConfig
     *
     * @param mediaParam 要写入的片段参数
     */
    public void saveTo(IMediaParamImp mediaParam) {

        // A null target is ignored. Unset values are written as NaN, so the target receives the
        // unset state too.
        if (mediaParam != null) {
            mediaParam.setBrightness(brightness);
            mediaParam.setContrast(contrast);
            mediaParam.setSaturation(saturation);
            mediaParam.setSharpen(sharpen);
            mediaParam.setTemperature(temperature);
            mediaParam.setTintValue(tint);
            mediaParam.setHighlightsValue(highlight);
            mediaParam.setShadowsValue(shadow);
            mediaParam.setGraininess(graininess);
            mediaParam.setLightSensation(lightSensation);
            mediaParam.setFade(fade);
            mediaParam.setVignette(vignette);
            mediaParam.setVignetteId(vignetteMode);
            mediaParam.setExposure(exposure);
            mediaParam.setHighLightShadow(highLightShadow);
            mediaParam.setHsl(hsl);
            mediaParam.setRgb(rgb);
        }

    }

    /**
     * Mirrors saveTo field for field. A null source leaves this instance unchanged.
     */
    public void copyFrom(IMediaParamImp mediaParam) {
        if (mediaParam != null) {
            brightness = mediaParam.getBrightness();
            contrast = mediaParam.getContrast();
            saturation = mediaParam.getSaturation();
            sharpen = mediaParam.getSharpen();
            temperature = mediaParam.getTemperature();
            vignette = mediaParam.getVignette();
            tint = mediaParam.getTintValue();
            highlight = mediaParam.getHighlightsValue();
            shadow = mediaParam.getShadowsValue();
            graininess = mediaParam.getGraininess();
            lightSensation = mediaParam.getLightSensation();
            fade = mediaParam.getFade();
            exposure = mediaParam.getExposure();
            // The vignette mode is copied as stored, not recomputed from the vignette value.
            vignetteMode = mediaParam.getVignetteId();
            highLightShadow = mediaParam.getHighLightShadow();
            hsl = mediaParam.getHsl();
            rgb = mediaParam.getRgb();
        }
    }


    public void reset() {
        brightness = Float.NaN;
        contrast = Float.NaN;
        saturation = Float.NaN;
        sharpen = Float.NaN;
        vignette = Float.NaN;
        temperature = Float.NaN;
        tint = Float.NaN;
        highlight = Float.NaN;
        shadow = Float.NaN;
        graininess = Float.NaN;
        lightSensation = Float.NaN;
        fade = Float.NaN;
        exposure = Float.NaN;
        vignetteMode = -1;
        // A new instance leaves these null, whereas reset installs fresh empty objects, so a later
        // saveTo passes non-null values.
        rgb = new VisualFilterConfig.RGB();
        highLightShadow = new VisualFilterConfig.HighLightShadow();
        hsl = new VisualFilterConfig.Hsl();
    }


    public void setHighLightShadow(VisualFilterConfig.HighLightShadow highLightShadow) {
        this.highLightShadow = highLightShadow;
    }


    public void setRgb(VisualFilterConfig.RGB rgb) {
        this.rgb = rgb;
    }

    public void setHsl(VisualFilterConfig.Hsl hsl) {
        this.hsl = hsl;
    }
}
