/*
 * Shows a list of drafts and backs them up one at a time: each upload is handed to the hosting
 * activity through DraftItemCallback, and the host reports back through updateProgress,
 * onUploadBidReceived and onUploadFinished. onUploadFinished records the result on currentItem and
 * calls updateUploadState, which chooses the next item and calls uploadCurrentItem, so the pass
 * keeps going until no item qualifies. Integer item states drive both the prompt counts and the
 * choice of item: 0 pending, 1 uploading, 2 done, 3 failed, 4 failed and queued for another try. A
 * draft that already has an upload bid triggers a dialog asking whether to upload it as new or
 * overwrite it.
 */
package com.pelvovik.demo.draft;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.ui.LineProView;
import com.pelvovik.utils.DialogToastUtils;
import com.tradplus.ads.DraftDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * 类的介绍：上传备份
 */
public class UploadFragment extends BaseFragment {
    /**
     * Set in onAttach only when the host context implements DraftItemCallback; otherwise it stays
     * null.
     */
    private DraftItemCallback callback;

    private RecyclerView recyclerView;
    private UploadAdapter adapter;

    private Button backupButton;
    private TextView promptView;

    /**
     * The draft the running pass is working on; every host callback writes its result to this
     * item.
     */
    private DraftItem currentItem;
    /**
     * False from the moment an upload is handed to the host until updateUploadState finds nothing
     * left to upload.
     */
    private boolean idle = true;
    private LineProView progressView;
    /**
     * Reset each time the dialog is shown and set by either button, so the cancel listener can
     * tell a dismissal by choice from a real cancel.
     */
    private boolean dialogChoiceMade = false;

    private void onCloseClick(View v) {
        callback.onCancelled();
    }

    private void onBackupClick(View v) {
        startBackup();
    }

    private void onNewUploadChosen(DialogInterface dialog, int which) {
        dialogChoiceMade = true;
        dialog.dismiss();
        idle = false;
        final ShortVideoInfoImp info = currentItem.getInfo();
        // Clearing the bid makes the host treat the draft as a new upload rather than an
        // overwrite.
        info.setUBid(null);
        callback.startUpload(info);
        currentItem.setState(1);
        adapter.notifyDataSetChanged();
    }

    /**
     * Keeps the stored bid, so the upload replaces the earlier backup.
     */
    private void onCoverUploadChosen(DialogInterface dialog, int which) {
        dialogChoiceMade = true;
        dialog.dismiss();
        idle = false;
        final ShortVideoInfoImp info = currentItem.getInfo();
        callback.startUpload(info);
        currentItem.setState(1);
        adapter.notifyDataSetChanged();
    }

    /**
     * A cancel with no choice ends the pass and lets the user start again.
     */
    private void onUploadDialogCancel(DialogInterface dialog) {
        if (!dialogChoiceMade) {
            backupButton.setEnabled(true);
        }
    }

    public static UploadFragment newInstance() {
        return new UploadFragment();
    }
    /**
     * 当完成一个时调用
     */
    private void updateUploadState() {
        // Runs after each upload result to refresh the prompt and decide what to upload next.
        final ArrayList<DraftItem> list = adapter.getItems();
        int existCount = 0;
        int uploadingCount = 0;
        int failedCount = 0;
        for (DraftItem item : list) {
            if (item.canRetry()) {
                existCount++;
            } else if (item.isUploading()) {
                uploadingCount++;
            } else if (item.getState() == 4) {
                failedCount++;
            }
        }

        promptView.setText(getString(
                R.string.vemultitrack_upload_prompt, existCount, uploadingCount));
        adapter.notifyDataSetChanged();

        // Items are taken by position: with 2 retryable, 1 uploading and 0 failed, index is 3 and
        // the fourth item is uploaded next while the list has more than 3.
        int index = uploadingCount + failedCount + existCount;
        if (index >= adapter.getItemCount()) {
            currentItem = null;
            for (DraftItem item : list) {
                int state = item.getState();
                boolean checked;
                // Between passes, failed items (3) are moved to 4 for a later try, the first
                // state-4 item wins, and otherwise the last state-0 item seen is chosen.
                if (idle) {
                    checked = state == 4;
                    if (checked) {
                        if (currentItem == null || currentItem.getState() != 4) {
                            currentItem = item;
                        }
                    } else if (state == 3) {
                        // This item is not chosen in the same loop, only in a later scan.
                        item.setState(4);
                    } else if (state == 0 && (currentItem == null || currentItem.getState() != 4)) {
                        currentItem = item;
                    }
                } else {
                    // During a pass, the first item in state 4 or 0 is taken and the scan stops.
                    checked = state == 4;
                    if (checked) {
                        currentItem = item;
                    } else if (state == 0) {
                        currentItem = item;
                        break;
                    }
                    if (currentItem != null) {
                        break;
                    }
                }
            }

            // Nothing qualifies, so the pass ends and the button stays off until
            // refreshPromptAndButton enables it again.
            if (currentItem == null) {
                idle = true;
                backupButton.setEnabled(false);
                return;
            }

            uploadCurrentItem();
            return;
        }

        currentItem = adapter.getItem(index);
        uploadCurrentItem();
    }

    private void startBackup() {
        promptView.setVisibility(View.VISIBLE);
        refreshPromptAndButton();
        backupButton.setEnabled(false);
        // A pass always starts at the first row; uploadCurrentItem skips items that are already
        // backed up.
        currentItem = adapter.getItem(0);
        uploadCurrentItem();
    }

    private void refreshPromptAndButton() {
        if (adapter == null) {
            return;
        }

        // Uses the same classification as updateUploadState, without the failed count.
        int existCount = 0;
        int uploadingCount = 0;
        for (DraftItem item : adapter.getItems()) {
            if (item.canRetry()) {
                existCount++;
            } else if (item.isUploading()) {
                uploadingCount++;
            }
        }

        promptView.setText(getString(R.string.vemultitrack_upload_prompt, existCount, uploadingCount));
        if (idle) {
            // Enabled only between passes and only when some item is neither retryable nor
            // uploading, e.g. 5 items with 2 retryable and 1 uploading gives 5 > 3.
            backupButton.setEnabled(adapter.getItemCount() > uploadingCount + existCount);
        }
    }

    private void uploadCurrentItem() {
        if (currentItem == null) {
            updateUploadState();
            return;
        }

        final ShortVideoInfoImp info = currentItem.getInfo();
        // A draft that is already backed up and not flagged for upload counts as done, and the
        // pass moves straight on to the next item.
        if (info.isBackup() && !info.isUpload()) {
            onUploadFinished(true, 0, null);

        } else if (TextUtils.isEmpty(info.getUBid())) {
            idle = false;
            callback.startUpload(info);
            currentItem.setState(1);
            adapter.notifyDataSetChanged();

        } else {
            // The pass waits for the user's choice; both buttons continue it.
            showUploadDialog();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_draft_upload;
    }

    @Override
    public void bindViews(View rootView) {
        $(R.id.btnClose).setOnClickListener(v -> onCloseClick(v));
        TextView title = $(R.id.tvTitle);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.vemultitrack_backup));
        $(R.id.btnExport).setVisibility(View.GONE);

        backupButton = $(R.id.btn_backup);
        backupButton.setOnClickListener(v -> onBackupClick(v));

        recyclerView = $(R.id.rv_upload);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        adapter = new UploadAdapter(getContext(), Glide.with(this));
        recyclerView.setAdapter(adapter);
        // Each adapter refresh updates the counts in the prompt and the button state.
        adapter.setOnRefreshListener(()->{ refreshPromptAndButton(); });

        promptView = $(R.id.tv_prompt);
        progressView = $(R.id.progress);
    }
    /**
     * 外部丢数据
     * @param list
     */
    public void setUploadList(List<DraftItem> list) {
        if (list == null || list.size() <= 0) {
            return;
        }

        // Merges into a copy of the current rows, matching by draft id; unmatched incoming drafts
        // are appended, and null or empty input changes nothing.
        ArrayList<DraftItem> newList = new ArrayList<>(adapter.getItems());
        for (DraftItem dst : list) {
            boolean found = false;
            int n = newList.size();
            for (int i = 0; i < n; ++i) {
                DraftItem src = newList.get(i);
                if (src.getInfo().getId() == dst.getInfo().getId()) {
                    found = true;
                    int state = src.getState();
                    // A matched row keeps its state if it is uploading or if the incoming draft is
                    // already backed up and not flagged for upload; otherwise it goes back to
                    // pending (0).
                    boolean newState = (dst.getInfo().isBackup() && !dst.getInfo().isUpload()) || state == 1;
                    if (!newState) {
                        src.setState(0);
                    }
                    // Ends the inner loop after the first row with a matching id.
                    i = n;
                    src.setInfo(dst.getInfo());
                }
            }
            if (!found) {
                newList.add(dst);
            }
        }

        adapter.setItems(newList);
        refreshPromptAndButton();
    }
    /**
     * 是否正在上传
     */
    public boolean isUploadIdle() {
        // Returns true while a pass is running, because idle is negated.
        return !idle;
    }
    /**
     * 显示上传提示框
     */
    public void showUploadDialog() {
        dialogChoiceMade = false;
        Dialog dialog = DialogToastUtils.createConfirmDialog(
                getContext(),
                getString(R.string.dialog_tips),
                getString(R.string.vemultitrack_draft_upload_prompt_title),
                getString(R.string.vemultitrack_draft_upload_new),
                R.color.confirm_exits,
                (dialog1, which) -> {
                    onNewUploadChosen(dialog1, which);
                },
                getString(R.string.vemultitrack_draft_upload_cover),
                R.color.cancel,
                (dialog2, which) -> {
                    onCoverUploadChosen(dialog2, which);
                }, false, null);

        dialog.setOnCancelListener((dialog3) -> {
            onUploadDialogCancel(dialog3);
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.setCancelable(true);
        dialog.show();
    }
    /**
     * 更新进度
     */
    public void updateProgress(float progress) {
        progressView.setVisibility(View.VISIBLE);
        // progress is a fraction: 0.25 with a maximum of 100 draws 25.
        progressView.setProgress(progressView.getMaxProgress() * progress);
    }

    public void onUploadBidReceived(String bid) {
        if (currentItem != null) {
            currentItem.getInfo().setUBid(bid);
            // Persisting the bid lets a later pass offer to overwrite this upload.
            DraftDatabase.getInstance().save(currentItem.getInfo());
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof DraftItemCallback) {
            callback = (DraftItemCallback) context;
        }
    }

    @Override
    public int onBackPressed() {
        callback.onCancelled();
        return -1;
    }

    public void onUploadFinished(boolean finish, int status, String reason) {
        progressView.setVisibility(View.INVISIBLE);

        if (finish) {
            // On success the upload flag is cleared and saved through DraftManager, so the next
            // pass treats the draft as already backed up.
            ShortVideoInfoImp info = currentItem.getInfo();
            info.setUpload(false);
            DraftManager.getInstance().update(info);
            currentItem.setState(2);
        } else {
            // Status -2 clears the stored bid, so the next try uploads as new, and adds a prefix
            // to the reason shown.
            if (status == -2) {
                ShortVideoInfoImp info = currentItem.getInfo();
                info.setUBid(null);
                DraftManager.getInstance().update(info);
                reason = getString(R.string.vemultitrack_draft_upload_none) + "(" + reason + ")";
            }

            currentItem.setState(3);
        }

        // The reason, null on success, is stored on the item through setPath.
        currentItem.setPath(reason);
        refreshPromptAndButton();
        // Continues the pass; when the host reports results from inside startUpload, this recurses
        // rather than returning.
        updateUploadState();
    }
}
