/*
 * Shows backed-up drafts in a vertical list, with an empty view, a loading view and
 * swipe-to-refresh. The host supplies drafts through setDrafts and receives events through the
 * DraftActionListener taken from the attaching context: refresh requests, item enable toggles and
 * confirmed delete choices. A per-item menu offers delete, behind a confirmation dialog, or
 * queueing the item in the adapter. selectedIndex records which item the menu was opened for;
 * later delete, queue and removeCurrentDraft calls act on that item.
 */
package com.pelvovik.demo.draft;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.dalrivio.api.IShortVideoInfo;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.ui.SelectDialog;
import com.pelvovik.utils.DialogToastUtils;

import java.util.ArrayList;

public class BackupFragment extends BaseFragment {

    /**
     * The fragment owns this list and passes it to the adapter through setItems. setDrafts refills
     * it in place rather than replacing it.
     */
    private final ArrayList<IShortVideoInfo> drafts = new ArrayList<>();

    private SwipeRefreshLayout refreshLayout;
    private LinearLayout emptyView;
    private RelativeLayout loadingView;
    private DraftAdapter adapter;
    private SelectDialog optionDialog;

    /**
     * Assigned in onAttach only when the context implements DraftActionListener.
     */
    private DraftActionListener listener;

    /**
     * Set by showOptionsMenu after its bounds check. Read by the delete and queue actions and by
     * removeCurrentDraft.
     */
    private int selectedIndex = 0;

    private void requestRefresh() {
        // A swipe refresh is forwarded to the host. The spinner is stopped in setDrafts.
        listener.onDraftListEmpty();
    }

    private void onDeleteConfirmed(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
        deleteCurrentDraft();
    }

    private void onOptionSelected(int which) {
        optionDialog.dismiss();
        // These indices match the order options are added in showOptionsMenu: 0 is delete, 1 is
        // queue.
        if (which == 0) {
            showDeleteDialog();
        } else if (which == 1) {
            adapter.queueDownload(selectedIndex);
        }
    }


    /**
     * Creates a new instance of this fragment.
     *
     * @return a new BackupFragment
     */
    public static BackupFragment newInstance() {
        return new BackupFragment();
    }

    private void showDeleteDialog() {
        // The cancel button only dismisses the dialog; the delete button goes through
        // onDeleteConfirmed.
        Dialog dialog = DialogToastUtils.createConfirmDialog(getContext(), getString(R.string.dialog_tips), getString(R.string.vemultitrack_draft_dialog_title_choice),
                getString(R.string.vemultitrack_cancel), R.color.confirm_exits, (dialogInterface, i) -> dialogInterface.dismiss(), getString(R.string.del), R.color.cancel, (dialogInterface, i) -> onDeleteConfirmed(dialogInterface, i), false, null);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void deleteCurrentDraft() {
        IShortVideoInfo info = drafts.get(selectedIndex);
        // Deletion is delegated to the host. The local list changes only when removeCurrentDraft
        // is called.
        listener.onDraftItemClick(info);
    }

    private void showOptionsMenu(int position) {
        // Out-of-range positions are ignored, so selectedIndex always points at an existing draft
        // when the menu opens.
        if (position < 0 || position >= drafts.size()) {
            return;
        }
        selectedIndex = position;

        Context context = getContext();
        if (context == null) {
            return;
        }

        ArrayList<SelectDialog.SelectOption> options = new ArrayList<>();

        Drawable deleteIcon = ContextCompat.getDrawable(context, R.drawable.ic_draft_cloud_delete);
        if (deleteIcon != null) {
            // Bounds are set to the intrinsic size, because a drawable draws nothing until it has
            // bounds.
            deleteIcon.setBounds(0, 0, deleteIcon.getIntrinsicWidth(), deleteIcon.getIntrinsicHeight());
        }
        options.add(new SelectDialog.SelectOption(getString(R.string.edit_menu_delete), deleteIcon));

        Drawable uploadIcon = ContextCompat.getDrawable(context, R.drawable.ic_draft_upload);
        if (uploadIcon != null) {
            uploadIcon.setBounds(0, 0, uploadIcon.getIntrinsicWidth(), uploadIcon.getIntrinsicHeight());
        }
        options.add(new SelectDialog.SelectOption(getString(R.string.vemultitrack_update), uploadIcon));

        optionDialog = new SelectDialog.Builder(context)
                .setOption(options)
                .setCancelable(true)
                .setCanceledOnTouchOutside(true)
                .setListener(which -> onOptionSelected(which))
                .create();

        optionDialog.show();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_backup;
    }

    @Override
    public void bindViews(View mRoot) {
        emptyView = $(R.id.ll_none_backup);
        loadingView = $(R.id.rl_loading);
        RecyclerView recyclerView = $(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new DraftAdapter(getContext(), 2, Glide.with(this));
        adapter.setListener(new DraftAdapter.DraftActionListener() {
            @Override
            public void onItemClick(int position, boolean enable) {
                IShortVideoInfo info = drafts.get(position);
                listener.onDraftStateChanged(info, enable);
            }

            @Override
            public void onMenuClick(int position) {
                showOptionsMenu(position);
            }

            @Override
            public void onPreviewClick(int position) {

            }

            @Override
            public void onSelectionChanged() {

            }
        });
        recyclerView.setAdapter(adapter);
        // Drafts passed to setDrafts before this method ran are shown here.
        adapter.setItems(drafts);

        if (drafts.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }

        refreshLayout = $(R.id.swipe);
        refreshLayout.setOnRefreshListener(this::requestRefresh);
    }

    public boolean containsUbid(String ubid) {
        // Null or empty ids never match. Otherwise it does a linear scan comparing each draft's
        // UBid.
        if (TextUtils.isEmpty(ubid)) {
            return false;
        }
        for (IShortVideoInfo info : drafts) {
            if (ubid.equals(info.getUBid())) {
                // 草稿已存在
                return true;
            }
        }
        return false;
    }

    public void removeCurrentDraft() {
        // Removes the draft whose menu was last opened.
        drafts.remove(selectedIndex);
        adapter.setItems(drafts);
        if (drafts.size() > 0) {
            emptyView.setVisibility(View.GONE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    public void setDrafts(ArrayList<IShortVideoInfo> drafts) {
        // Input is copied into this fragment's own list. Null or empty input leaves it empty and
        // shows the empty view. Drafts passed before bindViews has run are kept; bindViews shows them.
        this.drafts.clear();
        if (drafts != null && drafts.size() > 0) {
            this.drafts.addAll(drafts);
        }
        // Before bindViews runs, the views are null. The drafts are stored but nothing is
        // displayed yet.
        if (null == refreshLayout) {
            return;
        }
        refreshLayout.setRefreshing(false);
        if (null != loadingView) {
            loadingView.setVisibility(View.GONE);
        }

        if (null != adapter) {
            adapter.setItems(this.drafts);

            if (this.drafts.size() > 0) {
                emptyView.setVisibility(View.GONE);
            } else {
                emptyView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof DraftActionListener) {
            listener = (DraftActionListener) context;
        }
    }

    @Override
    public int onBackPressed() {
        return super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the adapter's queued downloads when the fragment is destroyed.
        adapter.cancelDownloads();
    }
}
