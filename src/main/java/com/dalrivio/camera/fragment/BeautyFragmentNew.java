/*
 * Drives a two-tab beauty panel: each tab has a RadioGroup whose choice is stored as an effect
 * code in type, and type decides which of two seek bars is shown and which field of the shared
 * BeautyValue it reads and writes. User drags are turned into floats, written into beautyValue and
 * published through the activity-scoped BeautyViewModel LiveData, after which refreshIndicators
 * marks every button whose field is non-zero. onCreateView must run before onViewCreated, because
 * initView and all handlers rely on viewModel and beautyValue already existing. Back press and
 * both close buttons end in the OnSureListener callback.
 */
package com.dalrivio.camera.fragment;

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
import androidx.lifecycle.ViewModelProvider;

import com.alvaza.models.BeautyValue;
import com.dalrivio.camera.R;
import com.dalrivio.camera.base.BaseFragment;
import com.pelvovik.ui.ExtSeekBar2;
import com.dalrivio.camera.ui.ExtSeekBar3;
import com.dalrivio.camera.viewmodel.BeautyViewModel;

/**
 *  功能说明:美颜 窗体
 */
public class BeautyFragmentNew extends BaseFragment {

    /**
     * Builds the fragment with an empty argument Bundle; no keys are put into it.
     */
    public static BeautyFragmentNew newInstance() {
        Bundle args = new Bundle();
        BeautyFragmentNew fragment = new BeautyFragmentNew();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Single callback fired by confirm, which the back press and both close buttons go through.
     */
    public interface OnSureListener {
        void onSure();
    }

    /**
     * One group per tab; their checked-change listeners route to selectBeauty and selectSense.
     */
    private RadioGroup beautyGroup, sensesGroup;
    private RadioButton noneRadio, fuBlueRadio, thinFaceRadio, eyeSizeRadio, whiteningRadio, ruddyRadio;
    private RadioButton senseNoneRadio, smallFaceRadio, narrowFaceRadio, eyetailElevationRadio, binocularSpacingRadio, eyeHeightRadio, eyebrowTailElevationRadio, eyebrowSpacingRadio, eyebrowHeightRadio, eyebrowThicknessRadio, noseWidthRadio, noseHeightRadio, smallMouthRadio;
    /**
     * Reset button; it starts disabled, is enabled by a user drag or a none choice, and is
     * disabled again by resetAll.
     */
    private TextView resets;

    /**
     * Midpoint of beautyNewSeekBar; the initial 100 is overwritten from the bar's current max by
     * applySenseValue before each use.
     */
    private int senseCenter = 100;
    /**
     * -1 未选择，0 不处理，1美颜 2瘦脸 3小脸 8大眼 16美白 17红润，其余为感官塑造项
     */
    private int type = 1;
    /**
     * Bar for one-way effects; the stored value is progress / 100.
     */
    private ExtSeekBar2 beautySeekBar;
    /**
     * Centred bar for two-way effects; its midpoint stands for 0.
     */
    private ExtSeekBar3 beautyNewSeekBar;

    /**
     * True while the beauty group is shown (config tab), false for the senses group (lookup tab);
     * written and read only in switchTab.
     */
    private boolean mBeautyTypeState = false;
    //上次 的类型
    private int lastBeautyType = -1;
    /**
     * Each tab keeps its own last type so switchTab can restore the matching bar; -1 means nothing
     * picked yet, which hides both bars.
     */
    private int lastSenseType = -1;

    /**
     * Shared by both tabs: set when either none button is checked, cleared by any other choice,
     * and copied to both none buttons by switchTab.
     */
    private boolean noneSelected = false;

    /**
     * Clears both groups and the remembered types, publishes a fresh default BeautyValue and
     * refreshes the bars and indicators, so the preview and buttons go back to defaults.
     */
    private void resetAll() {
        // clearCheck makes each group report -1 to its listener. The select methods match no
        // button for -1, so type is kept as it is and stored as the last type for that tab; the
        // last types are therefore cleared after it.
        beautyGroup.clearCheck();
        sensesGroup.clearCheck();
        lastSenseType = -1;
        lastBeautyType = -1;
        resets.setEnabled(false);
        type = -1;
        beautyValue = null;
        beautyValue = new BeautyValue();
        viewModel.getBeautyValueLive().setValue(beautyValue);
        // With type at -1 this falls to the last branch and hides both bars.
        updateSeekBars();
        refreshIndicators();
    }

    /**
     * 设置对应 type 的seekBar
     */
    private void updateSeekBars() {
        // None choice: hides both bars and replaces beautyValue with a new object in which beauty,
        // thin_face, eye_size and nose_width are set to 0, then publishes it, so every earlier
        // edit on either tab is dropped.
        if (type == 0) {
            beautySeekBar.setVisibility(View.INVISIBLE);
            beautyNewSeekBar.setVisibility(View.INVISIBLE);
            beautyValue = new BeautyValue();
            beautyValue.beauty = 0.0f;
            beautyValue.thin_face = 0.0F;
            beautyValue.eye_size = 0.0F;
            beautyValue.nose_width = 0.0F;
            viewModel.getBeautyValueLive().setValue(beautyValue);
            refreshIndicators();
        } else if (type == 1 || type == 2 || type == 3 || type == 4 || type == 5 || type == 8 || type == 9 || type == 16 || type == 17) {
            beautySeekBar.setVisibility(View.VISIBLE);
            beautyNewSeekBar.setVisibility(View.GONE);
            if (type == 1) {
                beautySeekBar.setProgress((int) (beautyValue.beauty * 100));
            } else if (type == 2) {
                beautySeekBar.setProgress((int) (beautyValue.thin_face * 100));
            } else if (type == 3) {
                beautySeekBar.setProgress((int) (beautyValue.small_face * 100));
            } else if (type == 4) {
                // narrow_face is stored scaled by 0.7 in applyBeautyValue, so it is divided back
                // first: 0.35 / 0.7 * 100 gives progress 50.
                beautySeekBar.setProgress((int) ((beautyValue.narrow_face / 0.7f) * 100));
            } else if (type == 5) {
                beautySeekBar.setProgress((int) (beautyValue.eyetail_elevation * 100));
            } else if (type == 8) {
                beautySeekBar.setProgress((int) (beautyValue.eye_size * 100));
            } else if (type == 9) {
                beautySeekBar.setProgress((int) (beautyValue.eyebrow_tail_elevation * 100));
            } else if (type == 16) {
                beautySeekBar.setProgress((int) (beautyValue.whitening * 100));
            } else if (type == 17) {
                beautySeekBar.setProgress((int) (beautyValue.ruddy * 100));
            }
        } else if (type == 15 || type == 13 || type == 14 || type == 10 || type == 11 || type == 6 || type == 7  || type == 12) {
            beautySeekBar.setVisibility(View.GONE);
            beautyNewSeekBar.setVisibility(View.VISIBLE);
            // Positive values map into the upper half and negative ones into the lower half, each
            // half scaled on its own; with getMax() 200, dm is 100, so 0.5 gives 100 + 0.5 * 100 =
            // 150 and -1 gives 100 - 100 = 0.
            float dm = beautyNewSeekBar.getMax() * 0.5f;
            if (type == 15) {
                if (beautyValue.small_mouth >= 0) {
                    beautyNewSeekBar.setProgress((int) (dm + beautyValue.small_mouth * (beautyNewSeekBar.getMax() - dm)));
                } else {
                    beautyNewSeekBar.setProgress((int) (dm + beautyValue.small_mouth * dm));
                }
            } else if (type == 13) {
                if (beautyValue.nose_width >= 0) {
                    beautyNewSeekBar.setProgress((int) (dm + beautyValue.nose_width * (beautyNewSeekBar.getMax() - dm)));
                } else {
                    beautyNewSeekBar.setProgress((int) (dm + beautyValue.nose_width * dm));
                }
            } else if (type == 14) {
                if (beautyValue.nose_height >= 0) {
                    // nose_height is stored times 0.4, so dividing by 0.4 restores the -1..1
                    // position: 0.2 becomes 0.5, which is progress 150 when the max is 200.
                    beautyNewSeekBar.setProgress((int) (dm + (beautyValue.nose_height / 0.4f) * (beautyNewSeekBar.getMax() - dm)));
                } else {
                    beautyNewSeekBar.setProgress((int) (dm + (beautyValue.nose_height / 0.4f) * (dm)));
                }
            } else if (type == 10) {
                if (beautyValue.eyebrow_spacing >= 0) {
                    beautyNewSeekBar.setProgress((int) (dm + beautyValue.eyebrow_spacing * (beautyNewSeekBar.getMax() - dm)));
                } else {
                    beautyNewSeekBar.setProgress((int) (dm + beautyValue.eyebrow_spacing * (dm)));
                }
            } else if (type == 11) {
                if (beautyValue.eyebrow_height >= 0) {
                    // eyebrow_height is stored times 0.5 and is divided back the same way before
                    // mapping.
                    beautyNewSeekBar.setProgress((int) (dm + (beautyValue.eyebrow_height / 0.5f) * (beautyNewSeekBar.getMax() - dm)));
                } else {
                    beautyNewSeekBar.setProgress((int) (dm + (beautyValue.eyebrow_height / 0.5f) * (dm)));
                }
            } else if (type == 6) {
                if (beautyValue.binocular_spacing >= 0) {
                    beautyNewSeekBar.setProgress((int) (dm + beautyValue.binocular_spacing * (beautyNewSeekBar.getMax() - dm)));
                } else {
                    beautyNewSeekBar.setProgress((int) (dm + beautyValue.binocular_spacing * dm));
                }
            } else if (type == 7) {
                if (beautyValue.eye_height >= 0) {
                    beautyNewSeekBar.setProgress((int) (dm + beautyValue.eye_height * (beautyNewSeekBar.getMax() - dm)));
                } else {
                    beautyNewSeekBar.setProgress((int) (dm + beautyValue.eye_height * dm));
                }
            } else if (type == 12) {
                if (beautyValue.eyebrow_thickness >= 0) {
                    beautyNewSeekBar.setProgress((int) (dm + beautyValue.eyebrow_thickness * (beautyNewSeekBar.getMax() - dm)));
                } else {
                    beautyNewSeekBar.setProgress((int) (dm + beautyValue.eyebrow_thickness * (dm)));
                }
            }
        } else {
            // Any other type, such as -1 after a reset or before the first choice on a tab, shows
            // no bar.
            beautySeekBar.setVisibility(View.INVISIBLE);
            beautyNewSeekBar.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Shows one tab's scroll view, restores that tab's last type into type and refreshes the bars;
     * passing true selects the beauty tab.
     */
    private void switchTab(boolean b) {
        mBeautyTypeState = b;
        if (mBeautyTypeState) {
            $(R.id.hsv_beauty).setVisibility(View.VISIBLE);
            $(R.id.hsv_senses).setVisibility(View.GONE);
            type = lastBeautyType;
        } else {
            $(R.id.hsv_beauty).setVisibility(View.GONE);
            $(R.id.hsv_senses).setVisibility(View.VISIBLE);
            type = lastSenseType;
        }
        // Runs after type is restored so the bar matches the tab just shown rather than the one
        // just left.
        updateSeekBars();

        // Keeps both none buttons in step with the shared noneSelected flag.
        noneRadio.setChecked(noneSelected);
        senseNoneRadio.setChecked(noneSelected);
    }

    /**
     * Gives each of the seventeen effect buttons its top icon and adds the point drawable below it
     * when the matching field is non-zero; only an exact 0f removes the point. It reads all radio
     * fields, so it must not run before initView has bound them.
     */
    private void refreshIndicators() {
        if (beautyValue.beauty != 0f) {
            setIndicator(fuBlueRadio, R.drawable.vecamera_new_fu_blue, R.drawable.vecameraprompt_point);
        } else {
            setIndicator(fuBlueRadio, R.drawable.vecamera_new_fu_blue, 0);
        }

        if (beautyValue.thin_face != 0f) {
            setIndicator(thinFaceRadio, R.drawable.vecamera_beauty_face, R.drawable.vecameraprompt_point);
        } else {
            setIndicator(thinFaceRadio, R.drawable.vecamera_beauty_face, 0);
        }


        if (beautyValue.small_face != 0f) {
            setIndicator(smallFaceRadio, R.drawable.vecamera_new_small_face, R.drawable.vecameraprompt_point);
        } else {
            setIndicator(smallFaceRadio, R.drawable.vecamera_new_small_face, 0);
        }

        if (beautyValue.narrow_face != 0f) {
            setIndicator(narrowFaceRadio, R.drawable.vecamera_new_narrow_face, R.drawable.vecameraprompt_point);
        } else {
            setIndicator(narrowFaceRadio, R.drawable.vecamera_new_narrow_face, 0);
        }

        if (beautyValue.eyetail_elevation != 0f) {
            setIndicator(eyetailElevationRadio, R.drawable.vecamera_new_eyetail_elevation, R.drawable.vecameraprompt_point);
        } else {
            setIndicator(eyetailElevationRadio, R.drawable.vecamera_new_eyetail_elevation, 0);
        }

        if (beautyValue.binocular_spacing != 0f) {
            setIndicator(binocularSpacingRadio, R.drawable.vecamera_new_binocular_spacing, R.drawable.vecameraprompt_point);
        } else {
            setIndicator(binocularSpacingRadio, R.drawable.vecamera_new_binocular_spacing, 0);
        }

        if (beautyValue.eye_height != 0f) {
            setIndicator(eyeHeightRadio, R.drawable.vecamera_new_eye_height, R.drawable.vecameraprompt_point);
        } else {
            setIndicator(eyeHeightRadio, R.drawable.vecamera_new_eye_height, 0);
        }


        if (beautyValue.eye_size != 0f) {
            setIndicator(eyeSizeRadio, R.drawable.vecamera_new_eye_size, R.drawable.vecameraprompt_point);
        } else {
            setIndicator(eyeSizeRadio, R.drawable.vecamera_new_eye_size, 0);
        }

        if (beautyValue.eyebrow_tail_elevation != 0f) {
            setIndicator(eyebrowTailElevationRadio, R.drawable.vecamera_new_eyebrow_tail_elevation, R.drawable.vecameraprompt_point);
        } else {
            setIndicator(eyebrowTailElevationRadio, R.drawable.vecamera_new_eyebrow_tail_elevation, 0);
        }

        if (beautyValue.eyebrow_spacing != 0f) {
            setIndicator(eyebrowSpacingRadio, R.drawable.vecamera_new_eyebrow_spacing, R.drawable.vecameraprompt_point);
        } else {
            setIndicator(eyebrowSpacingRadio, R.drawable.vecamera_new_eyebrow_spacing, 0);
        }

        if (beautyValue.eyebrow_height != 0f) {
            setIndicator(eyebrowHeightRadio, R.drawable.vecamera_new_eyebrow_height, R.drawable.vecameraprompt_point);
        } else {
            setIndicator(eyebrowHeightRadio, R.drawable.vecamera_new_eyebrow_height, 0);
        }

        if (beautyValue.eyebrow_thickness != 0f) {
            setIndicator(eyebrowThicknessRadio, R.drawable.vecamera_new_eyebrow_thickness, R.drawable.vecameraprompt_point);
        } else {
            setIndicator(eyebrowThicknessRadio, R.drawable.vecamera_new_eyebrow_thickness, 0);
        }

        if (beautyValue.nose_width != 0f) {
            setIndicator(noseWidthRadio, R.drawable.vecamera_new_nose_width, R.drawable.vecameraprompt_point);
        } else {
            setIndicator(noseWidthRadio, R.drawable.vecamera_new_nose_width, 0);
        }


        if (beautyValue.nose_height != 0f) {
            setIndicator(noseHeightRadio, R.drawable.vecamera_new_nose_height, R.drawable.vecameraprompt_point);
        } else {
            setIndicator(noseHeightRadio, R.drawable.vecamera_new_nose_height, 0);
        }
        if (beautyValue.small_mouth != 0f) {
            setIndicator(smallMouthRadio, R.drawable.vecamera_new_small_mouth, R.drawable.vecameraprompt_point);
        } else {
            setIndicator(smallMouthRadio, R.drawable.vecamera_new_small_mouth, 0);
        }
        if (beautyValue.whitening != 0f) {
            setIndicator(whiteningRadio, R.drawable.vecamera_new_whitening, R.drawable.vecameraprompt_point);
        } else {
            setIndicator(whiteningRadio, R.drawable.vecamera_new_whitening, 0);
        }
        if (beautyValue.ruddy != 0f) {
            setIndicator(ruddyRadio, R.drawable.vecamera_beauty_ruddy, R.drawable.vecameraprompt_point);
        } else {
            setIndicator(ruddyRadio, R.drawable.vecamera_beauty_ruddy, 0);
        }
    }

    /**
     * Working copy edited by this panel; the drag handlers mutate it in place and republish the
     * same object, while the none choice and resetAll replace it with a new one.
     */
    private BeautyValue beautyValue;
    /**
     * Activity-scoped, obtained in onCreateView.
     */
    private BeautyViewModel viewModel;
    /**
     * Listener fired by confirm, set through setOnSureListener.
     */
    private OnSureListener callback;

    public void setOnSureListener(OnSureListener callback) {
        this.callback = callback;
    }

    /**
     * Every close path ends here; this method only notifies the listener and does not hide or
     * remove the fragment itself.
     */
    private void confirm() {
        callback.onSure();
    }

    /**
     * While the fragment is visible, a back press is turned into a confirm and 1 is returned;
     * otherwise the base class decides.
     */
    @Override
    public int onBackPressed() {
        if (isVisible()) {
            confirm();
            return 1;
        }
        return super.onBackPressed();
    }

    /**
     * Tab buttons: lookup shows the senses group and config shows the beauty group.
     */
    private RadioButton mTvLookup;
    private RadioButton mTvConfig;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.vecamera_fragment_beauty_layout_new, container, false);
        // Scoped to the activity, so the values published through viewModel.getBeautyValueLive() are shared with
        // everything else using that activity's BeautyViewModel.
        viewModel = new ViewModelProvider(requireActivity()).get(BeautyViewModel.class);
        // Each new view starts from a default BeautyValue, which is not published until the user
        // changes something.
        beautyValue = new BeautyValue();

        return mRoot;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TAG = "TAG";
        // Wires every listener and binds the views that the other methods use.
        initView();
    }


    private void initView() {
        $(R.id.btnTempClose).setOnClickListener(this::onTempCloseClick);
        // An empty click listener still makes the view clickable, so taps on the panel background
        // are consumed instead of reaching views behind it.
        $(R.id.ll_fragment).setOnClickListener(v -> {

        });

        mTvLookup = $(R.id.rbFilterLookup);
        mTvLookup.setOnClickListener(this::onLookupTabClick);
        mTvConfig = $(R.id.rbFilterConfig);
        mTvConfig.setOnClickListener(this::onConfigTabClick);

        beautyGroup = $(R.id.rg_beaut);
        // Checked changes, including the -1 reported when resetAll calls clearCheck, go to
        // selectBeauty.
        beautyGroup.setOnCheckedChangeListener(this::onBeautyGroupChecked);

        sensesGroup = $(R.id.rg_senses);
        sensesGroup.setOnCheckedChangeListener(this::onSenseGroupChecked);

        $(R.id.btnBeautyClose).setOnClickListener(this::onBeautyCloseClick);
        $(R.id.btnReset).setOnClickListener(this::onResetClick);
        resets = $(R.id.btnResets);
        resets.setEnabled(false);
        resets.setOnClickListener(this::onResetsClick);
        $(R.id.btnContrast).setOnTouchListener(this::onContrastTouch);
        beautySeekBar = $(R.id.sb_beauty);
        beautyNewSeekBar = $(R.id.sb_beauty_new);
        beautyNewSeekBar.setLeftValue(0.5f);
        beautySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are applied; the setProgress calls in updateSeekBars report
                // fromUser false, so the truncated progress they set is never written back into
                // beautyValue.
                if (fromUser) {
                    resets.setEnabled(true);
                    applyBeautyValue(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        beautyNewSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same rule for the centred bar, whose user drags go through applySenseValue.
                if (fromUser) {
                    resets.setEnabled(true);
                    applySenseValue(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        noneRadio = $(R.id.btn_new_none);
        senseNoneRadio = $(R.id.btn_new_none_new);
        fuBlueRadio = $(R.id.btn_new_fu_blue);
        thinFaceRadio = $(R.id.btn_new_thin_face);
        eyeSizeRadio = $(R.id.btn_new_eye_size);
        smallFaceRadio = $(R.id.btn_new_small_face);
        narrowFaceRadio = $(R.id.btn_new_narrow_face);
        eyetailElevationRadio = $(R.id.btn_new_eyetail_elevation);
        binocularSpacingRadio = $(R.id.btn_new_binocular_spacing);
        eyeHeightRadio = $(R.id.btn_new_eye_height);
        eyebrowTailElevationRadio = $(R.id.btn_new_eyebrow_tail_elevation);
        eyebrowSpacingRadio = $(R.id.btn_new_eyebrow_spacing);
        eyebrowHeightRadio = $(R.id.btn_new_eyebrow_height);
        eyebrowThicknessRadio = $(R.id.btn_new_eyebrow_thickness);
        noseWidthRadio = $(R.id.btn_new_nose_width);
        noseHeightRadio = $(R.id.btn_new_nose_height);
        smallMouthRadio = $(R.id.btn_new_small_mouth);
        whiteningRadio = $(R.id.btn_new_whitening);
        ruddyRadio = $(R.id.btn_new_ruddy);

        // Posted to the view's message queue so it runs after initView returns; until a choice is
        // made, both bars stay hidden even though type starts at 1.
        fuBlueRadio.post(this::hideSeekBars);
    }

    private void onTempCloseClick(View view) {
        confirm();
    }

    /**
     * Hides both bars and draws the first indicators from the default beautyValue.
     */
    private void hideSeekBars() {
        beautySeekBar.setVisibility(View.INVISIBLE);
        beautyNewSeekBar.setVisibility(View.INVISIBLE);
        refreshIndicators();
    }

    private void onLookupTabClick(View view) {
        switchTab(false);
    }

    private void onConfigTabClick(View view) {
        switchTab(true);
    }

    private void onBeautyGroupChecked(RadioGroup radioGroup, int checkedId) {
        selectBeauty(checkedId);
    }

    private void onSenseGroupChecked(RadioGroup radioGroup, int checkedId) {
        selectSense(checkedId);
    }

    private void onBeautyCloseClick(View view) {
        confirm();
    }

    private void onResetClick(View view) {
        resetAll();
    }

    private void onResetsClick(View view) {
        resetAll();
    }

    /**
     * Hold-to-compare: while pressed, a fresh BeautyValue is published so the preview shows no
     * edits; on release or cancel the working beautyValue is published again.
     */
    private boolean onContrastTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            viewModel.getBeautyValueLive().setValue(new BeautyValue());
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            viewModel.getBeautyValueLive().setValue(beautyValue);
        }
        // Returning true consumes the down event, which is what lets the later up and cancel
        // events reach this listener.
        return true;
    }

    /**
     * 选择 美颜 效果
     */
    private void selectBeauty(int checkedId) {
        // Cleared first so that only the beauty, thin face and eye size choices below turn it back
        // on, each with its own default of 60, 40 or 20.
        beautySeekBar.setIsDefaultValue(false);
        // None sets type 0 and records it as this tab's last type; updateSeekBars then discards
        // all values.
        if (checkedId == R.id.btn_new_none) {
            type = 0;
            noneSelected = true;
            resets.setEnabled(true);
            lastBeautyType = 0;
        } else {
            noneSelected = false;
            if (checkedId == R.id.btn_new_fu_blue) {
                type = 1;
                beautySeekBar.setIsDefaultValue(true);
                beautySeekBar.setDefaultValue(60);
            } else if (checkedId == R.id.btn_new_thin_face) {
                type = 2;
                beautySeekBar.setIsDefaultValue(true);
                beautySeekBar.setDefaultValue(40);
            } else if (checkedId == R.id.btn_new_eye_size) {
                type = 8;
                beautySeekBar.setIsDefaultValue(true);
                beautySeekBar.setDefaultValue(20);
            } else if (checkedId == R.id.btn_new_whitening) {
                type = 16;
            } else if (checkedId == R.id.btn_new_ruddy) {
                type = 17;
            }
            lastBeautyType = type;
        }
        updateSeekBars();
    }

    /**
     * 选择 感官塑造 效果
     */
    private void selectSense(int checkedId) {
        beautySeekBar.setIsDefaultValue(false);
        // Same none handling as in selectBeauty, recorded as this tab's last type.
        if (checkedId == R.id.btn_new_none_new) {
            type = 0;
            noneSelected = true;
            resets.setEnabled(true);
            lastSenseType = 0;
        } else {
            noneSelected = false;
            // Types 3, 5 and 9 are one-way and are later shown on beautySeekBar; the other types
            // here use the centred bar.
            if (checkedId == R.id.btn_new_small_face) {
                type = 3;
            } else if (checkedId == R.id.btn_new_narrow_face) {
                type = 4;
            } else if (checkedId == R.id.btn_new_eyetail_elevation) {
                type = 5;
            } else if (checkedId == R.id.btn_new_binocular_spacing) {
                type = 6;
            } else if (checkedId == R.id.btn_new_eye_height) {
                type = 7;
            } else if (checkedId == R.id.btn_new_eyebrow_tail_elevation) {
                type = 9;
            } else if (checkedId == R.id.btn_new_eyebrow_spacing) {
                type = 10;
            } else if (checkedId == R.id.btn_new_eyebrow_height) {
                type = 11;
            } else if (checkedId == R.id.btn_new_eyebrow_thickness) {
                type = 12;
            } else if (checkedId == R.id.btn_new_nose_width) {
                type = 13;
                beautySeekBar.setIsDefaultValue(true);
                beautySeekBar.setDefaultValue(30);
            } else if (checkedId == R.id.btn_new_nose_height) {
                type = 14;
            } else if (checkedId == R.id.btn_new_small_mouth) {
                type = 15;
            }
            lastSenseType = type;
        }
        updateSeekBars();
    }

    /**
     * The icon goes in the top slot and the indicator in the bottom slot; passing 0 for a drawable
     * means none, which is how the point is removed.
     */
    private void setIndicator(RadioButton view, @DrawableRes int id, int indicatorId) {
        view.setCompoundDrawablesWithIntrinsicBounds(0, id, 0, indicatorId);
    }

    /**
     * Writes beautySeekBar progress into the field chosen by type as progress / 100, so 60 gives
     * 0.6; narrow_face is further scaled by 0.7, so 100 gives 0.7. A type with no branch changes
     * nothing but the value is still republished.
     */
    private void applyBeautyValue(int value) {
        if (type == 1) {
            beautyValue.beauty = value * 1.0f / 100;
        } else if (type == 2) {
            beautyValue.thin_face = value * 1.0f / 100;
        } else if (type == 3) {
            beautyValue.small_face = value * 1.0f / 100;
        } else if (type == 4) {
            beautyValue.narrow_face = value * 1.0f / 100 * 0.7f;
        } else if (type == 5) {
            beautyValue.eyetail_elevation = value * 1.0f / 100;
        } else if (type == 8) {
            beautyValue.eye_size = value * 1.0f / 100;
        } else if (type == 9) {
            beautyValue.eyebrow_tail_elevation = value * 1.0f / 100;
        } else if (type == 16) {
            beautyValue.whitening = value * 1.0f / 100;
        } else if (type == 17) {
            beautyValue.ruddy = value * 1.0f / 100;
        }
        // Republishes the same mutated object; LiveData.setValue notifies observers even when the
        // reference is unchanged.
        viewModel.getBeautyValueLive().setValue(beautyValue);
        refreshIndicators();
    }

    /**
     * Writes centred-bar progress into the field chosen by type; with getMax() 200, progress 150
     * gives (150 - 100) / 100 = 0.5, and 0 gives -1.
     */
    private void applySenseValue(int progress) {
        // 以中点为 0，映射到 -1..1
        senseCenter = (int) (beautyNewSeekBar.getMax() * 0.5f);
        float value = (progress - senseCenter) * 1.0f / senseCenter;
        if (type == 15) {
            beautyValue.small_mouth = value;
        } else if (type == 13) {
            beautyValue.nose_width = value;
        } else if (type == 14) {
            // nose_height is limited to -0.4..0.4 and eyebrow_height below to -0.5..0.5;
            // updateSeekBars divides by the same factors to place the thumb.
            beautyValue.nose_height = value * 0.4f;
        } else if (type == 10) {
            beautyValue.eyebrow_spacing = value;
        } else if (type == 11) {
            beautyValue.eyebrow_height = value * 0.5f;
        } else if (type == 6) {
            beautyValue.binocular_spacing = value;
        } else if (type == 7) {
            beautyValue.eye_height = value;
        } else if (type == 12) {
            beautyValue.eyebrow_thickness = value;
        }
        // Republished and followed by an indicator refresh, as in applyBeautyValue.
        viewModel.getBeautyValueLive().setValue(beautyValue);
        refreshIndicators();
    }


}
