/*
 * Hosts a two-page ViewPager of draft fragments with a horizontal tab list above it, plus an
 * upload fragment shown in the R.id.fragment overlay container. A DraftUploader presenter is built
 * in init and drives remote work: the activity calls it to fetch, upload, delete and import
 * drafts, and its results come back through the onUpload*, onBackupList and onProgress callbacks,
 * which update the fragments. The onCreate order matters because sortItems, draftFragment and
 * backupFragment only exist once setupViewPager has built the pager adapter. Back presses pass
 * first to the overlay, then to the current page, then to an exit dialog.
 */
package com.pelvovik.demo.draft;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.activity.BaseActivity;
import com.pelvovik.adapter.SortAdapter;
import com.dalrivio.api.IShortVideoInfo;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.ui.LoadingDialog;
import com.pelvovik.utils.AssetTextReader;
import com.pelvovik.utils.DialogToastUtils;
import com.pelvovik.utils.StoragePaths;
import com.tradplus.ads.DraftDatabase;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class DraftActivity extends BaseActivity implements DraftListView, DraftActionListener, UploadCallback, DraftItemCallback {

    private RecyclerView sortRecyclerView;
    private SortAdapter sortAdapter;
    /**
     * Tab entries shared with DraftPagerAdapter, whose constructor appends one entry per page, so
     * tab index and page index stay equal.
     */
    private final ArrayList<ISortApi> sortItems = new ArrayList<>();

    private ViewPager viewPager;
    private DraftPagerAdapter pagerAdapter;
    /**
     * Index of the visible page (0 or 1); onBackPressed uses it to decide which fragment handles
     * back first.
     */
    private int currentPage;

    private DraftFragment draftFragment;
    private BackupFragment backupFragment;
    /**
     * Read from the "draft_id" extra in onCreate, -1 when absent, and handed to
     * DraftFragment.newInstance when the pager adapter is built.
     */
    private int draftId = -1;

    /**
     * Overlay holding uploadFragment; while it is VISIBLE, back presses go to uploadFragment
     * instead of the pages.
     */
    private FrameLayout fragmentContainer;
    private UploadFragment uploadFragment;
    private TextView deleteButton;
    private TextView backupButton;
    private LoadingDialog loadingDialog;
    /**
     * Does every remote operation and reports back through this activity's callback methods.
     */
    private DraftUploader presenter;

    /**
     * Always returns RESULT_OK; the message travels in the "edit_result" extra, so callers must
     * read the extra to tell an error apart.
     */
    private void finishWithResult(String result) {
        Intent data = new Intent();
        data.putExtra("edit_result", result);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Runs before any view field is set, so nothing here may touch the views assigned in initView.
     */
    private void init() {
        UIConfiguration uiConfig = SdkEntry.getSdkService().getUIConfig();
        presenter = new DraftUploader(this, this);
        // The first argument is a fixed literal, the second is text from AssetTextReader, the
        // third the backup URL from the SDK UI configuration.
        presenter.setCredentials(
                "VEDeluxeDemo",
                AssetTextReader.readText(),
                uiConfig.backupUrl
        );
        // Starts the remote fetch before setupViewPager creates backupFragment, which is why
        // onUploadList checks that fragment for null.
        presenter.fetchRemoteDrafts();
        uploadFragment = UploadFragment.newInstance();
        // The upload fragment goes into the overlay container right away; whether the user sees it
        // depends only on that container's visibility.
        changeFragment(R.id.fragment, uploadFragment);
    }

    /**
     * Must run before setupSortList and setupViewPager, which use sortRecyclerView and viewPager
     * assigned here.
     */
    private void initView() {
        $(R.id.btnClose).setOnClickListener(v -> onCloseClick(v));
        TextView title = $(R.id.tvTitle);
        title.setVisibility(View.VISIBLE);
        title.setText(getString(R.string.vemultitrack_draftList));
        deleteButton = $(R.id.btnExport);
        backupButton = $(R.id.btn_export_template);
        // Hidden until showLoading(true); both buttons act only on draftFragment.
        deleteButton.setVisibility(View.GONE);
        backupButton.setText(getString(R.string.vemultitrack_backup));
        deleteButton.setText(getString(R.string.del));
        deleteButton.setOnClickListener(v -> onDeleteClick(v));
        backupButton.setOnClickListener(v -> onBackupClick(v));
        sortRecyclerView = findViewById(R.id.rv_name);
        viewPager = findViewById(R.id.viewpager);
        fragmentContainer = findViewById(R.id.fragment);
    }

    /**
     * Does nothing until setupViewPager has run; otherwise returns pager and tab list to the first
     * page, with switchPage pausing the old page and resuming page 0.
     */
    private void resetPage() {
        if (pagerAdapter != null) {
            viewPager.setCurrentItem(0, true);
            pagerAdapter.switchPage(currentPage, 0);
            currentPage = 0;
            sortAdapter.selectPosition(0);
            sortAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Needs sortAdapter from setupSortList; building the pager adapter is what fills sortItems, so
     * setItems below sees both tabs.
     */
    private void setupViewPager() {
        pagerAdapter = new DraftPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // A limit of 2 keeps both pages' fragments alive, so moving between them does not recreate
        // their views.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the tab list in step with swipes; tapping a tab reaches the same state
                // through onSortSelected.
                currentPage = position;
                sortAdapter.selectPosition(position);
                sortRecyclerView.scrollToPosition(position);
                // Leaving or entering any page drops the draft list out of its edit mode.
                if(draftFragment != null){
                    draftFragment.resetEditMode();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        currentPage = 0;
        sortAdapter.setItems(sortItems, 0);
    }

    /**
     * Clicks on a tab are routed to onSortSelected, which drives the pager.
     */
    private void setupSortList() {
        sortAdapter = new SortAdapter(Glide.with(this), this);
        sortRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        sortRecyclerView.setAdapter(sortAdapter);
        sortAdapter.setOnItemClickListener((position, item) -> onSortSelected(position, item));
    }

    /**
     * True when the screen size bits are LARGE or XLARGE; onResume uses it to lock landscape,
     * otherwise portrait.
     */
    public static boolean isPad(Context context) {
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    private void onSortSelected(int position, Object item) {
        // A tab click before setupViewPager has built the pager adapter is ignored.
        if (pagerAdapter == null) {
            return;
        }
        int from = currentPage;
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position, true);
        }
        // switchPage needs the previous page as "from", so it is read before setCurrentItem, whose
        // page listener overwrites currentPage.
        pagerAdapter.switchPage(from, position);
        currentPage = position;
    }

    private void onCloseClick(View view) {
        onBackPressed();
    }

    private void onDeleteClick(View view) {
        if (draftFragment != null) {
            draftFragment.showBatchDeleteDialog();
        }
    }

    private void onBackupClick(View view) {
        if (draftFragment != null) {
            draftFragment.backupSelected();
        }
    }

    /**
     * Finishes directly instead of calling super.onBackPressed, so the exit skips the
     * back-handling chain.
     */
    private void onExitConfirm(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    /**
     * The result of the launched activity comes back to the caller's onActivityResult under
     * requestCode.
     */
    public static void start(Context context, int draftId, int requestCode) {
        Intent intent = new Intent(context, DraftActivity.class);
        intent.putExtra("draft_id", draftId);
        // The cast requires context to be an Activity; any other Context throws
        // ClassCastException.
        Activity activity = (Activity) context;
        activity.startActivityForResult(intent, requestCode);
        // Zero animation resources disable the open transition.
        activity.overridePendingTransition(0, 0);
    }

    /**
     * Toggles only the delete and backup buttons: true shows both, false hides both.
     */
    @Override
    public void showLoading(boolean visible) {
        if (visible) {
            deleteButton.setVisibility(View.VISIBLE);
            backupButton.setVisibility(View.VISIBLE);
        } else {
            deleteButton.setVisibility(View.GONE);
            backupButton.setVisibility(View.GONE);
        }
    }

    /**
     * Asks the presenter to delete the remote copy identified by the item's UBid; the outcome
     * arrives through onUploadSuccess or onUploadFail.
     */
    @Override
    public void onDraftItemClick(IShortVideoInfo item) {
        presenter.deleteRemoteDraft(item.getUBid());
    }

    /**
     * Fixed two-page adapter: page 0 is draftFragment, page 1 is backupFragment.
     */
    private class DraftPagerAdapter extends FragmentPagerAdapter {
        private final ArrayList<Fragment> fragments = new ArrayList<>();

        /**
         * Built only once, in setupViewPager; a second construction would append two more entries
         * to the shared sortItems.
         */
        public DraftPagerAdapter(@NonNull FragmentManager fm) {
            super(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            draftFragment = DraftFragment.newInstance(draftId);
            // Each fragment is added in the same step as its tab entry, keeping both lists at the
            // same length and order.
            sortItems.add(new ISortApi("100", getString(R.string.vemultitrack_local_draft)));
            fragments.add(draftFragment);

            backupFragment = BackupFragment.newInstance();
            sortItems.add(new ISortApi("101", getString(R.string.vemultitrack_backup)));
            fragments.add(backupFragment);
        }

        /**
         * Calls the lifecycle methods on the fragments directly; with from equal to to, the same
         * fragment is paused and then resumed.
         */
        public void switchPage(int from, int to) {
            // Any out-of-range index makes the call a no-op, so nothing is paused without a
            // matching resume.
            if (from < 0 || from >= fragments.size() || to < 0 || to >= fragments.size()) {
                return;
            }
            Fragment current = fragments.get(from);
            if (current != null) {
                current.onPause();
            }
            Fragment next = fragments.get(to);
            if (next != null) {
                next.onResume();
            }
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @NonNull
        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }
    }

    /**
     * Safe to call when no dialog was ever created or it is already hidden.
     */
    protected void dismissLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Hides the overlay, giving the pager pages back to the user and to back presses.
     */
    @Override
    public void onCancelled() {
        fragmentContainer.setVisibility(View.GONE);
    }

    /**
     * Re-fetches the remote draft list; onRefresh and the type 3 success path also come here.
     */
    @Override
    public void onDraftListEmpty() {
        presenter.fetchRemoteDrafts();
    }

    @Override
    public void onUploadFile(String path, String name) {

    }

    /**
     * Builds the dialog once and reuses it; it can be cancelled with back but not by touching
     * outside.
     */
    protected void showLoading(String loadingText) {
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog.Builder(this)
                    .setCancelable(true)
                    .setCanceledOnTouchOutside(false)
                    .create();
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
        // Runs on every call, so calling again while showing only changes the displayed text.
        loadingDialog.setProgress(loadingText);
    }

    /**
     * Forwards upload progress straight to the overlay fragment.
     */
    @Override
    public void onProgress(float progress) {
        uploadFragment.updateProgress(progress);
    }

    @Override
    public void onRefresh() {
        onDraftListEmpty();
    }

    @Override
    public void startUpload(ShortVideoInfoImp draftData) {
        presenter.uploadDraft(draftData);
    }

    /**
     * Any presenter error closes the activity, returning the message as its result.
     */
    @Override
    public void showError(String message) {
        finishWithResult(message);
    }

    /**
     * Only request code 500 is forwarded, and only to draftFragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode==500){
            draftFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back goes, in order, to the visible overlay, then to the current page's fragment, whose -1
     * means it did not consume the press, then to the exit dialog when uploadFragment is idle.
     */
    @Override
    public void onBackPressed() {
        if (fragmentContainer.getVisibility() == View.VISIBLE) {
            uploadFragment.onBackPressed();
            return;
        }
        if (currentPage == 0) {
            if (draftFragment.onBackPressed() != -1) {
                return;
            }
        } else if (currentPage == 1) {
            if (backupFragment.onBackPressed() != -1) {
                return;
            }
        }
        // When idle, back shows the overlay and the exit dialog instead of leaving; leaving then
        // depends on confirming the dialog.
        if (uploadFragment.isUploadIdle()) {
            fragmentContainer.setVisibility(View.VISIBLE);
            showExitDialog();
            return;
        }
        super.onBackPressed();
    }

    /**
     * Hides the action buttons, then builds the upload list from local database entries matching
     * the returned items.
     */
    @Override
    public void onBackupList(ArrayList<IShortVideoInfo> items) {
        showLoading(false);
        List<DraftItem> list = new ArrayList<>();
        for (IShortVideoInfo item : items) {
            // Remote items with no local draft under the same id are skipped.
            ShortVideoInfoImp draft = DraftDatabase.getInstance().getById(item.getId());
            if (draft == null) {
                continue;
            }
            // A UBid that backupFragment does not know is cleared on this draft object before it
            // is listed.
            if (!backupFragment.containsUbid(draft.getUBid())) {
                draft.setUBid(null);
            }
            list.add(new DraftItem(draft));
        }
        // The list is shown by making the overlay visible, which also routes back presses to
        // uploadFragment.
        uploadFragment.setUploadList(list);
        fragmentContainer.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // draftId must be read before setupViewPager, because the pager adapter passes it to
        // DraftFragment.newInstance.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_draft);
        draftId = getIntent().getIntExtra("draft_id", -1);
        init();
        initView();
        // setupSortList must come before setupViewPager, which calls sortAdapter.setItems.
        setupSortList();
        setupViewPager();
    }

    @Override
    protected void onResume() {
        // The orientation is requested before super.onResume on every resume.
        if (isPad(this))
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        else
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        super.onResume();
    }

    /**
     * Types 0 and 1 take the same path; type 4 clears the backup page with null; any other type
     * only dismisses the dialog and shows the toast.
     */
    @Override
    public void onUploadFail(int type, int code, String message) {
        dismissLoading();
        if (message != null) {
            onToast(message);
        }
        if (type == 0) {
            uploadFragment.onUploadFinished(false, code, message);
        } else if (type == 1) {
            uploadFragment.onUploadFinished(false, code, message);
        } else if (type == 4) {
            backupFragment.setDrafts(null);
        }
    }

    @Override
    public void onUploadList(ArrayList<IShortVideoInfo> remoteDrafts) {
        if (backupFragment != null) {
            backupFragment.setDrafts(remoteDrafts);
        }
    }

    /**
     * Dispatches on the numeric type the presenter reports; an unknown type only dismisses the
     * loading dialog.
     */
    @Override
    public void onUploadSuccess(int type, String bid) {
        dismissLoading();

        // Type 2 runs after a remote delete started by onDraftItemClick: local drafts still linked
        // to the bid are unlinked before both pages refresh.
        if (type == 2) {
            if (!TextUtils.isEmpty(bid)) {
                // 清除ubid
                List<IShortVideoInfo> drafts = DraftManager.getInstance().getAll();
                for (IShortVideoInfo draft : drafts) {
                    if (bid.equals(draft.getUBid())) {
                        // The cast expects every draft from DraftManager to be a
                        // ShortVideoInfoImp.
                        ShortVideoInfoImp data = (ShortVideoInfoImp) draft;
                        data.setUBid(null);
                        DraftManager.getInstance().update(data);
                    }
                }
            }
            backupFragment.removeCurrentDraft();
            draftFragment.refreshDrafts();
        } else if (type == 0 || type == 1) {
            uploadFragment.onUploadBidReceived(bid);
            uploadFragment.onUploadFinished(true, 0, null);
            presenter.fetchRemoteDrafts();
            draftFragment.refreshDrafts();
        } else if (type == 3) {
            resetPage();
            draftFragment.refreshDrafts();
            onDraftListEmpty();
        }
    }

    /**
     * A null draft is ignored; a download request always imports, otherwise a matching local draft
     * is looked up first.
     */
    @Override
    public void onDraftStateChanged(IShortVideoInfo draft, boolean isDownload) {
        if (draft == null) {
            return;
        }
        if (isDownload) {
            showLoading(getString(R.string.loading));
            // Shows the loading dialog, then imports from the zip path derived from the draft's
            // backup file.
            presenter.importDraft(draft, StoragePaths.getDownloadZipPath(draft.getBackupFile()));
            return;
        }
        IShortVideoInfo localDraft = null;
        // Otherwise looks for a local draft with the same UBid that is not uploaded; the draft
        // must have a non-null UBid here.
        List<IShortVideoInfo> localDrafts = SdkEntry.getDraftList(this);
        if (localDrafts != null && localDrafts.size() > 0) {
            for (IShortVideoInfo item : localDrafts) {
                if (draft.getUBid().equals(item.getUBid()) && !item.isUpload()) {
                    localDraft = item;
                    break;
                }
            }
        }
        // With no local match the backup is imported; with one, the list returns to page 0 and
        // scrolls to that draft.
        if (localDraft == null) {
            showLoading(getString(R.string.loading));
            presenter.importDraft(draft, StoragePaths.getDownloadZipPath(draft.getBackupFile()));
        } else {
            resetPage();
            draftFragment.locateDraftByUid(draft);
        }
    }

    /**
     * Confirm finishes the activity through onExitConfirm; cancel only dismisses the dialog.
     */
    public void showExitDialog() {
        Dialog dialog = DialogToastUtils.createConfirmDialog(this, getString(R.string.dialog_tips), getString(R.string.vemultitrack_backup_loading), getString(R.string.exit), R.color.confirm_exits, (dialog1, which) -> onExitConfirm(dialog1, which), getString(R.string.vemultitrack_cancel), R.color.cancel, (dialog2, which) ->
        {
            dialog2.dismiss();
        }, false, null);
        // A touch outside closes the dialog as well, leaving the activity open.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }
}
