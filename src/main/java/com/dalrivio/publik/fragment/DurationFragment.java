/*
 * Lets the user pick a duration between 0.1 and 8.0 seconds on a ruler seek bar of 100 steps,
 * starting from the scene's duration, or from 0.1 s when there is no scene. The seek callbacks
 * convert progress to seconds: start and drag only update the label, and the end of a drag stores
 * the value in duration.
 */
package com.dalrivio.publik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.alvaza.models.Scene;
import com.dalrivio.publik.R;
import com.dalrivio.publik.ui.RulerSeekbar;

import java.text.DecimalFormat;

/**
 * 时长编辑界面fragment
 *
 */
public class DurationFragment extends BaseFragment {

    private float duration;
    private Scene scene;
    private CheckBox applyAllCheckBox;
    private TextView durationText;
    private RulerSeekbar rulerSeekbar;
    private boolean applied = false;
    private ImageView cancelButton;
    private ImageView sureButton;
    private String tag = "DurationFragment";

    private TextView titleText;
    /**
     * Offset and span of the scale: progress 0 maps to 0.1 s and full progress to 0.1 + 7.9 = 8.0
     * s.
     */
    private final float minDuration = 0.1f, maxDuration = 7.9f;
    private RulerSeekbar.OnSeekListener seekListener = new RulerSeekbar.OnSeekListener() {
        @Override
        public void onSeekStart(float position, int max) {
            showDuration(progressToDuration(position,max));
        }

        @Override
        public void onSeeking(float position, int max) {
            showDuration(progressToDuration(position,max));
        }

        @Override
        public void onSeekEnd(float position, int max) {
            // Only the end of a drag stores the value; during the drag just the label follows.
            duration = progressToDuration(position,max);
        }
    };
    /**
     * Two decimals, e.g. 2.5 shows as 2.50 and 0.1 as 0.10.
     */
    private final DecimalFormat durationFormat = new DecimalFormat("##0.00");

    private void showDuration(float duration) {
        durationText.setText(durationFormat.format(duration) + "秒");
    }

    private void initView(){
        applyAllCheckBox = $(R.id.cbDurationApplyToAll);
        durationText = $(R.id.tvCurDuration);
        rulerSeekbar = $(R.id.dragViewDuration);

        rulerSeekbar.setOnSeekListener(seekListener);
        rulerSeekbar.setMax(100);
        // Posted so that it runs after onCreateView has assigned duration, which happens only
        // after initView returns.
        rulerSeekbar.post(new Runnable() {
            @Override
            public void run() {
                showDuration(duration);
                rulerSeekbar.setProgress(durationToProgress(duration,rulerSeekbar.getMax()));
            }
        });
        titleText = $(R.id.tvBottomTitle);
        titleText.setText(R.string.photo_duration);
        cancelButton = $(R.id.ivCancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        sureButton = $(R.id.ivSure);
        sureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle bundle) {
        rootView = inflater.inflate(R.layout.vepub_fragment_duration,container,false);
        initView();
        // Without a scene, start at the minimum duration.
        duration = scene != null ? scene.getDuration() : minDuration;
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Inverse of progressToDuration: with max 100, 2.0 s gives 100 × 1.9 / 7.9 ≈ 24.05.
     */
    private float durationToProgress(float curDuration, int max) {
        return (max) * (curDuration - minDuration) / maxDuration;
    }

    /**
     * With max 100, progress 24.05 gives 24.05 × 7.9 / 100 + 0.1 ≈ 2.0 s, and progress 0 gives the
     * 0.1 s minimum.
     */
    private float progressToDuration(float position,int max) {
        return position * maxDuration / max + minDuration;
    }
}
