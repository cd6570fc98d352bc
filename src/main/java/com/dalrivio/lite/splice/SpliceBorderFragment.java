/*
 * Edits the splice border: a seek bar maps the host's border scale, which stays between 0.85 and
 * 1.0, onto progress 0 to 100, and a color strip plus a reset button set the background color.
 * Both controls read their starting values from the SpliceHost activity when the view is created
 * and write every change straight back to it, so the host owns all the state.
 */
package com.dalrivio.lite.splice;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.annotation.Nullable;

import com.dalrivio.lite.R;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.ui.ColorDragScrollView;
import com.dalrivio.publik.ui.ColorPicker;

/**
 * 边框
 *
 */
public class SpliceBorderFragment extends BaseFragment {
    private SeekBar borderSeekBar;
    private ColorDragScrollView colorScrollView;

    /**
     * Lower end of the border scale. Progress 100 maps to this value and progress 0 maps to 1.0.
     */
    private final float minScale = 0.85f;// 最小值

    private SpliceHost callback;

    public static SpliceBorderFragment newInstance() {
        Bundle args = new Bundle();
        SpliceBorderFragment fragment = new SpliceBorderFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement SpliceHost, or this cast throws ClassCastException.
        callback = (SpliceHost) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.veliteuisdk_fragment_splice_border_layout, container, false);
        borderSeekBar = findView(R.id.sbBorder);
        colorScrollView = findView(R.id.scrollColorPicker);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This is the inverse of the listener's mapping, truncated to int. A scale of 1.0 gives 0,
        // 0.85 gives 100, and 0.925 gives about 50.
        int progress = (int) ((1 - (callback.getBorderScale() - minScale) / (1.0f - minScale)) * 100);
        // Progress is restored before the listener is attached, so restoring it does not send a
        // value back through setBorderScale.
        borderSeekBar.setProgress(progress);
        borderSeekBar.setOnSeekBarChangeListener(seekBarListener);

        colorScrollView.setColorChangedListener(new ColorPicker.ColorChangeListener() {
            @Override
            public void getColor(int color, int index) {
                callback.setBackgroundColor(color);
            }
        });
        colorScrollView.setChecked(callback.getBackgroundColor());
        findView(R.id.ivColorDefault).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset selects opaque white in the strip and also sends it to the host directly.
                int color = Color.parseColor("#FFFFFF");
                colorScrollView.setChecked(color);
                callback.setBackgroundColor(color);
            }
        });

    }

    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags are applied, so setProgress calls made in code write no scale back.
            // For example, progress 40 gives 40 × 0.15 = 6, so the scale becomes 1 − 0.06 = 0.94.
            if (fromUser) {
                float process = progress * (1.0f - minScale);
                callback.setBorderScale(1.0f - process / 100);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    };


}
