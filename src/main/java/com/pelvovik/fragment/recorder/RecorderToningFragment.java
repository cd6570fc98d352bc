/*
 * Runs a tone-adjustment panel where a row of radio buttons picks one of thirteen adjustments, one
 * shared seek bar edits that value inside a FilterConfig, and each change is written into an
 * IMediaParamImp and passed to a ToningListener. Control runs from a button tap, where onClick
 * selects the item and binds the seek bar to it, to a drag, where the seek bar listener writes the
 * value, and then to refreshAndNotify, which saves the value, updates the per-item icons and
 * notifies the listener. filter and currentParam are the shared state, and filter must exist
 * before the views are bound because binding sets the seek bar up from it. Holding the compare
 * button shows reset values and releasing it restores the edits. A quick second tap on the
 * selected item clears that item's value.
 */
package com.pelvovik.fragment.recorder;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.res.ResourcesCompat;

import com.pelvovik.R;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.demo.live.LiveRoomActivity;
import com.dalrivio.publik.ui.ExtFilterSeekBar;
import com.dalrivio.camera.utils.IMediaParamImp;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.FilterConfig;
import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.camera.fragment.FilterConfigFragment;

/**
 * 调色Fragment
 */
public class RecorderToningFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Shared label that shows the item name and value while the seek bar is dragged, and the
     * compare message while the compare button is held.
     */
    private TextView progressText;
    /**
     * Holds the adjustment values and the selected item in menuStatue; bindViews(View) creates it
     * before any view is wired.
     */
    private FilterConfig filter;
    /**
     * The one seek bar that every item rebinds to through filter's bind methods.
     */
    private ExtFilterSeekBar seekBar;

    /**
     * One radio button per adjustment, and all of them route to onClick, which selects the item or
     * clears it on a quick repeat tap.
     */
    private RadioButton brightnessButton, contrastButton, saturationButton, sharpenButton,
            temperatureButton, vignetteButton, tintButton, highlightButton, shadowButton,
            graininessButton, lightSensationButton, fadeButton, exposureButton;
    /**
     * Indicator icons, one per item, shown only while the matching value is neither NaN nor the
     * value onClick treats as having nothing to clear.
     */
    private ImageView brightnessIcon, contrastIcon, saturationIcon, sharpenIcon,
            temperatureIcon, vignetteIcon, tintIcon, highlightIcon, shadowIcon,
            graininessIcon, lightSensationIcon, fadeIcon, exposureIcon;

    private ToningListener toningListener;
    /**
     * Copy of currentParam taken when a compare press starts, and copied back into filter on
     * release.
     */
    private IMediaParamImp savedParam = null;
    /**
     * Time in milliseconds of the last item tap, which onClick uses for its 400 ms repeat-tap
     * clear.
     */
    private long lastClickTime = 0;

    /**
     * Set in onAttach only when the host context implements OnSureListener; otherwise it stays
     * null and the back and confirm paths call nothing.
     */
    private OnSureListener hostCallback;
    private TextView resetButton;
    private TextView filterText;


    /**
     * Object handed to onParamChanged; it is assigned only in initFilter, so every notification
     * passes this same instance after filter.saveTo has written into it.
     */
    private IMediaParamImp currentParam = null;

    /**
     * Callbacks to the owner for parameter changes and for a request to switch to the filter
     * panel.
     */
    public interface ToningListener {

        /**
         * Called from refreshAndNotify after user seek bar moves, repeat-tap clears, resets, and
         * compare press and release, so one drag can produce many calls.
         */
        void onParamChanged(IMediaParamImp param);

        /**
         * 切换到滤镜
         */
        void onFilterClick();
    }

    /**
     * Optional; with no listener, edits still update filter and the icons but reach no one.
     */
    public void setToningListener(ToningListener listener) {
        this.toningListener = listener;
    }

    @Override
    public int getLayoutId() {
        // The layout must hold every id looked up through $ in this class, including the tone
        // separation, HSL and curve views that get hidden.
        return R.layout.vemultitrack_live_fragment_edit_toning;
    }

    @Override
    public void bindViews(View contentView) {
        // filter has to exist before initView, because the private bindViews it calls runs
        // filter.initDefault on the seek bar.
        filter = new FilterConfig();
        initView();
        // initFilter runs after initView because it toggles the icons and rebinds the seek bar,
        // which need the views already looked up.
        initFilter();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only a host that implements OnSureListener is kept, and other hosts leave hostCallback
        // null.
        if (context instanceof OnSureListener) {
            hostCallback = (OnSureListener) context;
        }
    }

    @Override
    public int onBackPressed() {
        // Both back and the confirm button lead here, so confirming and pressing back send the
        // same onSure call.
        if (hostCallback != null) {
            hostCallback.onSure();
        }

        return -1;
    }

    /**
     * filter.menuStatue is set to brightness before syncMenuSelection so brightness is the item selected on
     * open. refreshAndNotify then sends the starting values to the listener.
     */
    private void initFilter() {
        // A fresh IMediaParamImp starts the session, and currentParam is set before applyParam so
        // later saves and notifications all target this object.
        IMediaParamImp param = new IMediaParamImp();
        currentParam = param;
        applyParam(param);
        refreshIconVisibility();
        filter.menuStatue = FilterConfigFragment.MenuStatue.brightness;
        // With menuStatue at brightness, this call runs onClick(brightnessButton), which binds the
        // seek bar to brightness, and then checks that button.
        syncMenuSelection();
        refreshAndNotify();
    }

    /**
     * Overload of bindViews(View) that looks up the views and wires the listeners; initView calls
     * it, after filter has been created.
     */
    private void bindViews() {
        progressText = $(R.id.tv_progress);
        seekBar = $(R.id.sbar_range);
        brightnessIcon = $(R.id.iv_brightness);
        contrastIcon = $(R.id.iv_contrast);
        saturationIcon = $(R.id.iv_saturation);
        sharpenIcon = $(R.id.iv_sharpen);
        temperatureIcon = $(R.id.iv_temperature);
        vignetteIcon = $(R.id.iv_vignette);
        tintIcon = $(R.id.iv_tint);
        highlightIcon = $(R.id.iv_hightlight);
        shadowIcon = $(R.id.iv_shadow);
        graininessIcon = $(R.id.iv_graininess);
        lightSensationIcon = $(R.id.iv_light_sensation);
        fadeIcon = $(R.id.iv_fade);
        exposureIcon = $(R.id.iv_exposure);

        brightnessButton = $(R.id.btn_brightness);
        contrastButton = $(R.id.btn_contrast);
        saturationButton = $(R.id.btn_saturation);
        sharpenButton = $(R.id.btn_sharpen);
        temperatureButton = $(R.id.btn_temperature);
        vignetteButton = $(R.id.btn_vignette);
        tintButton = $(R.id.btn_tint);
        highlightButton = $(R.id.btn_hightlight);
        shadowButton = $(R.id.btn_shadow);
        graininessButton = $(R.id.btn_graininess);
        lightSensationButton = $(R.id.btn_light_sensation);
        fadeButton = $(R.id.btn_fade);
        exposureButton = $(R.id.btn_exposure);

        // The seek bar is set up from filter before its listener is attached, so progress set
        // during this setup reaches no listener and sends no notification.
        filter.initDefault(seekBar);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Label resource used until the first touch or user change supplies a new one from
            // filter.setCurrentValue.
            int resstr = R.string.filter_config_brightness;
            float selectedProgress = 0;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Only user moves write a value and notify; progress set in code arrives with
                // fromUser false and only relabels with the resstr already held.
                if (fromUser) {
                    // Progress becomes a fraction of max, for example progress 75 with max 100
                    // gives 0.75, and filter.setCurrentValue applies it to the selected item and
                    // returns the label resource.
                    selectedProgress = (progress * 1.0F)
                            / seekBar.getMax();
                    resstr = filter.setCurrentValue(selectedProgress);
                    refreshAndNotify();
                }
                // Runs for user and code changes alike, so the label text stays in step with
                // filter.getCurrentValue even when only a button press moved the bar.
                progressText.setText(getString(resstr) + " "
                        + filter.getCurrentValue());
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // The cast holds because the bar passed in is the sbar_range view bound as an
                // ExtFilterSeekBar, and it is marked as changed by hand before any move.
                ExtFilterSeekBar filterSeekbar = (ExtFilterSeekBar) seekBar;
                filterSeekbar.setChangedByHand(true);

                // The value is set from the current progress as soon as the touch starts, so the
                // label shows the item name and value before any move, and nothing is notified
                // here.
                resstr = filter.setCurrentValue((seekBar.getProgress() * 1.0F)
                        / seekBar.getMax());
                progressText.setVisibility(View.VISIBLE);
                progressText.setText(getString(resstr) + " "
                        + filter.getCurrentValue());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The value is written once more on release and the label hidden, while
                // notification has already come from onProgressChanged during the drag.
                selectedProgress = (seekBar.getProgress() * 1.0F)
                        / seekBar.getMax();
                resstr = filter.setCurrentValue(selectedProgress);
                progressText.setVisibility(View.INVISIBLE);
            }
        });

        // All item buttons share this fragment's onClick, which tells them apart by view id.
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

    }

    /**
     * Press-and-hold compare, where down shows reset values and up or cancel restores the edits;
     * returning true consumes the down event so the later up or cancel events keep coming to this
     * view.
     */
    private boolean onContrastTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startCompare();
            if (progressText != null) {
                progressText.setVisibility(View.VISIBLE);
                progressText.setText(getText(R.string.toning_diff_msg));
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // Cancel is handled like up, so an interrupted hold still restores the edited values.
            endCompare();
            if (progressText != null) {
                progressText.setVisibility(View.INVISIBLE);
            }
        }
        return true;
    }

    /**
     * Confirm goes through onBackPressed so it shares the same host callback.
     */
    private void onSureClick(View v) {
        onBackPressed();
    }

    private void initView() {

        // An empty click listener makes the root clickable, so taps on the panel background are
        // consumed and do not reach views behind it.
        $(R.id.ll_root).setOnClickListener((v) -> {
        });

        // The tone separation, HSL and curve buttons and icons are hidden, leaving the thirteen
        // items bound in bindViews.
        View useLess = $(R.id.btn_tone_separation);
        useLess.setVisibility(View.GONE);
        $(R.id.btn_hsl).setVisibility(View.GONE);
        $(R.id.btn_curve).setVisibility(View.GONE);
        $(R.id.iv_tone_separation).setVisibility(View.GONE);
        $(R.id.iv_hsl).setVisibility(View.GONE);
        $(R.id.iv_curve).setVisibility(View.GONE);
        $(R.id.btnContrast).setOnTouchListener((v, e) -> onContrastTouch(v, e));
        int sure = R.id.btnSure;
        $(sure).setOnClickListener(v -> onSureClick(v));

        // Inside LiveRoomActivity the confirm button is hidden.
        if (requireActivity() instanceof LiveRoomActivity) {
            $(sure).setVisibility(View.GONE);
        }


        // The apply-all button is reused as the reset button: it is made visible, given a reset
        // icon and label, and wired to resetAll.
        resetButton = $(R.id.btnApplyAll);
        resetButton.setVisibility(View.VISIBLE);
        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_phone_reset, null);
        if (drawable != null) {
            // setCompoundDrawables draws a drawable at its own bounds, so the bounds are set to
            // its minimum size first, and a null drawable just leaves the left side empty.
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        resetButton.setCompoundDrawables(drawable, null, null, null);
        resetButton.setText(getResources().getString(R.string.reset));
        resetButton.setOnClickListener((v) -> onResetClick(v));

        filterText = $(R.id.tv_filter);
        filterText.setOnClickListener((v) -> onFilterTextClick(v));
        // bindViews runs after the layout-level setup, and layoutButtons last, once every button
        // and icon is in place.
        bindViews();
        layoutButtons();
    }

    private void onResetClick(View v) {

        resetAll();
    }

    /**
     * Only forwards the tap to the listener and changes no state in this fragment.
     */
    private void onFilterTextClick(View v) {
        if (toningListener != null) {
            toningListener.onFilterClick();
        }
    }

    /**
     * Spaces the item row, where the brightness button and icon get a left margin of 2 * m and
     * every later child of rgGroup and ivGroup gets s from TimeUtils.getSpacing.
     */
    private void layoutButtons() {
        RadioGroup buttons = $(R.id.rgGroup);
        // getChildCount counts every child, including any set to GONE, and that count goes into
        // getSpacing.
        int bc = buttons.getChildCount();
        // sw and m come from CoreUtils.dip2px for 50 and 12, and getSpacing receives 2 * m and m
        // as its last two arguments.
        int sw = CoreUtils.dip2px(getContext(), 50);
        int m = CoreUtils.dip2px(getContext(), 12);
        int s = TimeUtils.getSpacing(bc, sw, 2 * m, m);

        int btnB = R.id.btn_brightness;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) $(btnB).getLayoutParams();
        lp.setMargins(2 * m, 0, 0, 0);
        $(btnB).setLayoutParams(lp);

        int ivB = R.id.iv_brightness;
        LinearLayout.LayoutParams lp2 = (LinearLayout.LayoutParams) $(ivB).getLayoutParams();
        lp2.setMargins(2 * m, 0, 0, 0);
        $(ivB).setLayoutParams(lp2);

        // The loop starts at index 1 because the first child's margin is set above, and the same s
        // is used in both rows so each icon gets the same left margin as the button at its
        // position.
        for (int i = 1; i < bc; i++) {
            View btn = buttons.getChildAt(i);
            LinearLayout.LayoutParams btnParam = (LinearLayout.LayoutParams) btn.getLayoutParams();
            btnParam.setMargins(s, 0, 0, 0);
            btn.setLayoutParams(btnParam);
        }

        ViewGroup ivGroup = $(R.id.ivGroup);
        int ivCount = ivGroup.getChildCount();
        for (int i = 1; i < ivCount; i++) {
            View btn = ivGroup.getChildAt(i);
            LinearLayout.LayoutParams ivParam = (LinearLayout.LayoutParams) btn.getLayoutParams();
            ivParam.setMargins(s, 0, 0, 0);
            btn.setLayoutParams(ivParam);
        }


    }


    /**
     * Plain factory that passes no arguments; listeners are attached afterwards with
     * setToningListener or through onAttach.
     */
    public static RecorderToningFragment newInstance() {
        return new RecorderToningFragment();
    }


    // ==================== 内部方法 ====================

    private void applyParam(IMediaParamImp param) {
        // Loads param's values into filter, while currentParam and the listener are untouched
        // until refreshAndNotify runs.
        filter.copyFrom(param);
    }

    /**
     * saveParam runs before the listener call, so the listener sees currentParam after filter.saveTo
     * has been applied to it. The icons are refreshed from the same values.
     */
    private void refreshAndNotify() {
        saveParam();
        refreshIconVisibility();
        if (toningListener != null) {
            toningListener.onParamChanged(currentParam);
        }
    }

    /**
     * The copy is taken before both filter and currentParam are reset, the reset values are sent
     * to the listener, and the seek bar is rebound; nothing happens when currentParam is null.
     */
    private void startCompare() {
        if (currentParam != null) {
            savedParam = currentParam.copy();
            reset();
            currentParam.reset();
            refreshAndNotify();
            syncMenuSelection();
        }
    }

    /**
     * Copies the startCompare copy back into filter and rebinds the selected item, then
     * refreshAndNotify writes the restored values into currentParam and notifies.
     */
    private void endCompare() {
        applyParam(savedParam);
        syncMenuSelection();
        refreshAndNotify();
    }

    /**
     * Resets filter only, and currentParam keeps its values until the next saveParam or its own
     * reset.
     */
    private void reset() {
        filter.reset();
    }

    /**
     * Both filter and currentParam are reset, then the seek bar is rebound to the selected item
     * and the reset values are sent to the listener.
     */
    private void resetAll() {
        reset();
        if (currentParam != null) {
            currentParam.reset();
        }
        syncMenuSelection();
        refreshAndNotify();
    }

    private void saveParam() {
        // The one place where filter's values are written into currentParam.
        filter.saveTo(currentParam);
    }

    /**
     * An icon is hidden when its value is NaN, which a repeat-tap clear sets, or equals 1.0 for
     * contrast and saturation or 0.0 for the rest; for example contrast 1.2 shows its icon, while
     * contrast 1.0 or NaN hides it.
     */
    private void refreshIconVisibility() {
        if (Float.isNaN(filter.brightness) || filter.brightness == 0.0F) {
            brightnessIcon.setVisibility(View.INVISIBLE);
        } else {
            brightnessIcon.setVisibility(View.VISIBLE);
        }
        if (Float.isNaN(filter.contrast) || filter.contrast == 1.0F) {
            contrastIcon.setVisibility(View.INVISIBLE);
        } else {
            contrastIcon.setVisibility(View.VISIBLE);
        }
        if (Float.isNaN(filter.saturation) || filter.saturation == 1.0F) {
            saturationIcon.setVisibility(View.INVISIBLE);
        } else {
            saturationIcon.setVisibility(View.VISIBLE);
        }
        if (Float.isNaN(filter.sharpen) || filter.sharpen == 0.0F) {
            sharpenIcon.setVisibility(View.INVISIBLE);
        } else {
            sharpenIcon.setVisibility(View.VISIBLE);
        }
        if (Float.isNaN(filter.temperature) || filter.temperature == 0.0F) {
            temperatureIcon.setVisibility(View.INVISIBLE);
        } else {
            temperatureIcon.setVisibility(View.VISIBLE);
        }
        if (Float.isNaN(filter.vignette) || filter.vignette == 0.0F) {
            vignetteIcon.setVisibility(View.INVISIBLE);
        } else {
            vignetteIcon.setVisibility(View.VISIBLE);
        }
        if (Float.isNaN(filter.tint) || filter.tint == 0.0F) {
            tintIcon.setVisibility(View.INVISIBLE);
        } else {
            tintIcon.setVisibility(View.VISIBLE);
        }
        if (Float.isNaN(filter.highlight) || filter.highlight == 0.0F) {
            highlightIcon.setVisibility(View.INVISIBLE);
        } else {
            highlightIcon.setVisibility(View.VISIBLE);
        }
        if (Float.isNaN(filter.shadow) || filter.shadow == 0.0F) {
            shadowIcon.setVisibility(View.INVISIBLE);
        } else {
            shadowIcon.setVisibility(View.VISIBLE);
        }
        if (Float.isNaN(filter.graininess) || filter.graininess == 0.0F) {
            graininessIcon.setVisibility(View.INVISIBLE);
        } else {
            graininessIcon.setVisibility(View.VISIBLE);
        }
        if (Float.isNaN(filter.lightSensation) || filter.lightSensation == 0.0F) {
            lightSensationIcon.setVisibility(View.INVISIBLE);
        } else {
            lightSensationIcon.setVisibility(View.VISIBLE);
        }
        if (Float.isNaN(filter.fade) || filter.fade == 0.0F) {
            fadeIcon.setVisibility(View.INVISIBLE);
        } else {
            fadeIcon.setVisibility(View.VISIBLE);
        }
        if (Float.isNaN(filter.exposure) || filter.exposure == 0.0F) {
            exposureIcon.setVisibility(View.INVISIBLE);
        } else {
            exposureIcon.setVisibility(View.VISIBLE);
        }
    }

    private void showToast(String msg) {
        // Short toast, used for the message after a repeat-tap clear.
        Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * filter.menuStatue is set to reset before onClick so the already-selected branch, which could clear
     * the value, is skipped and the call only selects the item and re-binds the seek bar.
     * setChecked follows because calling onClick directly does not check the radio button. When
     * filter.menuStatue matches none of these items, nothing is done.
     */
    private void syncMenuSelection() {
        if (filter.menuStatue == FilterConfigFragment.MenuStatue.brightness) {
            filter.menuStatue = FilterConfigFragment.MenuStatue.reset;
            // Each onClick made here also sets lastClickTime, so a user tap on the same item
            // within 400 ms afterwards counts as a repeat tap.
            onClick(brightnessButton);
            brightnessButton.setChecked(true);
        } else if (filter.menuStatue == FilterConfigFragment.MenuStatue.contrast) {
            filter.menuStatue = FilterConfigFragment.MenuStatue.reset;
            onClick(contrastButton);
            contrastButton.setChecked(true);
        } else if (filter.menuStatue == FilterConfigFragment.MenuStatue.saturation) {
            filter.menuStatue = FilterConfigFragment.MenuStatue.reset;
            onClick(saturationButton);
            saturationButton.setChecked(true);
        } else if (filter.menuStatue == FilterConfigFragment.MenuStatue.sharpen) {
            filter.menuStatue = FilterConfigFragment.MenuStatue.reset;
            onClick(sharpenButton);
            sharpenButton.setChecked(true);
        } else if (filter.menuStatue == FilterConfigFragment.MenuStatue.temperature) {
            filter.menuStatue = FilterConfigFragment.MenuStatue.reset;
            onClick(temperatureButton);
            temperatureButton.setChecked(true);
        } else if (filter.menuStatue == FilterConfigFragment.MenuStatue.tint) {
            filter.menuStatue = FilterConfigFragment.MenuStatue.reset;
            onClick(tintButton);
            tintButton.setChecked(true);
        } else if (filter.menuStatue == FilterConfigFragment.MenuStatue.vignette) {
            filter.menuStatue = FilterConfigFragment.MenuStatue.reset;
            onClick(vignetteButton);
            vignetteButton.setChecked(true);
        } else if (filter.menuStatue == FilterConfigFragment.MenuStatue.highlight) {
            filter.menuStatue = FilterConfigFragment.MenuStatue.reset;
            onClick(highlightButton);
            highlightButton.setChecked(true);
        } else if (filter.menuStatue == FilterConfigFragment.MenuStatue.shadow) {
            filter.menuStatue = FilterConfigFragment.MenuStatue.reset;
            onClick(shadowButton);
            shadowButton.setChecked(true);
        } else if (filter.menuStatue == FilterConfigFragment.MenuStatue.graininess) {
            filter.menuStatue = FilterConfigFragment.MenuStatue.reset;
            onClick(graininessButton);
            graininessButton.setChecked(true);
        } else if (filter.menuStatue == FilterConfigFragment.MenuStatue.lightSensation) {
            filter.menuStatue = FilterConfigFragment.MenuStatue.reset;
            onClick(lightSensationButton);
            lightSensationButton.setChecked(true);
        } else if (filter.menuStatue == FilterConfigFragment.MenuStatue.fade) {
            filter.menuStatue = FilterConfigFragment.MenuStatue.reset;
            onClick(fadeButton);
            fadeButton.setChecked(true);
        } else if (filter.menuStatue == FilterConfigFragment.MenuStatue.exposure) {
            filter.menuStatue = FilterConfigFragment.MenuStatue.reset;
            onClick(exposureButton);
            exposureButton.setChecked(true);
        }
    }

    // ==================== OnClickListener ====================


    @Override
    public void onClick(View v) {
        // Every branch follows the same pattern and differs only in the field, its reset value,
        // the bind method and the toast label.
        int id = v.getId();
        if (id == R.id.btn_brightness) {
            // Tap on the item that is already selected: a value that is NaN, or 0.0 here, returns
            // at once without touching lastClickTime, which is the same test refreshIconVisibility
            // uses.
            if (filter.menuStatue == FilterConfigFragment.MenuStatue.brightness) {
                if (Float.isNaN(filter.brightness) || filter.brightness == 0.0F) {
                    return;
                }
                // Time gate: with a last tap at 1000 ms, a tap at 1600 ms (600 ms gap) only
                // records 1600 and returns, while a tap at 1800 ms (200 ms gap) falls through and
                // clears the value.
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                // NaN marks the value as cleared, and refreshAndNotify then hides the icon and
                // passes the change to the listener.
                filter.brightness = Float.NaN;
                refreshAndNotify();
                showToast(getString(R.string.toning_reset)
                        + getString(R.string.filter_config_brightness));
            }
            // Reached on a selection or after a clear; both record the time, select the item and
            // rebind the seek bar, so a tap within 400 ms of selecting a non-zero item clears it.
            lastClickTime = System.currentTimeMillis();
            filter.menuStatue = FilterConfigFragment.MenuStatue.brightness;
            filter.bindBrightness(seekBar);
        } else if (id == R.id.btn_contrast) {
            if (filter.menuStatue == FilterConfigFragment.MenuStatue.contrast) {
                // Contrast treats 1.0, not 0.0, as having nothing to clear, matching its icon
                // test.
                if (Float.isNaN(filter.contrast) || filter.contrast == 1.0F) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                filter.contrast = Float.NaN;
                refreshAndNotify();
                showToast(getString(R.string.toning_reset)
                        + getString(R.string.filter_config_contrast));
            }
            lastClickTime = System.currentTimeMillis();
            filter.menuStatue = FilterConfigFragment.MenuStatue.contrast;
            filter.bindContrast(seekBar);
        } else if (id == R.id.btn_saturation) {
            if (filter.menuStatue == FilterConfigFragment.MenuStatue.saturation) {
                // Saturation also treats 1.0 as having nothing to clear.
                if (Float.isNaN(filter.saturation) || filter.saturation == 1.0F) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                filter.saturation = Float.NaN;
                refreshAndNotify();
                showToast(getString(R.string.toning_reset)
                        + getString(R.string.filter_config_saturation));
            }
            lastClickTime = System.currentTimeMillis();
            filter.menuStatue = FilterConfigFragment.MenuStatue.saturation;
            filter.bindSaturation(seekBar);
        } else if (id == R.id.btn_sharpen) {
            if (filter.menuStatue == FilterConfigFragment.MenuStatue.sharpen) {
                if (Float.isNaN(filter.sharpen) || filter.sharpen == 0.0F) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                filter.sharpen = Float.NaN;
                refreshAndNotify();
                showToast(getString(R.string.toning_reset)
                        + getString(R.string.filter_config_sharpness));
            }
            lastClickTime = System.currentTimeMillis();
            filter.menuStatue = FilterConfigFragment.MenuStatue.sharpen;
            filter.bindSharpen(seekBar);
        } else if (id == R.id.btn_temperature) {
            if (filter.menuStatue == FilterConfigFragment.MenuStatue.temperature) {
                if (Float.isNaN(filter.temperature) || filter.temperature == 0.0F) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                filter.temperature = Float.NaN;
                refreshAndNotify();
                showToast(getString(R.string.toning_reset)
                        + getString(R.string.filter_config_temperature));
            }
            lastClickTime = System.currentTimeMillis();
            filter.menuStatue = FilterConfigFragment.MenuStatue.temperature;
            filter.bindTemperature(seekBar);
        } else if (id == R.id.btn_tint) {
            if (filter.menuStatue == FilterConfigFragment.MenuStatue.tint) {
                if (Float.isNaN(filter.tint) || filter.tint == 0.0F) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                filter.tint = Float.NaN;
                refreshAndNotify();
                showToast(getString(R.string.toning_reset)
                        + getString(R.string.filter_config_tint));
            }
            lastClickTime = System.currentTimeMillis();
            filter.menuStatue = FilterConfigFragment.MenuStatue.tint;
            filter.bindTint(seekBar);
        } else if (id == R.id.btn_vignette) {
            if (filter.menuStatue == FilterConfigFragment.MenuStatue.vignette) {
                if (Float.isNaN(filter.vignette) || filter.vignette == 0.0F) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                // A vignette clear also sets vignetteMode to -1 along with its value.
                filter.vignetteMode = -1;
                filter.vignette = Float.NaN;
                refreshAndNotify();
                showToast(getString(R.string.toning_reset)
                        + getString(R.string.filter_config_vignette));
            }
            lastClickTime = System.currentTimeMillis();
            filter.menuStatue = FilterConfigFragment.MenuStatue.vignette;
            filter.bindVignette(seekBar);
        }else if (id == R.id.btn_shadow) {
            if (filter.menuStatue == FilterConfigFragment.MenuStatue.shadow) {
                if (Float.isNaN(filter.shadow) || filter.shadow == 0.0F) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                filter.shadow = Float.NaN;
                refreshAndNotify();
                // The shadow toast takes its label from text_style_shadow, while the other items
                // use filter_config strings.
                showToast(getString(R.string.toning_reset)
                        + getString(R.string.text_style_shadow));
            }
            lastClickTime = System.currentTimeMillis();
            filter.menuStatue = FilterConfigFragment.MenuStatue.shadow;
            filter.bindShadow(seekBar);
        }else if (id == R.id.btn_hightlight) {
            if (filter.menuStatue == FilterConfigFragment.MenuStatue.highlight) {
                if (Float.isNaN(filter.highlight) || filter.highlight == 0.0F) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                filter.highlight = Float.NaN;
                refreshAndNotify();
                showToast(getString(R.string.toning_reset)
                        + getString(R.string.filter_config_highlight));
            }
            lastClickTime = System.currentTimeMillis();
            filter.menuStatue = FilterConfigFragment.MenuStatue.highlight;
            filter.bindHighlight(seekBar);

        }else if (id == R.id.btn_graininess) {
            if (filter.menuStatue == FilterConfigFragment.MenuStatue.graininess) {
                if (Float.isNaN(filter.graininess) || filter.graininess == 0.0F) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                filter.graininess = Float.NaN;
                refreshAndNotify();
                showToast(getString(R.string.toning_reset)
                        + getString(R.string.filter_config_graininess));
            }
            lastClickTime = System.currentTimeMillis();
            filter.menuStatue = FilterConfigFragment.MenuStatue.graininess;
            filter.bindGraininess(seekBar);
        }else if (id == R.id.btn_light_sensation) {
            if (filter.menuStatue == FilterConfigFragment.MenuStatue.lightSensation) {
                if (Float.isNaN(filter.lightSensation) || filter.lightSensation == 0.0F) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                filter.lightSensation = Float.NaN;
                refreshAndNotify();
                showToast(getString(R.string.toning_reset)
                        + getString(R.string.filter_config_light_sensation));
            }
            lastClickTime = System.currentTimeMillis();
            filter.menuStatue = FilterConfigFragment.MenuStatue.lightSensation;
            filter.bindLightSensation(seekBar);
        }else if (id == R.id.btn_fade) {
            if (filter.menuStatue == FilterConfigFragment.MenuStatue.fade) {
                if (Float.isNaN(filter.fade) || filter.fade == 0.0F) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                filter.fade = Float.NaN;
                refreshAndNotify();
                showToast(getString(R.string.toning_reset)
                        + getString(R.string.filter_config_fade));
            }
            lastClickTime = System.currentTimeMillis();
            filter.menuStatue = FilterConfigFragment.MenuStatue.fade;
            filter.bindFade(seekBar);

        }else if (id == R.id.btn_exposure) {
            if (filter.menuStatue == FilterConfigFragment.MenuStatue.exposure) {
                if (Float.isNaN(filter.exposure) || filter.exposure == 0.0F) {
                    return;
                }
                if (System.currentTimeMillis() - lastClickTime >= 400) {
                    lastClickTime = System.currentTimeMillis();
                    return;
                }
                // Exposure is the last branch, and a view id matching none of the branches is
                // ignored.
                filter.exposure = Float.NaN;
                refreshAndNotify();
                showToast(getString(R.string.toning_reset)
                        + getString(R.string.filter_config_exposure));
            }
            lastClickTime = System.currentTimeMillis();
            filter.menuStatue = FilterConfigFragment.MenuStatue.exposure;
            filter.bindExposure(seekBar);

        }
    }


}
