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

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.lite.R;
import com.dalrivio.lite.demo.audio.AudioRecordActivity;
import com.dalrivio.lite.demo.audio.AudioRecordController;
import com.dalrivio.publik.fragment.BaseFragment;

/**
 * Shows a seek bar for recording volume. When CoreUtils.hasQ() and
 * AudioRecordActivity.supportsInternalAudio both hold, it also shows a second bar for player
 * volume. Each bar starts at the host's current value and sends its raw progress back only for
 * user changes. Both header buttons close the panel with a back press.
 */
public class VolumeFragment extends BaseFragment {
    private AudioRecordController listener;

    public static VolumeFragment newInstance() {
        Bundle args = new Bundle();
        VolumeFragment fragment = new VolumeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (AudioRecordController) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.velite_fragment_audio_record_volume_layout, container, false);
        // This condition must match the one in onViewCreated: the palyerVolume container is shown
        // here, and its seek bar is wired there.
        if (CoreUtils.hasQ() && AudioRecordActivity.supportsInternalAudio)
            findView(R.id.palyerVolume).setVisibility(View.VISIBLE);
        return rootView;
    }

    private void initTitle() {
        ((TextView) findView(R.id.tvTitle)).setText(R.string.velite_volume);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initTitle();
        findView(R.id.ivCancel).setOnClickListener(this::onCancelClick);
        findView(R.id.ivSure).setOnClickListener(this::onSureClick);
        SeekBar sbar = (SeekBar) findView(R.id.sbar);
        sbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is passed on unscaled, so the bar's range must match the volume range
                // the host expects.
                if (fromUser)
                    listener.setVolume(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // The value is set after the listener is attached; because fromUser is false here, the
        // host is not called back.
        sbar.setProgress(listener.getVolume());
        if (CoreUtils.hasQ() && AudioRecordActivity.supportsInternalAudio) {
            SeekBar playerBar = (SeekBar) findView(R.id.playerBar);
            playerBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser)
                        listener.setPlayerVolume(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            // The player bar starts from the host's value without calling setPlayerVolume, for the
            // same fromUser reason as the main bar.
            playerBar.setProgress(listener.getPlayerVolume());
        }
    }

    /**
     * Cancel and confirm act the same way, because each change was already sent to the host as it
     * happened.
     */
    private void onCancelClick(View v) {
        getActivity().onBackPressed();
    }

    private void onSureClick(View v) {
        getActivity().onBackPressed();
    }
}
