/*
 * Lists three speech-recognition sources and records the chosen one through AsrSettings. The first
 * two rows save a model identifier at once, while the third opens an AsrFragment for its type in
 * an overlay container. The activity and that fragment share one activity-scoped AsrViewModel, and
 * each time the overlay closes the saved model is re-read to move the check mark. Back closes an
 * open overlay first and otherwise finishes with RESULT_OK.
 */
package com.ve.demo.asr;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrivio.publik.listener.ItemClickListener;
import com.ve.demo.R;
import com.ve.proxy.asr.AsrModel;
import com.ve.proxy.asr.AsrSettings;
import com.ve.proxy.asr.AsrViewModel;
import com.alvaza.base.lib.utils.StatusBarUtil;
import com.dalrivio.publik.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class AsrActivity extends BaseActivity {
    private RecyclerView mRcModel;
    private WhisperAdapter mModelAdapter;
    private AsrViewModel mViewModel;
    private AsrFragment mAsrFragment;
    private String mWhisperModel = "";

    private void initView() {
        mRcModel = $(R.id.rcModel);
        mRcModel.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        list.clear();
        list.add(new AsrModel(getString(R.string.private_cloud), 0.0F, "私有服务器部署", "", 0));
        list.add(new AsrModel("tencentKey", getString(R.string.tencent_cloud), 0.0F, "使用上传后台识别", "", 1));
        list.add(new AsrModel(getString(R.string.local_model), 0.0F, "本地模型", "", 2));
        mModelAdapter = new WhisperAdapter(list);
        mRcModel.setAdapter(mModelAdapter);
        mModelAdapter.setOnItemClickListener((ItemClickListener<AsrModel>) (position, data) -> {
            // type 0: private server, type 1: cloud key, otherwise pick a local model in the fragment
            if (data.getType() == 0) {
                // Type 0 saves AsrSettings' default model rather than the row's own key.
                AsrSettings.saveWhisperModel(getApplicationContext(), AsrSettings.getDefaultWhisperModel(AsrActivity.this));
                mModelAdapter.setChecked(position);

            } else if (data.getType() == 1) {
                AsrSettings.saveWhisperModel(getApplicationContext(), data.getKey());
                mModelAdapter.setChecked(position);
            } else {
                mAsrFragment = AsrFragment.newInstance(data.getType());
                // onBackPressed uses this container's visibility to tell whether an overlay is
                // open, so it is shown before the fragment is added.
                $(R.id.fragment).setVisibility(View.VISIBLE);
                changeFragment(R.id.fragment, mAsrFragment);
            }
        });
        refreshCheck();
    }

    private void refreshCheck() {
        mWhisperModel = AsrSettings.getWhisperModel(AsrActivity.this);
        checkIndex(list);
    }

    /**
     * Marks a row when its key equals the saved model, or when the saved model is found among the
     * view model's models of the row's type. Keys are read from the list field, so callers pass
     * that same list; when several rows match, each calls setChecked in turn.
     */
    private void checkIndex(ArrayList<AsrModel> data) {
        for (int i = 0; i < data.size(); i++) {
            AsrModel b = data.get(i);
            if (list.get(i).getKey().equals(mWhisperModel)) {
                mModelAdapter.setChecked(i);
            } else {
                List<AsrModel> d = (List) mViewModel.getModelsByType().get(b.getType());
                int index = mViewModel.indexOfModel(mWhisperModel, d);
                if (index >= 0) {
                    mModelAdapter.setChecked(i);
                }
            }
        }
    }

    /**
     * Initialized at construction, so it exists before initView fills it in onCreate.
     */
    private ArrayList<AsrModel> list = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_asr_layout);
        StatusBarUtil.setImmersiveStatusBar(this, true);
        // Must exist before initView, because refreshCheck queries it; scoping it to this activity
        // lets AsrFragment obtain the same instance.
        mViewModel = new ViewModelProvider(this).get(AsrViewModel.class);
        ImageView close = $(R.id.close);
        close.setImageResource(R.mipmap.main_back);
        close.setOnClickListener(v -> onBackPressed());
        initView();
        initBanner($(R.id.banner));
    }

    @Override
    public void onBackPressed() {
        if ($(R.id.fragment).getVisibility() == View.VISIBLE) {
            $(R.id.fragment).setVisibility(View.GONE);
            if (mAsrFragment != null) {
                // commitAllowingStateLoss lets the removal go through even after state has been
                // saved.
                getSupportFragmentManager().beginTransaction().remove(mAsrFragment).commitAllowingStateLoss();
                mAsrFragment = null;
            }
            // Re-reads the saved model so the check mark reflects any choice made inside the
            // fragment.
            refreshCheck();
        } else {
            setResult(RESULT_OK);
            finish();
        }
    }
}
