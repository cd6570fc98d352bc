/*
 * Lets the user pick a blend mode and an opacity for one media object given through
 * bindMediaObject. Two parallel lists back the picker: coverList holds eleven thumbnails shown by
 * the adapter, with "none" at position 0, and blendParamsList holds ten BlendParameters, so
 * adapter position p maps to list index p - 1. Picking an item writes its parameters to the media
 * object and refreshes it, while dragging the seek bar writes alpha. bindMediaObject has to come
 * before onCreateView, because initViews reads the media's blend mode without a null check. Back
 * and sure both notify the host's param handler with 5 and true and then exit edit.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.ImageTextAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.model.CoverInfo;
import com.pelvovik.ui.ExtSeekBar2;
import com.alvaza.models.BlendParameters;
import com.alvaza.models.MediaObject;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.util.ArrayList;

/**
 * 混合模式
 */
public class MixedModeFragment extends BaseFragment {

    /**
     * Set in onAttach by casting the host context.
     */
    private EditorHost host;

    /**
     * Target of every edit; initViews and onHiddenChanged dereference it, so it must be bound
     * before the view exists.
     */
    private MediaObject mediaObject;

    private final ArrayList<CoverInfo> coverList = new ArrayList<>();

    /**
     * Holds one entry fewer than coverList because "none" has no parameters.
     */
    private final ArrayList<BlendParameters> blendParamsList = new ArrayList<>();

    private ImageTextAdapter adapter;

    private RecyclerView recyclerView;

    private ExtSeekBar2 seekBar;

    /**
     * Written in onCreateView before initViews reads it to choose the layout manager.
     */
    private boolean isPad = false;

    public MixedModeFragment() {
    }

    /**
     * The two lists must keep the same order; reordering one without the other maps clicks to the
     * wrong mode. setCovers with 0 checks "none" first, and initViews may then move the check.
     */
    private void loadBlendItems() {
        coverList.clear();
        coverList.add(new CoverInfo(assetUrl("none.jpg"), context.getString(R.string.vemultitrack_none)));
        coverList.add(new CoverInfo(assetUrl("blend_screen.jpg"), context.getString(R.string.blend_screen)));
        coverList.add(new CoverInfo(assetUrl("blend_darken.jpg"), context.getString(R.string.blend_darken)));
        coverList.add(new CoverInfo(assetUrl("blend_overlay.jpg"), context.getString(R.string.blend_overlay)));
        coverList.add(new CoverInfo(assetUrl("blend_multiplay.jpg"), context.getString(R.string.blend_multiplay)));
        coverList.add(new CoverInfo(assetUrl("blend_lighten.jpg"), context.getString(R.string.blend_lighten)));
        coverList.add(new CoverInfo(assetUrl("blend_hardlight.jpg"), context.getString(R.string.blend_hardlight)));
        coverList.add(new CoverInfo(assetUrl("blend_softlight.jpg"), context.getString(R.string.blend_softlight)));
        coverList.add(new CoverInfo(assetUrl("blend_linearburn.jpg"), context.getString(R.string.blend_linearburn)));
        coverList.add(new CoverInfo(assetUrl("blend_colorburn.jpg"), context.getString(R.string.blend_colorburn)));
        coverList.add(new CoverInfo(assetUrl("blend_colordodge.jpg"), context.getString(R.string.blend_colordodge)));
        adapter.setCovers(coverList, 0);
        blendParamsList.clear();
        blendParamsList.add(new BlendParameters.Screen());
        blendParamsList.add(new BlendParameters.Darken());
        blendParamsList.add(new BlendParameters.Overlay());
        blendParamsList.add(new BlendParameters.Multiply());
        blendParamsList.add(new BlendParameters.Lighten());
        blendParamsList.add(new BlendParameters.HardLight());
        blendParamsList.add(new BlendParameters.SoftLight());
        blendParamsList.add(new BlendParameters.LinearBurn());
        blendParamsList.add(new BlendParameters.ColorBurn());
        blendParamsList.add(new BlendParameters.ColorDodge());
    }

    private String assetUrl(String name) {
        return "file:///android_asset/mixed_mode/" + name;
    }

    private void initViews() {
        recyclerView = (RecyclerView) findView(R.id.rv_data);
        // Tablets get a five-column vertical grid; other devices get a horizontal, centering list.
        if (isPad){
            recyclerView.setLayoutManager(new GridLayoutManager(getContext(),5,GridLayoutManager.VERTICAL,false));
        }else {
            recyclerView.setLayoutManager(new CenterLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        }
        adapter = new ImageTextAdapter(requireContext(), Glide.with(this));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((position, data) -> onBlendItemSelected(position, data));
        loadBlendItems();
        // Position 0 is "none", so blend entries are offset by one
        if (mediaObject.getBlendMode() != null) {
            // Entries are compared with equals against the media's current parameters and the loop
            // stops at the first match; with no match, the "none" check set by loadBlendItems
            // stays.
            for (int i = 0; i < blendParamsList.size(); i++) {
                if (blendParamsList.get(i).equals(mediaObject.getBlendParameters())) {
                    adapter.setChecked(i + 1);
                    recyclerView.smoothScrollToPosition(i + 1);
                    break;
                }
            }
        }
        seekBar = (ExtSeekBar2) findView(R.id.sb_volume);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Alpha is progress divided by max, so progress 50 with max 100 gives 0.5;
                    // changes made in code are ignored because fromUser is false.
                    float newScale = progress * 1.0f / seekBar.getMax();
                    mediaObject.setAlpha(newScale);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    private void onBlendItemSelected(int position, Object data) {
        recyclerView.smoothScrollToPosition(position);
        // Position 0 gives null, which clears blending; position 3 gives blendParamsList.get(2),
        // the Overlay entry; any position past the list also gives null.
        BlendParameters blendParams = position > 0 && position <= blendParamsList.size() ? blendParamsList.get(position - 1) : null;
        if (mediaObject != null) {
            mediaObject.setBlendParameters(blendParams);
            mediaObject.refresh();
        }
    }

    public static MixedModeFragment newInstance() {
        return new MixedModeFragment();
    }

    /**
     * Once the view exists, this also moves the check to the matching entry and jumps there
     * without animation; before that, initViews does the same syncing.
     */
    public void bindMediaObject(MediaObject object) {
        this.mediaObject = object;
        if (adapter != null) {
            for (int i = 0; i < blendParamsList.size(); i++) {
                if (blendParamsList.get(i).equals(mediaObject.getBlendParameters())) {
                    adapter.setChecked(i + 1);
                    recyclerView.scrollToPosition(i + 1);
                    break;
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (EditorHost) context;
    }

    @Override
    public int onBackPressed() {
        // Notifying comes before exiting, so the handler sees the change while the editor is still
        // open.
        host.getParamHandler().notifyChange(5, true);
        host.exitEdit(false);
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_mixed_mode, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_mixed_mode, container, false);
        }

        // The sure button shares the back path, so both ways out notify and exit.
        findView(R.id.btnSure).setOnClickListener(v -> {
            onBackPressed();
        });
        ((TextView) findView(R.id.tvTitle)).setText(R.string.edit_menu_mixed_mode);
        initViews();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Each time the panel is shown, the check is re-synced from the current parameters,
            // and null parameters put the check back on "none".
            BlendParameters blendParameters = mediaObject.getBlendParameters();
            if (blendParameters != null) {
                for (int i = 0; i < blendParamsList.size(); i++) {
                    if (blendParamsList.get(i).equals(mediaObject.getBlendParameters())) {
                        adapter.setChecked(i + 1);
                        recyclerView.smoothScrollToPosition(i + 1);
                    }
                }
            } else {
                adapter.setChecked(0);
            }
        }
    }

}
