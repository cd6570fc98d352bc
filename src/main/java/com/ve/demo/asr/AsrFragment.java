/*
 * Shows the models of one recognition type, given through newInstance, and saves the one the user
 * picks. The list comes from the activity-scoped AsrViewModel: onCreateView observes its models
 * LiveData and then asks it to post the models for this type. A type-0 model is saved at once;
 * other models are saved when already available, otherwise downloaded first behind a loading
 * dialog that shows progress and whose cancellation cancels the download. mModelData holds the
 * last clicked model and is read by the download callbacks.
 */
package com.ve.demo.asr;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.ui.LoadingDialog;
import com.dalrivio.publik.listener.ItemClickListener;
import com.ve.demo.R;
import com.ve.proxy.asr.AsrModel;
import com.ve.proxy.asr.AsrSettings;
import com.ve.proxy.asr.AsrViewModel;
import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.lib.utils.FileUtils;
import com.dalrivio.camera.base.BaseFragment;
import com.dalrivio.camera.utils.StoragePathUtils;

import java.io.File;
import java.util.ArrayList;

public class AsrFragment extends BaseFragment {
    private static final String PARAM_TYPE = "_type";

    private AsrViewModel mViewModel;
    private RecyclerView mRecyclerView;
    private WhisperAdapter mModelAdapter;
    private AsrModel mModelData = null;


    private int nType;
    private int type;

    private DownLoadUtils mDownload;

    /**
     * Requires mModelData to be set. An available model is saved and checked straight away; an
     * unavailable one without a URL only gets a toast.
     */
    private void downloadModel() {
        if (mModelData.isAvailable()) {
            AsrSettings.saveWhisperModel(requireContext(), mModelData.getKey());
            mModelAdapter.setCheckData(mModelData);
        } else {
            if (!TextUtils.isEmpty(mModelData.getUrl())) {
                showLoading(getString(R.string.dialog_download_ing));
                String local = getDownloadPath(mModelData.getTitle());
                // Keeping the downloader in a field lets the loading dialog's cancel action reach
                // it.
                mDownload = new DownLoadUtils(requireContext(), 0, mModelData.getUrl(), local);
                mDownload.DownFile(new IDownListener() {
                    @Override
                    public void onProgress(long id, int progress) {
                        // showLoading reuses the open dialog, so a progress of 42 just changes its
                        // text to 42%.
                        showLoading(progress + "%");
                    }

                    @Override
                    public void Finished(long id, String file) {
                        // Copies the downloaded file to the path given by getLocalizedTitle, then
                        // checks and saves the model that was last clicked.
                        FileUtils.syncCopyFile(new File(file), new File(mModelData.getLocalizedTitle()), null);
                        mModelAdapter.setCheckData(mModelData);
                        hideLoading();
                        AsrSettings.saveWhisperModel(requireContext(), mModelData.getKey());
                    }

                    @Override
                    public void onFailed(long id, int errorcode) {
                        AsrFragment.this.onToast("download fail");
                        // Clearing the field keeps the dialog's cancel action away from an ended
                        // download.
                        mDownload = null;
                        hideLoading();
                    }

                    @Override
                    public void Canceled(long id) {
                        AsrFragment.this.onToast("download cancel");
                        mDownload = null;
                        hideLoading();
                    }
                });
            } else {
                onToast("download url empty");
            }

        }
    }

    /**
     * Resolves fileName inside the storage download directory and returns it through
     * getCanonicalPathOrNull.
     */
    public static String getDownloadPath(String fileName) {
        return StoragePathUtils.getCanonicalPathOrNull(new File(StoragePathUtils.getDownloadDir(), fileName));
    }

    private LoadingDialog mLoadingDialog;

    /**
     * Works whether or not a dialog exists, and clearing the field makes the next showLoading
     * build a new one.
     */
    private void hideLoading() {
        if (mLoadingDialog != null) {
            mLoadingDialog.dismiss();
        }
        mLoadingDialog = null;
    }

    private void initView() {
        mModelAdapter = new WhisperAdapter(new ArrayList<>());
        mRecyclerView.setAdapter(mModelAdapter);
        mModelAdapter.setOnItemClickListener((ItemClickListener<AsrModel>) (position, data) -> {
            // Stored first because downloadModel and its callbacks read the clicked model from
            // this field.
            mModelData = data;
            if (data.getType() == 0) {
                mModelAdapter.setChecked(position);
                AsrSettings.saveWhisperModel(requireContext(), data.getKey());
            } else {
                downloadModel();
            }

        });
    }

    /**
     * The argument is stored under PARAM_TYPE and becomes nType in onAttach.
     */
    public static AsrFragment newInstance(int bkResId) {
        Bundle args = new Bundle();
        AsrFragment fragment = new AsrFragment();
        args.putInt(PARAM_TYPE, bkResId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // getArguments is null unless the fragment was built by newInstance, which would fail
        // here.
        nType = getArguments().getInt(PARAM_TYPE, 0);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.fragment_asr_layout, container, false);
        mViewModel = new ViewModelProvider(requireActivity()).get(AsrViewModel.class);
        mRecyclerView = $(R.id.rvModel);
        ImageView close = $(R.id.close1);
        close.setImageResource(R.mipmap.main_back);
        // The activity's back handling hides the container and removes this fragment.
        close.setOnClickListener(v -> requireActivity().onBackPressed());
        initView();
        // Bound to the view lifecycle so it stops with the view; each list refills the adapter and
        // checks the index of the saved model, passing a negative not-found result through
        // unchanged.
        mViewModel.getModelsLiveData().observe(getViewLifecycleOwner(), list -> {
            if (list != null) {
                mModelAdapter.update(list);
                int index = mViewModel.indexOfModel(AsrSettings.getWhisperModel(requireContext()), list);
                mModelAdapter.setChecked(index);
            }
        });
        // Posted after the observer is attached, which then fills the adapter with this type's
        // models.
        mViewModel.postModelsForType(nType);
        return mRoot;
    }

    public void showLoading(String message) {
        if (mLoadingDialog == null) {
            // cancelling the loading dialog also cancels the running download
            mLoadingDialog = new LoadingDialog.Builder(requireContext())
                    .setCanceledOnTouchOutside(false)
                    .setIsShake(true)
                    .setListener(() -> {
                        if (mDownload != null) {
                            mDownload.setCancel();
                        }
                        mLoadingDialog.dismiss();
                        mLoadingDialog = null;
                    }).create();
        }
        // Showing only when hidden lets repeated progress calls just update the message.
        if (!mLoadingDialog.isShowing()) {
            mLoadingDialog.show();
        }
        mLoadingDialog.setProgress(message);
    }

}
