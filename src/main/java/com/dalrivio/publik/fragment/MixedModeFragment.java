/*
 * Offers a row of blend modes for a layer, each shown as a preview image with a label, led by a
 * "none" entry. Tapping an entry previews its BlendParameters through the listener. The mode given
 * to setBlendParameters is the committed one, and back or a confirmed discard reports it again
 * through onBlendSelected. The view is built in a fixed order: initView finds the list,
 * setupRecycler creates and fills the adapter, and then the committed mode is checked.
 */
package com.dalrivio.publik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.alvaza.models.BlendParameters;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.ImageTextAdapter;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.dalrivio.publik.listener.ValueListener;
import com.dalrivio.publik.model.BlendItem;
import com.dalrivio.publik.utils.DialogUtils;

import java.util.ArrayList;

public class MixedModeFragment extends BaseFragment {
    /**
     * selectedParams is the committed mode, and pendingParams follows the latest tap and is
     * compared against it on back. Null means no blend.
     */
    private BlendParameters selectedParams;
    private BlendParameters pendingParams;
    private BlendListener listener;
    /**
     * items holds one more entry than blendParamsList. Adapter position p maps to
     * blendParamsList[p - 1], and position 0 is none.
     */
    private ArrayList<BlendItem> items = new ArrayList<>();
    private ArrayList<BlendParameters> blendParamsList = new ArrayList<>();

    private ImageTextAdapter blendAdapter;
    private RecyclerView blendList;

    public MixedModeFragment() {
    }

    /**
     * The two lists must stay in the same order; for example, position 4 (multiply) picks index 3,
     * BlendParameters.Multiply.
     */
    private void populateItems() {
        items.clear();
        items.add(new BlendItem(assetUrl("none.jpg"), mContext.getString(R.string.none)));
        items.add(new BlendItem(assetUrl("blend_screen.jpg"), mContext.getString(R.string.blend_screen)));
        items.add(new BlendItem(assetUrl("blend_darken.jpg"), mContext.getString(R.string.blend_darken)));
        items.add(new BlendItem(assetUrl("blend_overlay.jpg"), mContext.getString(R.string.blend_overlay)));
        items.add(new BlendItem(assetUrl("blend_multiplay.jpg"), mContext.getString(R.string.blend_multiplay)));
        items.add(new BlendItem(assetUrl("blend_lighten.jpg"), mContext.getString(R.string.blend_lighten)));
        items.add(new BlendItem(assetUrl("blend_hardlight.jpg"), mContext.getString(R.string.blend_hardlight)));
        items.add(new BlendItem(assetUrl("blend_softlight.jpg"), mContext.getString(R.string.blend_softlight)));
        items.add(new BlendItem(assetUrl("blend_linearburn.jpg"), mContext.getString(R.string.blend_linearburn)));
        items.add(new BlendItem(assetUrl("blend_colorburn.jpg"), mContext.getString(R.string.blend_colorburn)));
        items.add(new BlendItem(assetUrl("blend_colordodge.jpg"), mContext.getString(R.string.blend_colordodge)));
        // The adapter starts with "none" checked; setupRecycler then moves the check to the
        // committed mode.
        blendAdapter.setItems(items, 0);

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

    private void setupRecycler() {
        blendList.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        blendAdapter = new ImageTextAdapter(Glide.with(this));
        blendList.setAdapter(blendAdapter);
        blendAdapter.setOnItemClickListener(new ValueListener() {
            @Override
            public void onValueChanged(int position, Object value) {
                // Position 0 or below clears the pending mode. A position past the list leaves it
                // unchanged, and the preview is still sent.
                if (position <= 0) {
                    pendingParams = null;
                } else if (position <= blendParamsList.size()) {
                    pendingParams = blendParamsList.get(position - 1);
                }
                if (null != listener)
                    listener.onBlendPreview(pendingParams);
            }
        });
        populateItems();

        // Checks the committed mode, matched by equals, at its shifted position. With no match,
        // "none" stays checked.
        if (selectedParams != null) {
            for (int i = 0; i < blendParamsList.size(); i++) {
                if (blendParamsList.get(i).equals(selectedParams)) {
                    blendAdapter.setChecked(i + 1);
                    blendList.scrollToPosition(i + 1);
                    break;
                }
            }
        }
    }

    public static MixedModeFragment newInstance() {
        Bundle args = new Bundle();
        MixedModeFragment fragment = new MixedModeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setListener(BlendListener listener) {
        this.listener = listener;
    }

    /**
     * Sets the initial blend parameters and, once the view exists, checks the
     * matching item in the adapter.
     *
     * @param params The BlendParameters to select (can be null for "none").
     */
    public void setBlendParameters(BlendParameters params) {
        this.selectedParams = params;
        this.pendingParams = params;

        // Before the view exists, only the fields are set, and setupRecycler applies the check
        // later.
        if (blendList != null) {
            if (params != null) {
                for (int i = 0; i < blendParamsList.size(); i++) {
                    if (blendParamsList.get(i).equals(selectedParams)) {
                        blendAdapter.setChecked(i + 1);
                        blendList.scrollToPosition(i + 1);
                        break;
                    }
                }
            } else {
                blendAdapter.setChecked(0);
                blendList.scrollToPosition(0);
            }
        }
    }

    @Override
    public int onBackPressed() {
        // Only a non-null pending mode that differs from the committed one shows the discard
        // dialog, returning -1 instead of the base result. Picking none and then going back
        // reports the committed mode with no dialog.
        if (null != pendingParams && !pendingParams.equals(selectedParams)) {
            showDiscardDialog();
            return -1;
        }
        if (listener != null) {
            listener.onBlendSelected(selectedParams);
        }
        return super.onBackPressed();
    }

    private void showDiscardDialog() {
        DialogUtils.createAlertDialog(mContext, mContext.getString(R.string.dialog_tips), mContext.getString(R.string.cancel_all_changed)
                , mContext.getString(R.string.cancel), (dialog, which) -> {

                }, mContext.getString(R.string.sure), (dialog, which) -> {
                    // Confirming reports the committed mode again, replacing whatever was
                    // previewed. The negative button does nothing.
                    dialog.dismiss();
                    if (listener != null)
                        listener.onBlendSelected(selectedParams);
                }, false, null).show();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_mixed_mode, container, false);
        initView();
        setupRecycler();
        return rootView;
    }

    private void initView() {
        blendList = (RecyclerView) $(R.id.rv_data);
        TextView textView = (TextView) $(R.id.tvBottomTitle);
        textView.setText(getString(R.string.mixed_mode));
        $(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        $(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sure only reports onSure; the last tapped mode was already sent through
                // onBlendPreview.
                if (null != listener)
                    listener.onSure();
            }
        });
    }

    public interface BlendListener {
        /**
         * 选择混合模式
         */
        void onBlendSelected(BlendParameters blendParmas);

        /**
         * 预览混合模式
         */
        void onBlendPreview(BlendParameters blendParmas);

        /**
         * 确定混合模式
         */
        void onSure();
    }
}
