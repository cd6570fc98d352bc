/*
 * A sticker picker panel for a video editor. It loads sticker categories through SortModelEx into
 * a horizontal category strip (sortRecycler) and a ViewPager2 of per-category pages
 * (EditDataPageAdapter), and keeps the two in step through pageIndex and categoryId. A style
 * chosen by tap, by a download broadcast or from picked media reaches applyStyle. applyStyle
 * either creates a new StickerInfo with a time range or restyles the sticker being edited, then
 * renders it into the host's VirtualVideo through StickerExportHandler. Subclasses supply the
 * layout, the leading local categories, a locale flag and the time range. editorHost must be set
 * before any style is applied, and onBackPressed commits or discards the sticker and resets the
 * edit state.
 */
package com.pelvovik.fragment.edit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.contracts.ClipImageContract;
import com.pelvovik.contracts.SelectMediaContract;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.TextProvider;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.CollectManager;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.StickerDatabase;
import com.tradplus.ads.StickerExportHandler;
import com.tradplus.ads.OverlayEditController;
import com.tradplus.ads.StickerStyleManager;
import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.utils.Log;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class StickerBaseFragment extends BaseFragment {

    /**
     * Supplies the video, timeline, container and param handler; taken from the attaching context
     * outside cover mode, otherwise it must come from setEditorHost.
     */
    protected EditorHost editorHost;
    protected OverlayEditController callback;
    /**
     * The sticker being created or edited; null when none, and cleared by onBackPressed and
     * removeSticker.
     */
    protected StickerInfo currentSticker;

    /**
     * Both URLs must be non-empty or initSortList shows the URL error instead of requesting
     * categories.
     */
    private String resTypeUrl;
    private String stickerUrl;

    private RecyclerView sortRecycler;
    private SortAdapter sortAdapter;
    public  EditDataPageAdapter pageAdapter;
    private ViewPager2 pager;
    private SortModelEx sortModel;
    private CustomLoadingView loadingView;
    private String categoryId;
    private String lastCategoryId;
    /**
     * Item index inside the current page; -1 after a custom sticker is added, or when a download
     * broadcast carries no position.
     */
    protected int stickerPosition;
    private boolean menuHidden = false;

    /**
     * Page index, which matches the category index in sortAdapter; replaced by findDefaultPage
     * once categories load.
     */
    protected int pageIndex = 1;
    /**
     * Passed to EditDataPageAdapter; the subclass's getLayoutId sets it before the pager is built.
     */
    protected int pageSpan = 4;
    protected boolean fromEdit = false;
    /**
     * Set once a downloaded style has been applied; onBackPressed removes a new sticker whose
     * style never became ready.
     */
    protected boolean styleReady = false;
    /**
     * Set by editSticker so applyStyle restyles the given sticker instead of creating one, and so
     * onBackPressed does not add it again.
     */
    protected boolean hasPendingSticker = false;
    protected boolean isPad = false;
    protected boolean isCoverMode = false;
    /**
     * Never reset in this class, so the edit step in applyStyle is saved at most once per fragment
     * instance.
     */
    protected boolean paramsApplied = false;
    /**
     * Stops editSticker and onHiddenChanged from re-running the selection sync until onBackPressed
     * clears it.
     */
    private boolean initPending = false;

    private ActivityResultLauncher<String> clipImageLauncher;
    private ActivityResultLauncher mediaPickerLauncher;


    /**
     * Receives the cropped image path and runs onClipResult 100 ms later through rootView's
     * message queue.
     */
    private void onIconAdded(String path) {
        rootView.postDelayed(()-> onClipResult(path), 100);
    }

    private void applyStickerIcon(String videoPath) {
        addStyleFromPath(videoPath);
    }

    /**
     * Only the first picked path is used: motion images and videos become stickers directly, while
     * still images go to the clip contract first and return through onIconAdded. A path
     * MediaObject rejects is logged and ignored.
     */
    private void onMediaSelected(List videoPaths) {
        if (videoPaths != null && videoPaths.size() > 0) {
            String path = (String) videoPaths.get(0);
            try {
                MediaObject media = new MediaObject(path);
                if (media.isMotionImage() || media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    rootView.postDelayed(() -> applyStickerIcon(path), 100);
                } else {
                    clipImageLauncher.launch(path);
                }
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }
    }

    private void onSelectMediaClick(View view) {
        openMediaPicker();
    }

    private void onSureClick(View view) {
        onBackPressed();
    }

    /**
     * initPending is set before syncing so that another onHiddenChanged does not post a second
     * resume.
     */
    private void resumeEditing() {
        initPending = true;
        styleReady  = false;
        syncSelectionState();
        isActive = true;
    }

    /**
     * Points the strip and pager at the edited sticker's category and item. With no sticker, it
     * selects the default page instead: 2 when history and favorites lead the list, otherwise 1.
     * switchPage receives the old pageIndex before it is overwritten.
     */
    private void syncSelectionState() {
        if (currentSticker != null) {
            lastCategoryId = currentSticker.getCategory();
            sortAdapter.selectById(currentSticker.getCategory());

            int sel = sortAdapter.getChecked();
            if (sel >= 0) {
                pageAdapter.switchPage(pageIndex, sel);
                pageIndex = sel;
                sortRecycler.smoothScrollToPosition(sel);
            }

            // If the sticker's category is not found (sel < 0), pageIndex keeps its previous value
            // and that page is shown.
            pager.setCurrentItem(pageIndex, false);
            pageAdapter.setFragmentMark(pageIndex, currentSticker.getResourceId());
            stickerPosition = pageAdapter.indexOfItem(pageIndex, currentSticker.getResourceId());
        } else {
            int defaultIndex = findDefaultPage(sortAdapter.getItems());
            sortAdapter.selectPosition(defaultIndex);
            sortRecycler.smoothScrollToPosition(defaultIndex);
            pageAdapter.switchPage(pageIndex, defaultIndex);
            pager.setCurrentItem(defaultIndex, true);

            categoryId = sortAdapter.getSelectedId();
            pageAdapter.findSelected(categoryId, -1);
            pageAdapter.setFragmentPosition(defaultIndex, 1);
            pageIndex  = defaultIndex;
        }
    }

    /**
     * Either updates currentSticker or builds a new one. A new one is built when there is no
     * sticker, or on pad, unless editSticker queued one. For example, on phone with no sticker it
     * builds a new one; on pad after editSticker it restyles the existing one; on pad with a
     * sticker but nothing queued, it builds another.
     */
    private void applyStyle(StyleInfo info) {
        if (info == null) return;

        int paramPos = 0;
        boolean needResetTime = (currentSticker == null || isPad) && !hasPendingSticker;
        if (!needResetTime) {
            if (fromEdit && !paramsApplied) {
                paramsApplied = true;
                editorHost.getParamHandler().saveStepWithType(31);
            }
            editorHost.onEffectAdded(currentSticker.getId(), info.icon);
        } else {
            fromEdit = false;
            int[] timeRange = computeTimeRange();
            int start = timeRange[0];
            int end = timeRange[1];
            // Ranges shorter than 100 ms are rejected with a toast and no sticker is created; for
            // example start 1950 and end 2030 give 80.
            if (end - start < 100) {
                onToast(getString(R.string.add_failed));
                return;
            }
            currentSticker = new StickerInfo();

            // In scene mode the host's time range replaces the computed one, which is then used
            // only for the length check above.
            if (editorHost.isSceneMode()) {
                if (requireActivity() instanceof TextProvider) {
                    TextProvider textProvider = (TextProvider) requireActivity();
                    currentSticker.setIdentifierScene(textProvider.getText());
                }
                int[] range = editorHost.getTimeRange();
                currentSticker.setTimelineRange(range[0], range[1]);
            } else {
                currentSticker.setTimelineRange(start, end);
            }

            currentSticker.setId(TimeUtils.generateId());

            // On pad the new sticker is registered and selected at once; on phone it is registered
            // later in onBackPressed.
            if (isPad) {
                paramPos = editorHost.getParamHandler().addSticker(currentSticker, !fromEdit);
                editorHost.selectById(currentSticker.getId());
            }
            editorHost.onEffectAdded(currentSticker.getId(), info.icon);
        }

        // Only downloaded styles are rendered; otherwise the page adapter is handed the page and
        // item position instead.
        if (info.isdownloaded) {
            styleReady = true;
            // Removes the sticker's previously rendered objects from the editor video before
            // restyling.
            currentSticker.removeListLiteObject(editorHost.getEditorVideo());
            currentSticker.setStyleId(info.pid);
            currentSticker.setCategory(info.category, info.icon);
            currentSticker.setResourceId(info.resourceId);

            // Refits the original rect to the source aspect, keeping its centre and longest side.
            // For example, rect 200x100 centred at (100,50) with a 100x200 source (aspect 0.5)
            // becomes 100 wide and 200 high, spanning (50,-50) to (150,150).
            if (info.srcWidth > 0 && info.srcHeight > 0) {
                RectF padding = currentSticker.getRectOriginal();
                if (padding != null && !padding.isEmpty()) {
                    double aspect = (double) info.srcWidth / info.srcHeight;
                    float baseSize = Math.max(padding.width(), padding.height());
                    PointF point = new PointF(padding.centerX(), padding.centerY());
                    float width = 0;
                    float height = 0;
                    if (aspect > 1) {
                        width = baseSize;
                        height = (float) (baseSize / aspect);
                    } else {
                        height = (float) (baseSize);
                        width = (float) (baseSize * aspect);
                    }
                    padding.set(point.x - width / 2, point.y - height / 2, point.x + width / 2, point.y + height / 2);
                }
            }

            // New stickers take the style's disf when it is set and 0.7 otherwise; edited stickers
            // keep their own.
            if (!fromEdit) {
                if (info.isSetSizeW())
                    currentSticker.setDisf(info.disf);
                else
                    currentSticker.setDisf(0.7f);
            }

            saveCurrentSticker();
            if (isCoverMode) {
                callback.selectByType(paramPos, 31);
            }
        }else {
            pageAdapter.setFragmentValue(pageIndex, stickerPosition);
        }

        // Only StickerFragment plays the sticker's span from its start to its end.
        if (this instanceof StickerFragment) {
            editorHost.playRange(currentSticker.getStart(), currentSticker.getStart(), currentSticker.getEnd());
        }
    }

    private void initView() {
        sortRecycler = $(R.id.sticker_sort);
        pager = $(R.id.viewpager);

        loadingView = $(R.id.loading);
        // reloadLoading requests the categories again and returns false when no model exists,
        // which happens when the URLs were missing.
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onBackPressed();
            }

            @Override
            public boolean reloadLoading() {
                if (sortModel != null) {
                    sortModel.getApiSort(146);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Renders only if the style manager still reports the sticker's style as downloaded; otherwise
     * it only logs.
     */
    private void saveCurrentSticker() {
        if (currentSticker != null) {
            int stId = currentSticker.getStyleId();
            StyleInfo styleInfo = StickerStyleManager.getInstance().getStyle(stId, currentSticker.getResourceId());
            if (styleInfo != null && styleInfo.isdownloaded) {
                renderStickerToVideo(currentSticker);
            } else {
                Log.e(fragmentId, "onSaveListener : error");
            }

        }
    }

    /**
     * Records the container's size and aspect on the sticker before export; 0.0F + height forces
     * float division, so 1080x1920 gives 0.5625.
     */
    private void renderStickerToVideo(StickerInfo stInfo) {
        if (stInfo == null) return;
        FrameLayout container = editorHost.getContainer();
        int width = container.getWidth();
        int height = container.getHeight();
        stInfo.setPreviewAsp(width / (0.0F + height));
        stInfo.setParent(width, height);
        VirtualVideo vv = editorHost.getEditorVideo();
        stInfo.removeListLiteObject(vv);
        StickerExportHandler handler = new StickerExportHandler(context, stInfo, width, height);
        handler.export(vv);
    }

    /**
     * Returns 2 when the first two items are history then favorites, and 1 otherwise, including
     * lists of fewer than two items.
     */
    private int findDefaultPage(List<ISortApi> items) {
        int count = items.size();
        if (count < 2) return 1;
        return TextUtils.equals("_history_id", items.get(0).getId())
                && TextUtils.equals("_collect_id", items.get(1).getId()) ? 2 : 1;
    }

    /**
     * The download receiver registered here is unregistered in onDestroy. Loaded categories are
     * appended after the subclass's local items, and len, the local count, goes to setItems. An
     * empty server list is reported as a failure.
     */
    private void initSortList() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("Sticker_download_success");
        LocalBroadcastManager.getInstance(getContext()).registerReceiver(downloadReceiver, filter);

        CenterLayoutManager layoutManager = new CenterLayoutManager(getContext(),
                LinearLayoutManager.HORIZONTAL, false, isPad);
        sortRecycler.setLayoutManager(layoutManager);

        sortAdapter = new SortAdapter(context, Glide.with(this), true, false);
        sortAdapter.setIconOnly(isEnglishLocale());
        sortRecycler.setAdapter(sortAdapter);
        sortAdapter.enablePoint();
        sortAdapter.setOnItemClickListener((position, id) -> onSortSelected(position, (String) id));
        if (!TextUtils.isEmpty(resTypeUrl) && !TextUtils.isEmpty(stickerUrl)) {
            sortModel = new SortModelEx(getContext(), resTypeUrl, stickerUrl,
                    "stickers", new SortModelEx.SortCallback() {
                @Override
                public void onSortsLoaded(ArrayList<ISortApi> source) {
                    ArrayList<ISortApi> dataList = buildSortItems();
                    int len = dataList.size();
                    dataList.addAll(source);
                    sortAdapter.setItems(dataList, len);
                    // 加载失败
                    if (source.size() <= 0) {
                        onFailed(getString(R.string.data_null));
                    } else {
                        pageIndex = findDefaultPage(sortAdapter.getItems());
                        initPager();
                    }
                }

                @Override
                public void onFailed(String msg) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.loadError(msg);
                }
            });
            // The request result arrives in onSortsLoaded, which sets pageIndex and only then
            // builds the pager.
            sortModel.getApiSort(146);
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
        }
    }

    /**
     * Rebuilds the page adapter, preferring the edited sticker's category; a category that is not
     * found (-1) falls back to page 0.
     */
    private void initPager() {
        sortRecycler.setVisibility(sortAdapter.getItemCount() <= 0 ? View.GONE : View.VISIBLE);
        if (pageAdapter != null) {
            pageAdapter.clearFragments();
        }
        if (currentSticker != null) {
            sortAdapter.selectById(currentSticker.getCategory());
            pageIndex = sortAdapter.getChecked();
        }
        if (pageIndex < 0) {
            pageIndex = 0;
        }
        pageAdapter = new EditDataPageAdapter(this, sortAdapter.getItems(),
                stickerUrl, "stickers", false, pageSpan,
                new DataSelectionFragment.OnItemSelectListener() {
                    @Override
                    public void onListChanged(int position, ArrayList items) {
                        // Only the visible page hides the loading view. If the edited sticker
                        // belongs to that category, its item is selected the same way as in
                        // syncSelectionState.
                        if (position == pageIndex) {
                            loadingView.setVisibility(View.GONE);
                            categoryId = sortAdapter.getItem(position).getId();
                            if (currentSticker != null && currentSticker.getCategory().equals(categoryId)) {
                                lastCategoryId = currentSticker.getCategory();
                                sortAdapter.selectById(currentSticker.getCategory());
                                int newIndex = sortAdapter.getChecked();
                                if (newIndex >= 0) {
                                    pageAdapter.switchPage(pageIndex, newIndex);
                                    pageIndex = newIndex;
                                    sortRecycler.smoothScrollToPosition(newIndex);
                                }
                                pager.setCurrentItem(pageIndex, false);
                                pageAdapter.setFragmentMark(pageIndex, currentSticker.getResourceId());
                                stickerPosition = pageAdapter.indexOfItem(pageIndex, currentSticker.getResourceId());
                            }
                        }
                    }

                    @Override
                    public void onItemClicked(int position, Object value, ISortApi sort) {

                        // A negative position with no value only refreshes the favorites page text
                        // and applies nothing.
                        if (position < 0 && value == null) {
                            ISortApi selectedItem = sortAdapter.getSelectedItem();
                            if ("_collect_id".equals(selectedItem.getId())) {
                                pageAdapter.setFragmentText(pageIndex, currentSticker != null ? currentSticker.getIcon() : null);
                            }
                            return;
                        }
                        // Applies only when the host accepts the start time, which is the
                        // sticker's start or else the playhead.
                        int start = currentSticker == null ? editorHost.getCurrentPosition() : currentSticker.getStart();
                        if (editorHost.isPositionValid(start)) {
                            if (lastCategoryId != null && !TextUtils.equals(lastCategoryId, sort.getId())) {
                                pageAdapter.selectByKey(lastCategoryId);
                            }
                            categoryId = sort.getId();
                            lastCategoryId = categoryId;
                            // stickerPosition and categoryId must be set first because
                            // applyCurrentStyle reads the style through them.
                            stickerPosition = position;
                            StyleInfo styleInfo = (StyleInfo) value;
                            // Local styles are rebuilt as custom stickers from their file; remote
                            // ones are read back from the page adapter.
                            if (styleInfo.isLocal()) {
                                addStyleFromPath(styleInfo.mlocalpath);
                            } else {
                                applyCurrentStyle();
                            }
                        }
                    }
                });
        pager.setAdapter(pageAdapter);
        pager.setCurrentItem(pageIndex, false);
        // Keeps the category strip, categoryId and pageIndex in step when the user swipes pages.
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() { // 监听主界面viewpager切换
            @Override
            public void onPageSelected(int position) {
                pageIndex = position;
                categoryId = sortAdapter.getItem(position).getId();
                sortAdapter.selectById(categoryId);
                sortRecycler.smoothScrollToPosition(position);
                ISortApi selectedItem = sortAdapter.getSelectedItem();
                if ("_collect_id".equals(selectedItem.getId())) {
                    pageAdapter.setFragmentText(pageIndex, currentSticker != null ? currentSticker.getIcon() : null);
                }
            }
        });
    }

    public abstract boolean isEnglishLocale();

    protected abstract ArrayList<ISortApi> buildSortItems();

    protected abstract int[] computeTimeRange();

    /**
     * The old pageIndex is captured before being overwritten so switchPage gets both pages.
     * Favorites are recognised here by name, whereas elsewhere they are recognised by id.
     */
    private void onSortSelected(int position, String id) {
        categoryId = id;
        int oldIndex = pageIndex;
        if (pager.getCurrentItem() != position) {
            pager.setCurrentItem(position, true);
        }
        if (pageAdapter != null) {
            pageAdapter.switchPage(oldIndex, position);
            pageAdapter.setFragmentPosition(position, 0);
        }
        pageIndex = position;

        ISortApi selectedItem = sortAdapter.getSelectedItem();
        // 收藏
        if (selectedItem.getName().equals(getString(R.string.vemultitrack_collect))) {
            pageAdapter.setFragmentText(pageIndex, currentSticker != null ? currentSticker.getIcon() : null);
        }
    }

    /**
     * Ignored while the panel is inactive. It applies the downloaded item at the broadcast
     * position within the selected category.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (isActive && TextUtils.equals("Sticker_download_success", action)) {
                stickerPosition = intent.getIntExtra("downloaded_item_position", -1);
                categoryId = sortAdapter.getSelectedItem().getId();
                lastCategoryId = categoryId;
                pageAdapter.findSelected(categoryId, stickerPosition);
                applyCurrentStyle();
            }
        }
    };

    //用户在选择图标处理
    private void onClipResult(String path) {
        // Creates and applies a custom sticker. Only when the first category is favorites
        // (firstIndex 0) is the style added to favorites, and that page's text is refreshed if it
        // is showing.
        StyleInfo styleInfo = addStyleFromPath(path);

        int firstIndex = 0;
        if (sortAdapter.getItemCount() <= 0) {
            firstIndex = -1;
        } else {
            String firstId = sortAdapter.getItem(0).getId();
            boolean isCollect = TextUtils.equals(firstId, "_collect_id");
            firstIndex = isCollect ? 0 : -1;
        }
        // 收藏添加到第一个
        if (firstIndex >= 0) {
            if (styleInfo != null)
                CollectManager.addStyle(styleInfo);
            if (pageIndex == firstIndex) {
                pageAdapter.setFragmentText(pageIndex, currentSticker != null ? currentSticker.getIcon() : null);
            }
        }
    }

    /**
     * On pad the selection syncs at once unless a sync is pending; on phone it waits for
     * onHiddenChanged to run resumeEditing.
     */
    public void editSticker(StickerInfo sticker) {
        currentSticker = sticker;
        fromEdit = true;
        hasPendingSticker = true;
        if (isPad && sticker != null && !initPending) {
            styleReady = false;
            initPending = true;
            syncSelectionState();
            isActive = true;
        }
    }

    public void openMediaPicker() {
        mediaPickerLauncher.launch(new SelectMediaContract.SelectParams(2, false));
    }


    /**
     * Reads the style at pageIndex and stickerPosition. A null style makes applyStyle return, but
     * the callback still receives the position and currentSticker.
     */
    public void applyCurrentStyle() {
        sortAdapter.selectById(categoryId);
        StyleInfo info = (StyleInfo) pageAdapter.getFragmentValue(pageIndex, stickerPosition);
        editorHost.onVideoPause();
        applyStyle(info);
        if (callback != null) {
            callback.onGetPosition(editorHost.getCurrentPosition());
        }
        if (callback != null) {
            callback.selectStickerForEdit(currentSticker);
        }
    }

    public void setCallback(OverlayEditController callback) {
        this.callback = callback;
    }
    public void setEditorHost(EditorHost host) {
        editorHost = host;
    }

    public void hideMenu() {
        // Takes effect only when set before onCreateView, and only on pad.
        menuHidden = true;
    }

    /**
     * Builds a custom style from the media in the sticker directory, registers it with the style
     * manager and database, then applies it. stickerPosition is reset to -1 afterwards so no list
     * item stays marked. Returns null when MediaObject rejects the path.
     */
    public StyleInfo addStyleFromPath(String localPath) {
        try {
            MediaObject object = new MediaObject(getContext(), localPath);
            StyleInfo styleInfo = StickerStyleManager.getInstance().createCustomSticker(getContext(), object, new File(StoragePaths.getStickerDir()));
            styleInfo.icon = localPath;
            StickerStyleManager.getInstance().updateStyle(styleInfo);
            StickerDatabase.getInstance().save(styleInfo);
            editorHost.onVideoPause();

            applyStyle(styleInfo);
            stickerPosition = -1;
            pageAdapter.findSelected(categoryId, stickerPosition);

            if (callback != null)
                callback.onGetPosition(editorHost.getCurrentPosition());

            if (callback != null) {
                callback.selectStickerForEdit(currentSticker);
            }
            return styleInfo;
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * callback must be set before calling this. The removal is saved as an edit step, and the
     * editor is refreshed even when there is no sticker.
     */
    public void removeSticker() {
        callback.clearSelection();
        if (currentSticker != null) {
            editorHost.getParamHandler().removeStickerInfo(currentSticker);
            editorHost.getParamHandler().refreshEditor();
            editorHost.getParamHandler().saveStepWithType(3);
            currentSticker.removeListLiteObject(editorHost.getEditorVideo());
        }
        editorHost.getEditor().refresh();
        currentSticker = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The UI config and mode are read only when arguments exist; in cover mode the host is not
        // taken from the context.
        Bundle bundle = getArguments();
        if (bundle != null) {
            UIConfiguration configuration = SdkEntry.getSdkService().getUIConfig();
            resTypeUrl = configuration.mResTypeUrl;
            stickerUrl = configuration.stickerUrl;
            isCoverMode = bundle.getBoolean("mode_cover");
            if (!isCoverMode) {
                editorHost = (EditorHost) context;
            }
        }
    }

    @Override
    public int onBackPressed() {
        initPending = false;
        // On phone a new sticker is registered with the param handler only here; stickers queued
        // by editSticker are skipped.
        if (currentSticker != null && !isPad && !hasPendingSticker) {
            editorHost.getParamHandler().addSticker(currentSticker, true);
        }
        // A new sticker whose style never became ready is removed again and the editor refreshed.
        if (!fromEdit && !styleReady && currentSticker != null
                && editorHost.getParamHandler().removeStickerInfo(currentSticker)) {
            editorHost.getParamHandler().refreshEditor();
        }
        editorHost.setEditing(false);
        editorHost.exitEdit(false);
        if (currentSticker != null && !isPad) {
            editorHost.selectById(currentSticker.getId());
        }
        currentSticker = null;
        isActive = false;
        hasPendingSticker = false;
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // isPad is set before getLayoutId so the subclass picks the pad layout and pageSpan.
        UIConfiguration configuration = SdkEntry.getSdkService().getUIConfig();
        isPad = configuration.isPad();

        rootView = inflater.inflate(getLayoutId(), container, false);

        // The result launchers are registered while the view is created, before either can be
        // launched.
        clipImageLauncher = registerForActivityResult(new ClipImageContract(), path -> this.onIconAdded(path));
        mediaPickerLauncher = registerForActivityResult(new SelectMediaContract(), path -> this.onMediaSelected(path));
        $(R.id.sort_none).setOnClickListener(view -> this.onSelectMediaClick(view));
        $(R.id.btnSure).setOnClickListener(view -> this.onSureClick(view));

        TextView titleView = $(R.id.tvTitle);
        titleView.setText(R.string.edit_menu_sticker);

        // initView must run first because initSortList and its callbacks use sortRecycler and
        // loadingView.
        initView();
        initSortList();

        if (isPad && menuHidden) {
            $(R.id.menu_bottom).setVisibility(View.GONE);
        }
        return rootView;
    }

    public abstract int getLayoutId();

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registration in initSortList; the model is recycled only if categories were
        // requested.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(downloadReceiver);
        SortModelEx model = sortModel;
        if (model != null) {
            model.recycle();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Re-syncs on show once the pager exists and no sync is pending, posted so that it runs
        // after the pager's pending work.
        if (!hidden && pageAdapter != null && !initPending) {
            pager.post(() -> resumeEditing());
        }
    }
}
