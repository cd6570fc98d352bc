package com.dalrivio.publik.fragment;

import android.os.Bundle;

import com.dalrivio.publik.R;

/**
 * Lookup滤镜界面
 */
public class FilterFragmentLookup extends AbstractFilterFragmentLookup {

    /**
     * Only goneBottomMenu is put into the arguments. sortName is not used.
     */
    public static FilterFragmentLookup newInstance(String sortName, boolean goneBottomMenu) {
        FilterFragmentLookup fragment = new FilterFragmentLookup();
        Bundle args = new Bundle();
        args.putBoolean("param_gone_bottom_menu",goneBottomMenu);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.vepub_fragment_lookup_base_layout;
    }
}
