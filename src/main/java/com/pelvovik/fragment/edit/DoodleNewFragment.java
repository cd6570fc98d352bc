/*
 * Runs a freehand drawing panel over the video editor preview. The panel loads brush categories
 * from remote URLs into a tab strip and a pager, and lays a DoodleView over the host container.
 * Touches on that view become strokes on a DoodleInfo that is created when first needed. Size,
 * alpha, hardness, color and shape live in fields that the seek bar, radio groups, color views and
 * shape list set, and each touch-down reads them. Picking a brush item unzips its package when
 * needed, parses its config and gives it to the pen; the eyedropper renders a preview frame on a
 * worker thread and hands the bitmap to the main-thread handler.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.EditDataPageAdapter;
import com.pelvovik.adapter.ShapeAdapter;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.subtitle.SubtitleColorFragment;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.listener.GenericCallback;
import com.pelvovik.manager.DataManager;
import com.pelvovik.manager.DoodleManager;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ICategoryApi;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.model.doodle.DoodleInfoConfig;
import com.pelvovik.model.doodle.ShapeInfo;
import com.pelvovik.ui.ColorDragView;
import com.pelvovik.ui.ExtSeekBar2;
import com.pelvovik.ui.StrawColorView;
import com.pelvovik.ui.TextColorpickerView;
import com.pelvovik.ui.edit.DoodleView;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.DialogToastUtils;
import com.alvaza.BaseVirtualView;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.Scene;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The host activity must implement EditorHost. bindColorPicker must run before the user opens the
 * menu, taps a tab or a color, or presses back, because all of those paths use colorPicker.
 */
public class DoodleNewFragment extends BaseFragment {

    private RecyclerView sortRecycler;
    private ViewPager2 viewPager;
    private CustomLoadingView loadingView;

    private TextColorpickerView colorPicker;
    private ImageView strawButton, swatchesButton;
    private LinearLayout colorSelectLayout;
    private StrawColorView strawColorView;

    private RadioGroup menuGroup;
    private RadioButton hardnessButton, penButton, eraserButton;
    private ExtSeekBar2 valueSeekBar;
    private ColorDragView colorDragView;
    private LinearLayout colorLayout;
    private RecyclerView shapeRecycler;

    private SubtitleColorFragment colorFragment;
    private ImageView revokeButton, reductionButton;

    private SortAdapter sortAdapter;
    private ShapeAdapter shapeAdapter;
    private EditDataPageAdapter pageAdapter;
    /**
     * The list of categories, indexed by page position in the pager callbacks. Each sort load
     * clears it and refills it in place.
     */
    private final ArrayList<ISortApi> sortList = new ArrayList<>();
    private EditorHost editorHost;

    private String resTypeUrl;
    private String effectUrl;
    private SortModelEx sortModel;

    /**
     * The index of the shown page and sort tab. onSortSelected, onPageSelected, setupPager and
     * ensureDoodleInfo keep it current, and list-change callbacks use it to find the page that
     * should hide the loading view.
     */
    private int currentPage = 0;

    /**
     * Stroke values range from 0 to 1. The seek bar writes them as progress divided by max, and
     * onMenuChecked turns them back into progress. With a max of 100, the starting size 0.3 shows
     * as progress 30.
     */
    private float sizeValue = 0.3f;
    private float hardnessValue = 1.0f;
    private float alphaValue = 1.0f;

    private int selectedColor = Color.WHITE;
    /**
     * -1 matches the "none" entry of the shape list; the other entries use modes 0 to 4.
     */
    private int shapeMode = -1;
    private String selectedId;
    /**
     * Outlives sort reloads, so onSortsLoaded can reselect the tab of the last item that was
     * applied.
     */
    private String lastSelectedId;
    /**
     * Lets the first list change of page 0 select the tab and locate the selected item once.
     * onBackPressed sets it again, so the next opening repeats this.
     */
    private boolean firstLoad = true;

    /**
     * The config of the brush picked from the list. It is kept so that leaving the eraser restores
     * it; null means the pen uses the base config.
     */
    private DoodleInfoConfig doodleConfig;
    /**
     * Created by ensureDoodleInfo and registered with the host; onBackPressed sets it back to
     * null.
     */
    private DoodleInfo doodleInfo;

    private final int snapshotMessage = 12;
    // Shows the straw color picker over the captured preview frame
    private Handler handler = new Handler(Looper.myLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Ignores other message codes. The bitmap is the size of the container, so the unit
            // rect maps it over the whole container.
            if (msg.what == snapshotMessage && editorHost != null) {
                Bitmap bitmap = (Bitmap) msg.obj;
                colorPicker.setVisibility(View.VISIBLE);
                colorPicker.setOriginalDrawable(bitmap, 0, new RectF(0, 0, 1, 1), editorHost.getContainer().getWidth(), editorHost.getContainer().getHeight());
                colorSelectLayout.setVisibility(View.VISIBLE);
                strawColorView.setColor(colorPicker.getColor());
            }
            // Returning false from a Handler.Callback also lets the Handler's own handleMessage
            // run.
            return false;
        }
    });

    public static DoodleNewFragment newInstance() {
        return new DoodleNewFragment();
    }

    /**
     * Rendering a frame is slow, so it runs on the pool; the result comes back only through
     * handler.
     */
    private void captureSnapshotAsync() {
        ThreadPoolUtils.executeEx(() -> captureSnapshot());
    }

    /**
     * Creates the color fragment once and reuses it. Each call swaps the edit controls for the
     * fragment container, and a confirm swaps them back.
     */
    private void showColorPanel() {
        if (colorFragment == null) {
            colorFragment = SubtitleColorFragment.newInstance(-2);
            getChildFragmentManager().beginTransaction().add(R.id.ll_fragment, colorFragment).show(colorFragment).commitAllowingStateLoss();
            colorFragment.setColorListener(new SubtitleColorFragment.ColorListener() {
                @Override
                public void onColorConfirmed(boolean custom, int color) {
                    // A custom color shows in the straw swatch and passes -2 to the strip, the
                    // same value used wherever a color comes from outside the strip. A preset
                    // color hides the swatch row.
                    if (custom) {
                        colorSelectLayout.setVisibility(View.VISIBLE);
                        strawColorView.setColor(color);
                        strawColorView.setShowSelect(true);
                        colorDragView.setSelectColor(-2);
                    } else {
                        colorSelectLayout.setVisibility(View.GONE);
                    }
                    selectedColor = color;
                    $(R.id.ll_subtitle_edit).setVisibility(View.VISIBLE);
                    $(R.id.ll_fragment).setVisibility(View.GONE);
                }

                @Override
                public void onColorPreview(int color) {
                    // The stroke color follows the preview at once. It stays even if back closes
                    // the panel without a confirm.
                    selectedColor = color;
                }
            });
        }
        $(R.id.ll_subtitle_edit).setVisibility(View.GONE);
        $(R.id.ll_fragment).setVisibility(View.VISIBLE);
    }

    /**
     * Skips items whose package is not on disk. The package is unzipped into the config's folder
     * only when that folder is missing. A failed unzip deletes the partial folder so the next try
     * starts clean, shows the error and stops.
     */
    private void applyDoodleEffect(ICategoryApi iCategoryApi) {
        if (iCategoryApi == null) {
            return;
        }
        if (!FileUtils.isExist(iCategoryApi.getLocalPath())) {
            return;
        }
        DoodleInfoConfig doodleInfoConfig = new DoodleInfoConfig(sortAdapter.getSelectedItem(), iCategoryApi);
        if (!FileUtils.isExist(doodleInfoConfig.getLocalPath())) {
            try {
                FileUtils.unzip(iCategoryApi.getLocalPath(), doodleInfoConfig.getLocalPath());
            } catch (IOException e) {
                FileUtils.deleteAll(doodleInfoConfig.getLocalPath());
                onToast(e.toString());
                return;
            }
        }
        DoodleManager.getInstance().parsingConfig(doodleInfoConfig);
        ensureDoodleInfo();
        // Checking the pen can fire onPenChecked with the old doodleConfig. The next two lines
        // overwrite that, so the new brush ends up in place either way.
        penButton.setChecked(true);
        doodleInfo.setConfig(doodleInfoConfig);
        doodleConfig = doodleInfoConfig;
        // When a brush disables hardness, its button is hidden. If hardness was the open tab, the
        // menu moves to size so the slider does not keep editing a hidden value.
        if (doodleInfo.getConfig().isDisabledHardness()) {
            hardnessButton.setVisibility(View.GONE);
            if (menuGroup.getCheckedRadioButtonId() == R.id.btnHardness) {
                menuGroup.check(R.id.btnSize);
            }
        } else {
            hardnessButton.setVisibility(View.VISIBLE);
        }
    }

    private void hidePicker() {
        colorPicker.setVisibility(View.GONE);
        strawButton.setSelected(false);
    }

    /**
     * Creates at most one doodle until onBackPressed clears it, and registers it with the param
     * handler and the preview.
     */
    private void ensureDoodleInfo() {
        if (doodleInfo == null) {
            doodleInfo = new DoodleInfo();
            float startTime = TimeUtils.toSeconds(editorHost.getCurrentPosition());
            // The doodle spans 3 seconds from the playhead, cut at the video end. At 8.5 s in a 10
            // s video it spans 8.5 to 10.
            float endTime = Math.min(startTime + 3, TimeUtils.toSeconds(editorHost.getDuration()));
            doodleInfo.setTimeLine(startTime, endTime);
            BaseVirtualView baseVirtualView = editorHost.getEditor();
            doodleInfo.getDoodle().setPreviewSize(baseVirtualView.getPreviewWidth(), baseVirtualView.getPreviewHeight());
            doodleInfo.setConfig(DoodleManager.getInstance().getBaseConfig(getContext()));
            // 默认是基础的画笔配置
            doodleConfig = null;
            editorHost.getParamHandler().addDoodle(doodleInfo, true);
            editorHost.getEditorVideo().updateDoodle(doodleInfo.getDoodle());

            // The new doodle starts on the base config, so an existing pager is reset to the first
            // category. switchPage gets the old page before currentPage takes the new index.
            if (pageAdapter != null) {
                sortAdapter.selectPosition(0);
                pageAdapter.switchPage(currentPage, sortAdapter.getChecked());
                currentPage = sortAdapter.getChecked();
                viewPager.setCurrentItem(currentPage, false);
                pageAdapter.findSelected(sortAdapter.getSelectedId(), 0);
            }
        }
    }

    private void updateRevokeButtons() {
        if (doodleInfo == null) {
            revokeButton.setEnabled(false);
            reductionButton.setEnabled(false);
        } else {
            revokeButton.setEnabled(doodleInfo.isRevoke());
            reductionButton.setEnabled(doodleInfo.isReduction());
        }
    }

    /**
     * Each call adds a new DoodleView to the host container. onBackPressed empties the container,
     * and onHiddenChanged calls this again when the panel is shown.
     */
    private void attachDoodleView() {
        DoodleView doodleView = new DoodleView(getContext());
        doodleView.setListener(new DoodleView.OnDoodleListener() {
            @Override
            public void onDown(float x, float y, float squrePixel) {
                ensureDoodleInfo();
                // The eraser always draws with shape -1, whatever shape is selected.
                if (eraserButton.isChecked()) {
                    doodleInfo.initDoodle(selectedColor, sizeValue, alphaValue, hardnessValue, -1);
                } else {
                    doodleInfo.initDoodle(selectedColor, sizeValue, alphaValue, hardnessValue, shapeMode);
                }
                doodleInfo.startPoint(x, y, squrePixel, 0);

            }

            @Override
            public void onMove(float x, float y, float squrePixel) {
                // Depends on onDown having created doodleInfo first.
                doodleInfo.painting(x, y, squrePixel, 0);
            }

            @Override
            public void onUp() {
                // After a stroke ends, the host's hint is hidden and undo/redo are enabled from
                // the doodle's history.
                editorHost.getHintView().setVisibility(View.GONE);
                doodleInfo.endPoint();
                updateRevokeButtons();
            }
        });
        editorHost.getContainer().addView(doodleView);
        // Syncs the color strip with the current stroke color, for example when the panel is shown
        // again.
        if (colorDragView != null) {
            colorDragView.setSelectColor(selectedColor);
        }
        // The doodle exists as soon as the overlay is attached, not only after the first touch.
        ensureDoodleInfo();
    }

    private void loadSortData() {
        UIConfiguration cfg = SdkEntry.getSdkService().getUIConfig();
        resTypeUrl = cfg.mResTypeUrl;
        effectUrl = cfg.getEffectUrl();
        // If either URL is empty, an error shows and loading stops. sortModel stays null, so the
        // reload button returns false.
        if (TextUtils.isEmpty(resTypeUrl) || TextUtils.isEmpty(effectUrl)) {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
            return;
        }
        sortModel = new SortModelEx(getContext(), resTypeUrl, effectUrl, "doodleeffect", new SortModelEx.SortCallback() {
            @Override
            public void onSortsLoaded(ArrayList<ISortApi> srcList) {
                // A null or empty result still clears old categories and ends in onFailed with the
                // empty-data message; otherwise the pager is rebuilt.
                sortList.clear();
                if (srcList != null && srcList.size() > 0) {
                    sortList.addAll(srcList);
                }
                sortAdapter.setItems(sortList, 0);
                sortAdapter.selectById(lastSelectedId);
                if (sortList.size() <= 0) {
                    onFailed(getString(R.string.data_null));
                } else {
                    setupPager();
                }
            }

            @Override
            public void onFailed(String errorType) {
                loadingView.setVisibility(View.VISIBLE);
                loadingView.loadError(errorType);
            }
        });
        sortModel.getApiSort();
    }

    private void bindColorViews() {
        strawButton = $(R.id.color_straw);
        swatchesButton = (ImageView) $(R.id.color_swatches);
        strawColorView = $(R.id.staraw_color);
        colorSelectLayout = $(R.id.ll_color_select);

        strawButton.setOnClickListener(v -> onStrawClick(v));
        swatchesButton.setOnClickListener(v -> onSwatchesClick(v));
        strawColorView.setOnClickListener(v -> onStrawViewClick(v));
    }

    /**
     * Rebuilds the pager adapter after each successful sort load, clearing the old adapter's
     * fragments first.
     */
    private void setupPager() {
        if (pageAdapter != null) {
            pageAdapter.clearFragments();
        }
        // When a doodle exists, the start page follows the category of its config. A negative
        // checked index is clamped to 0.
        if (doodleInfo != null) {
            sortAdapter.selectById(doodleInfo.getConfig().getSortApi().getId());
            currentPage = sortAdapter.getChecked();
        }
        if (currentPage < 0) {
            currentPage = 0;
        }
        pageAdapter = new EditDataPageAdapter(this, sortList, effectUrl, "doodleeffect", true, 1, new DataSelectionFragment.OnItemSelectListener() {
            @Override
            public void onItemClicked(int index, Object info, ISortApi sortApi) {
                // The time checked is the playhead when there is no doodle yet, and otherwise the
                // doodle's start in frames. The item is applied only if the host accepts that
                // time.
                int time = doodleInfo == null ? editorHost.getCurrentPosition() : TimeUtils.toFrames(doodleInfo.getTimeLineStart());
                if (editorHost.isPositionValid(time)) {
                    selectedId = sortApi.getId();
                    lastSelectedId = selectedId;
                    applyDoodleEffect((ICategoryApi) info);
                    // Clears selections on the other pages, so only one brush item looks selected.
                    pageAdapter.clearOthers(currentPage);
                }
            }

            @Override
            public void onListChanged(int type, ArrayList listInfo) {
                // List changes from pages other than the shown one are ignored.
                if (type == currentPage) {
                    loadingView.setVisibility(View.GONE);
                    selectedId = sortList.get(type).getId();
                    if (type == 0 && firstLoad) {
                        firstLoad = false;
                        sortAdapter.selectPosition(currentPage);
                        pageAdapter.findSelected(sortAdapter.getSelectedId(), 0);
                    }
                }
            }
        });
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(currentPage, false);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the tab strip and the selected id in step with swipes.
                currentPage = position;
                selectedId = sortList.get(position).getId();
                sortAdapter.selectById(selectedId);
                sortRecycler.scrollToPosition(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * Fills the shape strip with a fixed list whose modes run from -1 (none) to 4. onShapeSelected
     * copies the mode into shapeMode.
     */
    private void setupShapes() {
        shapeRecycler = $(R.id.rvShape);
        shapeRecycler.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        shapeAdapter = new ShapeAdapter(getContext(), Glide.with(this));
        shapeRecycler.setAdapter(shapeAdapter);
        shapeAdapter.setOnItemClickListener((GenericCallback<ShapeInfo>) (index, info) -> onShapeSelected(index, info));
        ArrayList<ShapeInfo> shapeList = new ArrayList<>();
        shapeList.add(new ShapeInfo(getString(R.string.vemultitrack_none), R.drawable.ic_shape_none, -1));
        shapeList.add(new ShapeInfo(getString(R.string.vemultitrack_line), R.drawable.ic_shape_line, 0));
        shapeList.add(new ShapeInfo(getString(R.string.vemultitrack_triangle), R.drawable.ic_shape_triangle, 1));
        shapeList.add(new ShapeInfo(getString(R.string.vemultitrack_rect), R.drawable.ic_shape_rect, 2));
        shapeList.add(new ShapeInfo(getString(R.string.vemultitrack_oval), R.drawable.ic_shape_oval, 3));
        shapeList.add(new ShapeInfo(getString(R.string.vemultitrack_hexagon), R.drawable.ic_shape_hexagon, 4));
        shapeAdapter.setShapes(shapeList);
    }

    /**
     * The tab strip and pager are bound here, but they get data only when onSortsLoaded runs.
     */
    private void setupSort() {
        sortRecycler = $(R.id.rv_sort);
        viewPager = $(R.id.viewpager);
        sortRecycler.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        sortAdapter = new SortAdapter(Glide.with(this), getContext());
        sortRecycler.setAdapter(sortAdapter);
        sortAdapter.setOnItemClickListener((GenericCallback<String>) (position, sortId) -> onSortSelected(position, sortId));
    }

    /**
     * Marks the straw as active and starts the frame capture; the picker appears when handler gets
     * the bitmap.
     */
    private void onStrawClick(View v) {
        strawButton.setSelected(true);
        captureSnapshotAsync();
    }

    private void onSwatchesClick(View v) {
        colorPicker.setVisibility(View.GONE);
        strawButton.setSelected(false);
        showColorPanel();
    }

    /**
     * Tapping the swatch makes its color the stroke color again and passes -2 to the strip.
     */
    private void onStrawViewClick(View v) {
        strawColorView.setShowSelect(true);
        colorDragView.setSelectColor(-2);
        selectedColor = strawColorView.getColor();
        colorPicker.setVisibility(View.GONE);
        strawButton.setSelected(false);
    }

    private void onShapeSelected(int position, ShapeInfo shapeInfo) {
        shapeMode = shapeInfo.getShapeMode();
    }

    /**
     * oldPage is saved before currentPage changes, so switchPage gets both the page being left and
     * the new one. The pager moves only when it is not already on that index.
     */
    private void onSortSelected(int index, String sortId) {
        hidePicker();
        selectedId = sortId;
        int oldPage = currentPage;
        if (viewPager.getCurrentItem() != index) {
            viewPager.setCurrentItem(index, true);
        }
        if (pageAdapter != null) {
            pageAdapter.switchPage(oldPage, index);
            pageAdapter.setFragmentPosition(index, 0);
        }
        currentPage = index;
    }

    /**
     * The sort, shape and color helpers run last. They find their own views, and the listeners set
     * above need them to exist before the user can act.
     */
    private void initView() {
        $(R.id.btnSure).setOnClickListener(v -> onSureClick(v));
        loadingView = $(R.id.loading);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public boolean reloadLoading() {
                if (sortModel != null) {
                    sortModel.getApiSort();
                    return true;
                }
                return false;
            }

            @Override
            public void onCancel() {
                onBackPressed();
            }
        });

        valueSeekBar = $(R.id.barValue);
        valueSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress maps in a straight line onto 0 to 1. Only user drags write a value,
                    // so setProgress in onMenuChecked does not feed back.
                    float value = progress * 1.0f / seekBar.getMax();
                    int menuId = menuGroup.getCheckedRadioButtonId();
                    if (menuId == R.id.btnSize) {
                        sizeValue = value;
                    } else if (menuId == R.id.btnAlpha) {
                        alphaValue = value;
                    } else if (menuId == R.id.btnHardness) {
                        hardnessValue = value;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        menuGroup = $(R.id.rgMenu);
        menuGroup.setOnCheckedChangeListener((group, id) -> onMenuChecked(group, id));
        hardnessButton = $(R.id.btnHardness);
        penButton = (RadioButton) $(R.id.btnPen);
        eraserButton = (RadioButton) $(R.id.btnPenEraser);
        ((RadioGroup) $(R.id.rgPen)).setOnCheckedChangeListener((group, id) -> onPenChecked(group, id));

        colorLayout = $(R.id.hsv_color);
        colorDragView = $(R.id.color);
        colorDragView.setShowSelect(true);
        colorDragView.setColorChangedListener((color, strokeWidth) -> onColorChanged(color, strokeWidth));

        revokeButton = $(R.id.btn_revoke);
        reductionButton = (ImageView) $(R.id.btn_reduction);
        revokeButton.setOnClickListener(v -> onRevokeClick(v));
        reductionButton.setOnClickListener(v -> onReductionClick(v));

        setupSort();
        setupShapes();
        bindColorViews();
    }

    private void onSureClick(View v) {
        onBackPressed();
    }

    /**
     * Hides every option panel, then shows the one for the checked item. Items without a slider
     * leave progress at max.
     */
    private void onMenuChecked(RadioGroup group, int id) {
        colorLayout.setVisibility(View.GONE);
        shapeRecycler.setVisibility(View.GONE);
        valueSeekBar.setVisibility(View.GONE);
        hidePicker();
        int progress = valueSeekBar.getMax();
        if (id == R.id.btnSize) {
            // Scales the stored value back to a slider position; with a max of 100, a size of 0.3
            // gives 30.
            progress = (int) (sizeValue * valueSeekBar.getMax());
            valueSeekBar.setVisibility(View.VISIBLE);
        } else if (id == R.id.btnAlpha) {
            progress = (int) (alphaValue * valueSeekBar.getMax());
            valueSeekBar.setVisibility(View.VISIBLE);
        } else if (id == R.id.btnHardness) {
            progress = (int) (hardnessValue * valueSeekBar.getMax());
            valueSeekBar.setVisibility(View.VISIBLE);
        } else if (id == R.id.btnShape) {
            shapeRecycler.setVisibility(View.VISIBLE);
        } else if (id == R.id.btnColor) {
            colorLayout.setVisibility(View.VISIBLE);
        }
        valueSeekBar.setProgress(progress);
    }

    /**
     * Makes sure a doodle exists so its config can be set. The pen gets the remembered brush, or
     * the base config when none was picked.
     */
    private void onPenChecked(RadioGroup group, int id) {
        ensureDoodleInfo();
        if (id == R.id.btnPenEraser) {
            doodleInfo.setConfig(DoodleManager.getInstance().getEraseConfig(getContext()));
        } else {
            if (doodleConfig == null) {
                doodleInfo.setConfig(DoodleManager.getInstance().getBaseConfig(getContext()));
            } else {
                doodleInfo.setConfig(doodleConfig);
            }
        }
    }

    /**
     * A color from the strip deselects the straw swatch and ends eyedropper mode.
     */
    private void onColorChanged(int color, int strokeWidth) {
        selectedColor = color;
        hidePicker();
        strawColorView.setShowSelect(false);
    }

    /**
     * Undo and redo change the doodle's history and then refresh both buttons.
     */
    private void onRevokeClick(View v) {
        if (doodleInfo != null) {
            doodleInfo.revoke();
            updateRevokeButtons();
        }
    }

    private void onReductionClick(View v) {
        if (doodleInfo != null) {
            doodleInfo.reduction();
            updateRevokeButtons();
        }
    }

    /**
     * Builds a separate VirtualVideo from the host's scenes and param state, with the video's
     * width-to-height aspect ratio. It renders the playhead frame into an ARGB bitmap the size of
     * the container.
     */
    private void captureSnapshot() {
        VirtualVideo virtualVideo = new VirtualVideo();
        List<Scene> list = editorHost.getSceneList();
        float rate = editorHost.getEditor().getVideoWidth() * 1.0f / editorHost.getEditor().getVideoHeight();
        virtualVideo.setPreviewAspectRatio(rate);
        for (Scene scene : list) {
            virtualVideo.addScene(scene.copy());
        }
        DataManager.loadPreview(virtualVideo, editorHost.getParamHandler().copy(context), 0, false);
        Bitmap bitmap = Bitmap.createBitmap(editorHost.getContainer().getWidth(), editorHost.getContainer().getHeight(), Bitmap.Config.ARGB_8888);
        // Clamps a negative playhead time to 0 before the snapshot.
        float time = Math.max(0, TimeUtils.toSeconds(editorHost.getCurrentPosition()));
        boolean success = virtualVideo.getSnapshot(context, time, bitmap, true);
        // On failure nothing is posted and the straw button stays selected. The VirtualVideo is
        // released in both cases.
        if (success) {
            Message message = handler.obtainMessage(snapshotMessage, bitmap);
            handler.sendMessageDelayed(message, 200);
        }
        virtualVideo.release();
    }

    /**
     * The host passes in a picker view that lies outside this fragment's layout. This must happen
     * before any path that shows or hides it.
     */
    public void bindColorPicker(TextColorpickerView colorpickerView) {
        colorPicker = colorpickerView;
        colorPicker.setListener(new TextColorpickerView.ColorListener() {
            @Override
            public void onDown() {
            }

            @Override
            public void onUp() {
                // Lifting the finger ends eyedropper mode; the color was already applied through
                // onColorSelected.
                strawButton.setSelected(false);
                colorPicker.setVisibility(View.GONE);
            }

            @Override
            public void onColorSelected(int color) {
                selectedColor = color;
                strawColorView.setColor(color);
                strawColorView.setShowSelect(true);
                colorDragView.setSelectColor(-2);
            }
        });
    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        // Throws ClassCastException if the activity does not implement EditorHost.
        editorHost = (EditorHost) ctx;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Pads get their own layout. initView must run before loadSortData, because the sort
        // callbacks use sortAdapter and loadingView.
        UIConfiguration cfg = SdkEntry.getSdkService().getUIConfig();
        if (cfg.isPad()) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_doodle, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_doodle, container, false);
        }
        initView();
        loadSortData();
        attachDoodleView();
        return rootView;
    }

    @Override
    public int onBackPressed() {
        firstLoad = true;
        colorPicker.setVisibility(View.GONE);
        if ($(R.id.ll_fragment).getVisibility() == View.VISIBLE) {
            $(R.id.ll_fragment).setVisibility(View.GONE);
            $(R.id.ll_subtitle_edit).setVisibility(View.VISIBLE);
            return 1;
        }
        if (doodleInfo != null) {
            // A doodle with strokes to undo gets an icon saved under the draft's base path, named
            // by its id, before the panel closes. A doodle without them is removed directly.
            if (doodleInfo.isRevoke()) {
                DialogToastUtils.showLoading(getContext(), getString(R.string.loading));
                // Saves an icon for the finished doodle before leaving
                ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                    @Override
                    public void onBackground() {
                        // The icon uses the screen's aspect ratio.
                        float rate = (float) (CommonStyleUtils.screenWidth / CommonStyleUtils.screenHeight);
                        String path = StoragePaths.getBaseSubPath(DraftManager.getInstance().getShortVideoInfoImp().getBasePath(), doodleInfo.getId());
                        try {
                            // doodleInfo is checked again because this runs on the pool.
                            if (doodleInfo != null && TimeUtils.saveDoodleIcon(doodleInfo, path, rate)) {
                                doodleInfo.setIcon(path);
                            }
                        } catch (InvalidArgumentException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onEnd() {
                        // After the icon work, the progress dialog is hidden, the host removes the
                        // doodle by its id, and the overlay and panel close.
                        super.onEnd();
                        DialogToastUtils.dismissProgress();
                        editorHost.removeDoodleById(doodleInfo.getId());
                        doodleInfo = null;
                        editorHost.getContainer().removeAllViews();
                        editorHost.setPanelVisible(false);
                    }
                });
            } else {
                // The editor state is committed first, then the doodle is removed from the param
                // handler and from the preview.
                editorHost.getParamHandler().commitEditor();
                editorHost.getParamHandler().removeDoodle(doodleInfo);
                editorHost.getEditorVideo().deleteDoodle(doodleInfo.getDoodle());
                doodleInfo = null;
                editorHost.getContainer().removeAllViews();
                editorHost.setPanelVisible(false);
            }
        } else {
            editorHost.getContainer().removeAllViews();
            editorHost.setPanelVisible(false);
        }
        return -1;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            attachDoodleView();
        }
    }

}
