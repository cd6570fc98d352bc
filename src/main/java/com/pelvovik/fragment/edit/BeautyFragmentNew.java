/*
 * Hosts an editor panel that adjusts face-beauty values on one MediaObject through two
 * radio-button lists and two sliders. The chosen button sets currentItem, which decides the slider
 * to show, the BeautyValue field it edits and how that field is scaled. Dragging a slider writes
 * that field and passes the same BeautyValue to the shared BeautyViewModel, to the media's
 * BeautyFrameListener and to the media, then refreshes the media. beautyValue, media and
 * drawFrameListener are shared by most handlers, so setMedia or resetView must supply them before
 * the posted initial selection or any slider, reset or contrast event runs. The reset buttons swap
 * in a cleared BeautyValue, the contrast button shows a cleared preview while held, and confirming
 * either commits or saves a draft through the host's parameter handler before hiding the panel.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.lifecycle.ViewModelProvider;

import com.pelvovik.R;
import com.pelvovik.listener.EditorHost;
import com.tradplus.ads.BeautyFrameListener;
import com.alvaza.models.BeautyValue;
import com.alvaza.models.MediaObject;
import com.pelvovik.ui.ExtSeekBar2;
import com.dalrivio.camera.ui.ExtSeekBar3;
import com.dalrivio.camera.viewmodel.BeautyViewModel;

/**
 * 美颜相关处理
 */
public class BeautyFragmentNew extends BaseFragment {

    /**
     * Obtained at activity scope in onCreateView, so it is the same BeautyViewModel instance that
     * other fragments of the activity get; its LiveData receives the preview values set here.
     */
    private BeautyViewModel viewModel;


    /**
     * Working values for the current media; after each change the same reference is passed to the
     * view model's LiveData, the frame listener and the media.
     */
    private BeautyValue beautyValue;

    //预览效果监听
    private BeautyFrameListener drawFrameListener;

    /**
     * Labelled and given an icon as a reset button in initView; clicking it resets, and it stays
     * disabled until a slider changes a value.
     */
    private TextView applyAllButton;

    /**
     * The host activity, cast in onAttach; supplies the current scene, the parameter handler and
     * panel visibility.
     */
    private EditorHost editorCallback;

    /**
     * Must be non-null before any slider, reset or contrast event, since those call setBeautyValue
     * or refresh on it without a check.
     */
    private MediaObject media;

    /**
     * Press-and-hold preview toggle; a slider change enables it and resetBeauty disables it again.
     */
    private TextView contrastButton;
    /**
     * Enabled by a user drag or by choosing a none item, and disabled by resetBeauty.
     */
    private TextView resetButton;

    //seekbar的中间进度值
    private int centerProgress = 100;

    //当前调节项：0为无，1美肤，2瘦脸，3小脸，4窄脸，5眼角，6眼距，7眼睛位置，8大眼，9眉尾，10眉间距，11眉毛高度，12眉毛粗细，13鼻宽，14鼻高，15嘴型，16美白，17红润
    private int currentItem = 1;
    /**
     * When true the beauty list (hsv_beauty) is shown and the title reads edit_menu_beauty; when
     * false the senses list is shown.
     */
    private boolean isSensesMode = false;


    /**
     * 重置美颜数据
     *
     * @param view
     */
    private void onResetButtonClick(View view) {
        // Same effect as the other two reset buttons, since all three lead to resetBeauty.
        resetBeauty();
    }


    /**
     * The arguments Bundle stays empty; the media is supplied later through setMedia or resetView.
     */
    public static BeautyFragmentNew newInstance() {
        Bundle args = new Bundle();
        BeautyFragmentNew fragment = new BeautyFragmentNew();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * A null media leaves beautyValue as it was. A media with no stored values gets a fresh
     * cleared BeautyValue, which reaches the media only when a slider or reset later calls
     * setBeautyValue.
     */
    public void setMedia(MediaObject mediaObject) {
        media = mediaObject;
        // If the new media's listener is not a BeautyFrameListener, the previous drawFrameListener
        // is kept.
        if (media != null && media.getExtraDrawFrameListener() instanceof BeautyFrameListener)
            drawFrameListener = (BeautyFrameListener) media.getExtraDrawFrameListener();
        if (media != null) {
            beautyValue = media.getBeautyValue();
            if (beautyValue == null) {
                beautyValue = new BeautyValue();
                clearValue(beautyValue);
            }
        }
    }


    @Override
    public void resetView() {
        // Does nothing until onAttach has set the host.
        if (editorCallback != null) {


            // Always edits the first media of the current scene, so that collection must hold at
            // least one entry.
            media = editorCallback.getCurrentScene().getAllMedia().get(0);

            if (media != null) {


                if (media != null && media.getExtraDrawFrameListener() instanceof BeautyFrameListener)
                    drawFrameListener = (BeautyFrameListener) media.getExtraDrawFrameListener();
                beautyValue = media.getBeautyValue();
                if (beautyValue == null) {
                    beautyValue = new BeautyValue();
                    clearValue(beautyValue);
                }
                // The slider goes first and the indicators second; both read the beautyValue just
                // loaded.
                updateSeekBars();

                updateItemIndicators();

            }


        }
    }

    /**
     * The lists are rebuilt only after onAttach. Before that only the flag is stored, and
     * initSelection applies it once the view is laid out.
     */
    public void setSensesMode(boolean bl) {
        isSensesMode = bl;
        if (editorCallback != null) {
            refreshSelection();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement EditorHost.
        editorCallback = (EditorHost) context;
    }

    @Override
    public int onBackPressed() {
        // While visible, back confirms the edit and returns 1 instead of deferring to the base
        // class.
        if (isVisible()) {
            confirmBeauty();
            return 1;
        }
        return super.onBackPressed();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_beauty_layout_new_new, container, false);

        viewModel = new ViewModelProvider(requireActivity()).get(BeautyViewModel.class);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fragmentTag = "TAG";
        initView();
    }

    private TextView titleView;

    private void initView() {


        titleView = $(R.id.tvTitle);
        titleView.setText(R.string.edit_menu_beauty);

        applyAllButton = $(R.id.btnApplyAll);
        applyAllButton.setVisibility(View.VISIBLE);
        // setCompoundDrawables uses the drawable's own bounds, so they are set to its minimum size
        // first; a null drawable just leaves the start slot empty.
        Drawable drawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_phone_reset, null);
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        }
        applyAllButton.setCompoundDrawables(drawable, null, null, null);
        applyAllButton.setText(getResources().getString(R.string.reset));

        contrastButton = $(R.id.btnContrast);
        // Contrast and the relabelled apply-all button stay disabled until a slider changes a
        // value.
        contrastButton.setEnabled(false);
        applyAllButton.setEnabled(false);
        $(R.id.btnSure).setOnClickListener(v -> onSureClick(v));

        $(R.id.ll_fragment).setOnClickListener(v -> {
            //防止事件穿透,点击底部区域的view
        });

        btnFilterLookup = $(R.id.rbFilterLookup);
        btnFilterLookup.setOnClickListener(v -> onFilterLookupClick(v));
        btnFilterConfig = $(R.id.rbFilterConfig);
        btnFilterConfig.setOnClickListener(v -> onFilterConfigClick(v));

        beautyGroup = $(R.id.rg_beaut);
        beautyGroup.setOnCheckedChangeListener((group, checkedId) -> onBeautyGroupChecked(group, checkedId));
        sensesGroup = $(R.id.rg_senses);
        sensesGroup.setOnCheckedChangeListener((group, checkedId) -> onSensesGroupChecked(group, checkedId));

        $(R.id.btnBeautyClose).setOnClickListener(v -> onBeautyCloseClick(v));
        $(R.id.btnReset).setOnClickListener(v -> onBeautyResetClick(v));

        applyAllButton.setOnClickListener(v -> onApplyAllClick(v));
        resetButton = $(R.id.btnResets);
        resetButton.setEnabled(false);
        resetButton.setOnClickListener(v -> onResetButtonClick(v));
        // A touch listener, not a click, drives the press-and-hold comparison in onContrastTouch.
        contrastButton.setOnTouchListener((v, event) -> onContrastTouch(v, event));


        seekBeauty = $(R.id.sb_beauty);

        seekBeautyNew = $(R.id.sb_beauty_new);

        seekBeautyNew.setLeftValue(0.5f);

        // Only user drags write values. The setProgress calls in updateSeekBars also fire this
        // listener, but with fromUser false, so restoring a slider position never alters
        // beautyValue.
        seekBeauty.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //这种方式仅仅当用户的手动拖动时起作用
                if (fromUser) {
                    resetButton.setEnabled(true);
                    onBeautySeekChanged(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekBeautyNew.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //这种方式仅仅当用户的手动拖动时起作用
                if (fromUser) {
                    resetButton.setEnabled(true);
                    onSenseSeekChanged(progress);
                }

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        //设置item初始值处理
        btnNoneBeauty = $(R.id.btn_new_none);
        btnNoneSenses = $(R.id.btn_new_none_new);

        btnFuBlue = $(R.id.btn_new_fu_blue);
        btnThinFace = $(R.id.btn_new_thin_face);
        btnEyeSize = $(R.id.btn_new_eye_size);
        btnSmallFace = $(R.id.btn_new_small_face);
        btnNarrowFace = $(R.id.btn_new_narrow_face);
        btnEyetailElevation = $(R.id.btn_new_eyetail_elevation);
        btnBinocularSpacing = $(R.id.btn_new_binocular_spacing);
        btnEyeHeight = $(R.id.btn_new_eye_height);
        btnEyebrowTailElevation = $(R.id.btn_new_eyebrow_tail_elevation);
        btnEyebrowSpacing = $(R.id.btn_new_eyebrow_spacing);
        btnEyebrowHeight = $(R.id.btn_new_eyebrow_height);
        btnEyebrowThickness = $(R.id.btn_new_eyebrow_thickness);
        btnNoseWidth = $(R.id.btn_new_nose_width);
        btnNoseHeight = $(R.id.btn_new_nose_height);
        btnSmallMouth = $(R.id.btn_new_small_mouth);
        btnWhitening = $(R.id.btn_new_whitening);
        btnRuddy = $(R.id.btn_new_ruddy);

        // Posted so the initial selection runs after the views are attached. By then beautyValue
        // must be set, because the selection reaches updateSeekBars and updateItemIndicators.
        btnFuBlue.post(() -> {
            initSelection();
        });


    }

    /**
     * Selects the first item of the visible list, then draws the value dots from beautyValue.
     */
    private void initSelection() {
        refreshSelection();
        updateItemIndicators();
    }


    private RadioButton btnFilterLookup;
    private RadioButton btnFilterConfig;

    private RadioGroup beautyGroup;
    private RadioGroup sensesGroup;

    private void onSureClick(View view) {
        confirmBeauty();
    }

    /**
     * rbFilterLookup shows the senses list and rbFilterConfig the beauty list, because
     * switchMode(false) leaves hsv_senses visible.
     */
    private void onFilterLookupClick(View view) {
        switchMode(false);
    }

    private void onFilterConfigClick(View view) {
        switchMode(true);
    }


    /**
     * Group callbacks carry the newly checked id, which the select methods map to an item code.
     */
    private void onBeautyGroupChecked(RadioGroup group, int checkedId) {
        selectBeautyItem(checkedId);
    }

    private void onSensesGroupChecked(RadioGroup group, int checkedId) {
        selectSenseItem(checkedId);
    }

    private void onBeautyCloseClick(View view) {
        confirmBeauty();
    }

    private void onBeautyResetClick(View view) {
        resetBeauty();
    }

    /**
     * One button per item plus one none button for each list; updateItemIndicators redraws their
     * icons and switchMode syncs the two none buttons.
     */
    private RadioButton btnNoneBeauty,
            btnNoneSenses,
            btnFuBlue,
            btnThinFace,
            btnEyeSize,
            btnSmallFace,
            btnNarrowFace,
            btnEyetailElevation,
            btnBinocularSpacing,
            btnEyeHeight,
            btnEyebrowTailElevation,
            btnEyebrowSpacing,
            btnEyebrowHeight,
            btnEyebrowThickness,
            btnNoseWidth,
            btnNoseHeight,
            btnSmallMouth,
            btnWhitening,
            btnRuddy;

    /**
     * Unlike switchMode, this always jumps to the first item of the shown list rather than the
     * last one chosen there.
     */
    private void refreshSelection() {
        if (isSensesMode) {
            $(R.id.hsv_beauty).setVisibility(View.VISIBLE);
            $(R.id.hsv_senses).setVisibility(View.GONE);
            selectFirstBeauty();
            titleView.setText(R.string.edit_menu_beauty);
        } else {
            $(R.id.hsv_beauty).setVisibility(View.GONE);
            $(R.id.hsv_senses).setVisibility(View.VISIBLE);
            selectFirstSense();
            titleView.setText(R.string.fu_five_senses);
        }
    }

    /**
     * The item is selected at once and the radio button is checked in a later post; that check can
     * fire the group listener, which runs selectBeautyItem again for the same id.
     */
    private void selectFirstBeauty() {
        int checkId = R.id.btn_new_fu_blue;

        RadioButton radioButton = $(checkId);
        radioButton.post(() -> radioButton.setChecked(true));
        selectBeautyItem(checkId);
    }

    private void selectFirstSense() {
        int checkId = R.id.btn_new_small_face;

        RadioButton radioButton = $(checkId);
        radioButton.post(() -> radioButton.setChecked(true));
        selectSenseItem(checkId);
    }

    /**
     * Only these four fields are zeroed; the others keep whatever the BeautyValue constructor
     * gives them.
     */
    private void clearValue(BeautyValue beautyValue) {
        if (beautyValue != null) {
            beautyValue.beauty = 0;
            beautyValue.thin_face = 0;
            beautyValue.eye_size = 0;
            beautyValue.nose_width = 0;
        }


    }

    /**
     * Sets the top icon and a bottom drawable, where 0 leaves the bottom empty; left and right are
     * always cleared.
     */
    private void setItemIcons(RadioButton radioButton, @DrawableRes int top,
                              int bottom) {
        radioButton.setCompoundDrawablesWithIntrinsicBounds(0, top, 0, bottom);
    }

    /**
     * Set by choosing a none item in either list and cleared by any other choice; switchMode
     * copies it to both none buttons.
     */
    private boolean noneChecked = false;

    /**
     * Maps a beauty-list id to its item code and stores it in savedBeautyType. For example,
     * btn_new_thin_face gives currentItem 2 with a slider default of 40. The none button gives 0,
     * which makes updateSeekBars hide both sliders and push cleared preview values. An id that
     * matches no branch keeps the previous currentItem.
     */
    private void selectBeautyItem(int checkId) {
        // The default marker is turned off first, so only the items that set it below carry one.
        seekBeauty.setIsDefaultValue(false);
        if (checkId == R.id.btn_new_none) {
            currentItem = 0;
            noneChecked = true;
            resetButton.setEnabled(true);
            savedBeautyType = 0;
        } else {
            noneChecked = false;
            if (checkId == R.id.btn_new_fu_blue) {
                currentItem = 1;
                seekBeauty.setIsDefaultValue(true);
                seekBeauty.setDefaultValue(60);
            } else if (checkId == R.id.btn_new_thin_face) {
                currentItem = 2;
                seekBeauty.setIsDefaultValue(true);
                seekBeauty.setDefaultValue(40);
            } else if (checkId == R.id.btn_new_eye_size) {
                currentItem = 8;
                seekBeauty.setIsDefaultValue(true);
                seekBeauty.setDefaultValue(20);
            } else if (checkId == R.id.btn_new_whitening) {
                currentItem = 16;
            } else if (checkId == R.id.btn_new_ruddy) {
                currentItem = 17;
            }
            savedBeautyType = currentItem;
        }
        updateSeekBars();
    }

    /**
     * Uses the same scheme for the senses list and stores the code in savedSensesType. Items 3, 4
     * and 5 from this list are edited on the one-sided seekBeauty, and the others on the centred
     * seekBeautyNew.
     */
    private void selectSenseItem(int checkId) {
        seekBeauty.setIsDefaultValue(false);
        if (checkId == R.id.btn_new_none_new) {
            currentItem = 0;
            noneChecked = true;
            resetButton.setEnabled(true);
            savedSensesType = 0;
        } else {
            noneChecked = false;
            if (checkId == R.id.btn_new_small_face) {
                currentItem = 3;
            } else if (checkId == R.id.btn_new_narrow_face) {
                currentItem = 4;
            } else if (checkId == R.id.btn_new_eyetail_elevation) {
                currentItem = 5;
            } else if (checkId == R.id.btn_new_binocular_spacing) {
                currentItem = 6;
            } else if (checkId == R.id.btn_new_eye_height) {
                currentItem = 7;
            } else if (checkId == R.id.btn_new_eyebrow_tail_elevation) {
                currentItem = 9;
            } else if (checkId == R.id.btn_new_eyebrow_spacing) {
                currentItem = 10;
            } else if (checkId == R.id.btn_new_eyebrow_height) {
                currentItem = 11;
            } else if (checkId == R.id.btn_new_eyebrow_thickness) {
                currentItem = 12;
            } else if (checkId == R.id.btn_new_nose_width) {
                currentItem = 13;
                seekBeauty.setIsDefaultValue(true);
                seekBeauty.setDefaultValue(30);
            } else if (checkId == R.id.btn_new_nose_height) {
                currentItem = 14;
            } else if (checkId == R.id.btn_new_small_mouth) {
                currentItem = 15;
            }
            savedSensesType = currentItem;
        }
        updateSeekBars();
    }

    /**
     * 清除美颜的效果
     */
    private void resetBeauty() {
        // A new cleared BeautyValue replaces the working one and goes to the view model, the frame
        // listener and the media before the media refreshes, so media and drawFrameListener must
        // be set. The slider and dots are then reloaded from the cleared values, and the three
        // buttons that a slider change enables are disabled.
        resetButton.setEnabled(false);
        beautyValue = null;
        beautyValue = new BeautyValue();
        clearValue(beautyValue);
        viewModel.getBeautyValueLive().setValue(beautyValue);
        drawFrameListener.setBeautyValue(beautyValue);
        media.setBeautyValue(beautyValue);
        media.refresh();


        updateSeekBars();
        updateItemIndicators();

        contrastButton.setEnabled(false);
        applyAllButton.setEnabled(false);
    }


    /**
     * Set to true on the first slider change; it decides whether confirmBeauty commits or saves a
     * draft.
     */
    private boolean hintShown = false;

    /**
     * 首次调节时显示提示
     */
    private void ensureParamHint() {
        // Runs once per fragment instance: the adjust prompt is saved as step 5 if the handler is
        // already at step 5, and as step 1 otherwise.
        if (!hintShown) {
            if (editorCallback.getParamHandler().getStep() == 5) {
                editorCallback.getParamHandler().saveStep(getString(R.string.prompt_adjust_beauty), 5);
            } else
                editorCallback.getParamHandler().saveStep(getString(R.string.prompt_adjust_beauty), 1);
            hintShown = true;
        }
    }

    /**
     * Shows the slider for currentItem and sets its position from beautyValue, the inverse of the
     * scaling in the seek handlers. Code 0 hides both sliders and pushes cleared values to the
     * view model and the frame listener without touching the media. Codes outside both groups,
     * such as the initial -1 saved types, hide both sliders and change nothing else.
     */
    private void updateSeekBars() {
        if (currentItem == 0) {
            seekBeauty.setVisibility(View.INVISIBLE);
            seekBeautyNew.setVisibility(View.INVISIBLE);

            beautyValue = null;
            beautyValue = new BeautyValue();
            clearValue(beautyValue);
            viewModel.getBeautyValueLive().setValue(beautyValue);
            drawFrameListener.setBeautyValue(beautyValue);

            updateItemIndicators();

        } else if (currentItem == 1
                || currentItem == 2
                || currentItem == 3
                || currentItem == 4
                || currentItem == 5
                || currentItem == 8
                || currentItem == 9
                || currentItem == 16
                || currentItem == 17) {
            seekBeauty.setVisibility(View.VISIBLE);
            seekBeautyNew.setVisibility(View.GONE);
            if (currentItem == 1) {
                seekBeauty.setProgress((int) (beautyValue.beauty * 100));
            } else if (currentItem == 2) {
                seekBeauty.setProgress((int) (beautyValue.thin_face * 100));
            } else if (currentItem == 3) {
                seekBeauty.setProgress((int) (beautyValue.small_face * 100));
            } else if (currentItem == 4) {
                // narrow_face is stored scaled by 0.7, so 0.35 shows as progress 50.
                seekBeauty.setProgress((int) (beautyValue.narrow_face / 0.7f * 100));
            } else if (currentItem == 5) {
                seekBeauty.setProgress((int) (beautyValue.eyetail_elevation * 100));
            } else if (currentItem == 8) {
                seekBeauty.setProgress((int) (beautyValue.eye_size * 100));
            } else if (currentItem == 9) {
                seekBeauty.setProgress((int) (beautyValue.eyebrow_tail_elevation * 100));
            } else if (currentItem == 16) {
                seekBeauty.setProgress((int) (beautyValue.whitening * 100));
            } else if (currentItem == 17) {
                seekBeauty.setProgress((int) (beautyValue.ruddy * 100));
            }

        } else if (currentItem == 15
                || currentItem == 13
                || currentItem == 14
                || currentItem == 10
                || currentItem == 11
                || currentItem == 6
                || currentItem == 7
                || currentItem == 12) {

            seekBeauty.setVisibility(View.GONE);
            seekBeautyNew.setVisibility(View.VISIBLE);

            // Centred mapping: 0 sits at half the max, positive values fill the right half and
            // negative ones the left. With a max of 200, leftCenter is 100, so nose_width 0.5
            // gives progress 150 and -0.5 gives 50.
            float leftCenter = seekBeautyNew.getMax() * 0.5f;
            if (currentItem == 15) {
                float small_mouth = beautyValue.small_mouth;
                if (small_mouth >= 0f) {
                    seekBeautyNew.setProgress((int) ((seekBeautyNew.getMax() - leftCenter) * small_mouth + leftCenter));
                } else {
                    seekBeautyNew.setProgress((int) (leftCenter * small_mouth + leftCenter));
                }
            } else if (currentItem == 13) {
                float nose_width = beautyValue.nose_width;
                if (nose_width >= 0f) {
                    seekBeautyNew.setProgress((int) ((seekBeautyNew.getMax() - leftCenter) * nose_width + leftCenter));
                } else {
                    seekBeautyNew.setProgress((int) (leftCenter * nose_width + leftCenter));
                }
            } else if (currentItem == 14) {
                float nose_height = beautyValue.nose_height;
                if (nose_height >= 0f) {
                    // nose_height is stored scaled by 0.4, so it is divided back first: 0.2
                    // becomes 0.5 and, with a max of 200, progress 150.
                    seekBeautyNew.setProgress((int) ((seekBeautyNew.getMax() - leftCenter) * (nose_height /0.4f) + leftCenter));
                } else {
                    seekBeautyNew.setProgress((int) (leftCenter * (nose_height/0.4f) + leftCenter));
                }
            } else if (currentItem == 10) {
                float eyebrow_spacing = beautyValue.eyebrow_spacing;
                if (eyebrow_spacing >= 0f) {
                    seekBeautyNew.setProgress((int) ((seekBeautyNew.getMax() - leftCenter) * eyebrow_spacing + leftCenter));
                } else {
                    seekBeautyNew.setProgress((int) (leftCenter * eyebrow_spacing + leftCenter));
                }
            } else if (currentItem == 11) {
                float eyebrow_height = beautyValue.eyebrow_height;
                if (eyebrow_height >= 0f) {
                    // eyebrow_height is stored scaled by 0.5, so -0.25 becomes -0.5 and, with a
                    // max of 200, progress 50.
                    seekBeautyNew.setProgress((int) ((seekBeautyNew.getMax() - leftCenter) * (eyebrow_height/0.5f) + leftCenter));
                } else {
                    seekBeautyNew.setProgress((int) (leftCenter * (eyebrow_height/0.5f) + leftCenter));
                }
            } else if (currentItem == 6) {
                float binocular_spacing = beautyValue.binocular_spacing;
                if (binocular_spacing >= 0f) {
                    seekBeautyNew.setProgress((int) ((seekBeautyNew.getMax() - leftCenter) * binocular_spacing + leftCenter));
                } else {
                    seekBeautyNew.setProgress((int) (leftCenter * binocular_spacing + leftCenter));
                }
            } else if (currentItem == 7) {
                float eye_height = beautyValue.eye_height;
                if (eye_height >= 0f) {
                    seekBeautyNew.setProgress((int) ((seekBeautyNew.getMax() - leftCenter) * eye_height + leftCenter));
                } else {
                    seekBeautyNew.setProgress((int) (leftCenter * eye_height + leftCenter));
                }
            } else if (currentItem == 12) {
                float eyebrow_thickness = beautyValue.eyebrow_thickness;
                if (eyebrow_thickness >= 0f) {
                    seekBeautyNew.setProgress((int) ((seekBeautyNew.getMax() - leftCenter) * eyebrow_thickness + leftCenter));
                } else {
                    seekBeautyNew.setProgress((int) (leftCenter * eyebrow_thickness + leftCenter));
                }
            }


        } else {
            // Reached for the -1 start value of the saved types.
            seekBeauty.setVisibility(View.INVISIBLE);
            seekBeautyNew.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Item code last chosen in the beauty list (0 for none), which switchMode restores.
     */
    private int savedBeautyType = -1;
    /**
     * -1 matches no item, so switching to the senses list before any sense item was chosen leaves
     * both sliders hidden. savedBeautyType also starts at -1, so switching to the beauty list
     * before any beauty item was chosen does the same and keeps beautyValue.
     */
    private int savedSensesType = -1;

    /**
     * Switches lists and restores the item last chosen in the newly shown list instead of the
     * first one; true shows the beauty list. The slider is redrawn before the none buttons are
     * synced.
     */
    private void switchMode(boolean isSense) {
        isSensesMode = isSense;
        if (isSensesMode) {
            $(R.id.hsv_beauty).setVisibility(View.VISIBLE);
            $(R.id.hsv_senses).setVisibility(View.GONE);
            currentItem = savedBeautyType;
        } else {
            $(R.id.hsv_beauty).setVisibility(View.GONE);
            $(R.id.hsv_senses).setVisibility(View.VISIBLE);
            currentItem = savedSensesType;
        }
        updateSeekBars();

        // Both none buttons mirror the shared noneChecked flag. Checking one this way can fire its
        // group's listener and run the select method again for the none id.
        btnNoneBeauty.setChecked(noneChecked);
        btnNoneSenses.setChecked(noneChecked);

    }

    /**
     * Each of the 17 items gets a bottom dot when its value is non-zero, so the dots mark the
     * active adjustments; beautyValue must be non-null.
     */
    private void updateItemIndicators() {
        if (beautyValue.beauty != 0f)
            setItemIcons(btnFuBlue, R.drawable.vecamera_new_fu_blue, R.drawable.vecameraprompt_point);
        else
            setItemIcons(btnFuBlue, R.drawable.vecamera_new_fu_blue, 0);
        if (beautyValue.thin_face != 0f)
            setItemIcons(btnThinFace, R.drawable.vecamera_beauty_face, R.drawable.vecameraprompt_point);
        else
            setItemIcons(btnThinFace, R.drawable.vecamera_beauty_face, 0);
        if (beautyValue.small_face != 0f)
            setItemIcons(btnSmallFace, R.drawable.vecamera_new_small_face, R.drawable.vecameraprompt_point);
        else
            setItemIcons(btnSmallFace, R.drawable.vecamera_new_small_face, 0);
        if (beautyValue.narrow_face != 0f)
            setItemIcons(btnNarrowFace, R.drawable.vecamera_new_narrow_face, R.drawable.vecameraprompt_point);
        else
            setItemIcons(btnNarrowFace, R.drawable.vecamera_new_narrow_face, 0);
        if (beautyValue.eyetail_elevation != 0f)
            setItemIcons(btnEyetailElevation, R.drawable.vecamera_new_eyetail_elevation, R.drawable.vecameraprompt_point);
        else
            setItemIcons(btnEyetailElevation, R.drawable.vecamera_new_eyetail_elevation, 0);
        if (beautyValue.binocular_spacing != 0f)
            setItemIcons(btnBinocularSpacing, R.drawable.vecamera_new_binocular_spacing, R.drawable.vecameraprompt_point);
        else
            setItemIcons(btnBinocularSpacing, R.drawable.vecamera_new_binocular_spacing, 0);
        if (beautyValue.eye_height != 0f)
            setItemIcons(btnEyeHeight, R.drawable.vecamera_new_eye_height, R.drawable.vecameraprompt_point);
        else
            setItemIcons(btnEyeHeight, R.drawable.vecamera_new_eye_height, 0);
        if (beautyValue.eye_size != 0f)
            setItemIcons(btnEyeSize, R.drawable.vecamera_new_eye_size, R.drawable.vecameraprompt_point);
        else
            setItemIcons(btnEyeSize, R.drawable.vecamera_new_eye_size, 0);
        if (beautyValue.eyebrow_tail_elevation != 0f)
            setItemIcons(btnEyebrowTailElevation, R.drawable.vecamera_new_eyebrow_tail_elevation, R.drawable.vecameraprompt_point);
        else
            setItemIcons(btnEyebrowTailElevation, R.drawable.vecamera_new_eyebrow_tail_elevation, 0);
        if (beautyValue.eyebrow_spacing != 0f)
            setItemIcons(btnEyebrowSpacing, R.drawable.vecamera_new_eyebrow_spacing, R.drawable.vecameraprompt_point);
        else
            setItemIcons(btnEyebrowSpacing, R.drawable.vecamera_new_eyebrow_spacing, 0);
        if (beautyValue.eyebrow_height != 0f)
            setItemIcons(btnEyebrowHeight, R.drawable.vecamera_new_eyebrow_height, R.drawable.vecameraprompt_point);
        else
            setItemIcons(btnEyebrowHeight, R.drawable.vecamera_new_eyebrow_height, 0);
        if (beautyValue.eyebrow_thickness != 0f)
            setItemIcons(btnEyebrowThickness, R.drawable.vecamera_new_eyebrow_thickness, R.drawable.vecameraprompt_point);
        else
            setItemIcons(btnEyebrowThickness, R.drawable.vecamera_new_eyebrow_thickness, 0);
        if (beautyValue.nose_width != 0f)
            setItemIcons(btnNoseWidth, R.drawable.vecamera_new_nose_width, R.drawable.vecameraprompt_point);
        else
            setItemIcons(btnNoseWidth, R.drawable.vecamera_new_nose_width, 0);
        if (beautyValue.nose_height != 0f)
            setItemIcons(btnNoseHeight, R.drawable.vecamera_new_nose_height, R.drawable.vecameraprompt_point);
        else
            setItemIcons(btnNoseHeight, R.drawable.vecamera_new_nose_height, 0);
        if (beautyValue.small_mouth != 0f)
            setItemIcons(btnSmallMouth, R.drawable.vecamera_new_small_mouth, R.drawable.vecameraprompt_point);
        else
            setItemIcons(btnSmallMouth, R.drawable.vecamera_new_small_mouth, 0);
        if (beautyValue.whitening != 0f)
            setItemIcons(btnWhitening, R.drawable.vecamera_new_whitening, R.drawable.vecameraprompt_point);
        else
            setItemIcons(btnWhitening, R.drawable.vecamera_new_whitening, 0);
        if (beautyValue.ruddy != 0f)
            setItemIcons(btnRuddy, R.drawable.vecamera_beauty_ruddy, R.drawable.vecameraprompt_point);
        else
            setItemIcons(btnRuddy, R.drawable.vecamera_beauty_ruddy, 0);
    }

    /**
     * With no adjustment made, the handler's editor is committed; after an adjustment, a draft is
     * saved under step 5 or 1 to match ensureParamHint. Either way the panel is then hidden.
     */
    private void confirmBeauty() {
        if (!hintShown) {
            //关闭提示框
            editorCallback.getParamHandler().commitEditor();
        } else {
            if (editorCallback.getParamHandler().getStep() == 5) {
                editorCallback.getParamHandler().saveDraft(5);
            } else
                editorCallback.getParamHandler().saveDraft(1);
        }
        editorCallback.setPanelVisible(false);
    }

    /**
     * One-sided slider whose value is progress divided by 100.
     */
    private ExtSeekBar2 seekBeauty;
    /**
     * Centred slider whose value runs from -1 to 1 around half its max.
     */
    private ExtSeekBar3 seekBeautyNew;


    /**
     * Beauty-slider values are progress divided by 100, so progress 60 gives 0.6. narrow_face is
     * further scaled by 0.7, giving 0.42. An item code with no branch still pushes the unchanged
     * values and refreshes.
     */
    private void onBeautySeekChanged(int progress) {
        ensureParamHint();

        if (currentItem == 1) {
            this.beautyValue.beauty = progress * 1f / 100;
        } else if (currentItem == 2) {
            this.beautyValue.thin_face = progress * 1f / 100;
        } else if (currentItem == 3) {
            this.beautyValue.small_face = progress * 1f / 100;
        } else if (currentItem == 4) {
            this.beautyValue.narrow_face = progress * 1f / 100 * 0.7f;
        } else if (currentItem == 5) {
            this.beautyValue.eyetail_elevation = progress * 1f / 100;
        } else if (currentItem == 8) {
            this.beautyValue.eye_size = progress * 1f / 100;
        } else if (currentItem == 9) {
            this.beautyValue.eyebrow_tail_elevation = progress * 1f / 100;
        } else if (currentItem == 16) {
            this.beautyValue.whitening = progress * 1f / 100;
        } else if (currentItem == 17) {
            this.beautyValue.ruddy = progress * 1f / 100;
        }
        // The updated values go to the frame listener, the shared LiveData and the media, and the
        // media refreshes so the preview redraws.
        drawFrameListener.setBeautyValue(this.beautyValue);
        viewModel.getBeautyValueLive().setValue(this.beautyValue);
        media.setBeautyValue(this.beautyValue);
        media.refresh();

        contrastButton.setEnabled(true);
        applyAllButton.setEnabled(true);

        updateItemIndicators();
    }

    private void onSenseSeekChanged(int progress) {
        ensureParamHint();

        // Recomputed from the slider's max each time. The int cast truncates, so a max of 200
        // gives 100 and a max of 201 also gives 100.
        centerProgress = (int) (seekBeautyNew.getMax() * 0.5f);
        // Maps progress to a signed fraction of the centre: with centre 100, progress 150 gives
        // 0.5, 200 gives 1 and 0 gives -1.
        float value = (progress - centerProgress) * 1.0f / centerProgress;
        if (currentItem == 15) {
            this.beautyValue.small_mouth = value;
        } else if (currentItem == 13) {
            this.beautyValue.nose_width = value;
        } else if(currentItem == 14) {
            // nose_height and eyebrow_height are scaled by 0.4 and 0.5; updateSeekBars divides by
            // the same factors to place the slider.
            this.beautyValue.nose_height = value*0.4f;
        }else if(currentItem==10){
            this.beautyValue.eyebrow_spacing = value;
        }else if(currentItem==11){
            this.beautyValue.eyebrow_height = value*0.5f;
        }else if(currentItem==6){
            this.beautyValue.binocular_spacing = value;
        }else if(currentItem==7){
            this.beautyValue.eye_height = value;
        }else if(currentItem==12){
            this.beautyValue.eyebrow_thickness = value;
        }
        viewModel.getBeautyValueLive().setValue(this.beautyValue);
        drawFrameListener.setBeautyValue(this.beautyValue);
        media.setBeautyValue(this.beautyValue);
        media.refresh();

        contrastButton.setEnabled(true);
        applyAllButton.setEnabled(true);

        updateItemIndicators();
    }

    /**
     * This button is labelled reset in initView and resets all values.
     */
    private void onApplyAllClick(View view) {
        resetBeauty();
    }


    /**
     * Press-and-hold comparison. On down, a fresh cleared BeautyValue goes to the view model and
     * the frame listener and the media refreshes, showing the unadjusted preview. On up or cancel,
     * the working beautyValue is sent back. The media's stored values are not changed here.
     * Returning true consumes the down event so that the matching up or cancel still arrives.
     */
    private boolean onContrastTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {

            // This local shadows the field, which keeps the real values for the release branch.
            BeautyValue beautyValue = new BeautyValue();
            clearValue(beautyValue);
            viewModel.getBeautyValueLive().setValue(beautyValue);
            drawFrameListener.setBeautyValue(beautyValue);
            media.refresh();
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            viewModel.getBeautyValueLive().setValue(beautyValue);
            drawFrameListener.setBeautyValue(beautyValue);
            media.refresh();

        }
        return true;
    }
}
