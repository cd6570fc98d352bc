/*
 * Collects the options for subtitle recognition and hands them to IdentifyListener. The options
 * are a source type from the radio buttons, a clear-existing flag from the switch, and an optional
 * sort id. Sorts are loaded and the "more" label is shown only when the UI config's ASR model is
 * one of two named models. The first loaded sort becomes the default. Tapping the label lazily
 * inflates a ViewStub and opens a SortPopup anchored on the layout given by setMoreLayout, which
 * must be set before that tap. setAudioEnabled and setRecordingEnabled take effect only if called
 * before onViewCreated.
 */
package com.pelvovik.fragment.subtitle;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.model.ISortApi;
import com.pelvovik.vm.IdentifyFragmentViewModel;
import com.tradplus.ads.SortController;
import com.tradplus.ads.SortPopup;

import java.util.List;

public class IdentifyFragment extends BaseFragment {
    private boolean audioEnabled;
    private boolean recordingEnabled = false;

    private IdentifyListener listener;

    private RadioButton onlyVideoRadio;
    private RadioButton onlyAudioRadio;
    private RadioButton onlyRecordingRadio;

    private Switch clearSwitch;
    private LinearLayout moreLayout;
    private TextView moreText;
    private SortPopup morePopup;
    private View moreView;
    private ViewStub moreStub;

    private IdentifyFragmentViewModel viewModel;
    private ISortApi currentSort;

    private void onSureClicked(View v) {
        if (listener != null) {
            // The checks run in order video, audio, recording, mapped to 1, 2 and 3. If no radio
            // is checked the value stays 0. When no sort has loaded, the id passed on is null.
            int checkedType = 0;

            if (onlyVideoRadio.isChecked()) {
                checkedType = 1;
            } else if (onlyAudioRadio.isChecked()) {
                checkedType = 2;
            } else if (onlyRecordingRadio.isChecked()) {
                checkedType = 3;
            }

            listener.onConfirm(checkedType, clearSwitch.isChecked(), currentSort != null ? currentSort.getId() : null);
        }
    }

    private void onSortsLoaded(List<ISortApi> sortApis) {
        if (sortApis != null && sortApis.size() > 0) {
            // Only the first load sets the default. A sort the user already picked survives later
            // reloads.
            if (currentSort == null) {
                currentSort = sortApis.get(0);
            }

            moreText.setText(currentSort.getName());
        }
    }

    private void onCancelClicked(View view) {
        if (listener != null) {
            listener.onCancel();
        }
    }

    private void onMoreClicked(View view) {
        showMoreLayout();
    }

    private void initView() {
        $(R.id.btnSure).setOnClickListener(this::onSureClicked);

        onlyVideoRadio = $(R.id.rb_only_video);
        onlyAudioRadio = $(R.id.rb_only_audio);
        onlyRecordingRadio = $(R.id.rb_only_recording);

        clearSwitch = $(R.id.sw_clear);
    }

    public static IdentifyFragment newInstance() {
        Bundle args = new Bundle();
        IdentifyFragment fragment = new IdentifyFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void showMoreLayout() {
        // The first call finds and inflates the stub and keeps the inflated view in moreView.
        // Later calls set the stub visible again; after inflation a ViewStub passes setVisibility
        // on to the view it inflated. A new popup is built on each call from the current LiveData
        // value.
        if (moreStub == null) {
            moreStub = rootView.findViewById(R.id.vStubMoreLayout);
            moreView = moreStub.inflate();

        } else {
            moreStub.setVisibility(View.VISIBLE);
        }
        morePopup = new SortPopup(rootView, viewModel.getSortsLiveData().getValue());
        morePopup.show(rootView, moreLayout, new SortController() {
            @Override
            public void setSortItem(int type, ISortApi sortApi) {
                currentSort = sortApi;
                moreText.setText(currentSort.getName());
            }

            @Override
            public void cancel() {
                // Cancel goes through onBackPressed, so the popup is hidden, released and its view
                // hidden the same way as on a back press.
                onBackPressed();
            }

            @Override
            public ISortApi getCurrent() {
                return currentSort;
            }
        });
    }

    public void setAudioEnabled(boolean audioEnabled) {
        this.audioEnabled = audioEnabled;
    }

    public void setRecordingEnabled(boolean recordingEnabled) {
        this.recordingEnabled = recordingEnabled;
    }

    public void setListener(IdentifyListener listener) {
        this.listener = listener;
    }

    public void setMoreLayout(LinearLayout moreLayout) {
        this.moreLayout = moreLayout;
    }

    @Override
    public int onBackPressed() {
        // While the sort view is showing, back closes it and returns -1. Otherwise handling passes
        // to the base class.
        if (moreView != null && moreView.getVisibility() == View.VISIBLE) {
            if (morePopup != null) {
                morePopup.hide();
            }
            morePopup.hide();
            morePopup.release();
            moreStub.setVisibility(View.GONE);
            return -1;
        }
        return super.onBackPressed();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vemultitrack_fragment_identify, container, false);

        viewModel = new ViewModelProvider(this).get(IdentifyFragmentViewModel.class);
        viewModel.getSortsLiveData().observe(getViewLifecycleOwner(), this::onSortsLoaded);

        initView();

        // The next icon cancels the dialog through the listener rather than confirming it.
        $(R.id.ivNext).setOnClickListener(this::onCancelClicked);

        moreText = $(R.id.tvMore);
        moreText.setOnClickListener(this::onMoreClicked);

        String asrModel = SdkEntry.getSdkService().getUIConfig().getAsrModel();
        if (TextUtils.equals(asrModel, "fast-whisper") || TextUtils.equals(asrModel, "asr_tencent")) {
            // The model name is passed as read from the UI config. Results reach onSortsLoaded
            // through the observer registered above.
            viewModel.loadSorts(requireContext(), SdkEntry.getSdkService().getUIConfig().getAsrModel());
            moreText.setVisibility(View.VISIBLE);
        } else {
            moreText.setVisibility(View.GONE);
        }

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Both flags default to false, so the audio and recording options stay disabled unless the
        // host enables them before this runs.
        onlyAudioRadio.setEnabled(audioEnabled);

        onlyRecordingRadio.setEnabled(recordingEnabled);
    }

    public interface IdentifyListener {

        void onConfirm(int selectType, boolean clearSubtitles, String exSubId);

        void onCancel();
    }
}
