/*
 * Shows a tutorial panel with a close button and two tabs, course and problem, of which exactly
 * one is selected at a time. onCreateView inflates either a pad or a phone layout into rootView,
 * depending on the SDK UI config. onViewCreated then looks up the views and wires them, so the
 * lookups in initView depend on that inflation having happened first. Closing is forwarded to an
 * optional OnCloseListener.
 */
package com.pelvovik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;

public class NoviceTutorialFragment extends BaseFragment {

    //点击关闭
    private ImageView closeView;
    private TextView courseTab, problemTab;
    public OnCloseListener closeListener;

    private void onCloseClicked(@NonNull View v) {
        // Without a listener, tapping close does nothing.
        if (closeListener != null) {
            closeListener.onClose();
        }
    }

    //点击课程
    private void onCourseClicked(View v) {
        // The two tabs' selected flags are always set as a pair, so only one tab shows as
        // selected.
        courseTab.setSelected(true);
        problemTab.setSelected(false);
    }

    // 点击答疑
    private void onProblemClicked(View v) {
        courseTab.setSelected(false);
        problemTab.setSelected(true);
    }

    public static NoviceTutorialFragment newInstance() {
        NoviceTutorialFragment fragment = new NoviceTutorialFragment();
        return fragment;
    }


    private void initView() {
        closeView = (ImageView) findView(R.id.close);
        closeView.setOnClickListener(v -> onCloseClicked(v));

        courseTab = (TextView) findView(R.id.course);
        problemTab = (TextView) findView(R.id.problem);

        // The course tab is selected by default when the view is first set up.
        courseTab.setSelected(true);

        courseTab.setOnClickListener(v -> onCourseClicked(v));
        problemTab.setOnClickListener(v -> onProblemClicked(v));
    }

    public void setOnCloseListener(OnCloseListener closeListener) {
        this.closeListener = closeListener;
    }

    public interface OnCloseListener {
        void onClose();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is chosen on every view creation from the SDK's pad flag.
        if (SdkEntry.getSdkService().getUIConfig().isPad()) {
            rootView = inflater.inflate(R.layout.vemultitrack_pad_novice_layout, container, false);
        } else {
            rootView = inflater.inflate(R.layout.vemultitrack_novice_layout, container, false);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initView();
    }
}
