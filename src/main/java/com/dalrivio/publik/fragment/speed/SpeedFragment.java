/*
 * Sets a constant playback speed: a ruler seekbar picks the value, two labels show the original
 * and the resulting duration, and a checkbox chooses whether pitch is kept. Seek events and pitch
 * toggles are forwarded to a SpeedChangeListener, with a flag that is true only for a final value.
 * The listener must be set before onCreateView for the source duration to be read. setSpeed may be
 * called before or after the view exists, and the initial value is applied through a posted
 * runnable.
 */
package com.dalrivio.publik.fragment.speed;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.tradplus.ads.SpeedChangeListener;
import com.dalrivio.publik.R;
import com.dalrivio.publik.EditorHost;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.ui.speed.RulerSeekbar;
import com.pelvovik.utils.TimeUtils;

import java.text.DecimalFormat;

public class SpeedFragment extends BaseFragment {
    private SpeedChangeListener mListener;
    private RulerSeekbar seekbar;
    private TextView speedText;
    /**
     * Two decimals, e.g. 1.5 shows as "x1.50".
     */
    private DecimalFormat oneFormat = new DecimalFormat("##0.00");
    private EditorHost editorHost;
    /**
     * Live seekbar value; mPitchSpeed keeps the value given to setSpeed, which is used to place
     * the seekbar at first.
     */
    private float mSpeed;
    private TextView duration;
    private TextView speedDuration;
    /**
     * Seconds from the listener's getSpeedMode, or 0 when no listener was set in time.
     */
    private float sourceDuration;
    private CheckBox holdPitch;
    private boolean mPitchAdj = false;
    private float mPitchSpeed;

    public static SpeedFragment newInstance() {
        Bundle args = new Bundle();
        SpeedFragment fragment = new SpeedFragment();
        fragment.setArguments(args);
        return fragment;
    }
    private void  setOnSeekListener(){
        seekbar.setOnSeekListener(new RulerSeekbar.SeekListener() {
            @Override
            public void onSeek(float f) {
                mSpeed = f;
                updateSpeedText();
                updateDurationText(mSpeed);
                if (null != mListener) {
                    // The second argument is true when the box is unchecked; the third is false
                    // while dragging.
                    mListener.onSpeedChangedWithSync(mSpeed, !holdPitch.isChecked(), false);
                }
            }

            @Override
            public void onSeekEnd(float f) {
                mSpeed = f;
                updateSpeedText();
                updateDurationText(mSpeed);
                if (null != mListener) {
                    mListener.onSpeedChangedWithSync(mSpeed, !holdPitch.isChecked(), true);
                }
            }

            @Override
            public void onSeekStart(float f) {
                // Starting a drag pauses playback but sends nothing to the listener.
                editorHost.pause();
                mSpeed = f;
                updateSpeedText();
                updateDurationText(mSpeed);
            }
        });
    }

    private void onHoldPitchChanged(CompoundButton compoundButton, boolean b) {
        if (null != mListener) {
            // A toggle resends the current speed as a final value with the new pitch flag.
            mListener.onSpeedChangedWithSync(mSpeed, !b, true);
        }
    }

    private void initView() {
        seekbar = $(R.id.rs_speed);
        speedText = $(R.id.tv_speed);
        duration = $(R.id.duration);
        speedDuration = $(R.id.speed_duration);
        holdPitch = $(R.id.holdPitch);
        // The checkbox shows the inverse of mPitchAdj.
        holdPitch.setChecked(!mPitchAdj);
        holdPitch.setOnCheckedChangeListener(this::onHoldPitchChanged);
    }

    private void applyInitialSpeed() {
        updateSpeedText();
        seekbar.setValue(mPitchSpeed);
        updateDurationText(mPitchSpeed);
    }

    private void updateSpeedText() {
        String string = oneFormat.format(mSpeed);
        speedText.setText("x" + string);
    }

    public float getSpeed() {
        return mSpeed;
    }
    public boolean isPitchPreserved() {
        // True only when the view exists and the box is unchecked, the same value sent to the
        // listener.
        return null != holdPitch && !holdPitch.isChecked();
    }

    public void setSpeedListener(SpeedChangeListener speedListener) {
        mListener = speedListener;
    }

    public void setSpeed(float speed, boolean pitchAdj) {
        mPitchSpeed = speed;
        mSpeed = speed;
        mPitchAdj = pitchAdj;
        // Before the view exists, the values are only stored and are applied later by initView and
        // applyInitialSpeed.
        if (null != seekbar) {
            seekbar.setValue(mPitchSpeed);
            updateSpeedText();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        editorHost = (EditorHost) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_speed_normal, container, false);
        if (null != mListener)
            sourceDuration = TimeUtils.msToSeconds(mListener.getSpeedMode());
        initView();
        setOnSeekListener();
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posting with 0 ms delay runs applyInitialSpeed after the current message, once the view
        // has been set up.
        seekbar.postDelayed(() -> applyInitialSpeed(), 0);
    }

    public void updateDurationText(float speed) {
        duration.setText(context.getString(R.string.vepub_duration_text, sourceDuration));
        // The speed duration is source divided by speed, e.g. 10 s at 2.0 shows 5 s; in float
        // arithmetic a speed of 0 gives Infinity.
        speedDuration.setText(context.getString(R.string.vepub_speed_duration_text, sourceDuration / speed));
    }
}
