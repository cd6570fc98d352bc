/*
 * Edits speech and music parameters: speech volume, speed and intonation, background music volume,
 * and two step counters for music delay and text delay. Each slider listener turns its progress
 * into a field value only when the user drags it, and tapping a slider's icon resets it to a fixed
 * position. The values go to the SpeechSettingsHost only when the user taps tv_complete. Closing
 * through the fork icon or back only calls onSure. The music slider and music delay buttons are
 * blocked by checkBackgroundMusic.
 */
package com.pelvovik.demo.textToSpeech.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.ui.ExtSeekBar2;

public class SoundSettingFragment extends BaseFragment {

    /**
     * The icon that closes the panel through onBackPressed without applying changes.
     */
    private ImageView closeButton;
    private ExtSeekBar2 volumeSeek;
    private TextView volumeView;
    private ImageView volumeIcon;

    private ExtSeekBar2 speedSeek;
    private TextView speedView;
    private ImageView speedIcon;
    private ExtSeekBar2 intonationSeek;
    private TextView intonationView;
    private ImageView intonationIcon;

    private ExtSeekBar2 musicSeek;
    private TextView musicVolumeView;
    private ImageView musicIcon;
    private TextView musicDelayView;
    private TextView musicTimeView;

    private ImageView musicMinus;
    private ImageView musicPlus;

    private TextView textDelayView;
    private TextView textTimeView;

    private ImageView textMinus;
    private ImageView textPlus;

    private TextView completeButton;


    private SpeechSettingsHost listener;


    /**
     * Starting values. They are not read from the host or the sliders, so they are what gets sent
     * until a control changes them.
     */
    private int volume = 10;
    private float speed = 1;
    private float intonation = 1;
    private int musicVolume = 10;
    /**
     * Both delays count whole steps. The minus buttons keep them at zero or above, and nothing
     * caps them from above.
     */
    private int musicDelay = 0;
    private int textDelay = 0;

    /**
     * Blocked when checkBackgroundMusic reports true. Otherwise the delay drops by one and is
     * clamped, so 0 goes to -1 and back to 0.
     */
    private void onMusicMinus(View v) {
        if (checkBackgroundMusic()) return;
        musicDelay--;
        if (musicDelay < 0) {
            musicDelay = 0;
        }
        refreshLabels();
    }

    private void onMusicPlus(View v) {
        if (checkBackgroundMusic()) return;
        musicDelay++;
        refreshLabels();
    }

    /**
     * Text delay is not gated on background music, unlike the music delay.
     */
    private void onTextMinus(View v) {
        textDelay--;
        if (textDelay < 0) {
            textDelay = 0;
        }
        refreshLabels();
    }

    private void onTextPlus(View v) {
        textDelay++;
        refreshLabels();
    }

    /**
     * The settings are passed to the host before onBackPressed calls onSure.
     */
    private void onCompleteClick(View v) {
        applyChanges();
        onBackPressed();
    }


    /**
     * Takes no arguments; the empty Bundle only gives the fragment a non-null argument set.
     */
    public static SoundSettingFragment newInstance() {
        Bundle args = new Bundle();
        SoundSettingFragment fragment = new SoundSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void setupListeners() {
        closeButton.setOnClickListener(v -> onCloseClick(v));
        volumeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {
                if (byUser) {
                    // The int cast truncates: progress 100 gives 10, progress 55 gives 5.5 and
                    // then 5, and progress 0 to 9 gives 0.
                    volume = (int) (progress / 100f * 10);
                    volumeView.setText(volume + "");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        speedSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {
                if (byUser) {
                    // Progress is mapped to tenths plus 0.1: 0 gives 0.1, 9 gives 1.0 and 14 gives
                    // 1.5. The value keeps two decimals, but the label shows one.
                    speed = progress * 1.0f / 10 + 0.1f;
                    speed = roundTwoDecimals(speed);
                    speedView.setText(String.format("%.1f", speed));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        intonationSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {
                if (byUser) {
                    // Progress 50 gives 0.5, and 123 gives 1.23, which the label shows as 1.2.
                    intonation = progress * 1.0f / 100;
                    intonation = roundTwoDecimals(intonation);
                    intonationView.setText(String.format("%.1f", intonation));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        musicSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {
                if (byUser) {
                    // When blocked, the slider snaps back to 100 and musicVolume keeps its old
                    // value. setProgress from code reports byUser as false, so the listener does
                    // not run its logic again.
                    if (checkBackgroundMusic()) {
                        musicSeek.setProgress(100);
                        return;
                    }
                    musicVolume = (int) (progress / 100f * 10);
                    musicVolumeView.setText(musicVolume + "");
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        volumeIcon.setOnClickListener(v -> onVolumeReset(v));
        speedIcon.setOnClickListener(v -> onSpeedReset(v));
        intonationIcon.setOnClickListener(v -> onIntonationReset(v));
        musicIcon.setOnClickListener(v -> onMusicReset(v));
        musicMinus.setOnClickListener(v -> onMusicMinus(v));
        musicPlus.setOnClickListener(v -> onMusicPlus(v));
        textMinus.setOnClickListener(v -> onTextMinus(v));
        textPlus.setOnClickListener(v -> onTextPlus(v));
        completeButton.setOnClickListener(v -> onCompleteClick(v));
    }

    /**
     * Returns true, after showing the alert, when the host's isBackground() is true. Every caller
     * then stops without changing anything.
     */
    private boolean checkBackgroundMusic() {
        if (listener.isBackground()) {
            showAlert(getResources().getString(R.string.vemultitrack_please_add_background_music));
            return true;
        }
        return false;
    }

    /**
     * Sends all six values in one call. Nothing here checks their ranges beyond what the controls
     * produce.
     */
    private void applyChanges() {
        if (listener != null) {
            listener.setSpeechParams(volume, speed, intonation, musicVolume, musicDelay, textDelay);
        }
    }

    /**
     * Each delay fills a string resource placeholder for its sentence and also appears as a bare
     * number. This runs at setup and after each step.
     */
    private void refreshLabels() {
        musicDelayView.setText(getString(R.string.vemultitrack_tts_after_the_text_broadcast,musicDelay));
        musicTimeView.setText(musicDelay + "");
        textDelayView.setText(getString(R.string.vemultitrack_tts_ater_background_music,textDelay));
        textTimeView.setText(textDelay + "");
    }

    private void initView() {
        closeButton = $(R.id.iv_fork);

        volumeSeek = $(R.id.sb_volume);
        volumeView = $(R.id.tv_volume);
        volumeIcon = $(R.id.iv_volume);
        speedSeek = $(R.id.sb_speaking_speed);
        speedView = $(R.id.tv_speaking_speed);
        speedIcon = $(R.id.iv_speaking_speed);
        intonationSeek = $(R.id.sb_anchor_intonation);
        intonationView = $(R.id.tv_anchor_intonation);
        intonationIcon = $(R.id.iv_anchor_intonation);
        musicSeek = $(R.id.sb_music);
        musicVolumeView = $(R.id.tv_music);
        musicIcon = $(R.id.iv_music);
        musicDelayView = $(R.id.tv_delay_music);
        musicTimeView = $(R.id.tv_music_time);
        musicMinus = $(R.id.iv_music_jian);
        musicPlus = $(R.id.iv_music_jia);
        textDelayView = $(R.id.tv_delay_text);
        textTimeView = $(R.id.tv_text_time);
        textMinus = $(R.id.iv_text_jian);
        textPlus = $(R.id.iv_text_jia);
        completeButton = $(R.id.tv_complete);

        // Listeners are attached first, then the labels are filled with the starting delays, which
        // are 0.
        setupListeners();
        refreshLabels();
    }

    private void onCloseClick(View v) {
        onBackPressed();
    }

    private void onVolumeReset(View v) {
        // Derived with the same formula as dragging: progress 100 gives volume 10.
        volumeSeek.setProgress(100);
        volume = (int) (volumeSeek.getProgress() / 100f * 10);
        volumeView.setText(volume + "");
    }

    private void onSpeedReset(View v) {
        // Progress 9 gives 0.9 + 0.1, shown as 1.0. Unlike dragging, this path does not pass
        // through roundTwoDecimals.
        speedSeek.setProgress(9);
        speed = speedSeek.getProgress() * 1.0f / 10 + 0.1f;
        speedView.setText(String.format("%.1f",speed));
    }

    private void onIntonationReset(View v) {
        // Progress 50 gives intonation 0.5, which differs from the field's starting value of 1.
        intonationSeek.setProgress(50);
        intonation = intonationSeek.getProgress() * 1.0f / 100;
        intonationView.setText(String.format("%.1f",intonation));

    }

    private void onMusicReset(View v) {
        musicSeek.setProgress(100);
        // Progress 100 gives music volume 10. This reset is not gated by checkBackgroundMusic.
        musicVolume = (int) (musicSeek.getProgress() / 100f * 10);
        musicVolumeView.setText(musicVolume + "");
    }

    /**
     * Rounds to two decimals by scaling by 100, rounding with Math.round and scaling back: 1.236
     * becomes 123.6, then 124, then 1.24.
     */
    float roundTwoDecimals(float num) {
        //四舍五入
        return (long) (Math.round(num * 100)) / (float) 100;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement SpeechSettingsHost, or this cast throws
        // ClassCastException. No arguments are read.
        this.listener = (SpeechSettingsHost) context;
    }

    /**
     * Notifies the host and returns -1 without calling the base class. The edited values are not
     * applied on this path.
     */
    @Override
    public int onBackPressed() {
        if (listener != null) {
            listener.onSure();
        }
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Inflates the sound settings layout whose view IDs initView looks up.
        this.rootView = inflater.inflate(R.layout.fragment_sound_setting, container, false);
        return this.rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Controls are looked up and wired only after the view exists.
        initView();
    }
}
