/*
 * Cover editing screen. start launches it for a result, and onCreate loads the draft for the
 * passed id, copies its scenes and hands them with the cover info and aspect ratio to a
 * CoverRootFragment that does the editing. The Save button calls the fragment's onSure, the Reset
 * button calls its resetAll, and back presses go to the fragment first. When the fragment reports
 * through onCoverInfoChanged, a non-null cover is returned with RESULT_OK under extra_cover, and
 * the activity then finishes.
 */
package com.pelvovik.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.pelvovik.R;
import com.pelvovik.fragment.cover.CoverCallback;
import com.pelvovik.fragment.cover.CoverRootFragment;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.ShortVideoInfoImp;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.List;

/**
 * 封面编辑页
 */
public class CoverActivity extends BaseActivity {
    private CoverRootFragment rootFragment;

    private TextView exportButton; // 保存按钮
    private View closeButton; // 取消按钮
    /**
     * Filled from the draft in onCreate; if it stays empty, the screen closes.
     */
    private final List<Scene> sceneList = new ArrayList<>();
    private TextView templateButton; // 模板按钮

    private void onSureClicked(View v) {
        rootFragment.onSure();
    }

    private void onResetClicked(View v) {
        resetCover();
    }

    /**
     * 工程相关，启动封面编辑页
     */
    public static void start(Context context, int coverDuration, float coverAsp, MediaCoverInfo info, int requestCode) {
        // context must be an Activity because of the casts below; the value passed as
        // coverDuration is stored under intent_extra_short_id, and onCreate reads it back as the
        // draft id to query.
        Intent intent = new Intent(context, CoverActivity.class);
        intent.putExtra("extra_cover", info);
        intent.putExtra("asp", coverAsp);
        intent.putExtra("intent_extra_short_id", coverDuration);
        ((Activity) context).startActivityForResult(intent, requestCode);
        ((Activity) context).overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    private void resetCover() {
        rootFragment.resetAll();
    }

    @Override
    public void onBackPressed() {
        if (rootFragment != null) {
            // A non-zero return means the fragment handled the press and the screen stays; zero,
            // or no fragment, falls through to the default, which finishes.
            if (rootFragment.onBackPressed() != 0) {
                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cover);

        exportButton = $(R.id.btnExport);
        exportButton.setVisibility(View.VISIBLE); // 显示导出图标

        TextView title = $(R.id.tvTitle);
        title.setText(getString(R.string.cover));
        title.setVisibility(View.VISIBLE);

        closeButton = $(R.id.btnClose);
        closeButton.setOnClickListener(v -> onBackPressed());

        exportButton.setText(getString(R.string.save));
        exportButton.setOnClickListener(v -> onSureClicked(v));

        // The template button slot is reused as a gray Reset button.
        templateButton = $(R.id.btn_export_template);
        templateButton.setVisibility(View.VISIBLE);

        templateButton.setText(R.string.reset);
        templateButton.setTextColor(getResources().getColor(R.color.white));
        templateButton.setBackgroundResource(R.drawable.bg_btn_gray);

        templateButton.setOnClickListener(v -> onResetClicked(v));

        final Intent intent = getIntent();
        // Each early return below finishes without setting a result: a missing id (default -1), an
        // unknown draft, or a draft with no scenes.
        int shortId = intent.getIntExtra("intent_extra_short_id", -1);
        if (shortId == -1) {
            finish();
            return;
        }
        ShortVideoInfoImp shortVideoInfo = DraftManager.getInstance().queryOne(shortId);
        if (shortVideoInfo == null) {
            finish();
            return;
        }
        sceneList.addAll(shortVideoInfo.getSceneList());
        if (sceneList.size() <= 0) {
            finish();
            return;
        }
        MediaCoverInfo coverInfo = intent.getParcelableExtra("extra_cover");
        // Defaults to 1 when absent, and any value of zero or less is also replaced by 1, so an
        // aspect of 0 becomes 1:1.
        float coverAsp = intent.getFloatExtra("asp", 1);
        if (coverAsp <= 0) {
            coverAsp = 1;
        }
        rootFragment = CoverRootFragment.newInstance();
        // Data and callback are set before changeFragment commits the fragment, so both are in
        // place when it attaches.
        rootFragment.initData(sceneList, coverInfo, coverAsp, shortVideoInfo);
        rootFragment.setCoverCallback(new CoverCallback() {
            @Override
            public void onCoverConfirmed() {

            }

            @Override
            public void onCoverInfoChanged(MediaCoverInfo coverInfo) {
                // A null cover finishes with whatever result was set earlier, which is
                // RESULT_CANCELED if none was.
                if (coverInfo != null) {
                    Intent rIntent = new Intent();
                    rIntent.putExtra("extra_cover", coverInfo);
                    setResult(RESULT_OK, rIntent);
                }
                finish();
            }

            @Override
            public void onPictureSelected(String path) {

            }
        });
        changeFragment(R.id.fragment, rootFragment);
    }
}
