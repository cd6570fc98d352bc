/*
 * Volume panel. Dragging the slider reports a 0 to 100 mix factor to a VolumeListener as it moves,
 * and refreshProgress loads the current factor from that listener into the slider. The listener
 * comes from setListener or, if none was set, from the host context on attach. Both buttons and
 * the back action end by calling onSure on the listener.
 */
package com.pelvovik.demo.beats;

import android.content.Context;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.ui.ExtSeekBar2;

public class VolumeFragment extends BaseFragment {
    private ExtSeekBar2 seekBar;
    private VolumeListener listener;
    /**
     * Mix factor read by the last refreshProgress; the close button sends it back to undo drags.
     */
    private int volume;
    private View maskView;

    private void onSureClick(View v) {
        onBackPressed();
    }

    private void onCloseClick(View v) {
        // Close passes setMixFactor the value read from getMixFactor in refreshProgress rather than
        // the slider's last value. Sure leaves whatever was already sent during dragging.
        if (listener != null) {
            listener.setMixFactor(volume);
        }
        onBackPressed();
    }

    public static VolumeFragment newInstance() {
        return new VolumeFragment();
    }

    private void initView() {
        $(R.id.btnSure).setOnClickListener(v -> onSureClick(v));
        $(R.id.ivClose).setOnClickListener(v -> onCloseClick(v));
        TextView tvTitle = $(R.id.tvTitle);
        tvTitle.setText(R.string.edit_menu_volume);
        seekBar = $(R.id.sb_volume);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    if (listener != null) {
                        // Progress is scaled by the bar's max to 0 to 100; for example max 200 and
                        // progress 50 give 25. Only user drags are reported, so setProgress in
                        // refreshProgress sends nothing back.
                        int vol = (int) (progress * 1.0f / seekBar.getMax() * 100);
                        listener.setMixFactor(vol);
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
        maskView = $(R.id.mask);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_volume_new;
    }

    @Override
    public void bindViews(View view) {
        // refreshProgress needs the seekBar and maskView that initView looks up; called before
        // this, it returns without doing anything.
        initView();
        refreshProgress();
    }

    public void refreshProgress() {
        if (seekBar != null) {
            seekBar.setProportion(1);
            // With no listener there is no value to show, so only the mask is hidden and the bar
            // keeps its progress.
            if (listener == null) {
                maskView.setVisibility(View.GONE);
            } else {
                volume = listener.getMixFactor();
                // A negative value from getMixFactor shows the mask and leaves the bar's progress
                // as it was.
                if (volume < 0) {
                    maskView.setVisibility(View.VISIBLE);
                } else {
                    seekBar.setProgress(volume);
                    maskView.setVisibility(View.GONE);
                }
            }
        }
    }


    public void setListener(VolumeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host is adopted only when setListener has not already supplied a listener before
        // attach.
        if (null == listener && context instanceof VolumeListener) {
            this.listener = (VolumeListener) context;
        }
    }

    @Override
    public int onBackPressed() {
        if (null != listener) {
            listener.onSure();
        }
        return 0;
    }
}
