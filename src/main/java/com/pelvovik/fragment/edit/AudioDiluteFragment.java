/*
 * Lets the user set how long an audio clip fades in and out with two sliders, reading slider
 * progress as a percentage of maxFadeDuration. The host activity is captured as EditorHost in
 * onAttach, and the sound arrives through setSoundInfo. That call may come before or after the
 * view exists, so both setSoundInfo and initView copy the sound's current fades onto the sliders.
 * Each drag by the user writes the new fade into the SoundInfo and refreshes the host preview.
 * Leaving through onBackPressed or the confirm button closes the saved step and exits edit mode.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.ui.ExtSeekBar2;
import com.alvaza.Music;

public class AudioDiluteFragment extends BaseFragment {
    public static AudioDiluteFragment newInstance() {
        return new AudioDiluteFragment();
    }
    private ExtSeekBar2 volumeInSeekBar;
    private ExtSeekBar2 volumeOutSeekBar;
    /**
     * Upper end of both sliders: the music's duration when it is under 10, otherwise 10. The
     * default of 10 holds until a sound with music is set.
     */
    private float maxFadeDuration = 10;
    private EditorHost editListener;
    /**
     * While this is null, slider moves change nothing and stopping a drag does not touch the
     * host's editing state.
     */
    private SoundInfo soundInfo;
    private boolean isPad = false;
    /**
     * Set on the first touch of either slider and cleared only in onBackPressed.
     */
    private boolean isTracking = false;

    /**
     * Must run after rootView is inflated, because $ searches rootView.
     */
    private void initView(){
        volumeInSeekBar = $(R.id.sb_volume_in);
        volumeOutSeekBar = $(R.id.sb_volume_out);
        volumeInSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (soundInfo != null) {
                        // Example: a range of 10 at progress 35 gives a fade of 3.5; a clip of
                        // length 4 at progress 50 gives 2.
                        soundInfo.setAudioFadeIn(maxFadeDuration * progress / 100F);
                        editListener.refreshPreview();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // isTracking is shared by both sliders. Only the first touch of either one saves
                // an undo step, and onBackPressed closes it with saveDraft(4).
                if (!isTracking) {
                    isTracking = true;
                    editListener.getParamHandler().saveStep(context.getString(R.string.prompt_adjust), 4);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (soundInfo != null) {
                    // Only the host's editing flag changes here, because each intermediate
                    // progress value has already been written and previewed.
                    editListener.setEditing(false);
                }
            }

        });
        volumeOutSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (soundInfo != null) {
                        soundInfo.setAudioFadeOut(maxFadeDuration * progress / 100F);
                        editListener.refreshPreview();
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (!isTracking) {
                    isTracking = true;
                    editListener.getParamHandler().saveStep(context.getString(R.string.prompt_adjust), 4);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (soundInfo != null) {
                    editListener.setEditing(false);
                }
            }

        });
        if (soundInfo != null&&soundInfo.getMusic()!=null) {
            Music music = soundInfo.getMusic();
            // A clip shorter than 10 cannot fade for longer than itself, so a clip of duration 6
            // gives a range of 0 to 6.
            if (music.getDuration() < 10) {
                maxFadeDuration = music.getDuration();
            } else {
                maxFadeDuration = 10;
            }
            // The value is 100 divided by the range, e.g. 10 for a range of 10 and 25 for a range
            // of 4.
            volumeInSeekBar.setProportion(100F / maxFadeDuration);
            volumeOutSeekBar.setProportion(100F / maxFadeDuration);
            // Inverse of the listener mapping, truncated by the int cast: a fade of 2.5 over a
            // range of 10 with a max of 100 gives progress 25.
            volumeInSeekBar.setProgress((int) (soundInfo.getAudioFadeIn() / maxFadeDuration * volumeInSeekBar.getMax()));
            volumeOutSeekBar.setProgress((int) (soundInfo.getAudioFadeOut() / maxFadeDuration * volumeInSeekBar.getMax()));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the activity is not an EditorHost; BaseFragment.onAttach
        // has already run and may have queued this fragment's removal.
        editListener = (EditorHost) context;
    }

    public void setSoundInfo(SoundInfo info) {
        this.soundInfo = info;
        // Before the view exists, only the field is stored, and initView applies it later.
        if(soundInfo != null && volumeInSeekBar != null) {
            Music music = soundInfo.getMusic();
            if (music != null) {
                // Same cap as initView, written with Math.min.
                maxFadeDuration = Math.min(music.getDuration(), 10);
                volumeInSeekBar.setProportion(100F / maxFadeDuration);
                volumeOutSeekBar.setProportion(100F / maxFadeDuration);
                volumeInSeekBar.setProgress((int) (soundInfo.getAudioFadeIn() / maxFadeDuration * volumeInSeekBar.getMax()));
                volumeOutSeekBar.setProgress((int) (soundInfo.getAudioFadeOut() / maxFadeDuration * volumeInSeekBar.getMax()));
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Pad and phone layouts must both contain every id looked up here and in initView.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if(isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_audio_dilute, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_audio_dilute, container, false);
        }
        // The confirm button takes the same exit path as the back key, so the draft is saved
        // either way.
        $(R.id.btnSure).setOnClickListener(v -> {
            onBackPressed();
        });
        ((TextView)$(R.id.tvTitle)).setText(R.string.edit_menu_dilute);
        initView();
        return rootView;
    }

    @Override
    public int onBackPressed() {
        // saveDraft runs only when saveStep ran, pairing one draft with the one step saved during
        // this visit.
        if(isTracking){
            editListener.getParamHandler().saveDraft(4);
        }
        isTracking = false;
        editListener.exitEdit(false);
        return -1;
    }
}
