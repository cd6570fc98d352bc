/*
 * Lets the user pick a playback speed from 0.25x to 4x on a 100-step ruler seekbar and reports it
 * through a SpeedListener. A caller seeds the starting speed with setSpeed, which fills both the
 * original and the current value. Seek events then overwrite only the current value, refresh the
 * label and send previews to the listener. Confirm passes on the current value, while cancel
 * passes back the original one, asking first through a dialog when the two differ.
 */
package com.dalrivio.publik.fragment;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalrivio.publik.R;
import com.dalrivio.publik.ui.RulerSeekbar;
import com.dalrivio.publik.utils.DialogToastHelper;

import java.text.DecimalFormat;

/**
 *
 * speed setting fragment
 */
public class SpeedFragment extends BaseFragment {
    private RulerSeekbar rulerSeekbar;
    private TextView speedText;
    /**
     * originalSpeed is what cancel restores; currentSpeed follows the seekbar and is what confirm
     * reports.
     */
    private float originalSpeed, currentSpeed;

    private SpeedListener speedListener;

    public static SpeedFragment newInstance() {
        Bundle bundle = new Bundle();
        SpeedFragment fragment = new SpeedFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_speed, parent, false);
        initViews();
        initSeekbar();
        return rootView;
    }

    private void initSeekbar() {
        // The same 100 is passed to speedToProgress in the delayed runnable and in setSpeed, so
        // all three must change together.
        rulerSeekbar.setMax(100);
        // The runnable reads originalSpeed when it runs 200 ms later, so a setSpeed call made
        // before the view existed, which only stored the fields, still positions the thumb then.
        rulerSeekbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                updateSpeedText();
                rulerSeekbar.setProgress(speedToProgress(originalSpeed, 100));
            }
        }, 200);
        rulerSeekbar.setOnSeekListener(new RulerSeekbar.OnSeekListener() {
            @Override
            public void onSeekStart(float progress, int max) {
                // Touch-down updates the label but sends no preview.
                currentSpeed = progressToSpeed(progress, max);
                updateSpeedText();
            }

            @Override
            public void onSeeking(float progress, int max) {
                currentSpeed = progressToSpeed(progress, max);
                updateSpeedText();
                if (speedListener != null) {
                    // isFinish is false for every intermediate position while dragging.
                    speedListener.onPreview(currentSpeed, false);
                }
            }

            @Override
            public void onSeekEnd(float progress, int max) {
                currentSpeed = progressToSpeed(progress, max);
                updateSpeedText();
                if (speedListener != null) {
                    // isFinish is true once, when the gesture ends.
                    speedListener.onPreview(currentSpeed, true);
                }
            }
        });
    }

    private void initViews() {
        rulerSeekbar = findView(R.id.rs_speed);
        speedText = findView(R.id.tv_speed);
        TextView textView = findView(R.id.tvBottomTitle);
        textView.setText(getString(R.string.preview_speed));
        findView(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the speed moved away from the original, the user is asked before the change
                // is discarded; otherwise the original is handed back at once.
                if (originalSpeed != currentSpeed) {
                    showCancelDialog();
                } else {
                    if (speedListener != null) {
                        speedListener.onCancel(originalSpeed);
                    }
                }
            }
        });
        findView(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (speedListener != null) {
                    speedListener.onConfirm(currentSpeed);
                }
            }
        });
    }

    public void setSpeed(float originalSpeed) {
        this.originalSpeed = originalSpeed;
        this.currentSpeed = originalSpeed;
        // Before onCreateView the seekbar is still null, so only the fields are stored and the
        // delayed runnable in initSeekbar applies them later.
        if (rulerSeekbar != null) {
            rulerSeekbar.setProgress(speedToProgress(originalSpeed, 100));
            updateSpeedText();
        }
    }

    private void updateSpeedText() {
        // The pattern always shows two decimals and at least one integer digit, so 1.5 displays as
        // x1.50.
        String speedStr = new DecimalFormat("##0.00").format(
                currentSpeed);
        speedText.setText("x" + speedStr);
    }

    /**
     * Each quarter of the bar covers one speed band, each twice as wide as the last: 0.25–0.5,
     * 0.5–1, 1–2 and 2–4, linear within the band. max / 4 is integer division, 25 for max 100. For
     * speed 1.5 the third band gives (1.5 − 1) · 25 / 1 + 50 = 62.5.
     */
    private float speedToProgress(float speed, int max) {
        float progress = 0;
        if (speed < 0.5f) {
            progress = (speed - 0.25f) * (max / 4) / (0.5f - 0.25f);
        } else if (speed < 1.0f) {
            progress = (speed - 0.5f) * (max / 4) / (1.0f - 0.5f) + (max / 4);
        } else if (speed < 2.0f) {
            progress = (speed - 1.0f) * (max / 4) / (2.0f - 1.0f) + (max / 2);
        } else {
            progress = (speed - 2.0f) * (max / 4) / (4.0f - 2.0f) + (max * 3 / 4);
        }
        return progress;
    }

    /**
     * Inverse of speedToProgress, where k is the width of the band in speed units. Progress 62.5
     * gives (62.5 − 50) · 1 / 25 + 1 = 1.5, and progress 100 gives (100 − 75) · 2 / 25 + 2 = 4.0.
     */
    private float progressToSpeed(float progress, int max) {
        float speed = 0;
        if (progress < (max / 4)) {
            float k = 0.25f;
            speed = (progress * k / (max / 4)) + 0.25f;
        } else if (progress < (max / 2)) {
            float k = 0.5f;
            speed = ((progress - (max / 4)) * k / (max / 4)) + 0.5f;
        } else if (progress < (max * 3 / 4)) {
            float k = 1.0f;
            speed = ((progress - max / 2) * k / (max / 4)) + 1.0f;
        } else {
            float k = 2.0f;
            speed = ((progress - max * 3 / 4) * k / (max / 4)) + 2.0f;
        }
        return speed;
    }

    // When speed is adjusted and click the cancel button, show a hint.
    public void showCancelDialog() {
        // The negative button's listener does nothing, so the adjusted speed stays. The positive
        // button reports the original speed through onCancel and then dismisses the dialog.
        DialogToastHelper.buildTwoButtonDialog(context, context.getString(R.string.dialog_tips),
                        context.getString(R.string.cancel_all_changed), context.getString(R.string.cancel),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                            }
                        }, context.getString(R.string.sure), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (speedListener != null) {
                            speedListener.onCancel(originalSpeed);
                        }
                        dialogInterface.dismiss();
                    }
                }, false, null)
                .show();
    }

    /**
     * The listener may stay null; every callback site checks it before calling.
     */
    public void setSpeedListener(SpeedListener speedListener) {
        this.speedListener = speedListener;
    }

    public interface SpeedListener {
        /**
         * Callback speed & seekbar reset on current speed value.
         *
         * @param speed current seekbar value.
         */
        void onCancel(float speed);

        /**
         * Preview video at special speed value
         *
         * @param speed current seekbar value.
         * @param isFinish true when the finger is lifted.
         */
        void onPreview(float speed, boolean isFinish);

        /**
         * Callback when user confirms seekbar value.
         *
         * @param speed current seekbar value.
         */
        void onConfirm(float speed);
    }
}
