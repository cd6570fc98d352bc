/*
 * Lets the user choose a countdown of 3 or 10 seconds and a start point on a trim bar scaled to
 * the listener's duration. The listener must be set before onCreateView, because initView reads
 * getDuration. Confirm turns the bar position into a start offset in the same units as
 * getDuration; close just calls onSure.
 */
package com.dalrivio.camera.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dalrivio.camera.R;
import com.dalrivio.camera.base.BaseFragment;
import com.dalrivio.camera.ui.DelayTrimWidget;

public class DelayFragment extends BaseFragment {
    private RadioGroup delayGroup;
    private DelayTrimWidget trimWidget;
    private TextView leftLabel, rightLabel;
    private OnDelayListener listener;

    /**
     * For example, with max 60, the left label hides at progress 4 or less (4.8 threshold) and the
     * right label at 56 or more (55.2 threshold). Visibility is only set when it differs.
     */
    private void updateLabelVisibility(int progress) {
        //进度靠近两端(8%)时隐藏对应标签
        int visible = leftLabel.getVisibility();
        if (progress <= trimWidget.getMax() * 0.08) {
            if (visible != View.GONE) {
                leftLabel.setVisibility(View.GONE);
            }
        } else {
            if (visible != View.VISIBLE) {
                leftLabel.setVisibility(View.VISIBLE);
            }
        }
        visible = rightLabel.getVisibility();
        if (progress >= trimWidget.getMax() * 0.92) {
            if (visible != View.GONE) {
                rightLabel.setVisibility(View.GONE);
            }
        } else {
            if (visible != View.VISIBLE) {
                rightLabel.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Reports through onSure without applying a delay.
     */
    private void onCloseClick(View close) {
        if (listener != null) {
            listener.onSure();
        }
    }

    /**
     * Any choice other than rb3 counts as 10 seconds. The start is progress/max times the
     * listener's duration; for example, progress 30 of 60 with a duration of 60000 gives 30000.
     */
    private void onSureClick(View sure) {
        if (listener != null) {
            listener.onDelayApplied(delayGroup.getCheckedRadioButtonId() == R.id.rb3 ? 3 : 10, //倒计时
                    (int) (trimWidget.getProgress() * 1.0f / trimWidget.getMax() * listener.getDuration()) //起始点
            );
        }
    }

    public static DelayFragment newInstance() {
        Bundle args = new Bundle();
        DelayFragment fragment = new DelayFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initView() {
        leftLabel = $(R.id.tvLeft);
        rightLabel = $(R.id.tvRight);
        delayGroup = $(R.id.rgDelay);
        delayGroup.check(R.id.rb3);
        trimWidget = $(R.id.sbar);
        // Integer division drops the fraction, so 15500 becomes 15 seconds.
        int duration = listener.getDuration() / 1000; //s
        trimWidget.setMaxValue(duration);
        // The bar starts at its end.
        trimWidget.setProgress(trimWidget.getMax());
        rightLabel.setText(duration + "s");
        $(R.id.btnTempClose).setOnClickListener(v -> onCloseClick(v));
        $(R.id.ivSure).setOnClickListener(v -> onSureClick(v));
        trimWidget.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    updateLabelVisibility(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Applies the initial label state, since the change listener reacts only to user moves.
        updateLabelVisibility(trimWidget.getProgress());
    }

    public void setListener(OnDelayListener listener) {
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // setListener must come first, or initView's getDuration call has no listener.
        mRoot = inflater.inflate(R.layout.vecamera_fragment_delay_layout, container, false);
        initView();
        return mRoot;
    }

    public interface OnDelayListener {
        void onDelayApplied(int time, int start);

        /**
         * Read as milliseconds, since initView divides it by 1000 to get seconds.
         */
        int getDuration();

        void onSure();
    }
}
