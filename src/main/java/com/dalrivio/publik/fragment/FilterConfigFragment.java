/*
 * Runs a toning panel in which a row of radio buttons picks one of thirteen image adjustments and
 * a single seek bar edits that adjustment's value. FilterParams holds the values and the active
 * menu, and MediaParamController receives them. Seek bar moves pass through a main-thread Handler
 * that applies large jumps at once and small ones after 100 ms, and each applied step copies
 * FilterParams into the controller's media param when there is one. A held diff button backs up
 * the param, shows the cleared image and restores the backup on release. Cancel, confirm and reset
 * buttons open dialogs that roll back or clear the changes, and setController (plus setListener
 * for the bottom menu) must run before the view is created and started.
 */
package com.dalrivio.publik.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.tradplus.ads.EditHistory;
import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.camera.fragment.FilterConfigFragment.MenuStatue;
import com.dalrivio.publik.R;
import com.dalrivio.publik.ui.ExtFilterSeekBar;
import com.dalrivio.publik.utils.DialogUtils;
import com.dalrivio.publik.utils.FilterParams;
import com.dalrivio.camera.utils.IMediaParamImp;
import com.dalrivio.publik.utils.LayoutUtils;
import com.dalrivio.publik.utils.MediaParamController;

/**
 * Acts as the click listener for every adjustment button and the reset button, so onClick tells
 * them apart by view id.
 */
public class FilterConfigFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Read only in initView, so it has to be set before the view is created for the check box to
     * show.
     */
    private boolean showAllCheckBox = false;
    /**
     * When true, initView sets the config area's background to the transparent color.
     */
    private boolean transparentBackground = false;

    private TextView tvProgress;
    private View btnReset;
    private LinearLayout bottomMenu;
    private RadioGroup radioGroup;
    /**
     * One seek bar shared by all adjustments; the bind methods of FilterParams rebind it to
     * whichever menu is active.
     */
    private ExtFilterSeekBar seekBarRange;

    private RadioButton btnBrightness;//亮度按钮
    private RadioButton btnContrast;//对比度按钮
    private RadioButton btnSaturation;
    private RadioButton btnSharpen;
    private RadioButton btnHighlight;
    private RadioButton btnVignette;
    private RadioButton btnTemperature;
    private RadioButton btnTint;
    private RadioButton btnShadow;//阴影
    private RadioButton btnGraininess;//颗粒
    private RadioButton btnLightSensation;//光感
    private RadioButton btnFade;//褪色
    private RadioButton btnExposure;//曝光
    private MediaParamController controller;
    private FilterParams filterParams;//亮度,色温等
    private CheckBox cbToningAll;
    private FilterConfigListener listener;
    /**
     * True once any value has been applied or loaded; while false, the reset button and the diff
     * button do nothing.
     */
    private boolean adjusted = false;
    /**
     * Time of the last tap on an adjustment button, compared against clickIntervalMs to detect a
     * double tap.
     */
    private long lastChangeTime = 0L;
    /**
     * A second tap on the already active button less than 400 ms after the previous one clears
     * that adjustment.
     */
    private static int clickIntervalMs = 400;
    private IMediaParamImp param;//编辑前的媒体参数信息
    private IMediaParamImp compareParam;//对比前备份的媒体参数信息
    private boolean canUndoParam = false;//是否有可撤销的修改

    /**
     * Stores the flag under "param_gone_bottom_menu" in the arguments bundle so it survives
     * fragment re-creation.
     */
    public static FilterConfigFragment newInstance(boolean gone) {

        Bundle args = new Bundle();
        args.putBoolean("param_gone_bottom_menu", gone);
        FilterConfigFragment fragment = new FilterConfigFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setShowAllCheckBox(boolean showAllCheckBox) {
        this.showAllCheckBox = showAllCheckBox;
    }

    /**
     * Must be set before onStart and before any drag, since both call into the controller without
     * a null check.
     */
    public void setController(MediaParamController controller) {

        this.controller = controller;
    }

    /**
     * Must be set before onCreateView, because initView decides from it whether the cancel/confirm
     * bottom menu is shown.
     */
    public void setListener(FilterConfigListener listener) {

        this.listener = listener;
    }

    public void setInitialParam(IMediaParamImp param) {

        // A non-null result from EditHistory.getInstance(getContext()).getMediaParam() takes precedence over the passed param.
        // Undo starts fresh from this point.
        this.param = EditHistory.getInstance(getContext()).getMediaParam() != null ? EditHistory.getInstance(getContext()).getMediaParam() : param;
        canUndoParam = false;
    }

    /**
     * Clears every adjustment, rebinds the seek bar and pushes the cleared values to the
     * controller.
     */
    public void resetAll() {
        resetFilter();
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_fiter_config_layout, container, false);
        //如果不允许显示底部菜单
        if (goneBottomMenu) {
            $(R.id.rlBottomMenu).setVisibility(View.GONE);
        } else {
            ((TextView) $(R.id.tvBottomTitle)).setText(getString(R.string.toning));
        }
        // Created before initView because initView calls initDefaultProgress on it.
        filterParams = new FilterParams();
        initView();
        layoutRadioButtons();

        // Posted so the brightness button is checked and bound on a later main-thread pass, after
        // this view has been returned.
        seekBarRange.post(() -> selectBrightnessMenu());
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Prefers the param from EditHistory and falls back to the controller's, so the controller
        // must already be set when EditHistory has none.
        IMediaParamImp config = EditHistory.getInstance(getContext()).getMediaParam() == null ? controller.getMediaParam() : EditHistory.getInstance(getContext()).getMediaParam();
        if (config != null) {
            applyParam(config);
            // These values decide whether the diff and reset buttons respond.
            adjusted = !Float.isNaN(filterParams.brightness) ||
                    !Float.isNaN(filterParams.contrast) ||
                    !Float.isNaN(filterParams.saturation) ||
                    !Float.isNaN(filterParams.sharpen) ||
                    !Float.isNaN(filterParams.temperature) ||
                    !Float.isNaN(filterParams.vignette) ||
                    !Float.isNaN(filterParams.shadow) ||
                    !Float.isNaN(filterParams.highlight) ||
                    !Float.isNaN(filterParams.graininess) ||
                    !Float.isNaN(filterParams.lightSensation) ||
                    !Float.isNaN(filterParams.fade) ||
                    !Float.isNaN(filterParams.exposure) ||
                    !Float.isNaN(filterParams.tint);
        }

        // If the brightness menu is still active from an earlier start, this first call may go
        // through the double-tap check. Setting menuStatue to reset before the second call makes
        // that call skip the check and bind brightness onto the seek bar.
        showBrightness();
        radioGroup.clearCheck();
        cbToningAll.setChecked(false);
        filterParams.menuStatue = MenuStatue.reset;
        showBrightness();
    }

    private void initView() {
        cbToningAll = $(R.id.cbToningAll);
        if (showAllCheckBox) {
            cbToningAll.setVisibility(View.VISIBLE);
        }
        tvProgress = $(R.id.tv_progress);
        btnReset = $(R.id.btnReset);
        seekBarRange = $(R.id.sbar_range);
        filterParams.initDefaultProgress(seekBarRange);
        seekBarRange.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Text resource id of the active adjustment's label, returned by updateValueForMenu
            // and used to build the progress caption.
            int id = R.string.filter_config_brightness;
            float lastRatio = 0f;
            int lastProgress;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    handler.removeMessages(MSG_PROGRESS);
                    Message msg = handler.obtainMessage(MSG_PROGRESS, progress, seekBar.getMax());
                    int offset = Math.abs(lastProgress - progress);
                    if (offset > 8) {
                        msg.sendToTarget();
                    } else {
                        handler.sendMessageDelayed(msg, 100);
                    }
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Clears any queued update so a stale position cannot land after the drag
                // restarts.
                seekBarRange.setChangedByHand(true);
                handler.removeMessages(MSG_PROGRESS);
                // The ratio is progress over max; at progress 30 of 100 the active adjustment gets
                // 0.3.
                id = filterParams.updateValueForMenu(1f * seekBar.getProgress() / seekBar.getMax());
                // The controller starts from the position where this drag starts.
                controller.setParam(id, 1f * seekBar.getProgress() / seekBar.getMax());
                tvProgress.setVisibility(View.VISIBLE);
                tvProgress.setText(getText(id) + " " + filterParams.getCurrentProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A pending delayed update is applied at once here, so commitProgress saves the
                // final position.
                boolean pending = handler.hasMessages(MSG_PROGRESS);
                handler.removeMessages(MSG_PROGRESS);
                // Kept as a ratio of the bar's max, the same form the handler uses.
                lastRatio = 1f * seekBar.getProgress() / seekBar.getMax();
                if (pending) {
                    filterParams.updateValueForMenu(lastRatio);
                    applyProgress(lastRatio);
                }
                // Runs whether or not an update was pending, so every drag ends with the values
                // saved and controller.reset() called.
                commitProgress();

                tvProgress.setVisibility(View.INVISIBLE);
            }
        });

        radioGroup = $(R.id.btn_radio_group);
        btnBrightness = $(R.id.btn_brightness);
        btnContrast = $(R.id.btn_contrast);
        btnHighlight = $(R.id.btn_hightlight);
        btnSaturation = $(R.id.btn_saturation);
        btnSharpen = $(R.id.btn_sharpen);
        btnTemperature = $(R.id.btn_temperature);
        btnTint = $(R.id.btn_tint);
        btnVignette = $(R.id.btn_vignette);
        btnShadow = $(R.id.btn_shadow);
        btnGraininess = $(R.id.btn_graininess);
        btnLightSensation = $(R.id.btn_light_sensation);
        btnFade = $(R.id.btn_fade);
        btnExposure = $(R.id.btn_exposure);
        // The lambda returns onDiffTouch's result, which is always true, so the button keeps
        // receiving events up to ACTION_UP or ACTION_CANCEL.
        $(R.id.btnDiff).setOnTouchListener((v, event) -> onDiffTouch(v, event));
        btnBrightness.setOnClickListener(this);
        btnContrast.setOnClickListener(this);
        btnSaturation.setOnClickListener(this);
        btnSharpen.setOnClickListener(this);
        btnTemperature.setOnClickListener(this);
        btnVignette.setOnClickListener(this);
        btnTint.setOnClickListener(this);
        btnHighlight.setOnClickListener(this);
        btnShadow.setOnClickListener(this);
        btnGraininess.setOnClickListener(this);
        btnLightSensation.setOnClickListener(this);
        btnFade.setOnClickListener(this);
        btnExposure.setOnClickListener(this);
        btnReset.setOnClickListener(this);

        bottomMenu = $(R.id.bottom_menu);
        // Without a listener the panel stands alone and offers the reset button instead of cancel
        // and confirm.
        if (listener == null) {
            bottomMenu.setVisibility(View.GONE);
            btnReset.setVisibility(View.VISIBLE);
        } else {
            bottomMenu.setVisibility(View.VISIBLE);
            // onCancelClick and onSureClick call the listener without a null check, which holds
            // because these buttons are wired only here.
            $(R.id.ivCancel).setOnClickListener(view -> onCancelClick(view));
            btnReset.setVisibility(View.INVISIBLE);
            $(R.id.ivSure).setOnClickListener(v -> onSureClick(v));
        }
        if (transparentBackground) {
            $(R.id.llConfig).setBackgroundColor(ContextCompat.getColor(getContext(), R.color.transparent));
        }
    }

    /**
     * On press, backupParam copies the controller's param and clears all adjustments so the
     * unadjusted image shows while held. On release or cancel, restoreParam loads the copy back.
     * Returning true consumes every event, including the one when nothing has been adjusted.
     */
    private boolean onDiffTouch(View v, MotionEvent event) {
        //无调节时，不处理。
        if (!adjusted) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            backupParam();
            tvProgress.setVisibility(View.VISIBLE);
            tvProgress.setText(getText(R.string.toning_diff_msg));
        } else if (event.getAction() == MotionEvent.ACTION_UP
                || event.getAction() == MotionEvent.ACTION_CANCEL) {
            restoreParam();
            tvProgress.setVisibility(View.INVISIBLE);
        }
        return true;
    }

    /**
     * resetFilter ends in applyProgress, which sets adjusted to true, so clearing the flag has to
     * come afterwards for reset and diff to stay idle.
     */
    private void onResetConfirm(DialogInterface dialog, int which) {
        resetFilter();
        adjusted = false;
    }

    /**
     * Re-clicks the active menu so the seek bar and checked button match the current values again.
     */
    private void onResetCancel(DialogInterface dialog, int which) {
        resetMenuState();
    }

    /**
     * Rolls back to the param captured by setInitialParam by loading it into FilterParams,
     * rebinding the seek bar and pushing it to the controller through applyProgress. With no
     * captured param, every adjustment is cleared instead. Either way the host is then told the
     * edit was cancelled.
     */
    private void onDiscardConfirm(DialogInterface dialog, int which) {
        if (param != null) {
            applyParam(param);

            resetMenuState();
            applyProgress(0f);
        } else {
            resetFilter();
        }
        listener.onCancel();
        dialog.dismiss();
    }

    /**
     * The title is empty; only the message, a cancel button and a confirm button are shown.
     */
    private void showResetConfirm() {
        String message = getString(R.string.toning_reset_msg);
        DialogUtils.showAlertDialog(getContext(), "", message, getString(R.string.cancel), (dialog, which) -> onResetCancel(dialog, which), getString(R.string.sure), (dialog, which) -> onResetConfirm(dialog, which));
    }

    /**
     * Same double-tap handling as the other menus in onClick. If brightness is already active and
     * set to a non-zero value, a tap within clickIntervalMs of the last one sets it to NaN, which
     * marks it unset, and applies that. Example: taps at 1000 ms and 1300 ms differ by 300, under
     * 400, so brightness is cleared. Taps at 1000 and 1500 differ by 500, so only the time is
     * recorded. After a clear, control falls through and rebinds the seek bar to the cleared
     * value.
     */
    private void showBrightness() {
        if (filterParams.menuStatue == MenuStatue.brightness) {
            if (Float.isNaN(filterParams.brightness) || filterParams.brightness == 0f) {
                return;
            }
            if (System.currentTimeMillis() - lastChangeTime < clickIntervalMs) {
                filterParams.brightness = Float.NaN;
                applyProgress(Float.NaN);
                showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_brightness));
            } else {
                lastChangeTime = System.currentTimeMillis();
                return;
            }
        }
        lastChangeTime = System.currentTimeMillis();
        filterParams.menuStatue = MenuStatue.brightness;
        filterParams.bindBrightness(seekBarRange);

    }

    /**
     * The first button gets a left margin of twice 12 dp. Every other child gets the spacing
     * LayoutUtils computes from the child count, the 60 dp button width and those margins.
     */
    private void layoutRadioButtons() {
        ViewGroup rg = $(R.id.btn_radio_group);
        int count = rg.getChildCount();
        int buttonWidth = CoreUtils.dip2px(getContext(), 60);
        int buttonMarginWidth = CoreUtils.dip2px(getContext(), 12);
        int firstMarginWidth = buttonMarginWidth * 2;
        int spacingSpace = LayoutUtils.calculateItemMargin(count, buttonWidth, firstMarginWidth, buttonMarginWidth);

        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) $(R.id.btn_brightness).getLayoutParams();
        params.setMargins(firstMarginWidth, 0, 0, 0);
        $(R.id.btn_brightness).setLayoutParams(params);
        // Starts at 1 on the basis that child 0 is the brightness button already given the first
        // margin.
        for (int i = 1; i < count; i++) {
            View child = rg.getChildAt(i);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) child.getLayoutParams();
            layoutParams.setMargins(spacingSpace, 0, 0, 0);
            child.setLayoutParams(layoutParams);
        }
    }

    /**
     * Fills FilterParams only; the values reach the controller when saveCurrentParam or
     * applyProgress runs later.
     */
    private void applyParam(IMediaParamImp param) {
        filterParams.loadFrom(param);

    }

    /**
     * 备份当前参数并重置，用于对比原图。
     */
    public void backupParam() {
        // The copy must be taken before resetFilter, because resetFilter saves the cleared values
        // into this same controller param.
        compareParam = controller.getMediaParam().copy();
        resetFilter();
    }

    /**
     * Saves FilterParams into the controller param before passing the ratio, then marks the state
     * as undoable and adjusted. A ratio of 0 is used after loading or clearing values, and NaN is
     * used when a single adjustment was cleared.
     */
    private void applyProgress(float progress) {
        saveCurrentParam();
        canUndoParam = true;
        adjusted = true;
        controller.setRatio(progress);
    }

    /**
     * 重置滤镜
     */
    private void resetFilter() {
        // Clears FilterParams values, then rebinds the active menu and pushes the cleared state to
        // the controller.
        filterParams.reset();

        resetMenuState();
        applyProgress(0f);
    }

    /**
     * 提交参数
     */
    private void commitProgress() {
        saveCurrentParam();
        // Called when a drag ends and after restoreParam, each time after the values are saved.
        controller.reset();
    }

    /**
     * 将当前调节值保存到媒体参数
     */
    private void saveCurrentParam() {
        // With no media param on the controller, nothing is saved and no error is raised.
        IMediaParamImp param = controller.getMediaParam();
        if (param != null) {
            filterParams.saveTo(param);
        }
    }

    /**
     * Sets menuStatue to reset before calling onClick so the call skips the double-tap branch,
     * which only runs when the tapped menu is already active, and just rebinds the seek bar. If no
     * menu is active, nothing happens.
     */
    private void resetMenuState() {
        if (filterParams.menuStatue == MenuStatue.brightness) {
            filterParams.menuStatue = MenuStatue.reset;
            onClick(btnBrightness);
            btnBrightness.setChecked(true);
        } else if (filterParams.menuStatue == MenuStatue.contrast) {
            filterParams.menuStatue = MenuStatue.reset;
            onClick(btnContrast);
            btnContrast.setChecked(true);
        } else if (filterParams.menuStatue == MenuStatue.saturation) {
            filterParams.menuStatue = MenuStatue.reset;
            onClick(btnSaturation);
            btnSaturation.setChecked(true);
        } else if (filterParams.menuStatue == MenuStatue.sharpen) {
            filterParams.menuStatue = MenuStatue.reset;
            onClick(btnSharpen);
            btnSharpen.setChecked(true);
        } else if (filterParams.menuStatue == MenuStatue.temperature) {
            filterParams.menuStatue = MenuStatue.reset;
            onClick(btnTemperature);
            btnTemperature.setChecked(true);
        } else if (filterParams.menuStatue == MenuStatue.vignette) {
            filterParams.menuStatue = MenuStatue.reset;
            onClick(btnVignette);
            btnVignette.setChecked(true);
        } else if (filterParams.menuStatue == MenuStatue.tint) {
            filterParams.menuStatue = MenuStatue.reset;
            onClick(btnTint);
            btnTint.setChecked(true);
        } else if (filterParams.menuStatue == MenuStatue.highlight) {
            filterParams.menuStatue = MenuStatue.reset;
            onClick(btnHighlight);
            btnHighlight.setChecked(true);
        } else if (filterParams.menuStatue == MenuStatue.shadow) {
            filterParams.menuStatue = MenuStatue.reset;
            onClick(btnShadow);
            btnShadow.setChecked(true);
        } else if (filterParams.menuStatue == MenuStatue.graininess) {
            filterParams.menuStatue = MenuStatue.reset;
            onClick(btnGraininess);
            btnGraininess.setChecked(true);
        } else if (filterParams.menuStatue == MenuStatue.lightSensation) {
            filterParams.menuStatue = MenuStatue.reset;
            onClick(btnLightSensation);
            btnLightSensation.setChecked(true);
        } else if (filterParams.menuStatue == MenuStatue.fade) {
            filterParams.menuStatue = MenuStatue.reset;
            onClick(btnFade);
            btnFade.setChecked(true);
        } else if (filterParams.menuStatue == MenuStatue.exposure) {
            filterParams.menuStatue = MenuStatue.reset;
            onClick(btnExposure);
            btnExposure.setChecked(true);
        }
    }

    /**
     * Loads the backup taken on press, rebinds the seek bar and saves the values to the
     * controller. Without a backup, the current values are rebound and saved as they are.
     */
    public void restoreParam() {
        if (compareParam != null) {
            applyParam(compareParam);
        }

        resetMenuState();
        commitProgress();
    }

    /**
     * Without changes since setInitialParam, the host is told at once. Otherwise the user must
     * first confirm dropping them.
     */
    private void onCancelClick(View view) {
        if (canUndoParam) {
            showDiscardDialog();
        } else {
            listener.onCancel();
        }
    }

    /**
     * The cancel button's handler is empty, so declining simply closes the dialog and keeps the
     * edits.
     */
    public void showDiscardDialog() {
        DialogUtils.createAlertDialog(context,
                context.getString(R.string.dialog_tips),
                context.getString(R.string.cancel_all_changed),
                context.getString(R.string.cancel),
                (dialog, which) -> {
                }, context.getString(R.string.sure), (dialog, which) -> onDiscardConfirm(dialog, which), false, null).show();
    }

    private void onSureClick(View v) {
        listener.onSure();
    }

    /**
     * Checks the brightness button, then binds the seek bar to brightness, or clears brightness if
     * the double-tap rule applies.
     */
    private void selectBrightnessMenu() {
        btnBrightness.setChecked(true);
        showBrightness();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // A reset is offered only after something has been adjusted, and the apply-to-all box is
        // unchecked before the dialog opens.
        if (id == R.id.btnReset) {
            if (!adjusted) {
                return;
            }
            cbToningAll.setChecked(false);
            showResetConfirm();
        } else {
            // Every adjustment branch below follows the same double-tap rule as showBrightness. A
            // tap on a new menu records the time and binds it. A quick second tap on the active
            // menu clears a non-zero value to NaN and then rebinds.
            seekBarRange.setVisibility(View.VISIBLE);
            if (id == R.id.btn_brightness) {
                showBrightness();
            } else if (id == R.id.btn_contrast) {
                if (filterParams.menuStatue == MenuStatue.contrast) {
                    if (Float.isNaN(filterParams.contrast) || filterParams.contrast == 0f) {
                        return;
                    }
                    if (System.currentTimeMillis() - lastChangeTime < clickIntervalMs) {
                        filterParams.contrast = Float.NaN;
                        applyProgress(Float.NaN);
                        showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_contrast));
                    } else {
                        lastChangeTime = System.currentTimeMillis();
                        return;
                    }
                }
                lastChangeTime = System.currentTimeMillis();
                filterParams.menuStatue = MenuStatue.contrast;
                filterParams.bindContrast(seekBarRange);
            } else if (id == R.id.btn_saturation) {
                if (filterParams.menuStatue == MenuStatue.saturation) {
                    if (Float.isNaN(filterParams.saturation) || filterParams.saturation == 0f) {
                        return;
                    }
                    if (System.currentTimeMillis() - lastChangeTime < clickIntervalMs) {
                        filterParams.saturation = Float.NaN;
                        applyProgress(Float.NaN);
                        showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_saturation));
                    } else {
                        lastChangeTime = System.currentTimeMillis();
                        return;
                    }
                }
                lastChangeTime = System.currentTimeMillis();
                filterParams.menuStatue = MenuStatue.saturation;
                filterParams.bindSaturation(seekBarRange);
            } else if (id == R.id.btn_sharpen) {
                if (filterParams.menuStatue == MenuStatue.sharpen) {
                    if (Float.isNaN(filterParams.sharpen) || filterParams.sharpen == 0f) {
                        return;
                    }
                    if (System.currentTimeMillis() - lastChangeTime < clickIntervalMs) {
                        filterParams.sharpen = Float.NaN;
                        applyProgress(Float.NaN);
                        showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_sharpness));
                    } else {
                        lastChangeTime = System.currentTimeMillis();
                        return;
                    }
                }
                lastChangeTime = System.currentTimeMillis();
                filterParams.menuStatue = MenuStatue.sharpen;
                filterParams.bindSharpen(seekBarRange);
            } else if (id == R.id.btn_temperature) {
                if (filterParams.menuStatue == MenuStatue.temperature) {
                    if (Float.isNaN(filterParams.temperature) || filterParams.temperature == 0f) {
                        return;
                    }
                    if (System.currentTimeMillis() - lastChangeTime < clickIntervalMs) {
                        filterParams.temperature = Float.NaN;
                        applyProgress(Float.NaN);
                        showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_temperature));
                    } else {
                        lastChangeTime = System.currentTimeMillis();
                        return;
                    }
                }
                lastChangeTime = System.currentTimeMillis();
                filterParams.menuStatue = MenuStatue.temperature;
                filterParams.bindTemperature(seekBarRange);
            } else if (id == R.id.btn_vignette) {
                if (filterParams.menuStatue == MenuStatue.vignette) {
                    if (Float.isNaN(filterParams.vignette) || filterParams.vignette == 0f) {
                        return;
                    }
                    if (System.currentTimeMillis() - lastChangeTime < clickIntervalMs) {
                        // Vignette also clears vignetteId to -1 along with its value.
                        filterParams.vignetteId = -1;
                        filterParams.vignette = Float.NaN;
                        applyProgress(Float.NaN);
                        showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_vignette));
                    } else {
                        lastChangeTime = System.currentTimeMillis();
                        return;
                    }
                }
                lastChangeTime = System.currentTimeMillis();
                filterParams.menuStatue = MenuStatue.vignette;
                filterParams.bindVignette(seekBarRange);
            } else if (id == R.id.btn_shadow) {
                if (filterParams.menuStatue == MenuStatue.shadow) {
                    if (Float.isNaN(filterParams.shadow) || filterParams.shadow == 0f) {
                        return;
                    }
                    if (System.currentTimeMillis() - lastChangeTime < clickIntervalMs) {
                        filterParams.shadow = Float.NaN;
                        applyProgress(Float.NaN);
                        showToast(getString(R.string.toning_reset) + getString(R.string.text_style_shadow));
                    } else {
                        lastChangeTime = System.currentTimeMillis();
                        return;
                    }
                }
                lastChangeTime = System.currentTimeMillis();
                filterParams.menuStatue = MenuStatue.shadow;
                filterParams.bindShadow(seekBarRange);
            } else if (id == R.id.btn_hightlight) {
                if (filterParams.menuStatue == MenuStatue.highlight) {
                    if (Float.isNaN(filterParams.highlight) || filterParams.highlight == 0f) {
                        return;
                    }
                    if (System.currentTimeMillis() - lastChangeTime < clickIntervalMs) {
                        filterParams.highlight = Float.NaN;
                        applyProgress(Float.NaN);
                        showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_highlight));
                    } else {
                        lastChangeTime = System.currentTimeMillis();
                        return;
                    }
                }
                lastChangeTime = System.currentTimeMillis();
                filterParams.menuStatue = MenuStatue.highlight;
                filterParams.bindHighlight(seekBarRange);
            } else if (id == R.id.btn_graininess) {
                if (filterParams.menuStatue == MenuStatue.graininess) {
                    if (Float.isNaN(filterParams.graininess) || filterParams.graininess == 0f) {
                        return;
                    }
                    if (System.currentTimeMillis() - lastChangeTime < clickIntervalMs) {
                        filterParams.graininess = Float.NaN;
                        applyProgress(Float.NaN);
                        showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_graininess));
                    } else {
                        lastChangeTime = System.currentTimeMillis();
                        return;
                    }
                }
                lastChangeTime = System.currentTimeMillis();
                filterParams.menuStatue = MenuStatue.graininess;
                filterParams.bindGraininess(seekBarRange);
            } else if (id == R.id.btn_light_sensation) {
                if (filterParams.menuStatue == MenuStatue.lightSensation) {
                    if (Float.isNaN(filterParams.lightSensation) || filterParams.lightSensation == 0f) {
                        return;
                    }
                    if (System.currentTimeMillis() - lastChangeTime < clickIntervalMs) {
                        filterParams.lightSensation = Float.NaN;
                        applyProgress(Float.NaN);
                        showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_light_sensation));
                    } else {
                        lastChangeTime = System.currentTimeMillis();
                        return;
                    }
                }
                lastChangeTime = System.currentTimeMillis();
                filterParams.menuStatue = MenuStatue.lightSensation;
                filterParams.bindLightSensation(seekBarRange);
            } else if (id == R.id.btn_fade) {
                if (filterParams.menuStatue == MenuStatue.fade) {
                    if (Float.isNaN(filterParams.fade) || filterParams.fade == 0f) {
                        return;
                    }
                    if (System.currentTimeMillis() - lastChangeTime < clickIntervalMs) {
                        filterParams.fade = Float.NaN;
                        applyProgress(Float.NaN);
                        showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_fade));
                    } else {
                        lastChangeTime = System.currentTimeMillis();
                        return;
                    }
                }
                lastChangeTime = System.currentTimeMillis();
                filterParams.menuStatue = MenuStatue.fade;
                filterParams.bindFade(seekBarRange);
            } else if (id == R.id.btn_tint) {
                if (filterParams.menuStatue == MenuStatue.tint) {
                    if (Float.isNaN(filterParams.tint) || filterParams.tint == 0f) {
                        return;
                    }
                    if (System.currentTimeMillis() - lastChangeTime < clickIntervalMs) {
                        filterParams.tint = Float.NaN;
                        applyProgress(Float.NaN);
                        showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_tint));
                    } else {
                        lastChangeTime = System.currentTimeMillis();
                        return;
                    }
                }
                lastChangeTime = System.currentTimeMillis();
                filterParams.menuStatue = MenuStatue.tint;
                filterParams.bindTint(seekBarRange);
            } else if (id == R.id.btn_exposure) {
                if (filterParams.menuStatue == MenuStatue.exposure) {
                    if (Float.isNaN(filterParams.exposure) || filterParams.exposure == 0f) {
                        return;
                    }
                    if (System.currentTimeMillis() - lastChangeTime < clickIntervalMs) {
                        filterParams.exposure = Float.NaN;
                        applyProgress(Float.NaN);
                        showToast(getString(R.string.toning_reset) + getString(R.string.filter_config_exposure));
                    } else {
                        lastChangeTime = System.currentTimeMillis();
                        return;
                    }
                }
                lastChangeTime = System.currentTimeMillis();
                filterParams.menuStatue = MenuStatue.exposure;
                filterParams.bindExposure(seekBarRange);
            }
        }
    }

    /**
     * Implemented by the host. onCancel comes after a rollback or when nothing changed, and onSure
     * comes from the confirm button.
     */
    public interface FilterConfigListener {
        void onCancel();

        void onSure();
    }

    /**
     * Message code shared by the seek bar listener and the handler. It is declared before handler
     * so it is set when the handler is built.
     */
    private final int MSG_PROGRESS = 301;
    /**
     * Runs on the main looper, so applying progress and updating tvProgress happen on the UI
     * thread even for delayed messages.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == MSG_PROGRESS) {
                // Turns progress and max back into a ratio, for example 30 and 100 give 0.3. That
                // ratio updates the active value, is pushed to the controller and refreshes the
                // caption.
                float progress = 1f * msg.arg1 / msg.arg2;
                int id = filterParams.updateValueForMenu(progress);
                applyProgress(progress);
                tvProgress.setText(getText(id) + " " + filterParams.getCurrentProgress());
            }
        }
    };

}
