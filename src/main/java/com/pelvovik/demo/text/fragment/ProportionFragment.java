/*
 * Lets the user pick one of seven aspect ratios from a four-column grid and writes the matching
 * code from CODES into the activity-scoped ProportionFragmentViewModel. Grid positions map to
 * codes purely by index, so the icon list, the label list and CODES must have the same length and
 * order. The tile checked at start is found from the view model's current value. Nothing else is
 * stored here; whatever observes the ratio type acts on the new value.
 */
package com.pelvovik.demo.text.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.ProportionAdapter;
import com.pelvovik.demo.text.vm.ProportionFragmentViewModel;
import com.pelvovik.fragment.edit.BaseFragment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The text animation's aspect-ratio panel: a tap sets the ratio code of the screen's
 * ProportionFragmentViewModel, which the screen observes to rebuild its video.
 */
public class ProportionFragment extends BaseFragment {

    /** The codes ProportionFragmentViewModel.getAspectRatio knows, in the order shown. */
    private static final Integer[] CODES = {-2, -1, 2, 3, 4, 9, 11};

    private ProportionFragmentViewModel viewModel;

    public static ProportionFragment newInstance() {
        return new ProportionFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vemultitrack_fragment_anim_proportion, container, false);
        // The provider is scoped to the activity, so this is the same view model instance the
        // screen observes.
        viewModel = new ViewModelProvider(requireActivity()).get(ProportionFragmentViewModel.class);
        initView();
        return rootView;
    }

    private void initView() {
        // Entry i here, label i below and CODES[i] describe the same ratio: position 0 is the 9:16
        // tile and code -2.
        ArrayList<Integer> icons = new ArrayList<>(Arrays.asList(R.drawable.ic_proportion_9_16_n,
                R.drawable.ic_proportion_16_9_n, R.drawable.ic_proportion_1_1_n, R.drawable.ic_proportion_4_3_n,
                R.drawable.ic_proportion_3_4_n, R.drawable.ic_proportion_2_3_n, R.drawable.ic_proportion_3_2_n));
        ArrayList<Integer> labels = new ArrayList<>(Arrays.asList(R.string.proportion_9x16, R.string.proportion_16x9,
                R.string.proportion_1x1, R.string.proportion_4x3, R.string.proportion_3x4, R.string.proportion_2x3,
                R.string.proportion_3x2));
        RecyclerView list = $(R.id.data);
        list.setLayoutManager(new GridLayoutManager(getContext(), 4, RecyclerView.VERTICAL, false));
        ProportionAdapter adapter = new ProportionAdapter(getContext(), icons, labels);
        Integer current = viewModel.getRatioType().getValue();
        // A null value checks tile 0, and so does a code missing from CODES (indexOf gives -1,
        // raised to 0 by Math.max); for example, a current value of 3 gives index 3, the 4:3 tile.
        adapter.setChecked(current == null ? 0 : Math.max(0, Arrays.asList(CODES).indexOf(current)));
        // The position indexes CODES directly, so a grid with more tiles than codes would throw;
        // setValue must run on the main thread, which holds for a click.
        adapter.setItemListener((position, data) -> viewModel.getRatioType().setValue(CODES[position]));
        list.setAdapter(adapter);
    }
}
