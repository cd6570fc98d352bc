/*
 * Panel with two seek bars that adjust an in value and an out value through a PointAdjustListener,
 * scaled against a maximum read from that listener. Dragging sends live onMove calls with -1 in
 * the other slot, and releasing a bar calls onRefresh. Leaving the panel always calls onSure.
 * Close first restores the values read when the panel opened, while confirm keeps the current
 * ones. The listener comes from setListener or setCallback, or else from the host context in
 * onAttach, and bindViews reads it once to set up the bars.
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
import com.tradplus.ads.PointAdjustListener;

public class DiluteFragment extends BaseFragment {
    private PointAdjustListener callback;
    /**
     * Values read in bindViews, sent back by the close button.
     */
    private float volumeIn;
    private float volumeOut;
    /**
     * Upper bound of both bars. It is lowered to the first value from callback.getValues() but never
     * raised above 10.
     */
    private float maxVolume = 10;

    // Restores the values read when the panel was opened
    private void onCloseClick(View v) {
        callback.onMove(volumeIn, volumeOut);
        onBackPressed();
    }

    private void onSureClick(View v) {
        onBackPressed();
    }

    public static DiluteFragment newInstance() {
        return new DiluteFragment();
    }

    public void setListener(PointAdjustListener listener) {
        this.callback = listener;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_beats_dilute;
    }

    @Override
    public void bindViews(View mContentView) {
        $(R.id.ivClose).setOnClickListener(this::onCloseClick);
        $(R.id.btnSure).setOnClickListener(this::onSureClick);
        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_dilute);
        ExtSeekBar2 sbIn = $(R.id.sb_volume_in);
        ExtSeekBar2 sbOut = $(R.id.sb_volume_out);
        sbIn.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && callback != null) {
                    // Scales the bar position to the volume range, e.g. maxVolume 5 and progress
                    // 40 give 2.0.
                    float value = maxVolume * progress / 100;
                    callback.onMove(value, -1);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (callback != null) {
                    callback.onRefresh();
                }
            }
        });
        sbOut.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser && callback != null) {
                    float value = maxVolume * progress / 100;
                    callback.onMove(-1, value);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (callback != null) {
                    callback.onRefresh();
                }
            }
        });
        if (callback != null) {
            float[] values = callback.getValues();
            // values[0] is the maximum, and values[1] and values[2] are the in and out values.
            // Arrays with fewer than three entries leave the defaults in place.
            if (values != null && values.length > 2) {
                maxVolume = Math.min(values[0], 10);
                // e.g. a maximum of 5 gives a proportion of 20, and a maximum of 10 gives 10.
                sbIn.setProportion(100f / maxVolume);
                sbOut.setProportion(100f / maxVolume);
                volumeIn = values[1];
                volumeOut = values[2];
                // e.g. volumeIn 2.5 with maxVolume 5 and a bar max of 100 gives progress 50.
                sbIn.setProgress((int) (volumeIn / maxVolume * sbIn.getMax()));
                sbOut.setProgress((int) (volumeOut / maxVolume * sbIn.getMax()));
            }
        }
    }

    public void setCallback(PointAdjustListener callback) {
        this.callback = callback;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A listener set before attach takes priority over the host context.
        if (callback == null && context instanceof PointAdjustListener) {
            callback = (PointAdjustListener) context;
        }
    }

    @Override
    public int onBackPressed() {
        // Every exit path ends in onSure, including close after it has restored the original
        // values.
        callback.onSure();
        return 0;
    }
}
