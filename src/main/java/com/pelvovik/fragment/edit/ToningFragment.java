/*
 * Edits colour-adjustment values for one of three targets, chosen by
 * host.getParamHandler().getStep(): step 1 edits the first media of the current scene, step 7
 * edits a FilterInfo segment, and step 5 edits a single MediaObject. Values are copied from an
 * IMediaParamImp into the FilterConfig adjuster by applyParamImp. Seek bars, menu clicks and the
 * advanced panel change the adjuster. refreshPreview then writes the adjuster back through
 * commitParams and applies it to the media or updates the filter pip. The phone layout has one
 * shared rangeSeekBar that the radio menu retargets, while the pad layout has one bar per item.
 * onAttach must set host before onCreateView, and onCreateView creates adjuster before initView
 * and initEditState use it.
 */
package com.pelvovik.fragment.edit;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.VideoOb;
import com.dalrivio.publik.ui.ExtFilterSeekBar;
import com.dalrivio.camera.utils.IMediaParamImp;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.FilterConfig;
import com.tradplus.ads.MediaToningHelper;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualFilterConfig;
import com.dalrivio.camera.fragment.FilterConfigFragment;
import com.synerel.ChangeLanguageHelper;

import java.util.List;

/**
 * 滤镜参数调整窗口
 */
public class ToningFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Holds paramImp.copy() taken when the compare button is pressed. endContrastCompare loads it
     * back into the adjuster on release.
     */
    private IMediaParamImp savedParamImp = null;
    /**
     * Time of the last phone menu click on a basic item. A second click on the already selected
     * item less than 400 ms later resets that item.
     */
    private long lastClickTime = 0;
    /**
     * Filled lazily by loadParamFromScene in step 1. It is set back to null on back press and in
     * resetView, so the next step-1 use loads the scene again.
     */
    private Scene scene = null; // 主轨数据
    /**
     * Parameter object being edited. It is taken from the media's VideoOb tag or from filterInfo,
     * or created here and handed to them, and commitParams writes the adjuster into it.
     */
    private IMediaParamImp paramImp = null;
    private TextView progressText;

    /**
     * Makes prepareAdjustment record its step with the host at most once per showing.
     * initEditState clears it.
     */
    private boolean promptShown = false;
    private FilterInfo filterInfo;
    private MediaObject mediaObject;
    /**
     * Set when step 7 builds a new FilterInfo. The next commitParams then adds the pip to the
     * editor instead of updating it, and clears the flag.
     */
    private boolean pendingPipAdd = false;

    /**
     * Set by the first commitParams that updates rather than adds. Cleared on back press.
     */
    private boolean changed = false;
    /**
     * Copied from the "filter_toning" argument in onAttach. Together with filterInfo, it decides
     * whether step 7 reuses the filter's parameters.
     */
    private boolean fromToningArg = false;

    /**
     * Comes from the attaching Context. A context that does not implement EditorHost makes
     * onAttach throw ClassCastException.
     */
    private EditorHost host;
    /**
     * Read in onCreateView. It picks the layout and which controls are set up, so fields used only
     * by the other layout stay null.
     */
    private boolean isPad = false;
    /**
     * The phone's only adjustment bar. adjuster.bindXxx points it at whichever menu item is
     * selected.
     */
    private ExtFilterSeekBar rangeSeekBar;
    /**
     * Pad-only bars, one per adjustment item. Each bar selects its own item before it writes a
     * value.
     */
    private ExtFilterSeekBar brightnessSeekBar, contrastSeekBar, saturationSeekBar,
            sharpnessSeekBar, temperatureSeekBar, toneSeekBar, vignetteSeekBar, highlightSeekBar,
            shadowSeekBar, graininessSeekBar, lightSensationSeekBar, fadeSeekBar, exposureSeekBar;

    /**
     * Phone-only menu buttons. All of them send clicks to onClick, and restoreMenuSelection checks
     * or unchecks them.
     */
    private RadioButton brightnessRadio, contrastRadio, saturationRadio, sharpenRadio,
            temperatureRadio, tintRadio, vignetteRadio, highlightRadio, shadowRadio,
            graininessRadio, lightSensationRadio, fadeRadio, exposureRadio,
            toneSeparationRadio, hslRadio, curveRadio;

    /**
     * Receives filterInfo when the phone's tv_filter button is clicked.
     */
    private FilterFragment.FilterSelectListener filterSelectListener;

    /**
     * Advanced panel for tone separation, HSL and curve. It is created on first use and then
     * reused.
     */
    private ToningFragmentNew toningNewFragment;
    private HorizontalScrollView parentScrollView;
    /**
     * Holds the working adjustment values and the selected menuStatue. It is created in
     * onCreateView before initView calls initDefault on it.
     */
    private FilterConfig adjuster;
    /**
     * Per-item value labels, used on pad. resetButton is btnRest on pad and btnApplyAll on phone.
     */
    private TextView brightnessText, resetButton, contrastCompareButton,
            contrastText, saturationText, sharpnessText, temperatureText, toneText, vignetteText, highlightText,
            shadowText, graininessText, lightSensationText, fadeText, exposureText;
    /**
     * Set by resetAllParams and cleared when the user drags the phone bar. On back press it makes
     * a FilterInfo drop its toning name and parameters.
     */
    private boolean resetRequested = false;

    /**
     * 创建fragment
     */
    public static ToningFragment newInstance(boolean val) {
        // The boolean is stored under "filter_toning", and onAttach reads it back into
        // fromToningArg.
        Bundle bundle = new Bundle();
        bundle.putBoolean("filter_toning", val);
        ToningFragment fragment = new ToningFragment();
        fragment.setArguments(bundle);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The rest of the fragment calls host without null checks, so the host must be ready from
        // here on.
        host = (EditorHost) context;
        // A fragment created without newInstance has no arguments, so fromToningArg stays false.
        if (getArguments() != null) {
            fromToningArg = getArguments().getBoolean("filter_toning", false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment that is hidden and then shown again reloads its edit state for the current
        // step, as in onCreateView.
        if (!hidden) {
            initEditState();
        }
    }

    /**
     * 返回键事件
     */
    @Override
    public int onBackPressed() {
        // If the advanced panel is open, back only closes it and returns 1. Otherwise the edit is
        // finished, and the method returns -1.
        if ($(R.id.ll_fragment).getVisibility() == View.VISIBLE) {
            $(R.id.ll_fragment).setVisibility(View.GONE);
            return 1;
        }
        if (!isPad) {
            // On phone, when "apply to all" is visible and checked, every scene's first media gets
            // its own paramImp.copy(). The toning is then applied to each one. Each scene must
            // hold at least one media, because get(0) on an empty list throws.
            if ($(R.id.cbApplyAll).getVisibility() == View.VISIBLE && ((CheckBox) $(R.id.cbApplyAll)).isChecked()) {
                List<Scene> sceneList = host.getSceneList();
                for (int i = 0; i < sceneList.size(); i++) {
                    Scene scene = sceneList.get(i);
                    Object tag = scene.getAllMedia().get(0).getTag();
                    if (tag instanceof VideoOb) {
                        ((VideoOb) tag).setMediaParamImp(paramImp.copy());
                    } else {
                        // Any tag that is not a VideoOb, including null, is replaced by a new
                        // VideoOb that carries the copy, the same way loadParamFromScene does it.
                        VideoOb videoOb = new VideoOb(scene.getAllMedia().get(0));
                        videoOb.setMediaParamImp(paramImp.copy());
                        scene.getAllMedia().get(0).setTag(videoOb);
                    }
                    applyParamsToMedia(scene.getAllMedia().get(0));
                }
            }
        }
        if (filterInfo != null) {
            //恢复数据
            if (resetRequested) {
                filterInfo.setToningName(null);
                filterInfo.setMediaParamImp(null);
                if (filterInfo.getName() == null) {
                    host.getParamHandler().removeFilterPip(filterInfo);
                    host.getParamHandler().refreshEditor();
                }
            }
        }

        // On phone with a filter, that filter's id is selected again. Otherwise, when in step 7,
        // selectById(-1) is called.
        host.setEditing(false);
        if (filterInfo != null && !isPad) {
            host.selectById(filterInfo.getId());
        } else if (host.getParamHandler().getStep() == 7) {
            host.selectById(-1);
        }
        // Clearing these fields makes the next showing start over. Because scene is null, step 1
        // reloads from the host.
        paramImp = null;
        filterInfo = null;
        changed = false;
        scene = null;
        return -1;
    }

    /**
     * 调色菜单点击，快速再次点击当前项时重置该项
     *
     * @param v view
     */
    @Override
    public void onClick(View v) {
        // For each basic item, clicking while it is already selected either does nothing, only
        // records the time, or resets the value. Clicking an item that is not selected selects it
        // and binds rangeSeekBar to it.
        int id = v.getId();

        // Each click shows the basic config row. showAdvancedFragment hides it again for the
        // advanced items.
        if (!isPad) {
            $(R.id.ll_filter_config).setVisibility(View.VISIBLE);
        }

        if (id == R.id.btn_brightness) {
            // Double-click reset: if the value is already NaN or 0, the click returns without
            // rebinding. Otherwise clicks at 1000 and 1300 ms are 300 ms apart, which is under
            // 400, so the value resets. Clicks at 1000 and 1500 ms are 500 ms apart, so only the
            // time is recorded.
            if (adjuster.menuStatue == FilterConfigFragment.MenuStatue.brightness) {
                if (Float.isNaN(adjuster.brightness) || adjuster.brightness == 0) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                // The reset stores Float.NaN. The check above treats NaN and 0 alike as nothing
                // left to reset.
                adjuster.brightness = Float.NaN;
                refreshPreview();
                showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_brightness));
            }
            // Reached both after a reset and on a first selection. Rebinding makes the bar show
            // the current, possibly cleared, value.
            lastClickTime = System.currentTimeMillis();
            adjuster.menuStatue = FilterConfigFragment.MenuStatue.brightness;
            adjuster.bindBrightness(rangeSeekBar);
        } else if (id == R.id.btn_contrast) {
            if (adjuster.menuStatue == FilterConfigFragment.MenuStatue.contrast) {
                if (Float.isNaN(adjuster.contrast) || adjuster.contrast == 0) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                adjuster.contrast = Float.NaN;
                refreshPreview();
                showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_contrast));
            }
            lastClickTime = System.currentTimeMillis();
            adjuster.menuStatue = FilterConfigFragment.MenuStatue.contrast;
            adjuster.bindContrast(rangeSeekBar);
        } else if (id == R.id.btn_saturation) {
            if (adjuster.menuStatue == FilterConfigFragment.MenuStatue.saturation) {
                if (Float.isNaN(adjuster.saturation) || adjuster.saturation == 0) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                adjuster.saturation = Float.NaN;
                refreshPreview();
                showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_saturation));
            }
            lastClickTime = System.currentTimeMillis();
            adjuster.menuStatue = FilterConfigFragment.MenuStatue.saturation;
            adjuster.bindSaturation(rangeSeekBar);
        } else if (id == R.id.btn_sharpen) {
            if (adjuster.menuStatue == FilterConfigFragment.MenuStatue.sharpen) {
                if (Float.isNaN(adjuster.sharpen) || adjuster.sharpen == 0) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                adjuster.sharpen = Float.NaN;
                refreshPreview();
                showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_sharpness));
            }
            lastClickTime = System.currentTimeMillis();
            adjuster.menuStatue = FilterConfigFragment.MenuStatue.sharpen;
            adjuster.bindSharpen(rangeSeekBar);
        } else if (id == R.id.btn_temperature) {
            if (adjuster.menuStatue == FilterConfigFragment.MenuStatue.temperature) {
                if (Float.isNaN(adjuster.temperature) || adjuster.temperature == 0) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                adjuster.temperature = Float.NaN;
                refreshPreview();
                showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_temperature));
            }
            lastClickTime = System.currentTimeMillis();
            adjuster.menuStatue = FilterConfigFragment.MenuStatue.temperature;
            adjuster.bindTemperature(rangeSeekBar);
        } else if (id == R.id.btn_tint) {
            if (adjuster.menuStatue == FilterConfigFragment.MenuStatue.tint) {
                if (Float.isNaN(adjuster.tint) || adjuster.tint == 0) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                adjuster.tint = Float.NaN;
                refreshPreview();
                showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_tint));
            }
            lastClickTime = System.currentTimeMillis();
            adjuster.menuStatue = FilterConfigFragment.MenuStatue.tint;
            adjuster.bindTint(rangeSeekBar);
        } else if (id == R.id.btn_vignette) {
            if (adjuster.menuStatue == FilterConfigFragment.MenuStatue.vignette) {
                if (Float.isNaN(adjuster.vignette) || adjuster.vignette == 0) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                // Vignette also sets vignetteMode to -1 along with the value.
                adjuster.vignetteMode = -1;
                adjuster.vignette = Float.NaN;
                refreshPreview();
                showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_vignette));
            }
            lastClickTime = System.currentTimeMillis();
            adjuster.menuStatue = FilterConfigFragment.MenuStatue.vignette;
            adjuster.bindVignette(rangeSeekBar);
        } else if (id == R.id.btn_shadow) {
            if (adjuster.menuStatue == FilterConfigFragment.MenuStatue.shadow) {
                if (Float.isNaN(adjuster.shadow) || adjuster.shadow == 0) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                adjuster.shadow = Float.NaN;
                refreshPreview();
                // The shadow toast uses the text_style_shadow string rather than a filter_config
                // one.
                showToast(getString(R.string.toning_reset) + getString(R.string.text_style_shadow));
            }
            lastClickTime = System.currentTimeMillis();
            adjuster.menuStatue = FilterConfigFragment.MenuStatue.shadow;
            adjuster.bindShadow(rangeSeekBar);
        } else if (id == R.id.btn_hightlight) {
            if (adjuster.menuStatue == FilterConfigFragment.MenuStatue.highlight) {
                if (Float.isNaN(adjuster.highlight) || adjuster.highlight == 0) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                adjuster.highlight = Float.NaN;
                refreshPreview();
                showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_highlight));
            }
            lastClickTime = System.currentTimeMillis();
            adjuster.menuStatue = FilterConfigFragment.MenuStatue.highlight;
            adjuster.bindHighlight(rangeSeekBar);
        } else if (id == R.id.btn_graininess) {
            if (adjuster.menuStatue == FilterConfigFragment.MenuStatue.graininess) {
                if (Float.isNaN(adjuster.graininess) || adjuster.graininess == 0) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                adjuster.graininess = Float.NaN;
                refreshPreview();
                showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_graininess));
            }
            lastClickTime = System.currentTimeMillis();
            adjuster.menuStatue = FilterConfigFragment.MenuStatue.graininess;
            adjuster.bindGraininess(rangeSeekBar);
        } else if (id == R.id.btn_light_sensation) {
            if (adjuster.menuStatue == FilterConfigFragment.MenuStatue.lightSensation) {
                if (Float.isNaN(adjuster.lightSensation) || adjuster.lightSensation == 0) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                adjuster.lightSensation = Float.NaN;
                refreshPreview();
                showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_light_sensation));
            }
            lastClickTime = System.currentTimeMillis();
            adjuster.menuStatue = FilterConfigFragment.MenuStatue.lightSensation;
            adjuster.bindLightSensation(rangeSeekBar);
        } else if (id == R.id.btn_fade) {
            if (adjuster.menuStatue == FilterConfigFragment.MenuStatue.fade) {
                if (Float.isNaN(adjuster.fade) || adjuster.fade == 0) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                adjuster.fade = Float.NaN;
                refreshPreview();
                showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_fade));
            }
            lastClickTime = System.currentTimeMillis();
            adjuster.menuStatue = FilterConfigFragment.MenuStatue.fade;
            adjuster.bindFade(rangeSeekBar);
        } else if (id == R.id.btn_exposure) {
            if (adjuster.menuStatue == FilterConfigFragment.MenuStatue.exposure) {
                if (Float.isNaN(adjuster.exposure) || adjuster.exposure == 0) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                adjuster.exposure = Float.NaN;
                refreshPreview();
                onToast(getString(R.string.toning_reset) + getString(R.string.filter_config_exposure));
            }
            lastClickTime = System.currentTimeMillis();
            adjuster.menuStatue = FilterConfigFragment.MenuStatue.exposure;
            adjuster.bindExposure(rangeSeekBar);
        } else if (id == R.id.btn_tone_separation) {
            // Advanced items do not bind the shared bar. They open the child panel with function
            // code 1, 2 or 3.
            adjuster.menuStatue = FilterConfigFragment.MenuStatue.tone_separation;
            showAdvancedFragment(1);
        } else if (id == R.id.btn_hsl) {
            adjuster.menuStatue = FilterConfigFragment.MenuStatue.hsl;
            showAdvancedFragment(2);
        } else if (id == R.id.btn_curve) {
            adjuster.menuStatue = FilterConfigFragment.MenuStatue.curve;
            showAdvancedFragment(3);
        }
        // On phone, the clicked button is scrolled toward the centre of the menu.
        if (!isPad && parentScrollView != null) {
            adjuster.scrollToCenter(v, parentScrollView);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             Bundle savedInstanceState) {
        // Layout and control set follow the UI config's pad flag.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        int layoutRes = isPad
                ? R.layout.fragment_pad_edit_toning
                : R.layout.fragment_edit_toning;
        rootView = inflater.inflate(layoutRes, container, false);
        parentScrollView = $(R.id.parentScrollView);

        // The confirm button runs the same path as back and ignores its return value.
        $(R.id.btnSure).setOnClickListener(v -> onBackPressed());

        $(R.id.tvTitle).setVisibility(View.GONE);

        // adjuster must exist before initView, which calls adjuster.initDefault on a seek bar.
        adjuster = new FilterConfig();
        // initView sets up the controls and initEditState loads and commits the parameters. Only
        // the phone layout has the filter button.
        initView();
        initEditState();
        if (!isPad) {
            initFilterButton();
        }
        return rootView;

    }

    /**
     * 初始化编辑状态：1 主轨，7 滤镜片段，5 单个媒体
     */
    private void initEditState() {
        // Runs on creation and each time the fragment is shown again. The step decides where
        // paramImp comes from, and phone always hides "apply to all" here.
        promptShown = false;
        pendingPipAdd = false;
        if (host.getParamHandler().getStep() == 1) {
            // The scene is loaded only when none is held, so showings in between keep the same
            // scene.
            if (scene == null) {
                loadParamFromScene();
            }
            if (!isPad) {
                $(R.id.cbApplyAll).setVisibility(View.GONE);
            }
        } else if (host.getParamHandler().getStep() == 7) {
            if (!isPad) {
                $(R.id.cbApplyAll).setVisibility(View.GONE);
            }
            if (fromToningArg || filterInfo != null) {
                // An existing filter segment is edited through its own parameters.
                paramImp = filterInfo.getMediaParamImp();
            } else {
                // Otherwise a new segment starts at the playhead and runs 3000 units, cut off at
                // the duration. For example, position 9000 with duration 10000 gives end 12000,
                // which is clamped to 10000.
                paramImp = new IMediaParamImp();
                int start = host.getCurrentPosition();
                int end = start + 3000;
                if (end > host.getDuration()) {
                    end = host.getDuration();
                }
                filterInfo = new FilterInfo(paramImp, start, end);
                // The first commit adds this new filter as a pip.
                pendingPipAdd = true;
            }
        } else if (host.getParamHandler().getStep() == 5) {
            // Uses the media given by setMediaObject. If that is null, paramImp is left unchanged.
            loadParamFromMedia();
            if (!isPad) {
                $(R.id.cbApplyAll).setVisibility(View.GONE);
            }
        }
        // Copies the parameters into the adjuster and, on pad, redraws every bar. It then selects
        // brightness and rebinds the phone bar. refreshPreview commits straight away, so a new
        // step-7 filter is added as soon as the fragment is shown.
        applyParamImp(paramImp);
        if (isPad) {
            refreshSeekBars();
        }
        checkFilterController();
        adjuster.menuStatue = FilterConfigFragment.MenuStatue.brightness;
        restoreMenuSelection();
        refreshPreview();
    }


    /**
     * 初始化滤镜按钮
     */
    private void initFilterButton() {
        // Only the phone layout has this button. It passes filterInfo on to the listener.
        $(R.id.tv_filter).setOnClickListener(v -> onFilterClicked(v));
    }

    /**
     * 初始化滑动条
     */
    private void initBasicControls() {
        // Phone-only setup: the shared bar, its label and all menu buttons.
        progressText = $(R.id.tv_progress);
        rangeSeekBar = $(R.id.sbar_range);
        brightnessRadio = $(R.id.btn_brightness);
        contrastRadio = (RadioButton) $(R.id.btn_contrast);
        saturationRadio = (RadioButton) $(R.id.btn_saturation);
        sharpenRadio = (RadioButton) $(R.id.btn_sharpen);
        temperatureRadio = (RadioButton) $(R.id.btn_temperature);
        vignetteRadio = (RadioButton) $(R.id.btn_vignette);
        tintRadio = (RadioButton) $(R.id.btn_tint);
        highlightRadio = (RadioButton) $(R.id.btn_hightlight);
        shadowRadio = (RadioButton) $(R.id.btn_shadow);
        graininessRadio = (RadioButton) $(R.id.btn_graininess);
        lightSensationRadio = (RadioButton) $(R.id.btn_light_sensation);
        fadeRadio = (RadioButton) $(R.id.btn_fade);
        exposureRadio = (RadioButton) $(R.id.btn_exposure);
        toneSeparationRadio = (RadioButton) $(R.id.btn_tone_separation);
        hslRadio = (RadioButton) $(R.id.btn_hsl);
        curveRadio = (RadioButton) $(R.id.btn_curve);
        // Shared phone seek bar: progress is normalized by max, e.g. 25 of 100 gives 0.25. The int
        // returned by setCurrentValue is used as the label's string resource.
        rangeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Label resource for the selected item. It starts as brightness and then follows what
            // setCurrentValue returns.
            int resource = R.string.filter_config_brightness;
            float value = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic progress changes skip the update but still refresh the label,
                // keeping it in step with getCurrentValue().
                if (fromUser) {
                    // A user drag also clears resetRequested, so a back press after new edits
                    // keeps the filter's parameters.
                    value = progress * 1.0f / seekBar.getMax();
                    resetRequested = false;
                    // Playback is paused during each user change so the preview shows the edited
                    // frame.
                    host.onVideoPause();
                    resource = adjuster.setCurrentValue(value);
                    refreshPreview();
                }
                progressText.setText(getText(resource) + " " + adjuster.getCurrentValue());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // prepareAdjustment names the filter and records the step once. The bar is marked
                // as hand-changed, and the label is shown with the value at the touch point.
                prepareAdjustment();
                rangeSeekBar.setChangedByHand(true);
                resource = adjuster.setCurrentValue(seekBar.getProgress() * 1.0f / seekBar.getMax());
                progressText.setVisibility(View.VISIBLE);
                progressText.setText(getText(resource) + " " + adjuster.getCurrentValue());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The release position is normalized and passed to setCurrentValue again, then the label is
                // hidden and the preview refreshed.
                value = seekBar.getProgress() * 1.0f / seekBar.getMax();
                resource = adjuster.setCurrentValue(value);
                progressText.setVisibility(View.INVISIBLE);
                refreshPreview();
            }
        });


        brightnessRadio.setOnClickListener(this);
        contrastRadio.setOnClickListener(this);
        saturationRadio.setOnClickListener(this);
        sharpenRadio.setOnClickListener(this);
        temperatureRadio.setOnClickListener(this);
        vignetteRadio.setOnClickListener(this);
        tintRadio.setOnClickListener(this);
        highlightRadio.setOnClickListener(this);
        shadowRadio.setOnClickListener(this);
        graininessRadio.setOnClickListener(this);
        lightSensationRadio.setOnClickListener(this);
        fadeRadio.setOnClickListener(this);
        exposureRadio.setOnClickListener(this);
        toneSeparationRadio.setOnClickListener(this);
        hslRadio.setOnClickListener(this);
        curveRadio.setOnClickListener(this);
    }


    /**
     * 从媒体中加载对应参数
     */
    private void loadParamFromMedia() {
        // A null media leaves paramImp as it is.
        if (mediaObject == null) {
            return;
        }
        Object tag = mediaObject.getTag();

        // A VideoOb tag is reused. If it has no parameters, a new object is created and attached
        // to it.
        if (tag instanceof VideoOb) {
            VideoOb videoOb = (VideoOb) tag;
            paramImp = videoOb.getMediaParamImp();
            if (paramImp == null) {
                paramImp = new IMediaParamImp();
                videoOb.setMediaParamImp(paramImp);
            }
        } else {
            // Any other tag, including null, is replaced by a new VideoOb that wraps this media
            // and carries the new parameters.
            paramImp = new IMediaParamImp();
            VideoOb videoOb = new VideoOb(mediaObject);
            videoOb.setMediaParamImp(paramImp);
            mediaObject.setTag(videoOb);
        }
    }

    /**
     * 初始化滑动条
     */
    private void initConfigSeekBars() {
        // 亮度滑动条变化
        brightnessSeekBar = $(R.id.sbar_config_brightness);
        // Each pad seek bar sets adjuster.menuStatue to its own item before calling setCurrentValue, so setCurrentValue is always
        // called with this bar's item selected.
        brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // On a user change, playback pauses, the value is normalised from progress/max and
                // the preview refreshes. For example, progress 30 of 100 gives 0.3.
                if (fromUser) {
                    host.onVideoPause();
                    adjuster.menuStatue = FilterConfigFragment.MenuStatue.brightness;
                    // 滑动条的值转成实际值
                    float value = progress * 1.0f / seekBar.getMax();
                    // 保存实际值
                    adjuster.setCurrentValue(value);
                    refreshPreview();
                }

                // The label shows adjuster.getCurrentValue() after the update.
                brightnessText.setText(String.valueOf(adjuster.getCurrentValue()));


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // prepareAdjustment runs first, so the filter is named and the step recorded
                // before the first value lands.
                prepareAdjustment();
                brightnessSeekBar.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release the final position is written once more. Unlike the phone bar, there
                // is no preview refresh here.
                float value = seekBar.getProgress() * 1.0f / seekBar.getMax();
                adjuster.setCurrentValue(value);
            }
        });

        contrastSeekBar = (ExtFilterSeekBar) $(R.id.sbar_config_contrast);
        contrastSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    host.onVideoPause();
                    adjuster.menuStatue = FilterConfigFragment.MenuStatue.contrast;
                    float value = progress * 1.0f / seekBar.getMax();
                    adjuster.setCurrentValue(value);
                    refreshPreview();
                }
                contrastText.setText(String.valueOf(adjuster.getCurrentValue()));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                prepareAdjustment();
                contrastSeekBar.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float value = seekBar.getProgress() * 1.0f / seekBar.getMax();
                adjuster.setCurrentValue(value);
            }
        });

        saturationSeekBar = (ExtFilterSeekBar) $(R.id.sbar_config_saturation);
        saturationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    host.onVideoPause();
                    adjuster.menuStatue = FilterConfigFragment.MenuStatue.saturation;
                    float value = progress * 1.0f / seekBar.getMax();
                    adjuster.setCurrentValue(value);
                    refreshPreview();
                }
                saturationText.setText(String.valueOf(adjuster.getCurrentValue()));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                prepareAdjustment();
                saturationSeekBar.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float value = seekBar.getProgress() * 1.0f / seekBar.getMax();
                adjuster.setCurrentValue(value);
            }
        });

        sharpnessSeekBar = (ExtFilterSeekBar) $(R.id.sbar_config_sharpness);
        sharpnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    host.onVideoPause();
                    adjuster.menuStatue = FilterConfigFragment.MenuStatue.sharpen;
                    float value = progress * 1.0f / seekBar.getMax();
                    adjuster.setCurrentValue(value);
                    refreshPreview();
                }
                sharpnessText.setText(String.valueOf(adjuster.getCurrentValue()));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                prepareAdjustment();
                sharpnessSeekBar.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float value = seekBar.getProgress() * 1.0f / seekBar.getMax();
                adjuster.setCurrentValue(value);
            }
        });

        temperatureSeekBar = (ExtFilterSeekBar) $(R.id.sbar_config_temperature);
        temperatureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    host.onVideoPause();
                    adjuster.menuStatue = FilterConfigFragment.MenuStatue.temperature;
                    float value = progress * 1.0f / seekBar.getMax();
                    adjuster.setCurrentValue(value);
                    refreshPreview();
                }
                temperatureText.setText(String.valueOf(adjuster.getCurrentValue()));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                prepareAdjustment();
                temperatureSeekBar.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float value = seekBar.getProgress() * 1.0f / seekBar.getMax();
                adjuster.setCurrentValue(value);
            }
        });

        toneSeekBar = (ExtFilterSeekBar) $(R.id.sbar_config_tone);
        toneSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    host.onVideoPause();
                    // The tone bar drives the tint item.
                    adjuster.menuStatue = FilterConfigFragment.MenuStatue.tint;
                    float value = progress * 1.0f / seekBar.getMax();
                    adjuster.setCurrentValue(value);
                    refreshPreview();
                }
                toneText.setText(String.valueOf(adjuster.getCurrentValue()));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                prepareAdjustment();
                toneSeekBar.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float value = seekBar.getProgress() * 1.0f / seekBar.getMax();
                adjuster.setCurrentValue(value);
            }
        });

        vignetteSeekBar = (ExtFilterSeekBar) $(R.id.sbar_config_vignette);
        vignetteSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    host.onVideoPause();
                    adjuster.menuStatue = FilterConfigFragment.MenuStatue.vignette;
                    float value = progress * 1.0f / seekBar.getMax();
                    adjuster.setCurrentValue(value);
                    refreshPreview();
                }
                vignetteText.setText(String.valueOf(adjuster.getCurrentValue()));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                prepareAdjustment();
                vignetteSeekBar.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float value = seekBar.getProgress() * 1.0f / seekBar.getMax();
                adjuster.setCurrentValue(value);
            }
        });

        highlightSeekBar = (ExtFilterSeekBar) $(R.id.sbar_config_highlight);
        highlightSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    host.onVideoPause();
                    adjuster.menuStatue = FilterConfigFragment.MenuStatue.highlight;
                    float value = progress * 1.0f / seekBar.getMax();
                    adjuster.setCurrentValue(value);
                    refreshPreview();
                }
                highlightText.setText(String.valueOf(adjuster.getCurrentValue()));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                prepareAdjustment();
                highlightSeekBar.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float value = seekBar.getProgress() * 1.0f / seekBar.getMax();
                adjuster.setCurrentValue(value);
            }
        });

        // The shadow bar and its label use the text_style ids rather than config ones.
        shadowSeekBar = (ExtFilterSeekBar) $(R.id.sbar_style_shadow);
        shadowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    host.onVideoPause();
                    adjuster.menuStatue = FilterConfigFragment.MenuStatue.shadow;
                    float value = progress * 1.0f / seekBar.getMax();
                    adjuster.setCurrentValue(value);
                    refreshPreview();
                }
                shadowText.setText(String.valueOf(adjuster.getCurrentValue()));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                prepareAdjustment();
                shadowSeekBar.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float value = seekBar.getProgress() * 1.0f / seekBar.getMax();
                adjuster.setCurrentValue(value);
            }
        });

        graininessSeekBar = (ExtFilterSeekBar) $(R.id.sbar_config_graininess);
        graininessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    host.onVideoPause();
                    adjuster.menuStatue = FilterConfigFragment.MenuStatue.graininess;
                    float value = progress * 1.0f / seekBar.getMax();
                    adjuster.setCurrentValue(value);
                    refreshPreview();
                }
                graininessText.setText(String.valueOf(adjuster.getCurrentValue()));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                prepareAdjustment();
                graininessSeekBar.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float value = seekBar.getProgress() * 1.0f / seekBar.getMax();
                adjuster.setCurrentValue(value);
            }
        });

        lightSensationSeekBar = (ExtFilterSeekBar) $(R.id.sbar_config_light_sensation);
        lightSensationSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    host.onVideoPause();
                    adjuster.menuStatue = FilterConfigFragment.MenuStatue.lightSensation;
                    float value = progress * 1.0f / seekBar.getMax();
                    adjuster.setCurrentValue(value);
                    refreshPreview();
                }
                lightSensationText.setText(String.valueOf(adjuster.getCurrentValue()));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                prepareAdjustment();
                lightSensationSeekBar.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float value = seekBar.getProgress() * 1.0f / seekBar.getMax();
                adjuster.setCurrentValue(value);
            }
        });

        fadeSeekBar = (ExtFilterSeekBar) $(R.id.sbar_config_fade);
        fadeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    host.onVideoPause();
                    adjuster.menuStatue = FilterConfigFragment.MenuStatue.fade;
                    float value = progress * 1.0f / seekBar.getMax();
                    adjuster.setCurrentValue(value);
                    refreshPreview();
                }
                fadeText.setText(String.valueOf(adjuster.getCurrentValue()));

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                prepareAdjustment();
                fadeSeekBar.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float value = seekBar.getProgress() * 1.0f / seekBar.getMax();
                adjuster.setCurrentValue(value);
            }
        });

        exposureSeekBar = (ExtFilterSeekBar) $(R.id.sbar_config_exposure);
        exposureSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    host.onVideoPause();
                    adjuster.menuStatue = FilterConfigFragment.MenuStatue.exposure;
                    float value = progress * 1.0f / seekBar.getMax();
                    adjuster.setCurrentValue(value);
                    refreshPreview();
                }
                exposureText.setText(String.valueOf(adjuster.getCurrentValue()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                prepareAdjustment();
                exposureSeekBar.setChangedByHand(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                float value = seekBar.getProgress() * 1.0f / seekBar.getMax();
                adjuster.setCurrentValue(value);
            }
        });
        // 绑定当前状态的文本
        brightnessText = $(R.id.tv_config_brightness);
        contrastText = (TextView) $(R.id.tv_config_contrast);
        saturationText = (TextView) $(R.id.tv_config_saturation);
        sharpnessText = (TextView) $(R.id.tv_config_sharpness);
        temperatureText = (TextView) $(R.id.tv_config_temperature);
        toneText = (TextView) $(R.id.tv_config_tone);
        vignetteText = (TextView) $(R.id.tv_config_vignette);
        highlightText = (TextView) $(R.id.tv_config_highlight);
        shadowText = (TextView) $(R.id.tv_style_shadow);
        graininessText = (TextView) $(R.id.tv_config_graininess);
        lightSensationText = (TextView) $(R.id.tv_config_light_sensation);
        fadeText = (TextView) $(R.id.tv_config_fade);
        exposureText = (TextView) $(R.id.tv_config_exposure);
    }

    /**
     * 从主轨中获取对应参数
     */
    private void loadParamFromScene() {
        // The current scene must not be null and must hold at least one media, because the first
        // media's tag is read here.
        scene = host.getCurrentScene();
        // 第一个媒体的标签
        Object obj = scene.getAllMedia().get(0).getTag();
        // 如果绑定的是VideoOb
        if (obj instanceof VideoOb) {
            VideoOb videoOb = (VideoOb) obj;
            // 获取参数
            paramImp = videoOb.getMediaParamImp();
            if (paramImp == null) {
                // 没有参数，创建一个参数，保存到标签
                paramImp = new IMediaParamImp();
                videoOb.setMediaParamImp((paramImp));
            }
        } else {
            // 创建一个参数对象
            paramImp = new IMediaParamImp();
            VideoOb videoOb = new VideoOb(scene.getAllMedia().get(0));
            videoOb.setMediaParamImp(paramImp);
            scene.getAllMedia().get(0).setTag(videoOb);
        }
    }


    /**
     * 应用参数到页面中
     */
    private void applyParamImp(IMediaParamImp evc) {
        // Before onCreateView there is no adjuster, so calls from setMediaObject or bindFilterInfo
        // at that point only keep paramImp.
        if (adjuster != null) {
            adjuster.copyFrom(evc);
        }

    }

    private void checkFilterController() {
        if (!isPad && adjuster == null) {
        }
    }

    /**
     * 设置滤镜，回调接口，点击完成处理
     */
    private void onFilterClicked(View v) {
        // The current filter goes to the listener and the fragment then drops its reference. The
        // next step-7 showing builds a new filter unless one is supplied again.
        if (filterSelectListener != null) {
            filterSelectListener.onFilterSelected(filterInfo);
        }
        filterInfo = null;
    }

    /**
     * 按住对比原图，松开恢复
     */
    private boolean onContrastTouch(View v, MotionEvent e) {
        // Press shows the untoned image and the compare message. Release or cancel restores the
        // toning. Returning true consumes the press, so the later up or cancel events reach this
        // listener.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            beginContrastCompare();
            if (progressText != null) {
                progressText.setVisibility(View.VISIBLE);
                progressText.setText(getText(R.string.toning_diff_msg));
            }
        } else if (e.getAction() == MotionEvent.ACTION_UP
                || e.getAction() == MotionEvent.ACTION_CANCEL) {
            endContrastCompare();
            if (progressText != null)
                progressText.setVisibility(View.INVISIBLE);
        }
        return true;
    }

    /**
     * 设置按钮不可用
     */
    private void disableActionButtons() {
        // Posted from initView, so it runs after initEditState's refreshPreview has enabled both
        // buttons. Both stay disabled until the next edit.
        contrastCompareButton.setEnabled(false);
        resetButton.setEnabled(false);
    }


    /**
     * 重置按钮点击
     */
    private void onResetClicked(View v) {
        // Resets every item, not just the selected one.
        resetAllParams();
    }

    /**
     * 初始化视图
     * 设置对比和事件回调接口
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initView() {
        // The compare button works by touch, not click, so it can act on both press and release.
        contrastCompareButton = (TextView) $(R.id.btnContrast);
        contrastCompareButton.setOnTouchListener((v, e) -> onContrastTouch(v, e));
        if (isPad) {
            resetButton = (TextView) $(R.id.btnRest);
            initConfigSeekBars();
            // Pad calls initDefault on the contrast bar, and phone calls it on the shared bar.
            adjuster.initDefault(contrastSeekBar);
        } else {
            // On phone, the btnApplyAll view is turned into the reset button, with the reset icon
            // and text.
            resetButton = (TextView) $(R.id.btnApplyAll);
            resetButton.setVisibility(View.VISIBLE);
            Drawable start = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_phone_reset, null);
            if (null != start) {
                // setCompoundDrawables draws only within bounds set beforehand, so the icon gets
                // bounds from its minimum size.
                start.setBounds(0, 0, start.getMinimumWidth(), start.getMinimumHeight());
            }
            resetButton.setCompoundDrawables(start, null, null, null);
            resetButton.setText(getResources().getString(R.string.reset));
            initBasicControls();
            layoutRadioGroup();
            adjuster.initDefault(rangeSeekBar);
        }
        contrastCompareButton.post(() -> disableActionButtons());

        resetButton.setOnClickListener(v -> onResetClicked(v));
    }

    /**
     * 布局操作
     */
    private void layoutRadioGroup() {
        // Spaces the phone menu. The first button gets a left margin of 2×12 dp, the others get
        // the spacing from TimeUtils.getSpacing using egde, offset and margin, and the last may
        // get extra right space.
        RadioGroup rg = $(R.id.rgGroup);

        int count = rg.getChildCount();
        int egde = CoreUtils.dip2px(getContext(), 50);
        int offset = CoreUtils.dip2px(getContext(), 12) * 2;
        int margin = CoreUtils.dip2px(getContext(), 12);
        int space = TimeUtils.getSpacing(count, egde, offset, margin);
        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) $(R.id.btn_brightness).getLayoutParams();
        param.setMargins(offset, 0, 0, 0);
        $(R.id.btn_brightness).setLayoutParams(param);
        // 英文界面时最后一项右侧留白
        int params = ChangeLanguageHelper.isEn(requireContext()) ? CoreUtils.dpToPixel(15) : 0;
        // The loop starts at 1 because the first button was handled above. The last button alone
        // gets the English-only right margin.
        for (int i = 1; i < count; i++) {
            View view = rg.getChildAt(i);
            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) view.getLayoutParams();
            params2.setMargins(space, 0, i == count - 1 ? params : 0, 0);
            view.setLayoutParams(params2);
        }
    }

    /**
     * 应用当前参数并刷新预览
     */
    private void refreshPreview() {
        // Enabling compare and reset here means every applied edit makes them usable again. The
        // step then decides where the committed parameters go.
        contrastCompareButton.setEnabled(true);
        resetButton.setEnabled(true);
        if (host.getParamHandler().getStep() == 1) {
            // 如果主轨对象为空
            if (scene == null) {

                loadParamFromScene();
            }
            // Step 1 commits, applies the toning to the scene's first media, then refreshes the
            // whole scene.
            commitParams();

            applyParamsToMedia(scene.getAllMedia().get(0));
            TimeUtils.refreshScene(scene);
        } else if (host.getParamHandler().getStep() == 7) {
            // Step 7 only commits. commitParams adds or updates the filter pip itself.
            commitParams();
        } else if (host.getParamHandler().getStep() == 5) {
            // Step 5 applies only when a media is set. Without one it returns before
            // checkFilterController.
            if (mediaObject == null) {
                return;
            }
            commitParams();
            applyParamsToMedia(mediaObject);
        }
        checkFilterController();
    }

    /**
     * 对比时暂时切回未调色的效果
     */
    private void beginContrastCompare() {
        // Without parameters there is nothing to compare, and savedParamImp keeps its earlier
        // value.
        if (paramImp == null) {
            return;
        }
        // Both the adjuster and paramImp are reset after the copy is taken. The edit lives only in
        // savedParamImp until endContrastCompare loads it back.
        savedParamImp = paramImp.copy();
        // 恢复滤镜初始的配置
        adjuster.reset();
        paramImp.reset();
        // Rebinds the phone bar so it shows the reset value while the button is held.
        restoreMenuSelection();
        // Same step routing as refreshPreview, but the buttons are not enabled.
        if (host.getParamHandler().getStep() == 1) {
            // 如果主轨数据为null
            if (scene == null) {
                loadParamFromScene();
            }
            commitParams();
            // 应用滤镜参数
            applyParamsToMedia(scene.getAllMedia().get(0));
            TimeUtils.refreshScene(scene);
        } else if (host.getParamHandler().getStep() == 7) {
            commitParams();
        } else if (host.getParamHandler().getStep() == 5) {
            if (mediaObject == null) {
                return;
            }
            commitParams();
            applyParamsToMedia(mediaObject);
        }
    }

    /**
     * 把滤镜调整回对比前的状态
     */
    private void endContrastCompare() {
        // 恢复到对比前的滤镜状态
        applyParamImp(savedParamImp);
        if (isPad) {
            refreshSeekBars();
        }
        restoreMenuSelection();
        refreshPreview();
    }

    /**
     * 重置全部调色参数
     */
    private void resetAllParams() {
        // The flag is read on back press to clear the toning of a filter segment.
        resetRequested = true;
        // 恢复滤镜初始状态
        adjuster.reset();
        // 重置滤镜参数为初始参数
        if (paramImp != null) {
            paramImp.reset();
        }
        if (isPad) {
            refreshSeekBars();
        }
        restoreMenuSelection();
        // 重新应用参数
        refreshPreview();
        // 禁用按钮
        resetButton.setEnabled(false);
        // Both buttons are disabled after refreshPreview enabled them, so nothing is left to reset
        // or compare.
        contrastCompareButton.setEnabled(false);
    }

    /**
     * On phone, reselects the current item. menuStatue is first set to reset so onClick cannot
     * take the double-click path and instead rebinds the bar. Advanced items are unchecked and
     * left at reset. Pad has no menu and returns at once.
     */
    private void restoreMenuSelection() {
        if (isPad) {
            return;
        }
        if (adjuster.menuStatue == FilterConfigFragment.MenuStatue.brightness) {
            adjuster.menuStatue = FilterConfigFragment.MenuStatue.reset;
            onClick(brightnessRadio);
            brightnessRadio.setChecked(true);
        } else if (adjuster.menuStatue == FilterConfigFragment.MenuStatue.contrast) {
            adjuster.menuStatue = FilterConfigFragment.MenuStatue.reset;
            onClick(contrastRadio);
            contrastRadio.setChecked(true);
        } else if (adjuster.menuStatue == FilterConfigFragment.MenuStatue.saturation) {
            adjuster.menuStatue = FilterConfigFragment.MenuStatue.reset;
            onClick(saturationRadio);
            saturationRadio.setChecked(true);
        } else if (adjuster.menuStatue == FilterConfigFragment.MenuStatue.sharpen) {
            adjuster.menuStatue = FilterConfigFragment.MenuStatue.reset;
            onClick(sharpenRadio);
            sharpenRadio.setChecked(true);
        } else if (adjuster.menuStatue == FilterConfigFragment.MenuStatue.temperature) {
            adjuster.menuStatue = FilterConfigFragment.MenuStatue.reset;
            onClick(temperatureRadio);
            temperatureRadio.setChecked(true);
        } else if (adjuster.menuStatue == FilterConfigFragment.MenuStatue.tint) {
            adjuster.menuStatue = FilterConfigFragment.MenuStatue.reset;
            onClick(tintRadio);
            tintRadio.setChecked(true);
        } else if (adjuster.menuStatue == FilterConfigFragment.MenuStatue.vignette) {
            adjuster.menuStatue = FilterConfigFragment.MenuStatue.reset;
            onClick(vignetteRadio);
            vignetteRadio.setChecked(true);
        } else if (adjuster.menuStatue == FilterConfigFragment.MenuStatue.highlight) {
            adjuster.menuStatue = FilterConfigFragment.MenuStatue.reset;
            onClick(highlightRadio);
            highlightRadio.setChecked(true);
        } else if (adjuster.menuStatue == FilterConfigFragment.MenuStatue.shadow) {
            adjuster.menuStatue = FilterConfigFragment.MenuStatue.reset;
            onClick(shadowRadio);
            shadowRadio.setChecked(true);
        } else if (adjuster.menuStatue == FilterConfigFragment.MenuStatue.graininess) {
            adjuster.menuStatue = FilterConfigFragment.MenuStatue.reset;
            onClick(graininessRadio);
            graininessRadio.setChecked(true);
        } else if (adjuster.menuStatue == FilterConfigFragment.MenuStatue.lightSensation) {
            adjuster.menuStatue = FilterConfigFragment.MenuStatue.reset;
            onClick(lightSensationRadio);
            lightSensationRadio.setChecked(true);
        } else if (adjuster.menuStatue == FilterConfigFragment.MenuStatue.fade) {
            adjuster.menuStatue = FilterConfigFragment.MenuStatue.reset;
            onClick(fadeRadio);
            fadeRadio.setChecked(true);
        } else if (adjuster.menuStatue == FilterConfigFragment.MenuStatue.exposure) {
            adjuster.menuStatue = FilterConfigFragment.MenuStatue.reset;
            onClick(exposureRadio);
            exposureRadio.setChecked(true);
        } else if (adjuster.menuStatue == FilterConfigFragment.MenuStatue.tone_separation) {
            adjuster.menuStatue = FilterConfigFragment.MenuStatue.reset;
            toneSeparationRadio.setChecked(false);
        } else if (adjuster.menuStatue == FilterConfigFragment.MenuStatue.hsl) {
            adjuster.menuStatue = FilterConfigFragment.MenuStatue.reset;
            hslRadio.setChecked(false);
        } else if (adjuster.menuStatue == FilterConfigFragment.MenuStatue.curve) {
            adjuster.menuStatue = FilterConfigFragment.MenuStatue.reset;
            curveRadio.setChecked(false);
        }
    }


    /**
     * Saves the adjuster into paramImp. The first commit for a new filter adds its pip, and on pad
     * selects it. Later commits update the filter config, which does nothing when filterInfo is
     * null.
     */
    private void commitParams() {
        adjuster.saveTo(paramImp);
        if (pendingPipAdd) {
            pendingPipAdd = false;
            addPipToEditor();
            if (isPad) {
                host.selectById(filterInfo.getId());
            }
        } else {
            updateFilterConfig();
            if (!changed) {
                changed = true;
            }
        }
    }

    /**
     * Applies whatever paramImp holds at call time, so callers commit first.
     */
    private void applyParamsToMedia(final MediaObject media) {
        MediaToningHelper.apply(media, paramImp);
    }

    /**
     * Pad only. Binds each bar to its item and sets each label from getValue for that item,
     * whatever menuStatue is.
     */
    private void refreshSeekBars() {
        adjuster.bindBrightness(brightnessSeekBar);
        adjuster.bindContrast(contrastSeekBar);
        adjuster.bindSaturation(saturationSeekBar);
        adjuster.bindSharpen(sharpnessSeekBar);
        adjuster.bindTemperature(temperatureSeekBar);
        adjuster.bindExposure(exposureSeekBar);
        adjuster.bindTint(toneSeekBar);
        adjuster.bindVignette(vignetteSeekBar);
        adjuster.bindHighlight(highlightSeekBar);
        adjuster.bindShadow(shadowSeekBar);
        adjuster.bindGraininess(graininessSeekBar);
        adjuster.bindLightSensation(lightSensationSeekBar);
        adjuster.bindFade(fadeSeekBar);
        brightnessText.setText(String.valueOf(adjuster.getValue(FilterConfigFragment.MenuStatue.brightness)));
        contrastText.setText(String.valueOf(adjuster.getValue(FilterConfigFragment.MenuStatue.contrast)));
        saturationText.setText(String.valueOf(adjuster.getValue(FilterConfigFragment.MenuStatue.saturation)));
        sharpnessText.setText(String.valueOf(adjuster.getValue(FilterConfigFragment.MenuStatue.sharpen)));
        temperatureText.setText(String.valueOf(adjuster.getValue(FilterConfigFragment.MenuStatue.temperature)));
        toneText.setText(String.valueOf(adjuster.getValue(FilterConfigFragment.MenuStatue.tint)));
        vignetteText.setText(String.valueOf(adjuster.getValue(FilterConfigFragment.MenuStatue.vignette)));
        highlightText.setText(String.valueOf(adjuster.getValue(FilterConfigFragment.MenuStatue.highlight)));
        shadowText.setText(String.valueOf(adjuster.getValue(FilterConfigFragment.MenuStatue.shadow)));
        graininessText.setText(String.valueOf(adjuster.getValue(FilterConfigFragment.MenuStatue.graininess)));
        lightSensationText.setText(String.valueOf(adjuster.getValue(FilterConfigFragment.MenuStatue.lightSensation)));
        fadeText.setText(String.valueOf(adjuster.getValue(FilterConfigFragment.MenuStatue.fade)));
        exposureText.setText(String.valueOf(adjuster.getValue(FilterConfigFragment.MenuStatue.exposure)));
    }

    private void updateFilterConfig() {
        // Runs after every commit in any step, so a step-1 or step-5 edit without a filter stops
        // here.
        if (filterInfo == null) {
            return;
        }
        // 更新滤镜的配置信息
        filterInfo.updateConfig();
        // Recomputes the filter's config, then pushes its effects to the editor's pip.
        host.getEditorVideo().updatePip(filterInfo.getEffectMultiple());
    }

    private void addPipToEditor() {
        // The handler may return null. In that case the editor gets null as the second pip
        // argument.
        IPip pip = host.getParamHandler().addFilterPip(filterInfo, true);
        if (pip != null) {
            host.getEditorVideo().addPip(filterInfo.getPip(), pip.getPip());
        } else {
            host.getEditorVideo().addPip(filterInfo.getPip(), null);
        }
    }


    private void prepareAdjustment() {
        // Steps 1 and 5 record the "adjust toning" step once per showing, and step 5 only when a
        // media is set. Step 7 records nothing here.
        ensureToningName();
        if (!promptShown) {
            promptShown = true;
            if (host.getParamHandler().getStep() == 1) {
                host.getParamHandler().saveStep(getString(R.string.prompt_adjust_toning), 1);
            } else if (host.getParamHandler().getStep() == 5 && mediaObject != null) {
                host.getParamHandler().saveStep(getString(R.string.prompt_adjust_toning), 5);
            }
        }
    }

    private void ensureToningName() {
        // Only a filter with an empty toning name gets one. The prompt text is followed by the
        // handler's count, so a count of 2 gives the prompt followed by "2".
        if (filterInfo != null && TextUtils.isEmpty(filterInfo.getToningName())) {
            filterInfo.setToningName(getResources().getString(R.string.prompt_adjust_toning) + host.getParamHandler().countFiltersWithParam());
        }
    }

    /**
     * 显示高级调色：1 色调分离，2 HSL，3 曲线
     */
    private void showAdvancedFragment(int advanceFunction) {
        // The basic row is hidden while an advanced function is shown in ll_fragment.
        $(R.id.ll_filter_config).setVisibility(View.GONE);
        boolean show = false;
        // The first call creates the panel with this function and adds it to ll_fragment. Later
        // calls reuse it and switch function after the data is pushed.
        if (toningNewFragment == null) {
            show = true;
            toningNewFragment = ToningFragmentNew.newInstance(advanceFunction);
            toningNewFragment.setToningChangeListener(new ToningFragmentNew.ToningChangeListener() {
                @Override
                public void onHighLightShadowChanged(VisualFilterConfig.HighLightShadow param) {
                    // Each advanced change is set on both paramImp and the adjuster, so they agree
                    // before refreshPreview saves the adjuster into paramImp.
                    prepareAdjustment();
                    paramImp.setHighLightShadow(param);
                    if (null != adjuster) {
                        adjuster.setHighLightShadow(param);
                    }
                    refreshPreview();
                }

                @Override
                public void onRgbChanged(VisualFilterConfig.RGB param) {
                    prepareAdjustment();
                    paramImp.setRgb(param);
                    if (null != adjuster) {
                        adjuster.setRgb(param);
                    }
                    refreshPreview();
                }

                @Override
                public void onClose() {

                    // Closing only hides the container. The child fragment stays added and is
                    // reused.
                    checkFilterController();
                    $(R.id.ll_fragment).setVisibility(View.GONE);
                }

                @Override
                public void onHslChanged(VisualFilterConfig.Hsl param) {
                    prepareAdjustment();
                    paramImp.setHsl(param);
                    if (null != adjuster) {
                        adjuster.setHsl(param);
                    }
                    refreshPreview();
                }
            });
            // commitAllowingStateLoss lets the add go ahead even after the host's state is saved,
            // at the cost of the transaction possibly being lost.
            getChildFragmentManager().beginTransaction().add(R.id.ll_fragment, toningNewFragment).show(toningNewFragment).commitAllowingStateLoss();
        }
        // Loads the current parameters for the requested function into the panel before it is
        // shown or switched.
        if (advanceFunction == 1) {
            toningNewFragment.setHighLightShadow(paramImp.getHighLightShadow());
        } else if (advanceFunction == 2) {
            toningNewFragment.setHsl(paramImp.getHsl());
        } else if (advanceFunction == 3) {
            toningNewFragment.setRgb(paramImp.getRgb());
        }
        if (!show) {
            toningNewFragment.switchFunction(advanceFunction);
        }
        $(R.id.ll_fragment).setVisibility(View.VISIBLE);
    }

    /**
     * 设置滤镜信息
     */
    public void bindFilterInfo(FilterInfo filterInfo) {
        // A filter with parameters is edited through them. Otherwise a new parameter object is
        // attached to it.
        this.filterInfo = filterInfo;
        if (filterInfo.getMediaParamImp() != null) {
            paramImp = filterInfo.getMediaParamImp();
            applyParamImp(paramImp);
            checkFilterController();
        } else {
            paramImp = new IMediaParamImp();
            filterInfo.setMediaParamImp(paramImp);
            // View updates run only when context is set. On phone the shared bar is moved to 50,
            // and this programmatic change only refreshes its label.
            if (context != null) {
                applyParamImp(paramImp);
                checkFilterController();
                if (!isPad) {
                    rangeSeekBar.setProgress(50);
                }
            }
        }
    }

    /**
     * 设置媒体对象信息
     */
    public void setMediaObject(MediaObject mediaObject) {
        // Null clears the target, so step 5 then skips commits. A real media has its parameters
        // loaded and copied into the adjuster.
        if (mediaObject == null) {
            this.mediaObject = null;
            return;
        }
        this.mediaObject = mediaObject;
        loadParamFromMedia();
        applyParamImp(paramImp);
    }

    /**
     * 刷新
     */
    public void refreshFromScene() {
        // Loads the scene on demand when a host exists, then loads its first media's parameters
        // into the controls.
        if (scene == null && host != null) {
            loadParamFromScene();
        }
        if (scene == null) {
            return;
        }
        applyMediaParams(scene.getAllMedia().get(0));
    }


    /**
     * 重置视图
     */
    @Override
    public void resetView() {
        // Only step 1 reacts. Clearing scene forces the current scene to be reloaded, and the
        // controls and phone menu then follow it.
        if (host.getParamHandler().getStep() == 1) {
            scene = null;
            if (host != null) {
                loadParamFromScene();
                applyParamImp(paramImp);
                checkFilterController();
                restoreMenuSelection();
            }
        }
    }


    /**
     * 应用参数
     */
    public void applyMediaParams(MediaObject mediaObject) {
        // A media with no filters gets default positions: adjuster.defaultProgress for some bars, 0 for others.
        // Phone reselects brightness on the shared bar.
        if (mediaObject.getFilterList().size() == 0) {
            if (!isPad) {
                // The phone bar goes to the default position and is rebound to brightness.
                // lastClickTime is set as a brightness click would set it.
                rangeSeekBar.setProgress(adjuster.defaultProgress);
                //选择亮度
                lastClickTime = System.currentTimeMillis();
                adjuster.menuStatue = FilterConfigFragment.MenuStatue.brightness;
                adjuster.bindBrightness(rangeSeekBar);
            } else {
                brightnessSeekBar.setProgress(adjuster.defaultProgress);
                contrastSeekBar.setProgress(adjuster.defaultProgress);
                saturationSeekBar.setProgress(adjuster.defaultProgress);
                sharpnessSeekBar.setProgress(0);
                temperatureSeekBar.setProgress(adjuster.defaultProgress);
                toneSeekBar.setProgress(adjuster.defaultProgress);
                vignetteSeekBar.setProgress(0);
                highlightSeekBar.setProgress(0);
                shadowSeekBar.setProgress(0);
                graininessSeekBar.setProgress(0);
                lightSensationSeekBar.setProgress(adjuster.defaultProgress);
                fadeSeekBar.setProgress(0);
                exposureSeekBar.setProgress(adjuster.defaultProgress);
            }
        } else {
            // A media with filters uses its VideoOb parameters. Any other tag keeps the current
            // paramImp, and pad then redraws every bar.
            Object tag = mediaObject.getTag();
            if (tag instanceof VideoOb) {
                VideoOb videoOb = (VideoOb) tag;
                paramImp = videoOb.getMediaParamImp();
            }
            applyParamImp(paramImp);
            if (isPad) {
                refreshSeekBars();
            }
        }
    }

    public void setFilterInfo(FilterInfo filterInfo) {
        // Only stores the filter. Its parameters are loaded at the next initEditState, for example
        // when the fragment is shown again.
        this.filterInfo = filterInfo;
    }

    public void setFilterSelectListener(FilterFragment.FilterSelectListener listener) {
        // Used only by the phone's filter button through onFilterClicked.
        filterSelectListener = listener;
    }
}
