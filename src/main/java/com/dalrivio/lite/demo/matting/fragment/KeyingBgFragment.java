/*
 * Shows the background choices for a matting result: the original image as a thumbnail, a straw
 * color, a drag color picker and a list of backgrounds loaded from the SDK's configured URL. Each
 * pick goes to the MattingCallback host (applyMatting for the original, removeStroke with a color,
 * setStrokeLabel with a list item's local path), and the handler moves the selection marks so the
 * chosen source is highlighted and the others are cleared. After loading, the list starts with two
 * fixed entries, none and local, and custom backgrounds from addCustomBackground go to index 2.
 */
package com.dalrivio.lite.demo.matting.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.google.android.material.imageview.ShapeableImageView;
import com.tradplus.ads.GlideUtils;
import com.dalrivio.camera.model.SortModel;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.lite.R;
import com.dalrivio.lite.demo.matting.adapter.MattingBgAdapter;
import com.dalrivio.lite.demo.matting.MattingCallback;
import com.pelvovik.ui.ColorDragView;
import com.dalrivio.lite.ui.color.StrawColorView;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.listener.ValueListener;
import com.pelvovik.model.ISortApi;
import com.dalrivio.publik.model.StyleInfo2;

import java.util.ArrayList;
import java.util.List;

public class KeyingBgFragment extends BaseFragment {
    private ShapeableImageView originalBg;
    private MattingCallback host;
    private MattingBgAdapter bgAdapter;
    private ImageView strawButton;
    private ImageView swatchesButton;
    private ColorDragView colorDrag;
    private LinearLayout colorSelectLayout;
    private StrawColorView strawColorView;
    private RecyclerView bgList;
    private SortModel loader;
    /**
     * Backing list of the adapter: once loaded, indexes 0 and 1 hold the fixed none and local
     * entries and downloaded items follow; addCustomBackground edits it in place.
     */
    private ArrayList<StyleInfo2> items = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (MattingCallback) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.velite_keying_bg_layout, container, false);
        initView();
        return rootView;
    }

    private void onOriginalClick(View v) {
        // A colored outline on the thumbnail marks the original as chosen; the other handlers set
        // it to transparent.
        originalBg.setStrokeColor(AppCompatResources.getColorStateList(context, R.color.velite_ffd500));
        colorDrag.setShowSelect(false);
        strawColorView.setShowSelect(false);
        // -1 leaves no list entry selected.
        bgAdapter.setSelectedIndex(-1);
        host.applyMatting();
    }

    private void onStrawClick(View v) {
        host.setStrokeVisible(false);
        colorDrag.setShowSelect(false);
        originalBg.setStrokeColor(AppCompatResources.getColorStateList(context, R.color.transparent));
    }

    private void onSwatchesClick(View v) {
        originalBg.setStrokeColor(AppCompatResources.getColorStateList(context, R.color.transparent));
        host.setEraseMode(false);
        colorDrag.setShowSelect(false);
    }

    private void onStrawPick(View v) {
        originalBg.setStrokeColor(AppCompatResources.getColorStateList(context, R.color.transparent));
        strawColorView.setShowSelect(true);
        colorDrag.setShowSelect(false);
        bgAdapter.setSelectedIndex(-1);
        // Applies the straw's current color through removeStroke, the same host call the drag
        // picker uses.
        host.removeStroke(strawColorView.getColor());
    }


    private void initView() {
        strawColorView = $(R.id.staraw_color);
        colorSelectLayout = $(R.id.ll_color_select);
        bgList = $(R.id.recyclerView);
        colorDrag = $(R.id.color);
        originalBg = $(R.id.original_bg);
        strawButton = $(R.id.color_straw);
        swatchesButton = $(R.id.color_swatches);

        // Thumbnail of the host's media path; clicking it restores the original background.
        GlideUtils.loadThumbnail(Glide.with(this), originalBg, host.getPath());
        originalBg.setOnClickListener(this::onOriginalClick);
        strawButton.setOnClickListener(this::onStrawClick);
        swatchesButton.setOnClickListener(this::onSwatchesClick);
        strawColorView.setOnClickListener(this::onStrawPick);
        colorDrag.setColorChangedListener(this::onColorChanged);
        bgAdapter = new MattingBgAdapter(context, Glide.with(this));
        // The cast gives the method reference its target type, ValueListener<StyleInfo2>.
        bgAdapter.setListener((ValueListener<StyleInfo2>) this::onBgItemSelected);
        bgList.setAdapter(bgAdapter);
        loadBgList();
    }

    private void onColorChanged(int start, int end) {
        originalBg.setStrokeColor(AppCompatResources.getColorStateList(context, R.color.transparent));
        colorDrag.setShowSelect(true);
        strawColorView.setShowSelect(false);
        bgAdapter.setSelectedIndex(-1);
        // Only the start color of the picker's pair is sent to the host.
        host.removeStroke(start);
    }

    /**
     * position is the adapter index counting the two fixed entries. Unlike the other handlers,
     * this one does not reset the adapter selection.
     */
    private void onBgItemSelected(int position, StyleInfo2 item) {
        originalBg.setStrokeColor(AppCompatResources.getColorStateList(context, R.color.transparent));
        colorDrag.setShowSelect(false);
        strawColorView.setShowSelect(false);
        host.setStrokeLabel(position, item.getLocalPath());
    }

    private void loadBgList() {
        // Of the callbacks only onItemsLoaded acts: it rebuilds the list from scratch on each
        // load.
        loader = new SortModel(new SortModel.SortCallback() {
            @Override
            public void onSuccess(List infoList) {
            }

            @Override
            public void onItemsLoaded(List infoList, String lastId) {
                if (items == null) {
                    items = new ArrayList<>();
                } else {
                    items.clear();
                }
                // Fixed entries go first so downloaded items start at index 2, where
                // addCustomBackground expects them.
                StyleInfo2 none = new StyleInfo2();
                none.setDrawableId(R.drawable.velite_matting_none_gray);
                StyleInfo2 local = new StyleInfo2();
                local.setDrawableId(R.drawable.velite_matting_style_local);
                items.add(none);
                items.add(local);
                items.addAll(infoList);
                bgAdapter.setItems(items, -1);
                // If nothing was downloaded only the two fixed entries remain, and onFailed runs,
                // which is empty here.
                if (items.size() <= 2) {
                    onFailed();
                }
            }

            @Override
            public void onFailed() {
            }

            @Override
            public void onSortsLoaded(ArrayList<ISortApi> sortInfos) {
            }

        }, null, BaseSdkEntry.getSdkService().getUIConfig().mAEUrl, "bg_matting");
        loader.loadBackgrounds("0");

    }

    public static KeyingBgFragment newInstance() {
        Bundle args = new Bundle();
        KeyingBgFragment fragment = new KeyingBgFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Ignored when the fragment is not visible, its view has not been created, or the background
     * list has not loaded yet.
     */
    public void addCustomBackground(String path) {
        if (!isVisible() || bgAdapter == null || items.size() < 2) {
            return;
        }

        StyleInfo2 info = new StyleInfo2();
        info.setCover(path);
        info.setLocalPath(path);
        // Slot 2 holds the custom background; a downloaded item there is pushed down instead of replaced
        if (items.size() > 2) {
            // Example: [none, local, remote A] becomes [none, local, custom, A]; a later custom
            // path then finds a non-http cover at slot 2 and replaces it, so a second custom
            // background takes the place of the first.
            StyleInfo2 info2 = items.get(2);
            if (TextUtils.isEmpty(info2.getCover()) || !info2.getCover().startsWith(
                    "http")) {
                items.set(2, info);
            } else {
                items.add(2, info);
            }
        } else {
            // With exactly two items the custom entry is appended as index 2.
            items.add(2, info);
        }
        bgAdapter.setItems(items, 2);
    }

    /**
     * Shows the color row and marks the straw, now holding the given color, as chosen while
     * clearing the list, picker and thumbnail marks. The host is not notified.
     */
    public void showColor(int color) {
        colorSelectLayout.setVisibility(View.VISIBLE);
        bgAdapter.setSelectedIndex(-1);
        strawColorView.setColor(color);
        strawColorView.setShowSelect(true);
        colorDrag.setShowSelect(false);
        originalBg.setStrokeColor(AppCompatResources.getColorStateList(context, R.color.transparent));
        bgAdapter.setSelectedIndex(-1);
    }
}
