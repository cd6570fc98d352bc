/*
 * Theme picker panel for the editor. A sort list holds a fixed "none" entry at position 0,
 * followed by sorts loaded from the network. A ViewPager2 shows one page of categories per loaded
 * sort, so a page index is the sort position minus one. Clicking a category finds its theme
 * folder, extracting a local archive if needed, loads its template info and applies it through the
 * host's param handler and ThemeManager, which changes the preview aspect ratio. A clicking flag
 * with a 15-second timeout blocks overlapping picks, and the aspect ratio and proportion from
 * before the first pick are kept so the none entry can restore them.
 */
package com.pelvovik.fragment.theme;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.edit.DataSelectionFragment;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.SimpleActionListener;
import com.pelvovik.manager.TemplateManager;
import com.pelvovik.listener.GenericCallback;
import com.pelvovik.manager.ThemeManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.CategoryConfig;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.model.theme.ThemeData;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.DialogToastUtils;
import com.pelvovik.utils.StoragePaths;
import com.tradplus.ads.EditDataHandler;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.Scene;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ThemeFragment extends BaseFragment {
    /**
     * Only the real sorts, without the none entry, so index i here is sort list position i + 1 and
     * pager page i.
     */
    private final ArrayList<ISortApi> themeSorts = new ArrayList<>();
    private EditDataPageAdapter pageAdapter;
    /**
     * Set when applyThemeData swaps the theme; decides whether the none entry commits the editor
     * and whether going back saves a draft.
     */
    private boolean themeChanged = false;
    /**
     * -1 means nothing is saved yet for this visit. The first category click stores the preview
     * aspect ratio and proportion here, and onBackPressed returns both to -1.
     */
    private float savedAspectRatio = -1f;
    private float savedParam = -1f;
    /**
     * Guards against a second category click while one is loading; cleared by hideLoading or by
     * the timeout.
     */
    private boolean clicking = false;
    /**
     * Pager page index, one less than the checked sort list position.
     */
    private int currentPage = 0;

    private ViewPager2 viewPager;
    private SortAdapter sortAdapter;
    private RecyclerView sortRecycler;
    private CustomLoadingView loadingView;

    private EditorHost host;
    private SortModelEx sortModel;
    private SimpleActionListener loadingListener;

    private void onSortSelected(int position, String sortId) {
        // Position 0 is the none entry: it removes the theme and restores the saved aspect ratio
        // and proportion. If no category was clicked this visit, both fall back to 0.
        if (position == 0) {
            if (host.getParamHandler().getTheme() == null) return;
            if (savedAspectRatio < 0) {
                savedAspectRatio = 0f;
                savedParam = 0;
            }
            sortAdapter.setChecked(0);
            sortAdapter.setFirstItemChecked(true);
            if (pageAdapter != null) {
                pageAdapter.findSelected("", -1);
            }

            applyThemeData(null);
            if (themeChanged) {
                host.getParamHandler().commitEditor();
            }
            themeChanged = false;

            host.setAspectRatio(savedAspectRatio);
            host.getParamHandler().setProportion(savedParam);
        } else {
            // Other positions map to pages, so sort position 3 opens page 2; the adapter is given
            // both the old and the new page.
            int pageIndex = position - 1;
            int oldPage = currentPage;
            if (viewPager.getCurrentItem() != pageIndex) {
                viewPager.setCurrentItem(pageIndex, true);
            }
            if (pageAdapter != null) {
                pageAdapter.switchPage(oldPage, pageIndex);
                pageAdapter.setFragmentPosition(pageIndex, 0);
            }
            currentPage = pageIndex;
        }
    }

    private void onConfirmClick(View v) {
        onBackPressed();
    }

    private void clearClicking() {
        clicking = false;
    }

    private void onBecomeVisible() {
        restoreSelection();
        isActive = true;
    }

    /**
     * A null template info ends the pick with only the loading UI hidden, leaving the theme
     * unchanged.
     */
    private void onTemplateLoaded(ISortApi sortModel, ICategoryApi categoryModel, String filePath, TemplateInfo info) {
        if (info != null) {
            applyThemeData(new ThemeData(sortModel, categoryModel, filePath));
        } else {
            hideLoading();
        }
    }

    /**
     * Uses the host activity's loading UI when it implements SimpleActionListener, otherwise a
     * global loading dialog; hideLoading dismisses both.
     */
    private void showLoadingTip() {
        if (loadingListener == null) {
            DialogToastUtils.showLoading(requireContext(), getString(R.string.loading));
        } else {
            loadingListener.showLoading(getString(R.string.loading));
        }
    }

    public static ThemeFragment newInstance() {
        return new ThemeFragment();
    }

    private void loadTemplateFor(ISortApi sortModel, ICategoryApi categoryModel, String filePath) {
        // Any missing piece removes the current theme instead of applying one.
        if (sortModel == null || categoryModel == null || filePath == null) {
            applyThemeData(null);
            hideLoading();
            return;
        }
        // The template loads asynchronously, and its info arrives in onTemplateLoaded.
        TemplateManager.getInstance().setLocalPath(filePath, info ->
                onTemplateLoaded(sortModel, categoryModel, filePath, info));
    }

    private void restoreSelection() {
        // Rebuilds the list and pager highlight from the param handler's theme. With no theme, the
        // none entry and page 0 are selected. Otherwise the theme's sort is selected by id, its
        // page (checked position minus 1) is shown and the theme's category is marked.
        ThemeData theme = host.getParamHandler().getTheme();
        if (theme == null) {
            sortAdapter.setFirstItemChecked(true);
            sortRecycler.scrollToPosition(0);
            int oldPage = currentPage;
            viewPager.setCurrentItem(0, true);
            pageAdapter.switchPage(oldPage, 0);
            pageAdapter.findSelected(sortAdapter.getSelectedId(), -1);
            pageAdapter.setFragmentPosition(0, 0);
            currentPage = 0;
        } else {
            sortAdapter.setFirstItemChecked(false);
            sortAdapter.selectById(theme.getSortApi().getId());
            // When getChecked is negative, the current page is kept as it is.
            if (sortAdapter.getChecked() >= 0) {
                pageAdapter.switchPage(currentPage, sortAdapter.getChecked() - 1);
                currentPage = sortAdapter.getChecked() - 1;
                sortRecycler.scrollToPosition(currentPage);
            }
            viewPager.setCurrentItem(currentPage, false);
            pageAdapter.setFragmentMark(currentPage, theme.getCategoryApi().getId());
        }
    }

    private void prepareTheme(ISortApi sortModel, int innerPosition) {
        // innerPosition is the clicked item's index within the current page.
        ICategoryApi categoryModel = (ICategoryApi) pageAdapter.getFragmentValue(currentPage, innerPosition);
        if (categoryModel == null) {
            clicking = false;
            sortRecycler.removeCallbacks(timeoutRunnable);
            return;
        }

        // There are three cases: the extracted theme folder already exists, or a local archive
        // exists and is unzipped into it, or neither exists and the pick ends without loading.
        String filePath = StoragePaths.getThemePath(categoryModel.getFile());
        if (StoragePaths.fileExists(filePath)) {
            showLoadingTip();
            loadTemplateFor(sortModel, categoryModel, filePath);
        } else {
            showLoadingTip();
            String localPath = categoryModel.getLocalPath();
            if (StoragePaths.fileExists(localPath)) {
                try {
                    FileUtils.unzip(localPath, filePath);
                    loadTemplateFor(sortModel, categoryModel, filePath);
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed extraction deletes the partial folder, so a later click does not
                    // find it and treat it as already extracted.
                    FileUtils.deleteAll(filePath);
                    hideLoading();
                    onToast(e.toString());
                }
            } else {
                pageAdapter.setFragmentValue(currentPage, innerPosition);
                clicking = false;
                sortRecycler.removeCallbacks(timeoutRunnable);
                hideLoading();
            }
        }
    }

    /**
     * Applies a theme, or removes it when given null. Picking the theme already set (same id), or
     * removing when none is set, only hides the loading UI.
     */
    private void applyThemeData(ThemeData theme) {
        EditDataHandler paramHandler = host.getParamHandler();
        if (paramHandler == null) {
            hideLoading();
            return;
        }

        if (paramHandler.getTheme() != null && theme != null) {
            if (paramHandler.getTheme().getId() == theme.getId()) {
                hideLoading();
                return;
            }
        } else if (paramHandler.getTheme() == null && theme == null) {
            hideLoading();
            return;
        }

        // The previous theme must be read before setTheme replaces it; it decides below whether the
        // parameter is saved.
        ThemeData previousTheme = paramHandler.getTheme();
        themeChanged = true;
        paramHandler.setTheme(theme);

        // The old theme is cancelled on the scene list before anything else happens, including
        // when the theme is only being removed.
        ThemeManager.getInstance().cancelTheme(host.getParamHandler(), host.getSceneList());
        if (theme == null) {
            // A value saved by setPreviousAspect above zero is applied as the aspect ratio and then cleared back
            // to 0.
            if (paramHandler.getPreviousAspect() > 0) {
                host.setAspectRatio(paramHandler.getPreviousAspect());
                paramHandler.setPreviousAspect(0f);
            }
        } else {
            TemplateInfo templateInfo = TemplateManager.getInstance().getTemplateInfo();
            if (templateInfo != null) {
                // The proportion is saved only when moving from no theme to a theme, so switching
                // between themes keeps the original value. The template size sets the aspect
                // ratio: 1080 by 1920 gives 0.5625.
                if (previousTheme == null) {
                    paramHandler.setPreviousAspect(paramHandler.getProportion());
                }
                host.setAspectRatio(templateInfo.getWidth() * 1f / templateInfo.getHeight());
            }
        }

        // Runs for both setting and removing; onEnd refreshes the host timeline and hides loading,
        // which also releases the click guard.
        ThemeManager.getInstance().setTheme(new ThemeManager.OnThemeCallback() {
            @Override
            public EditDataHandler getParamHandler() {
                return host.getParamHandler();
            }

            @Override
            public List<Scene> getSceneList() {
                return host.getSceneList();
            }

            @Override
            public void onEnd() {
                host.refreshTimeline();
                hideLoading();
            }
        });
        sortAdapter.setFirstItemChecked(false);
    }

    /**
     * Ends a pick: closes both loading UIs, releases the click guard and cancels the pending
     * timeout.
     */
    private void hideLoading() {
        DialogToastUtils.dismissProgress();
        if (loadingListener != null) {
            loadingListener.hideLoading();
        }
        clicking = false;
        sortRecycler.removeCallbacks(timeoutRunnable);
    }

    private void initView() {
        $(R.id.btnSure).setOnClickListener(this::onConfirmClick);
        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_theme);

        sortRecycler = $(R.id.rvSort);
        viewPager = $(R.id.viewpager);

        loadingView = $(R.id.loading);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onBackPressed();
            }

            // Retry requests the sort list again when the model exists.
            @Override
            public boolean reloadLoading() {
                if (sortModel != null) {
                    sortModel.getApiSort();
                    return true;
                }
                return false;
            }
        });
    }

    private void setupViews() {
        initView();
        setupSortList();
        loadSortData();
    }

    private void loadSortData() {
        UIConfiguration cfg = SdkEntry.getSdkService().getUIConfig();
        // Both the sort URL and the data URL are required; without either, the error view is shown
        // and nothing is requested.
        if(TextUtils.isEmpty(cfg.mResTypeUrl) || TextUtils.isEmpty(cfg.getEffectUrl())){
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
            return;
        }

        sortModel = new SortModelEx(getContext(), cfg.mResTypeUrl, cfg.getEffectUrl(), "templateapi_theme", new SortModelEx.SortCallback() {
            @Override
            public void onSortsLoaded(ArrayList<ISortApi> sorts) {
                themeSorts.clear();

                ArrayList<ISortApi> data = new ArrayList<>();
                // The synthetic none entry uses id "0", carries two drawable resource ids as
                // strings and is placed before the loaded sorts.
                data.add(0, new ISortApi("0", Integer.toString(R.drawable.none_p), Integer.toString(R.drawable.none_n)));

                for(ISortApi sort: sorts){
                    data.add(sort);
                    themeSorts.add(sort);
                }
                sortAdapter.setItems(data, 1);
                // A response with no real sorts is treated as a load failure.
                if (themeSorts.size() <= 0) {
                    onFailed(getString(R.string.data_null));
                } else {
                    ThemeData theme = host.getParamHandler().getTheme();
                    if (theme != null) {
                        sortAdapter.setFirstItemChecked(false);
                        sortAdapter.selectById(theme.getSortApi().getId());
                        if (sortAdapter.getChecked() >= 0) {
                            // Opens the pager on the current theme's sort page, position minus
                            // one; position 0 would give -1, which setupPager raises to 0.
                            currentPage = sortAdapter.getChecked() - 1;
                        }
                    }
                    setupPager();
                }
            }

            @Override
            public void onFailed(String error) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.loadError(error);
            }
        });
        sortModel.getApiSort();
    }

    private void setupPager() {
        // A reload replaces the adapter, so the earlier adapter's fragments are cleared first.
        if (pageAdapter != null) {
            pageAdapter.clearFragments();
        }
        if (currentPage < 0) {
            currentPage = 0;
        }

        UIConfiguration cfg = SdkEntry.getSdkService().getUIConfig();
        CategoryConfig config = new CategoryConfig();
        config.dataUrl = cfg.getEffectUrl();
        config.type = "templateapi_theme";
        config.isHorizontal = true;
        config.spanCount = 1;
        config.hideName = false;
        pageAdapter = new EditDataPageAdapter(this, themeSorts, config, new DataSelectionFragment.OnItemSelectListener() {
            @Override
            public void onItemClicked(int sortPosition, Object token, ISortApi sort) {
                // Clicks made while a load is pending are dropped.
                if (clicking) {
                    Log.e(fragmentId, "onItemClick: doing");
                    return;
                }
                clicking = true;

                // The first click of this visit saves the state the none entry returns to and
                // records an edit step through saveStep.
                if (savedAspectRatio < 0) {
                    savedAspectRatio = host.getEditor().getPreviewAspectRatio();
                    savedParam = host.getParamHandler().getProportion();
                    host.getParamHandler().saveStep(getString(R.string.edit_menu_theme), 18);
                }

                sortAdapter.selectById(sort.getId());
                pageAdapter.findSelected(sort.getId(), sortPosition);
                prepareTheme(sort, sortPosition);

                // Restarts the 15-second timeout, which releases the click guard if loading never
                // reports back.
                sortRecycler.removeCallbacks(timeoutRunnable);
                sortRecycler.postDelayed(timeoutRunnable, 15000L);
            }

            @Override
            public void onListChanged(int sortPosition, ArrayList items) {
                // When the current page's list arrives while the loading view still shows, the
                // selection is restored on a posted runnable and the loading view is hidden.
                if (sortPosition == currentPage && loadingView.getVisibility() == View.VISIBLE) {
                    viewPager.post(() -> restore());
                    loadingView.setVisibility(View.GONE);
                }
            }

            private void restore() {
                restoreSelection();
            }
        });
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(currentPage, false);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Swiping keeps the sort list in step: page 2 selects themeSorts.get(2), which is
                // sort position 3.
                currentPage = position;
                sortAdapter.selectById(themeSorts.get(position).getId());
                sortRecycler.scrollToPosition(position);
            }
        });
    }

    private void setupSortList() {
        sortAdapter = new SortAdapter(context, Glide.with(this), true, false);
        sortRecycler.setAdapter(sortAdapter);
        // The none entry starts checked, since no sorts are loaded yet.
        sortAdapter.setFirstItemLocked(true);
        sortAdapter.setFirstItemChecked(true);
        sortAdapter.setOnItemClickListener((GenericCallback<String>) this::onSortSelected);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement EditorHost or this cast throws ClassCastException;
        // SimpleActionListener is optional.
        host = (EditorHost) context;
        if (context instanceof SimpleActionListener) {
            loadingListener = (SimpleActionListener) context;
        }
    }

    @Override
    public int onBackPressed() {
        // A changed theme is saved as a draft on leaving, and the saved aspect values return to -1
        // so the next visit captures them again.
        if (themeChanged) {
            host.getParamHandler().saveDraft(-1);
            themeChanged = false;
        }
        savedAspectRatio = -1f;
        savedParam = -1f;
        host.setEditing(false);
        host.exitEdit(false);
        isActive = false;
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_theme, container, false);
        setupViews();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the panel is shown again, the highlight is reloaded from the current theme on a
        // runnable posted to the pager.
        if (!hidden && pageAdapter != null) {
            viewPager.post(this::onBecomeVisible);
        }
    }

    /**
     * One shared instance, so removeCallbacks cancels exactly the runnable that postDelayed
     * queued.
     */
    private Runnable timeoutRunnable = this::clearClicking;
}
