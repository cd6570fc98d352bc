/*
 * Edits three volume levels (video, music and background), each with a seek bar and a number
 * label. Every user drag goes to a FactorController, which also hears about bar release, confirm
 * and cancel. The controller comes from the host context when it implements the interface, or from
 * setController. onViewCreated reads the starting levels from the controller, and a negative level
 * hides that row. setAudioFactorHidden can also hide the music row, before or after the view
 * exists.
 */
package com.dalrivio.lite.demo.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrivio.lite.R;
import com.dalrivio.publik.fragment.BaseFragment;

/**
 * 设置内容的音量
 */
public class MusicFactorFragment extends BaseFragment {
    private ImageView cancelButton;
    private ImageView sureButton;
    private LinearLayout videoFactorLayout;
    private LinearLayout audioFactorLayout;
    private LinearLayout bgFactorLayout;
    private SeekBar videoSeekBar;
    private SeekBar audioSeekBar;
    private SeekBar bgSeekBar;
    private TextView videoValueText;
    private TextView audioValueText;
    private TextView bgValueText;
    private FactorController controller;
    /**
     * Defaults to true; onAttach overwrites it from the "hidetitle" argument, and ivTitle is shown
     * only when it is false.
     */
    private boolean hideTitle = true;
    /**
     * Remembered so that onViewCreated can hide the music row even if setAudioFactorHidden ran
     * before the view existed.
     */
    private boolean audioHidden = false;

    private void initViews() {
        cancelButton = $(R.id.ivCancel);
        sureButton = $(R.id.ivSure);
        videoFactorLayout = $(R.id.llVideoFactor);
        audioFactorLayout = $(R.id.llAudioFactor);
        bgFactorLayout = $(R.id.llBgFactor);
        videoSeekBar = $(R.id.sbarVideo);
        audioSeekBar = $(R.id.sbAudio);
        bgSeekBar = $(R.id.sbBg);
        videoValueText = $(R.id.tvVideo);
        audioValueText = $(R.id.tvAudio);
        bgValueText = $(R.id.tvBg);
        ((TextView) $(R.id.tvBottomTitle)).setText(R.string.volume);
        sureButton.setOnClickListener((view) -> onSureClick(view));
        cancelButton.setOnClickListener((view) -> onCancelClick(view));
        // Only user drags (fromUser) reach the controller, so the setProgress calls in
        // onViewCreated are not echoed back as changes. Releasing any bar calls onTrackingStopped.
        videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    controller.setVideoFactor(progress);
                    videoValueText.setText(Integer.toString(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                controller.onTrackingStopped();
            }
        });
        audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The audio bar drives the music level: it writes through setAudioFactor and
                    // reads back through getMusicFactor.
                    controller.setAudioFactor(progress);
                    audioValueText.setText(Integer.toString(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                controller.onTrackingStopped();
            }
        });
        bgSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    controller.setBgFactor(progress);
                    bgValueText.setText(Integer.toString(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                controller.onTrackingStopped();
            }
        });
    }

    private void onSureClick(View v) {
        controller.onSure();
    }

    private void onCancelClick(View v) {
        controller.onCancel();
    }

    /**
     * Stores isHide under "hidetitle", which onAttach reads from the arguments; create the
     * fragment this way so that argument is present.
     */
    public static MusicFactorFragment newInstance(boolean isHide) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("hidetitle", isHide);
        MusicFactorFragment editorFragment = new MusicFactorFragment();
        editorFragment.setArguments(bundle);
        return editorFragment;
    }

    /**
     * Before onCreateView the views are null, so only the flag is kept. Showing the row posts a
     * refresh of the bar and label from getMusicFactor, which runs on a later pass of the main
     * thread.
     */
    public void setAudioFactorHidden(boolean hidden) {
        this.audioHidden = hidden;
        if (null == audioFactorLayout) return;
        if (hidden) {
            audioFactorLayout.setVisibility(View.GONE);
        } else {
            audioFactorLayout.setVisibility(View.VISIBLE);
            audioFactorLayout.post(new Runnable() {
                @Override
                public void run() {
                    int factor = controller.getMusicFactor();
                    audioSeekBar.setProgress(factor);
                    audioValueText.setText(Integer.toString(factor));
                }
            });
        }
    }

    public void setController(FactorController controller) {
        this.controller = controller;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host implementing FactorController replaces any controller given earlier through
        // setController.
        if (context instanceof FactorController) {
            this.controller = (FactorController) context;
        }
        hideTitle = getArguments().getBoolean("hidetitle");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.velite_fragment_music_factor_layout, container, false);
        initViews();
        if (!hideTitle) {
            $(R.id.ivTitle).setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // For example, getVideoFactor() returning -1 hides the video row, while 0 shows it with
        // the bar at zero.
        int factor = controller.getVideoFactor();
        if (factor >= 0) {
            videoSeekBar.setProgress(factor);
            videoValueText.setText(Integer.toString(factor));
            videoFactorLayout.setVisibility(View.VISIBLE);
        } else {
            videoFactorLayout.setVisibility(View.GONE);
        }
        factor = controller.getBgFactor();
        if (factor >= 0) {
            bgSeekBar.setProgress(factor);
            bgValueText.setText(Integer.toString(factor));
            bgFactorLayout.setVisibility(View.VISIBLE);
        } else {
            bgFactorLayout.setVisibility(View.GONE);
        }
        factor = controller.getMusicFactor();
        if (factor >= 0) {
            audioFactorLayout.setVisibility(View.VISIBLE);
            audioSeekBar.setProgress(factor);
            audioValueText.setText(Integer.toString(factor));
        } else {
            audioFactorLayout.setVisibility(View.GONE);
        }
        // audioHidden takes precedence over a non-negative music level.
        if (audioHidden) {
            audioFactorLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Each getter returns a row's starting level, or a negative value to hide that row; each
     * setter receives the bar's progress as the user drags.
     */
    public interface FactorController {
        int getVideoFactor();

        void setVideoFactor(int factor);

        int getMusicFactor();

        void setAudioFactor(int factor);

        int getBgFactor();

        void setBgFactor(int factor);

        void onTrackingStopped();

        void onSure();

        void onCancel();
    }
}
