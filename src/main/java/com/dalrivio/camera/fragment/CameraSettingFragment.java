/*
 * Lets the user choose recording proportion, output size, bitrate and duration, and saves them to
 * CameraConfig. The bitrate is kept as seek-bar progress offset by minBitrate. onCreateView
 * restores the saved duration, bitrate and size, and stores the bitrate and size as a baseline
 * (lastBitrate, lastSizeIndex). onHiddenChanged refreshes that baseline when the fragment is shown
 * again. On confirm, applyRecordSettings writes the config, and notifySettingChanged tells the
 * listener whether the size changed or the bitrate moved by more than 200. Proportion buttons and
 * the two switches talk through the activity-scoped CameraViewModel.
 */
package com.dalrivio.camera.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.dalrivio.camera.R;
import com.dalrivio.camera.base.BaseFragment;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.camera.ui.CameraConfig;
import com.dalrivio.camera.ui.ExtSeekBar;
import com.dalrivio.camera.viewmodel.CameraViewModel;

public class CameraSettingFragment extends BaseFragment {

    private RadioGroup proportionGroup, recordSizeGroup, durationGroup;
    private TextView progressText;
    private ExtSeekBar seekBar;
    private Switch recordSwitch, line9Switch;
    private CameraViewModel viewModel;
    /**
     * Added to seek-bar progress to get the bitrate, so progress 0 stands for 1000.
     */
    private final int minBitrate = 1000;
    private final int maxBitrate = 5000;
    /**
     * Seek-bar max, and the progress preset for the largest size; with the 1000 offset it shows as
     * 5000.
     */
    private int defaultMaxBitrate = 4000;
    /**
     * Baseline for the bitrate comparison in notifySettingChanged. It is set on view creation,
     * when reshown, and after a proportion click.
     */
    private int lastBitrate;
    private int lastSizeIndex;
    private OnSettingChangedListener listener;

    /**
     * Converts progress to bitrate by adding minBitrate and capping at maxBitrate; for example,
     * progress 2500 gives 3500 and progress 4000 gives 5000.
     */
    private int getBitrate() {
        return Math.min(maxBitrate, seekBar.getProgress() + minBitrate);
    }

    /**
     * Takes the same path as a tap on the content area: save, then notify.
     */
    private void onSureClick(View sure) {
        notifySettingChanged();
    }

    /**
     * Saves the switch state, then posts it to the view model so observers get it on the main
     * thread.
     */
    private void onRecordSwitchChanged(CompoundButton button, boolean checked) {
        CameraConfig.setRecordSwitch(checked);
        viewModel.getBeautyEnabled().postValue(checked);
    }

    private void onLine9SwitchChanged(CompoundButton button, boolean checked) {
        CameraConfig.setLine9Enabled(checked);
        viewModel.getFaceEnabled().postValue(checked);
    }

    /**
     * Called by the view-model observer; setChecked only fires the switch's change listener when
     * the state actually differs.
     */
    private void updateLine9Switch(Boolean checked) {
        line9Switch.setChecked(checked);
    }

    private void updateRecordSwitch(Boolean checked) {
        recordSwitch.setChecked(checked);
    }

    /**
     * Saves the current record settings before the proportion changes, and keeps the size index
     * that was in effect. The button-to-index mapping here must stay the inverse of
     * syncProportionGroup: rb916 to 4, rb169 to 5, rb11 to 1, rb34 to 2, rb43 to 3, and any other
     * button to 0.
     */
    private View.OnClickListener proportionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vid = v.getId();
            int oldIndex = applyRecordSettings();
            if (vid == R.id.rb916) {
                viewModel.getSelectedIndex().setValue(4);
            } else if (vid == R.id.rb169) {
                viewModel.getSelectedIndex().setValue(5);
            } else if (vid == R.id.rb11) {
                viewModel.getSelectedIndex().setValue(1);
            } else if (vid == R.id.rb34) {
                viewModel.getSelectedIndex().setValue(2);
            } else if (vid == R.id.rb43) {
                viewModel.getSelectedIndex().setValue(3);
            } else {
                viewModel.getSelectedIndex().setValue(0);
            }
            // Moves the baseline to the values just saved, so a later confirm reports only changes
            // made after this click.
            lastBitrate = getBitrate();
            lastSizeIndex = oldIndex;
        }
    };

    private void syncProportionGroup() {
        // Unboxing requires the selected-index LiveData to already hold a value; a null would
        // throw here.
        int value = (Integer) viewModel.getSelectedIndex().getValue();
        if (value == 4) {
            proportionGroup.check(R.id.rb916);
        } else if (value == 5) {
            proportionGroup.check(R.id.rb169);
        } else if (value == 1) {
            proportionGroup.check(R.id.rb11);
        } else if (value == 2) {
            proportionGroup.check(R.id.rb34);
        } else if (value == 3) {
            proportionGroup.check(R.id.rb43);
        } else {
            proportionGroup.check(R.id.rbFull);
        }
    }

    public static CameraSettingFragment newInstance() {
        Bundle args = new Bundle();
        CameraSettingFragment fragment = new CameraSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Each size option presets the bitrate: rbSize_0 to progress 0 (1000K), rbSize_1 to 1500
     * (2500K), rbSize_2 to 2500 (3500K), and rbSize_3 to defaultMaxBitrate (5000K).
     */
    private RadioGroup.OnCheckedChangeListener sizeCheckListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId == R.id.rbSize_0) {
                seekBar.setProgress(0);
            } else if (checkedId == R.id.rbSize_1) {
                seekBar.setProgress(1500);
            } else if (checkedId == R.id.rbSize_2) {
                seekBar.setProgress(2500);
            } else if (checkedId == R.id.rbSize_3) {
                seekBar.setProgress(defaultMaxBitrate);
            }
            progressText.setText(seekBar.getProgress() + minBitrate + "K");
        }
    };

    /**
     * Stores the chosen bitrate, size and duration and returns the size index.
     */
    private int applyRecordSettings() {
        int targetBitrate = getBitrate();
        int checkedId = recordSizeGroup.getCheckedRadioButtonId();
        // Stays 0 when no size button is checked.
        int sizeIndex = 0;
        if (checkedId == R.id.rbSize_0) {
            sizeIndex = 0;
        } else if (checkedId == R.id.rbSize_1) {
            sizeIndex = 1;
        } else if (checkedId == R.id.rbSize_2) {
            sizeIndex = 2;
        } else if (checkedId == R.id.rbSize_3) {
            sizeIndex = 3;
        }
        // rb180 -> 2, rb15 -> 0, anything else -> 1
        int durationType = 1;
        int checkDurationId = durationGroup.getCheckedRadioButtonId();
        if (checkDurationId == R.id.rb180) {
            durationType = 2;
        } else if (checkDurationId == R.id.rb60) {
            durationType = 1;
        } else if (checkDurationId == R.id.rb15) {
            durationType = 0;
        }
        // All three values are written in a single call, so the config never holds a mix of old
        // and new choices.
        CameraConfig.setRecordConfig(targetBitrate, sizeIndex, durationType);
        return sizeIndex;
    }

    /**
     * Saves first, then compares against the baseline without updating it. For example, with a
     * baseline of 3500 and the same size, a new bitrate of 3600 reports false and 3800 reports
     * true.
     */
    private void notifySettingChanged() {
        int sizeIndex = applyRecordSettings();
        if (listener != null) {
            int bitrate = getBitrate();
            // changed if the size differs or the bitrate moved by more than 200
            listener.onSettingChanged(lastSizeIndex != sizeIndex
                    || Math.abs(lastBitrate - bitrate) > 200);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.vecamera_fragment_setting_layout, container, false);
        proportionGroup = $(R.id.recordProportionRG);
        recordSwitch = $(R.id.swBtnRecord);
        line9Switch = $(R.id.sw9Line);
        // Scoped to the activity, so other fragments of that activity see the same selections.
        viewModel = new ViewModelProvider(requireActivity()).get(CameraViewModel.class);
        $(R.id.content).setOnClickListener(v -> notifySettingChanged());
        $(R.id.ivGone).setOnClickListener(this::onSureClick);
        progressText = $(R.id.tvProgress);
        durationGroup = $(R.id.rgDuration);
        // Duration type 2 checks rb180, 1 checks rb60, and any other value, including 0, checks
        // rb15.
        int oldDuration = CameraConfig.getDurationType();
        if (oldDuration == 2) {
            durationGroup.check(R.id.rb180);
        } else if (oldDuration == 1) {
            durationGroup.check(R.id.rb60);
        } else {
            durationGroup.check(R.id.rb15);
        }
        seekBar = $(R.id.sbBitrateBar);
        seekBar.setProgressDrawableMargin(0);
        // With touch disabled, the bar only moves through the size presets.
        seekBar.setTouchEnabled(false);
        seekBar.setMinValue(minBitrate);
        seekBar.setMax(defaultMaxBitrate);
        seekBar.setBGColor(ContextCompat.getColor(requireContext(), R.color.vecamera_line_bg_color2));
        seekBar.setProgressColor(ContextCompat.getColor(requireContext(), R.color.black));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    progressText.setText(progress + minBitrate + "");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The saved bitrate is stored as progress minus minBitrate; for example, a saved 3500
        // becomes progress 2500.
        lastBitrate = CameraConfig.getSavedBitrate();
        seekBar.setProgress(lastBitrate - minBitrate);
        progressText.setText(lastBitrate + "");

        recordSizeGroup = $(R.id.recordSizeRG);
        // Index 3, or any unknown value, checks the largest size. The size listener is not
        // attached yet, so this restore does not overwrite the bitrate with a preset.
        lastSizeIndex = CameraConfig.getSizeIndex();
        if (lastSizeIndex == 0) {
            recordSizeGroup.check(R.id.rbSize_0);
        } else if (lastSizeIndex == 1) {
            recordSizeGroup.check(R.id.rbSize_1);
        } else if (lastSizeIndex == 2) {
            recordSizeGroup.check(R.id.rbSize_2);
        } else {
            recordSizeGroup.check(R.id.rbSize_3);
        }
        return mRoot;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Reloads the baseline each time the fragment is shown, so settings saved before
            // hiding are not reported as a change again.
            lastSizeIndex = CameraConfig.getSizeIndex();
            lastBitrate = CameraConfig.getSavedBitrate();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attached here, after onCreateView's restore, so only later size picks reset the bitrate.
        recordSizeGroup.setOnCheckedChangeListener(sizeCheckListener);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AETemplateInfo info = (AETemplateInfo) viewModel.getSelectedTemplate().getValue();
        // A selected template hides both the proportion and duration sections.
        $(R.id.proportionLayout).setVisibility(info != null ? View.GONE : View.VISIBLE);
        $(R.id.durationLayout).setVisibility(info == null ? View.VISIBLE : View.GONE);
        line9Switch.setOnCheckedChangeListener((buttonView, isChecked) -> onRecordSwitchChanged(buttonView, isChecked));
        recordSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onLine9SwitchChanged(buttonView, isChecked));
        // The observers are tied to the view lifecycle, so they stop when the view is destroyed.
        viewModel.getBeautyEnabled().observe(getViewLifecycleOwner(), this::updateLine9Switch);
        viewModel.getFaceEnabled().observe(getViewLifecycleOwner(), this::updateRecordSwitch);
        // Runs on a later main-loop pass instead of immediately.
        proportionGroup.post(this::syncProportionGroup);
        // Click listeners, not a checked-change listener, are used, so the programmatic check in
        // syncProportionGroup does not trigger saving.
        $(R.id.rb916).setOnClickListener(proportionClickListener);
        $(R.id.rb169).setOnClickListener(proportionClickListener);
        $(R.id.rb11).setOnClickListener(proportionClickListener);
        $(R.id.rb34).setOnClickListener(proportionClickListener);
        $(R.id.rb43).setOnClickListener(proportionClickListener);
        $(R.id.rbFull).setOnClickListener(proportionClickListener);
    }

    /**
     * A null listener is allowed; notifySettingChanged then only saves.
     */
    public void setListener(OnSettingChangedListener listener) {
        this.listener = listener;
    }

    /**
     * modify is true when the size index differs from the baseline or the bitrate moved by more
     * than 200.
     */
    public interface OnSettingChangedListener {
        void onSettingChanged(boolean modify);
    }
}
