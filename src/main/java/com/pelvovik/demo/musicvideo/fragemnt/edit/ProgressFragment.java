/*
 * Lets the user switch two independent options, just and countdown, on and off by tapping their
 * rows. Each tap flips that option's flag and swaps its two text backgrounds between the _w and _y
 * drawables. It then reports both flags to an optional ProgressListener. The confirm button leaves
 * editing through the EditorHost taken in onAttach. Views are looked up and clicks bound in
 * onCreateView.
 */
package com.pelvovik.demo.musicvideo.fragemnt.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.listener.EditorHost;

    public class ProgressFragment extends BaseFragment {

        private EditorHost listener;
        private LinearLayout justLayout;
        private TextView justText;
        private TextView justTipsText;

        private LinearLayout countdownLayout;
        private TextView countdownText;
        private TextView countdownTipsText;

        /**
         * Both flags start false and exist only in this instance, so a re-created fragment starts
         * with neither option selected.
         */
        private boolean justSelected = false;
        private boolean countdownSelected = false;

        /**
         * Optional; while it is unset, a toggle only changes how the row looks.
         */
        private ProgressListener progressListener;

        private void onConfirmClick(View view) {
            // The host is set only in onAttach, so before attachment a confirm click does nothing.
            if (listener != null) {
                listener.exitEdit(false);
            }
        }

        /**
         * Selected uses the _y backgrounds and unselected the _w ones. From false, one tap gives
         * true with _y and a second tap gives false with _w. The listener always receives both
         * flags, not only the one that changed.
         */
        private void onJustClick(View view) {
            if (justSelected) {
                justSelected = false;
                justText.setBackgroundResource(R.drawable.music_video_progress_time_bg_w);
                justTipsText.setBackgroundResource(R.drawable.music_video_progress_tips_bg_w);
            } else {
                justSelected = true;
                justText.setBackgroundResource(R.drawable.music_video_progress_time_bg_y);
                justTipsText.setBackgroundResource(R.drawable.music_video_progress_tips_bg_y);
            }
            if (progressListener != null) {
                progressListener.onChanged(justSelected, countdownSelected);
            }
        }

        /**
         * Works like onJustClick for the countdown row; justSelected is sent unchanged.
         */
        private void onCountdownClick(View view) {
            if (countdownSelected) {
                countdownSelected = false;
                countdownText.setBackgroundResource(R.drawable.music_video_progress_time_bg_w);
                countdownTipsText.setBackgroundResource(R.drawable.music_video_progress_tips_bg_w);
            } else {
                countdownSelected = true;
                countdownText.setBackgroundResource(R.drawable.music_video_progress_time_bg_y);
                countdownTipsText.setBackgroundResource(R.drawable.music_video_progress_tips_bg_y);
            }
            if (progressListener != null) {
                progressListener.onChanged(justSelected, countdownSelected);
            }
        }

        /**
         * Called after every toggle with the current state of both options.
         */
        public interface ProgressListener {
            public void onChanged(boolean justChecked, boolean countdowmChecked);
        }

        public static ProgressFragment newInstance() {

            return new ProgressFragment();
        }

        private void bindClicks() {
            $(R.id.btnSure).setOnClickListener(this::onConfirmClick);
            justLayout.setOnClickListener(this::onJustClick);
            countdownLayout.setOnClickListener(this::onCountdownClick);
        }

        /**
         * Runs from onCreateView after inflation. bindClicks must come after the lookups because
         * it uses justLayout and countdownLayout.
         */
        private void initView() {
            justLayout = $(R.id.ll_just);
            justText = $(R.id.tv_just);
            justTipsText = $(R.id.tv_justs);

            countdownLayout = $(R.id.ll_countdown);
            countdownText = $(R.id.tv_countdown);
            countdownTipsText = $(R.id.tv_countdowns);

            bindClicks();
        }

        /**
         * Can be set before or after the view exists; each tap uses whatever listener is set at
         * that moment.
         */
        public void setListener(ProgressListener listener) {
            this.progressListener = listener;
        }

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            // Throws ClassCastException if the host activity is not an EditorHost.
            listener = (EditorHost) context;
        }

        @Override
        public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.fragment_progress, container, false);
            initView();
            return rootView;
        }

        @Override
        public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

        }
    }
