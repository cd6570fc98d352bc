/*
 * Lists the saved drafts of one type and routes the user's actions on them to SdkEntry and
 * TemplateEntry. Loading goes through DraftFragmentViewModel: reloadDrafts clears the shared
 * drafts list and asks for a load, and onDraftsLoaded refills it and hands it to DraftAdapter. Row
 * positions and the adapter's selected indices therefore all index into that one list. Single-row
 * actions first record selectedPosition and selectedDraft, which later steps read back. If the
 * hosting activity implements DraftListView, it receives refresh, selection, backup and result
 * callbacks, and editors report back through onActivityResult with request code 500.
 */
package com.pelvovik.demo.draft;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.dalrivio.api.IShortVideoInfo;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.api.TemplateEntry;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.ui.SelectDialog;
import com.pelvovik.utils.DialogToastUtils;
import com.alvaza.BaseVirtual;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExportListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DraftFragment extends BaseFragment {
    private DraftAdapter draftAdapter;
    /**
     * The one list behind the screen: reloadDrafts clears it, onDraftsLoaded refills it and passes
     * it to the adapter, and row positions and selection indices index into it.
     */
    private List<IShortVideoInfo> drafts = new ArrayList<>();
    private LinearLayout emptyView;
    /**
     * Id of a draft to open in the editor when the view is first created; -1 means none. It is
     * read from the "draft_id" argument in onAttach.
     */
    private int draftId = -1;
    private SwipeRefreshLayout refreshLayout;
    private LoadingDialog loadingDialog;
    private RenameDialog renameDialog;
    private SelectDialog selectDialog;
    private DraftListView draftListener;
    private IShortVideoInfo selectedDraft = null;
    /**
     * Row the last single-row action targeted; clicks and showItemMenu set it, and exportDraft,
     * showRenameDialog and onMenuItemSelected read it back.
     */
    private int selectedPosition;
    /**
     * True while rows can be picked; refreshEditMode pushes it to the host and the adapter.
     */
    private boolean editMode = false;
    /**
     * Non-null only while an export runs; it blocks a second export and lets back cancel the
     * current one.
     */
    private ExportHandler exportHandler;
    /**
     * Filter handed to the view model, so only drafts whose getExtDraftType equals it are listed;
     * openDraftById also opens a draft only when its type matches.
     */
    private int draftType;
    private DraftFragmentViewModel viewModel;

    /**
     * onAttach reads the id back from "draft_id", and openDraftById opens that draft once the view
     * is created.
     */
    public static DraftFragment newInstance(int draftId) {
        DraftFragment fragment = new DraftFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("draft_id", draftId);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void showDeleteConfirm() {
        // The cancel button only dismisses; the delete button runs onDeleteSingleConfirmed, which
        // deletes whatever selectedDraft holds at that moment.
        Dialog dialog = DialogToastUtils.createConfirmDialog(getContext(),
                getString(R.string.dialog_tips), getString(R.string.vemultitrack_draft_dialog_title_choice),
                getString(R.string.vemultitrack_cancel), R.color.confirm_exits,
                (dlg, which) -> dlg.dismiss(),
                getString(R.string.del), R.color.cancel, this::onDeleteSingleConfirmed, false, null
        );

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    private void showRenameDialog() {
        // Reads the row from selectedPosition, so showItemMenu must have set it first.
        selectedDraft = drafts.get(selectedPosition);
        renameDialog = new RenameDialog.Builder(getContext())
                .setDefaultName(selectedDraft.getName())
                .setListener(new RenameDialog.RenameListener() {
                    @Override
                    public void cancel() {
                        renameDialog.dismiss();
                    }

                    @Override
                    public void changeName(String name) {
                        boolean isUpdateSuccess = SdkEntry.updateNameDraft(name, selectedDraft);
                        // A failed update leaves the dialog open with the typed name; only success
                        // redraws the list and closes it.
                        if (isUpdateSuccess) {
                            draftAdapter.notifyDataSetChanged();
                            renameDialog.dismiss();
                        }
                    }
                })
                .create();
        renameDialog.show();
    }

    private void deleteDraft(IShortVideoInfo draftInfo) {
        boolean result = SdkEntry.deleteDraft(getContext(), draftInfo);
        Toast.makeText(getContext(), getString(result ? R.string.vemultitrack_delete_success : R.string.vemultitrack_delete_failed), Toast.LENGTH_SHORT).show();
        // The list is reloaded whether or not the delete succeeded, then the host is told so it
        // can refresh too.
        reloadDrafts();
        if (draftListener != null) draftListener.onRefresh();
    }

    private void editDraft() {
        if (selectedDraft == null) return;
        // Three routes: type 1 goes to the template editor, an upgradable draft is upgraded off
        // the main thread first, and any other draft opens in the SDK editor. Both editors use
        // request code 500, which onActivityResult checks.
        if (selectedDraft.getExtDraftType() == 1) {
            //Template editing
            TemplateEntry.editTemplateDraft(requireActivity(), selectedDraft, 500);
        } else if (selectedDraft.isUpgrade()) {
            showLoading(getString(R.string.loading));
            ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                @Override
                public void onBackground() {
                    // Runs on a pool thread; the loading dialog shown above stays up until onEnd
                    // hides it.
                    selectedDraft.onUpgrade();
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    hideLoading();
                    // Runs the dispatch again with the upgraded draft.
                    editDraft();
                }
            });
        } else if (!SdkEntry.onEditDraft(getContext(), selectedDraft, 500)) {
            onToast("Error");
        }

    }

    private void exportDraft() {
        if (exportHandler != null) return;
        IShortVideoInfo draft = drafts.get(selectedPosition);
        // The field is set before the SDK call so the handler's callbacks, which clear it in
        // onExportEnd, and the back button both see the running export.
        ExportHandler handler = exportHandler = new ExportHandler();
        try {
            String path = SdkEntry.onExportDraft(getContext(), draft, handler, false);
            // Kept for the success message, which shows this path rather than the one passed to
            // onExportEnd.
            handler.setOutputPath(path);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            onToast(e.getMessage());
            // Clears the guard so another export can start after a bad argument.
            exportHandler = null;
        }
    }

    private void showItemMenu(int position) {
        // Out-of-range positions open no menu.
        if (position >= 0 && position < drafts.size()) {
            selectedPosition = position;
            selectedDraft = drafts.get(position);
            // The order the options are added fixes their indices in onMenuItemSelected: 0 backup,
            // 1 export, 2 edit, 3 rename, 4 delete.
            ArrayList<SelectDialog.SelectOption> options = new ArrayList<>();
            Drawable exportDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_draft_menu_export);
            Drawable uDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_menu_upload);
            if (uDrawable != null) {
                uDrawable.setBounds(0, 0, exportDrawable.getIntrinsicWidth(), exportDrawable.getIntrinsicHeight());
            }
            options.add(new SelectDialog.SelectOption(getString(R.string.vemultitrack_backup), uDrawable));
            if (exportDrawable != null) {
                exportDrawable.setBounds(0, 0, exportDrawable.getIntrinsicWidth(), exportDrawable.getIntrinsicHeight());
            }
            options.add(new SelectDialog.SelectOption(getString(R.string.export), exportDrawable));
            Drawable editDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_menu_go);
            if (editDrawable != null) {
                editDrawable.setBounds(0, 0, editDrawable.getIntrinsicWidth(), editDrawable.getIntrinsicHeight());
            }
            options.add(new SelectDialog.SelectOption(getString(R.string.edit_menu_edit_level_2), editDrawable));
            Drawable renameDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_draft_menu_rename);
            if (renameDrawable != null) {
                renameDrawable.setBounds(0, 0, renameDrawable.getIntrinsicWidth(), renameDrawable.getIntrinsicHeight());
            }
            options.add(new SelectDialog.SelectOption(getString(R.string.vemultitrack_rename), renameDrawable));
            Drawable menuDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_draft_delete);
            if (menuDrawable != null) {
                menuDrawable.setBounds(0, 0, menuDrawable.getIntrinsicWidth(), menuDrawable.getIntrinsicHeight());
            }
            options.add(new SelectDialog.SelectOption(getString(R.string.edit_menu_delete), menuDrawable));
            selectDialog = new SelectDialog.Builder(getContext())
                    .setOption(options)
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(true)
                    .setListener(this::onMenuItemSelected)
                    .create();
            selectDialog.show();
        }
    }

    private void openDraftById() {
        if (draftId > -1) {
            // The draft is looked up by id and opened only when its type matches this fragment's
            // draftType; the list is reloaded either way.
            selectedDraft = SdkEntry.queryOne(getContext(), draftId);
            // The id is consumed once so that a rebuilt view does not open the editor again.
            draftId = -1;
            if (getArguments() != null) getArguments().putInt("draft_id", -1);
            if (selectedDraft.getExtDraftType() == draftType) {
                editDraft();
            }
        }
        reloadDrafts();
    }

    private void reloadDrafts() {
        // Clearing first matters because onDraftsLoaded appends; without it each reload would
        // repeat every row. If the SDK returns no list, the view model posts nothing, so the list
        // stays empty and the refresh spinner is not stopped.
        drafts.clear();
        if (viewModel != null) viewModel.loadDrafts();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_draft;
    }

    @Override
    public void bindViews(View rootView) {
        RecyclerView recyclerView = $(R.id.recyclerView);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        draftAdapter = new DraftAdapter(getContext(), 1, Glide.with(this));
        draftAdapter.setListener(new DraftAdapter.DraftActionListener() {
            @Override
            public void onItemClick(int position, boolean longClick) {
                if (longClick) {
                    // A long press starts selection, where the host's delete and backup act on the picked rows.
                    editMode = true;
                    refreshEditMode();
                    return;
                }
                // A plain tap opens the tapped draft for editing.
                selectedPosition = position;
                selectedDraft = drafts.get(selectedPosition);
                editDraft();
            }

            @Override
            public void onMenuClick(int position) {
                showItemMenu(position);
            }

            @Override
            public void onPreviewClick(int position) {
                //Preview
                selectedPosition = position;
                selectedDraft = drafts.get(selectedPosition);
                // Preview is started from the draft's id, not from the object.
                SdkEntry.draftPreview(getActivity(), selectedDraft.getId());
            }

            @Override
            public void onSelectionChanged() {
                // Selections are row indices stored as strings; the host's showLoading gets true
                // while at least one row is picked.
                List<String> selectedItems = draftAdapter.getSelectedItems();
                if (draftListener != null) {
                    draftListener.showLoading(selectedItems.size() > 0);
                }
            }
        });
        recyclerView.setAdapter(draftAdapter);
        emptyView = $(R.id.ll_none_draft);
        refreshLayout = $(R.id.swipe);
        // A pull reloads; onDraftsLoaded stops the spinner when the new list arrives.
        refreshLayout.setOnRefreshListener(() -> {
            reloadDrafts();
        });
    }

    protected void hideLoading() {
        // Does nothing if the dialog was never created or is already hidden.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    private void onToast(String tips) {
        Toast.makeText(getContext(), tips, Toast.LENGTH_LONG).show();
    }

    /**
     * Lets the host leave selection mode; the host and the adapter are updated through
     * refreshEditMode.
     */
    public void resetEditMode() {
        editMode = false;
        refreshEditMode();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-empty "edit_result" from an editor opened with code 500 goes to the host's
        // showError and skips the refresh; every other return, including a cancel, refreshes the
        // host and reloads the list.
        if (resultCode == Activity.RESULT_OK && requestCode == 500) {
            if (data != null) {
                String out = data.getStringExtra("edit_result");
                if (!TextUtils.isEmpty(out)) {
                    if (draftListener != null) draftListener.showError(out);
                    return;
                }
            }
        }
        if (draftListener != null) draftListener.onRefresh();
        refreshDrafts();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Host callbacks work only when the activity implements DraftListView; otherwise every
        // draftListener call is skipped.
        if (context instanceof DraftListView) {
            draftListener = (DraftListView) context;
        }
        if (getArguments() != null) {
            draftId = getArguments().getInt("draft_id");
        }
        if (getArguments() != null) {
            // A missing "draft_type" key gives 0.
            draftType = getArguments().getInt("draft_type");
        }
    }

    @Override
    public int onBackPressed() {
        // Back first leaves selection mode, then cancels a running export; in either case it
        // returns 0 without calling BaseFragment.
        if (editMode) {
            editMode = false;
            refreshEditMode();
            return 0;
        }
        if (exportHandler != null) {
            // Only flips the handler's flag; the export learns of it when the SDK next calls
            // onExporting, and onExportEnd clears exportHandler.
            exportHandler.cancel();
            return 0;
        }
        return super.onBackPressed();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Scoped to this fragment, so the view model outlives a rebuilt view; the draft type is
        // set before openDraftById starts the first load.
        viewModel = new ViewModelProvider(this).get(DraftFragmentViewModel.class);
        viewModel.setDraftType(draftType);
        // Bound to the view's lifecycle so results stop reaching a destroyed view.
        viewModel.getDrafts().observe(getViewLifecycleOwner(), this::onDraftsLoaded);
        openDraftById();
        return rootView;
    }

    private void onDeleteSingleConfirmed(DialogInterface dialog, int which) {
        // Deletes selectedDraft, the one recorded when the row menu opened.
        dialog.dismiss();
        deleteDraft(selectedDraft);
    }

    private void onDraftsLoaded(List<IShortVideoInfo> list) {
        // Appends, relying on reloadDrafts having cleared the list; null or empty input leaves it
        // empty.
        if (list != null && list.size() > 0) {
            drafts.addAll(list);
        }
        // Data arriving before bindViews is kept in drafts but not displayed.
        if (draftAdapter == null) return;
        draftAdapter.setItems(drafts);
        refreshLayout.setRefreshing(false);
        // An empty list shows the empty placeholder instead of rows.
        if (drafts.size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private void onMenuItemSelected(int position) {
        selectDialog.dismiss();
        selectedDraft = drafts.get(selectedPosition);
        if (position == 0) {
            // Backing up one row reuses the batch path by making that row's index the adapter's
            // only selection.
            ArrayList<String> list = new ArrayList<>();
            list.add(String.valueOf(selectedPosition));
            draftAdapter.setSelectedItems(list);
            backupSelected();
        } else if (position == 1) {
            exportDraft();
        } else if (position == 2) {
            editDraft();
        } else if (position == 3) {
            showRenameDialog();
        } else if (position == 4) {
            showDeleteConfirm();
        }
    }

    private void refreshEditMode() {
        // Without a host nothing changes, not even the adapter's select mode.
        if (draftListener == null) return;
        draftListener.showLoading(editMode);
        if (draftAdapter != null) {
            draftAdapter.setSelectMode(editMode);
        }
    }

    public void backupSelected() {
        List<String> selecteds = draftAdapter.getSelectedItems();
        // An empty selection just ends selection mode.
        if (selecteds.size() <= 0) {
            editMode = false;
            refreshEditMode();
            return;
        }
        ArrayList<IShortVideoInfo> datas = new ArrayList<>();
        for (String item : selecteds) {
            // The indices refer to drafts as currently loaded.
            datas.add(drafts.get(Integer.parseInt(item)));
        }
        if (draftListener != null) draftListener.onBackupList(datas);
        draftAdapter.setSelectMode(false);
    }

    public boolean showBatchDeleteDialog() {
        // Returns false with a toast when there are no drafts or none are picked, and true once
        // the confirm dialog is shown.
        if (draftAdapter.getItemCount() == 0) {
            onToast(getString(R.string.vemultitrack_draft_list_is_empty));
            return false;
        }
        List<String> selected = draftAdapter.getSelectedItems();
        if (selected == null || selected.size() == 0) {
            onToast(getString(R.string.vemultitrack_draft_list_select_is_empty));
            return false;
        }
        Dialog dialog = DialogToastUtils.createConfirmDialog(getContext(),
                getString(R.string.dialog_tips), getString(R.string.vemultitrack_draft_dialog_title_choice),
                getString(R.string.vemultitrack_cancel), R.color.confirm_exits,
                this::onCancelBatchDelete,
                getString(R.string.del), R.color.cancel, this::onBatchDeleteConfirmed, false, null
        );
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        return true;
    }

    private void onCancelBatchDelete(DialogInterface dialog, int which) {
        // Cancelling also ends selection mode.
        editMode = false;
        refreshEditMode();
        dialog.dismiss();
    }

    private void onBatchDeleteConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        editMode = false;
        refreshEditMode();
        showLoading(getString(R.string.loading));
        // Deletes in selection order on the calling thread and stops at the first failure with a
        // toast; drafts deleted before it stay deleted. The list is then reloaded whether every
        // delete succeeded or not.
        List<String> selected = draftAdapter.getSelectedItems();
        for (String item : selected) {
            IShortVideoInfo draft = drafts.get(Integer.parseInt(item));
            boolean result = SdkEntry.deleteDraft(getContext(), draft);
            if (!result) {
                onToast(getString(R.string.vemultitrack_delete_failed));
                break;
            }
        }
        reloadDrafts();
        hideLoading();
        if (draftListener != null) draftListener.onRefresh();
    }

    protected void showLoading(String tip) {
        // One dialog is created lazily and reused; later calls only update its text, so repeated
        // progress calls during an export don't stack dialogs.
        if (loadingDialog == null) {
            // Back can dismiss it, but a touch outside cannot.
            loadingDialog = new LoadingDialog.Builder(getContext())
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(false)
                    .create();
        }
        if (!loadingDialog.isShowing()) loadingDialog.show();
        loadingDialog.setProgress(tip);
    }

    public void locateDraftByUid(IShortVideoInfo target) {
        // Among drafts sharing the target's UBid, one not yet uploaded is preferred, otherwise the
        // first match. For matches [A uploaded, B not uploaded, C not uploaded], A is taken, then
        // B replaces it and the loop stops, so B opens. With no match selectedDraft stays null and
        // editDraft returns at once.
        if (target.getUBid() == null) return;
        selectedDraft = null;
        for (IShortVideoInfo item : drafts) {
            if (target.getUBid().equals(item.getUBid())) {
                if (selectedDraft == null) {
                    selectedDraft = item;
                } else if (!item.isUpload()) {
                    selectedDraft = item;
                }
                if (!selectedDraft.isUpload()) break;
            }
        }
        editDraft();
    }

    public void refreshDrafts() {
        // Public entry for the host; same as reloadDrafts.
        reloadDrafts();
    }

    /**
     * One instance per export. The `exporting` flag is what onExporting returns, and cancel
     * clears it.
     */
    private class ExportHandler implements ExportListener {
        /**
         * Handed to the SDK as onExporting's return value; cancel sets it false.
         */
        private boolean exporting = true;
        /**
         * Set from onExportDraft's return value once the export has started.
         */
        private String outputPath;

        @Override
        public void onExportStart() {
            showLoading(getString(R.string.export_direct));
        }

        @Override
        public boolean onExporting(int current, int all) {
            // For current 3 of all 8 this shows the export label followed by "37.5 %".
            showLoading(getString(R.string.export) + String.format(Locale.CHINA, "%.1f %%", 100f * current / all));
            // This return value is the only way cancel reaches the running export.
            return exporting;
        }

        @Override
        public void onExportEnd(int result, int state, String path) {
            // Clearing the field lets a new export start and stops back from cancelling.
            hideLoading();
            exportHandler = null;
            // Success shows the stored outputPath through the host's showError, a cancel result
            // shows nothing, and any other failure shows a toast.
            if (result >= BaseVirtual.RESULT_SUCCESS) {//Success;
                if (draftListener != null) draftListener.showError(outputPath);
            } else if (result != BaseVirtual.WHAT_EXPORT_CANCEL) {
                //Error;
                onToast(getString(R.string.export_failed));
            }
        }

        public void cancel() {
            exporting = false;
        }

        public void setOutputPath(String outputPath) {
            this.outputPath = outputPath;
        }
    }

}
