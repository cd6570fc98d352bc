/*
 * Shows a four-step seek bar for the noise-suppression level. Positions 0 to 3 map to levels -1,
 * 0, 1 and 3, and a level is sent to the host only when the user drags the bar. On creation, the
 * host's current level is mapped back to a bar position. Both header buttons close the panel with
 * a back press.
 */
package com.dalrivio.lite.demo.audio.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrivio.lite.R;
import com.dalrivio.lite.demo.audio.AudioRecordController;
import com.dalrivio.publik.fragment.BaseFragment;

public class AudioNSFragment extends BaseFragment {
    private AudioRecordController listener;

    public static AudioNSFragment newInstance() {
        Bundle args = new Bundle();
        AudioNSFragment fragment = new AudioNSFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity does not implement AudioRecordController.
        listener = (AudioRecordController) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.velite_fragment_audio_record_ns_layout, container, false);
        return rootView;
    }

    private void initTitle() {
        ((TextView) findView(R.id.tvTitle)).setText(R.string.velite_nslevel);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitle();
        findView(R.id.ivCancel).setOnClickListener(this::onCancelClick);
        findView(R.id.ivSure).setOnClickListener(this::onSureClick);
        SeekBar sbar = (SeekBar) findView(R.id.nsLevel);
        sbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The fromUser check stops the setProgress call below from echoing the current
                // level back to the host.
                if (fromUser) {
                    // Position 3 sends level 3, skipping 2. Any position beyond 3 sends nothing.
                    if (progress == 0) {
                        listener.setNoiseSuppression(-1);
                    } else if (progress == 1) {
                        listener.setNoiseSuppression(0);
                    } else if (progress == 2) {
                        listener.setNoiseSuppression(1);
                    } else if (progress == 3) {
                        listener.setNoiseSuppression(3);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The listener is already attached, but a programmatic change arrives with fromUser false,
        // so the host is not called.
        sbar.setProgress(levelToProgress(listener.getNoiseSuppression()));
    }

    private void onCancelClick(View v) {
        getActivity().onBackPressed();
    }

    private void onSureClick(View v) {
        getActivity().onBackPressed();
    }

    // Inverse of the progress-to-level mapping used by the seek bar listener
    private int levelToProgress(int level) {
        // Any level other than -1, 1 or 3 falls through to position 1. For example, level 2 is
        // shown at position 1, the step that sends 0.
        if (level == -1) {
            return 0;
        } else if (level == 1) {
            return 2;
        } else if (level == 3) {
            return 3;
        }
        return 1;
    }
}
