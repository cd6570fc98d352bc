/*
 * Shows the picture-in-picture text editing fragment in its own screen and hands the fragment's
 * output back to the caller. start() launches it for a result, passing a parcelable collage and an
 * edit flag. onCreate finishes at once when the collage is missing; otherwise it builds the
 * fragment and wires its callback to finishWithResult, which returns RESULT_OK with the final path
 * and the subtitle list. Back presses go to the fragment first. The close button asks for
 * confirmation, then shows a draft-saving loader and goes back; onDestroy dismisses that loader.
 */
package com.pelvovik.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.pelvovik.R;
import com.pelvovik.fragment.pipText.PipTextFragment;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.utils.DialogToastUtils;

import java.util.ArrayList;

public class PipSubtitleActivity extends BaseActivity {
    public static final String EXTRA_PIP_TEXT = "extra_pip_text";
    public static final String EXTRA_PIP_TEXT_LIST = "extra_pip_text_list";
    private static final String INTENT_EXTRA_COLLECTIONS = "intent_extra_collections";

    private PipTextFragment pipTextFragment;
    private LoadingDialog loadingDialog;

    /**
     * The context must be an Activity, because it is cast to one to start for a result and to set
     * the fade transition. Any other Context throws ClassCastException.
     */
    public static void start(Context context, CollageInfo collageInfo, boolean edit, int requestCode) {
        Intent intent = new Intent(context, PipSubtitleActivity.class);
        intent.putExtra(INTENT_EXTRA_COLLECTIONS, collageInfo);
        intent.putExtra("edit", edit);
        Activity activity = (Activity) context;
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pip_subtitle);
        CollageInfo collageInfo = getIntent().getParcelableExtra(INTENT_EXTRA_COLLECTIONS);
        if (collageInfo == null) {
            finish();
            return;
        }
        // The edit flag defaults to true when the launching intent leaves it out.
        pipTextFragment = PipTextFragment.newInstance(collageInfo, getIntent().getBooleanExtra("edit", true));
        pipTextFragment.setCallback((finalPath, subtitleList) -> finishWithResult(finalPath, subtitleList));
        changeFragment(R.id.fragment, pipTextFragment);
        $(R.id.btnClose).setOnClickListener(this::onCloseClicked);
        $(R.id.btnExport).setVisibility(View.GONE);
    }

    @Override
    public void onBackPressed() {
        // A non-zero result means the fragment consumed the back press, so the activity stays
        // open.
        if (pipTextFragment != null && pipTextFragment.onBackPressed() != 0) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        super.onDestroy();
    }

    private void onCloseClicked(View view) {
        showExitDialog();
    }

    private void showExitDialog() {
        Dialog dialog = DialogToastUtils.createConfirmDialog(this, getString(R.string.dialog_tips),
                getString(R.string.vemultitrack_exit_without_save), getString(R.string.cancel), R.color.confirm_exits,
                (dialog1, which) -> dialog1.dismiss(),
                getString(R.string.sure), R.color.cancel, this::onExitConfirmed, false, null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        showLoading(getString(R.string.vemultitrack_isDrafting));
        // Going back here routes the exit through the same fragment check as the system back key.
        // Nothing in this class dismisses the loader before onDestroy.
        onBackPressed();
    }

    private void finishWithResult(String finalPath, ArrayList subtitleList) {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_PIP_TEXT, finalPath);
        // The subtitle list is stored as a parcelable list, so its items must be parcelable for
        // the caller to read them.
        intent.putParcelableArrayListExtra(EXTRA_PIP_TEXT_LIST, subtitleList);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void showLoading(String message) {
        // The loader is built once and reused. Users cannot cancel it by back or by touching
        // outside, and a repeat call only updates its message.
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(this)
                    .setCancelable(false)
                    .setCanceledOnTouchOutside(false)
                    .create();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        loadingDialog.setProgress(message);
    }
}
