/*
 * Shows six ratio buttons for the matting screen, highlights the one picked and passes its ratio
 * to the hosting activity through MattingCallback.setProgress. The activity is taken as the host
 * in onAttach. A tap stores checkedId, redraws the highlight and then tells the host, and each
 * newly built view restores its highlight from checkedId.
 */
package com.dalrivio.lite.demo.matting.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.dalrivio.lite.R;
import com.dalrivio.lite.demo.matting.MattingCallback;
import com.dalrivio.publik.fragment.BaseFragment;

/**
 * The matting screen's picture ratio panel: the original ratio (0) or 1:1, 16:9, 9:16, 3:4, 4:3;
 * the ratio picked goes to the host at once.
 */
public class KeyingProportionFragment extends BaseFragment {
    /**
     * IDS and RATIOS are parallel. The button at index i stands for RATIOS[i], so rbProportion169
     * at index 2 sends 16/9f (about 1.78) and the original button sends 0.
     */
    private static final int[] IDS = {R.id.rbProportionOri, R.id.rbProportion1x1, R.id.rbProportion169,
            R.id.rbProportion916, R.id.rbProportion34, R.id.rbProportion43};
    private static final float[] RATIOS = {0, 1, 16 / 9f, 9 / 16f, 3 / 4f, 4 / 3f};

    private MattingCallback host;
    private int checkedId = R.id.rbProportionOri;

    public static KeyingProportionFragment newInstance() {
        KeyingProportionFragment fragment = new KeyingProportionFragment();
        fragment.setArguments(new Bundle());
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity must implement MattingCallback, or this cast throws ClassCastException.
        host = (MattingCallback) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.velite_keying_proportion_layout, container, false);
        for (int id : IDS) {
            $(id).setOnClickListener(this::onRatioClick);
        }
        showChecked();
        return rootView;
    }

    private void onRatioClick(View v) {
        // A tap on the button already checked returns here, so the host hears a ratio only when it
        // changes.
        if (v.getId() == checkedId) {
            return;
        }
        checkedId = v.getId();
        showChecked();
        for (int i = 0; i < IDS.length; i++) {
            if (IDS[i] == checkedId) {
                host.setProgress(RATIOS[i]);
            }
        }
    }

    private void showChecked() {
        for (int id : IDS) {
            $(id).setSelected(id == checkedId);
        }
    }
}
