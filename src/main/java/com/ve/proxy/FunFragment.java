/*
 * Shows a menu of tool buttons and passes each tap to the hosting activity as a view id. Butter
 * Knife binds the title view and the click handlers when the view is created, and unbinds them
 * when it is destroyed. The edit menu button is wired by hand instead. Three click groups go to
 * onFunctionSelected, and the recording group goes to recordVideo.
 */
package com.ve.proxy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.ve.demo.R;
import com.dalrivio.publik.fragment.BaseFragment;

public class FunFragment extends BaseFragment {
    @BindView(R.id.tvTitle)
    TextView mTvTitle;
    private Unbinder unbinder;

    public static FunFragment newInstance() {
        Bundle args = new Bundle();
        FunFragment fragment = new FunFragment();
        // Attaching an empty bundle still lets later code put arguments on the fragment.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.pro_fragment_fun_layout, container, false);
        // Binding must come before mTvTitle is used, or the field is still null.
        unbinder = ButterKnife.bind(this, rootView);
        mTvTitle.setText(R.string.utils);
        findView(R.id.menu_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AbsMainActivity activity = (AbsMainActivity) getActivity();
                activity.onMenuClicked(R.id.menu_edit);
            }
        });
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the field after unbinding stops a second destroy pass from unbinding twice.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * This handler and the next two act the same: each passes the clicked id, and the activity
     * picks the tool.
     */
    @OnClick({
            R.id.splite, R.id.camera, R.id.caption,
            R.id.btnGIF, R.id.join, R.id.speed,
            R.id.menu_crop, R.id.collage, R.id.compress,
            R.id.effect
    })
    public void onFun1(View view) {
        AbsMainActivity activity = (AbsMainActivity) getActivity();
        activity.onFunctionSelected(view.getId());
    }

    @OnClick({R.id.reverse, R.id.toning, R.id.trim,
            R.id.sticker, R.id.audio, R.id.exportAudio, R.id.cover})
    public void onFun2(View view) {
        AbsMainActivity activity = (AbsMainActivity) getActivity();
        activity.onFunctionSelected(view.getId());
    }

    @OnClick({R.id.mosaic, R.id.splice, R.id.filter, R.id.voiceFx})
    public void onFun3(View view) {
        AbsMainActivity activity = (AbsMainActivity) getActivity();
        activity.onFunctionSelected(view.getId());
    }

    @OnClick({R.id.graffiti, R.id.btnRecord, R.id.btnRecordVideo, R.id.btnRecord2, R.id.chroma})
    public void onFun4(View view) {
        // This group needs MainActivity itself, not just AbsMainActivity.
        MainActivity activity = (MainActivity) getActivity();
        activity.recordVideo(view.getId());
    }

}
