/*
 * Hosts a color-adjustment panel: a row of radio buttons picks one parameter, a shared seek bar
 * edits it, and a FilterConfig object holds the values along with the selected parameter in its
 * menuStatue field. Seek-bar drags become messages on progressHandler, which turns the progress
 * into a fraction, hands it to the adjuster, pushes it to the MediaParamListener and shows the
 * value. Releasing the bar saves the adjuster into the media parameters and commits them. Tapping
 * the already selected button twice within resetIntervalMs clears that parameter to NaN. Holding
 * the compare button takes a copy of the media parameters, resets everything, and reapplies the
 * copy on release. setMediaController must be called before the seek bar, reset or compare
 * controls are used, because those paths call mediaController.
 */
package com.dalrivio.camera.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.tradplus.ads.FilterConfig;
import com.dalrivio.camera.R;
import com.dalrivio.camera.base.BaseFragment;
import com.dalrivio.publik.ui.ExtFilterSeekBar;
import com.dalrivio.camera.utils.IMediaParamImp;
import com.dalrivio.camera.utils.MediaParamListener;

/**
 * 色彩调节页
 */
public class FilterConfigFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Shared "what" code for every progress update; handleMessage ignores other codes, and
     * removeMessages uses it to drop queued updates.
     */
    private final int progressMessageWhat = 301;
    /**
     * 调节视图
     */
    private TextView progressText;
    /**
     * One seek bar serves every parameter; each bind call on the adjuster points it at the newly
     * selected parameter.
     */
    private ExtFilterSeekBar seekBar;
    /**
     * 调节按钮
     */
    private View resetButton;
    private RadioButton brightnessButton, contrastButton, saturationButton, sharpenButton, temperatureButton;
    private RadioButton vignetteButton, tintButton, highlightButton, shadowButton, graininessButton;
    private RadioButton lightSensationButton, fadeButton, exposureButton;
    /**
     * 滤镜参数
     */
    private FilterConfig adjuster;
    private HorizontalScrollView scrollView;
    /**
     * Double-tap window in milliseconds for clearing a parameter; it is static, so all instances
     * share it.
     */
    private static int resetIntervalMs = 400;
    /**
     * Time of the last accepted parameter-button tap, compared against resetIntervalMs to detect a
     * second tap.
     */
    private long lastClickTime = 0;
    /**
     * 控制者
     */
    private MediaParamListener mediaController;
    /**
     * Set to true by applyValue and never set back to false here; until it is true, the reset and
     * compare buttons do nothing.
     */
    private boolean hasAdjusted = false;
    /**
     * 调节值改变
     */
    private Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only progress messages are handled; any other what code is ignored.
            if (msg.what != progressMessageWhat) {
                return;
            }
            // arg1 carries the progress and arg2 the bar maximum, so progress 30 with max 100
            // gives 0.3.
            float percent = msg.arg1 * 1.0f / msg.arg2;
            // The int returned by the adjuster is used as a string resource id for the label set
            // below.
            int stringId = adjuster.setCurrentValue(percent);
            applyValue(percent);
            // The label shows the parameter's text followed by the adjuster's current value.
            progressText.setText(getText(stringId) + " " + adjuster.getCurrentValue());
        }
    };

    private void initView() {
        progressText = $(R.id.tv_progress);
        resetButton = $(R.id.btnReset);
        seekBar = $(R.id.sbar_range);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // lastProgress is the last position delivered immediately; stringId and percent are
            // recomputed at each touch start and stop.
            int lastProgress;
            int stringId = R.string.filter_config_brightness;
            float percent = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes not made by the user are ignored, so only drags queue updates.
                if (!fromUser) {
                    return;
                }
                // Removing any queued message first keeps at most one update pending, so only the
                // latest position survives.
                progressHandler.removeMessages(progressMessageWhat);
                Message msg = progressHandler.obtainMessage(progressMessageWhat, progress, seekBar.getMax());
                // Throttle: a jump of more than 5 from lastProgress is delivered now and becomes
                // the new reference, while smaller steps wait 100 ms. For example, with
                // lastProgress 20, progress 27 is sent at once and lastProgress becomes 27; a move
                // to 29 is queued, and a move to 30 inside 100 ms replaces it.
                if (Math.abs(lastProgress - progress) > 5) {
                    lastProgress = progress;
                    msg.sendToTarget();
                } else {
                    progressHandler.sendMessageDelayed(msg, 100);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                FilterConfigFragment.this.seekBar.setChangedByHand(true);
                // Drops any queued drag update so an older position cannot arrive after the touch
                // has started.
                progressHandler.removeMessages(progressMessageWhat);
                // Same progress-to-fraction conversion as handleMessage, e.g. 50 of 100 gives 0.5.
                percent = seekBar.getProgress() * 1.0f / seekBar.getMax();
                stringId = adjuster.setCurrentValue(percent);
                // `percent` holds the selected item's current value when the touch begins.
                mediaController.setParam(stringId, percent);
                progressText.setVisibility(View.VISIBLE);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The pending delayed update is dropped, and the final value is taken straight
                // from the bar's last progress.
                progressHandler.removeMessages(progressMessageWhat);
                percent = seekBar.getProgress() * 1.0f / seekBar.getMax();
                stringId = adjuster.setCurrentValue(percent);
                // commitParams writes the whole adjuster into the media parameters before calling
                // commit.
                commitParams();
                progressText.setVisibility(View.INVISIBLE);
            }
        });

        brightnessButton = $(R.id.btn_brightness);
        contrastButton = $(R.id.btn_contrast);
        highlightButton = $(R.id.btn_hightlight);
        saturationButton = $(R.id.btn_saturation);
        sharpenButton = $(R.id.btn_sharpen);
        temperatureButton = $(R.id.btn_temperature);
        tintButton = $(R.id.btn_tint);
        vignetteButton = $(R.id.btn_vignette);

        shadowButton = $(R.id.btn_shadow);
        graininessButton = $(R.id.btn_graininess);
        lightSensationButton = $(R.id.btn_light_sensation);
        fadeButton = $(R.id.btn_fade);
        exposureButton = $(R.id.btn_exposure);

        // A touch listener rather than a click listener, so that press and release can be handled
        // separately; the handler always consumes the event.
        $(R.id.btnDiff).setOnTouchListener((v, event) -> onDiffTouch(v, event));

        brightnessButton.setOnClickListener(this);
        contrastButton.setOnClickListener(this);
        saturationButton.setOnClickListener(this);
        sharpenButton.setOnClickListener(this);
        temperatureButton.setOnClickListener(this);
        vignetteButton.setOnClickListener(this);
        tintButton.setOnClickListener(this);
        highlightButton.setOnClickListener(this);

        shadowButton.setOnClickListener(this);
        graininessButton.setOnClickListener(this);
        lightSensationButton.setOnClickListener(this);
        fadeButton.setOnClickListener(this);
        exposureButton.setOnClickListener(this);

        // The reset button shares onClick, which checks for btnReset before any parameter branch.
        resetButton.setOnClickListener(this);
    }

    /**
     * Selected-parameter values stored in the adjuster; reset means nothing is selected.
     * restoreMenuState and onClick handle only the values from brightness to exposure.
     */
    public enum MenuStatue {
        reset, brightness, contrast, saturation, sharpen, temperature, tint, vignette, highlight, shadow,
        graininess, lightSensation, fade, exposure,
        tone_separation, hsl, curve,
    }

    /**
     * 重置
     */
    private void resetAdjustments() {
        // Order matters: values are reset first, then restoreMenuState rebinds the seek bar so it
        // shows them.
        adjuster.reset();
        restoreMenuState(); // 重置进度条

        // Pushing 0 saves the reset adjuster into the media parameters and sets hasAdjusted, but
        // does not commit.
        applyValue(0);
    }

    /**
     * 恢复菜单状态
     */
    private void restoreMenuState() {
        // For each parameter, menuStatue is first set to reset so that onClick does not see a
        // repeat tap on the selected button and instead rebinds the seek bar. If menuStatue is
        // reset or a value without a button, nothing is rebound.
        if (adjuster.menuStatue == MenuStatue.brightness) {
            adjuster.menuStatue = MenuStatue.reset;
            // onClick also shows the seek bar, updates lastClickTime and scrolls the button to the
            // center.
            onClick(brightnessButton);
            brightnessButton.setChecked(true);
        } else if (adjuster.menuStatue == MenuStatue.contrast) {
            adjuster.menuStatue = MenuStatue.reset;
            onClick(contrastButton);
            contrastButton.setChecked(true);
        } else if (adjuster.menuStatue == MenuStatue.saturation) {
            adjuster.menuStatue = MenuStatue.reset;
            onClick(saturationButton);
            saturationButton.setChecked(true);
        } else if (adjuster.menuStatue == MenuStatue.sharpen) {
            adjuster.menuStatue = MenuStatue.reset;
            onClick(sharpenButton);
            sharpenButton.setChecked(true);
        } else if (adjuster.menuStatue == MenuStatue.temperature) {
            adjuster.menuStatue = MenuStatue.reset;
            onClick(temperatureButton);
            temperatureButton.setChecked(true);
        } else if (adjuster.menuStatue == MenuStatue.vignette) {
            adjuster.menuStatue = MenuStatue.reset;
            onClick(vignetteButton);
            vignetteButton.setChecked(true);
        } else if (adjuster.menuStatue == MenuStatue.tint) {
            adjuster.menuStatue = MenuStatue.reset;
            onClick(tintButton);
            tintButton.setChecked(true);
        } else if (adjuster.menuStatue == MenuStatue.highlight) {
            adjuster.menuStatue = MenuStatue.reset;
            onClick(highlightButton);
            highlightButton.setChecked(true);
        } else if (adjuster.menuStatue == MenuStatue.shadow) {
            adjuster.menuStatue = MenuStatue.reset;
            onClick(shadowButton);
            shadowButton.setChecked(true);
        } else if (adjuster.menuStatue == MenuStatue.graininess) {
            adjuster.menuStatue = MenuStatue.reset;
            onClick(graininessButton);
            graininessButton.setChecked(true);
        } else if (adjuster.menuStatue == MenuStatue.lightSensation) {
            adjuster.menuStatue = MenuStatue.reset;
            onClick(lightSensationButton);
            lightSensationButton.setChecked(true);
        } else if (adjuster.menuStatue == MenuStatue.fade) {
            adjuster.menuStatue = MenuStatue.reset;
            onClick(fadeButton);
            fadeButton.setChecked(true);
        } else if (adjuster.menuStatue == MenuStatue.exposure) {
            adjuster.menuStatue = MenuStatue.reset;
            onClick(exposureButton);
            exposureButton.setChecked(true);
        }
    }

    /**
     * 对比按钮的手势
     */
    private boolean onDiffTouch(View v, MotionEvent event) {
        // Before anything has been adjusted, the compare button does nothing but still consumes
        // the event.
        if (!hasAdjusted) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // On press, the current media parameters are kept and everything is reset so the
            // preview shows the unadjusted result.
            startEditing();
            progressText.setVisibility(View.VISIBLE);
            progressText.setText(getText(R.string.toning_diff_msg));
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // CANCEL is handled like UP, so the kept parameters are reapplied even when the
            // gesture is interrupted.
            finishEditing();
            progressText.setVisibility(View.INVISIBLE);
        }

        return true;
    }

    /**
     * 选择亮度
     */
    private void selectBrightness() {
        // Initial selection, run through the post in onCreateView once the seek bar's queue
        // processes it.
        applyBrightness();
        brightnessButton.setChecked(true);
    }

    public static FilterConfigFragment newInstance() {
        // The argument bundle is empty; callers use this factory instead of the constructor.
        Bundle args = new Bundle();
        FilterConfigFragment fragment = new FilterConfigFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * 对比前保存的参数
     */
    private IMediaParamImp savedParam = null;

    public void startEditing() {
        // The result of copy() is stored before resetAdjustments writes reset values into the
        // media parameters through saveParams.
        savedParam = mediaController.getMediaParam().copy();
        resetAdjustments();
    }

    public void finishEditing() {
        // savedParam is set only by startEditing; without a prior press it stays null, and only
        // the menu restore and commit run.
        if (savedParam != null) {
            applyParam(savedParam);
        }
        // applyParam only loads values into the adjuster; restoreMenuState then rebinds the seek
        // bar to them, and commitParams writes them back and commits.
        restoreMenuState();
        commitParams();
    }


    /**
     * 亮度
     */
    private void applyBrightness() {
        // There are four cases. If another parameter was selected, the time is recorded and
        // brightness is selected and bound. If brightness is selected but its value is NaN or 0,
        // nothing happens. If it is nonzero and the previous tap was under resetIntervalMs ago, it
        // is cleared and the code falls through to rebind. Otherwise only the time is recorded.
        // For example, taps at 1000 and 1300 ms clear it (300 < 400), while taps at 1000 and 1500
        // ms just set lastClickTime to 1500.
        if (adjuster.menuStatue == MenuStatue.brightness) {
            if (!Float.isNaN(adjuster.brightness) && adjuster.brightness != 0) {
                if (System.currentTimeMillis() - lastClickTime < resetIntervalMs) {
                    // NaN marks a cleared parameter; the check above treats it like 0, so a
                    // cleared parameter cannot be cleared again.
                    adjuster.brightness = Float.NaN;
                    applyValue(Float.NaN);
                    onToast(getString(R.string.toning_reset) + getString(R.string.filter_config_brightness));
                } else {
                    // Recording this slower tap lets it count as the first tap of a new double
                    // tap.
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
            } else {
                return;
            }
        }

        // Selecting a parameter also starts the double-tap window, so a quick second tap right
        // after selecting a nonzero parameter clears it.
        lastClickTime = System.currentTimeMillis();

        // menuStatue is set before the seek bar is bound to this parameter.
        adjuster.menuStatue = MenuStatue.brightness;
        adjuster.bindBrightness(seekBar);
    }

    /**
     * 保存调节参数
     */
    private void saveParams() {
        IMediaParamImp mediaParam = mediaController.getMediaParam();
        // With no media parameters nothing is saved; commitParams still calls commit afterwards.
        if (mediaParam != null) {
            adjuster.saveTo(mediaParam);
        }
    }

    /**
     * 保存并提交调节参数
     */
    private void commitParams() {
        saveParams();
        mediaController.commit();
    }

    /**
     * 应用参数
     */
    private void applyParam(IMediaParamImp param) {
        // Only the adjuster is updated; the seek bar and media parameters follow when
        // restoreMenuState and commitParams run.
        adjuster.copyFrom(param);
    }

    /**
     * 调节值
     */
    private void applyValue(float percent) {
        // The whole adjuster is saved before the value is pushed. Callers pass NaN for a cleared
        // parameter and 0 for a full reset.
        saveParams();
        hasAdjusted = true;
        mediaController.setVolume(percent);
    }

    public void setMediaController(MediaParamListener controller) {
        mediaController = controller;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Reset is ignored until something has been adjusted; afterwards it returns without
        // scrolling.
        if (id == R.id.btnReset) {
            if (!hasAdjusted) {
                return;
            }
            resetAdjustments(); // 重置进度条
            return;
        }
        // Any parameter button shows the seek bar, even when its branch returns early below.
        seekBar.setVisibility(View.VISIBLE);

        if (id == R.id.btn_brightness) {
            applyBrightness();
        } else if (id == R.id.btn_contrast) { // 对比度
            if (adjuster.menuStatue == MenuStatue.contrast) {
                if (!Float.isNaN(adjuster.contrast) && adjuster.contrast != 0) {
                    if (System.currentTimeMillis() - lastClickTime < resetIntervalMs) {
                        adjuster.contrast = Float.NaN;
                        applyValue(Float.NaN);
                        onToast(getString(R.string.toning_reset) + getString(R.string.filter_config_contrast));
                    } else {
                        lastClickTime = System.currentTimeMillis();
                        return;
                    }
                } else {
                    return;
                }
            }

            lastClickTime = System.currentTimeMillis();

            adjuster.menuStatue = MenuStatue.contrast;
            adjuster.bindContrast(seekBar);
        } else if (id == R.id.btn_saturation) { // 饱和度
            if (adjuster.menuStatue == MenuStatue.saturation) {
                if (!Float.isNaN(adjuster.saturation) && adjuster.saturation != 0) {
                    if ((System.currentTimeMillis() - lastClickTime) < resetIntervalMs) {
                        adjuster.saturation = Float.NaN;
                        applyValue(Float.NaN);
                        onToast(getString(R.string.toning_reset) + getString(R.string.filter_config_saturation));
                    } else {
                        lastClickTime = System.currentTimeMillis();
                        return;
                    }
                } else {
                    return;
                }
            }

            lastClickTime = System.currentTimeMillis();

            adjuster.menuStatue = MenuStatue.saturation;
            adjuster.bindSaturation(seekBar);
        } else if (id == R.id.btn_sharpen) { // 锐化
            if (adjuster.menuStatue == MenuStatue.sharpen) {
                if (!Float.isNaN(adjuster.sharpen) && adjuster.sharpen != 0) {
                    if (System.currentTimeMillis() - lastClickTime < resetIntervalMs) {
                        adjuster.sharpen = Float.NaN;
                        applyValue(Float.NaN);
                        onToast(getString(R.string.toning_reset) + getString(R.string.filter_config_sharpness));
                    } else {
                        lastClickTime = System.currentTimeMillis();
                        return;
                    }
                } else {
                    return;
                }
            }

            lastClickTime = System.currentTimeMillis();

            adjuster.menuStatue = MenuStatue.sharpen;
            adjuster.bindSharpen(seekBar);
        } else if (id == R.id.btn_temperature) {
            if (adjuster.menuStatue == MenuStatue.temperature) {
                if (!Float.isNaN(adjuster.temperature) && adjuster.temperature != 0) {
                    if (System.currentTimeMillis() - lastClickTime < resetIntervalMs) {
                        adjuster.temperature = Float.NaN;
                        applyValue(Float.NaN);
                        onToast(getString(R.string.toning_reset) + getString(R.string.filter_config_temperature));
                    } else {
                        lastClickTime = System.currentTimeMillis();
                        return;
                    }
                } else {
                    return;
                }
            }
            lastClickTime = System.currentTimeMillis();

            adjuster.menuStatue = MenuStatue.temperature;
            adjuster.bindTemperature(seekBar);
        } else if (id == R.id.btn_vignette) {
            if (adjuster.menuStatue == MenuStatue.vignette) {
                if (!Float.isNaN(adjuster.vignette) && adjuster.vignette != 0) {
                    if (System.currentTimeMillis() - lastClickTime < resetIntervalMs) {
                        // Clearing the vignette also sets vignetteMode to -1, alongside the NaN
                        // value.
                        adjuster.vignetteMode = -1;
                        adjuster.vignette = Float.NaN;
                        applyValue(Float.NaN);
                        onToast(getString(R.string.toning_reset) + getString(R.string.filter_config_vignette));
                    } else {
                        lastClickTime = System.currentTimeMillis();
                        return;
                    }
                } else {
                    return;
                }
            }

            lastClickTime = System.currentTimeMillis();

            adjuster.menuStatue = MenuStatue.vignette;
            adjuster.bindVignette(seekBar);
        } else if (id == R.id.btn_shadow) {
            if (adjuster.menuStatue == MenuStatue.shadow) {
                if (!Float.isNaN(adjuster.shadow) && adjuster.shadow != 0) {
                    if (System.currentTimeMillis() - lastClickTime < resetIntervalMs) {
                        adjuster.shadow = Float.NaN;
                        applyValue(Float.NaN);
                        onToast(getString(R.string.toning_reset) + getString(R.string.text_style_shadow));
                    } else {
                        lastClickTime = System.currentTimeMillis();
                        return;
                    }
                } else {
                    return;
                }
            }

            lastClickTime = System.currentTimeMillis();

            adjuster.menuStatue = MenuStatue.shadow;
            adjuster.bindShadow(seekBar);
        } else if (id == R.id.btn_hightlight) {
            if (adjuster.menuStatue == MenuStatue.highlight) {
                if (!Float.isNaN(adjuster.highlight) && adjuster.highlight != 0) {
                    if (System.currentTimeMillis() - lastClickTime < resetIntervalMs) {
                        adjuster.highlight = Float.NaN;
                        applyValue(Float.NaN);
                        onToast(getString(R.string.toning_reset) + getString(R.string.filter_config_highlight));
                    } else {
                        lastClickTime = System.currentTimeMillis();
                        return;
                    }
                } else {
                    return;
                }
            }

            lastClickTime = System.currentTimeMillis();

            adjuster.menuStatue = MenuStatue.highlight;
            adjuster.bindHighlight(seekBar);
        } else if (id == R.id.btn_graininess) { // 颗粒
            if (adjuster.menuStatue == MenuStatue.graininess) {
                if (!Float.isNaN(adjuster.graininess) && adjuster.graininess != 0) {
                    if (System.currentTimeMillis() - lastClickTime < resetIntervalMs) {
                        adjuster.graininess = Float.NaN;
                        applyValue(Float.NaN);
                        onToast(getString(R.string.toning_reset) + getString(R.string.filter_config_graininess));
                    } else {
                        lastClickTime = System.currentTimeMillis();
                        return;
                    }
                } else {
                    return;
                }
            }

            lastClickTime = System.currentTimeMillis();

            adjuster.menuStatue = MenuStatue.graininess;
            adjuster.bindGraininess(seekBar);
        } else if (id == R.id.btn_light_sensation) { // 光感
            if (adjuster.menuStatue == MenuStatue.lightSensation) {
                if (!Float.isNaN(adjuster.lightSensation) && adjuster.lightSensation != 0) {
                    if (System.currentTimeMillis() - lastClickTime < resetIntervalMs) {
                        adjuster.lightSensation = Float.NaN;
                        applyValue(Float.NaN);
                        onToast(getString(R.string.toning_reset) + getString(R.string.filter_config_light_sensation));
                    } else {
                        lastClickTime = System.currentTimeMillis();
                        return;
                    }
                } else {
                    return;
                }
            }

            lastClickTime = System.currentTimeMillis();

            adjuster.menuStatue = MenuStatue.lightSensation;
            adjuster.bindLightSensation(seekBar);
        } else if (id == R.id.btn_fade) {
            if (adjuster.menuStatue == MenuStatue.fade) {
                if (!Float.isNaN(adjuster.fade) && adjuster.fade != 0) {
                    if (System.currentTimeMillis() - lastClickTime < resetIntervalMs) {
                        adjuster.fade = Float.NaN;
                        applyValue(Float.NaN);
                        onToast(getString(R.string.toning_reset) + getString(R.string.filter_config_fade));
                    } else {
                        lastClickTime = System.currentTimeMillis();
                        return;
                    }
                } else {
                    return;
                }
            }

            lastClickTime = System.currentTimeMillis();

            adjuster.menuStatue = MenuStatue.fade;
            adjuster.bindFade(seekBar);
        } else if (id == R.id.btn_tint) { // 色调
            if (adjuster.menuStatue == MenuStatue.tint) {
                if (!Float.isNaN(adjuster.tint) && adjuster.tint != 0) {
                    if (System.currentTimeMillis() - lastClickTime < resetIntervalMs) {
                        adjuster.tint = Float.NaN;
                        applyValue(Float.NaN);
                        onToast(getString(R.string.toning_reset) + getString(R.string.filter_config_tint));
                    } else {
                        lastClickTime = System.currentTimeMillis();
                        return;
                    }
                } else {
                    return;
                }
            }

            lastClickTime = System.currentTimeMillis();

            adjuster.menuStatue = MenuStatue.tint;
            adjuster.bindTint(seekBar);
        } else if (id == R.id.btn_exposure) { // 曝光
            if (adjuster.menuStatue == MenuStatue.exposure) {
                if (!Float.isNaN(adjuster.exposure) && adjuster.exposure != 0) {
                    if (System.currentTimeMillis() - lastClickTime < resetIntervalMs) {
                        adjuster.exposure = Float.NaN;
                        applyValue(Float.NaN);
                        onToast(getString(R.string.toning_reset) + getString(R.string.filter_config_exposure));
                    } else {
                        lastClickTime = System.currentTimeMillis();
                        return;
                    }
                } else {
                    return;
                }
            }

            lastClickTime = System.currentTimeMillis();

            adjuster.menuStatue = MenuStatue.exposure;
            adjuster.bindExposure(seekBar);
        }
        // Reached only when a branch falls through or the id matches none; the early returns skip
        // the scroll.
        adjuster.scrollToCenter(v, scrollView);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // mRoot is assigned before any view lookups in this method or initView.
        mRoot = inflater.inflate(R.layout.vecamera_fragment_fiter_config_layout, container, false);

        // A new FilterConfig is created each time the view is created; no earlier values are
        // carried over here.
        adjuster = new FilterConfig();
        scrollView = $(R.id.parentScrollView);

        initView();
        // Defaults are applied after initView has set up the seek bar and before the posted
        // brightness selection runs.
        adjuster.initDefault(seekBar);
        // post defers selectBrightness until after this method returns and the view is attached.
        seekBar.post(this::selectBrightness);

        return mRoot;
    }
}
