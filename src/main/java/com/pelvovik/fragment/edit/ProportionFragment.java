/*
 * Offers a grid of aspect ratio choices. Tapping an item applies that ratio to the editor at once,
 * and Sure only leaves the panel. loadItems fills two parallel lists of icons and labels, whose
 * shared index is the position applyProportion receives.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.ProportionAdapter;
import com.pelvovik.listener.EditorHost;

import java.util.ArrayList;

/**
 * 比例画面控制
 *
 */
public class ProportionFragment extends BaseFragment {

    private EditorHost listener;

    private RecyclerView proportionList;
    private ProportionAdapter adapter;

    /**
     * Parallel to labelIds: entry i of each describes grid position i, which applyProportion maps
     * to a ratio.
     */
    ArrayList<Integer> iconIds = new ArrayList<>();
    ArrayList<Integer> labelIds = new ArrayList<>();


    public static ProportionFragment newInstance() {
        return new ProportionFragment();
    }

    private void loadItems() {
        // Cleared first so that creating the view again does not add the items twice.
        iconIds.clear();
        labelIds.clear();
        iconIds.add(R.drawable.crop_original);
        iconIds.add(R.drawable.proportion_916);
        iconIds.add(R.drawable.proportion_34);
        iconIds.add(R.drawable.proportion_1x1);
        iconIds.add(R.drawable.proportion_43);
        iconIds.add(R.drawable.proportion_169);
        iconIds.add(R.drawable.proportion_67);
        iconIds.add(R.drawable.proportion_45);

        labelIds.add(R.string.proportion_ori);
        labelIds.add(R.string.proportion_9x16);
        labelIds.add(R.string.proportion_3x4);
        labelIds.add(R.string.proportion_1x1);
        labelIds.add(R.string.proportion_4x3);
        labelIds.add(R.string.proportion_16x9);

        labelIds.add(R.string.proportion_6x7);
        labelIds.add(R.string.proportion_4x5);
    }

    private void onSureClick(View view) {
        onSure();
    }

    /**
     * 选择比例
     */
    private void onItemSelected(int pos, Object data) {
        applyProportion(pos);
    }

    /**
     * 应用比例
     */
    private boolean applyProportion(int id) {
        // The ratio is width over height, with 0 meaning the original ratio. For example, position
        // 1 (9:16) gives 9 / 16 = 0.5625.
        float proportion = 0;
        if (id == 0) {
            proportion = 0;
        } else if (id == 1) {
            proportion = 0.5625F;
        } else if (id == 2) {
            proportion = 0.75F;
        } else if (id == 3) {
            proportion = 1f;
        } else if (id == 4) {
            proportion = 1.3333334F;
        } else if (id == 5) {
            proportion = 1.7777778F;
        } else if (id == 6) {
            proportion = 6f / 7;
        } else if (id == 7) {
            proportion = 4f / 5f;
        } else {
            // Positions outside 0 to 7 change nothing and return false.
            return false;
        }
        // The undo step is saved first, then the ratio is set and the editor reloads so the new
        // ratio takes effect.
        listener.getParamHandler().saveStep(getString(R.string.prompt_adjust), 2);
        listener.setAspectRatio(proportion);
        listener.reload(true);
        return true;
    }


    private void initView() {
        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_proportion);
        $(R.id.btnSure).setOnClickListener(view -> onSureClick(view));
        proportionList = $(R.id.data);
        // Four columns, so the eight choices fill two rows.
        proportionList.setLayoutManager(new GridLayoutManager(context, 4, RecyclerView.VERTICAL, false));
        adapter = new ProportionAdapter(context, iconIds, labelIds);
        proportionList.setAdapter(adapter);

        adapter.setItemListener((pos, data) -> onItemSelected(pos, data));

    }


    /**
     * 退出比例设置
     */
    private void onSure() {
        listener.exitEdit(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (EditorHost) context;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_pad_proportion, container, false);
        // The lists must be filled before initView hands them to the adapter.
        loadItems();
        initView();
        return rootView;
    }
}
