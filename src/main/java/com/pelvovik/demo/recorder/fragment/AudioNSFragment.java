/*
 * Noise-reduction page of the audio recording screen: a four-step NoiseSeekbar whose steps are
 * translated to the host's noise levels. The bar's starting step is read back from the host once
 * the view is set up, and each change is sent at once, so cancel and confirm both just go back.
 */
package com.pelvovik.demo.recorder.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.demo.recorder.ui.NoiseSeekbar;
import com.pelvovik.fragment.edit.BaseFragment;

/**
 * 音频录制页的降噪界面
 */
public class AudioNSFragment extends BaseFragment {


    /**
     * Taken from the host in onAttach; the host must implement RecorderAudioHost.
     */
    private RecorderAudioHost controller;

    private void onCancelClick(View v) {
        getActivity().onBackPressed();
    }

    private void onSureClick(View v) {
        getActivity().onBackPressed();
    }

    public AudioNSFragment() {
        // Required empty public constructor
    }


    public static AudioNSFragment newInstance() {

        Bundle args = new Bundle();

        AudioNSFragment fragment = new AudioNSFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initView() {
        TextView tvTitle = $(R.id.tvTitle);
        tvTitle.setText(R.string.vemultitrack_recorder_noise);
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        controller = (RecorderAudioHost) activity;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, final @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vemultitrack_fragment_audio_record_ns_layout, container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
        $(R.id.ivCancel).setOnClickListener(v -> onCancelClick(v));
        $(R.id.ivSure).setOnClickListener(v -> onSureClick(v));

        final NoiseSeekbar noiseBar = $(R.id.nsBar);
        noiseBar.setOnSeekListener(new NoiseSeekbar.OnSeekListener() {
            @Override
            public void onLevelChanged(int level) {
                // Step to level: 0 gives -1, 1 gives 0, 2 gives 1, 3 gives 3; any other step is
                // ignored.
                if (0 == level) {
                    controller.setNoiseLevel(-1);
                } else if (1 == level) {
                    controller.setNoiseLevel(0);
                } else if (2 == level) {
                    controller.setNoiseLevel(1);
                } else if (3 == level) {
                    controller.setNoiseLevel(3);
                }
            }
        });

        // Posted to the view's queue, so it runs after onViewCreated returns rather than during
        // it.
        noiseBar.post(new Runnable() {
            @Override
            public void run() {
                noiseBar.setNoise(toSeekbarIndex(controller.getNoiseLevel()));
            }
        });

    }

    /**
     * Inverse of the step mapping: -1 gives 0, 1 gives 2, 3 gives 3, and every other value,
     * including 0, gives step 1. For example, a host level of 2 shows as step 1.
     */
    private int toSeekbarIndex(int noise) {
        if (noise == -1) {
            return 0;
        } else if (noise == 1) {
            return 2;
        } else if (noise == 3) {
            return 3;
        }
        return 1;
    }

}
