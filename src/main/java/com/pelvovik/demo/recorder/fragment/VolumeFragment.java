/*
 * Volume panel for the recorder, with one seekbar for app audio and one for the microphone, each
 * paired with a text label. onViewCreated fills each bar and label from the host taken in
 * onAttach. From then on, each user drag writes the raw progress to the host and to the label.
 * Changes apply while dragging, so close and confirm both just go back.
 */
package com.pelvovik.demo.recorder.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.ui.ExtSeekBar2;

/**
 * 声音
 */

public class VolumeFragment extends BaseFragment {

    /**
     * The bars and labels are looked up in initView, which must run before the listeners are set.
     */
    private ExtSeekBar2 appSeekBar, micSeekBar;
    private TextView appValueText, micValueText;
    /**
     * Taken from the host in onAttach; the host must implement RecorderAudioHost.
     */
    private RecorderAudioHost controller;

    private void onCloseClick(View v) {
        getActivity().onBackPressed();
    }

    private void onSureClick(View v) {
        getActivity().onBackPressed();
    }

    public VolumeFragment() {
        // Required empty public constructor
    }


    public static VolumeFragment newInstance() {

        Bundle args = new Bundle();

        VolumeFragment fragment = new VolumeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initView() {
        TextView tvTitle = $(R.id.tv_title);
        tvTitle.setText(R.string.vemultitrack_recorder_volume);

        appSeekBar = $(R.id.sb_app);
        micSeekBar = $(R.id.sb_mic);

        appValueText = $(R.id.tv_app);
        micValueText = $(R.id.tv_mic);

    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        controller = (RecorderAudioHost) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vemultitrack_dialog_tape_volume, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        $(R.id.iv_close).setOnClickListener(v -> onCloseClick(v));
        $(R.id.tv_sure).setOnClickListener(v -> onSureClick(v));

        micSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags reach the host. The setProgress call below, made after this
                // listener is attached, fires this method with fromUser false, so it does not
                // write the host's own value back.
                if (fromUser) {
                    // The raw progress is sent unscaled and shown as-is. Mic volume is written
                    // with setMicVolume and read with getMicVolume.
                    controller.setMicVolume(progress);
                    micValueText.setText("" + progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The label is set by hand because the fromUser check skips it for this programmatic
        // change.
        micSeekBar.setProgress(controller.getMicVolume());
        micValueText.setText("" + controller.getMicVolume());


        appSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same rule as the mic bar: only drags write to the host, through setAppVolume.
                if (fromUser) {
                    controller.setAppVolume(progress);
                    appValueText.setText("" + progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Read from getAppVolume, the counterpart of setAppVolume above.
        appSeekBar.setProgress(controller.getAppVolume());
        appValueText.setText("" + controller.getAppVolume());
    }
}
