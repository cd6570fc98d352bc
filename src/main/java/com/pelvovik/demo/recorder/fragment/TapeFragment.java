/*
 * Front panel of the tape recorder. It wires the title button, the noise, effect and record
 * buttons, and an audio source menu to a TapeListener, which does the actual work. The listener
 * comes from the parent fragment if that implements TapeListener, and otherwise from the host
 * context; one of them must, since every click handler calls it. The record button only changes
 * its image to match the listener's isRecording answer.
 */
package com.pelvovik.demo.recorder.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.demo.recorder.ui.CustomMenuView;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.ui.WaveformView;

import java.util.ArrayList;

/**
 * 录音机
 */
public class TapeFragment extends BaseFragment {

    //  Right button of the title bar
    private TextView titleView;
    //  Record button
    private ImageView recordButton;
    //  Select audio source
    private CustomMenuView audioSourceMenu;
    //  Button event callback
    private TapeListener listener;
    //  Recording waveform view
    private WaveformView waveformView;

    private void onRightClick(View v) {
        listener.onRightClick();
    }

    private void onNoiseClick(View v) {
        listener.onNoiseClick();
    }

    private void onEffectClick(View v) {
        listener.onEffectClick();
    }

    /**
     * Shows the stop image while isRecording reports true and the start image otherwise; this
     * method itself neither starts nor stops recording.
     */
    private void onRecordClick(View v) {
        if (listener.isRecording()) {
            recordButton.setBackgroundResource(R.drawable.vemultitrack_ic_recorder_tape_stop);
        } else {
            recordButton.setBackgroundResource(R.drawable.vemultitrack_ic_recorder_tape_start);
        }
    }

    public TapeFragment() {
        // Required empty public constructor
    }


    private void initView() {
        titleView = $(R.id.iv_right);
        titleView.setOnClickListener(v -> onRightClick(v));
        $(R.id.btnNs).setOnClickListener(v -> onNoiseClick(v));
        $(R.id.btnEffect).setOnClickListener(v -> onEffectClick(v));
        recordButton = $(R.id.btnAudioRecorder);
        recordButton.setOnClickListener(v -> onRecordClick(v));

        //  Initialize the audio source selection menu
        ArrayList<String> sources = new ArrayList<>();
        // The menu index follows this order (0 mute, 1 mic, 2 all, 3 mic plus all), and
        // onSourceSwitched receives that index unchanged.
        sources.add(getString(R.string.vemultitrack_recorder_mute));
        sources.add(getString(R.string.vemultitrack_recorder_mic));
        sources.add(getString(R.string.vemultitrack_recorder_all));
        sources.add(getString(R.string.vemultitrack_recorder_mic_all));

        waveformView = $(R.id.recording_track);
        waveformView.setTimelineInBottom(true);

        audioSourceMenu = $(R.id.cvAudioSource);
        // The listener is attached after setItems, so the initial selection of index 0 is not
        // reported to onSourceSwitched.
        audioSourceMenu.setItems(sources, 0);
        audioSourceMenu.setListener(new CustomMenuView.ItemSwitchListener() {
            @Override
            public void onSwitchItem(int index) {
                listener.onSourceSwitched(index);
            }
        });
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A parent fragment takes precedence over the activity when both implement TapeListener.
        if (getParentFragment() instanceof TapeListener) {
            listener = (TapeListener) getParentFragment();
        } else if (context instanceof TapeListener) {
            listener = (TapeListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getArguments();

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_tape, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initView();
    }

    /**
     * 录音页面按钮事件回调
     */
    public interface TapeListener {
        /**
         * 页面顶部右侧按钮
         */
        void onRightClick();

        /**
         * 降噪按钮
         */
        void onNoiseClick();

        /**
         * 特效按钮
         */
        void onEffectClick();

        /**
         * 录音按钮，返回是否正在录音
         */
        boolean isRecording();

        /**
         * 选择音频源
         *
         * @param source 音频源
         */
        void onSourceSwitched(int source);
    }
}
