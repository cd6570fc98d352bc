/*
 * Binds a name label and a volume seek bar to the host's current sound, writing changes the user
 * makes on the seek bar back as the mix factor.
 */
package com.pelvovik.demo.beats;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.ui.ExtSeekBar2;
import com.tradplus.ads.SoundInfoProvider;

/**
 * Shows the current sound's name and mix volume. It reads and writes the host's SoundInfo through
 * listener.getSoundInfo().
 */
public class MusicEditFragment extends BaseFragment {
    private ExtSeekBar2 volumeSeekBar;
    private TextView musicNameView;
    public static MusicEditFragment newInstance() {
        return new MusicEditFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_beats_music;
    }

    @Override
    public void bindViews(View view) {
        initView();
        updateViews();
    }
    private void initView() {
        musicNameView = $(R.id.tvMusicName);
        volumeSeekBar = $(R.id.sb_volume);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are written, so the setProgress call in updateViews does not
                // write back the value it just read.
                if (fromUser) {
                    SoundInfo soundInfo = listener.getSoundInfo();
                    if (soundInfo != null) {
                        soundInfo.setMixFactor(progress);
                    }
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
    }

    public void updateViews(){
        // Skipped until the fragment is attached and added; bindViews calls this once after the
        // views are found, and a null sound leaves the views as they are.
        if(listener != null&& isAdded()){
            SoundInfo soundInfo = listener.getSoundInfo();
            if(soundInfo != null){
                volumeSeekBar.setProgress(soundInfo.getMixFactor());
                musicNameView.setText(soundInfo.getName());
            }
        }
    }
    /**
     * Set in onAttach from the host context; null before attach.
     */
    private SoundInfoProvider listener;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Object parent = context;
        // The host must implement SoundInfoProvider, or this cast throws ClassCastException.
        listener = (SoundInfoProvider)parent;
    }

    @Override
    public int onBackPressed() {
        return -1;
    }
}
