/*
 * Shows two volume bars, one for the original sound and one for music. They are filled from
 * callback.getVolumes() when the view is created, and each user drag is reported back to the
 * callback as a 0 to 100 value. A negative entry, or no callback at all, covers the matching bar
 * with its mask. The callback must be set before onCreateView for the bars to show values, and
 * back navigation is passed to callback.onClickSure.
 */
package com.pelvovik.demo.text.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.ui.ExtSeekBar2;

/**
 * 音量设置
 *
 */
public class VolumeFragment extends BaseFragment {

    private VolumeCallback callback;
    private ExtSeekBar2 originalSeekBar;
    private ExtSeekBar2 musicSeekBar;
    private View originalMask;
    private View musicMask;

    /**
     * Looks up the views first, so the masks and bars exist before they are shown, hidden or
     * filled.
     */
    private void refreshVolumes(){
        initView();
        if (callback == null){
            musicMask.setVisibility(View.VISIBLE);
            originalMask.setVisibility(View.VISIBLE);
        } else {
            // Index 0 holds the original volume and index 1 the music volume, each as a percent.
            // For example, 50 on a bar with a max of 1000 sets progress 500.
            int[] volumes = callback.getVolumes();
            if (volumes[0] < 0) {
                originalMask.setVisibility(View.VISIBLE);
            } else {
                originalMask.setVisibility(View.GONE);
                originalSeekBar.setProgress((int) ((volumes[0] * 1.0f / 100) * originalSeekBar.getMax()));
            }
            if (volumes[1] < 0) {
                musicMask.setVisibility(View.VISIBLE);
            } else {
                musicMask.setVisibility(View.GONE);
                musicSeekBar.setProgress((int) ((volumes[1] * 1.0f / 100) * musicSeekBar.getMax()));
            }
        }
    }

    public static VolumeFragment newInstance(){
        return  new VolumeFragment();
    }

    private void initView(){
        originalMask = $(R.id.mask_original);
        musicMask = $(R.id.mask_music);

        originalSeekBar = $(R.id.bar_original);
        originalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser){
                    // Progress becomes a percent truncated to an int, so progress 333 of 1000
                    // sends 33. Progress set in code is not reported back.
                    float v = 100.0f * ((progress * 1.0f) / seekBar.getMax());
                    if (callback!=null){
                        callback.setOriginalVolume((int) v);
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

        musicSeekBar = $(R.id.bar_music);
        musicSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser){
                    // Same conversion as the original bar, reported as the music volume.
                    float v = 100 * ((progress * 1.0f) / seekBar.getMax());
                    if (callback!=null){
                        callback.setMusicVolume((int) v);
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
    }

    public void setCallback(VolumeCallback callback) {
        this.callback = callback;
    }

    @Override
    public int onBackPressed() {
        // Returns -1 when the callback takes over closing; otherwise the base behaviour applies.
        if (callback!=null) {
            callback.onClickSure();
            return -1;
        }
        return super.onBackPressed();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vemultitrack_fragment_anim_volume, container, false);
        refreshVolumes();
        return rootView;
    }

    public interface VolumeCallback {
        int[] getVolumes();

        void setOriginalVolume(int value);
        void setMusicVolume(int value);
        void onClickSure();
    }
}
