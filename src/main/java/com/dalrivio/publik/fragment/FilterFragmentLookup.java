/*
 * Concrete lookup filter screen that supplies its layout and a factory that builds its arguments.
 */
package com.dalrivio.publik.fragment;

import android.os.Bundle;

import com.dalrivio.publik.R;

/**
 * Lookup滤镜界面
 */
public class FilterFragmentLookup extends AbstractFilterFragmentLookup {

    /**
     * @param sortName the filters' list url (the callers hand the UI configuration's filterUrl)
     */
    public static FilterFragmentLookup newInstance(String sortName, boolean goneBottomMenu) {
        // Both values go into the arguments Bundle, which the system keeps when it recreates the
        // fragment.
        FilterFragmentLookup fragment = new FilterFragmentLookup();
        Bundle args = new Bundle();
        args.putString("param_url", sortName);
        args.putBoolean("param_gone_bottom_menu",goneBottomMenu);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.vepub_fragment_lookup_base_layout;
    }
}
