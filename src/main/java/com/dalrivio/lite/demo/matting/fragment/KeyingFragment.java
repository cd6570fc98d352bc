/*
 * Offers keying effects in a horizontal list and, for downloaded effects, a color row with a straw
 * and a drag picker. The list starts with two fixed entries followed by items loaded from the
 * SDK's configured URL; selecting an item builds a MattingStrokeObject from its effect package and
 * passes it with the position to the host's updateStroke. Color picks reach the host through
 * setBrushType, and each handler first pauses the host's video. The built stroke is held in a
 * static field, so every instance of this fragment shares it.
 */
package com.dalrivio.lite.demo.matting.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalrivio.camera.model.SortModel;
import com.alvaza.AlvaZaHelper;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.MattingStrokeObject;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.lite.R;
import com.dalrivio.lite.demo.matting.adapter.KeyingAdapter;
import com.dalrivio.lite.demo.matting.MattingCallback;
import com.dalrivio.publik.ui.ColorPicker;
import com.pelvovik.ui.ColorDragView;
import com.dalrivio.lite.ui.color.StrawColorView;
import com.dalrivio.publik.fragment.BaseFragment;
import com.pelvovik.model.ISortApi;
import com.dalrivio.publik.model.MediaItemInfo;
import com.dalrivio.publik.utils.PathManager;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class KeyingFragment extends BaseFragment {
    private KeyingAdapter keyingAdapter;
    /**
     * Static, so shared across instances; applyItem sets it to null when an item has no package
     * path or unpacking fails.
     */
    private static MattingStrokeObject stroke;
    private MattingCallback host;
    private RecyclerView keyingList;
    private SortModel loader;
    private LinearLayout colorLayout;
    private ImageView strawButton;
    private ImageView swatchesButton;
    private LinearLayout colorSelectLayout;
    private StrawColorView strawColorView;
    private ArrayList<MediaItemInfo> items = new ArrayList<>();
    private ColorDragView colorDrag;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The activity must implement MattingCallback, otherwise this cast throws
        // ClassCastException on attach.
        host = (MattingCallback) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.velite_keying_layout, container, false);
        return rootView;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views are looked up here, after onCreateView has returned the inflated root.
        initView();
    }

    private void onItemSelected(int position, Object o) {
        host.pauseVideo();
        boolean isLocalTemp = false;
        // The fixed entries at 0 and 1 hide the color row; loaded items at 2 and beyond show it.
        if (position < 2) {
            colorLayout.setVisibility(View.GONE);
        } else {
            colorLayout.setVisibility(View.VISIBLE);
        }
        // Builds the stroke first, so updateStroke receives the stroke for this item.
        applyItem((MediaItemInfo) o);
        // Only position 0 gives isLocalTemp false: 0 gives false, 1 gives true with the color row
        // hidden, 3 gives true with it shown.
        if (position > 0) {
            isLocalTemp = true;
        }
        host.updateStroke(position, stroke, isLocalTemp);
    }

    private void onStrawClick(View v) {
        host.pauseVideo();
        // Straw mode makes the host's stroke visible and opens the color row.
        host.setStrokeVisible(true);
        colorSelectLayout.setVisibility(View.VISIBLE);
        colorDrag.setShowSelect(false);
    }

    private void onSwatchesClick(View v) {
        host.pauseVideo();
        host.setEraseMode(true);
        colorSelectLayout.setVisibility(View.VISIBLE);
        colorDrag.setShowSelect(false);
    }

    private void onStrawPick(View v) {
        host.pauseVideo();
        strawColorView.setShowSelect(true);
        // Uses the straw's color, as the drag picker below uses its start color.
        host.setBrushType(strawColorView.getColor());
        colorDrag.setShowSelect(false);
    }

    private void initView() {
        // Fills the fixed entries and starts loading before the adapter exists; onItemsLoaded
        // calls keyingAdapter, so the adapter must be created by the time results arrive.
        loadItems();
        keyingList = $(R.id.rv_keying);
        keyingList.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
        keyingAdapter = new KeyingAdapter(context, Glide.with(this));
        keyingList.setAdapter(keyingAdapter);
        keyingAdapter.setListener(this::onItemSelected);
        colorLayout = $(R.id.ll_keying_color);
        strawButton = $(R.id.keying_color_straw);
        swatchesButton = $(R.id.keying_color_swatches);
        colorSelectLayout = $(R.id.keying_ll_color_select);
        strawColorView = $(R.id.keying_staraw_color);
        colorDrag = $(R.id.keying_color);
        strawButton.setOnClickListener(this::onStrawClick);
        swatchesButton.setOnClickListener(this::onSwatchesClick);
        strawColorView.setOnClickListener(this::onStrawPick);
        colorDrag.setColorChangedListener(new ColorPicker.ColorChangeListener() {
            @Override
            public void getColor(int start, int end) {
                host.pauseVideo();
                host.setBrushType(start);
                strawColorView.setShowSelect(false);
            }
        });
    }

    private void loadItems() {
        items.clear();
        MediaItemInfo original = new MediaItemInfo();
        original.setIndex(R.drawable.velite_matting_none_gray);
        MediaItemInfo local = new MediaItemInfo();
        local.setIndex(R.drawable.ic_keying_temp);
        items.add(original);
        items.add(local);
        loader = new SortModel(new SortModel.SortCallback() {
            @Override
            public void onItemsLoaded(List infoList, String lastId) {
                // Appends after the fixed entries; the list is cleared only in loadItems.
                items.addAll(infoList);
                keyingAdapter.setItems(items, 0);
            }

            @Override
            public void onSuccess(List infoList) {
            }

            @Override
            public void onFailed() {
            }

            @Override
            public void onSortsLoaded(ArrayList<ISortApi> sortInfos) {
            }
        }, null, BaseSdkEntry.getSdkService().getUIConfig().mAEUrl, "video_matting");
        loader.loadMattingItems("0");
    }

    public static KeyingFragment newInstance() {
        Bundle args = new Bundle();
        KeyingFragment fragment = new KeyingFragment();
        fragment.setArguments(args);
        return fragment;
    }


    private void applyItem(MediaItemInfo info) {
        // An item without a package path yields no stroke.
        if (TextUtils.isEmpty(info.getIconPath())) {
            stroke = null;
        } else {
            try {
                int effectId = info.getKind();
                // A non-zero kind is used directly as the effect id.
                if (effectId == 0) {
                    // Unpack and register the effect once, then cache its id on the item
                    File dest = new File(PathManager.getSpecialDir());
                    if (!dest.exists()) {
                        dest.mkdirs();
                    }
                    effectId = AlvaZaHelper.registerEffect(FileUtils.unzip(new File(info.getIconPath()), dest)).getId();
                    info.setKind(effectId);
                }

                stroke = new MattingStrokeObject(effectId);
                stroke.setColor(Color.WHITE);
                colorDrag.setSelectColor(Color.WHITE);
                stroke.setLine(0.5f);
                stroke.setAlpha(1.0f);
                stroke.setLocalPath(info.getIconPath());
            } catch (IOException e) {
                e.printStackTrace();
                stroke = null;
            }
        }
    }

    /**
     * Shows a color on the straw without telling the host; the brush changes only when the user
     * taps the straw.
     */
    public void showColor(int color) {
        strawColorView.setShowSelect(true);
        strawColorView.setColor(color);
        colorDrag.setShowSelect(false);
    }
}
