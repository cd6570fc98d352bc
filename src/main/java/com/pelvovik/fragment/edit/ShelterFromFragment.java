/*
 * Lets the user pick a face-covering sticker style from remote, categorized data and apply it to
 * the faces detected at the current video position. On view creation it wires the buttons, starts
 * face extraction through the FaceSnapshotExtractor singleton, and loads categories with
 * SortModelEx. The categories feed both a horizontal tab list and a ViewPager2 of item pages, and
 * currentPage keeps the two in step. An item tap or a download-success local broadcast leads to
 * applySelectedStyle, which builds a custom style on a worker and then either creates one sticker
 * per detected face or restyles existing stickers. The shared selection and face state is reset in
 * onBackPressed.
 */
package com.pelvovik.fragment.edit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.GenericCallback;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.face.FaceResult;
import com.pelvovik.utils.face.FaceSnapshotExtractor;
import com.tradplus.ads.CameraAlertDialog;
import com.tradplus.ads.StickerDatabase;
import com.tradplus.ads.StickerExportHandler;
import com.tradplus.ads.OverlayEditController;
import com.tradplus.ads.StickerStyleManager;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.io.File;
import java.util.ArrayList;

public class ShelterFromFragment extends BaseFragment {

    /**
     * Argument keys written by newInstance and read back in onAttach; both sides must use the same
     * constants.
     */
    private static final String ARG_TYPE_URL = "param_type_url";
    private static final String ARG_DATA_URL = "param_data_url";
    private static final String ARG_MIN_VERSION = "param_min_ver";

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_shelter_from, container, false);

        // Confirming goes through onBackPressed, so stickers already added stay in the editor and
        // only this screen's selection state is dropped.
        $(R.id.btnSure).setOnClickListener(v -> onBackPressed());

        // The "none" entry removes every sticker this screen created or adopted.
        $(R.id.sort_none).setOnClickListener(this::clearStickers);

        // Order matters: initView sets videoContainer, which startFaceDetection reads for its
        // width and height, and it sets loadingView and sortList, which initSort uses.
        initView();

        startFaceDetection();

        initSort();

        return rootView;
    }

    //特效数据排序的集合类
    private final ArrayList<ISortApi> sortItems = new ArrayList<>();

    //模型和远程数据url
    private String dataUrl;
    /**
     * When either URL is empty, initSort shows an error that cannot be retried, because sortModel
     * stays null.
     */
    private String typeUrl;
    /**
     * Passed to getApiSort on the first load and again on every retry from the loading view.
     */
    private int minVersion;

    private CustomLoadingView loadingView;
    private RecyclerView sortList;
    private SortAdapter sortAdapter;
    private ViewPager2 viewPager;
    /**
     * One index shared by the tab adapter's checked position and the ViewPager2 page; both index
     * into sortItems.
     */
    private int currentPage = 0;//当前页的位置，用于多个页面切换控制
    private int pageSize = 4;
    private EditorHost editor;

    private FrameLayout videoContainer;

    /**
     * Supplied from outside through setStickerView and used without a null check in applyStyle and
     * onHiddenChanged, so it must be set before those run.
     */
    private OverlayEditController stickerView;
    /**
     * Set by editSticker. While editingExisting is true, a prepared style restyles only this
     * sticker instead of creating new per-face stickers.
     */
    private StickerInfo pendingSticker;
    private boolean editingExisting = false;

    private SortModelEx sortModel;
    private EditDataPageAdapter pageAdapter;

    /**
     * selectedId is a category id; selectedPosition is an item index inside that category's page,
     * and -1 means no item is chosen.
     */
    private String selectedId;               //单击选中
    private int selectedPosition;             //位置选中
    /**
     * Stickers the next style applies to: either created in applyStyle or existing stickers
     * matched to a detected face in onFacesExtracted.
     */
    private ArrayList<StickerInfo> selectedStickers = new ArrayList<>();
    /**
     * Image paths of detected faces, minus any matched to an existing sticker; applyStyle creates
     * one sticker per remaining entry.
     */
    private ArrayList<String> faceKeys = new ArrayList<>();
    private FaceResult faceResult;
    /**
     * Category reselected in the tab list after categories reload; it is null before the first
     * item choice.
     */
    private String lastCategoryId;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        Bundle arguments = getArguments();
        if (arguments != null) {
            typeUrl = arguments.getString(ARG_TYPE_URL);
            dataUrl = arguments.getString(ARG_DATA_URL);
            minVersion = arguments.getInt(ARG_MIN_VERSION);
        }

        // The host activity must implement EditorHost; otherwise this cast throws
        // ClassCastException at attach time.
        editor = (EditorHost) context;
    }

    public static ShelterFromFragment newInstance(String typeUrl, String dataUrl, int minVersion) {
        ShelterFromFragment fragment = new ShelterFromFragment();
        Bundle args = new Bundle();

        args.putString(ARG_TYPE_URL, typeUrl);
        args.putString(ARG_DATA_URL, dataUrl);
        args.putInt(ARG_MIN_VERSION, minVersion);

        fragment.setArguments(args);
        return fragment;
    }

    private void initView() {

        // The same container provides the dimensions used for face detection, for sticker
        // rectangles and for rendering.
        videoContainer = editor.getContainer();

        sortList = $(R.id.sticker_sort);
        viewPager = $(R.id.viewpager);
        loadingView = $(R.id.loading);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public boolean reloadLoading() {
                // Retry is only possible once a model exists, which means both URLs were present;
                // returning false tells the loading view nothing was reloaded.
                if (sortModel != null) {
                    sortModel.getApiSort(minVersion);
                    return true;
                }
                return false;
            }

            @Override
            public void onCancel() {
                //取消后，返回上一级界面
                onBackPressed();
            }
        });
    }

    private void initSort() {

        // Registered here and unregistered in onDestroyView, so the receiver lives as long as the
        // view does.
        IntentFilter filter = new IntentFilter();
        filter.addAction(DISPOSE_SUCCESS);
        LocalBroadcastManager.getInstance(requireContext()).registerReceiver(stickerReceiver, filter);

        sortList.setLayoutManager(new CenterLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false, false));
        sortAdapter = new SortAdapter(Glide.with(this), getContext());
        sortList.setAdapter(sortAdapter);
        sortAdapter.enablePoint();

        sortAdapter.setOnItemClickListener((GenericCallback<String>) this::onSortSelected);

        if (!TextUtils.isEmpty(typeUrl) && !TextUtils.isEmpty(dataUrl)) {

            // The "effect_faceblock" key is the same one later passed to EditDataPageAdapter.
            sortModel = new SortModelEx(getContext(), typeUrl, dataUrl, "effect_faceblock", new SortModelEx.SortCallback() {
                @Override
                public void onSortsLoaded(ArrayList<ISortApi> data) {
                    // sortItems is emptied before the tabs update and refilled afterwards. An
                    // empty result is routed to onFailed, which shows the loading view in its
                    // error state instead of building pages.
                    sortItems.clear();
                    ArrayList<ISortApi> values = new ArrayList<>();
                    values.addAll(data);
                    sortAdapter.setItems(values, 0);
                    sortAdapter.selectById(lastCategoryId);
                    loadingView.setVisibility(View.GONE);//网络加载成功后，关闭动画
                    sortItems.addAll(data);
                    if (sortItems.size() <= 0) {
                        onFailed(getString(R.string.data_null));
                    } else {
                        setupPages();
                    }
                }

                @Override
                public void onFailed(String error) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.loadError(error);
                }
            });

            // Starts the category load; the results arrive in onSortsLoaded or onFailed.
            sortModel.getApiSort(minVersion);
        } else {
            // The false flag goes with the missing-URL error, for which reloadLoading has no model
            // to use.
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
        }
    }

    /**
     * Reconfigures the shared extractor with the current proportion, container size and scene,
     * then extracts faces at the current position converted from milliseconds to seconds. Results
     * arrive in faceListener. It runs on view creation, when the fragment is shown again, and
     * after stickers are cleared.
     */
    private void startFaceDetection() {
        FaceSnapshotExtractor.getInstance().init(
                context,
                editor.getParamHandler().getProportion(),
                videoContainer.getWidth(),
                videoContainer.getHeight(),
                editor.getCurrentScene(),
                editor.getSceneList(),
                faceListener
        );
        FaceSnapshotExtractor.getInstance().extractFaces(TimeUtils.ms2s(editor.getCurrentPosition()));
    }

    /**
     * Rebuilds the page adapter after each successful load; the old adapter's fragments are
     * cleared first.
     */
    private void setupPages() {
        sortList.setVisibility(sortItems.size() <= 0 ? View.GONE : View.VISIBLE);

        if (pageAdapter != null)
            pageAdapter.clearFragments();

        // When an existing sticker is being edited, open on its category. getChecked can be
        // negative if that category is absent, which the clamp below turns into page 0.
        if (pendingSticker != null) {
            sortAdapter.selectById(pendingSticker.getCategory());
            currentPage = sortAdapter.getChecked();
        }

        if (currentPage < 0) {
            currentPage = 0;
        }

        pageAdapter = new EditDataPageAdapter(this, sortItems, dataUrl, "effect_faceblock", false, pageSize,
                new DataSelectionFragment.OnItemSelectListener() {
                    @Override
                    public void onItemClicked(int position, Object o, ISortApi apiSort) {
                        //选中item
                        lastCategoryId = selectedId = apiSort.getId();
                        selectedPosition = position;
                        pageAdapter.findSelected(selectedId, selectedPosition);
                        // Proceeds when faces were found, stickers are already selected or an
                        // existing sticker is being edited. A null faceResult, from detection not
                        // having reported faces yet, always leads to the dialog.
                        if (faceResult != null && (faceResult.getItems().size() > 0 || selectedStickers.size() > 0 || editingExisting)) {
                            applySelectedStyle();
                        } else {
                            showFaceNotFound();
                        }
                    }

                    @Override
                    public void onListChanged(int position, ArrayList childData) {
                        //当列表数据更新
                        if (position == currentPage) {
                            loadingView.setVisibility(View.GONE);

                            selectedId = sortItems.get(position).getId();
                            if (pendingSticker != null) {
                                if (pendingSticker.getCategory().equals(selectedId)) {
                                    lastCategoryId = pendingSticker.getCategory();
                                    sortAdapter.selectById(pendingSticker.getCategory());
                                    int index = sortAdapter.getChecked();
                                    if (index >= 0) {
                                        // switchPage receives the old page before currentPage is
                                        // overwritten, because it needs both indexes.
                                        pageAdapter.switchPage(currentPage, index);
                                        currentPage = index;
                                        sortList.smoothScrollToPosition(currentPage);
                                    }
                                    viewPager.setCurrentItem(currentPage, false);
                                    pageAdapter.setFragmentMark(currentPage, pendingSticker.getResourceId());
                                    // Recovers the item index from the resource id so that a later
                                    // style application targets the right entry.
                                    selectedPosition = pageAdapter.indexOfItem(currentPage, pendingSticker.getResourceId());
                                }
                            }
                        }
                    }
                });

        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(currentPage, false);
        // Swiping the pager keeps currentPage, selectedId and the tab highlight in step with the
        // visible page.
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                //获取当前的分类的索引位置
                currentPage = position;
                selectedId = sortItems.get(position).getId();
                sortAdapter.selectById(selectedId);
                sortList.smoothScrollToPosition(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

    }

    /**
     * Action the sender of the download-finished broadcast must use; it carries the item position
     * as an int extra.
     */
    private static final String DISPOSE_SUCCESS = "Sticker_download_success";

    private final BroadcastReceiver stickerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Ignored while the fragment is inactive. A missing position extra becomes -1, the
            // value meaning no item.
            if (isActive && TextUtils.equals(DISPOSE_SUCCESS, action)) {
                selectedPosition = intent.getIntExtra("downloaded_item_position", -1);
                // The category comes from the tab currently checked, not from the broadcast.
                lastCategoryId = selectedId = sortAdapter.getSelectedItem().getId();
                pageAdapter.findSelected(selectedId, selectedPosition);

                if (faceResult != null && (faceResult.getItems().size() > 0 || selectedStickers.size() > 0 || editingExisting)) {
                    applySelectedStyle();
                } else {
                    showFaceNotFound();
                }
            }
        }
    };

    //当一级栏目选项被选中
    private void onSortSelected(int position, String sortId) {
        // A tab tap scrolls the tab into view and animates the pager only when it is on another
        // page.
        sortList.smoothScrollToPosition(position);
        //切换分组
        selectedId = sortId;
        int oldPage = currentPage;
        if (viewPager.getCurrentItem() != position)
            viewPager.setCurrentItem(position, true);

        if (pageAdapter != null) {
            // The old page is captured before currentPage changes, and the new page's selection
            // defaults to its first item.
            pageAdapter.switchPage(oldPage, position);
            pageAdapter.setFragmentPosition(position, 0); //默认选中
        }
        currentPage = position;
    }

    private void clearStickers(View view) {

        // Each sticker is removed from the parameter handler, its rendered objects are removed
        // from the video and its picture-in-picture layer is deleted.
        for (StickerInfo info : selectedStickers) {
            editor.getParamHandler().removeStickerInfo(info);
            info.removeListLiteObject(editor.getEditorVideo());
            editor.getEditorVideo().deletePIP(info.getPip(), true);
        }

        editor.getEditor().refresh();


        // Clears the item highlight in the current category.
        pageAdapter.findSelected(selectedId, -1);

        editor.getParamHandler().refreshEditor();

        selectedStickers.clear();
        // Detection runs again so that faces that had stickers count as free faces again.
        startFaceDetection();
    }


    /**
     * On a worker, builds a MediaObject from the style's local file, creates a custom sticker
     * style in the special directory, tags it with the source resourceId as shelterId, then
     * registers and saves it. If creation throws, created stays null and onEnd applies nothing.
     */
    public void prepareStyle(final StyleInfo styleInfo) {
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {

            StyleInfo created;

            @Override
            public void onBackground() {
                try {
                    MediaObject mediaObject = new MediaObject(getContext(), styleInfo.mlocalpath);
                    created = StickerStyleManager.getInstance().createCustomSticker(getContext(), mediaObject, new File(StoragePaths.getSpecialDir()));
                    created.shelterId = styleInfo.resourceId;
                    StickerStyleManager.getInstance().getRemoteStyles().add(created);
                    StickerDatabase.getInstance().save(created);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                if (created == null)
                    return;

                // Branches on edit mode: a new style for detected faces, or a restyle of the
                // sticker being edited.
                if (!editingExisting)
                    applyStyle(created);
                else
                    applyStyleToSticker(pendingSticker, created);
            }
        });
    }

    /**
     * Handles three cases. With no selected stickers and free faces, it creates one sticker per
     * face. With no selected stickers and no free faces, it adopts the stickers in the time range
     * and asks the user to pick one. Otherwise it restyles the stickers already selected.
     */
    private void applyStyle(StyleInfo styleInfo) {
        if (styleInfo == null) {
            return;
        }
        if (selectedStickers.size() == 0) {
            if (faceKeys.size() > 0) {
                editor.getParamHandler().saveStep(getResources().getString(R.string.prompt_add), 31);
                StickerInfo stickerInfo = new StickerInfo();
                // All copies share the editor's current time range as their timeline span.
                int[] time = editor.getTimeRange();
                stickerInfo.setStickerType(1);
                stickerInfo.setTimelineRange(time[0], time[1]);
                stickerInfo.setStyleId(styleInfo.pid);
                stickerInfo.setCategory(styleInfo.category, styleInfo.icon);
                stickerInfo.setResourceId(styleInfo.resourceId);
                stickerInfo.setShelterId(styleInfo.shelterId);

                // Loops over faceKeys but reads faceResult items by the same index, so it relies
                // on the two lists having matching order and length after onFacesExtracted pruned
                // them.
                for (int i = 0; i < faceKeys.size(); i++) {
                    // Each copy of the template gets its own random id, face key and face bitmap
                    // path.
                    StickerInfo info = stickerInfo.copy();
                    info.setId(TimeUtils.getRandomId());
                    info.setFaceKey(faceResult.getItems().get(i).getKey());
                    info.setFaceBitmapPath(faceResult.getItems().get(i).getPath());

                    editor.onEffectAdded(info.getId(), styleInfo.icon);
                    editor.getParamHandler().addSticker(info, false);
                    RectF rectF = faceResult.getItems().get(i).getRect();
                    info.setCenterxy(new float[]{rectF.centerX(), rectF.centerY()});
                    // The face rectangle is scaled by the container size, so a left of 0.25 in an
                    // 800-pixel-wide container becomes 200. The center set just above keeps the
                    // unscaled values.
                    info.setRectOriginal(new RectF(rectF.left * videoContainer.getWidth(), rectF.top * videoContainer.getHeight(), rectF.right * videoContainer.getWidth(), rectF.bottom * videoContainer.getHeight()));
                    renderSticker(info);
                    info.setRectOriginal(info.getRectOriginal());
                    selectedStickers.add(info);
                }
                stickerView.selectStickers(selectedStickers);

            } else {
                // No free faces: the stickers already in the time range become the selection, the
                // item highlight is cleared, and a toast asks the user to choose the target to
                // replace.
                ArrayList<StickerInfo> selected = editor.getParamHandler().getStickersInRange(editor.getTimeRange());
                stickerView.selectStickers(selected);

                selectedStickers.clear();
                selectedStickers.addAll(selected);
                selectedPosition = -1;
                lastCategoryId = selectedId = sortAdapter.getSelectedItem().getId();
                pageAdapter.findSelected(selectedId, selectedPosition);
                onToast("请选中希望替换的目标");
            }
            return;
        }

        // A value of -1 means no single face is picked, so every selected sticker is restyled; a
        // single-face restyle also resets disf to 1.
        int faceIndex = stickerView.getFaceIndex();

        if (faceIndex != -1) {
            StickerInfo sticker = selectedStickers.get(faceIndex);

            sticker.setStyleId(styleInfo.pid);
            sticker.setCategory(styleInfo.category, styleInfo.icon);
            sticker.setResourceId(styleInfo.resourceId);
            sticker.setShelterId(styleInfo.shelterId);
            sticker.setDisf(1f);
            renderSticker(sticker);
            return;
        }
        for (int i = 0; i < selectedStickers.size(); i++) {
            StickerInfo sticker = selectedStickers.get(i);
            sticker.setStyleId(styleInfo.pid);
            sticker.setCategory(styleInfo.category, styleInfo.icon);
            sticker.setResourceId(styleInfo.resourceId);
            sticker.setShelterId(styleInfo.shelterId);
            renderSticker(sticker);
        }
    }

    /**
     * Re-renders one sticker into the editor video at the container's current size.
     */
    private void renderSticker(StickerInfo stickerInfo) {
        if (stickerInfo == null)
            return;
        FrameLayout renderPanel = editor.getContainer();
        int width = renderPanel.getWidth(), height = renderPanel.getHeight();
        // Adding 0.0f forces float division, so 1080 by 1920 gives 0.5625 instead of 0.
        stickerInfo.setPreviewAsp(width / (0.0f + height));
        stickerInfo.setParent(width, height);

        VirtualVideo video = editor.getEditorVideo();
        // The sticker's previous rendering is removed before a new export, so the old version is
        // not left behind.
        stickerInfo.removeListLiteObject(video);

        StickerExportHandler handler = new StickerExportHandler(context, stickerInfo, width, height);
        handler.export(video);
    }

    /**
     * Enters edit mode for one existing sticker. The selection is restored only once the tab
     * adapter exists; until then onHiddenChanged or setupPages handle it.
     */
    public void editSticker(StickerInfo sticker) {
        this.pendingSticker = sticker;
        this.editingExisting = true;

        if (sticker != null && sortAdapter != null) {
            restoreSelection();
            isActive = true;
        }
    }

    /**
     * Sets the same four style fields as applyStyle but leaves disf unchanged.
     */
    private void applyStyleToSticker(StickerInfo stickerInfo, StyleInfo style) {
        stickerInfo.setStyleId(style.pid);
        stickerInfo.setCategory(style.category, style.icon);
        stickerInfo.setResourceId(style.resourceId);
        stickerInfo.setShelterId(style.shelterId);

        renderSticker(stickerInfo);
    }

    public void setStickerView(OverlayEditController stickerView) {
        this.stickerView = stickerView;
        // The callback hands over the sticker removed in the overlay; onStickerRemoved casts it to
        // StickerInfo.
        this.stickerView.setSelectionCallback(o -> onStickerRemoved(o));
    }

    private void onStickerRemoved(Object object) {
        // In edit mode any removal closes the screen; otherwise the screen closes once the last
        // selected sticker is gone.
        pageAdapter.findSelected(selectedId, -1);

        if (editingExisting) {
            onBackPressed();
        } else {
            selectedStickers.remove((StickerInfo) object);
            if (selectedStickers.size() == 0) {
                onBackPressed();
            }
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // When shown again, faces are re-detected, the category and item selection are restored,
        // and a pending sticker is highlighted in the overlay.
        if (!hidden) {
            startFaceDetection();

            restoreSelection();

            if (pendingSticker != null) {
                stickerView.selectStickerEdit(pendingSticker);
            }
            isActive = true;
        }
    }

    /**
     * With a pending sticker, jumps to its category and marks its item. Without one, resets to the
     * first category with its first page position and no item highlighted. It does nothing until
     * the page adapter exists.
     */
    private void restoreSelection() {
        if (pageAdapter == null)
            return;
        StickerInfo stickerInfo = pendingSticker;

        if (stickerInfo != null) {

            lastCategoryId = stickerInfo.getCategory();

            sortAdapter.selectById(stickerInfo.getCategory());
            int checked = sortAdapter.getChecked();
            if (checked >= 0) {
                pageAdapter.switchPage(currentPage, checked);
                currentPage = checked;
                sortList.smoothScrollToPosition(currentPage);
            }
            viewPager.setCurrentItem(currentPage, false);
            pageAdapter.setFragmentMark(currentPage, stickerInfo.getShelterId());

            selectedPosition = pageAdapter.indexOfItem(currentPage, stickerInfo.getResourceId());
        } else {
            sortAdapter.selectPosition(0);
            sortList.smoothScrollToPosition(0);

            int oldPage = currentPage;
            if (viewPager != null) {
                viewPager.setCurrentItem(0, true);
            }
            pageAdapter.switchPage(oldPage, 0);
            selectedId = sortAdapter.getSelectedId();
            pageAdapter.findSelected(selectedId, -1);
            pageAdapter.setFragmentPosition(0, 0);
            currentPage = 0;
        }

    }

    /**
     * Re-checks the tab, fetches the StyleInfo at the current page and item position, and prepares
     * it. The cast requires the page data to hold StyleInfo objects.
     */
    private void applySelectedStyle() {
        sortAdapter.selectById(selectedId);
        StyleInfo info = (StyleInfo) pageAdapter.getFragmentValue(currentPage, selectedPosition);
        prepareStyle(info);
    }

    /**
     * Stores the detected face paths, or shows a toast and keeps the previous faceResult when none
     * are found. It then matches stickers in the time range to faces by recognizing each sticker's
     * saved face bitmap; a key of "false" means no match.
     */
    private FaceSnapshotExtractor.ExtractCallback faceListener = new FaceSnapshotExtractor.ExtractCallback() {

        @Override
        public void onFacesExtracted(ArrayList<String> imagePaths, FaceResult faceResult) {
            faceKeys.clear();
            if (imagePaths.size() > 0) {
                faceKeys.addAll(imagePaths);
            } else {
                onToast(R.string.vemultitrack_face_not_found);
                return;
            }

            ShelterFromFragment.this.faceResult = faceResult;

            final ArrayList<StickerInfo> stickers = editor.getParamHandler().getStickersInRange(editor.getTimeRange());

            label:
            for (int i = 0; i < stickers.size(); i++) {
                StickerInfo info = stickers.get(i);
                Bitmap bitmap = BitmapFactory.decodeFile(info.getFaceBitmapPath());
                String key = FaceSnapshotExtractor.getInstance().recognizeFace(bitmap);
                if (bitmap != null && !key.equals("false")) {
                    // A matched face is taken out of both faceKeys and the face items, and its
                    // sticker joins the selection, so applyStyle only creates stickers for faces
                    // that have none.
                    faceKeys.remove(key);

                    selectedStickers.add(info);

                    for (FaceResult.FaceItem item : faceResult.getItems()) {
                        if (item.getKey().equals(key)) {
                            faceResult.getItems().remove(item);
                            // Stops scanning the items right after the removal and moves on to the
                            // next sticker.
                            continue label;
                        }
                    }
                }
            }
        }
    };

    /**
     * Leaves the screen: pauses playback, drops all selection and face state, exits edit mode and
     * releases the shared extractor; it returns -1.
     */
    @Override
    public int onBackPressed() {
        // Stop preview playback.
        if (editor.isPlaying()) {
            editor.onVideoPause();
        }

        selectedStickers.clear();
        editor.setEditing(false);
        editor.exitEdit(false);
        pendingSticker = null;
        editingExisting = false;
        isActive = false;

        faceResult = null;
        faceKeys.clear();

        FaceSnapshotExtractor.getInstance().release();
        return -1;
    }

    /**
     * Shows an alert whose button only dismisses it, then clears the item highlight in the checked
     * category so no item looks applied.
     */
    private void showFaceNotFound() {
        CameraAlertDialog.showAlert(context, "", context.getString(R.string.vemultitrack_face_not_found_msg), context.getString(R.string.sure))
                .setPositiveButton((dialog, which) -> {
                });

        selectedPosition = -1;
        lastCategoryId = selectedId = sortAdapter.getSelectedItem().getId();
        pageAdapter.findSelected(selectedId, selectedPosition);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //回收数据模型
        if (sortModel != null) {
            // The model is recycled only if it was created, which needs both URLs to have been
            // present.
            sortModel.recycle();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in initSort.
        LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(stickerReceiver);
    }
}
